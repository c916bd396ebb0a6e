// Stands in for the app maker's own API (https://api.app-maker.example/): the init config, the
// filters API, pull notifications, social-login records, customer delete, the account setting of
// its app proxy (on the shop's domain at /apps/app-maker), and the error-report and analytics
// posts, which it accepts and keeps in the request log.
package standin;

import com.google.gson.JsonObject;
import standin.ShopState.*;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static standin.ShopState.map;
import static standin.StandInServer.Response.json;

/**
 * Answers the app maker's calls by dispatching on the request path, with the query parameter do or
 * func choosing between actions on a shared path. The init answer is a deep copy of
 * init-config.json, patched on every call from the live flags in the shared ShopState;
 * app-config.json is merged into it, and only requests whose api-key and app-id headers match the
 * stored credentials get it. The constructor copies the multipass secret from the config into the
 * shared credentials, so it must run before anything reads that secret. Filter lists, filtered
 * product pages, notifications and social-login records are all built from or kept in ShopState. A
 * POST to any other path is only acknowledged as received.
 */
final class MakerApi implements StandInServer.Handler {
    private final ShopState s;
    private final JsonObject ecomm;
    private final JsonObject appConfig;
    private final SecureRandom random = new SecureRandom();

    MakerApi(ShopState state) {
        s = state;
        ecomm = ShopState.GSON.fromJson(new InputStreamReader(MakerApi.class.getResourceAsStream("/init-config.json"), StandardCharsets.UTF_8), JsonObject.class);
        ecomm.remove("_");
        appConfig = ShopState.GSON.fromJson(new InputStreamReader(MakerApi.class.getResourceAsStream("/app-config.json"), StandardCharsets.UTF_8), JsonObject.class);
        appConfig.remove("_");
        for (String k : List.of("app_api_key", "app_token", "sdk_app_id", "sdk_api_key")) ecomm.addProperty(k, s.credentials.get(k));
        ecomm.addProperty("shop_name", s.shop.name);
        ecomm.addProperty("shop_url", s.shop.domain);
        s.credentials.put("multipass_secret", ecomm.getAsJsonObject("settings").getAsJsonObject("login_register").getAsJsonObject("multipass").get("secret_key").getAsString());
    }

    private boolean appHeaders(StandInServer.Request r) {
        return s.credentials.get("maker_api_key").equals(r.header("api-key")) && s.credentials.get("maker_app_id").equals(r.header("app-id"));
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request r) {
        String p = r.path;
        if (p.equals("/api/init")) return init(r);
        if (p.equals("/filters")) return "apply_filters".equals(r.param("do")) ? applyFilters(r) : getFilters(r);
        if (p.equals("/api/notification")) return notifications(r);
        if (p.equals("/social-login")) return socialLogin(r);
        if (p.equals("/customer-delete")) {
            String id = String.valueOf(((Map<?, ?>) ShopState.GSON.fromJson(r.body, Map.class)).get("customer_id"));
            Customer c = s.customers.get(ShopState.num(id));
            if (c == null || c.deleted) return json(map("error", 1, "status", 404, "message", "Customer not found"));
            c.deleted = true;
            s.tokens.values().removeIf(t -> t.customerId == c.id);
            return json(map("error", 0, "status", 200, "message", "Your account has been deleted."));
        }
        if (p.equals("/apps/app-maker")) {
            if ("getCustomerAccountSetting".equals(r.param("func"))) return json(map("customer_account", s.customerAccountSetting));
            return json(map("error", 1, "message", "Unknown function " + r.param("func")));
        }
        if (r.method.equals("POST")) return json(map("error", 0, "status", 1, "message", "received"));
        return StandInServer.Response.notFound(r);
    }

    /** InitModel: error/status/message, the app's settings (app-config.json) and the store config under app.dependency_json.ecomm; maintenance and bad keys are reported in the envelope. */
    private StandInServer.Response init(StandInServer.Request r) {
        if (!appHeaders(r)) return json(map("error", 1, "status", 0, "message", "Invalid app credentials", "mac_id", null, "app", null));
        if (s.maintenanceMessage != null) return json(map("error", 1, "status", 0, "message", s.maintenanceMessage, "mac_id", null, "app", null));
        JsonObject store = ecomm.deepCopy();
        store.getAsJsonObject("settings").getAsJsonObject("login_register").getAsJsonObject("multipass").addProperty("enabled", s.multipassEnabled);
        store.getAsJsonObject("settings").add("hide_in_mainmenu_v2", ShopState.GSON.toJsonTree(map("app_feature_ids", s.hiddenFeatureIds)));
        store.getAsJsonObject("settings").getAsJsonObject("integrations").getAsJsonObject("floating_widget").addProperty("show", s.floatingWidget);
        store.getAsJsonObject("settings").getAsJsonObject("integrations").getAsJsonObject("variant_image_automator").addProperty("enabled", s.variantImageAutomator);
        store.getAsJsonObject("settings").getAsJsonObject("pdp").getAsJsonObject("integrations").getAsJsonObject("limespot").addProperty("show", s.limeSpotEnabled);
        store.getAsJsonObject("settings").getAsJsonObject("plp").getAsJsonObject("filters").getAsJsonObject("integrations").getAsJsonObject("shopify_filters").addProperty("enabled", s.shopifyFilters);
        store.getAsJsonObject("settings").getAsJsonObject("checkout").addProperty("is_native_checkout", s.nativeCheckout);
        for (com.google.gson.JsonElement option : store.getAsJsonObject("settings").getAsJsonObject("checkout").getAsJsonArray("payment_options"))
            if (option.getAsJsonObject().get("id").getAsString().equals("credit_card")) option.getAsJsonObject().addProperty("enabled", s.cardPayment);
        if (s.plpPromotion != null) store.getAsJsonObject("settings").getAsJsonObject("plp").add("promotional_banners",
                ShopState.GSON.toJsonTree(map("show", true, "data", List.of(map("show", true, "title", s.plpPromotion)))));
        if (s.sortFilterPosition != null) store.getAsJsonObject("settings").getAsJsonObject("plp").getAsJsonObject("sort_filter").addProperty("position", s.sortFilterPosition);
        Map<String, Object> app = map("app_id", s.credentials.get("maker_app_id"), "app_key", s.credentials.get("maker_app_key"), "name", s.shop.name,
                "android_pay_key", s.credentials.get("android_pay_key"),
                "dependency_json", map("ecomm", store));
        app.putAll(ShopState.GSON.fromJson(appConfig, Map.class));
        if (s.menuType != null) app.put("menu_type", s.menuType);
        if (s.forceLogin) app.put("force_login", true);
        return json(map("error", 0, "status", 1, "message", "success", "mac_id", "mac-" + Math.abs(Objects.hashCode(r.header("user-agent"))), "app", app));
    }

    /** The maker's filter list for the collection the request names (the whole shop when it names none), built from its products. */
    private StandInServer.Response getFilters(StandInServer.Request r) {
        Collection c = r.param("collection_id") == null ? null : s.collection(ShopState.num(r.param("collection_id")));
        if (r.param("collection_id") != null && c == null) return json(map("error", 1, "message", "Collection not found"));
        List<Product> ps = c == null ? s.products : s.productsOf(c);
        Map<String, Object> filters = new LinkedHashMap<>();
        double min = ps.stream().flatMap(p -> p.variants.stream()).mapToDouble(v -> Double.parseDouble(v.price)).min().orElse(0);
        double max = ps.stream().flatMap(p -> p.variants.stream()).mapToDouble(v -> Double.parseDouble(v.price)).max().orElse(0);
        filters.put("price", map("show", true, "key", "app_product_price", "label", "Price", "select_type", "single", "min_price", String.valueOf(min), "max_price", String.valueOf(max), "range_count", 3));
        filters.put("type", list("app_product_type", "Product type", ps, p -> List.of(p.type)));
        filters.put("vendor", list("app_product_vendor", "Vendor", ps, p -> List.of(p.vendor)));
        filters.put("tag", list("app_product_tag", "Tags", ps, p -> p.tags));
        return json(map("error", 0, "filters", filters));
    }

    private Map<String, Object> list(String key, String label, List<Product> ps, java.util.function.Function<Product, List<String>> values) {
        Map<String, Object> items = new LinkedHashMap<>();
        for (Product p : ps) for (String v : values.apply(p)) {
            List<String> ids = new ArrayList<>();
            for (Product q : ps) if (values.apply(q).contains(v)) ids.add(String.valueOf(q.id));
            items.put(v, map("show", true, "key", key, "label", v, "value", v, "is_enabled", true, "mapping", map("product_ids", ids)));
        }
        return map("show", true, "key", key, "label", label, "select_type", "multiple", "display_type", "list", "items", items);
    }

    /**
     * Products of a collection under the maker's filter query, as the app sends it: groups joined by AND, values in a group
     * by OR, the collection in the group of the config's plp.filters.collections_key:
     * (app_product_type==Shirts OR app_product_type==Hats) AND (app_product_price==10.0__50.0) AND (app_product_collection ==301).
     */
    private StandInServer.Response applyFilters(StandInServer.Request r) {
        Map<String, List<String>> chosen = new LinkedHashMap<>();
        for (String group : (r.param("filters") == null ? "" : r.param("filters")).split(" AND "))
            for (String term : group.trim().replaceAll("^\\(|\\)$", "").split(" OR ")) {
                int eq = term.indexOf("==");
                if (eq > 0) chosen.computeIfAbsent(term.substring(0, eq).trim(), k -> new ArrayList<>()).add(term.substring(eq + 2).trim());
            }
        List<String> collection = chosen.remove(ecomm.getAsJsonObject("settings").getAsJsonObject("plp").getAsJsonObject("filters").get("collections_key").getAsString());
        Collection c = collection == null ? null : s.collection(ShopState.num(collection.get(0)));
        if (collection != null && c == null) return json(map("error", 1, "message", "Collection not found"));
        List<Product> all = c == null ? s.products : s.productsOf(c), ps = new ArrayList<>();
        for (Product p : all) {
            boolean ok = true;
            for (Map.Entry<String, List<String>> f : chosen.entrySet()) {
                boolean any = f.getValue().isEmpty();
                for (String v : f.getValue()) {
                    switch (f.getKey()) {
                        case "app_product_type": any |= p.type.equalsIgnoreCase(v); break;
                        case "app_product_vendor": any |= p.vendor.equalsIgnoreCase(v); break;
                        case "app_product_tag": any |= p.tags.contains(v); break;
                        case "app_product_price": {
                            String[] range = v.split("__");
                            any |= p.variants.stream().anyMatch(x -> Double.parseDouble(x.price) >= Double.parseDouble(range[0]) && Double.parseDouble(x.price) <= Double.parseDouble(range[1]));
                            break;
                        }
                        default: any = true;
                    }
                }
                ok &= any;
            }
            if (ok) ps.add(p);
        }
        // The app's own sort ids (price-asc, price-desc, alpha-asc, alpha-desc, created, created-desc, best-selling, manual).
        String sort = r.param("sort_by") == null ? "" : r.param("sort_by");
        String key = sort.startsWith("price") ? "PRICE" : sort.startsWith("alpha") ? "TITLE" : sort.startsWith("created") ? "CREATED_AT" : sort.equals("best-selling") ? "BEST_SELLING" : "";
        Catalog.sort(ps, key, s, all);
        if (sort.endsWith("-desc")) java.util.Collections.reverse(ps);
        int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page")), size = 10;
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(ps.size(), page * size); i++) data.add(new AdminApi(s).product(ps.get(i)));
        boolean more = page * size < ps.size();
        return json(map("error", 0, "products", map("data", data, "has_next", more, "next_page", String.valueOf(more ? page + 1 : page), "total", ps.size())));
    }

    /** Newest first; scroll=<id> pages to older ones; action=count counts those after time_after (a notification id or a time). */
    private StandInServer.Response notifications(StandInServer.Request r) {
        List<Map<String, Object>> all = new ArrayList<>(s.notifications);
        all.sort((a, b) -> Long.compare(id(b), id(a)));
        if ("count".equals(r.param("action"))) {
            long after = r.param("time_after") == null ? -1 : Long.parseLong(r.param("time_after"));
            long count = all.stream().filter(n -> after < 1_000_000 ? id(n) > after : pushDate(n) * (after > 100_000_000_000L ? 1000 : 1) > after).count();
            return json(map("error", 0, "count", count));
        }
        long scroll = r.param("scroll") == null ? Long.MAX_VALUE : Long.parseLong(r.param("scroll"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : all) {
            if (id(n) >= scroll || out.size() == 10) continue;
            Map<String, Object> item = map("notification_id", String.valueOf(id(n)), "post_title", n.get("title"), "message", n.get("message"), "push_date", pushDate(n),
                    "image_url", s.shop.imageBase + "notification-" + id(n) + ".png");
            if (n.get("collection") != null) {
                Collection c = s.collection(((Number) n.get("collection")).longValue());
                item.put("app_deep_link", map("resource", "collections", "id", String.valueOf(c.id), "title", c.title));
            } else if (n.get("product") != null) {
                Product p = s.product(((Number) n.get("product")).longValue());
                item.put("app_deep_link", map("resource", "products", "id", String.valueOf(p.id), "title", p.title));
            } else if (n.get("url") != null) {
                item.put("external_url", n.get("url"));
            } else {
                item.put("app_feature_id", n.get("feature"));
            }
            out.add(item);
        }
        return json(map("error", 0, "notifications", out));
    }

    private static long id(Map<String, Object> n) { return ((Number) n.get("id")).longValue(); }
    private static long pushDate(Map<String, Object> n) { return Instant.parse((String) n.get("at")).getEpochSecond(); }

    /** The password field travels as Base64(password) written twice. */
    private static String twice(String password) { String b = Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)); return b + b; }

    private StandInServer.Response socialLogin(StandInServer.Request r) {
        if (!s.credentials.get("maker_app_key").equals(r.param("app_key")) && !r.body.contains(s.credentials.get("maker_app_key")))
            return json(map("error", 1, "message", "Invalid app key"));
        if (r.method.equals("GET")) {
            Map<String, String> rec = s.socialLogins.get(ShopState.lower(r.param("email")));
            return rec == null ? json(map("error", 1, "message", "User not found")) : json(map("error", 0, "data", rec));
        }
        @SuppressWarnings("unchecked") Map<String, Object> body = ShopState.GSON.fromJson(r.body, Map.class);
        String email = ShopState.lower((String) body.get("email"));
        if (email.isEmpty()) return json(map("error", 1, "message", "Email is required"));
        Map<String, String> rec = s.socialLogins.get(email);
        if (r.method.equals("PUT")) {
            if (rec == null) return json(map("error", 1, "message", "User not found"));
            rec.put("password", (String) body.get("password"));
        } else if (rec == null) {
            byte[] b = new byte[12];
            random.nextBytes(b);
            rec = new LinkedHashMap<>();
            rec.put("fb_user_id", String.valueOf(body.get("fb_user_id")));
            rec.put("email", email);
            rec.put("first_name", String.valueOf(body.get("first_name")));
            rec.put("last_name", String.valueOf(body.get("last_name")));
            rec.put("password", twice(Base64.getUrlEncoder().withoutPadding().encodeToString(b)));
            s.socialLogins.put(email, rec);
        }
        return json(map("error", 0, "data", rec));
    }
}

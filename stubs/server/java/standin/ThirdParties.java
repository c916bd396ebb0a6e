// Stands in for the third-party services the app calls: the discount and customer scripts,
// referral, dial list, static countries, reviews, the Swym wishlist relay, Nosto GraphQL,
// LimeSpot, the search integration, cart sync, live streaming, login hooks, local delivery,
// the card vault and Facebook's Graph API profile. Each answers from the shop's data and the
// state it keeps.
package standin;

import graphql.GraphQL;
import standin.ShopState.*;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.ShopState.lower;
import static standin.ShopState.map;
import static standin.ShopState.num;
import static standin.StandInServer.Response.json;

final class ThirdParties implements StandInServer.Handler {
    private final ShopState s;
    private final AdminApi admin;
    private final GraphQL nosto = StorefrontApi.build("/nosto.graphqls");
    /** LimeSpot visitor contexts issued by UserAuthentication. */
    private final java.util.Set<String> limeSpotContexts = java.util.concurrent.ConcurrentHashMap.newKeySet();

    ThirdParties(ShopState state) { s = state; admin = new AdminApi(state); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(StandInServer.Request r) {
        Object o = r.body.isBlank() ? null : ShopState.GSON.fromJson(r.body, Object.class);
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> jsonData(StandInServer.Request r) {
        Object d = body(r).get("json_data");
        return d instanceof Map ? (Map<String, Object>) d : new HashMap<>();
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request r) {
        String h = r.host, p = r.path;
        if (p.matches("(?i)/scripts/read-discount(-staging)?")) return readDiscount(r);
        if (p.endsWith("/customer-search")) return customerSearch(r);
        if (p.endsWith("/customer-update")) return customerUpdate(r);
        if (p.endsWith("/dial_list")) return dialList();
        if (p.equals("/referral")) return referral(r);
        if (h.equals("static-assets.example") && p.endsWith("/countries.json")) return json(map("countries", admin.countries()));
        if (p.contains("/liveStreaming/")) return liveStreaming(r);
        if (h.equals("api.nosto.com")) return nosto(r);
        if (h.endsWith("swymrelay.com")) return swym(r);
        if (h.startsWith("reviews.")) return reviews(r);
        if (h.startsWith("limespot.")) return limeSpot(r);
        if (h.startsWith("search.")) return search(r);
        if (p.startsWith("/api/mobile/")) return cartSync(r);
        if (h.startsWith("hooks.")) return json(map("actions", s.customerByEmail(String.valueOf(jsonData(r).get("email"))) == null && p.equals("/login")
                ? List.of(map("error", "No account found for this email"), map("redirectTo", "loginscreen")) : List.of(map("open_app", "true"))));
        if (h.startsWith("delivery.")) return delivery(r);
        // The variant image automator's settings for the shop: showcase images (those of no variant) after the variant's own, none skipped.
        if (h.startsWith("via.") && s.shop.domain.equals(r.param("shop")))
            return json(map("limit_on_product", "all", "showcase_image_position", "at_end", "showcase_images_to_skip", 0));
        if (h.startsWith("vault.") && p.equals("/sessions")) return vault(r);
        if (h.equals("graph.facebook.com") && p.matches("(/v[0-9.]+)?/me")) return facebookMe(r);
        return StandInServer.Response.notFound(r);
    }

    /** Facebook's Graph API /me: the fields asked of the profile whose access token is given. */
    private StandInServer.Response facebookMe(StandInServer.Request r) {
        Map<String, String> profile = s.facebookAccounts.get(String.valueOf(r.param("access_token")));
        if (profile == null) return json(400, map("error", map("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190)));
        Map<String, Object> out = new LinkedHashMap<>();
        // Only fields the stored profile holds come back, and any other requested field is dropped
        // silently, whereas the real Graph API answers a request for a field that does not exist
        // on the node with an error.
        for (String field : (r.param("fields") == null ? "id,name" : r.param("fields")).split(",")) if (profile.containsKey(field)) out.put(field, profile.get(field));
        return json(out);
    }

    /** The discount scripts answer with the Admin price rules that hold the code. */
    private StandInServer.Response readDiscount(StandInServer.Request r) {
        String code = String.valueOf(jsonData(r).get("discount_data"));
        return json(admin.priceRules("{ shop { priceRules(first: 10, query: " + ShopState.GSON.toJson(code) + ") { edges { node { id title target status "
                + "discountCodes(first: 10) { edges { node { code id } } } } } } } }"));
    }

    private Map<String, Object> adminCustomer(Customer c) {
        return map("id", c.id, "email", c.email, "first_name", c.firstName, "last_name", c.lastName, "phone", c.phone, "tags", String.join(", ", c.tags),
                "state", "enabled", "orders_count", s.ordersOf(c).size(), "created_at", c.createdAt);
    }

    /** Searches customers by email or phone, as Admin customers/search.json does. */
    private StandInServer.Response customerSearch(StandInServer.Request r) {
        String q = lower(String.valueOf(jsonData(r).get("query"))).replace("email:", "").replace("phone:", "").trim();
        String digits = q.replaceAll("[^0-9]", "");
        List<Object> out = new ArrayList<>();
        for (Customer c : s.customers.values())
            if (!c.deleted && (q.equals(lower(c.email)) || (!digits.isEmpty() && c.phone != null && c.phone.replaceAll("[^0-9]", "").endsWith(digits) && digits.length() >= 6)))
                out.add(adminCustomer(c));
        return json(map("customers", out));
    }

    private StandInServer.Response customerUpdate(StandInServer.Request r) {
        Map<String, Object> d = jsonData(r);
        Customer c = s.customers.get(num(String.valueOf(d.get("customer_id"))));
        if (c == null || c.deleted) return json(404, map("errors", "Not Found"));
        Object tags = d.get("tags");
        List<String> add = new ArrayList<>();
        if (tags instanceof List) for (Object t : (List<?>) tags) add.add(String.valueOf(t).trim());
        else if (tags != null) for (String t : tags.toString().split(",")) add.add(t.trim());
        for (String t : add) if (!t.isEmpty() && !c.tags.contains(t)) c.tags.add(t);
        return json(map("customer", adminCustomer(c)));
    }

    private StandInServer.Response dialList() {
        List<Object> out = new ArrayList<>();
        for (Country c : s.countries) out.add(map("name", c.name, "code", c.code, "dial_code", c.dial, "selected", c.code.equals("US")));
        return json(out);
    }

    /** Records the referrals the new customer arrived with; only referral offers the shop runs, within their time limit, count. */
    private StandInServer.Response referral(StandInServer.Request r) {
        Map<String, Object> b = body(r);
        List<Object> applied = new ArrayList<>(), rejected = new ArrayList<>();
        if (b.get("query") instanceof List) for (Object o : (List<?>) b.get("query")) {
            Map<?, ?> ref = o instanceof Map ? (Map<?, ?>) o : Map.of();
            Map<String, Object> offer = s.referrals.stream().filter(x -> x.get("id").equals(ref.get("id")) || x.get("id").equals(ref.get("referral_id"))).findFirst().orElse(null);
            (offer != null ? applied : rejected).add(ref);
        }
        return json(map("status", applied.isEmpty() ? "failed" : "success", "applied", applied, "rejected", rejected, "customer", b.get("data")));
    }

    private StandInServer.Response liveStreaming(StandInServer.Request r) {
        String action = r.path.substring(r.path.lastIndexOf('/') + 1);
        switch (action) {
            case "createToken":
                if (r.param("user") == null || r.param("shop") == null) return json(map("error", 1, "message", "shop and user are required"));
                return json(map("error", 0, "token", Base64.getUrlEncoder().withoutPadding().encodeToString((r.param("shop") + ":" + r.param("user") + ":" + Instant.now().getEpochSecond()).getBytes(StandardCharsets.UTF_8)),
                        "user", r.param("user"), "expires_at", Instant.now().plusSeconds(3600).toString()));
            case "getChat": {
                // Oldest first, under the names of the app's chat model (userId, text, replyInfo).
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> m : s.chats.getOrDefault(String.valueOf(r.param("event_id")), List.of()))
                    out.add(map("id", m.get("id"), "userId", m.get("user_id"), "text", m.get("message"), "createdAt", m.get("created_at")));
                return json(map("error", 0, "data", out));
            }
            case "saveChat": {
                Map<String, Object> b = body(r);
                b.putAll(r.params);
                Object event = b.get("event_id");
                if (event == null || b.get("message") == null) return json(map("error", 1, "message", "event_id and message are required"));
                Map<String, Object> msg = map("id", s.ids.incrementAndGet(), "event_id", String.valueOf(event), "user_id", b.get("user_id"), "user_name", b.get("user_name"),
                        "message", b.get("message"), "created_at", Instant.now().toString());
                s.chats.computeIfAbsent(String.valueOf(event), k -> new CopyOnWriteArrayList<>()).add(msg);
                return json(map("error", 0, "data", msg));
            }
            case "getStreams": {
                // The shop's streams, live ones first, then upcoming, then ended, each group by start time.
                List<Map<String, Object>> sorted = new ArrayList<>(s.liveStreams);
                List<String> order = List.of("in_progress", "upcoming", "ended");
                sorted.sort((a, b) -> order.indexOf(a.get("status")) != order.indexOf(b.get("status")) ? order.indexOf(a.get("status")) - order.indexOf(b.get("status"))
                        : ((String) a.get("startsAt")).compareTo((String) b.get("startsAt")));
                List<Object> streams = new ArrayList<>();
                for (Map<String, Object> l : sorted) {
                    List<Object> products = new ArrayList<>();
                    for (Object id : (List<?>) l.get("products")) { Product p = s.product(((Number) id).longValue()); products.add(map("id", p.id, "title", p.title, "handle", p.handle)); }
                    long start = Instant.parse((String) l.get("startsAt")).getEpochSecond();
                    streams.add(map("id", String.valueOf(((Number) l.get("id")).longValue()), "name", l.get("title"), "status", l.get("status"), "startTime", start,
                            "lastModified", (int) (start / 60), "influencers", List.of(map("name", l.get("host"), "designation", l.get("hostRole"))), "products", products));
                }
                return json(map("error", 0, "liveStreamList", streams));
            }
            default: return StandInServer.Response.notFound(r);
        }
    }

    private StandInServer.Response nosto(StandInServer.Request r) {
        // Besides the Basic header Nosto's GraphQL API expects, built from an empty user name and
        // the API token as the password, this stub also accepts the bare token as the whole
        // authorization header.
        if (!s.credentials.get("nosto_token").equals(r.header("authorization")) && !("Basic " + Base64.getEncoder().encodeToString((":" + s.credentials.get("nosto_token")).getBytes(StandardCharsets.UTF_8))).equals(r.header("authorization")))
            return json(401, map("errors", List.of(map("message", "Unauthorized"))));
        Map<String, Object> roots = new HashMap<>();
        roots.put("recos", (StorefrontApi.F) e -> map(
                "related", (StorefrontApi.F) f -> {
                    List<Product> out = new ArrayList<>();
                    for (String id : f.<List<String>>getArgument("productIds")) { Product p = s.product(num(id)); if (p != null) out.addAll(Catalog.recommend(s, p, "RELATED")); }
                    return recoResult(out, f.getArgument("params"));
                },
                "toplist", (StorefrontApi.F) f -> {
                    List<Product> out = new ArrayList<>(s.products);
                    out.sort((a, b) -> Catalog.sold(s, b) - Catalog.sold(s, a));
                    return recoResult(out, f.getArgument("params"));
                },
                "random", (StorefrontApi.F) f -> { List<Product> out = new ArrayList<>(s.products); Collections.shuffle(out); return recoResult(out, f.getArgument("params")); }));
        String query = r.body;
        if (!lower(r.header("content-type")).startsWith("application/graphql")) query = String.valueOf(body(r).get("query"));
        return json(StorefrontApi.run(nosto, query, Map.of(), null, roots, s.country("US")));
    }

    private Map<String, Object> recoResult(List<Product> ps, Map<String, Object> params) {
        int max = params != null && params.get("maxProducts") != null ? (Integer) params.get("maxProducts") : 10;
        List<Object> primary = new ArrayList<>();
        for (Product p : ps) {
            if (primary.size() >= max || !p.available()) continue;
            Variant v = p.variants.get(0);
            primary.add(map("name", p.title, "productId", String.valueOf(p.id), "price", Double.parseDouble(v.price), "listPrice", Double.parseDouble(v.compareAt == null ? v.price : v.compareAt),
                    "imageUrl", s.shop.imageBase + p.images.get(0).replace(".png", "_200x200_crop_center.png"), "tags1", p.tags, "url", "https://" + s.shop.domain + "/products/" + p.handle));
        }
        return map("primary", primary);
    }

    // ---- Swym wishlist relay ----
    private StandInServer.Response swym(StandInServer.Request r) {
        String basic = "Basic " + Base64.getEncoder().encodeToString((s.credentials.get("swym_username") + ":" + s.credentials.get("swym_password")).getBytes(StandardCharsets.UTF_8));
        String p = r.path;
        // The store's credentials register a user; the list calls carry the user's regid (and the store's pid) instead.
        if (p.endsWith("/storeadmin/user/generate-regid")) {
            if (!basic.equals(r.header("authorization"))) return json(401, map("error", "Unauthorized"));
            String email = r.param("useremail");
            if (email == null || s.customerByEmail(email) == null) return json(400, map("error", "Unknown user"));
            String regid = "regid-" + s.newToken();
            s.wishlistUsers.put(regid, lower(email));
            return json(map("regid", regid, "sessionid", "session-" + s.newToken()));
        }
        String email = s.wishlistUsers.get(String.valueOf(r.param("regid")));
        if (email == null) return json(403, map("error", "Invalid regid"));
        if (!s.credentials.get("swym_username").equals(r.param("pid"))) return json(403, map("error", "Unknown store"));
        if (p.endsWith("/api/v3/lists/fetch-lists")) {
            List<Object> lists = new ArrayList<>();
            for (Map<String, Object> l : s.wishlists.values()) if (email.equals(l.get("email"))) lists.add(l);
            return json(lists);
        }
        if (p.endsWith("/api/v3/lists/create")) {
            Map<String, Object> list = map("lid", "lid-" + s.newToken(), "lname", r.param("lname"), "email", email, "listcontents", new CopyOnWriteArrayList<>(), "cts", Instant.now().toEpochMilli());
            s.wishlists.put((String) list.get("lid"), list);
            return json(list);
        }
        if (p.endsWith("/api/v3/lists/update-ctx")) {
            Map<String, Object> list = s.wishlists.get(String.valueOf(r.param("lid")));
            if (list == null || !email.equals(list.get("email"))) return json(404, map("error", "List not found"));
            @SuppressWarnings("unchecked") List<Map<String, Object>> contents = (List<Map<String, Object>>) list.get("listcontents");
            for (String op : List.of("a", "u", "d")) {
                if (r.param(op) == null) continue;
                for (Object o : ShopState.GSON.fromJson(r.param(op), List.class)) {
                    Map<?, ?> ev = (Map<?, ?>) o;
                    long vid = num(String.valueOf(ev.get("epi")));
                    contents.removeIf(c -> num(String.valueOf(c.get("epi"))) == vid);
                    Variant v = s.variant(vid);
                    if (!op.equals("d") && v != null)
                        contents.add(map("empi", String.valueOf(v.product.id), "epi", String.valueOf(v.id), "du", ev.get("du"), "dt", v.product.title, "pr", Double.parseDouble(v.price),
                                "iu", s.shop.imageBase + v.product.images.get(0), "vval1", v.options.get(0), "qty", 1, "cts", Instant.now().toEpochMilli()));
                }
            }
            return json(list);
        }
        return StandInServer.Response.notFound(r);
    }

    // ---- reviews ----
    private StandInServer.Response reviews(StandInServer.Request r) {
        if (r.method.equals("POST")) {
            Map<String, Object> b = body(r);
            Product p = null;
            for (Product x : s.products) if (x.title.equals(b.get("product_title")) || x.variants.stream().anyMatch(v -> v.sku.equals(b.get("sku")))) p = x;
            Object score = b.get("review_score");
            if (p == null) return json(422, map("status", map("code", 422, "message", "Unknown product")));
            if (!(score instanceof Number) || ((Number) score).intValue() < 1 || ((Number) score).intValue() > 5 || b.get("email") == null || String.valueOf(b.get("review_content")).isBlank())
                return json(422, map("status", map("code", 422, "message", "A score from 1 to 5, an email and a review are required")));
            Map<String, Object> review = map("id", s.ids.incrementAndGet(), "product", p.id, "score", ((Number) score).intValue(), "title", b.get("review_title"),
                    "content", b.get("review_content"), "name", b.get("display_name"), "email", b.get("email"), "createdAt", Instant.now().toString());
            s.reviews.add(review);
            return json(map("status", map("code", 200, "message", "OK"), "access_token", "review-" + s.newToken(), "review", review));
        }
        long product = num(String.valueOf(r.param("product_id")));
        int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page")), per = r.param("per_page") == null ? 10 : Integer.parseInt(r.param("per_page"));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> x : s.reviews) if (((Number) x.get("product")).longValue() == product) mine.add(x);
        mine.sort((a, b) -> String.valueOf(b.get("createdAt")).compareTo(String.valueOf(a.get("createdAt"))));
        List<Object> out = new ArrayList<>();
        double sum = 0;
        for (Map<String, Object> x : mine) sum += ((Number) x.get("score")).doubleValue();
        for (int i = (page - 1) * per; i < Math.min(mine.size(), page * per); i++) {
            Map<String, Object> x = mine.get(i);
            out.add(map("id", String.valueOf(((Number) x.get("id")).longValue()), "score", ((Number) x.get("score")).intValue(), "votes_up", 0, "votes_down", 0, "content", x.get("content"),
                    "title", x.get("title"), "created_at", x.get("createdAt"), "product_id", String.valueOf(product), "user", map("display_name", x.get("name"))));
        }
        return json(map("status", map("code", 200, "message", "OK"), "response", map("reviews", out,
                "bottomline", map("total_review", mine.size(), "average_score", mine.isEmpty() ? 0 : Math.round(sum / mine.size() * 10) / 10.0),
                "pagination", map("page", page, "per_page", per, "total", mine.size()))));
    }

    // ---- LimeSpot ----
    private StandInServer.Response limeSpot(StandInServer.Request r) {
        String p = r.path;
        if (p.endsWith("/UserAuthentication")) {
            Map<String, Object> b = body(r);
            String user = b.get("UserID") != null && !String.valueOf(b.get("UserID")).isEmpty() ? String.valueOf(b.get("UserID")) : "user-" + s.newToken();
            String context = "ctx-" + s.newToken();
            limeSpotContexts.add(context);
            return json(map("ContextID", context, "ContextExpirationTimeStamp", Instant.now().plusSeconds(86400).toEpochMilli(), "UserID", user));
        }
        if (p.endsWith("/Users")) return json(map("UserID", body(r).getOrDefault("UserID", "user-" + s.newToken()), "Created", true));
        if (!limeSpotContexts.contains(String.valueOf(r.header("x-personalizer-context-id")))) return json(401, map("Message", "Missing context"));
        if (p.endsWith("/Activities")) return json(map("Recorded", true, "ActivityType", body(r).get("ActivityType")));
        String kind = p.substring(p.lastIndexOf('/') + 1);
        List<Product> ps = new ArrayList<>();
        if (r.param("identifiers") != null) for (String id : r.param("identifiers").split(",")) {
            Product p0 = s.product(num(id));
            if (p0 != null) ps.addAll(kind.equalsIgnoreCase("CrossSell") || kind.equalsIgnoreCase("Upsell") ? Catalog.recommend(s, p0, "COMPLEMENTARY") : Catalog.recommend(s, p0, "RELATED"));
        }
        if (ps.isEmpty()) { ps.addAll(s.products); ps.sort((a, b) -> Catalog.sold(s, b) - Catalog.sold(s, a)); }
        List<Object> out = new ArrayList<>();
        for (Product x : ps) {
            Variant v = x.variants.get(0);
            out.add(map("Identifier", String.valueOf(x.id), "Title", x.title, "Price", Double.parseDouble(v.price), "OriginalPrice", Double.parseDouble(v.compareAt == null ? v.price : v.compareAt),
                    "DisplayUrl", "/products/" + x.handle, "ImageUrl", s.shop.imageBase + x.images.get(0), "Tags", String.join(",", x.tags), "Active", x.available()));
        }
        return json(map("Items", out));
    }

    // ---- search integration (the site-search style the config selects) ----
    private StandInServer.Response search(StandInServer.Request r) {
        List<Product> ps = r.param("bgfilter.collection_id") != null && s.collection(num(r.param("bgfilter.collection_id"))) != null
                ? s.productsOf(s.collection(num(r.param("bgfilter.collection_id")))) : Catalog.search(s.products, r.param("q"));
        List<Product> found = new ArrayList<>();
        for (Product p : ps) {
            boolean ok = true;
            for (Map.Entry<String, String> f : r.params.entrySet()) {
                String k = f.getKey();
                if (k.equals("filter.product_type")) ok &= p.type.equalsIgnoreCase(f.getValue());
                if (k.equals("filter.vendor")) ok &= p.vendor.equalsIgnoreCase(f.getValue());
                if (k.equals("filter.ss_price.low")) ok &= p.minPrice().doubleValue() >= Double.parseDouble(f.getValue());
                if (k.equals("filter.ss_price.high")) ok &= p.minPrice().doubleValue() <= Double.parseDouble(f.getValue());
            }
            if (ok) found.add(p);
        }
        if (r.param("sort.ss_price") != null) { Catalog.sort(found, "PRICE", s, ps); if (r.param("sort.ss_price").equals("desc")) Collections.reverse(found); }
        if (r.param("sort.title") != null) { Catalog.sort(found, "TITLE", s, ps); if (r.param("sort.title").equals("desc")) Collections.reverse(found); }
        int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page")), per = r.param("resultsPerPage") == null ? 24 : Integer.parseInt(r.param("resultsPerPage"));
        List<Object> results = new ArrayList<>();
        for (int i = (page - 1) * per; i < Math.min(found.size(), page * per); i++) {
            Product p = found.get(i);
            Variant v = p.variants.get(0);
            results.add(map("uid", String.valueOf(p.id), "name", p.title, "handle", p.handle, "imageUrl", s.shop.imageBase + p.images.get(0), "price", v.price,
                    "msrp", v.compareAt == null ? v.price : v.compareAt, "ss_available", p.available() ? "1" : "0", "ss_tags", p.tags,
                    "ss_inventory_count", String.valueOf(p.variants.stream().mapToInt(x -> Math.max(x.inventory, 0)).sum())));
        }
        Map<String, Integer> types = new LinkedHashMap<>(), vendors = new LinkedHashMap<>();
        for (Product p : found) { types.merge(p.type, 1, Integer::sum); vendors.merge(p.vendor, 1, Integer::sum); }
        int pages = Math.max(1, (found.size() + per - 1) / per);
        return json(map("results", results,
                "pagination", map("totalResults", found.size(), "begin", found.isEmpty() ? 0 : (page - 1) * per + 1, "end", Math.min(found.size(), page * per),
                        "currentPage", page, "totalPages", pages, "perPage", per),
                "facets", List.of(facet("product_type", "Product type", types), facet("vendor", "Vendor", vendors),
                        map("field", "ss_price", "label", "Price", "type", "range", "values", List.of(map("type", "range", "low", "0", "high", "100", "label", "Under 100", "count", found.size())))),
                "sorting", map("options", List.of(map("field", "ss_price", "label", "Price: low to high", "direction", "asc"), map("field", "ss_price", "label", "Price: high to low", "direction", "desc"),
                        map("field", "title", "label", "Name", "direction", "asc")))));
    }

    private static Map<String, Object> facet(String field, String label, Map<String, Integer> counts) {
        List<Object> values = new ArrayList<>();
        counts.forEach((v, n) -> values.add(map("type", "value", "value", v, "label", v, "count", n)));
        return map("field", field, "label", label, "type", "list", "values", values);
    }

    // ---- cart sync ----
    private StandInServer.Response cartSync(StandInServer.Request r) {
        if (!("Bearer demo-cart-sync-token").equals(r.header("authorization"))) return json(401, map("error", 1, "message", "Unauthorized"));
        Map<String, Object> b = body(r);
        String customer = String.valueOf(b.get("customer_id"));
        if (b.get("customer_id") == null || b.get("store_url") == null) return json(map("error", 1, "message", "store_url and customer_id are required"));
        Map<String, Object> current = s.cartSync.getOrDefault(customer, map("version", 0, "currency", s.shop.currency, "cart", List.of()));
        if (r.path.endsWith("/get_metafields")) return json(map("error", 0, "data", current));
        if (r.path.endsWith("/update_metafields")) {
            int version = b.get("version") == null ? 0 : ((Number) b.get("version")).intValue();
            int latest = ((Number) current.get("version")).intValue();
            if (version < latest) return json(map("error", 1, "message", "Cart is out of date", "latest_version", latest, "latest_data_in_cart", current));
            Map<String, Object> next = map("version", latest + 1, "currency", b.getOrDefault("currency", s.shop.currency),
                    "cart", b.getOrDefault("to_update", List.of()), "attributes", b.get("attributes"), "updated_at", Instant.now().toString());
            s.cartSync.put(customer, next);
            return json(map("error", 0, "message", "updated", "latest_version", latest + 1));
        }
        return StandInServer.Response.notFound(r);
    }

    /** Delivery dates from tomorrow on, with the slots still free; Sundays are closed. */
    private StandInServer.Response delivery(StandInServer.Request r) {
        List<Object> dates = new ArrayList<>();
        LocalDate day = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        while (dates.size() < 5) {
            if (day.getDayOfWeek() != java.time.DayOfWeek.SUNDAY)
                dates.add(map("date", day.toString(), "slots", List.of(map("id", day + "-am", "label", "09:00 - 12:00", "available", true), map("id", day + "-pm", "label", "14:00 - 18:00", "available", day.getDayOfWeek() != java.time.DayOfWeek.SATURDAY))));
            day = day.plusDays(1);
        }
        return json(map("error", 0, "enabled", true, "dates", dates));
    }

    /** The card vault keeps a card that passes the Luhn check and returns its session id. */
    private StandInServer.Response vault(StandInServer.Request r) {
        Map<?, ?> card = body(r).get("credit_card") instanceof Map ? (Map<?, ?>) body(r).get("credit_card") : Map.of();
        String number = String.valueOf(card.get("number")).replaceAll("[ -]", "");
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (d < 0 || d > 9) { sum = 1; break; }
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        if (number.length() < 12 || sum % 10 != 0) return json(422, map("errors", map("number", List.of("is invalid"))));
        String id = "east-" + s.newToken();
        s.vault.put(id, number);
        return json(map("id", id));
    }
}

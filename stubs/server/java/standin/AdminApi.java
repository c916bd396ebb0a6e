// Stands in for the shop's Admin API (/admin/api/<version>/...): countries, products and their
// images, order cancel and refunds, gift-card search, and the Admin GraphQL price-rule query;
// requests must carry the app's admin credentials.
package standin;

import graphql.GraphQL;
import standin.ShopState.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.ShopState.gid;
import static standin.ShopState.lower;
import static standin.ShopState.map;
import static standin.ShopState.money;
import static standin.StandInServer.Response.json;

final class AdminApi implements StandInServer.Handler {
    private static final Pattern ORDER = Pattern.compile("/admin/api/[^/]+/orders/(\\d+)/(cancel|refunds/calculate|refunds)\\.json");
    private static final Pattern IMAGES = Pattern.compile("/admin/api/[^/]+/products/(\\d+)/images\\.json");
    private final ShopState s;
    private final GraphQL graphQL = StorefrontApi.build("/admin.graphqls");

    AdminApi(ShopState state) { s = state; }

    boolean authorized(StandInServer.Request r) {
        String basic = "Basic " + Base64.getEncoder().encodeToString((s.credentials.get("app_api_key") + ":" + s.credentials.get("app_token")).getBytes(StandardCharsets.UTF_8));
        return basic.equals(r.header("authorization")) || s.credentials.get("app_token").equals(r.header("x-shopify-access-token"));
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request r) {
        if (!authorized(r)) return json(401, map("errors", "[API] Invalid API key or access token (unrecognized login or wrong password)"));
        String p = r.path;
        if (p.endsWith("/graphql.json")) {
            @SuppressWarnings("unchecked") Map<String, Object> body = ShopState.GSON.fromJson(r.body, Map.class);
            // Only the query text is run here, and any variables in the body are ignored, whereas
            // the real Admin GraphQL endpoint substitutes them.
            return json(priceRules((String) body.get("query")));
        }
        if (p.endsWith("/countries.json")) return json(map("countries", countries()));
        if (p.endsWith("/products.json")) {
            // All matching products come back in one answer here, and no limit or paging parameter
            // is read, whereas the real endpoint returns 50 per page by default.
            List<Object> out = new ArrayList<>();
            String ids = r.param("ids"), collection = r.param("collection_id");
            for (Product pr : s.products) {
                if (ids != null && !List.of(ids.split(",")).contains(String.valueOf(pr.id))) continue;
                if (collection != null && (s.collection(ShopState.num(collection)) == null || !s.collection(ShopState.num(collection)).products.contains(pr.id))) continue;
                out.add(product(pr));
            }
            return json(map("products", out));
        }
        Matcher m = IMAGES.matcher(p);
        if (m.matches()) {
            Product pr = s.product(Long.parseLong(m.group(1)));
            return pr == null ? json(404, map("errors", "Not Found")) : json(map("images", images(pr)));
        }
        if (p.endsWith("/gift_cards/search.json")) {
            // Only a last_characters term is understood here, so any other search term becomes
            // part of the wanted code ending, whereas the real search also filters on other
            // gift-card fields.
            String last = lower(r.param("query")).replace("last_characters:", "").trim();
            List<Object> out = new ArrayList<>();
            for (GiftCard g : s.giftCards) if (!last.isEmpty() && lower(g.code).endsWith(last)) out.add(giftCard(g));
            return json(map("gift_cards", out));
        }
        m = ORDER.matcher(p);
        if (m.matches() && r.method.equals("POST")) {
            Order o = s.orders.get(Long.parseLong(m.group(1)));
            if (o == null) return json(404, map("errors", "Not Found"));
            synchronized (s) {
                switch (m.group(2)) {
                    case "cancel": return cancel(o, r);
                    case "refunds/calculate": return json(map("refund", calculate(o, refundInput(r))));
                    default: return refund(o, refundInput(r));
                }
            }
        }
        return StandInServer.Response.notFound(r);
    }

    /** The price rules whose codes match the query, shaped by the query itself. */
    Map<String, Object> priceRules(String query) {
        Map<String, Object> roots = new HashMap<>();
        roots.put("shop", map("name", s.shop.name, "priceRules", (StorefrontApi.F) e -> {
            String q = lower(e.getArgument("query")).replace("code:", "").replace("\"", "").trim();
            List<Object> rules = new ArrayList<>();
            for (Discount d : s.discounts) {
                if (!q.isEmpty() && !lower(d.code).equals(q)) continue;
                boolean expired = d.endsAt != null && Instant.parse(d.endsAt).isBefore(Instant.now());
                // Status here is worked out from endsAt alone, so it is only ACTIVE or EXPIRED,
                // whereas the real PriceRuleStatus also has SCHEDULED for rules that have not yet
                // started.
                rules.add(map("id", gid("PriceRule", Math.abs(d.code.hashCode())), "title", d.title, "target", d.target, "status", expired ? "EXPIRED" : "ACTIVE",
                        "value", map("valueType", d.type.equals("percentage") ? "PERCENTAGE" : "FIXED_AMOUNT", "value", -d.value), "endsAt", d.endsAt,
                        "discountCodes", List.of(map("id", gid("PriceRuleDiscountCode", Math.abs(d.code.hashCode() + 1)), "code", d.code, "usageCount", usage(d)))));
            }
            return rules;
        }));
        return StorefrontApi.run(graphQL, query, Map.of(), null, roots, s.country("US"));
    }

    int usage(Discount d) { int n = 0; for (Order o : s.orders.values()) if (d.code.equals(o.discountCode)) n++; return n; }

    List<Object> countries() {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < s.countries.size(); i++) {
            Country c = s.countries.get(i);
            // Ids here come from list position, so the third country is 102 and its first province
            // is 10200, and every province has tax 0.0 and tax_name Tax, unlike the real ids and
            // rates.
            long id = 100 + i;
            List<Object> provinces = new ArrayList<>();
            for (int k = 0; k < c.provinces.size(); k++)
                provinces.add(map("id", id * 100 + k, "country_id", id, "name", c.provinces.get(k).get(1), "code", c.provinces.get(k).get(0), "tax_name", "Tax", "tax_type", "normal", "tax", 0.0));
            out.add(map("id", id, "name", c.name, "code", c.code, "tax_name", "Tax", "tax", c.tax, "provinces", provinces));
        }
        return out;
    }

    List<Object> images(Product p) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < p.images.size(); i++) {
            List<Long> variants = new ArrayList<>();
            for (Variant v : p.variants) if (v.image != null && v.image == i) variants.add(v.id);
            // Width and height are fixed at 64 here and alt is the product title, not the real
            // picture's size and alt text.
            out.add(map("id", p.id * 100 + i, "product_id", p.id, "position", i + 1, "alt", p.title, "width", 64, "height", 64,
                    "src", s.shop.imageBase + p.images.get(i), "variant_ids", variants, "created_at", p.createdAt, "updated_at", p.createdAt));
        }
        return out;
    }

    Map<String, Object> product(Product p) {
        List<Object> variants = new ArrayList<>(), options = new ArrayList<>();
        for (int i = 0; i < p.variants.size(); i++) {
            Variant v = p.variants.get(i);
            Map<String, Object> m = map("id", v.id, "product_id", p.id, "title", v.title(), "price", v.price, "compare_at_price", v.compareAt, "sku", v.sku,
                    "position", i + 1, "inventory_policy", v.continueSelling ? "continue" : "deny", "inventory_quantity", v.inventory, "inventory_management", "shopify",
                    "weight", v.weight, "weight_unit", "kg", "requires_shipping", true, "taxable", true, "image_id", v.image == null ? null : p.id * 100 + v.image);
            for (int k = 0; k < 3; k++) m.put("option" + (k + 1), k < v.options.size() ? v.options.get(k) : null);
            variants.add(m);
        }
        for (int i = 0; i < p.options.size(); i++)
            options.add(map("id", p.id * 10 + i, "product_id", p.id, "name", p.options.get(i).get(0), "position", i + 1, "values", p.options.get(i).subList(1, p.options.get(i).size())));
        List<Object> images = images(p);
        return map("id", p.id, "title", p.title, "body_html", "<p>" + p.description + "</p>", "vendor", p.vendor, "product_type", p.type, "handle", p.handle,
                "created_at", p.createdAt, "updated_at", p.createdAt, "published_at", p.createdAt, "status", "active", "tags", String.join(", ", p.tags),
                "variants", variants, "options", options, "images", images, "image", images.isEmpty() ? null : images.get(0));
    }

    Map<String, Object> giftCard(GiftCard g) {
        return map("id", g.id, "balance", money(g.balance).toPlainString(), "initial_value", money(g.balance).toPlainString(), "currency", s.shop.currency,
                "disabled_at", g.disabled ? Instant.now().toString() : null, "expires_on", null, "last_characters", lower(g.code.substring(g.code.length() - 4)));
    }

    Map<String, Object> order(Order o) {
        List<Object> lines = new ArrayList<>();
        for (OrderLine l : o.lines)
            lines.add(map("id", l.id, "variant_id", l.variantId, "title", l.title, "quantity", l.quantity, "price", l.price.toPlainString(), "total_discount", l.discount.toPlainString()));
        return map("id", o.id, "name", o.name(), "order_number", o.number, "email", o.email, "cancelled_at", o.canceledAt, "cancel_reason", o.cancelReason,
                "financial_status", lower(o.financialStatus), "fulfillment_status", o.fulfillment == null ? null : "fulfilled", "currency", s.shop.currency,
                "total_price", o.total().toPlainString(), "subtotal_price", o.subtotal.subtract(o.discount).toPlainString(), "total_tax", o.tax.toPlainString(), "line_items", lines);
    }

    private StandInServer.Response cancel(Order o, StandInServer.Request r) {
        if (o.canceledAt != null) return json(422, map("error", "Order has already been cancelled"));
        if (o.fulfillment != null) return json(422, map("error", "Cannot cancel an order that has been fulfilled"));
        @SuppressWarnings("unchecked") Map<String, Object> body = r.body.isEmpty() ? Map.of() : ShopState.GSON.fromJson(r.body, Map.class);
        o.canceledAt = Instant.now().toString();
        // The reason is stored in upper case here, whereas the REST order's cancel_reason is lower
        // case, such as customer or other.
        o.cancelReason = body.get("reason") == null ? "CUSTOMER" : body.get("reason").toString().toUpperCase();
        for (OrderLine l : o.lines) { Variant v = s.variant(l.variantId); if (v != null) v.inventory += l.quantity - l.refunded; }
        return json(map("notice", "Order has been cancelled", "order", order(o)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> refundInput(StandInServer.Request r) {
        Map<String, Object> body = r.body.isEmpty() ? Map.of() : ShopState.GSON.fromJson(r.body, Map.class);
        return body.get("refund") instanceof Map ? (Map<String, Object>) body.get("refund") : Map.of();
    }

    /** What Shopify would suggest refunding for the given lines and shipping. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> calculate(Order o, Map<String, Object> in) {
        List<Object> lines = new ArrayList<>();
        BigDecimal amount = ShopState.ZERO;
        List<Map<String, Object>> asked = in.get("refund_line_items") instanceof List ? (List<Map<String, Object>>) in.get("refund_line_items") : List.of();
        for (Map<String, Object> a : asked) {
            // Line ids come as numbers or as numeric strings.
            Object given = a.get("line_item_id");
            long id = given instanceof Number ? ((Number) given).longValue() : Long.parseLong(String.valueOf(given));
            OrderLine l = o.lines.stream().filter(x -> x.id == id).findFirst().orElse(null);
            if (l == null) continue;
            int qty = Math.min(((Number) a.get("quantity")).intValue(), l.quantity - l.refunded);
            BigDecimal unit = l.price.subtract(l.discount.divide(BigDecimal.valueOf(l.quantity), 2, RoundingMode.HALF_UP));
            BigDecimal subtotal = unit.multiply(BigDecimal.valueOf(qty));
            BigDecimal tax = o.subtotal.signum() == 0 ? ShopState.ZERO : o.tax.multiply(subtotal).divide(o.subtotal, 2, RoundingMode.HALF_UP);
            amount = amount.add(subtotal).add(tax);
            lines.add(map("line_item_id", id, "quantity", qty, "price", l.price.toPlainString(), "subtotal", subtotal.toPlainString(), "total_tax", tax.toPlainString(),
                    "discounted_price", unit.toPlainString(), "discounted_total_price", subtotal.toPlainString(), "restock_type", a.getOrDefault("restock_type", "no_restock")));
        }
        Map<?, ?> shipping = in.get("shipping") instanceof Map ? (Map<?, ?>) in.get("shipping") : Map.of();
        BigDecimal ship = Boolean.TRUE.equals(shipping.get("full_refund")) ? o.shipping : shipping.get("amount") == null ? ShopState.ZERO : money(shipping.get("amount").toString()).min(o.shipping);
        amount = amount.add(ship).min(o.total().subtract(o.refunded));
        // Shipping tax is always 0.00 here, whereas the real calculation taxes refunded shipping.
        // The suggested transaction always names the bogus test gateway and a parent id of ten
        // times the order id (order 7 gives 70), not the order's own payment transaction.
        return map("currency", s.shop.currency, "shipping", map("amount", ship.toPlainString(), "tax", "0.00", "maximum_refundable", o.shipping.toPlainString()),
                "refund_line_items", lines, "transactions", List.of(map("order_id", o.id, "kind", "suggested_refund", "gateway", "bogus", "parent_id", o.id * 10,
                        "amount", amount.toPlainString(), "currency", s.shop.currency, "maximum_refundable", o.total().subtract(o.refunded).toPlainString())));
    }

    @SuppressWarnings("unchecked")
    private StandInServer.Response refund(Order o, Map<String, Object> in) {
        Map<String, Object> suggested = calculate(o, in);
        BigDecimal amount = ShopState.ZERO;
        List<Object> transactions = new ArrayList<>();
        List<Map<String, Object>> asked = in.get("transactions") instanceof List ? (List<Map<String, Object>>) in.get("transactions") : List.of();
        for (Map<String, Object> t : asked) {
            BigDecimal a = money(String.valueOf(t.get("amount")));
            amount = amount.add(a);
            transactions.add(map("id", s.ids.incrementAndGet(), "order_id", o.id, "kind", "refund", "status", "success", "gateway", t.getOrDefault("gateway", "bogus"),
                    "parent_id", t.getOrDefault("parent_id", o.id * 10), "amount", a.toPlainString(), "currency", s.shop.currency));
        }
        BigDecimal left = o.total().subtract(o.refunded);
        if (amount.compareTo(left) > 0) return json(422, map("errors", map("amount", List.of("must be less than or equal to " + left.toPlainString()))));
        for (Object x : (List<Object>) suggested.get("refund_line_items")) {
            Map<String, Object> rl = (Map<String, Object>) x;
            long id = ((Number) rl.get("line_item_id")).longValue();
            for (OrderLine l : o.lines) if (l.id == id) {
                l.refunded += (Integer) rl.get("quantity");
                if (!"no_restock".equals(rl.get("restock_type"))) s.variant(l.variantId).inventory += (Integer) rl.get("quantity");
            }
        }
        o.refunded = o.refunded.add(amount);
        if (amount.signum() > 0) o.financialStatus = o.refunded.compareTo(o.total()) >= 0 ? "REFUNDED" : "PARTIALLY_REFUNDED";
        Map<String, Object> refund = map("id", s.ids.incrementAndGet(), "order_id", o.id, "created_at", Instant.now().toString(), "note", in.get("note"),
                "refund_line_items", suggested.get("refund_line_items"), "transactions", transactions);
        o.refunds.add(refund);
        return json(201, map("refund", refund));
    }
}

// Stands in for the shop's catalogue search: keyword search, sorting, product filters and the
// filter lists with counts, and product recommendations, shared by the Storefront API, the app
// maker's filters API and the search integrations.
package standin;

import standin.ShopState.Collection;
import standin.ShopState.Order;
import standin.ShopState.OrderLine;
import standin.ShopState.Product;
import standin.ShopState.Variant;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static standin.ShopState.lower;
import static standin.ShopState.map;

final class Catalog {
    private Catalog() { }

    /** Products matching a Storefront search query: words must all match; field:value terms match that field. */
    static List<Product> search(List<Product> all, String query) {
        List<Product> out = new ArrayList<>();
        for (String alternative : (query == null ? "" : query).split(" OR "))
            for (Product p : all) if (!out.contains(p) && matchesAll(p, alternative)) out.add(p);
        return out;
    }

    private static boolean matchesAll(Product p, String query) {
            boolean ok = true;
            // NOT and a leading minus have no special meaning here, so such a word is matched as
            // plain text, whereas Shopify's search syntax uses them to exclude products.
            for (String term : lower(query).replace("*", "").split("\\s+")) {
                if (term.isEmpty() || term.equals("and")) continue;
                int colon = term.indexOf(':');
                String field = colon < 0 ? "" : term.substring(0, colon), value = colon < 0 ? term : term.substring(colon + 1).replace("\"", "").replace("'", "");
                switch (field) {
                    case "title": ok &= lower(p.title).contains(value); break;
                    case "tag": ok &= p.tags.stream().anyMatch(t -> lower(t).equals(value)); break;
                    case "product_type": ok &= lower(p.type).equals(value); break;
                    case "vendor": ok &= lower(p.vendor).equals(value); break;
                    case "available_for_sale": ok &= p.available() == Boolean.parseBoolean(value); break;
                    default: ok &= (lower(p.title) + " " + lower(p.description) + " " + lower(p.vendor) + " " + lower(p.type) + " " + lower(String.join(" ", p.tags))).contains(value);
                }
            }
            return ok;
    }

    /** Units sold, from the orders so far. */
    static int sold(ShopState s, Product p) {
        int n = 0;
        for (Order o : s.orders.values()) for (OrderLine l : o.lines) for (Variant v : p.variants) if (v.id == l.variantId) n += l.quantity;
        return n;
    }

    /** Sorts by a Storefront sort key; the manual order is the given default list's. */
    static void sort(List<Product> ps, String key, ShopState s, List<Product> defaultOrder) {
        Comparator<Product> c;
        switch (key == null ? "" : key) {
            case "TITLE": c = Comparator.comparing(p -> lower(p.title)); break;
            case "PRICE": c = Comparator.comparing(Product::minPrice); break;
            // UPDATED_AT sorts by creation time here because products hold no update time, unlike
            // Shopify, which sorts by the last update.
            case "CREATED": case "CREATED_AT": case "UPDATED_AT": c = Comparator.comparing(p -> p.createdAt); break;
            case "BEST_SELLING": c = Comparator.comparing((Product p) -> -sold(s, p)); break;
            case "PRODUCT_TYPE": c = Comparator.comparing(p -> lower(p.type)); break;
            case "VENDOR": c = Comparator.comparing(p -> lower(p.vendor)); break;
            case "ID": c = Comparator.comparingLong(p -> p.id); break;
            default: c = Comparator.comparingInt(defaultOrder::indexOf);
        }
        ps.sort(c);
    }

    /** Storefront ProductFilter semantics: values of one kind are alternatives, different kinds must all hold. */
    static boolean matches(Product p, List<Map<String, Object>> filters) {
        Map<String, Boolean> byKind = new LinkedHashMap<>();
        for (Map<String, Object> f : filters) {
            for (Map.Entry<String, Object> e : f.entrySet()) {
                if (e.getValue() == null) continue;
                String kind = e.getKey();
                boolean hit;
                Object v = e.getValue();
                switch (kind) {
                    case "available": hit = p.available() == (Boolean) v; break;
                    case "productType": hit = p.type.equalsIgnoreCase((String) v); break;
                    case "productVendor": hit = p.vendor.equalsIgnoreCase((String) v); break;
                    case "tag": hit = p.tags.stream().anyMatch(t -> t.equalsIgnoreCase((String) v)); break;
                    case "price": {
                        Map<?, ?> r = (Map<?, ?>) v;
                        double min = r.get("min") == null ? 0 : ((Number) r.get("min")).doubleValue(), max = r.get("max") == null ? Double.MAX_VALUE : ((Number) r.get("max")).doubleValue();
                        hit = p.variants.stream().anyMatch(x -> Double.parseDouble(x.price) >= min && Double.parseDouble(x.price) <= max);
                        break;
                    }
                    case "variantOption": {
                        Map<?, ?> o = (Map<?, ?>) v;
                        kind += ":" + lower((String) o.get("name"));
                        int idx = optionIndex(p, (String) o.get("name"));
                        hit = idx >= 0 && p.variants.stream().anyMatch(x -> x.options.get(idx).equalsIgnoreCase((String) o.get("value")));
                        break;
                    }
                    case "productMetafield": {
                        Map<?, ?> m = (Map<?, ?>) v;
                        kind += ":" + m.get("namespace") + "." + m.get("key");
                        hit = String.valueOf(m.get("value")).equals(p.metafields.get(m.get("namespace") + "." + m.get("key")));
                        break;
                    }
                    default: hit = false;
                }
                byKind.merge(kind, hit, Boolean::logicalOr);
            }
        }
        return !byKind.containsValue(false);
    }

    static int optionIndex(Product p, String name) {
        for (int i = 0; i < p.options.size(); i++) if (p.options.get(i).get(0).equalsIgnoreCase(name)) return i;
        return -1;
    }

    /** The filters a Storefront collection offers for these products, with how many products each value holds. */
    static List<Map<String, Object>> filters(List<Product> ps) {
        // The same fixed set of filters is offered for any products here, whereas on a real shop
        // the filters are the ones the merchant has set up.
        List<Map<String, Object>> out = new ArrayList<>();
        long inStock = ps.stream().filter(Product::available).count();
        List<Map<String, Object>> availability = new ArrayList<>();
        if (inStock > 0) availability.add(value("filter.v.availability.1", "In stock", (int) inStock, map("available", true)));
        if (inStock < ps.size()) availability.add(value("filter.v.availability.0", "Out of stock", (int) (ps.size() - inStock), map("available", false)));
        out.add(map("id", "filter.v.availability", "label", "Availability", "type", "LIST", "values", availability));
        BigDecimal max = ps.stream().flatMap(p -> p.variants.stream()).map(v -> new BigDecimal(v.price)).max(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
        out.add(map("id", "filter.v.price", "label", "Price", "type", "PRICE_RANGE",
                "values", List.of(value("filter.v.price", "Price", ps.size(), map("price", map("min", 0, "max", max.doubleValue()))))));
        out.add(list("filter.p.product_type", "Product type", ps, p -> List.of(p.type), v -> map("productType", v)));
        out.add(list("filter.p.vendor", "Vendor", ps, p -> List.of(p.vendor), v -> map("productVendor", v)));
        Map<String, Boolean> names = new LinkedHashMap<>();
        for (Product p : ps) for (List<String> o : p.options) if (!o.get(0).equals("Title")) names.put(o.get(0), true);
        for (String name : names.keySet())
            out.add(list("filter.v.option." + lower(name), name, ps, p -> {
                int i = optionIndex(p, name);
                List<String> vs = new ArrayList<>();
                if (i >= 0) for (Variant v : p.variants) if (!vs.contains(v.options.get(i))) vs.add(v.options.get(i));
                return vs;
            }, v -> map("variantOption", map("name", name, "value", v))));
        out.add(list("filter.p.tag", "Tags", ps, p -> p.tags, v -> map("tag", v)));
        return out;
    }

    private static Map<String, Object> value(String id, String label, int count, Map<String, Object> input) {
        return map("id", id, "label", label, "count", count, "input", input);
    }

    private static Map<String, Object> list(String id, String label, List<Product> ps, java.util.function.Function<Product, List<String>> values,
                                            java.util.function.Function<String, Map<String, Object>> input) {
        Map<String, Integer> counts = new TreeMap<>();
        for (Product p : ps) for (String v : values.apply(p)) counts.merge(v, 1, Integer::sum);
        List<Map<String, Object>> out = new ArrayList<>();
        counts.forEach((v, n) -> out.add(value(id + "." + lower(v).replace(' ', '-'), v, n, input.apply(v))));
        return map("id", id, "label", label, "type", "LIST", "values", out);
    }

    /** RELATED: products sharing a collection other than the all-products one, or the type; COMPLEMENTARY: the product's listed companions. */
    static List<Product> recommend(ShopState s, Product p, String intent) {
        List<Product> out = new ArrayList<>();
        if ("COMPLEMENTARY".equals(intent)) {
            for (long id : p.complementary) out.add(s.product(id));
            return out;
        }
        for (Collection c : s.collections) {
            if (!c.products.contains(p.id) || c.products.size() == s.products.size()) continue;
            for (Product o : s.productsOf(c)) if (o != p && !out.contains(o)) out.add(o);
        }
        for (Product o : s.products) if (o != p && !out.contains(o) && o.type.equals(p.type)) out.add(o);
        return out;
    }
}

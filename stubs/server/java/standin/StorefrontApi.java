// Stands in for the shop's Storefront GraphQL API (POST /api/<version>/graphql.json): runs the
// app's queries and mutations with graphql-java over storefront.graphqls, on the catalogue and the
// carts, customers, checkouts and orders held in ShopState.
package standin;

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.GraphQLError;
import graphql.language.FloatValue;
import graphql.language.IntValue;
import graphql.language.StringValue;
import graphql.schema.Coercing;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLNamedType;
import graphql.schema.GraphQLScalarType;
import graphql.schema.GraphQLTypeUtil;
import graphql.schema.TypeResolver;
import graphql.schema.idl.FieldWiringEnvironment;
import graphql.schema.idl.InterfaceWiringEnvironment;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.UnionWiringEnvironment;
import graphql.schema.idl.WiringFactory;
import standin.ShopState.*;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.ShopState.gid;
import static standin.ShopState.lower;
import static standin.ShopState.map;
import static standin.ShopState.money;
import static standin.ShopState.num;
import static standin.ShopState.tail;

final class StorefrontApi implements StandInServer.Handler {
    /** A field computed when the query asks for it. */
    interface F extends DataFetcher<Object> { }

    private static final Pattern COUNTRY = Pattern.compile("@inContext\\s*\\([^)]*country\\s*:\\s*(\\w+)");
    private final ShopState s;
    private final GraphQL graphQL;
    private final Map<String, Object> roots = new HashMap<>();
    private final Map<String, Map<String, Object>> payments = new HashMap<>();
    /** Payments taken but not settled yet, by payment id: settling charges or declines the card. */
    private final Map<String, Runnable> unsettled = new java.util.concurrent.ConcurrentHashMap<>();
    /** Payments waiting for the buyer on the bank's page (3-D Secure), by that page's path: the buyer's confirmation settles them. */
    private final Map<String, Runnable> authentications = new java.util.concurrent.ConcurrentHashMap<>();

    StorefrontApi(ShopState state) {
        s = state;
        graphQL = build("/storefront.graphqls");
        queries();
        cartMutations();
        customerMutations();
        checkoutMutations();
    }

    /** An executable schema whose fields are read from maps (see field()), from an SDL resource. */
    static GraphQL build(String sdl) {
        RuntimeWiring.Builder wiring = RuntimeWiring.newRuntimeWiring().wiringFactory(new WiringFactory() {
            @Override public DataFetcher<?> getDefaultDataFetcher(FieldWiringEnvironment e) { return StorefrontApi::field; }
            @Override public boolean providesTypeResolver(InterfaceWiringEnvironment e) { return true; }
            @Override public TypeResolver getTypeResolver(InterfaceWiringEnvironment e) { return StorefrontApi::typeOf; }
            @Override public boolean providesTypeResolver(UnionWiringEnvironment e) { return true; }
            @Override public TypeResolver getTypeResolver(UnionWiringEnvironment e) { return StorefrontApi::typeOf; }
        });
        for (String name : List.of("DateTime", "Decimal", "URL", "HTML", "JSON")) wiring.scalar(scalar(name));
        return GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(
                new InputStreamReader(StorefrontApi.class.getResourceAsStream(sdl), StandardCharsets.UTF_8)), wiring.build())).build();
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request r) {
        if (!r.method.equals("POST")) return StandInServer.Response.json(405, map("errors", "POST only"));
        if (!Objects.equals(r.header("x-shopify-storefront-access-token"), s.credentials.get("sdk_api_key")))
            return StandInServer.Response.json(401, map("errors", List.of(map("message", "", "extensions", map("code", "UNAUTHORIZED")))));
        String query; Map<String, Object> variables = Collections.emptyMap(); String operation = null;
        if (lower(r.header("content-type")).startsWith("application/graphql")) {
            query = r.body;
        } else {
            @SuppressWarnings("unchecked") Map<String, Object> body = ShopState.GSON.fromJson(r.body, Map.class);
            query = (String) body.get("query");
            if (body.get("variables") instanceof Map) { @SuppressWarnings("unchecked") Map<String, Object> v = (Map<String, Object>) body.get("variables"); variables = v; }
            operation = (String) body.get("operationName");
        }
        Matcher m = COUNTRY.matcher(query == null ? "" : query);
        // Only a literal country code written after country: in @inContext is read. A country
        // passed through a GraphQL variable, such as @inContext(country: $country), does not
        // match, and neither does an unknown code, so both fall back to US in this stub. The real
        // Storefront API applies the directive's variable like any other argument.
        Country country = m.find() && s.country(m.group(1)) != null ? s.country(m.group(1)) : s.country("US");
        synchronized (s) {
            return StandInServer.Response.json(run(graphQL, query, variables, operation, roots, country));
        }
    }

    /** Runs one GraphQL request and shapes the answer as the shop's APIs do: data, and errors when there are any. */
    static Map<String, Object> run(GraphQL graphQL, String query, Map<String, Object> variables, String operation, Map<String, Object> roots, Country country) {
        ExecutionResult result = graphQL.execute(ExecutionInput.newExecutionInput().query(query).variables(variables).operationName(operation)
                .root(roots).graphQLContext(Map.of("country", country)).build());
        Map<String, Object> out = new LinkedHashMap<>();
        if (!result.getErrors().isEmpty()) {
            List<Map<String, Object>> errors = new ArrayList<>();
            for (GraphQLError e : result.getErrors()) errors.add(map("message", e.getMessage(), "locations", e.getLocations() == null ? List.of() : e.getLocations(), "path", e.getPath()));
            out.put("errors", errors);
        }
        if (result.isDataPresent()) out.put("data", result.getData());
        return out;
    }

    // ---- generic field resolution: maps, lazy fields, money and connections ----
    private static final Map<String, String> ALIASES = Map.of("src", "url", "originalSrc", "url", "transformedSrc", "url");

    private static Object field(DataFetchingEnvironment env) throws Exception {
        if (env.getSource() instanceof Attr) { Attr a = env.getSource(); return env.getField().getName().equals("key") ? a.key : a.value; }
        if (!(env.getSource() instanceof Map)) return null;
        Map<?, ?> m = env.getSource();
        String name = env.getField().getName();
        Object v = m.containsKey(name) ? m.get(name) : m.get(ALIASES.getOrDefault(name, name.endsWith("V2") ? name.substring(0, name.length() - 2) : name));
        if (v instanceof DataFetcher) v = ((DataFetcher<?>) v).get(env);
        if (v == null) return null;
        String type = ((GraphQLNamedType) GraphQLTypeUtil.unwrapAll(env.getFieldType())).getName();
        if (type.equals("MoneyV2") && !(v instanceof Map)) return present(new BigDecimal(v.toString()), env);
        if (type.endsWith("Connection") && v instanceof List) return connection((List<?>) v, env.getArguments());
        return v;
    }

    private static graphql.schema.GraphQLObjectType typeOf(graphql.TypeResolutionEnvironment env) {
        return env.getSchema().getObjectType((String) ((Map<?, ?>) env.getObject()).get("__typename"));
    }

    private static GraphQLScalarType scalar(String name) {
        return GraphQLScalarType.newScalar().name(name).coercing(new Coercing<Object, Object>() {
            @Override public Object serialize(Object v) { return v instanceof Map || v instanceof List ? ShopState.GSON.toJson(v) : v.toString(); }
            @Override public Object parseValue(Object v) { return v; }
            @Override public Object parseLiteral(Object v) {
                if (v instanceof StringValue) return ((StringValue) v).getValue();
                if (v instanceof IntValue) return ((IntValue) v).getValue().toString();
                if (v instanceof FloatValue) return ((FloatValue) v).getValue().toPlainString();
                return String.valueOf(v);
            }
        }).build();
    }

    static Country country(DataFetchingEnvironment env) { return env.getGraphQlContext().get("country"); }

    private static Map<String, Object> present(BigDecimal amount, DataFetchingEnvironment env) {
        Country c = country(env);
        return map("__typename", "MoneyV2", "amount", amount.multiply(BigDecimal.valueOf(c.rate)).setScale(2, RoundingMode.HALF_UP).toPlainString(), "currencyCode", c.currency);
    }

    private static String cursor(int i) { return Base64.getEncoder().encodeToString(("cursor:" + i).getBytes(StandardCharsets.UTF_8)); }
    private static int index(Object cursor) {
        try { return Integer.parseInt(new String(Base64.getDecoder().decode(cursor.toString()), StandardCharsets.UTF_8).substring(7)); } catch (RuntimeException e) { return -1; }
    }

    /** A Relay connection over a list, honouring first/last/after/before/reverse. */
    static Map<String, Object> connection(List<?> all, Map<String, Object> args) {
        List<Object> items = new ArrayList<>(all);
        if (Boolean.TRUE.equals(args.get("reverse"))) Collections.reverse(items);
        int from = args.get("after") != null ? index(args.get("after")) + 1 : 0;
        int to = args.get("before") != null ? Math.min(index(args.get("before")), items.size()) : items.size();
        from = Math.max(0, Math.min(from, to));
        int start = from, end = to;
        if (args.get("first") instanceof Integer) end = Math.min(end, start + (Integer) args.get("first"));
        if (args.get("last") instanceof Integer) start = Math.max(start, end - (Integer) args.get("last"));
        List<Map<String, Object>> edges = new ArrayList<>();
        for (int i = start; i < end; i++) edges.add(map("cursor", cursor(i), "node", items.get(i)));
        return map("edges", edges, "nodes", items.subList(start, end), "pageInfo", map("hasNextPage", end < to, "hasPreviousPage", start > from,
                "startCursor", edges.isEmpty() ? null : cursor(start), "endCursor", edges.isEmpty() ? null : cursor(end - 1)));
    }

    // ---- views of catalogue and state, shaped as the schema's types ----
    Map<String, Object> image(Product p, int i) {
        if (p.images.isEmpty()) return null;
        int k = Math.min(i, p.images.size() - 1);
        // Width and height are always 64 and altText is always the product title in this stub. The
        // real API reports each image's own size and alt text.
        return map("__typename", "Image", "id", gid("ProductImage", p.id * 100 + k), "altText", p.title, "width", 64, "height", 64, "url", s.shop.imageBase + p.images.get(k));
    }

    Map<String, Object> metafield(Map<String, String> fields, String owner, String namespace, String key) {
        String v = fields.get(namespace + "." + key);
        // Every metafield here has type single_line_text_field, no description and one fixed
        // creation and update time, whatever its value. The real API returns the type, description
        // and times stored with the metafield.
        return v == null ? null : map("__typename", "Metafield", "id", gid("Metafield", Math.abs((owner + namespace + key).hashCode())), "namespace", namespace, "key", key,
                "value", v, "type", "single_line_text_field", "description", null, "createdAt", "2024-01-01T00:00:00Z", "updatedAt", "2024-01-01T00:00:00Z");
    }

    void metafields(Map<String, Object> m, Map<String, String> fields, String owner) {
        m.put("metafield", (F) e -> metafield(fields, owner, e.getArgument("namespace"), e.getArgument("key")));
        m.put("metafields", (F) e -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> id : e.<List<Map<String, Object>>>getArgument("identifiers")) out.add(metafield(fields, owner, (String) id.get("namespace"), (String) id.get("key")));
            return out;
        });
    }

    Map<String, Object> product(Product p) {
        if (p == null) return null;
        // In this stub descriptionHtml is only the plain description wrapped in one paragraph, and
        // updatedAt and publishedAt always equal createdAt. requiresSellingPlan and isGiftCard are
        // always false. The real API returns the stored HTML, separate timestamps and the
        // product's own flags.
        Map<String, Object> m = map("__typename", "Product", "id", gid("Product", p.id), "title", p.title, "handle", p.handle, "description", p.description,
                "descriptionHtml", "<p>" + p.description + "</p>", "vendor", p.vendor, "productType", p.type, "tags", p.tags, "createdAt", p.createdAt,
                "updatedAt", p.createdAt, "publishedAt", p.createdAt, "onlineStoreUrl", "https://" + s.shop.domain + "/products/" + p.handle,
                "availableForSale", (F) e -> p.available(), "totalInventory", (F) e -> p.variants.stream().mapToInt(v -> v.inventory).sum(),
                "requiresSellingPlan", false, "isGiftCard", false, "featuredImage", image(p, 0));
        List<Object> images = new ArrayList<>(), media = new ArrayList<>();
        for (int i = 0; i < p.images.size(); i++) {
            Map<String, Object> img = image(p, i);
            images.add(img);
            media.add(map("__typename", "MediaImage", "id", gid("MediaImage", p.id * 100 + i), "alt", p.title, "mediaContentType", "IMAGE", "previewImage", img, "image", img));
        }
        if (p.video != null) media.add(map("__typename", "ExternalVideo", "id", gid("ExternalVideo", p.id), "alt", p.title, "mediaContentType", "EXTERNAL_VIDEO",
                "previewImage", image(p, 0), "host", p.video.contains("vimeo") ? "VIMEO" : "YOUTUBE", "originUrl", p.video,
                "embedUrl", p.video.replace("watch?v=", "embed/"), "embeddedUrl", p.video.replace("watch?v=", "embed/")));
        m.put("images", images);
        m.put("media", media);
        List<Object> options = new ArrayList<>();
        for (int i = 0; i < p.options.size(); i++)
            options.add(map("__typename", "ProductOption", "id", gid("ProductOption", p.id * 10 + i), "name", p.options.get(i).get(0), "values", p.options.get(i).subList(1, p.options.get(i).size())));
        m.put("options", (F) e -> e.getArgument("first") == null ? options : options.subList(0, Math.min(options.size(), e.<Integer>getArgument("first"))));
        m.put("variants", (F) e -> { List<Object> vs = new ArrayList<>(); for (Variant v : p.variants) vs.add(variant(v)); return vs; });
        BigDecimal min = p.minPrice(), max = p.variants.stream().map(v -> money(v.price)).max(BigDecimal::compareTo).orElse(min);
        BigDecimal cmin = p.variants.stream().map(v -> money(v.compareAt == null ? "0" : v.compareAt)).min(BigDecimal::compareTo).orElse(ShopState.ZERO);
        BigDecimal cmax = p.variants.stream().map(v -> money(v.compareAt == null ? "0" : v.compareAt)).max(BigDecimal::compareTo).orElse(ShopState.ZERO);
        m.put("priceRange", map("minVariantPrice", (F) e -> present(min, e), "maxVariantPrice", (F) e -> present(max, e)));
        m.put("compareAtPriceRange", map("minVariantPrice", (F) e -> present(cmin, e), "maxVariantPrice", (F) e -> present(cmax, e)));
        m.put("collections", (F) e -> { List<Object> cs = new ArrayList<>(); for (Collection c : s.collections) if (c.products.contains(p.id)) cs.add(collection(c)); return cs; });
        List<Object> groups = new ArrayList<>();
        for (PlanGroup g : p.sellingPlans) {
            List<Object> plans = new ArrayList<>(); List<String> values = new ArrayList<>();
            for (Plan pl : g.plans) { plans.add(plan(pl)); values.add(pl.option); }
            // appName is always Subscriptions, and every group gets a single option named Delivery
            // every. The real API returns the app and option names set on each selling plan group.
            groups.add(map("name", g.group, "appName", "Subscriptions", "options", List.of(map("name", "Delivery every", "values", values)), "sellingPlans", plans));
        }
        m.put("sellingPlanGroups", groups);
        metafields(m, p.metafields, "p" + p.id);
        return m;
    }

    Map<String, Object> plan(Plan pl) {
        Map<String, Object> value = pl.percentage != null ? map("__typename", "SellingPlanPercentagePriceAdjustment", "adjustmentPercentage", pl.percentage)
                : pl.fixedAmount != null ? map("__typename", "SellingPlanFixedAmountPriceAdjustment", "adjustmentAmount", money(pl.fixedAmount))
                : map("__typename", "SellingPlanFixedPriceAdjustment", "price", money(pl.fixedPrice));
        return map("id", gid("SellingPlan", pl.id), "name", pl.name, "description", pl.name, "recurringDeliveries", true,
                "options", List.of(map("name", "Delivery every", "value", pl.option)), "priceAdjustments", List.of(map("adjustmentValue", value, "orderCount", null)));
    }

    Map<String, Object> allocation(Variant v, Plan pl) {
        BigDecimal price = s.unitPrice(v, pl.id);
        return map("sellingPlan", plan(pl), "priceAdjustments", List.of(map("price", price, "compareAtPrice", money(v.price), "perDeliveryPrice", price, "unitPrice", null)),
                "checkoutChargeAmount", price, "remainingBalanceChargeAmount", ShopState.ZERO);
    }

    Map<String, Object> variant(Variant v) {
        if (v == null) return null;
        Product p = v.product;
        List<Object> selected = new ArrayList<>();
        for (int i = 0; i < v.options.size(); i++) selected.add(map("name", p.options.get(i).get(0), "value", v.options.get(i)));
        List<Object> allocations = new ArrayList<>();
        for (PlanGroup g : p.sellingPlans) for (Plan pl : g.plans) allocations.add(allocation(v, pl));
        // barcode is always null, requiresShipping always true and weightUnit always KILOGRAMS
        // here, whereas the real API returns each variant's own values.
        Map<String, Object> m = map("__typename", "ProductVariant", "id", gid("ProductVariant", v.id), "title", v.title(), "sku", v.sku, "barcode", null,
                "availableForSale", (F) e -> v.available(), "currentlyNotInStock", (F) e -> v.inventory <= 0 && v.continueSelling,
                "quantityAvailable", (F) e -> Math.max(v.inventory, 0), "requiresShipping", true, "weight", v.weight, "weightUnit", "KILOGRAMS",
                "price", money(v.price), "compareAtPrice", money(v.compareAt), "image", image(p, v.image == null ? 0 : v.image), "selectedOptions", selected,
                "product", (F) e -> product(p), "sellingPlanAllocations", allocations);
        // Variant metafields are read from an empty map, so metafield gives null and metafields
        // gives only null entries for a variant in this stub. The real API returns the variant's
        // stored metafields.
        metafields(m, Map.of(), "v" + v.id);
        return m;
    }

    Map<String, Object> collection(Collection c) {
        if (c == null) return null;
        List<Product> ps = s.productsOf(c);
        // A collection's description is its title and its updatedAt is one fixed time in this
        // stub, rather than the stored description and time.
        Map<String, Object> m = map("__typename", "Collection", "id", gid("Collection", c.id), "title", c.title, "handle", c.handle, "description", c.title,
                "descriptionHtml", "<p>" + c.title + "</p>", "updatedAt", "2024-01-01T00:00:00Z", "image", ps.isEmpty() ? null : image(ps.get(0), 0),
                "onlineStoreUrl", "https://" + s.shop.domain + "/collections/" + c.handle);
        m.put("products", (F) e -> {
            List<Product> found = new ArrayList<>();
            List<Map<String, Object>> filters = e.getArgument("filters");
            for (Product p : ps) if (filters == null || Catalog.matches(p, filters)) found.add(p);
            Catalog.sort(found, e.getArgument("sortKey"), s, ps);
            Map<String, Object> conn = connection(views(found), e.getArguments());
            conn.put("filters", Catalog.filters(ps));
            return conn;
        });
        // As with variants, collection metafields come from an empty map and always resolve to
        // null, unlike the real API.
        metafields(m, Map.of(), "c" + c.id);
        return m;
    }

    List<Object> views(List<Product> ps) { List<Object> out = new ArrayList<>(); for (Product p : ps) out.add(product(p)); return out; }

    Map<String, Object> address(Address a) {
        if (a == null) return null;
        Country c = a.country == null ? null : s.country(a.country);
        String province = c == null ? null : c.provinces.stream().filter(pr -> pr.get(1).equalsIgnoreCase(String.valueOf(a.province)) || pr.get(0).equalsIgnoreCase(String.valueOf(a.province))).map(pr -> pr.get(0)).findFirst().orElse(null);
        List<String> formatted = new ArrayList<>();
        for (String line : new String[]{a.company, a.address1, a.address2, String.join(" ", Objects.toString(a.city, ""), Objects.toString(province, ""), Objects.toString(a.zip, "")).trim(), a.country})
            if (line != null && !line.isBlank()) formatted.add(line);
        return map("__typename", "MailingAddress", "id", gid("MailingAddress", a.id) + "?model_name=CustomerAddress", "address1", a.address1, "address2", a.address2,
                "city", a.city, "company", a.company, "country", c == null ? a.country : c.name, "countryCode", c == null ? null : c.code, "countryCodeV2", c == null ? null : c.code,
                "firstName", a.firstName, "lastName", a.lastName, "name", (Objects.toString(a.firstName, "") + " " + Objects.toString(a.lastName, "")).trim(),
                "phone", a.phone, "province", a.province, "provinceCode", province, "zip", a.zip, "formatted", formatted,
                "formattedArea", String.join(", ", Objects.toString(a.city, ""), Objects.toString(province, ""), c == null ? "" : c.name));
    }

    Map<String, Object> customer(Customer c) {
        if (c == null) return null;
        Address def = c.addresses.stream().filter(a -> Objects.equals(a.id, c.defaultAddress)).findFirst().orElse(null);
        List<Object> addresses = new ArrayList<>();
        for (Address a : c.addresses) addresses.add(address(a));
        return map("__typename", "Customer", "id", gid("Customer", c.id), "email", c.email, "firstName", c.firstName, "lastName", c.lastName,
                "displayName", c.firstName == null ? Objects.toString(c.email, "") : (c.firstName + " " + Objects.toString(c.lastName, "")).trim(),
                "phone", c.phone, "tags", c.tags, "acceptsMarketing", c.acceptsMarketing, "createdAt", c.createdAt, "updatedAt", c.createdAt,
                "defaultAddress", address(def), "addresses", addresses, "numberOfOrders", String.valueOf(s.ordersOf(c).size()),
                "orders", (F) e -> {
                    List<Order> os = s.ordersOf(c);
                    // Only PROCESSED_AT and TOTAL_PRICE reorder the list here. Any other sortKey
                    // keeps the order that ordersOf gives, where the real API also sorts by ID and
                    // relevance.
                    if ("PROCESSED_AT".equals(e.getArgument("sortKey"))) os.sort(Comparator.comparing(o -> o.processedAt));
                    if ("TOTAL_PRICE".equals(e.getArgument("sortKey"))) os.sort(Comparator.comparing(Order::total));
                    List<Object> out = new ArrayList<>();
                    for (Order o : os) out.add(order(o));
                    Map<String, Object> conn = connection(out, e.getArguments());
                    conn.put("totalCount", String.valueOf(os.size()));
                    return conn;
                });
    }

    Map<String, Object> discountApplication(Discount d, boolean applicable) {
        Object value = d.type.equals("percentage") ? map("__typename", "PricingPercentageValue", "percentage", d.value)
                : (F) e -> present(BigDecimal.valueOf(d.value), e);
        return map("__typename", "DiscountCodeApplication", "allocationMethod", "ACROSS", "targetSelection", "ALL", "targetType", d.target,
                "value", value, "code", d.code, "applicable", applicable);
    }

    Map<String, Object> order(Order o) {
        if (o == null) return null;
        List<Object> lines = new ArrayList<>(), fulfilled = new ArrayList<>();
        for (OrderLine l : o.lines) {
            BigDecimal total = l.price.multiply(BigDecimal.valueOf(l.quantity));
            Map<String, Object> line = map("title", l.title, "quantity", l.quantity, "currentQuantity", l.quantity - l.refunded, "variant", variant(s.variant(l.variantId)),
                    "originalTotalPrice", total, "discountedTotalPrice", total.subtract(l.discount), "customAttributes", l.attributes, "discountAllocations", List.of());
            lines.add(line);
            fulfilled.add(map("lineItem", line, "quantity", l.quantity));
        }
        Discount d = s.discount(o.discountCode);
        return map("__typename", "Order", "id", gid("Order", o.id), "name", o.name(), "orderNumber", o.number, "email", o.email, "phone", o.phone,
                "processedAt", o.processedAt, "canceledAt", o.canceledAt, "cancelReason", o.cancelReason,
                "customerUrl", "https://" + s.shop.domain + "/account/orders/" + o.id, "statusUrl", "https://" + s.shop.domain + "/orders/" + o.id + "/authenticate",
                "financialStatus", o.financialStatus, "fulfillmentStatus", o.fulfillment != null ? "FULFILLED" : "UNFULFILLED", "currencyCode", (F) e -> country(e).currency,
                "totalPrice", o.total(), "subtotalPrice", o.subtotal.subtract(o.discount), "totalShippingPrice", o.shipping, "totalTax", o.tax, "totalRefunded", o.refunded,
                "currentTotalPrice", o.total().subtract(o.refunded), "shippingAddress", address(o.shippingAddress), "lineItems", lines,
                "successfulFulfillments", o.fulfillment == null ? List.of() : List.of(map("trackingCompany", o.fulfillment.get("company"),
                        "trackingInfo", List.of(map("number", o.fulfillment.get("number"), "url", o.fulfillment.get("url"))), "fulfillmentLineItems", fulfilled)),
                "discountApplications", d == null ? List.of() : List.of(discountApplication(d, true)));
    }

    Map<String, Object> cart(Cart c) {
        if (c == null) return null;
        Totals t = s.totals(c.lines, c.codes, null, null, c.countryCode);
        List<Object> lines = new ArrayList<>(), codes = new ArrayList<>(), allocations = new ArrayList<>();
        // A code's discount is allocated to the lines by their share of the total, as on the checkout;
        // the cart itself keeps no allocation of it
        BigDecimal remaining = t.discount;
        for (int i = 0; i < c.lines.size(); i++) {
            Line l = c.lines.get(i);
            Variant v = s.variant(l.variantId);
            Plan pl = l.sellingPlanId == null ? null : s.plan(v.product, l.sellingPlanId);
            BigDecimal total = s.lineTotal(l);
            BigDecimal share = i == c.lines.size() - 1 ? remaining : t.lines.signum() == 0 ? ShopState.ZERO : t.discount.multiply(total).divide(t.lines, 2, RoundingMode.HALF_UP);
            remaining = remaining.subtract(share);
            List<Object> lineAllocations = share.signum() > 0 ? List.of(map("__typename", "CartCodeDiscountAllocation", "discountedAmount", share, "code", t.code.code)) : List.of();
            lines.add(map("__typename", "CartLine", "id", l.id, "quantity", l.quantity, "merchandise", variant(v), "attributes", l.attributes,
                    "attribute", (F) e -> l.attributes.stream().filter(a -> a.key.equals(e.getArgument("key"))).findFirst().orElse(null),
                    "cost", map("amountPerQuantity", s.unitPrice(v, l.sellingPlanId), "compareAtAmountPerQuantity", money(v.compareAt), "subtotalAmount", total, "totalAmount", total.subtract(share)),
                    "discountAllocations", lineAllocations, "sellingPlanAllocation", pl == null ? null : allocation(v, pl)));
        }
        for (String code : c.codes) codes.add(map("code", code, "applicable", s.discountProblem(s.discount(code), t.lines) == null));
        return map("__typename", "Cart", "id", gid("Cart", c.id), "createdAt", c.createdAt, "updatedAt", c.updatedAt,
                "checkoutUrl", "https://" + s.shop.domain + "/cart/c/" + c.id, "note", c.note, "totalQuantity", c.lines.stream().mapToInt(l -> l.quantity).sum(),
                "attributes", c.attributes, "attribute", (F) e -> c.attributes.stream().filter(a -> a.key.equals(e.getArgument("key"))).findFirst().orElse(null),
                "buyerIdentity", map("email", c.email, "phone", c.phone, "countryCode", c.countryCode, "customer", c.customerId == null ? null : customer(s.customers.get(c.customerId))),
                "cost", map("subtotalAmount", t.lines, "totalAmount", t.subtotal().add(t.tax), "totalTaxAmount", t.tax, "totalDutyAmount", null,
                        "checkoutChargeAmount", t.subtotal(), "subtotalAmountEstimated", false, "totalAmountEstimated", false, "totalTaxAmountEstimated", false, "totalDutyAmountEstimated", false),
                "discountCodes", codes, "discountAllocations", allocations, "lines", lines);
    }

    Map<String, Object> rate(Rate r) { return r == null ? null : map("handle", r.handle, "title", r.title, "price", money(r.price)); }

    Map<String, Object> checkout(Checkout c) {
        if (c == null) return null;
        Totals t = s.totals(c);
        List<Object> lines = new ArrayList<>(), cards = new ArrayList<>(), rates = new ArrayList<>();
        BigDecimal remaining = t.discount;
        for (int i = 0; i < c.lines.size(); i++) {
            Line l = c.lines.get(i);
            Variant v = s.variant(l.variantId);
            BigDecimal share = i == c.lines.size() - 1 ? remaining : t.lines.signum() == 0 ? ShopState.ZERO : t.discount.multiply(s.lineTotal(l)).divide(t.lines, 2, RoundingMode.HALF_UP);
            remaining = remaining.subtract(share);
            List<Object> allocations = share.signum() > 0 ? List.of(map("allocatedAmount", share, "discountApplication", discountApplication(t.code, true))) : List.of();
            lines.add(map("__typename", "CheckoutLineItem", "id", l.id, "title", v.product.title, "quantity", l.quantity, "variant", variant(v),
                    "customAttributes", l.attributes, "discountAllocations", allocations, "unitPrice", s.unitPrice(v, l.sellingPlanId)));
        }
        for (Map.Entry<GiftCardUse, BigDecimal> g : s.giftCardAmounts(c).entrySet())
            cards.add(map("__typename", "AppliedGiftCard", "id", g.getKey().id, "lastCharacters", g.getKey().card.code.substring(g.getKey().card.code.length() - 4),
                    "amountUsed", g.getValue(), "balance", money(g.getKey().card.balance).subtract(g.getValue()), "presentmentAmountUsed", g.getValue()));
        for (Rate r : s.ratesFor(c.shippingAddress, t.lines)) rates.add(rate(r));
        Discount d = s.discount(c.discountCode);
        // In this stub ready is always true, taxesIncluded and taxExempt are always false and
        // totalDuties is always null, whatever the shop's tax settings, unlike the real checkout.
        return map("__typename", "Checkout", "id", c.id, "ready", true, "webUrl", "https://" + s.shop.domain + "/checkouts/" + c.token, "currencyCode", (F) e -> country(e).currency,
                "requiresShipping", s.requiresShipping(c), "email", c.email, "note", c.note, "taxesIncluded", false, "taxExempt", false, "createdAt", c.createdAt,
                "updatedAt", c.updatedAt, "completedAt", c.completedAt, "orderStatusUrl", c.orderId == null ? null : "https://" + s.shop.domain + "/orders/" + c.orderId,
                "order", c.orderId == null ? null : (F) e -> order(s.orders.get(c.orderId)), "buyerIdentity", map("countryCode", c.countryCode), "lineItems", lines,
                "lineItemsSubtotalPrice", t.lines, "subtotalPrice", t.subtotal(), "totalTax", t.tax, "totalPrice", t.total(), "paymentDue", s.paymentDue(c), "totalDuties", null,
                "shippingAddress", address(c.shippingAddress), "shippingLine", t.rate == null ? null : rate(t.rate),
                "availableShippingRates", c.shippingAddress == null ? map("ready", false, "shippingRates", null) : map("ready", true, "shippingRates", rates),
                "appliedGiftCards", cards, "customAttributes", c.customAttributes,
                "shippingDiscountAllocations", t.shippingDiscount.signum() > 0 ? List.of(map("allocatedAmount", t.shippingDiscount, "discountApplication", discountApplication(t.code, true))) : List.of(),
                "discountApplications", d == null ? List.of() : List.of(discountApplication(d, t.code != null)));
    }

    Object node(String id) {
        String type = id == null ? "" : id.replace("gid://shopify/", "").split("/")[0];
        switch (type) {
            case "Product": return product(s.product(num(id)));
            case "ProductVariant": return variant(s.variant(num(id)));
            case "Collection": return collection(s.collection(num(id)));
            case "Order": return order(s.orders.get(num(id)));
            case "Cart": return cart(s.carts.get(tail(id)));
            case "Checkout": return checkout(s.checkouts.get(tail(id)));
            case "Payment": {
                Runnable settle = unsettled.remove(id);
                if (settle != null) settle.run();
                return payments.values().stream().filter(p -> id.equals(p.get("id"))).findFirst().orElse(null);
            }
            default: return null;
        }
    }

    Map<String, Object> country(Country c) {
        return map("isoCode", c.code, "name", c.name, "unitSystem", c.unitSystem, "currency", map("isoCode", c.currency, "name", c.currencyName, "symbol", c.symbol),
                "availableLanguages", List.of(map("isoCode", "EN", "name", "English", "endonymName", "English")));
    }

    Map<String, Object> policy(String key, String title) {
        String handle = title.toLowerCase().replace(' ', '-');
        // The policy body is a fixed one-line sentence built from the title and the shop name, not
        // the policy text the real shop stores.
        return map("id", gid("ShopPolicy", Math.abs(key.hashCode())), "body", "<p>" + title + " of " + s.shop.name + ".</p>", "handle", handle, "title", title,
                "url", "https://" + s.shop.domain + "/policies/" + handle);
    }

    private void root(String name, F f) { roots.put(name, f); }

    private void queries() {
        root("product", e -> e.getArgument("id") != null ? product(s.product(num(e.getArgument("id")))) : product(s.productByHandle(e.getArgument("handle"))));
        root("products", e -> {
            List<Product> found = Catalog.search(s.products, e.getArgument("query"));
            Catalog.sort(found, e.getArgument("sortKey"), s, s.products);
            Map<String, Object> conn = connection(views(found), e.getArguments());
            conn.put("filters", List.of());
            return conn;
        });
        root("collection", e -> e.getArgument("id") != null ? collection(s.collection(num(e.getArgument("id")))) : collection(s.collectionByHandle(e.getArgument("handle"))));
        root("collections", e -> {
            List<Object> out = new ArrayList<>();
            String q = lower(e.getArgument("query"));
            // The query is matched only as a lower-case substring of the title after dropping a
            // title: prefix, not parsed with the real API's search syntax. For example, query
            // "title:sum" becomes "sum" and matches a collection titled Summer, while any other
            // field filter is treated as plain title text.
            for (Collection c : s.collections) if (q.isEmpty() || lower(c.title).contains(q.replace("title:", ""))) out.add(collection(c));
            return out;
        });
        root("node", e -> node(e.getArgument("id")));
        root("nodes", e -> { List<Object> out = new ArrayList<>(); for (String id : e.<List<String>>getArgument("ids")) out.add(node(id)); return out; });
        root("productRecommendations", e -> {
            Product p = s.product(num(e.getArgument("productId")));
            return p == null ? null : views(Catalog.recommend(s, p, e.getArgument("intent")));
        });
        Set<String> shipsTo = new LinkedHashSet<>();
        for (Zone z : s.shipping) shipsTo.addAll(z.countries);
        Set<String> currencies = new LinkedHashSet<>();
        for (Country c : s.countries) currencies.add(c.currency);
        // moneyFormat, the payment countryCode US and the single wallet GOOGLE_PAY are fixed in
        // this stub, whereas the real shop reports its own settings.
        root("shop", e -> map("id", gid("Shop", 1), "name", s.shop.name, "description", s.shop.name, "moneyFormat", "${{amount}}",
                "primaryDomain", map("host", s.shop.domain, "sslEnabled", true, "url", "https://" + s.shop.domain),
                "paymentSettings", map("acceptedCardBrands", s.shop.cardBrands, "cardVaultUrl", s.shop.cardVaultUrl, "countryCode", "US", "currencyCode", s.shop.currency,
                        "enabledPresentmentCurrencies", currencies, "supportedDigitalWallets", List.of("GOOGLE_PAY"), "shopifyPaymentsAccountId", null),
                "shipsToCountries", shipsTo, "privacyPolicy", policy("privacy", s.shop.policies.get("privacyPolicy")),
                "refundPolicy", policy("refund", s.shop.policies.get("refundPolicy")), "shippingPolicy", policy("shipping", s.shop.policies.get("shippingPolicy")),
                "termsOfService", policy("terms", s.shop.policies.get("termsOfService")), "subscriptionPolicy", policy("subscription", s.shop.policies.get("subscriptionPolicy"))));
        root("localization", e -> {
            List<Object> all = new ArrayList<>();
            for (Country c : s.countries) all.add(country(c));
            Map<String, Object> en = map("isoCode", "EN", "name", "English", "endonymName", "English");
            // English is the only language offered or selected here, whatever languages the real
            // shop has enabled.
            return map("availableCountries", all, "availableLanguages", List.of(en), "country", country(country(e)), "language", en);
        });
        root("cart", e -> cart(s.carts.get(tail(e.getArgument("id")))));
        root("customer", e -> customer(s.customerByToken(e.getArgument("customerAccessToken"))));
    }

    // ---- cart mutations ----
    static Map<String, Object> error(String code, List<?> field, String message) {
        List<String> f = new ArrayList<>();
        for (Object o : field) f.add(String.valueOf(o));
        return map("code", code, "field", f, "message", message);
    }

    private Map<String, Object> cartPayload(Cart c, List<Object> errors) {
        if (c != null) c.updatedAt = Instant.now().toString();
        return map("cart", cart(c), "userErrors", errors);
    }

    private static List<Attr> attrs(Object list) {
        List<Attr> out = new ArrayList<>();
        if (list instanceof List) for (Object o : (List<?>) list) { Map<?, ?> a = (Map<?, ?>) o; out.add(new Attr((String) a.get("key"), (String) a.get("value"))); }
        return out;
    }

    /** Sets a line's quantity within stock, reporting what could not be added. */
    private void setQuantity(Line line, int wanted, Variant v, int index, List<Object> errors) {
        line.quantity = wanted;
        if (!v.continueSelling && wanted > v.inventory) {
            line.quantity = Math.max(v.inventory, 0);
            errors.add(error("INVALID", List.of("lines", index, "quantity"), v.inventory <= 0 ? "The product '" + v.product.title + "' is already sold out."
                    : "Only " + v.inventory + " items were added to your cart due to availability."));
        }
    }

    private void addLines(Cart c, List<Map<String, Object>> inputs, List<Object> errors) {
        for (int i = 0; i < inputs.size(); i++) {
            Map<String, Object> in = inputs.get(i);
            Variant v = s.variant(num((String) in.get("merchandiseId")));
            if (v == null) { errors.add(error("INVALID", List.of("lines", i, "merchandiseId"), "The merchandise with id " + in.get("merchandiseId") + " does not exist.")); continue; }
            Long plan = in.get("sellingPlanId") == null ? null : num((String) in.get("sellingPlanId"));
            if (plan != null && s.plan(v.product, plan) == null) { errors.add(error("INVALID", List.of("lines", i, "sellingPlanId"), "The selling plan does not exist.")); continue; }
            List<Attr> attributes = attrs(in.get("attributes"));
            int quantity = in.get("quantity") == null ? 1 : (Integer) in.get("quantity");
            Line line = c.lines.stream().filter(l -> l.variantId == v.id && Objects.equals(l.sellingPlanId, plan) && ShopState.GSON.toJson(l.attributes).equals(ShopState.GSON.toJson(attributes))).findFirst().orElse(null);
            if (line == null) {
                line = new Line(); line.id = gid("CartLine", s.newToken()); line.variantId = v.id; line.sellingPlanId = plan; line.attributes = attributes;
                c.lines.add(line);
                setQuantity(line, quantity, v, i, errors);
            } else {
                setQuantity(line, line.quantity + quantity, v, i, errors);
            }
        }
        c.lines.removeIf(l -> l.quantity <= 0);
    }

    /** Applies a buyer identity; false when its access token is not valid. */
    private boolean buyer(Cart c, Map<String, Object> in, List<Object> errors, String prefix) {
        if (in == null) return true;
        if (in.containsKey("email")) c.email = (String) in.get("email");
        if (in.containsKey("phone")) c.phone = (String) in.get("phone");
        if (in.containsKey("countryCode")) c.countryCode = (String) in.get("countryCode");
        if (in.get("customerAccessToken") != null) {
            Customer cu = s.customerByToken((String) in.get("customerAccessToken"));
            if (cu == null) { errors.add(error("INVALID", List.of(prefix, "customerAccessToken"), "Customer access token is invalid")); return false; }
            c.customerId = cu.id;
            if (c.email == null) c.email = cu.email;
        }
        return true;
    }

    private void cartMutation(String name, Function<DataFetchingEnvironment, Function<Cart, List<Object>>> action) {
        root(name, e -> {
            Cart c = s.carts.get(tail(e.getArgument("cartId")));
            if (c == null) return cartPayload(null, List.of(error("INVALID", List.of("cartId"), "The specified cart does not exist.")));
            return cartPayload(c, action.apply(e).apply(c));
        });
    }

    private void cartMutations() {
        root("cartCreate", e -> {
            Map<String, Object> in = e.getArgument("input") == null ? Map.of() : e.getArgument("input");
            List<Object> errors = new ArrayList<>();
            Cart c = new Cart();
            c.id = s.newToken();
            c.countryCode = country(e).code;
            if (!buyer(c, (Map<String, Object>) in.get("buyerIdentity"), errors, "buyerIdentity")) return cartPayload(null, errors);
            @SuppressWarnings("unchecked") List<Map<String, Object>> lines = (List<Map<String, Object>>) in.get("lines");
            if (lines != null) addLines(c, lines, errors);
            @SuppressWarnings("unchecked") List<String> codes = (List<String>) in.get("discountCodes");
            if (codes != null) c.codes.addAll(codes);
            c.note = (String) in.get("note");
            c.attributes = attrs(in.get("attributes"));
            s.carts.put(c.id, c);
            return cartPayload(c, errors);
        });
        cartMutation("cartLinesAdd", e -> c -> { List<Object> errors = new ArrayList<>(); addLines(c, e.getArgument("lines"), errors); return errors; });
        cartMutation("cartLinesUpdate", e -> c -> {
            List<Object> errors = new ArrayList<>();
            List<Map<String, Object>> inputs = e.getArgument("lines");
            for (int i = 0; i < inputs.size(); i++) {
                Map<String, Object> in = inputs.get(i);
                Line line = c.lines.stream().filter(l -> l.id.equals(in.get("id"))).findFirst().orElse(null);
                if (line == null) { errors.add(error("INVALID", List.of("lines", i, "id"), "The merchandise line with id " + in.get("id") + " does not exist.")); continue; }
                if (in.get("merchandiseId") != null && s.variant(num((String) in.get("merchandiseId"))) != null) line.variantId = num((String) in.get("merchandiseId"));
                if (in.containsKey("sellingPlanId")) line.sellingPlanId = in.get("sellingPlanId") == null ? null : num((String) in.get("sellingPlanId"));
                if (in.get("attributes") != null) line.attributes = attrs(in.get("attributes"));
                if (in.get("quantity") != null) setQuantity(line, (Integer) in.get("quantity"), s.variant(line.variantId), i, errors);
            }
            c.lines.removeIf(l -> l.quantity <= 0);
            return errors;
        });
        cartMutation("cartLinesRemove", e -> c -> {
            List<Object> errors = new ArrayList<>();
            List<String> ids = e.getArgument("lineIds");
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i);
                if (!c.lines.removeIf(l -> l.id.equals(id))) errors.add(error("INVALID", List.of("lineIds", i), "The merchandise line with id " + id + " does not exist."));
            }
            return errors;
        });
        cartMutation("cartDiscountCodesUpdate", e -> c -> {
            c.codes.clear();
            List<String> codes = e.getArgument("discountCodes");
            if (codes != null) for (String code : codes) if (!code.isBlank() && !c.codes.contains(code.trim())) c.codes.add(code.trim());
            return new ArrayList<>();
        });
        cartMutation("cartBuyerIdentityUpdate", e -> c -> { List<Object> errors = new ArrayList<>(); buyer(c, e.getArgument("buyerIdentity"), errors, "buyerIdentity"); return errors; });
        cartMutation("cartNoteUpdate", e -> c -> { c.note = e.getArgument("note"); return new ArrayList<>(); });
        cartMutation("cartAttributesUpdate", e -> c -> { c.attributes = attrs(e.getArgument("attributes")); return new ArrayList<>(); });
    }

    // ---- customer mutations ----
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9 ()-]{6,20}$");

    private static Map<String, Object> customerPayload(String key, Object value, List<Object> errors) {
        List<Object> plain = new ArrayList<>();
        for (Object o : errors) plain.add(map("field", ((Map<?, ?>) o).get("field"), "message", ((Map<?, ?>) o).get("message")));
        return map(key, value, "customerUserErrors", errors, "userErrors", plain);
    }

    private Map<String, Object> tokenView(Token t) { return t == null ? null : map("accessToken", t.token, "expiresAt", t.expiresAt.toString()); }

    /** Checks and copies the profile fields shared by create and update; adds errors for bad or taken values. */
    private void profile(Customer c, Map<String, Object> in, List<Object> errors, String prefix) {
        String email = (String) in.get("email"), phone = (String) in.get("phone"), password = (String) in.get("password");
        if (email != null) {
            Customer other = s.customerByEmail(email);
            if (!EMAIL.matcher(email).matches()) errors.add(error("INVALID", List.of(prefix, "email"), "Email is invalid"));
            else if (other != null && other != c) errors.add(error("TAKEN", List.of(prefix, "email"), "Email has already been taken"));
        }
        if (phone != null && !phone.isEmpty()) {
            if (!PHONE.matcher(phone).matches()) errors.add(error("INVALID", List.of(prefix, "phone"), "Phone is invalid"));
            else if (s.customers.values().stream().anyMatch(o -> o != c && !o.deleted && phone.equals(o.phone))) errors.add(error("TAKEN", List.of(prefix, "phone"), "Phone has already been taken"));
        }
        if (password != null && password.length() < 5) errors.add(error("TOO_SHORT", List.of(prefix, "password"), "Password is too short (minimum is 5 characters)"));
        if (!errors.isEmpty()) return;
        if (email != null) c.email = email;
        if (phone != null) c.phone = phone.isEmpty() ? null : phone;
        if (password != null) c.password = password;
        if (in.containsKey("firstName")) c.firstName = (String) in.get("firstName");
        if (in.containsKey("lastName")) c.lastName = (String) in.get("lastName");
        if (in.get("acceptsMarketing") != null) c.acceptsMarketing = (Boolean) in.get("acceptsMarketing");
    }

    private Address toAddress(Map<String, Object> in, Address a) {
        a.firstName = (String) in.get("firstName"); a.lastName = (String) in.get("lastName"); a.address1 = (String) in.get("address1"); a.address2 = (String) in.get("address2");
        a.city = (String) in.get("city"); a.province = (String) in.get("province"); a.country = (String) in.get("country"); a.zip = (String) in.get("zip");
        a.phone = (String) in.get("phone"); a.company = (String) in.get("company");
        return a;
    }

    private void customerMutations() {
        root("customerCreate", e -> {
            Map<String, Object> in = e.getArgument("input");
            List<Object> errors = new ArrayList<>();
            Customer c = new Customer();
            profile(c, in, errors, "input");
            if (!errors.isEmpty()) return customerPayload("customer", null, errors);
            c.id = s.ids.incrementAndGet();
            s.customers.put(c.id, c);
            return customerPayload("customer", customer(c), errors);
        });
        root("customerAccessTokenCreate", e -> {
            Map<String, Object> in = e.getArgument("input");
            Customer c = s.customerByEmail((String) in.get("email"));
            if (c == null || !Objects.equals(c.password, in.get("password")))
                return customerPayload("customerAccessToken", null, List.of(error("UNIDENTIFIED_CUSTOMER", List.of("input"), "Unidentified customer")));
            return customerPayload("customerAccessToken", tokenView(s.issueToken(c)), List.of());
        });
        root("customerAccessTokenCreateWithMultipass", e -> {
            Customer c = s.multipass(e.getArgument("multipassToken"), s.credentials.get("multipass_secret"));
            return c == null ? map("customerAccessToken", null, "customerUserErrors", List.of(error("INVALID_MULTIPASS_REQUEST", List.of("multipassToken"), "Invalid multipass request")))
                    : map("customerAccessToken", tokenView(s.issueToken(c)), "customerUserErrors", List.of());
        });
        root("customerAccessTokenRenew", e -> {
            String token = e.getArgument("customerAccessToken");
            Token t = s.customerByToken(token) == null ? null : s.tokens.get(token);
            if (t != null) t.expiresAt = Instant.now().plus(30, java.time.temporal.ChronoUnit.DAYS);
            return map("customerAccessToken", tokenView(t), "userErrors", t != null ? List.of() : List.of(map("field", List.of("customerAccessToken"), "message", "access token does not exist")));
        });
        root("customerAccessTokenDelete", e -> {
            Token t = s.tokens.remove((String) e.getArgument("customerAccessToken"));
            return map("deletedAccessToken", t == null ? null : t.token, "deletedCustomerAccessTokenId", t == null ? null : gid("CustomerAccessToken", Math.abs(t.token.hashCode())),
                    "userErrors", t != null ? List.of() : List.of(map("field", List.of("customerAccessToken"), "message", "access token does not exist")));
        });
        root("customerRecover", e -> {
            Customer c = s.customerByEmail(e.getArgument("email"));
            if (c == null) return customerPayload("none", null, List.of(error("UNIDENTIFIED_CUSTOMER", List.of("email"), "Could not find customer")));
            s.recoveryEmails.add(c.email);
            return customerPayload("none", null, List.of());
        });
        root("customerUpdate", e -> {
            Customer c = s.customerByToken(e.getArgument("customerAccessToken"));
            if (c == null) return customerPayload("customer", null, List.of(error("TOKEN_INVALID", List.of("customerAccessToken"), "Customer access token is invalid")));
            List<Object> errors = new ArrayList<>();
            Map<String, Object> in = e.getArgument("customer");
            profile(c, in, errors, "customer");
            Map<String, Object> p = customerPayload("customer", errors.isEmpty() ? customer(c) : null, errors);
            if (errors.isEmpty() && in.get("password") != null) {
                s.tokens.values().removeIf(t -> t.customerId == c.id);
                p.put("customerAccessToken", tokenView(s.issueToken(c)));
            } else {
                p.put("customerAccessToken", null);
            }
            return p;
        });
        root("customerAddressCreate", e -> {
            Customer c = s.customerByToken(e.getArgument("customerAccessToken"));
            if (c == null) return customerPayload("customerAddress", null, List.of(error("TOKEN_INVALID", List.of("customerAccessToken"), "Customer access token is invalid")));
            Address a = toAddress(e.getArgument("address"), new Address());
            a.id = s.ids.incrementAndGet();
            c.addresses.add(a);
            if (c.defaultAddress == null) c.defaultAddress = a.id;
            return customerPayload("customerAddress", address(a), List.of());
        });
        root("customerAddressUpdate", e -> {
            Customer c = s.customerByToken(e.getArgument("customerAccessToken"));
            Address a = c == null ? null : c.addresses.stream().filter(x -> x.id == num(e.getArgument("id"))).findFirst().orElse(null);
            if (a == null) return customerPayload("customerAddress", null, List.of(error("NOT_FOUND", List.of("id"), "Address does not exist")));
            return customerPayload("customerAddress", address(toAddress(e.getArgument("address"), a)), List.of());
        });
        root("customerAddressDelete", e -> {
            Customer c = s.customerByToken(e.getArgument("customerAccessToken"));
            if (c == null || !c.addresses.removeIf(x -> x.id == num(e.getArgument("id"))))
                return customerPayload("deletedCustomerAddressId", null, List.of(error("NOT_FOUND", List.of("id"), "Address does not exist")));
            if (Objects.equals(c.defaultAddress, num(e.getArgument("id")))) c.defaultAddress = c.addresses.isEmpty() ? null : c.addresses.get(0).id;
            return customerPayload("deletedCustomerAddressId", e.getArgument("id"), List.of());
        });
        root("customerDefaultAddressUpdate", e -> {
            Customer c = s.customerByToken(e.getArgument("customerAccessToken"));
            long id = num(e.getArgument("addressId"));
            if (c == null || c.addresses.stream().noneMatch(x -> x.id == id)) return customerPayload("customer", null, List.of(error("NOT_FOUND", List.of("addressId"), "Address does not exist")));
            c.defaultAddress = id;
            return customerPayload("customer", customer(c), List.of());
        });
    }

    // ---- checkout mutations ----
    private Map<String, Object> checkoutPayload(Checkout c, List<Object> errors) {
        if (c != null) c.updatedAt = Instant.now().toString();
        return map("checkout", checkout(c), "checkoutUserErrors", errors, "userErrors", errors, "queueToken", null);
    }

    private List<Line> checkoutLines(List<Map<String, Object>> inputs, List<Object> errors) {
        List<Line> lines = new ArrayList<>();
        for (int i = 0; inputs != null && i < inputs.size(); i++) {
            Map<String, Object> in = inputs.get(i);
            Variant v = s.variant(num((String) in.get("variantId")));
            int quantity = (Integer) in.get("quantity");
            if (v == null) { errors.add(error("INVALID", List.of("lineItems", i, "variantId"), "Variant is invalid")); continue; }
            if (!v.continueSelling && quantity > v.inventory) { errors.add(error("NOT_ENOUGH_IN_STOCK", List.of("lineItems", i, "quantity"), "Not enough items available. Only " + Math.max(v.inventory, 0) + " left.")); continue; }
            if (quantity <= 0) continue;
            Line l = new Line(); l.id = gid("CheckoutLineItem", s.newToken()); l.variantId = v.id; l.quantity = quantity; l.attributes = attrs(in.get("customAttributes"));
            lines.add(l);
        }
        return lines;
    }

    /** Checks a shipping address the way the shop does; returns errors under the given field. */
    private List<Object> addressErrors(Map<String, Object> in, String field) {
        List<Object> errors = new ArrayList<>();
        Country c = in.get("country") == null ? null : s.country((String) in.get("country"));
        if (c == null) errors.add(error("NOT_SUPPORTED", List.of(field, "country"), "Country is not supported"));
        else if (!c.provinces.isEmpty() && c.provinces.stream().noneMatch(p -> p.get(0).equalsIgnoreCase(Objects.toString(in.get("province"), "")) || p.get(1).equalsIgnoreCase(Objects.toString(in.get("province"), ""))))
            errors.add(error("INVALID_STATE_IN_COUNTRY", List.of(field, "province"), "State is not valid for " + c.name));
        for (String f : new String[]{"address1", "city", "lastName", "zip"})
            if (in.get(f) == null || in.get(f).toString().isBlank()) errors.add(error("BLANK", List.of(field, f), f + " can't be blank"));
        return errors;
    }

    private void checkoutMutation(String name, Function<DataFetchingEnvironment, Function<Checkout, List<Object>>> action) {
        root(name, e -> {
            Checkout c = s.checkouts.get(tail(e.getArgument("checkoutId")));
            if (c == null) return checkoutPayload(null, List.of(error("INVALID", List.of("checkoutId"), "Checkout does not exist")));
            if (c.completedAt != null) return checkoutPayload(c, List.of(error("ALREADY_COMPLETED", List.of("checkoutId"), "Checkout is already completed.")));
            return checkoutPayload(c, action.apply(e).apply(c));
        });
    }

    private void checkoutMutations() {
        root("checkoutCreate", e -> {
            Map<String, Object> in = e.getArgument("input");
            List<Object> errors = new ArrayList<>();
            Checkout c = new Checkout();
            c.lines = checkoutLines((List<Map<String, Object>>) in.get("lineItems"), errors);
            if (in.get("email") != null && !EMAIL.matcher((String) in.get("email")).matches()) errors.add(error("INVALID", List.of("input", "email"), "Email is invalid"));
            if (in.get("shippingAddress") != null) {
                errors.addAll(addressErrors((Map<String, Object>) in.get("shippingAddress"), "shippingAddress"));
                c.shippingAddress = toAddress((Map<String, Object>) in.get("shippingAddress"), new Address());
                c.shippingAddress.id = s.ids.incrementAndGet();
            }
            if (!errors.isEmpty()) return checkoutPayload(null, errors);
            c.token = s.newToken(); c.id = gid("Checkout", c.token);
            c.email = (String) in.get("email"); c.note = (String) in.get("note"); c.customAttributes = attrs(in.get("customAttributes"));
            Map<?, ?> buyer = (Map<?, ?>) in.get("buyerIdentity");
            c.countryCode = buyer != null ? (String) buyer.get("countryCode") : country(e).code;
            s.checkouts.put(c.token, c);
            return checkoutPayload(c, errors);
        });
        checkoutMutation("checkoutLineItemsReplace", e -> c -> {
            List<Object> errors = new ArrayList<>();
            List<Line> lines = checkoutLines(e.getArgument("lineItems"), errors);
            if (errors.isEmpty()) c.lines = lines;
            return errors;
        });
        checkoutMutation("checkoutShippingAddressUpdateV2", e -> c -> {
            Map<String, Object> in = e.getArgument("shippingAddress");
            List<Object> errors = addressErrors(in, "shippingAddress");
            if (!errors.isEmpty()) return errors;
            c.shippingAddress = toAddress(in, new Address());
            c.shippingAddress.id = s.ids.incrementAndGet();
            if (s.totals(c).rate == null) c.shippingHandle = null;
            return errors;
        });
        checkoutMutation("checkoutShippingLineUpdate", e -> c -> {
            String handle = e.getArgument("shippingRateHandle");
            if (s.ratesFor(c.shippingAddress, s.totals(c).lines).stream().noneMatch(r -> r.handle.equals(handle)))
                return List.of(error("INVALID", List.of("shippingRateHandle"), "Shipping rate is invalid"));
            c.shippingHandle = handle;
            return List.of();
        });
        checkoutMutation("checkoutEmailUpdateV2", e -> c -> {
            String email = e.getArgument("email");
            if (!EMAIL.matcher(email).matches()) return List.of(error("INVALID", List.of("email"), "Email is invalid"));
            c.email = email;
            return List.of();
        });
        checkoutMutation("checkoutAttributesUpdateV2", e -> c -> {
            Map<String, Object> in = e.getArgument("input");
            if (in.containsKey("note")) c.note = (String) in.get("note");
            if (in.get("customAttributes") != null) c.customAttributes = attrs(in.get("customAttributes"));
            return List.of();
        });
        checkoutMutation("checkoutDiscountCodeApplyV2", e -> c -> {
            String code = e.getArgument("discountCode");
            String problem = s.discountProblem(s.discount(code), s.totals(c).lines);
            if (problem != null) return List.of(error(problem, List.of("discountCode"), problem.equals("DISCOUNT_NOT_FOUND") ? "Discount code Unable to find a valid discount matching the code entered"
                    : problem.equals("DISCOUNT_EXPIRED") ? "Discount code has expired" : "Discount code requirements are not met"));
            c.discountCode = s.discount(code).code;
            return List.of();
        });
        checkoutMutation("checkoutDiscountCodeRemove", e -> c -> { c.discountCode = null; return List.of(); });
        checkoutMutation("checkoutGiftCardsAppend", e -> c -> {
            List<Object> errors = new ArrayList<>();
            List<String> codes = e.getArgument("giftCardCodes");
            for (int i = 0; i < codes.size(); i++) {
                GiftCard g = s.giftCard(codes.get(i));
                if (g == null) errors.add(error("GIFT_CARD_UNUSABLE", List.of("giftCardCodes", i), "Gift card code is invalid"));
                else if (g.disabled) errors.add(error("GIFT_CARD_DISABLED", List.of("giftCardCodes", i), "Gift card is disabled"));
                else if (money(g.balance).signum() <= 0) errors.add(error("GIFT_CARD_DEPLETED", List.of("giftCardCodes", i), "Gift card has no funds left"));
                else if (c.giftCards.stream().anyMatch(u -> u.card == g)) errors.add(error("GIFT_CARD_ALREADY_APPLIED", List.of("giftCardCodes", i), "Code has already been applied"));
                else { GiftCardUse u = new GiftCardUse(); u.id = gid("AppliedGiftCard", g.id); u.card = g; c.giftCards.add(u); }
            }
            return errors;
        });
        checkoutMutation("checkoutGiftCardRemoveV2", e -> c -> c.giftCards.removeIf(u -> u.id.equals(e.getArgument("appliedGiftCardId"))) ? List.of()
                : List.of(error("INVALID", List.of("appliedGiftCardId"), "Gift card was not applied")));
        root("checkoutCustomerAssociateV2", e -> {
            Checkout c = s.checkouts.get(tail(e.getArgument("checkoutId")));
            Customer cu = s.customerByToken(e.getArgument("customerAccessToken"));
            if (c == null) return map("checkout", null, "customer", null, "checkoutUserErrors", List.of(error("INVALID", List.of("checkoutId"), "Checkout does not exist")));
            if (cu == null) return map("checkout", checkout(c), "customer", null, "checkoutUserErrors", List.of(error("INVALID", List.of("customerAccessToken"), "Customer access token is invalid")));
            c.customerId = cu.id; c.email = cu.email;
            return map("checkout", checkout(c), "customer", customer(cu), "checkoutUserErrors", List.of());
        });
        checkoutMutation("checkoutCompleteFree", e -> c -> {
            String[] problem = s.completionProblem(c);
            if (problem != null) return List.of(error(problem[0], List.of(), problem[1]));
            if (s.paymentDue(c).signum() > 0) return List.of(error("INVALID", List.of(), "Checkout is not free"));
            s.complete(c);
            return List.of();
        });
        root("checkoutCompleteWithCreditCardV2", e -> pay(e, "vaultId"));
        root("checkoutCompleteWithTokenizedPaymentV3", e -> pay(e, "paymentData"));
    }

    /** A payment attempt: the same idempotency key gives the same payment, settled when next looked at; a declined card leaves the checkout open. */
    private Map<String, Object> pay(DataFetchingEnvironment e, String sourceField) {
        Checkout c = s.checkouts.get(tail(e.getArgument("checkoutId")));
        Map<String, Object> in = e.getArgument("payment");
        String key = (String) in.get("idempotencyKey");
        if (c == null) return map("checkout", null, "payment", null, "checkoutUserErrors", List.of(error("INVALID", List.of("checkoutId"), "Checkout does not exist")));
        if (payments.containsKey(key)) return map("checkout", checkout(c), "payment", payments.get(key), "checkoutUserErrors", List.of());
        String[] problem = s.completionProblem(c);
        if (problem != null) return map("checkout", checkout(c), "payment", null, "checkoutUserErrors", List.of(error(problem[0], List.of(), problem[1])));
        Map<?, ?> amount = (Map<?, ?>) in.get("paymentAmount");
        Country presentment = s.countries.stream().filter(k -> k.currency.equals(amount.get("currencyCode"))).findFirst().orElse(null);
        BigDecimal due = s.paymentDue(c).multiply(BigDecimal.valueOf(presentment == null ? 1 : presentment.rate)).setScale(2, RoundingMode.HALF_UP);
        if (presentment == null || due.compareTo(new BigDecimal(amount.get("amount").toString()).setScale(2, RoundingMode.HALF_UP)) != 0)
            return map("checkout", checkout(c), "payment", null, "checkoutUserErrors", List.of(error("TOTAL_PRICE_MISMATCH", List.of("payment", "paymentAmount"), "Payment amount does not match the checkout total")));
        // A wallet's token is taken only with the shop's own wallet key
        if (sourceField.equals("paymentData") && !Objects.equals(in.get("identifier"), s.credentials.get("android_pay_key")))
            return map("checkout", checkout(c), "payment", null, "checkoutUserErrors", List.of(error("INVALID", List.of("payment", "identifier"), "Payment identifier is invalid")));
        String source = (String) in.get(sourceField);
        String card = sourceField.equals("vaultId") ? s.vault.get(source) : source;
        if (card == null) return map("checkout", checkout(c), "payment", null, "checkoutUserErrors", List.of(error("INVALID", List.of("payment", sourceField), "Payment source is invalid")));
        // The outcome is decided only from the card string. One ending in 0002 or containing
        // decline is declined, and one ending in 3220 asks the buyer to confirm first. The real
        // API leaves both outcomes to the shop's payment gateway.
        boolean declined = card.endsWith("0002") || card.contains("decline");
        // A card whose bank asks the buyer to confirm the payment on its page first (3-D Secure)
        boolean secure = card.endsWith("3220");
        BigDecimal charged = s.paymentDue(c);
        long number = s.ids.incrementAndGet();
        Map<String, Object> payment = map("__typename", "Payment", "id", gid("Payment", number), "amount", charged,
                "billingAddress", address(toAddress((Map<String, Object>) in.get("billingAddress"), new Address())), "checkout", checkout(c),
                "errorMessage", null, "idempotencyKey", key, "nextActionUrl", secure ? "https://" + s.shop.domain + "/authentications/" + number : null,
                "ready", false, "test", Boolean.TRUE.equals(in.get("test")));
        // The shop takes the payment now and settles it afterwards: the card is charged (the
        // checkout becomes an order) or declined when the payment is next looked at, or once the
        // buyer confirmed it on the bank's page.
        (secure ? authentications : unsettled).put(secure ? "/authentications/" + number : (String) payment.get("id"), () -> {
            if (declined) payment.put("errorMessage", "Your card was declined.");
            else if (s.completionProblem(c) == null) s.complete(c);
            payment.put("ready", true);
            payment.put("checkout", checkout(c));
        });
        payments.put(key, payment);
        // A wallet's token needs no further step from the buyer: it is settled at once
        if (sourceField.equals("paymentData")) unsettled.remove((String) payment.get("id")).run();
        return map("checkout", checkout(c), "payment", payment, "checkoutUserErrors", List.of());
    }

    /** The bank's page of a payment that needs the buyer (3-D Secure): the buyer's confirmation, posted from it, settles the payment. */
    StandInServer.Response authenticate(StandInServer.Request r) {
        Runnable settle = r.method.equals("POST") ? authentications.remove(r.path) : null;
        if (settle != null) settle.run();
        return StandInServer.Response.html("<html><body><h1>Confirm your payment</h1>" + (settle != null ? "<p>Confirmed</p>"
                : authentications.containsKey(r.path) ? "<form method=\"post\"><button>Confirm</button></form>" : "<p>Nothing to confirm</p>") + "</body></html>");
    }
}

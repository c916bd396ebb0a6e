// Stands in for the data behind the shop's and the app maker's servers: the catalogue read from
// shop.json, and everything the app changes (carts, customers, checkouts, orders, wishlists, cart
// sync, chats, reviews), held in memory, with the shop's price, discount and stock rules.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ShopState {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final BigDecimal ZERO = BigDecimal.ZERO.setScale(2);

    public static class ShopInfo { public String name, currency, domain, imageBase, cardVaultUrl; public List<String> cardBrands; public Map<String, String> policies; }
    public static class Plan { public long id; public String name, option, fixedAmount, fixedPrice; public Integer percentage; }
    public static class PlanGroup { public String group; public List<Plan> plans = new ArrayList<>(); }
    public static class Variant {
        public long id; public List<String> options; public String price, compareAt, sku; public int inventory; public boolean continueSelling;
        public double weight; public Integer image; public transient Product product;
        public String title() { return String.join(" / ", options); }
        public boolean available() { return inventory > 0 || continueSelling; }
    }
    public static class Product {
        public long id; public String handle, title, vendor, type, description, createdAt, video;
        public List<String> tags = new ArrayList<>(), images = new ArrayList<>();
        public List<List<String>> options = new ArrayList<>();
        public Map<String, String> metafields = new LinkedHashMap<>();
        public List<Variant> variants = new ArrayList<>();
        public List<PlanGroup> sellingPlans = new ArrayList<>();
        public List<Long> complementary = new ArrayList<>();
        public boolean available() { return variants.stream().anyMatch(Variant::available); }
        public BigDecimal minPrice() { return variants.stream().map(v -> new BigDecimal(v.price)).min(BigDecimal::compareTo).orElse(ZERO); }
    }
    public static class Collection { public long id; public String handle, title; public List<Long> products = new ArrayList<>(); }
    public static class Country { public String code, name, currency, currencyName, symbol, unitSystem, dial; public double rate, tax; public List<List<String>> provinces = new ArrayList<>(); }
    public static class Discount { public String code, title, type, target, endsAt; public double value; public Double minimumSubtotal; }
    public static class GiftCard { public long id; public String code, balance; public boolean disabled; }
    public static class Rate { public String handle, title, price, freeAbove; }
    public static class Zone { public List<String> countries; public List<Rate> rates; }
    public static class Address { public long id; public String firstName, lastName, address1, address2, city, province, country, zip, phone, company; }
    public static class Customer {
        public long id; public String email, password, firstName, lastName, phone, createdAt = Instant.now().toString();
        public List<String> tags = new ArrayList<>(); public List<Address> addresses = new ArrayList<>();
        public Long defaultAddress; public boolean acceptsMarketing, deleted;
    }
    public static class Attr { public String key, value; public Attr(String k, String v) { key = k; value = v; } }
    public static class Line { public String id; public long variantId; public int quantity; public Long sellingPlanId; public List<Attr> attributes = new ArrayList<>(); }
    public static class Cart {
        public String id, note, email, phone, countryCode, createdAt = Instant.now().toString(), updatedAt = createdAt; public Long customerId;
        public List<Line> lines = new ArrayList<>(); public List<String> codes = new ArrayList<>(); public List<Attr> attributes = new ArrayList<>();
    }
    public static class GiftCardUse { public String id; public GiftCard card; }
    public static class Checkout {
        public String id, token, email, note, shippingHandle, discountCode, countryCode, completedAt, createdAt = Instant.now().toString(), updatedAt = createdAt;
        public List<Line> lines = new ArrayList<>(); public List<Attr> customAttributes = new ArrayList<>(); public Address shippingAddress;
        public List<GiftCardUse> giftCards = new ArrayList<>(); public Long customerId, orderId;
    }
    public static class OrderLine { public long id, variantId; public String title; public int quantity, refunded; public BigDecimal price, discount = ZERO; public List<Attr> attributes = new ArrayList<>(); }
    public static class Order {
        public long id; public int number; public String email, phone, processedAt, canceledAt, cancelReason, financialStatus = "PAID", discountCode;
        public Long customerId; public List<OrderLine> lines = new ArrayList<>(); public Address shippingAddress;
        public BigDecimal subtotal = ZERO, discount = ZERO, shipping = ZERO, tax = ZERO, refunded = ZERO; public Map<String, String> fulfillment;
        public List<Map<String, Object>> refunds = new ArrayList<>();
        public BigDecimal total() { return subtotal.subtract(discount).add(shipping).add(tax); }
        public String name() { return "#" + number; }
    }
    public static class Token { public String token; public long customerId; public Instant expiresAt; }
    /** Totals of a set of lines under a discount code, in the shop's currency. */
    public static final class Totals { public BigDecimal lines = ZERO, discount = ZERO, shipping = ZERO, shippingDiscount = ZERO, tax = ZERO; public Rate rate; public Discount code;
        public BigDecimal subtotal() { return lines.subtract(discount); }
        public BigDecimal total() { return subtotal().add(shipping).subtract(shippingDiscount).add(tax); } }

    /** Everything in shop.json; seeded customers and orders move into the maps below at start. */
    static final class Data {
        ShopInfo shop; Map<String, String> credentials; List<Country> countries; List<Product> products; List<Collection> collections; List<Discount> discounts;
        List<GiftCard> giftCards; List<Zone> shipping; List<Customer> customers; List<Map<String, Object>> orders, notifications, liveStreams, reviews, referrals;
    }

    public final ShopInfo shop; public final Map<String, String> credentials; public final List<Country> countries; public final List<Product> products;
    public final List<Collection> collections; public final List<Discount> discounts; public final List<GiftCard> giftCards; public final List<Zone> shipping;
    public final List<Map<String, Object>> notifications, liveStreams, reviews, referrals;
    public final Map<Long, Customer> customers = new ConcurrentHashMap<>();
    public final Map<String, Token> tokens = new ConcurrentHashMap<>();
    public final Map<String, Cart> carts = new ConcurrentHashMap<>();
    public final Map<String, Checkout> checkouts = new ConcurrentHashMap<>();
    public final Map<Long, Order> orders = new ConcurrentHashMap<>();
    /** Card vault sessions: vault id to the card number sent. */
    public final Map<String, String> vault = new ConcurrentHashMap<>();
    /** Recovery mails the shop would have sent, by address. */
    public final List<String> recoveryEmails = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The app maker's social-login records, by email: fb_user_id, names and the stored password field. */
    public final Map<String, Map<String, String>> socialLogins = new ConcurrentHashMap<>();
    /** Facebook accounts by the access token Facebook's sign-in gave the app: the profile (id, first_name, last_name, email) the Graph API answers. */
    public final Map<String, Map<String, String>> facebookAccounts = new ConcurrentHashMap<>();
    /** Cart sync metafields, by customer id: version, currency, items. */
    public final Map<String, Map<String, Object>> cartSync = new ConcurrentHashMap<>();
    /** Live-stream chat messages, by event id. */
    public final Map<String, List<Map<String, Object>>> chats = new ConcurrentHashMap<>();
    /** Wishlists: registration id to email, and list id to its list (lname, email, items). */
    public final Map<String, String> wishlistUsers = new ConcurrentHashMap<>();
    public final Map<String, Map<String, Object>> wishlists = new ConcurrentHashMap<>();
    public final AtomicLong ids = new AtomicLong(100000);
    volatile String maintenanceMessage;
    /** What the maker's proxy reports as the store's customer-account mode: enable, b2b, enable_logout or disabled. */
    public volatile String customerAccountSetting = "enable";
    /** The app's main screen type the init answer gives, when set; else app-config.json's. */
    public volatile String menuType;
    /** Whether the init answer requires a sign-in at start; else app-config.json's force_login. */
    public volatile boolean forceLogin;
    /** Whether the store's login settings in the init config turn Multipass on (its secret stays in them either way). */
    public volatile boolean multipassEnabled = true;
    /** The app_feature_ids the store settings hide in the main menu (hide_in_mainmenu_v2). */
    public final List<String> hiddenFeatureIds = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Whether the store settings show the floating support chat widget (integrations.floating_widget.show). */
    public volatile boolean floatingWidget;
    /** Whether the init config shows LimeSpot's related products on the product page (pdp.integrations.limespot.show). */
    public volatile boolean limeSpotEnabled;
    /** Whether the product list filters through the Storefront (plp.filters.integrations.shopify_filters); off, through the maker's filters API. */
    public volatile boolean shopifyFilters = true;
    /** Where the product list's sort and filter bar sits (plp.sort_filter.position: top or bottom), when set; else init-config.json's. */
    public volatile String sortFilterPosition;
    /** The title of the promotional banner the init config puts at the top of product lists (plp.promotional_banners), when set. */
    public volatile String plpPromotion;
    /** Whether the init config turns the variant image automator on (integrations.variant_image_automator.enabled): product pages show their variant's images. */
    public volatile boolean variantImageAutomator;
    /** Whether the store's checkout settings in the init config turn the app's native checkout on (else the multi-step one). */
    public volatile boolean nativeCheckout = true;
    /** Whether the store's payment options in the init config (checkout.payment_options) have the card on; off, the web one is the first. */
    public volatile boolean cardPayment = true;
    private final SecureRandom random = new SecureRandom();

    ShopState() {
        Data d;
        try (Reader r = new InputStreamReader(ShopState.class.getResourceAsStream("/shop.json"), StandardCharsets.UTF_8)) {
            d = GSON.fromJson(r, Data.class);
        } catch (Exception e) {
            throw new IllegalStateException("shop.json", e);
        }
        shop = d.shop; credentials = d.credentials; countries = d.countries; products = d.products; collections = d.collections; discounts = d.discounts;
        giftCards = d.giftCards; shipping = d.shipping; notifications = d.notifications; liveStreams = d.liveStreams; referrals = d.referrals;
        reviews = new java.util.concurrent.CopyOnWriteArrayList<>(d.reviews);
        for (Product p : products) for (Variant v : p.variants) v.product = p;
        for (Customer c : d.customers) { customers.put(c.id, c); if (!c.addresses.isEmpty()) c.defaultAddress = c.addresses.get(0).id; }
        for (Map<String, Object> o : d.orders) seedOrder(o);
    }

    private void seedOrder(Map<String, Object> o) {
        Order order = new Order();
        order.id = ((Number) o.get("id")).longValue();
        order.customerId = ((Number) o.get("customer")).longValue();
        Customer c = customers.get(order.customerId);
        order.email = c.email; order.phone = c.phone; order.shippingAddress = c.addresses.isEmpty() ? null : c.addresses.get(0);
        order.processedAt = (String) o.get("processedAt");
        order.financialStatus = (String) o.get("financialStatus");
        @SuppressWarnings("unchecked") List<List<Number>> lines = (List<List<Number>>) o.get("lines");
        for (List<Number> l : lines) {
            Variant v = variant(l.get(0).longValue());
            OrderLine line = new OrderLine();
            line.id = ids.incrementAndGet(); line.variantId = v.id; line.title = v.product.title; line.quantity = l.get(1).intValue(); line.price = money(v.price);
            order.lines.add(line);
            order.subtotal = order.subtotal.add(line.price.multiply(BigDecimal.valueOf(line.quantity)));
        }
        order.shipping = money((String) o.get("shipping"));
        order.tax = order.subtotal.multiply(BigDecimal.valueOf(taxRate("US"))).setScale(2, RoundingMode.HALF_UP);
        @SuppressWarnings("unchecked") Map<String, String> f = (Map<String, String>) o.get("fulfillment");
        order.fulfillment = f;
        order.number = 1000 + orders.size() + 1;
        orders.put(order.id, order);
    }

    // ---- look-ups ----
    static BigDecimal money(String s) { return s == null ? null : new BigDecimal(s).setScale(2, RoundingMode.HALF_UP); }
    static String gid(String type, Object id) { return "gid://shopify/" + type + "/" + id; }
    /** The last path segment of a gid (or the value itself), without a query part. */
    static String tail(String gid) {
        if (gid == null) return "";
        String s = gid.contains("?") ? gid.substring(0, gid.indexOf('?')) : gid;
        return s.substring(s.lastIndexOf('/') + 1);
    }
    static long num(String gid) { try { return Long.parseLong(tail(gid)); } catch (NumberFormatException e) { return -1; } }
    String newToken() { byte[] b = new byte[16]; random.nextBytes(b); StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x)); return s.toString(); }

    public Product product(long id) { return products.stream().filter(p -> p.id == id).findFirst().orElse(null); }
    public Product productByHandle(String h) { return products.stream().filter(p -> p.handle.equals(h)).findFirst().orElse(null); }
    public Variant variant(long id) { for (Product p : products) for (Variant v : p.variants) if (v.id == id) return v; return null; }
    public Collection collection(long id) { return collections.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    public Collection collectionByHandle(String h) { return collections.stream().filter(c -> c.handle.equals(h)).findFirst().orElse(null); }
    public List<Product> productsOf(Collection c) { List<Product> out = new ArrayList<>(); for (long id : c.products) out.add(product(id)); return out; }
    public Customer customerByEmail(String email) {
        return email == null ? null : customers.values().stream().filter(c -> !c.deleted && email.equalsIgnoreCase(c.email)).findFirst().orElse(null);
    }
    /** The customer a live access token belongs to, or null. */
    public Customer customerByToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.expiresAt.isBefore(Instant.now())) return null;
        Customer c = customers.get(t.customerId);
        return c == null || c.deleted ? null : c;
    }
    public Token issueToken(Customer c) {
        Token t = new Token(); t.token = newToken(); t.customerId = c.id; t.expiresAt = Instant.now().plus(30, ChronoUnit.DAYS);
        tokens.put(t.token, t);
        return t;
    }
    public Country country(String codeOrName) {
        for (Country c : countries) if (c.code.equalsIgnoreCase(codeOrName) || c.name.equalsIgnoreCase(codeOrName)) return c;
        return null;
    }
    /**
     * Tax here is one flat rate per country, and a missing or unknown country falls back to the US
     * rate; Shopify's tax also depends on the province or state and on the store's tax settings.
     */
    double taxRate(String countryCode) { Country c = countryCode == null ? null : country(countryCode); return c == null ? country("US").tax : c.tax; }
    public Discount discount(String code) { return code == null ? null : discounts.stream().filter(d -> d.code.equalsIgnoreCase(code.trim())).findFirst().orElse(null); }
    public GiftCard giftCard(String code) {
        String c = code == null ? "" : code.replace(" ", "").replace("-", "");
        return giftCards.stream().filter(g -> g.code.replace("-", "").equalsIgnoreCase(c)).findFirst().orElse(null);
    }
    public List<Order> ordersOf(Customer c) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) if (c.id == (o.customerId == null ? -1 : o.customerId)) out.add(o);
        out.sort((a, b) -> Long.compare(a.id, b.id));
        return out;
    }

    // ---- rules ----
    /** Why a code can't apply to lines worth this much (a CheckoutErrorCode name), or null when it applies. */
    public String discountProblem(Discount d, BigDecimal lineTotal) {
        if (d == null) return "DISCOUNT_NOT_FOUND";
        if (d.endsAt != null && Instant.parse(d.endsAt).isBefore(Instant.now())) return "DISCOUNT_EXPIRED";
        if (d.minimumSubtotal != null && lineTotal.compareTo(BigDecimal.valueOf(d.minimumSubtotal)) < 0) return "CART_DOES_NOT_MEET_DISCOUNT_REQUIREMENTS_NOTICE";
        return null;
    }

    BigDecimal amountOff(Discount d, BigDecimal base) {
        BigDecimal off = d.type.equals("percentage") ? base.multiply(BigDecimal.valueOf(d.value)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)
                : BigDecimal.valueOf(d.value).setScale(2, RoundingMode.HALF_UP);
        return off.min(base);
    }

    /** Price of one unit under a selling plan (or the plain price). */
    public BigDecimal unitPrice(Variant v, Long planId) {
        BigDecimal price = money(v.price);
        Plan plan = planId == null ? null : plan(v.product, planId);
        if (plan == null) return price;
        if (plan.percentage != null) return price.subtract(price.multiply(BigDecimal.valueOf(plan.percentage)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
        if (plan.fixedAmount != null) return price.subtract(money(plan.fixedAmount)).max(ZERO);
        if (plan.fixedPrice != null) return money(plan.fixedPrice);
        return price;
    }
    public Plan plan(Product p, long planId) { for (PlanGroup g : p.sellingPlans) for (Plan pl : g.plans) if (pl.id == planId) return pl; return null; }

    public BigDecimal lineTotal(Line l) { return unitPrice(variant(l.variantId), l.sellingPlanId).multiply(BigDecimal.valueOf(l.quantity)); }

    /** The shipping rates for an address's country, with free-above thresholds applied. */
    public List<Rate> ratesFor(Address a, BigDecimal lineTotal) {
        List<Rate> out = new ArrayList<>();
        Country c = a == null || a.country == null ? null : country(a.country);
        if (c == null) return out;
        for (Zone z : shipping) if (z.countries.contains(c.code)) for (Rate r : z.rates) {
            Rate copy = new Rate(); copy.handle = r.handle; copy.title = r.title;
            copy.price = r.freeAbove != null && lineTotal.compareTo(money(r.freeAbove)) >= 0 ? "0.00" : r.price;
            out.add(copy);
        }
        return out;
    }

    /** Totals of lines with an optional code, shipping rate and country: the one price rule for carts, checkouts and orders. */
    public Totals totals(List<Line> lines, List<String> codes, Address address, String rateHandle, String countryCode) {
        Totals t = new Totals();
        for (Line l : lines) t.lines = t.lines.add(lineTotal(l));
        for (String code : codes) {
            Discount d = discount(code);
            if (discountProblem(d, t.lines) != null) continue;
            t.code = d;
            if (d.target.equals("LINE_ITEM")) t.discount = t.discount.add(amountOff(d, t.lines.subtract(t.discount)));
        }
        if (rateHandle != null) for (Rate r : ratesFor(address, t.lines)) if (r.handle.equals(rateHandle)) t.rate = r;
        if (t.rate != null) {
            t.shipping = money(t.rate.price);
            if (t.code != null && t.code.target.equals("SHIPPING_LINE")) t.shippingDiscount = amountOff(t.code, t.shipping);
        }
        String country = address != null && country(address.country) != null ? country(address.country).code : countryCode;
        t.tax = t.subtotal().multiply(BigDecimal.valueOf(taxRate(country))).setScale(2, RoundingMode.HALF_UP);
        return t;
    }

    public Totals totals(Checkout c) {
        return totals(c.lines, c.discountCode == null ? List.of() : List.of(c.discountCode), c.shippingAddress, c.shippingHandle, c.countryCode);
    }

    /** What each applied gift card pays of the total, in order. */
    public Map<GiftCardUse, BigDecimal> giftCardAmounts(Checkout c) {
        Map<GiftCardUse, BigDecimal> used = new LinkedHashMap<>();
        BigDecimal left = totals(c).total();
        for (GiftCardUse g : c.giftCards) { BigDecimal u = money(g.card.balance).min(left); used.put(g, u); left = left.subtract(u); }
        return used;
    }
    public BigDecimal paymentDue(Checkout c) {
        BigDecimal due = totals(c).total();
        for (BigDecimal u : giftCardAmounts(c).values()) due = due.subtract(u);
        return due;
    }
    /**
     * In this stub every non-empty checkout needs shipping, unlike Shopify, where requiresShipping
     * is false when none of the lines' variants requires shipping.
     */
    public boolean requiresShipping(Checkout c) { return !c.lines.isEmpty(); }

    /** Why this checkout can't be completed (a CheckoutErrorCode name and message), or null. */
    public String[] completionProblem(Checkout c) {
        if (c.completedAt != null) return new String[]{"ALREADY_COMPLETED", "Checkout is already completed."};
        if (c.lines.isEmpty()) return new String[]{"EMPTY", "Checkout has no line items."};
        if (c.email == null && c.customerId == null) return new String[]{"BLANK", "Email can't be blank"};
        if (requiresShipping(c) && c.shippingAddress == null) return new String[]{"BLANK", "Shipping address can't be blank"};
        if (requiresShipping(c) && totals(c).rate == null) return new String[]{"BLANK", "Shipping line can't be blank"};
        for (Line l : c.lines) {
            Variant v = variant(l.variantId);
            if (!v.continueSelling && v.inventory < l.quantity) return new String[]{"NOT_ENOUGH_IN_STOCK", "Only " + Math.max(v.inventory, 0) + " of " + v.product.title + " left"};
        }
        return null;
    }

    /** Turns a checkout into an order: stock and gift-card balances go down, the customer gets the order. */
    public synchronized Order complete(Checkout c) {
        Totals t = totals(c);
        Order o = new Order();
        o.id = 5001 + orders.size(); o.number = 1001 + orders.size();
        Customer customer = c.customerId != null ? customers.get(c.customerId) : customerByEmail(c.email);
        o.customerId = customer == null ? null : customer.id;
        o.email = c.email != null ? c.email : customer == null ? null : customer.email;
        o.processedAt = Instant.now().toString(); o.shippingAddress = c.shippingAddress; o.discountCode = t.code == null ? null : t.code.code;
        o.subtotal = t.lines; o.discount = t.discount; o.shipping = t.shipping.subtract(t.shippingDiscount); o.tax = t.tax;
        BigDecimal remainingDiscount = t.discount;
        for (int i = 0; i < c.lines.size(); i++) {
            Line l = c.lines.get(i);
            Variant v = variant(l.variantId);
            OrderLine ol = new OrderLine();
            ol.id = ids.incrementAndGet(); ol.variantId = v.id; ol.title = v.product.title; ol.quantity = l.quantity;
            ol.price = unitPrice(v, l.sellingPlanId); ol.attributes = l.attributes;
            ol.discount = i == c.lines.size() - 1 ? remainingDiscount
                    : t.lines.signum() == 0 ? ZERO : t.discount.multiply(lineTotal(l)).divide(t.lines, 2, RoundingMode.HALF_UP);
            remainingDiscount = remainingDiscount.subtract(ol.discount);
            o.lines.add(ol);
            v.inventory -= l.quantity;
        }
        for (Map.Entry<GiftCardUse, BigDecimal> e : giftCardAmounts(c).entrySet()) e.getKey().card.balance = money(e.getKey().card.balance).subtract(e.getValue()).toPlainString();
        orders.put(o.id, o);
        c.orderId = o.id; c.completedAt = o.processedAt;
        return o;
    }

    /** Signs a customer in from a multipass token made with the store's multipass secret; null when it doesn't verify. */
    public Customer multipass(String token, String secret) {
        // Only the signature and the email are checked here; Shopify also checks the token's
        // created_at time and turns away tokens that are too old, while this stub accepts a valid
        // token at any age.
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            byte[] all = Base64.getUrlDecoder().decode(token);
            byte[] signed = Arrays.copyOf(all, all.length - 32), signature = Arrays.copyOfRange(all, all.length - 32, all.length);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Arrays.copyOfRange(key, 16, 32), "HmacSHA256"));
            if (!MessageDigest.isEqual(mac.doFinal(signed), signature)) return null;
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(Arrays.copyOf(signed, 16)));
            @SuppressWarnings("unchecked") Map<String, Object> json = GSON.fromJson(new String(aes.doFinal(Arrays.copyOfRange(signed, 16, signed.length)), StandardCharsets.UTF_8), Map.class);
            String email = (String) json.get("email");
            if (email == null) return null;
            Customer c = customerByEmail(email);
            if (c == null) {
                c = new Customer(); c.id = ids.incrementAndGet(); c.email = email;
                c.firstName = (String) json.get("first_name"); c.lastName = (String) json.get("last_name");
                customers.put(c.id, c);
            }
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    /** The pages behind checkout and order web links: what the shop would show there. */
    String webPage(String path) {
        StringBuilder s = new StringBuilder("<html><body><h1>").append(shop.name).append("</h1>");
        for (Checkout c : checkouts.values()) if (path.contains(c.token)) {
            s.append(c.completedAt != null ? "<p>Order placed</p>" : "<p>Checkout</p>");
            for (Line l : c.lines) s.append("<p>").append(variant(l.variantId).product.title).append(" x ").append(l.quantity).append("</p>");
            s.append("<p>Total ").append(totals(c).total()).append(' ').append(shop.currency).append("</p>");
        }
        for (Order o : orders.values()) if (path.endsWith("/orders/" + o.id)) s.append("<p>Order ").append(o.name()).append(": ").append(o.financialStatus).append("</p>");
        return s.append("</body></html>").toString();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static String lower(String s) { return s == null ? "" : s.toLowerCase(Locale.ROOT); }
    static Map<String, Object> copy(Map<String, Object> m) { return new HashMap<>(m); }
}

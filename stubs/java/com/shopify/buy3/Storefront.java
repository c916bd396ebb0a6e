// Stand-in for the Shopify Mobile Buy SDK's generated Storefront API classes: written from this app's calls.
package com.shopify.buy3;

import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.Arguments;
import com.shopify.graphql.support.Directive;
import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Input;
import com.shopify.graphql.support.InputObject;
import com.shopify.graphql.support.Query;

import org.joda.time.DateTime;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The Storefront API types this app uses. For each GraphQL type T there is:
 * - TQueryDefinition, whose define(TQuery) chooses T's fields;
 * - TQuery, whose calls append those fields (with arguments and sub-selections) to the query text;
 *   builders of types that are Nodes add "id" by themselves, builders of interfaces and unions add
 *   "__typename" (the answer's parser needs it to pick the class);
 * - T, the parsed answer, with a getter per field (see AbstractResponse).
 * Inputs are InputObjects with setters; enums carry UNKNOWN_VALUE for names this list lacks.
 */
public final class Storefront {
    private Storefront() {
    }

    public static QueryRootQuery query(QueryRootQueryDefinition definition) {
        return query(Collections.emptyList(), definition);
    }

    /** query @directive... { fields } */
    public static QueryRootQuery query(List<? extends Directive> directives, QueryRootQueryDefinition definition) {
        return operation("query", directives, QueryRootQuery::new, definition::define);
    }

    public static MutationQuery mutation(MutationQueryDefinition definition) {
        return mutation(Collections.emptyList(), definition);
    }

    public static MutationQuery mutation(List<? extends Directive> directives, MutationQueryDefinition definition) {
        return operation("mutation", directives, MutationQuery::new, definition::define);
    }

    private static <Q> Q operation(String type, List<? extends Directive> directives, Function<StringBuilder, Q> builder,
                                   Consumer<Q> definition) {
        StringBuilder text = new StringBuilder(type);
        for (Directive directive : directives) text.append(' ').append(directive);
        text.append('{');
        Q root = builder.apply(text);
        definition.accept(root);
        text.append('}');
        return root;
    }

    /** Writes a connection's paging arguments (first, after). */
    private static Consumer<Arguments> paging(ConnectionArgumentsDefinition definition) {
        return arguments -> definition.define(new ConnectionArguments(arguments));
    }

    /** Base of the typed argument builders. */
    public abstract static class ArgumentsBuilder<A extends ArgumentsBuilder<A>> {
        private final Arguments arguments;

        ArgumentsBuilder(Arguments arguments) {
            this.arguments = arguments;
        }

        @SuppressWarnings("unchecked")
        A put(String name, Object value) {
            arguments.put(name, value);
            return (A) this;
        }
    }

    public interface ConnectionArgumentsDefinition { void define(ConnectionArguments args); }
    /**
     * One arguments class serves every paged field in this stub; the SDK generates one per field,
     * and those also take last and before.
     */
    public static class ConnectionArguments extends ArgumentsBuilder<ConnectionArguments> {
        ConnectionArguments(Arguments a) { super(a); }
        public ConnectionArguments first(Integer value) { return put("first", value); }
        public ConnectionArguments after(String value) { return put("after", value); }
        public ConnectionArguments reverse(Boolean value) { return put("reverse", value); }
    }

    // ---------------------------------------------------------------- directives

    /** @inContext(country: X): prices and availability for the buyer's country. */
    public static class InContextDirective extends Directive {
        private CountryCode country;

        public InContextDirective() {
            super("inContext");
        }

        public CountryCode getCountry() { return country; }
        public void setCountry(CountryCode country) { this.country = country; }

        @Override
        protected void putArguments(Arguments arguments) {
            arguments.put("country", country);
        }
    }

    // ---------------------------------------------------------------- enums

    public enum CountryCode {
        AC, AD, AE, AF, AG, AI, AL, AM, AO, AQ, AR, AS, AT, AU, AW, AX, AZ, BA, BB, BD, BE, BF, BG, BH, BI,
        BJ, BL, BM, BN, BO, BQ, BR, BS, BT, BV, BW, BY, BZ, CA, CC, CD, CF, CG, CH, CI, CK, CL, CM, CN, CO,
        CR, CU, CV, CW, CX, CY, CZ, DE, DJ, DK, DM, DO, DZ, EC, EE, EG, EH, ER, ES, ET, FI, FJ, FK, FM, FO,
        FR, GA, GB, GD, GE, GF, GG, GH, GI, GL, GM, GN, GP, GQ, GR, GS, GT, GU, GW, GY, HK, HM, HN, HR, HT,
        HU, ID, IE, IL, IM, IN, IO, IQ, IR, IS, IT, JE, JM, JO, JP, KE, KG, KH, KI, KM, KN, KP, KR, KW, KY,
        KZ, LA, LB, LC, LI, LK, LR, LS, LT, LU, LV, LY, MA, MC, MD, ME, MF, MG, MH, MK, ML, MM, MN, MO, MP,
        MQ, MR, MS, MT, MU, MV, MW, MX, MY, MZ, NA, NC, NE, NF, NG, NI, NL, NO, NP, NR, NU, NZ, OM, PA, PE,
        PF, PG, PH, PK, PL, PM, PN, PR, PS, PT, PW, PY, QA, RE, RO, RS, RU, RW, SA, SB, SC, SD, SE, SG, SH,
        SI, SJ, SK, SL, SM, SN, SO, SR, SS, ST, SV, SX, SY, SZ, TA, TC, TD, TF, TG, TH, TJ, TK, TL, TM, TN,
        TO, TR, TT, TV, TW, TZ, UA, UG, UM, US, UY, UZ, VA, VC, VE, VG, VI, VN, VU, WF, WS, XK, YE, YT, ZA,
        ZM, ZW, ZZ, UNKNOWN_VALUE;

        /** The code of that name; null for null or a code this list lacks, so no directive is sent. */
        public static CountryCode fromGraphQl(String value) {
            if (value == null) return null;
            try {
                // Unlike the SDK's fromGraphQl, which maps an unlisted name to UNKNOWN_VALUE,
                // valueOf throws for it here and the catch turns that into null; UNKNOWN_VALUE
                // itself also comes back as null.
                CountryCode code = valueOf(value);
                return code == UNKNOWN_VALUE ? null : code;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    /**
     * This enum and those below have no fromGraphQl, unlike the SDK's generated enums, which each
     * map a name to its constant or to UNKNOWN_VALUE.
     */
    public enum CurrencyCode {
        AED, AFN, ALL, AMD, ANG, AOA, ARS, AUD, AWG, AZN, BAM, BBD, BDT, BGN, BHD, BIF, BMD, BND, BOB, BRL,
        BSD, BTN, BWP, BYN, BYR, BZD, CAD, CDF, CHF, CLP, CNY, COP, CRC, CUC, CUP, CVE, CZK, DJF, DKK, DOP,
        DZD, EGP, ERN, ETB, EUR, FJD, FKP, GBP, GEL, GHS, GIP, GMD, GNF, GTQ, GYD, HKD, HNL, HRK, HTG, HUF,
        IDR, ILS, INR, IQD, IRR, ISK, JMD, JOD, JPY, KES, KGS, KHR, KMF, KPW, KRW, KWD, KYD, KZT, LAK, LBP,
        LKR, LRD, LSL, LTL, LVL, LYD, MAD, MDL, MGA, MKD, MMK, MNT, MOP, MRO, MRU, MUR, MVR, MWK, MXN, MYR,
        MZN, NAD, NGN, NIO, NOK, NPR, NZD, OMR, PAB, PEN, PGK, PHP, PKR, PLN, PYG, QAR, RON, RSD, RUB, RWF,
        SAR, SBD, SCR, SDG, SEK, SGD, SHP, SLE, SLL, SOS, SRD, SSP, STD, STN, SVC, SYP, SZL, THB, TJS, TMT,
        TND, TOP, TRY, TTD, TWD, TZS, UAH, UGX, USD, UYU, UZS, VED, VEF, VES, VND, VUV, WST, XAF, XCD, XCG,
        XOF, XPF, YER, ZAR, ZMW, ZWG, ZWL, UNKNOWN_VALUE
    }

    public enum CardBrand { AMERICAN_EXPRESS, DINERS_CLUB, DISCOVER, JCB, MASTERCARD, VISA, UNKNOWN_VALUE }
    /**
     * Only INVALID is named here; the API's CartErrorCode has many more codes, such as LESS_THAN
     * and MISSING_DISCOUNT_CODE.
     */
    public enum CartErrorCode { INVALID, UNKNOWN_VALUE }
    /**
     * Only TOP can be sent here, and there is no UNKNOWN_VALUE; the API's CropRegion also has
     * BOTTOM, CENTER, LEFT and RIGHT.
     */
    public enum CropRegion { TOP }
    public enum FilterType { BOOLEAN, LIST, PRICE_RANGE, UNKNOWN_VALUE }
    public enum MediaHost { VIMEO, YOUTUBE, UNKNOWN_VALUE }
    public enum OrderFinancialStatus {
        AUTHORIZED, PAID, PARTIALLY_PAID, PARTIALLY_REFUNDED, PENDING, REFUNDED, VOIDED, UNKNOWN_VALUE
    }
    public enum OrderFulfillmentStatus {
        FULFILLED, IN_PROGRESS, ON_HOLD, OPEN, PARTIALLY_FULFILLED, PENDING_FULFILLMENT, RESTOCKED, SCHEDULED,
        UNFULFILLED, UNKNOWN_VALUE
    }
    /**
     * Only GOOGLE_PAY is here, with no UNKNOWN_VALUE; the API's PaymentTokenType also has
     * APPLE_PAY, among others.
     */
    public enum PaymentTokenType { GOOGLE_PAY }
    public enum ProductCollectionSortKeys { BEST_SELLING, COLLECTION_DEFAULT, CREATED, ID, MANUAL, PRICE, RELEVANCE, TITLE, UNKNOWN_VALUE }
    public enum CheckoutErrorCode {
        ALREADY_COMPLETED, BAD_DOMAIN, BLANK, DISCOUNT_DISABLED, DISCOUNT_EXPIRED, DISCOUNT_LIMIT_REACHED, DISCOUNT_NOT_FOUND,
        EMPTY, GIFT_CARD_ALREADY_APPLIED, GIFT_CARD_CODE_INVALID, GIFT_CARD_CURRENCY_MISMATCH, GIFT_CARD_DEPLETED, GIFT_CARD_DISABLED,
        GIFT_CARD_EXPIRED, GIFT_CARD_NOT_FOUND, GIFT_CARD_UNUSABLE, INVALID, INVALID_FOR_COUNTRY, INVALID_STATE_IN_COUNTRY,
        LINE_ITEM_NOT_FOUND, NOT_ENOUGH_IN_STOCK, NOT_SUPPORTED, SHIPPING_RATE_EXPIRED, TOTAL_PRICE_MISMATCH, UNKNOWN_VALUE
    }
    public enum CustomerErrorCode {
        ALREADY_ENABLED, BAD_DOMAIN, BLANK, CONTAINS_HTML_TAGS, CONTAINS_URL, CUSTOMER_DISABLED, INVALID, INVALID_MULTIPASS_REQUEST,
        NOT_FOUND, PASSWORD_STARTS_OR_ENDS_WITH_WHITESPACE, TAKEN, TOKEN_INVALID, TOO_LONG, TOO_SHORT, UNIDENTIFIED_CUSTOMER, UNKNOWN_VALUE
    }
    /**
     * No UNKNOWN_VALUE here, unlike the SDK's generated enum.
     */
    public enum ProductRecommendationIntent { COMPLEMENTARY, RELATED }
    public enum WeightUnit { GRAMS, KILOGRAMS, OUNCES, POUNDS, UNKNOWN_VALUE }

    // ---------------------------------------------------------------- inputs

    public static class AttributeInput extends InputObject {
        public AttributeInput(String key, String value) { with("key", key); with("value", value); }
    }

    public static class CartBuyerIdentityInput extends InputObject {
        public CartBuyerIdentityInput setEmail(String value) { return with("email", value); }
        public CartBuyerIdentityInput setCustomerAccessToken(String value) { return with("customerAccessToken", value); }
        public CountryCode getCountryCode() { return get("countryCode"); }
        public CartBuyerIdentityInput setCountryCode(CountryCode value) { return with("countryCode", value); }
    }

    /** Its setters return nothing, so Kotlin can assign lines, buyerIdentity and discountCodes. */
    public static class CartInput extends InputObject {
        public List<CartLineInput> getLines() { return get("lines"); }
        /**
         * The SDK's CartInput setters return the input so calls can be chained; these return
         * nothing.
         */
        public void setLines(List<CartLineInput> value) { with("lines", value); }
        public CartBuyerIdentityInput getBuyerIdentity() { return get("buyerIdentity"); }
        public void setBuyerIdentity(CartBuyerIdentityInput value) { with("buyerIdentity", value); }
        public List<String> getDiscountCodes() { return get("discountCodes"); }
        public void setDiscountCodes(List<String> value) { with("discountCodes", value); }
    }

    public static class CartLineInput extends InputObject {
        public CartLineInput(ID merchandiseId) { with("merchandiseId", merchandiseId); }
        public CartLineInput setQuantity(Integer value) { return with("quantity", value); }
        public CartLineInput setSellingPlanIdInput(Input<ID> value) { return with("sellingPlanId", value); }
        public CartLineInput setAttributes(List<AttributeInput> value) { return with("attributes", value); }
    }

    public static class CartLineUpdateInput extends InputObject {
        public CartLineUpdateInput(ID id) { with("id", id); }
        public CartLineUpdateInput setQuantity(Integer value) { return with("quantity", value); }
        public CartLineUpdateInput setSellingPlanIdInput(Input<ID> value) { return with("sellingPlanId", value); }
        public CartLineUpdateInput setAttributes(List<AttributeInput> value) { return with("attributes", value); }
    }

    public static class CheckoutAttributesUpdateV2Input extends InputObject {
        public CheckoutAttributesUpdateV2Input setNote(String value) { return with("note", value); }
        public CheckoutAttributesUpdateV2Input setCustomAttributes(List<AttributeInput> value) { return with("customAttributes", value); }
    }

    public static class CheckoutCreateInput extends InputObject {
        public CheckoutCreateInput setEmail(String value) { return with("email", value); }
        public CheckoutCreateInput setLineItems(List<CheckoutLineItemInput> value) { return with("lineItems", value); }
        public CheckoutCreateInput setShippingAddress(MailingAddressInput value) { return with("shippingAddress", value); }
        public CheckoutCreateInput setNote(String value) { return with("note", value); }
        public CheckoutCreateInput setCustomAttributes(List<AttributeInput> value) { return with("customAttributes", value); }
    }

    public static class CheckoutLineItemInput extends InputObject {
        public CheckoutLineItemInput(Integer quantity, ID variantId) { with("variantId", variantId); with("quantity", quantity); }
        public CheckoutLineItemInput setCustomAttributes(List<AttributeInput> value) { return with("customAttributes", value); }
    }

    public static class CreditCardPaymentInputV2 extends InputObject {
        public CreditCardPaymentInputV2(MoneyInput paymentAmount, String idempotencyKey, MailingAddressInput billingAddress,
                                        String vaultId) {
            with("paymentAmount", paymentAmount); with("idempotencyKey", idempotencyKey);
            with("billingAddress", billingAddress); with("vaultId", vaultId);
        }
    }

    public static class CustomerAccessTokenCreateInput extends InputObject {
        public CustomerAccessTokenCreateInput(String email, String password) { with("email", email); with("password", password); }
    }

    public static class CustomerCreateInput extends InputObject {
        public CustomerCreateInput(String email, String password) { with("email", email); with("password", password); }
        public CustomerCreateInput setFirstName(String value) { return with("firstName", value); }
        public CustomerCreateInput setLastName(String value) { return with("lastName", value); }
        public CustomerCreateInput setPhone(String value) { return with("phone", value); }
    }

    public static class CustomerUpdateInput extends InputObject {
        public CustomerUpdateInput setFirstName(String value) { return with("firstName", value); }
        public CustomerUpdateInput setLastName(String value) { return with("lastName", value); }
        public CustomerUpdateInput setPassword(String value) { return with("password", value); }
        public CustomerUpdateInput setPhone(String value) { return with("phone", value); }
    }

    public static class HasMetafieldsIdentifier extends InputObject {
        public HasMetafieldsIdentifier(String namespace, String key) { with("namespace", namespace); with("key", key); }
        public String getNamespace() { return get("namespace"); }
        public String getKey() { return get("key"); }
    }

    public static class ImageTransformInput extends InputObject {
        public ImageTransformInput setCrop(CropRegion value) { return with("crop", value); }
        public ImageTransformInput setScale(Integer value) { return with("scale", value); }
        public ImageTransformInput setMaxHeight(Integer value) { return with("maxHeight", value); }
        public ImageTransformInput setMaxWidth(Integer value) { return with("maxWidth", value); }
    }

    public static class MailingAddressInput extends InputObject {
        public MailingAddressInput setAddress1(String value) { return with("address1", value); }
        public MailingAddressInput setAddress2(String value) { return with("address2", value); }
        public MailingAddressInput setCity(String value) { return with("city", value); }
        public MailingAddressInput setCompany(String value) { return with("company", value); }
        public MailingAddressInput setCountry(String value) { return with("country", value); }
        public MailingAddressInput setFirstName(String value) { return with("firstName", value); }
        public MailingAddressInput setLastName(String value) { return with("lastName", value); }
        public MailingAddressInput setPhone(String value) { return with("phone", value); }
        public MailingAddressInput setProvince(String value) { return with("province", value); }
        public MailingAddressInput setZip(String value) { return with("zip", value); }
    }

    public static class MetafieldFilter extends InputObject {
        public MetafieldFilter(String namespace, String key, String value) {
            with("namespace", namespace); with("key", key); with("value", value);
        }
    }

    public static class MoneyInput extends InputObject {
        public MoneyInput(String amount, CurrencyCode currencyCode) { with("amount", amount); with("currencyCode", currencyCode); }
    }

    public static class PriceRangeFilter extends InputObject {
        public PriceRangeFilter setMinInput(Input<Double> value) { return with("min", value); }
        public PriceRangeFilter setMaxInput(Input<Double> value) { return with("max", value); }
    }

    public static class ProductFilter extends InputObject {
        public ProductFilter setAvailableInput(Input<Boolean> value) { return with("available", value); }
        public ProductFilter setPriceInput(Input<PriceRangeFilter> value) { return with("price", value); }
        public ProductFilter setProductMetafieldInput(Input<MetafieldFilter> value) { return with("productMetafield", value); }
        public ProductFilter setProductTypeInput(Input<String> value) { return with("productType", value); }
        public ProductFilter setProductVendorInput(Input<String> value) { return with("productVendor", value); }
        public ProductFilter setVariantMetafieldInput(Input<MetafieldFilter> value) { return with("variantMetafield", value); }
        public ProductFilter setVariantOptionInput(Input<VariantOptionFilter> value) { return with("variantOption", value); }
    }

    public static class TokenizedPaymentInputV3 extends InputObject {
        public TokenizedPaymentInputV3(MoneyInput paymentAmount, String idempotencyKey, MailingAddressInput billingAddress,
                                       String paymentData, PaymentTokenType type) {
            with("paymentAmount", paymentAmount); with("idempotencyKey", idempotencyKey);
            with("billingAddress", billingAddress); with("paymentData", paymentData); with("type", type);
        }
        public TokenizedPaymentInputV3 setIdentifier(String value) { return with("identifier", value); }
    }

    public static class VariantOptionFilter extends InputObject {
        public VariantOptionFilter(String name, String value) { with("name", name); with("value", value); }
    }

    // ---------------------------------------------------------------- interfaces and unions

    public interface Node { String getGraphQlTypeName(); }
    public interface NodeQueryDefinition { void define(NodeQuery _queryBuilder); }
    public static class NodeQuery extends Query<NodeQuery> {
        NodeQuery(StringBuilder q) { super(q); add("__typename"); add("id"); }
        /**
         * Only these five fragments can be chosen here; the SDK's NodeQuery has an on-method for
         * each Node type, such as onCollection and onCart.
         */
        public NodeQuery onCheckout(CheckoutQueryDefinition d) { return on("Checkout", sel(CheckoutQuery::new, d::define)); }
        public NodeQuery onOrder(OrderQueryDefinition d) { return on("Order", sel(OrderQuery::new, d::define)); }
        public NodeQuery onPayment(PaymentQueryDefinition d) { return on("Payment", sel(PaymentQuery::new, d::define)); }
        public NodeQuery onProduct(ProductQueryDefinition d) { return on("Product", sel(ProductQuery::new, d::define)); }
        public NodeQuery onProductVariant(ProductVariantQueryDefinition d) { return on("ProductVariant", sel(ProductVariantQuery::new, d::define)); }
    }

    public interface Merchandise { String getGraphQlTypeName(); }
    public interface MerchandiseQueryDefinition { void define(MerchandiseQuery _queryBuilder); }
    public static class MerchandiseQuery extends Query<MerchandiseQuery> {
        MerchandiseQuery(StringBuilder q) { super(q); add("__typename"); }
        public MerchandiseQuery onProductVariant(ProductVariantQueryDefinition d) {
            return on("ProductVariant", sel(ProductVariantQuery::new, d::define));
        }
    }

    public interface Media { String getGraphQlTypeName(); }
    public interface MediaQueryDefinition { void define(MediaQuery _queryBuilder); }
    public static class MediaQuery extends Query<MediaQuery> {
        MediaQuery(StringBuilder q) { super(q); add("__typename"); add("id"); }
        public MediaQuery onExternalVideo(ExternalVideoQueryDefinition d) { return on("ExternalVideo", sel(ExternalVideoQuery::new, d::define)); }
        public MediaQuery onMediaImage(MediaImageQueryDefinition d) { return on("MediaImage", sel(MediaImageQuery::new, d::define)); }
        public MediaQuery onVideo(VideoQueryDefinition d) { return on("Video", sel(VideoQuery::new, d::define)); }
    }

    public interface DiscountApplication { String getGraphQlTypeName(); }
    public interface DiscountApplicationQueryDefinition { void define(DiscountApplicationQuery _queryBuilder); }
    public static class DiscountApplicationQuery extends Query<DiscountApplicationQuery> {
        DiscountApplicationQuery(StringBuilder q) { super(q); add("__typename"); }
        public DiscountApplicationQuery onAutomaticDiscountApplication(AutomaticDiscountApplicationQueryDefinition d) {
            return on("AutomaticDiscountApplication", sel(AutomaticDiscountApplicationQuery::new, d::define));
        }
        public DiscountApplicationQuery onScriptDiscountApplication(ScriptDiscountApplicationQueryDefinition d) {
            return on("ScriptDiscountApplication", sel(ScriptDiscountApplicationQuery::new, d::define));
        }
    }

    public interface CartDiscountAllocation { String getGraphQlTypeName(); MoneyV2 getDiscountedAmount(); }
    public interface CartDiscountAllocationQueryDefinition { void define(CartDiscountAllocationQuery _queryBuilder); }
    public static class CartDiscountAllocationQuery extends Query<CartDiscountAllocationQuery> {
        CartDiscountAllocationQuery(StringBuilder q) { super(q); add("__typename"); }
        public CartDiscountAllocationQuery discountedAmount(MoneyV2QueryDefinition d) {
            return add("discountedAmount", sel(MoneyV2Query::new, d::define));
        }
        public CartDiscountAllocationQuery onCartAutomaticDiscountAllocation(CartAutomaticDiscountAllocationQueryDefinition d) {
            return on("CartAutomaticDiscountAllocation", sel(CartAutomaticDiscountAllocationQuery::new, d::define));
        }
        public CartDiscountAllocationQuery onCartCustomDiscountAllocation(CartCustomDiscountAllocationQueryDefinition d) {
            return on("CartCustomDiscountAllocation", sel(CartCustomDiscountAllocationQuery::new, d::define));
        }
    }

    public interface BaseCartLine {
        String getGraphQlTypeName(); ID getId(); Integer getQuantity(); Merchandise getMerchandise();
        SellingPlanAllocation getSellingPlanAllocation(); List<CartDiscountAllocation> getDiscountAllocations(); List<Attribute> getAttributes();
    }
    public interface BaseCartLineQueryDefinition { void define(BaseCartLineQuery _queryBuilder); }
    public static class BaseCartLineQuery extends Query<BaseCartLineQuery> {
        BaseCartLineQuery(StringBuilder q) { super(q); add("__typename"); add("id"); }
        /**
         * There is no onCartLine or onComponentizableCartLine here, unlike the SDK, so a line's
         * fields are selected only through the interface's own methods.
         */
        public BaseCartLineQuery attributes(AttributeQueryDefinition d) { return add("attributes", sel(AttributeQuery::new, d::define)); }
        public BaseCartLineQuery discountAllocations(CartDiscountAllocationQueryDefinition d) {
            return add("discountAllocations", sel(CartDiscountAllocationQuery::new, d::define));
        }
        public BaseCartLineQuery merchandise(MerchandiseQueryDefinition d) { return add("merchandise", sel(MerchandiseQuery::new, d::define)); }
        public BaseCartLineQuery quantity() { return add("quantity"); }
        public BaseCartLineQuery sellingPlanAllocation(SellingPlanAllocationQueryDefinition d) {
            return add("sellingPlanAllocation", sel(SellingPlanAllocationQuery::new, d::define));
        }
    }

    public interface SellingPlanPriceAdjustmentValue { String getGraphQlTypeName(); }
    public interface SellingPlanPriceAdjustmentValueQueryDefinition { void define(SellingPlanPriceAdjustmentValueQuery _queryBuilder); }
    public static class SellingPlanPriceAdjustmentValueQuery extends Query<SellingPlanPriceAdjustmentValueQuery> {
        SellingPlanPriceAdjustmentValueQuery(StringBuilder q) { super(q); add("__typename"); }
        public SellingPlanPriceAdjustmentValueQuery onSellingPlanFixedAmountPriceAdjustment(SellingPlanFixedAmountPriceAdjustmentQueryDefinition d) {
            return on("SellingPlanFixedAmountPriceAdjustment", sel(SellingPlanFixedAmountPriceAdjustmentQuery::new, d::define));
        }
        public SellingPlanPriceAdjustmentValueQuery onSellingPlanFixedPriceAdjustment(SellingPlanFixedPriceAdjustmentQueryDefinition d) {
            return on("SellingPlanFixedPriceAdjustment", sel(SellingPlanFixedPriceAdjustmentQuery::new, d::define));
        }
        public SellingPlanPriceAdjustmentValueQuery onSellingPlanPercentagePriceAdjustment(SellingPlanPercentagePriceAdjustmentQueryDefinition d) {
            return on("SellingPlanPercentagePriceAdjustment", sel(SellingPlanPercentagePriceAdjustmentQuery::new, d::define));
        }
    }

    /** An object of an interface or union whose type this stand-in has no class for. */
    public static class Unknown extends AbstractResponse implements Node, Merchandise, Media, DiscountApplication,
            CartDiscountAllocation, BaseCartLine, SellingPlanPriceAdjustmentValue {
        /**
         * One class stands in for every interface and union here; the SDK generates one per
         * interface, such as UnknownNode and UnknownMedia.
         */
        public ID getId() { return get("id"); }
        public Integer getQuantity() { return get("quantity"); }
        public Merchandise getMerchandise() { return get("merchandise"); }
        public SellingPlanAllocation getSellingPlanAllocation() { return get("sellingPlanAllocation"); }
        public List<CartDiscountAllocation> getDiscountAllocations() { return get("discountAllocations"); }
        public List<Attribute> getAttributes() { return get("attributes"); }
        public MoneyV2 getDiscountedAmount() { return get("discountedAmount"); }
    }

    // ---------------------------------------------------------------- root operations

    public interface QueryRootQueryDefinition { void define(QueryRootQuery _queryBuilder); }
    public static class QueryRootQuery extends Query<QueryRootQuery> {
        QueryRootQuery(StringBuilder q) { super(q); }

        public interface ProductArgumentsDefinition { void define(ProductArguments args); }
        public static class ProductArguments extends ArgumentsBuilder<ProductArguments> {
            ProductArguments(Arguments a) { super(a); }
            public ProductArguments handle(String value) { return put("handle", value); }
        }

        public interface ProductsArgumentsDefinition { void define(ProductsArguments args); }
        public static class ProductsArguments extends ArgumentsBuilder<ProductsArguments> {
            ProductsArguments(Arguments a) { super(a); }
            /**
             * The SDK's arguments for products also take last, before, reverse and sortKey.
             */
            public ProductsArguments first(Integer value) { return put("first", value); }
            public ProductsArguments after(String value) { return put("after", value); }
            public ProductsArguments query(String value) { return put("query", value); }
        }

        public interface ProductRecommendationsArgumentsDefinition { void define(ProductRecommendationsArguments args); }
        public static class ProductRecommendationsArguments extends ArgumentsBuilder<ProductRecommendationsArguments> {
            ProductRecommendationsArguments(Arguments a) { super(a); }
            public ProductRecommendationsArguments intent(ProductRecommendationIntent value) { return put("intent", value); }
        }

        public interface CollectionsArgumentsDefinition { void define(CollectionsArguments args); }
        public static class CollectionsArguments extends ArgumentsBuilder<CollectionsArguments> {
            CollectionsArguments(Arguments a) { super(a); }
            /**
             * The SDK's arguments for collections also take last, before, reverse, sortKey and
             * query.
             */
            public CollectionsArguments first(Integer value) { return put("first", value); }
            public CollectionsArguments after(String value) { return put("after", value); }
        }

        public interface CollectionArgumentsDefinition { void define(CollectionArguments args); }
        public static class CollectionArguments extends ArgumentsBuilder<CollectionArguments> {
            CollectionArguments(Arguments a) { super(a); }
            public CollectionArguments id(ID value) { return put("id", value); }
            public CollectionArguments handle(String value) { return put("handle", value); }
        }

        public QueryRootQuery cart(ID id, CartQueryDefinition d) { return add("cart", args("id", id), sel(CartQuery::new, d::define)); }
        public QueryRootQuery collection(CollectionArgumentsDefinition a, CollectionQueryDefinition d) {
            return add("collection", b -> a.define(new CollectionArguments(b)), sel(CollectionQuery::new, d::define));
        }
        public QueryRootQuery collections(CollectionsArgumentsDefinition a, CollectionConnectionQueryDefinition d) {
            return add("collections", b -> a.define(new CollectionsArguments(b)), sel(CollectionConnectionQuery::new, d::define));
        }
        public QueryRootQuery customer(String customerAccessToken, CustomerQueryDefinition d) {
            return add("customer", args("customerAccessToken", customerAccessToken), sel(CustomerQuery::new, d::define));
        }
        public QueryRootQuery localization(LocalizationQueryDefinition d) { return add("localization", sel(LocalizationQuery::new, d::define)); }
        public QueryRootQuery node(ID id, NodeQueryDefinition d) { return add("node", args("id", id), sel(NodeQuery::new, d::define)); }
        public QueryRootQuery nodes(List<ID> ids, NodeQueryDefinition d) { return add("nodes", args("ids", ids), sel(NodeQuery::new, d::define)); }
        public QueryRootQuery product(ProductArgumentsDefinition a, ProductQueryDefinition d) {
            return add("product", b -> a.define(new ProductArguments(b)), sel(ProductQuery::new, d::define));
        }
        public QueryRootQuery productRecommendations(ID productId, ProductRecommendationsArgumentsDefinition a, ProductQueryDefinition d) {
            return add("productRecommendations", b -> a.define(new ProductRecommendationsArguments(b.put("productId", productId))),
                    sel(ProductQuery::new, d::define));
        }
        public QueryRootQuery products(ProductsArgumentsDefinition a, ProductConnectionQueryDefinition d) {
            return add("products", b -> a.define(new ProductsArguments(b)), sel(ProductConnectionQuery::new, d::define));
        }
        public QueryRootQuery shop(ShopQueryDefinition d) { return add("shop", sel(ShopQuery::new, d::define)); }
    }
    public static class QueryRoot extends AbstractResponse {
        /**
         * This class and the other answer classes here have only getters; the SDK's generated ones
         * also have a setter for each field.
         */
        public Cart getCart() { return get("cart"); }
        public Collection getCollection() { return get("collection"); }
        public CollectionConnection getCollections() { return get("collections"); }
        public Customer getCustomer() { return get("customer"); }
        public Localization getLocalization() { return get("localization"); }
        public Node getNode() { return get("node"); }
        public List<Node> getNodes() { return get("nodes"); }
        public Product getProduct() { return get("product"); }
        public List<Product> getProductRecommendations() { return get("productRecommendations"); }
        public ProductConnection getProducts() { return get("products"); }
        public Shop getShop() { return get("shop"); }
    }

    public interface MutationQueryDefinition { void define(MutationQuery _queryBuilder); }
    public static class MutationQuery extends Query<MutationQuery> {
        MutationQuery(StringBuilder q) { super(q); }

        public interface CartCreateArgumentsDefinition { void define(CartCreateArguments args); }
        public static class CartCreateArguments extends ArgumentsBuilder<CartCreateArguments> {
            CartCreateArguments(Arguments a) { super(a); }
            public CartCreateArguments input(CartInput value) { return put("input", value); }
        }

        public interface CartDiscountCodesUpdateArgumentsDefinition { void define(CartDiscountCodesUpdateArguments args); }
        public static class CartDiscountCodesUpdateArguments extends ArgumentsBuilder<CartDiscountCodesUpdateArguments> {
            CartDiscountCodesUpdateArguments(Arguments a) { super(a); }
            public CartDiscountCodesUpdateArguments discountCodes(List<String> value) { return put("discountCodes", value); }
        }

        public MutationQuery cartBuyerIdentityUpdate(ID cartId, CartBuyerIdentityInput buyerIdentity,
                                                     CartBuyerIdentityUpdatePayloadQueryDefinition d) {
            return add("cartBuyerIdentityUpdate", args("cartId", cartId, "buyerIdentity", buyerIdentity),
                    sel(CartBuyerIdentityUpdatePayloadQuery::new, d::define));
        }
        public MutationQuery cartCreate(CartCreateArgumentsDefinition a, CartCreatePayloadQueryDefinition d) {
            return add("cartCreate", b -> a.define(new CartCreateArguments(b)), sel(CartCreatePayloadQuery::new, d::define));
        }
        public MutationQuery cartDiscountCodesUpdate(ID cartId, CartDiscountCodesUpdateArgumentsDefinition a,
                                                     CartDiscountCodesUpdatePayloadQueryDefinition d) {
            return add("cartDiscountCodesUpdate", b -> a.define(new CartDiscountCodesUpdateArguments(b.put("cartId", cartId))),
                    sel(CartDiscountCodesUpdatePayloadQuery::new, d::define));
        }
        public MutationQuery cartLinesAdd(List<CartLineInput> lines, ID cartId, CartLinesAddPayloadQueryDefinition d) {
            return add("cartLinesAdd", args("lines", lines, "cartId", cartId), sel(CartLinesAddPayloadQuery::new, d::define));
        }
        public MutationQuery cartLinesRemove(ID cartId, List<ID> lineIds, CartLinesRemovePayloadQueryDefinition d) {
            return add("cartLinesRemove", args("cartId", cartId, "lineIds", lineIds), sel(CartLinesRemovePayloadQuery::new, d::define));
        }
        public MutationQuery cartLinesUpdate(ID cartId, List<CartLineUpdateInput> lines, CartLinesUpdatePayloadQueryDefinition d) {
            return add("cartLinesUpdate", args("cartId", cartId, "lines", lines), sel(CartLinesUpdatePayloadQuery::new, d::define));
        }
        public MutationQuery checkoutAttributesUpdateV2(ID checkoutId, CheckoutAttributesUpdateV2Input input,
                                                        CheckoutAttributesUpdateV2PayloadQueryDefinition d) {
            return add("checkoutAttributesUpdateV2", args("checkoutId", checkoutId, "input", input),
                    sel(CheckoutAttributesUpdateV2PayloadQuery::new, d::define));
        }
        public MutationQuery checkoutCreate(CheckoutCreateInput input, CheckoutCreatePayloadQueryDefinition d) {
            return add("checkoutCreate", args("input", input), sel(CheckoutCreatePayloadQuery::new, d::define));
        }
        public MutationQuery checkoutDiscountCodeApplyV2(String discountCode, ID checkoutId, CheckoutDiscountCodeApplyV2PayloadQueryDefinition d) {
            return add("checkoutDiscountCodeApplyV2", args("discountCode", discountCode, "checkoutId", checkoutId),
                    sel(CheckoutDiscountCodeApplyV2PayloadQuery::new, d::define));
        }
        public MutationQuery checkoutDiscountCodeRemove(ID checkoutId, CheckoutDiscountCodeRemovePayloadQueryDefinition d) {
            return add("checkoutDiscountCodeRemove", args("checkoutId", checkoutId), sel(CheckoutDiscountCodeRemovePayloadQuery::new, d::define));
        }
        public MutationQuery checkoutGiftCardRemoveV2(ID appliedGiftCardId, ID checkoutId, CheckoutGiftCardRemoveV2PayloadQueryDefinition d) {
            return add("checkoutGiftCardRemoveV2", args("appliedGiftCardId", appliedGiftCardId, "checkoutId", checkoutId),
                    sel(CheckoutGiftCardRemoveV2PayloadQuery::new, d::define));
        }
        public MutationQuery checkoutGiftCardsAppend(List<String> giftCardCodes, ID checkoutId, CheckoutGiftCardsAppendPayloadQueryDefinition d) {
            return add("checkoutGiftCardsAppend", args("giftCardCodes", giftCardCodes, "checkoutId", checkoutId),
                    sel(CheckoutGiftCardsAppendPayloadQuery::new, d::define));
        }
        public MutationQuery checkoutLineItemsReplace(List<CheckoutLineItemInput> lineItems, ID checkoutId, CheckoutLineItemsReplacePayloadQueryDefinition d) {
            return add("checkoutLineItemsReplace", args("lineItems", lineItems, "checkoutId", checkoutId), sel(CheckoutLineItemsReplacePayloadQuery::new, d::define));
        }
        public MutationQuery checkoutShippingLineUpdate(ID checkoutId, String shippingRateHandle, CheckoutShippingLineUpdatePayloadQueryDefinition d) {
            return add("checkoutShippingLineUpdate", args("checkoutId", checkoutId, "shippingRateHandle", shippingRateHandle),
                    sel(CheckoutShippingLineUpdatePayloadQuery::new, d::define));
        }
        public MutationQuery checkoutCompleteFree(ID checkoutId, CheckoutCompleteFreePayloadQueryDefinition d) {
            return add("checkoutCompleteFree", args("checkoutId", checkoutId), sel(CheckoutCompleteFreePayloadQuery::new, d::define));
        }
        public MutationQuery checkoutCompleteWithCreditCardV2(ID checkoutId, CreditCardPaymentInputV2 payment,
                                                               CheckoutCompleteWithCreditCardV2PayloadQueryDefinition d) {
            return add("checkoutCompleteWithCreditCardV2", args("checkoutId", checkoutId, "payment", payment),
                    sel(CheckoutCompleteWithCreditCardV2PayloadQuery::new, d::define));
        }
        public MutationQuery checkoutCompleteWithTokenizedPaymentV3(ID checkoutId, TokenizedPaymentInputV3 payment,
                                                                     CheckoutCompleteWithTokenizedPaymentV3PayloadQueryDefinition d) {
            return add("checkoutCompleteWithTokenizedPaymentV3", args("checkoutId", checkoutId, "payment", payment),
                    sel(CheckoutCompleteWithTokenizedPaymentV3PayloadQuery::new, d::define));
        }
        public MutationQuery checkoutCustomerAssociateV2(ID checkoutId, String customerAccessToken,
                                                         CheckoutCustomerAssociateV2PayloadQueryDefinition d) {
            return add("checkoutCustomerAssociateV2", args("checkoutId", checkoutId, "customerAccessToken", customerAccessToken),
                    sel(CheckoutCustomerAssociateV2PayloadQuery::new, d::define));
        }
        public MutationQuery checkoutShippingAddressUpdateV2(MailingAddressInput shippingAddress, ID checkoutId,
                                                              CheckoutShippingAddressUpdateV2PayloadQueryDefinition d) {
            return add("checkoutShippingAddressUpdateV2", args("shippingAddress", shippingAddress, "checkoutId", checkoutId),
                    sel(CheckoutShippingAddressUpdateV2PayloadQuery::new, d::define));
        }
        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input, CustomerAccessTokenCreatePayloadQueryDefinition d) {
            return add("customerAccessTokenCreate", args("input", input), sel(CustomerAccessTokenCreatePayloadQuery::new, d::define));
        }
        public MutationQuery customerAccessTokenCreateWithMultipass(String multipassToken, CustomerAccessTokenCreateWithMultipassPayloadQueryDefinition d) {
            return add("customerAccessTokenCreateWithMultipass", args("multipassToken", multipassToken),
                    sel(CustomerAccessTokenCreateWithMultipassPayloadQuery::new, d::define));
        }
        public MutationQuery customerCreate(CustomerCreateInput input, CustomerCreatePayloadQueryDefinition d) {
            return add("customerCreate", args("input", input), sel(CustomerCreatePayloadQuery::new, d::define));
        }
        public MutationQuery customerRecover(String email, CustomerRecoverPayloadQueryDefinition d) {
            return add("customerRecover", args("email", email), sel(CustomerRecoverPayloadQuery::new, d::define));
        }
        public MutationQuery customerUpdate(String customerAccessToken, CustomerUpdateInput customer, CustomerUpdatePayloadQueryDefinition d) {
            return add("customerUpdate", args("customerAccessToken", customerAccessToken, "customer", customer),
                    sel(CustomerUpdatePayloadQuery::new, d::define));
        }
    }
    public static class Mutation extends AbstractResponse {
        public CartBuyerIdentityUpdatePayload getCartBuyerIdentityUpdate() { return get("cartBuyerIdentityUpdate"); }
        public CartCreatePayload getCartCreate() { return get("cartCreate"); }
        public CartDiscountCodesUpdatePayload getCartDiscountCodesUpdate() { return get("cartDiscountCodesUpdate"); }
        public CartLinesAddPayload getCartLinesAdd() { return get("cartLinesAdd"); }
        public CartLinesRemovePayload getCartLinesRemove() { return get("cartLinesRemove"); }
        public CartLinesUpdatePayload getCartLinesUpdate() { return get("cartLinesUpdate"); }
        public CheckoutAttributesUpdateV2Payload getCheckoutAttributesUpdateV2() { return get("checkoutAttributesUpdateV2"); }
        public CheckoutCreatePayload getCheckoutCreate() { return get("checkoutCreate"); }
        public CheckoutDiscountCodeApplyV2Payload getCheckoutDiscountCodeApplyV2() { return get("checkoutDiscountCodeApplyV2"); }
        public CheckoutDiscountCodeRemovePayload getCheckoutDiscountCodeRemove() { return get("checkoutDiscountCodeRemove"); }
        public CheckoutGiftCardRemoveV2Payload getCheckoutGiftCardRemoveV2() { return get("checkoutGiftCardRemoveV2"); }
        public CheckoutGiftCardsAppendPayload getCheckoutGiftCardsAppend() { return get("checkoutGiftCardsAppend"); }
        public CheckoutLineItemsReplacePayload getCheckoutLineItemsReplace() { return get("checkoutLineItemsReplace"); }
        public CheckoutShippingLineUpdatePayload getCheckoutShippingLineUpdate() { return get("checkoutShippingLineUpdate"); }
        public CheckoutCompleteFreePayload getCheckoutCompleteFree() { return get("checkoutCompleteFree"); }
        public CheckoutCompleteWithCreditCardV2Payload getCheckoutCompleteWithCreditCardV2() { return get("checkoutCompleteWithCreditCardV2"); }
        public CheckoutCompleteWithTokenizedPaymentV3Payload getCheckoutCompleteWithTokenizedPaymentV3() {
            return get("checkoutCompleteWithTokenizedPaymentV3");
        }
        public CheckoutCustomerAssociateV2Payload getCheckoutCustomerAssociateV2() { return get("checkoutCustomerAssociateV2"); }
        public CheckoutShippingAddressUpdateV2Payload getCheckoutShippingAddressUpdateV2() { return get("checkoutShippingAddressUpdateV2"); }
        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreate() { return get("customerAccessTokenCreate"); }
        public CustomerAccessTokenCreateWithMultipassPayload getCustomerAccessTokenCreateWithMultipass() { return get("customerAccessTokenCreateWithMultipass"); }
        public CustomerCreatePayload getCustomerCreate() { return get("customerCreate"); }
        public CustomerRecoverPayload getCustomerRecover() { return get("customerRecover"); }
        public CustomerUpdatePayload getCustomerUpdate() { return get("customerUpdate"); }
    }

    // ---------------------------------------------------------------- cart mutation payloads

    /** The six cart payloads: the cart and the user errors. */
    public abstract static class CartPayloadQuery<Q extends CartPayloadQuery<Q>> extends Query<Q> {
        CartPayloadQuery(StringBuilder q) { super(q); }
        public Q cart(CartQueryDefinition d) { return add("cart", sel(CartQuery::new, d::define)); }
        public Q userErrors(CartUserErrorQueryDefinition d) { return add("userErrors", sel(CartUserErrorQuery::new, d::define)); }
    }
    public abstract static class CartPayload extends AbstractResponse {
        public Cart getCart() { return get("cart"); }
        public List<CartUserError> getUserErrors() { return get("userErrors"); }
    }

    public interface CartBuyerIdentityUpdatePayloadQueryDefinition { void define(CartBuyerIdentityUpdatePayloadQuery _queryBuilder); }
    public static class CartBuyerIdentityUpdatePayloadQuery extends CartPayloadQuery<CartBuyerIdentityUpdatePayloadQuery> {
        CartBuyerIdentityUpdatePayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CartBuyerIdentityUpdatePayload extends CartPayload { }

    public interface CartCreatePayloadQueryDefinition { void define(CartCreatePayloadQuery _queryBuilder); }
    public static class CartCreatePayloadQuery extends CartPayloadQuery<CartCreatePayloadQuery> {
        CartCreatePayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CartCreatePayload extends CartPayload { }

    public interface CartDiscountCodesUpdatePayloadQueryDefinition { void define(CartDiscountCodesUpdatePayloadQuery _queryBuilder); }
    public static class CartDiscountCodesUpdatePayloadQuery extends CartPayloadQuery<CartDiscountCodesUpdatePayloadQuery> {
        CartDiscountCodesUpdatePayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CartDiscountCodesUpdatePayload extends CartPayload { }

    public interface CartLinesAddPayloadQueryDefinition { void define(CartLinesAddPayloadQuery _queryBuilder); }
    public static class CartLinesAddPayloadQuery extends CartPayloadQuery<CartLinesAddPayloadQuery> {
        CartLinesAddPayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CartLinesAddPayload extends CartPayload { }

    public interface CartLinesRemovePayloadQueryDefinition { void define(CartLinesRemovePayloadQuery _queryBuilder); }
    public static class CartLinesRemovePayloadQuery extends CartPayloadQuery<CartLinesRemovePayloadQuery> {
        CartLinesRemovePayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CartLinesRemovePayload extends CartPayload { }

    public interface CartLinesUpdatePayloadQueryDefinition { void define(CartLinesUpdatePayloadQuery _queryBuilder); }
    public static class CartLinesUpdatePayloadQuery extends CartPayloadQuery<CartLinesUpdatePayloadQuery> {
        CartLinesUpdatePayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CartLinesUpdatePayload extends CartPayload { }

    public interface CartUserErrorQueryDefinition { void define(CartUserErrorQuery _queryBuilder); }
    public static class CartUserErrorQuery extends Query<CartUserErrorQuery> {
        CartUserErrorQuery(StringBuilder q) { super(q); }
        public CartUserErrorQuery code() { return add("code"); }
        public CartUserErrorQuery field() { return add("field"); }
        public CartUserErrorQuery message() { return add("message"); }
    }
    public static class CartUserError extends AbstractResponse {
        public CartErrorCode getCode() { return get("code"); }
        public List<String> getField() { return get("field"); }
        public String getMessage() { return get("message"); }
    }

    // ---------------------------------------------------------------- checkout mutation payloads

    /** The checkout payloads: the checkout and the checkout user errors. */
    public abstract static class CheckoutPayloadQuery<Q extends CheckoutPayloadQuery<Q>> extends Query<Q> {
        CheckoutPayloadQuery(StringBuilder q) { super(q); }
        public Q checkout(CheckoutQueryDefinition d) { return add("checkout", sel(CheckoutQuery::new, d::define)); }
        public Q checkoutUserErrors(CheckoutUserErrorQueryDefinition d) {
            return add("checkoutUserErrors", sel(CheckoutUserErrorQuery::new, d::define));
        }
    }
    public abstract static class CheckoutPayload extends AbstractResponse {
        public Checkout getCheckout() { return get("checkout"); }
        public List<CheckoutUserError> getCheckoutUserErrors() { return get("checkoutUserErrors"); }
    }

    public interface CheckoutAttributesUpdateV2PayloadQueryDefinition { void define(CheckoutAttributesUpdateV2PayloadQuery _queryBuilder); }
    public static class CheckoutAttributesUpdateV2PayloadQuery extends CheckoutPayloadQuery<CheckoutAttributesUpdateV2PayloadQuery> {
        CheckoutAttributesUpdateV2PayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CheckoutAttributesUpdateV2Payload extends CheckoutPayload { }

    public interface CheckoutCreatePayloadQueryDefinition { void define(CheckoutCreatePayloadQuery _queryBuilder); }
    public static class CheckoutCreatePayloadQuery extends CheckoutPayloadQuery<CheckoutCreatePayloadQuery> {
        CheckoutCreatePayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CheckoutCreatePayload extends CheckoutPayload { }

    public interface CheckoutDiscountCodeApplyV2PayloadQueryDefinition { void define(CheckoutDiscountCodeApplyV2PayloadQuery _queryBuilder); }
    public static class CheckoutDiscountCodeApplyV2PayloadQuery extends CheckoutPayloadQuery<CheckoutDiscountCodeApplyV2PayloadQuery> {
        CheckoutDiscountCodeApplyV2PayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CheckoutDiscountCodeApplyV2Payload extends CheckoutPayload { }

    public interface CheckoutDiscountCodeRemovePayloadQueryDefinition { void define(CheckoutDiscountCodeRemovePayloadQuery _queryBuilder); }
    public static class CheckoutDiscountCodeRemovePayloadQuery extends CheckoutPayloadQuery<CheckoutDiscountCodeRemovePayloadQuery> {
        CheckoutDiscountCodeRemovePayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CheckoutDiscountCodeRemovePayload extends CheckoutPayload { }

    public interface CheckoutGiftCardRemoveV2PayloadQueryDefinition { void define(CheckoutGiftCardRemoveV2PayloadQuery _queryBuilder); }
    public static class CheckoutGiftCardRemoveV2PayloadQuery extends CheckoutPayloadQuery<CheckoutGiftCardRemoveV2PayloadQuery> {
        CheckoutGiftCardRemoveV2PayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CheckoutGiftCardRemoveV2Payload extends CheckoutPayload { }

    public interface CheckoutGiftCardsAppendPayloadQueryDefinition { void define(CheckoutGiftCardsAppendPayloadQuery _queryBuilder); }
    public static class CheckoutGiftCardsAppendPayloadQuery extends CheckoutPayloadQuery<CheckoutGiftCardsAppendPayloadQuery> {
        CheckoutGiftCardsAppendPayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CheckoutGiftCardsAppendPayload extends CheckoutPayload { }

    public interface CheckoutShippingLineUpdatePayloadQueryDefinition { void define(CheckoutShippingLineUpdatePayloadQuery _queryBuilder); }
    public static class CheckoutShippingLineUpdatePayloadQuery extends CheckoutPayloadQuery<CheckoutShippingLineUpdatePayloadQuery> {
        CheckoutShippingLineUpdatePayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CheckoutShippingLineUpdatePayload extends CheckoutPayload { }

    /** Unlike the other checkout payloads, its errors are under userErrors. */
    public interface CheckoutLineItemsReplacePayloadQueryDefinition { void define(CheckoutLineItemsReplacePayloadQuery _queryBuilder); }
    public static class CheckoutLineItemsReplacePayloadQuery extends Query<CheckoutLineItemsReplacePayloadQuery> {
        CheckoutLineItemsReplacePayloadQuery(StringBuilder q) { super(q); }
        public CheckoutLineItemsReplacePayloadQuery checkout(CheckoutQueryDefinition d) { return add("checkout", sel(CheckoutQuery::new, d::define)); }
        public CheckoutLineItemsReplacePayloadQuery userErrors(CheckoutUserErrorQueryDefinition d) {
            return add("userErrors", sel(CheckoutUserErrorQuery::new, d::define));
        }
    }
    public static class CheckoutLineItemsReplacePayload extends AbstractResponse {
        public Checkout getCheckout() { return get("checkout"); }
        public List<CheckoutUserError> getUserErrors() { return get("userErrors"); }
    }

    public interface CheckoutCompleteFreePayloadQueryDefinition { void define(CheckoutCompleteFreePayloadQuery _queryBuilder); }
    public static class CheckoutCompleteFreePayloadQuery extends CheckoutPayloadQuery<CheckoutCompleteFreePayloadQuery> {
        CheckoutCompleteFreePayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CheckoutCompleteFreePayload extends CheckoutPayload { }

    public interface CheckoutCompleteWithCreditCardV2PayloadQueryDefinition {
        void define(CheckoutCompleteWithCreditCardV2PayloadQuery _queryBuilder);
    }
    public static class CheckoutCompleteWithCreditCardV2PayloadQuery extends CheckoutPayloadQuery<CheckoutCompleteWithCreditCardV2PayloadQuery> {
        CheckoutCompleteWithCreditCardV2PayloadQuery(StringBuilder q) { super(q); }
        public CheckoutCompleteWithCreditCardV2PayloadQuery payment(PaymentQueryDefinition d) {
            return add("payment", sel(PaymentQuery::new, d::define));
        }
    }
    public static class CheckoutCompleteWithCreditCardV2Payload extends CheckoutPayload {
        public Payment getPayment() { return get("payment"); }
    }

    public interface CheckoutCompleteWithTokenizedPaymentV3PayloadQueryDefinition {
        void define(CheckoutCompleteWithTokenizedPaymentV3PayloadQuery _queryBuilder);
    }
    public static class CheckoutCompleteWithTokenizedPaymentV3PayloadQuery extends CheckoutPayloadQuery<CheckoutCompleteWithTokenizedPaymentV3PayloadQuery> {
        CheckoutCompleteWithTokenizedPaymentV3PayloadQuery(StringBuilder q) { super(q); }
        public CheckoutCompleteWithTokenizedPaymentV3PayloadQuery payment(PaymentQueryDefinition d) {
            return add("payment", sel(PaymentQuery::new, d::define));
        }
    }
    public static class CheckoutCompleteWithTokenizedPaymentV3Payload extends CheckoutPayload {
        public Payment getPayment() { return get("payment"); }
    }

    public interface CheckoutCustomerAssociateV2PayloadQueryDefinition { void define(CheckoutCustomerAssociateV2PayloadQuery _queryBuilder); }
    public static class CheckoutCustomerAssociateV2PayloadQuery extends CheckoutPayloadQuery<CheckoutCustomerAssociateV2PayloadQuery> {
        CheckoutCustomerAssociateV2PayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CheckoutCustomerAssociateV2Payload extends CheckoutPayload { }

    public interface CheckoutShippingAddressUpdateV2PayloadQueryDefinition { void define(CheckoutShippingAddressUpdateV2PayloadQuery _queryBuilder); }
    public static class CheckoutShippingAddressUpdateV2PayloadQuery extends CheckoutPayloadQuery<CheckoutShippingAddressUpdateV2PayloadQuery> {
        CheckoutShippingAddressUpdateV2PayloadQuery(StringBuilder q) { super(q); }
    }
    public static class CheckoutShippingAddressUpdateV2Payload extends CheckoutPayload { }

    public interface CheckoutUserErrorQueryDefinition { void define(CheckoutUserErrorQuery _queryBuilder); }
    public static class CheckoutUserErrorQuery extends Query<CheckoutUserErrorQuery> {
        CheckoutUserErrorQuery(StringBuilder q) { super(q); }
        public CheckoutUserErrorQuery code() { return add("code"); }
        public CheckoutUserErrorQuery field() { return add("field"); }
        public CheckoutUserErrorQuery message() { return add("message"); }
    }
    public static class CheckoutUserError extends AbstractResponse {
        public CheckoutErrorCode getCode() { return get("code"); }
        public List<String> getField() { return get("field"); }
        public String getMessage() { return get("message"); }
    }

    // ---------------------------------------------------------------- customer mutation payloads

    public interface CustomerAccessTokenCreatePayloadQueryDefinition { void define(CustomerAccessTokenCreatePayloadQuery _queryBuilder); }
    public static class CustomerAccessTokenCreatePayloadQuery extends Query<CustomerAccessTokenCreatePayloadQuery> {
        CustomerAccessTokenCreatePayloadQuery(StringBuilder q) { super(q); }
        public CustomerAccessTokenCreatePayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition d) {
            return add("customerAccessToken", sel(CustomerAccessTokenQuery::new, d::define));
        }
        public CustomerAccessTokenCreatePayloadQuery customerUserErrors(UserErrorQueryDefinition d) {
            return add("customerUserErrors", sel(UserErrorQuery::new, d::define));
        }
    }
    public static class CustomerAccessTokenCreatePayload extends AbstractResponse {
        public CustomerAccessToken getCustomerAccessToken() { return get("customerAccessToken"); }
        public List<UserError> getCustomerUserErrors() { return get("customerUserErrors"); }
    }

    public interface CustomerAccessTokenCreateWithMultipassPayloadQueryDefinition { void define(CustomerAccessTokenCreateWithMultipassPayloadQuery _queryBuilder); }
    public static class CustomerAccessTokenCreateWithMultipassPayloadQuery extends Query<CustomerAccessTokenCreateWithMultipassPayloadQuery> {
        CustomerAccessTokenCreateWithMultipassPayloadQuery(StringBuilder q) { super(q); }
        public CustomerAccessTokenCreateWithMultipassPayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition d) {
            return add("customerAccessToken", sel(CustomerAccessTokenQuery::new, d::define));
        }
        public CustomerAccessTokenCreateWithMultipassPayloadQuery customerUserErrors(UserErrorQueryDefinition d) {
            return add("customerUserErrors", sel(UserErrorQuery::new, d::define));
        }
    }
    public static class CustomerAccessTokenCreateWithMultipassPayload extends AbstractResponse {
        public CustomerAccessToken getCustomerAccessToken() { return get("customerAccessToken"); }
        public List<UserError> getCustomerUserErrors() { return get("customerUserErrors"); }
    }

    public interface CustomerCreatePayloadQueryDefinition { void define(CustomerCreatePayloadQuery _queryBuilder); }
    public static class CustomerCreatePayloadQuery extends Query<CustomerCreatePayloadQuery> {
        CustomerCreatePayloadQuery(StringBuilder q) { super(q); }
        public CustomerCreatePayloadQuery customer(CustomerQueryDefinition d) { return add("customer", sel(CustomerQuery::new, d::define)); }
        public CustomerCreatePayloadQuery customerUserErrors(UserErrorQueryDefinition d) {
            return add("customerUserErrors", sel(UserErrorQuery::new, d::define));
        }
    }
    public static class CustomerCreatePayload extends AbstractResponse {
        public Customer getCustomer() { return get("customer"); }
        public List<UserError> getCustomerUserErrors() { return get("customerUserErrors"); }
    }

    public interface CustomerUpdatePayloadQueryDefinition { void define(CustomerUpdatePayloadQuery _queryBuilder); }
    public static class CustomerUpdatePayloadQuery extends Query<CustomerUpdatePayloadQuery> {
        CustomerUpdatePayloadQuery(StringBuilder q) { super(q); }
        public CustomerUpdatePayloadQuery customer(CustomerQueryDefinition d) { return add("customer", sel(CustomerQuery::new, d::define)); }
        public CustomerUpdatePayloadQuery customerUserErrors(UserErrorQueryDefinition d) {
            return add("customerUserErrors", sel(UserErrorQuery::new, d::define));
        }
    }
    public static class CustomerUpdatePayload extends AbstractResponse {
        public Customer getCustomer() { return get("customer"); }
        public List<UserError> getCustomerUserErrors() { return get("customerUserErrors"); }
    }

    public interface CustomerRecoverPayloadQueryDefinition { void define(CustomerRecoverPayloadQuery _queryBuilder); }
    public static class CustomerRecoverPayloadQuery extends Query<CustomerRecoverPayloadQuery> {
        CustomerRecoverPayloadQuery(StringBuilder q) { super(q); }
        public CustomerRecoverPayloadQuery customerUserErrors(UserErrorQueryDefinition d) {
            return add("customerUserErrors", sel(UserErrorQuery::new, d::define));
        }
    }
    public static class CustomerRecoverPayload extends AbstractResponse {
        public List<UserError> getCustomerUserErrors() { return get("customerUserErrors"); }
    }

    /**
     * A user error of the customer mutations (userErrors and customerUserErrors alike); code is
     * selected on customerUserErrors only, as the plain userErrors have none.
     */
    public interface UserErrorQueryDefinition { void define(UserErrorQuery _queryBuilder); }
    public static class UserErrorQuery extends Query<UserErrorQuery> {
        UserErrorQuery(StringBuilder q) { super(q); }
        public UserErrorQuery code() { return add("code"); }
        public UserErrorQuery field() { return add("field"); }
        public UserErrorQuery message() { return add("message"); }
    }
    public static class UserError extends AbstractResponse {
        /**
         * One class serves both kinds of error here; the SDK has UserError for userErrors and
         * CustomerUserError, which carries the code, for customerUserErrors.
         */
        public CustomerErrorCode getCode() { return get("code"); }
        public List<String> getField() { return get("field"); }
        public String getMessage() { return get("message"); }
    }

    // ---------------------------------------------------------------- cart

    public interface CartQueryDefinition { void define(CartQuery _queryBuilder); }
    public static class CartQuery extends Query<CartQuery> {
        CartQuery(StringBuilder q) { super(q); add("id"); }
        public CartQuery attributes(AttributeQueryDefinition d) { return add("attributes", sel(AttributeQuery::new, d::define)); }
        public CartQuery buyerIdentity(CartBuyerIdentityQueryDefinition d) {
            return add("buyerIdentity", sel(CartBuyerIdentityQuery::new, d::define));
        }
        public CartQuery checkoutUrl() { return add("checkoutUrl"); }
        public CartQuery cost(CartCostQueryDefinition d) { return add("cost", sel(CartCostQuery::new, d::define)); }
        public CartQuery discountAllocations(CartDiscountAllocationQueryDefinition d) {
            return add("discountAllocations", sel(CartDiscountAllocationQuery::new, d::define));
        }
        public CartQuery discountCodes(CartDiscountCodeQueryDefinition d) { return add("discountCodes", sel(CartDiscountCodeQuery::new, d::define)); }
        public CartQuery lines(ConnectionArgumentsDefinition a, BaseCartLineConnectionQueryDefinition d) {
            return add("lines", paging(a), sel(BaseCartLineConnectionQuery::new, d::define));
        }
    }
    public static class Cart extends AbstractResponse {
        public List<Attribute> getAttributes() { return get("attributes"); }
        public CartBuyerIdentity getBuyerIdentity() { return get("buyerIdentity"); }
        public String getCheckoutUrl() { return get("checkoutUrl"); }
        public CartCost getCost() { return get("cost"); }
        public List<CartDiscountAllocation> getDiscountAllocations() { return get("discountAllocations"); }
        public List<CartDiscountCode> getDiscountCodes() { return get("discountCodes"); }
        public ID getId() { return get("id"); }
        public BaseCartLineConnection getLines() { return get("lines"); }
    }

    public interface AttributeQueryDefinition { void define(AttributeQuery _queryBuilder); }
    public static class AttributeQuery extends Query<AttributeQuery> {
        AttributeQuery(StringBuilder q) { super(q); }
        public AttributeQuery key() { return add("key"); }
        public AttributeQuery value() { return add("value"); }
    }
    public static class Attribute extends AbstractResponse {
        public String getKey() { return get("key"); }
        public String getValue() { return get("value"); }
    }

    public interface CartBuyerIdentityQueryDefinition { void define(CartBuyerIdentityQuery _queryBuilder); }
    public static class CartBuyerIdentityQuery extends Query<CartBuyerIdentityQuery> {
        CartBuyerIdentityQuery(StringBuilder q) { super(q); }
        public CartBuyerIdentityQuery countryCode() { return add("countryCode"); }
        public CartBuyerIdentityQuery customer(CustomerQueryDefinition d) { return add("customer", sel(CustomerQuery::new, d::define)); }
        public CartBuyerIdentityQuery email() { return add("email"); }
    }
    public static class CartBuyerIdentity extends AbstractResponse {
        public CountryCode getCountryCode() { return get("countryCode"); }
        public Customer getCustomer() { return get("customer"); }
        public String getEmail() { return get("email"); }
    }

    public interface CartCostQueryDefinition { void define(CartCostQuery _queryBuilder); }
    public static class CartCostQuery extends Query<CartCostQuery> {
        CartCostQuery(StringBuilder q) { super(q); }
        public CartCostQuery subtotalAmount(MoneyV2QueryDefinition d) { return add("subtotalAmount", sel(MoneyV2Query::new, d::define)); }
        public CartCostQuery totalAmount(MoneyV2QueryDefinition d) { return add("totalAmount", sel(MoneyV2Query::new, d::define)); }
        public CartCostQuery totalDutyAmount(MoneyV2QueryDefinition d) { return add("totalDutyAmount", sel(MoneyV2Query::new, d::define)); }
        public CartCostQuery totalTaxAmount(MoneyV2QueryDefinition d) { return add("totalTaxAmount", sel(MoneyV2Query::new, d::define)); }
    }
    public static class CartCost extends AbstractResponse {
        public MoneyV2 getSubtotalAmount() { return get("subtotalAmount"); }
        public MoneyV2 getTotalAmount() { return get("totalAmount"); }
        public MoneyV2 getTotalDutyAmount() { return get("totalDutyAmount"); }
        public MoneyV2 getTotalTaxAmount() { return get("totalTaxAmount"); }
    }

    public interface CartAutomaticDiscountAllocationQueryDefinition { void define(CartAutomaticDiscountAllocationQuery _queryBuilder); }
    public static class CartAutomaticDiscountAllocationQuery extends Query<CartAutomaticDiscountAllocationQuery> {
        CartAutomaticDiscountAllocationQuery(StringBuilder q) { super(q); }
        public CartAutomaticDiscountAllocationQuery title() { return add("title"); }
    }
    public static class CartAutomaticDiscountAllocation extends AbstractResponse implements CartDiscountAllocation {
        public MoneyV2 getDiscountedAmount() { return get("discountedAmount"); }
        public String getTitle() { return get("title"); }
    }

    public interface CartCustomDiscountAllocationQueryDefinition { void define(CartCustomDiscountAllocationQuery _queryBuilder); }
    public static class CartCustomDiscountAllocationQuery extends Query<CartCustomDiscountAllocationQuery> {
        CartCustomDiscountAllocationQuery(StringBuilder q) { super(q); }
        public CartCustomDiscountAllocationQuery title() { return add("title"); }
    }
    public static class CartCustomDiscountAllocation extends AbstractResponse implements CartDiscountAllocation {
        public MoneyV2 getDiscountedAmount() { return get("discountedAmount"); }
        public String getTitle() { return get("title"); }
    }

    public interface CartDiscountCodeQueryDefinition { void define(CartDiscountCodeQuery _queryBuilder); }
    public static class CartDiscountCodeQuery extends Query<CartDiscountCodeQuery> {
        CartDiscountCodeQuery(StringBuilder q) { super(q); }
        public CartDiscountCodeQuery applicable() { return add("applicable"); }
        public CartDiscountCodeQuery code() { return add("code"); }
    }
    public static class CartDiscountCode extends AbstractResponse {
        public Boolean getApplicable() { return get("applicable"); }
        public String getCode() { return get("code"); }
    }

    public interface BaseCartLineConnectionQueryDefinition { void define(BaseCartLineConnectionQuery _queryBuilder); }
    public static class BaseCartLineConnectionQuery extends Query<BaseCartLineConnectionQuery> {
        BaseCartLineConnectionQuery(StringBuilder q) { super(q); }
        public BaseCartLineConnectionQuery edges(BaseCartLineEdgeQueryDefinition d) {
            return add("edges", sel(BaseCartLineEdgeQuery::new, d::define));
        }
    }
    public static class BaseCartLineConnection extends AbstractResponse {
        public List<BaseCartLineEdge> getEdges() { return get("edges"); }
    }

    public interface BaseCartLineEdgeQueryDefinition { void define(BaseCartLineEdgeQuery _queryBuilder); }
    public static class BaseCartLineEdgeQuery extends Query<BaseCartLineEdgeQuery> {
        BaseCartLineEdgeQuery(StringBuilder q) { super(q); }
        public BaseCartLineEdgeQuery node(BaseCartLineQueryDefinition d) { return add("node", sel(BaseCartLineQuery::new, d::define)); }
    }
    public static class BaseCartLineEdge extends AbstractResponse {
        public BaseCartLine getNode() { return get("node"); }
    }

    /** The cart line type behind BaseCartLine. */
    public static class CartLine extends AbstractResponse implements BaseCartLine {
        public List<Attribute> getAttributes() { return get("attributes"); }
        public List<CartDiscountAllocation> getDiscountAllocations() { return get("discountAllocations"); }
        public ID getId() { return get("id"); }
        public Merchandise getMerchandise() { return get("merchandise"); }
        public Integer getQuantity() { return get("quantity"); }
        public SellingPlanAllocation getSellingPlanAllocation() { return get("sellingPlanAllocation"); }
    }

    // ---------------------------------------------------------------- money

    public interface MoneyV2QueryDefinition { void define(MoneyV2Query _queryBuilder); }
    public static class MoneyV2Query extends Query<MoneyV2Query> {
        MoneyV2Query(StringBuilder q) { super(q); }
        public MoneyV2Query amount() { return add("amount"); }
        public MoneyV2Query currencyCode() { return add("currencyCode"); }
    }
    /** An amount: a decimal string such as "19.99". */
    public static class MoneyV2 extends AbstractResponse {
        public String getAmount() { return get("amount"); }
        public CurrencyCode getCurrencyCode() { return get("currencyCode"); }
    }

    // ---------------------------------------------------------------- selling plans

    public interface SellingPlanAllocationQueryDefinition { void define(SellingPlanAllocationQuery _queryBuilder); }
    public static class SellingPlanAllocationQuery extends Query<SellingPlanAllocationQuery> {
        SellingPlanAllocationQuery(StringBuilder q) { super(q); }
        public SellingPlanAllocationQuery priceAdjustments(SellingPlanAllocationPriceAdjustmentQueryDefinition d) {
            return add("priceAdjustments", sel(SellingPlanAllocationPriceAdjustmentQuery::new, d::define));
        }
        public SellingPlanAllocationQuery sellingPlan(SellingPlanQueryDefinition d) {
            return add("sellingPlan", sel(SellingPlanQuery::new, d::define));
        }
    }
    public static class SellingPlanAllocation extends AbstractResponse {
        public List<SellingPlanAllocationPriceAdjustment> getPriceAdjustments() { return get("priceAdjustments"); }
        public SellingPlan getSellingPlan() { return get("sellingPlan"); }
    }

    public interface SellingPlanAllocationPriceAdjustmentQueryDefinition { void define(SellingPlanAllocationPriceAdjustmentQuery _queryBuilder); }
    public static class SellingPlanAllocationPriceAdjustmentQuery extends Query<SellingPlanAllocationPriceAdjustmentQuery> {
        SellingPlanAllocationPriceAdjustmentQuery(StringBuilder q) { super(q); }
        public SellingPlanAllocationPriceAdjustmentQuery compareAtPrice(MoneyV2QueryDefinition d) {
            return add("compareAtPrice", sel(MoneyV2Query::new, d::define));
        }
        public SellingPlanAllocationPriceAdjustmentQuery perDeliveryPrice(MoneyV2QueryDefinition d) {
            return add("perDeliveryPrice", sel(MoneyV2Query::new, d::define));
        }
        public SellingPlanAllocationPriceAdjustmentQuery price(MoneyV2QueryDefinition d) { return add("price", sel(MoneyV2Query::new, d::define)); }
    }
    public static class SellingPlanAllocationPriceAdjustment extends AbstractResponse {
        public MoneyV2 getCompareAtPrice() { return get("compareAtPrice"); }
        public MoneyV2 getPerDeliveryPrice() { return get("perDeliveryPrice"); }
        public MoneyV2 getPrice() { return get("price"); }
    }

    public interface SellingPlanAllocationConnectionQueryDefinition { void define(SellingPlanAllocationConnectionQuery _queryBuilder); }
    public static class SellingPlanAllocationConnectionQuery extends Query<SellingPlanAllocationConnectionQuery> {
        SellingPlanAllocationConnectionQuery(StringBuilder q) { super(q); }
        public SellingPlanAllocationConnectionQuery edges(SellingPlanAllocationEdgeQueryDefinition d) {
            return add("edges", sel(SellingPlanAllocationEdgeQuery::new, d::define));
        }
    }
    public static class SellingPlanAllocationConnection extends AbstractResponse {
        public List<SellingPlanAllocationEdge> getEdges() { return get("edges"); }
    }

    public interface SellingPlanAllocationEdgeQueryDefinition { void define(SellingPlanAllocationEdgeQuery _queryBuilder); }
    public static class SellingPlanAllocationEdgeQuery extends Query<SellingPlanAllocationEdgeQuery> {
        SellingPlanAllocationEdgeQuery(StringBuilder q) { super(q); }
        public SellingPlanAllocationEdgeQuery node(SellingPlanAllocationQueryDefinition d) {
            return add("node", sel(SellingPlanAllocationQuery::new, d::define));
        }
    }
    public static class SellingPlanAllocationEdge extends AbstractResponse {
        public SellingPlanAllocation getNode() { return get("node"); }
    }

    public interface SellingPlanQueryDefinition { void define(SellingPlanQuery _queryBuilder); }
    public static class SellingPlanQuery extends Query<SellingPlanQuery> {
        SellingPlanQuery(StringBuilder q) { super(q); add("id"); }
        public SellingPlanQuery name() { return add("name"); }
        public SellingPlanQuery options(SellingPlanOptionQueryDefinition d) { return add("options", sel(SellingPlanOptionQuery::new, d::define)); }
        public SellingPlanQuery priceAdjustments(SellingPlanPriceAdjustmentQueryDefinition d) {
            return add("priceAdjustments", sel(SellingPlanPriceAdjustmentQuery::new, d::define));
        }
    }
    public static class SellingPlan extends AbstractResponse {
        public ID getId() { return get("id"); }
        public String getName() { return get("name"); }
        public List<SellingPlanOption> getOptions() { return get("options"); }
        public List<SellingPlanPriceAdjustment> getPriceAdjustments() { return get("priceAdjustments"); }
    }

    public interface SellingPlanOptionQueryDefinition { void define(SellingPlanOptionQuery _queryBuilder); }
    public static class SellingPlanOptionQuery extends Query<SellingPlanOptionQuery> {
        SellingPlanOptionQuery(StringBuilder q) { super(q); }
        public SellingPlanOptionQuery name() { return add("name"); }
        public SellingPlanOptionQuery value() { return add("value"); }
    }
    public static class SellingPlanOption extends AbstractResponse {
        public String getName() { return get("name"); }
        public String getValue() { return get("value"); }
    }

    public interface SellingPlanPriceAdjustmentQueryDefinition { void define(SellingPlanPriceAdjustmentQuery _queryBuilder); }
    public static class SellingPlanPriceAdjustmentQuery extends Query<SellingPlanPriceAdjustmentQuery> {
        SellingPlanPriceAdjustmentQuery(StringBuilder q) { super(q); }
        public SellingPlanPriceAdjustmentQuery adjustmentValue(SellingPlanPriceAdjustmentValueQueryDefinition d) {
            return add("adjustmentValue", sel(SellingPlanPriceAdjustmentValueQuery::new, d::define));
        }
    }
    public static class SellingPlanPriceAdjustment extends AbstractResponse {
        public SellingPlanPriceAdjustmentValue getAdjustmentValue() { return get("adjustmentValue"); }
    }

    public interface SellingPlanFixedAmountPriceAdjustmentQueryDefinition { void define(SellingPlanFixedAmountPriceAdjustmentQuery _queryBuilder); }
    public static class SellingPlanFixedAmountPriceAdjustmentQuery extends Query<SellingPlanFixedAmountPriceAdjustmentQuery> {
        SellingPlanFixedAmountPriceAdjustmentQuery(StringBuilder q) { super(q); }
        public SellingPlanFixedAmountPriceAdjustmentQuery adjustmentAmount(MoneyV2QueryDefinition d) {
            return add("adjustmentAmount", sel(MoneyV2Query::new, d::define));
        }
    }
    public static class SellingPlanFixedAmountPriceAdjustment extends AbstractResponse implements SellingPlanPriceAdjustmentValue {
        public MoneyV2 getAdjustmentAmount() { return get("adjustmentAmount"); }
    }

    public interface SellingPlanFixedPriceAdjustmentQueryDefinition { void define(SellingPlanFixedPriceAdjustmentQuery _queryBuilder); }
    public static class SellingPlanFixedPriceAdjustmentQuery extends Query<SellingPlanFixedPriceAdjustmentQuery> {
        SellingPlanFixedPriceAdjustmentQuery(StringBuilder q) { super(q); }
        public SellingPlanFixedPriceAdjustmentQuery price(MoneyV2QueryDefinition d) { return add("price", sel(MoneyV2Query::new, d::define)); }
    }
    public static class SellingPlanFixedPriceAdjustment extends AbstractResponse implements SellingPlanPriceAdjustmentValue {
        public MoneyV2 getPrice() { return get("price"); }
    }

    public interface SellingPlanPercentagePriceAdjustmentQueryDefinition { void define(SellingPlanPercentagePriceAdjustmentQuery _queryBuilder); }
    public static class SellingPlanPercentagePriceAdjustmentQuery extends Query<SellingPlanPercentagePriceAdjustmentQuery> {
        SellingPlanPercentagePriceAdjustmentQuery(StringBuilder q) { super(q); }
        public SellingPlanPercentagePriceAdjustmentQuery adjustmentPercentage() { return add("adjustmentPercentage"); }
    }
    public static class SellingPlanPercentagePriceAdjustment extends AbstractResponse implements SellingPlanPriceAdjustmentValue {
        public Double getAdjustmentPercentage() { return get("adjustmentPercentage"); }
    }

    public interface SellingPlanConnectionQueryDefinition { void define(SellingPlanConnectionQuery _queryBuilder); }
    public static class SellingPlanConnectionQuery extends Query<SellingPlanConnectionQuery> {
        SellingPlanConnectionQuery(StringBuilder q) { super(q); }
        public SellingPlanConnectionQuery edges(SellingPlanEdgeQueryDefinition d) { return add("edges", sel(SellingPlanEdgeQuery::new, d::define)); }
    }
    public static class SellingPlanConnection extends AbstractResponse {
        public List<SellingPlanEdge> getEdges() { return get("edges"); }
    }

    public interface SellingPlanEdgeQueryDefinition { void define(SellingPlanEdgeQuery _queryBuilder); }
    public static class SellingPlanEdgeQuery extends Query<SellingPlanEdgeQuery> {
        SellingPlanEdgeQuery(StringBuilder q) { super(q); }
        public SellingPlanEdgeQuery node(SellingPlanQueryDefinition d) { return add("node", sel(SellingPlanQuery::new, d::define)); }
    }
    public static class SellingPlanEdge extends AbstractResponse {
        public SellingPlan getNode() { return get("node"); }
    }

    public interface SellingPlanGroupQueryDefinition { void define(SellingPlanGroupQuery _queryBuilder); }
    public static class SellingPlanGroupQuery extends Query<SellingPlanGroupQuery> {
        SellingPlanGroupQuery(StringBuilder q) { super(q); }
        public SellingPlanGroupQuery name() { return add("name"); }
        public SellingPlanGroupQuery sellingPlans(ConnectionArgumentsDefinition a, SellingPlanConnectionQueryDefinition d) {
            return add("sellingPlans", paging(a), sel(SellingPlanConnectionQuery::new, d::define));
        }
    }
    public static class SellingPlanGroup extends AbstractResponse {
        public String getName() { return get("name"); }
        public SellingPlanConnection getSellingPlans() { return get("sellingPlans"); }
    }

    public interface SellingPlanGroupConnectionQueryDefinition { void define(SellingPlanGroupConnectionQuery _queryBuilder); }
    public static class SellingPlanGroupConnectionQuery extends Query<SellingPlanGroupConnectionQuery> {
        SellingPlanGroupConnectionQuery(StringBuilder q) { super(q); }
        public SellingPlanGroupConnectionQuery edges(SellingPlanGroupEdgeQueryDefinition d) {
            return add("edges", sel(SellingPlanGroupEdgeQuery::new, d::define));
        }
    }
    public static class SellingPlanGroupConnection extends AbstractResponse {
        public List<SellingPlanGroupEdge> getEdges() { return get("edges"); }
    }

    public interface SellingPlanGroupEdgeQueryDefinition { void define(SellingPlanGroupEdgeQuery _queryBuilder); }
    public static class SellingPlanGroupEdgeQuery extends Query<SellingPlanGroupEdgeQuery> {
        SellingPlanGroupEdgeQuery(StringBuilder q) { super(q); }
        public SellingPlanGroupEdgeQuery node(SellingPlanGroupQueryDefinition d) { return add("node", sel(SellingPlanGroupQuery::new, d::define)); }
    }
    public static class SellingPlanGroupEdge extends AbstractResponse {
        public SellingPlanGroup getNode() { return get("node"); }
    }

    // ---------------------------------------------------------------- products

    public interface ProductQueryDefinition { void define(ProductQuery _queryBuilder); }
    public static class ProductQuery extends Query<ProductQuery> {
        ProductQuery(StringBuilder q) { super(q); add("id"); }
        public ProductQuery availableForSale() { return add("availableForSale"); }
        public ProductQuery collections(ConnectionArgumentsDefinition a, CollectionConnectionQueryDefinition d) {
            return add("collections", paging(a), sel(CollectionConnectionQuery::new, d::define));
        }
        public ProductQuery createdAt() { return add("createdAt"); }
        public ProductQuery descriptionHtml() { return add("descriptionHtml"); }
        public ProductQuery featuredImage(ImageQueryDefinition d) { return add("featuredImage", sel(ImageQuery::new, d::define)); }
        public ProductQuery handle() { return add("handle"); }
        public ProductQuery images(ConnectionArgumentsDefinition a, ImageConnectionQueryDefinition d) {
            return add("images", paging(a), sel(ImageConnectionQuery::new, d::define));
        }
        public ProductQuery media(ConnectionArgumentsDefinition a, MediaConnectionQueryDefinition d) {
            return add("media", paging(a), sel(MediaConnectionQuery::new, d::define));
        }
        public ProductQuery metafields(List<HasMetafieldsIdentifier> identifiers, MetafieldQueryDefinition d) {
            return add("metafields", args("identifiers", identifiers), sel(MetafieldQuery::new, d::define));
        }
        public ProductQuery onlineStoreUrl() { return add("onlineStoreUrl"); }
        public ProductQuery options(ProductOptionQueryDefinition d) { return add("options", sel(ProductOptionQuery::new, d::define)); }
        public ProductQuery productType() { return add("productType"); }
        public ProductQuery publishedAt() { return add("publishedAt"); }
        public ProductQuery requiresSellingPlan() { return add("requiresSellingPlan"); }
        public ProductQuery sellingPlanGroups(ConnectionArgumentsDefinition a, SellingPlanGroupConnectionQueryDefinition d) {
            return add("sellingPlanGroups", paging(a), sel(SellingPlanGroupConnectionQuery::new, d::define));
        }
        public ProductQuery tags() { return add("tags"); }
        public ProductQuery title() { return add("title"); }
        public ProductQuery updatedAt() { return add("updatedAt"); }
        public ProductQuery variants(ConnectionArgumentsDefinition a, ProductVariantConnectionQueryDefinition d) {
            return add("variants", paging(a), sel(ProductVariantConnectionQuery::new, d::define));
        }
        public ProductQuery vendor() { return add("vendor"); }
    }
    public static class Product extends AbstractResponse implements Node {
        public Boolean getAvailableForSale() { return get("availableForSale"); }
        public CollectionConnection getCollections() { return get("collections"); }
        public DateTime getCreatedAt() { return get("createdAt"); }
        public String getDescriptionHtml() { return get("descriptionHtml"); }
        public Image getFeaturedImage() { return get("featuredImage"); }
        public String getHandle() { return get("handle"); }
        public ID getId() { return get("id"); }
        public ImageConnection getImages() { return get("images"); }
        public MediaConnection getMedia() { return get("media"); }
        public List<Metafield> getMetafields() { return get("metafields"); }
        public String getOnlineStoreUrl() { return get("onlineStoreUrl"); }
        public List<ProductOption> getOptions() { return get("options"); }
        public String getProductType() { return get("productType"); }
        public DateTime getPublishedAt() { return get("publishedAt"); }
        public Boolean getRequiresSellingPlan() { return get("requiresSellingPlan"); }
        public SellingPlanGroupConnection getSellingPlanGroups() { return get("sellingPlanGroups"); }
        public List<String> getTags() { return get("tags"); }
        public String getTitle() { return get("title"); }
        public DateTime getUpdatedAt() { return get("updatedAt"); }
        public ProductVariantConnection getVariants() { return get("variants"); }
        public String getVendor() { return get("vendor"); }
    }

    public interface ProductConnectionQueryDefinition { void define(ProductConnectionQuery _queryBuilder); }
    public static class ProductConnectionQuery extends Query<ProductConnectionQuery> {
        ProductConnectionQuery(StringBuilder q) { super(q); }
        public ProductConnectionQuery edges(ProductEdgeQueryDefinition d) { return add("edges", sel(ProductEdgeQuery::new, d::define)); }
        public ProductConnectionQuery filters(FilterQueryDefinition d) { return add("filters", sel(FilterQuery::new, d::define)); }
        public ProductConnectionQuery pageInfo(PageInfoQueryDefinition d) { return add("pageInfo", sel(PageInfoQuery::new, d::define)); }
    }
    public static class ProductConnection extends AbstractResponse {
        public List<ProductEdge> getEdges() { return get("edges"); }
        public List<Filter> getFilters() { return get("filters"); }
        public PageInfo getPageInfo() { return get("pageInfo"); }
    }

    public interface ProductEdgeQueryDefinition { void define(ProductEdgeQuery _queryBuilder); }
    public static class ProductEdgeQuery extends Query<ProductEdgeQuery> {
        ProductEdgeQuery(StringBuilder q) { super(q); }
        public ProductEdgeQuery cursor() { return add("cursor"); }
        public ProductEdgeQuery node(ProductQueryDefinition d) { return add("node", sel(ProductQuery::new, d::define)); }
    }
    public static class ProductEdge extends AbstractResponse {
        public String getCursor() { return get("cursor"); }
        public Product getNode() { return get("node"); }
    }

    public interface PageInfoQueryDefinition { void define(PageInfoQuery _queryBuilder); }
    public static class PageInfoQuery extends Query<PageInfoQuery> {
        PageInfoQuery(StringBuilder q) { super(q); }
        public PageInfoQuery hasNextPage() { return add("hasNextPage"); }
    }
    public static class PageInfo extends AbstractResponse {
        public Boolean getHasNextPage() { return get("hasNextPage"); }
    }

    public interface ProductOptionQueryDefinition { void define(ProductOptionQuery _queryBuilder); }
    public static class ProductOptionQuery extends Query<ProductOptionQuery> {
        ProductOptionQuery(StringBuilder q) { super(q); add("id"); }
        public ProductOptionQuery name() { return add("name"); }
        public ProductOptionQuery values() { return add("values"); }
    }
    public static class ProductOption extends AbstractResponse {
        public ID getId() { return get("id"); }
        public String getName() { return get("name"); }
        public List<String> getValues() { return get("values"); }
    }

    public interface ProductVariantQueryDefinition { void define(ProductVariantQuery _queryBuilder); }
    public static class ProductVariantQuery extends Query<ProductVariantQuery> {
        ProductVariantQuery(StringBuilder q) { super(q); add("id"); }
        public ProductVariantQuery availableForSale() { return add("availableForSale"); }
        public ProductVariantQuery compareAtPrice(MoneyV2QueryDefinition d) { return add("compareAtPrice", sel(MoneyV2Query::new, d::define)); }
        public ProductVariantQuery currentlyNotInStock() { return add("currentlyNotInStock"); }
        public ProductVariantQuery image(ImageQueryDefinition d) { return add("image", sel(ImageQuery::new, d::define)); }
        public ProductVariantQuery metafields(List<HasMetafieldsIdentifier> identifiers, MetafieldQueryDefinition d) {
            return add("metafields", args("identifiers", identifiers), sel(MetafieldQuery::new, d::define));
        }
        public ProductVariantQuery price(MoneyV2QueryDefinition d) { return add("price", sel(MoneyV2Query::new, d::define)); }
        public ProductVariantQuery product(ProductQueryDefinition d) { return add("product", sel(ProductQuery::new, d::define)); }
        public ProductVariantQuery quantityAvailable() { return add("quantityAvailable"); }
        public ProductVariantQuery selectedOptions(SelectedOptionQueryDefinition d) {
            return add("selectedOptions", sel(SelectedOptionQuery::new, d::define));
        }
        public ProductVariantQuery sellingPlanAllocations(ConnectionArgumentsDefinition a, SellingPlanAllocationConnectionQueryDefinition d) {
            return add("sellingPlanAllocations", paging(a), sel(SellingPlanAllocationConnectionQuery::new, d::define));
        }
        public ProductVariantQuery sku() { return add("sku"); }
        public ProductVariantQuery title() { return add("title"); }
        public ProductVariantQuery weight() { return add("weight"); }
        public ProductVariantQuery weightUnit() { return add("weightUnit"); }
    }
    public static class ProductVariant extends AbstractResponse implements Node, Merchandise {
        public Boolean getAvailableForSale() { return get("availableForSale"); }
        public MoneyV2 getCompareAtPrice() { return get("compareAtPrice"); }
        public Boolean getCurrentlyNotInStock() { return get("currentlyNotInStock"); }
        public ID getId() { return get("id"); }
        public Image getImage() { return get("image"); }
        public List<Metafield> getMetafields() { return get("metafields"); }
        public MoneyV2 getPrice() { return get("price"); }
        public Product getProduct() { return get("product"); }
        public Integer getQuantityAvailable() { return get("quantityAvailable"); }
        public List<SelectedOption> getSelectedOptions() { return get("selectedOptions"); }
        public SellingPlanAllocationConnection getSellingPlanAllocations() { return get("sellingPlanAllocations"); }
        public String getSku() { return get("sku"); }
        public String getTitle() { return get("title"); }
        public Double getWeight() { return get("weight"); }
        public WeightUnit getWeightUnit() { return get("weightUnit"); }
    }

    public interface ProductVariantConnectionQueryDefinition { void define(ProductVariantConnectionQuery _queryBuilder); }
    public static class ProductVariantConnectionQuery extends Query<ProductVariantConnectionQuery> {
        ProductVariantConnectionQuery(StringBuilder q) { super(q); }
        public ProductVariantConnectionQuery edges(ProductVariantEdgeQueryDefinition d) {
            return add("edges", sel(ProductVariantEdgeQuery::new, d::define));
        }
    }
    public static class ProductVariantConnection extends AbstractResponse {
        public List<ProductVariantEdge> getEdges() { return get("edges"); }
    }

    public interface ProductVariantEdgeQueryDefinition { void define(ProductVariantEdgeQuery _queryBuilder); }
    public static class ProductVariantEdgeQuery extends Query<ProductVariantEdgeQuery> {
        ProductVariantEdgeQuery(StringBuilder q) { super(q); }
        public ProductVariantEdgeQuery node(ProductVariantQueryDefinition d) { return add("node", sel(ProductVariantQuery::new, d::define)); }
    }
    public static class ProductVariantEdge extends AbstractResponse {
        public ProductVariant getNode() { return get("node"); }
    }

    public interface SelectedOptionQueryDefinition { void define(SelectedOptionQuery _queryBuilder); }
    public static class SelectedOptionQuery extends Query<SelectedOptionQuery> {
        SelectedOptionQuery(StringBuilder q) { super(q); }
        public SelectedOptionQuery name() { return add("name"); }
        public SelectedOptionQuery value() { return add("value"); }
    }
    public static class SelectedOption extends AbstractResponse {
        /**
         * name can be selected, but there is no getName here; the SDK's SelectedOption has one.
         */
        public String getValue() { return get("value"); }
    }

    public interface MetafieldQueryDefinition { void define(MetafieldQuery _queryBuilder); }
    public static class MetafieldQuery extends Query<MetafieldQuery> {
        MetafieldQuery(StringBuilder q) { super(q); add("id"); }
        public MetafieldQuery key() { return add("key"); }
        public MetafieldQuery namespace() { return add("namespace"); }
        public MetafieldQuery type() { return add("type"); }
        public MetafieldQuery value() { return add("value"); }
    }
    public static class Metafield extends AbstractResponse {
        public ID getId() { return get("id"); }
        public String getKey() { return get("key"); }
        public String getNamespace() { return get("namespace"); }
        public String getType() { return get("type"); }
        public String getValue() { return get("value"); }
    }

    public interface FilterQueryDefinition { void define(FilterQuery _queryBuilder); }
    public static class FilterQuery extends Query<FilterQuery> {
        FilterQuery(StringBuilder q) { super(q); }
        public FilterQuery id() { return add("id"); }
        public FilterQuery label() { return add("label"); }
        public FilterQuery type() { return add("type"); }
        public FilterQuery values(FilterValueQueryDefinition d) { return add("values", sel(FilterValueQuery::new, d::define)); }
    }
    public static class Filter extends AbstractResponse {
        public String getId() { return get("id"); }
        public String getLabel() { return get("label"); }
        public FilterType getType() { return get("type"); }
        public List<FilterValue> getValues() { return get("values"); }
    }

    public interface FilterValueQueryDefinition { void define(FilterValueQuery _queryBuilder); }
    public static class FilterValueQuery extends Query<FilterValueQuery> {
        FilterValueQuery(StringBuilder q) { super(q); }
        public FilterValueQuery id() { return add("id"); }
        public FilterValueQuery input() { return add("input"); }
        public FilterValueQuery label() { return add("label"); }
    }
    /** input is the filter's JSON text, e.g. {"available":true}. */
    public static class FilterValue extends AbstractResponse {
        public String getId() { return get("id"); }
        public String getInput() { return get("input"); }
        public String getLabel() { return get("label"); }
    }

    // ---------------------------------------------------------------- images and media

    public interface ImageQueryDefinition { void define(ImageQuery _queryBuilder); }
    public static class ImageQuery extends Query<ImageQuery> {
        ImageQuery(StringBuilder q) { super(q); }

        public interface UrlArgumentsDefinition { void define(UrlArguments args); }
        public static class UrlArguments extends ArgumentsBuilder<UrlArguments> {
            UrlArguments(Arguments a) { super(a); }
            public UrlArguments transform(ImageTransformInput value) { return put("transform", value); }
        }

        public ImageQuery altText() { return add("altText"); }
        public ImageQuery id() { return add("id"); }
        public ImageQuery originalSrc() { return add("originalSrc"); }
        public ImageQuery url(UrlArgumentsDefinition a) { return add("url", b -> a.define(new UrlArguments(b)), null); }
    }
    public static class Image extends AbstractResponse {
        /**
         * altText can be selected, but there is no getAltText here; the SDK's Image has one.
         */
        public ID getId() { return get("id"); }
        public String getOriginalSrc() { return get("originalSrc"); }
        public String getUrl() { return get("url"); }
    }

    public interface ImageConnectionQueryDefinition { void define(ImageConnectionQuery _queryBuilder); }
    public static class ImageConnectionQuery extends Query<ImageConnectionQuery> {
        ImageConnectionQuery(StringBuilder q) { super(q); }
        public ImageConnectionQuery edges(ImageEdgeQueryDefinition d) { return add("edges", sel(ImageEdgeQuery::new, d::define)); }
    }
    public static class ImageConnection extends AbstractResponse {
        public List<ImageEdge> getEdges() { return get("edges"); }
    }

    public interface ImageEdgeQueryDefinition { void define(ImageEdgeQuery _queryBuilder); }
    public static class ImageEdgeQuery extends Query<ImageEdgeQuery> {
        ImageEdgeQuery(StringBuilder q) { super(q); }
        public ImageEdgeQuery node(ImageQueryDefinition d) { return add("node", sel(ImageQuery::new, d::define)); }
    }
    public static class ImageEdge extends AbstractResponse {
        public Image getNode() { return get("node"); }
    }

    public interface MediaConnectionQueryDefinition { void define(MediaConnectionQuery _queryBuilder); }
    public static class MediaConnectionQuery extends Query<MediaConnectionQuery> {
        MediaConnectionQuery(StringBuilder q) { super(q); }
        public MediaConnectionQuery edges(MediaEdgeQueryDefinition d) { return add("edges", sel(MediaEdgeQuery::new, d::define)); }
    }
    public static class MediaConnection extends AbstractResponse {
        public List<MediaEdge> getEdges() { return get("edges"); }
    }

    public interface MediaEdgeQueryDefinition { void define(MediaEdgeQuery _queryBuilder); }
    public static class MediaEdgeQuery extends Query<MediaEdgeQuery> {
        MediaEdgeQuery(StringBuilder q) { super(q); }
        public MediaEdgeQuery node(MediaQueryDefinition d) { return add("node", sel(MediaQuery::new, d::define)); }
    }
    public static class MediaEdge extends AbstractResponse {
        public Media getNode() { return get("node"); }
    }

    public interface MediaImageQueryDefinition { void define(MediaImageQuery _queryBuilder); }
    public static class MediaImageQuery extends Query<MediaImageQuery> {
        MediaImageQuery(StringBuilder q) { super(q); }
        public MediaImageQuery image(ImageQueryDefinition d) { return add("image", sel(ImageQuery::new, d::define)); }
    }
    public static class MediaImage extends AbstractResponse implements Media {
        public Image getImage() { return get("image"); }
    }

    public interface ExternalVideoQueryDefinition { void define(ExternalVideoQuery _queryBuilder); }
    public static class ExternalVideoQuery extends Query<ExternalVideoQuery> {
        ExternalVideoQuery(StringBuilder q) { super(q); }
        public ExternalVideoQuery host() { return add("host"); }
        public ExternalVideoQuery originUrl() { return add("originUrl"); }
        public ExternalVideoQuery previewImage(ImageQueryDefinition d) { return add("previewImage", sel(ImageQuery::new, d::define)); }
    }
    public static class ExternalVideo extends AbstractResponse implements Media {
        public MediaHost getHost() { return get("host"); }
        public ID getId() { return get("id"); }
        public String getOriginUrl() { return get("originUrl"); }
        public Image getPreviewImage() { return get("previewImage"); }
    }

    public interface VideoQueryDefinition { void define(VideoQuery _queryBuilder); }
    public static class VideoQuery extends Query<VideoQuery> {
        VideoQuery(StringBuilder q) { super(q); }
        public VideoQuery previewImage(ImageQueryDefinition d) { return add("previewImage", sel(ImageQuery::new, d::define)); }
        public VideoQuery sources(VideoSourceQueryDefinition d) { return add("sources", sel(VideoSourceQuery::new, d::define)); }
    }
    public static class Video extends AbstractResponse implements Media {
        public ID getId() { return get("id"); }
        public Image getPreviewImage() { return get("previewImage"); }
        public List<VideoSource> getSources() { return get("sources"); }
    }

    public interface VideoSourceQueryDefinition { void define(VideoSourceQuery _queryBuilder); }
    public static class VideoSourceQuery extends Query<VideoSourceQuery> {
        VideoSourceQuery(StringBuilder q) { super(q); }
        public VideoSourceQuery url() { return add("url"); }
    }
    public static class VideoSource extends AbstractResponse {
        public String getUrl() { return get("url"); }
    }

    // ---------------------------------------------------------------- collections

    public interface CollectionQueryDefinition { void define(CollectionQuery _queryBuilder); }
    public static class CollectionQuery extends Query<CollectionQuery> {
        CollectionQuery(StringBuilder q) { super(q); add("id"); }

        public interface ProductsArgumentsDefinition { void define(ProductsArguments args); }
        /**
         * The SDK's arguments for a collection's products also take last and before.
         */
        public static class ProductsArguments extends ArgumentsBuilder<ProductsArguments> {
            ProductsArguments(Arguments a) { super(a); }
            public ProductsArguments first(Integer value) { return put("first", value); }
            public ProductsArguments after(String value) { return put("after", value); }
            public ProductsArguments filters(List<ProductFilter> value) { return put("filters", value); }
            public ProductsArguments reverse(Boolean value) { return put("reverse", value); }
            public ProductsArguments sortKey(ProductCollectionSortKeys value) { return put("sortKey", value); }
        }

        public CollectionQuery handle() { return add("handle"); }
        public CollectionQuery metafields(List<HasMetafieldsIdentifier> identifiers, MetafieldQueryDefinition d) {
            return add("metafields", args("identifiers", identifiers), sel(MetafieldQuery::new, d::define));
        }
        public CollectionQuery products(ProductsArgumentsDefinition a, ProductConnectionQueryDefinition d) {
            return add("products", b -> a.define(new ProductsArguments(b)), sel(ProductConnectionQuery::new, d::define));
        }
        public CollectionQuery title() { return add("title"); }
    }
    public static class Collection extends AbstractResponse {
        public String getHandle() { return get("handle"); }
        public ID getId() { return get("id"); }
        public List<Metafield> getMetafields() { return get("metafields"); }
        public ProductConnection getProducts() { return get("products"); }
        public String getTitle() { return get("title"); }
    }

    public interface CollectionConnectionQueryDefinition { void define(CollectionConnectionQuery _queryBuilder); }
    public static class CollectionConnectionQuery extends Query<CollectionConnectionQuery> {
        CollectionConnectionQuery(StringBuilder q) { super(q); }
        public CollectionConnectionQuery edges(CollectionEdgeQueryDefinition d) { return add("edges", sel(CollectionEdgeQuery::new, d::define)); }
    }
    public static class CollectionConnection extends AbstractResponse {
        public List<CollectionEdge> getEdges() { return get("edges"); }
    }

    public interface CollectionEdgeQueryDefinition { void define(CollectionEdgeQuery _queryBuilder); }
    public static class CollectionEdgeQuery extends Query<CollectionEdgeQuery> {
        CollectionEdgeQuery(StringBuilder q) { super(q); }
        public CollectionEdgeQuery node(CollectionQueryDefinition d) { return add("node", sel(CollectionQuery::new, d::define)); }
    }
    public static class CollectionEdge extends AbstractResponse {
        public Collection getNode() { return get("node"); }
    }

    // ---------------------------------------------------------------- shop and localization

    public interface ShopQueryDefinition { void define(ShopQuery _queryBuilder); }
    public static class ShopQuery extends Query<ShopQuery> {
        ShopQuery(StringBuilder q) { super(q); }
        public ShopQuery name() { return add("name"); }
        public ShopQuery moneyFormat() { return add("moneyFormat"); }
        public ShopQuery paymentSettings(PaymentSettingsQueryDefinition d) {
            return add("paymentSettings", sel(PaymentSettingsQuery::new, d::define));
        }
        public ShopQuery privacyPolicy(ShopPolicyQueryDefinition d) { return add("privacyPolicy", sel(ShopPolicyQuery::new, d::define)); }
        public ShopQuery refundPolicy(ShopPolicyQueryDefinition d) { return add("refundPolicy", sel(ShopPolicyQuery::new, d::define)); }
        public ShopQuery shippingPolicy(ShopPolicyQueryDefinition d) { return add("shippingPolicy", sel(ShopPolicyQuery::new, d::define)); }
        public ShopQuery subscriptionPolicy(ShopPolicyQueryDefinition d) { return add("subscriptionPolicy", sel(ShopPolicyQuery::new, d::define)); }
        public ShopQuery termsOfService(ShopPolicyQueryDefinition d) { return add("termsOfService", sel(ShopPolicyQuery::new, d::define)); }
    }
    public static class Shop extends AbstractResponse {
        public String getName() { return get("name"); }
        public String getMoneyFormat() { return get("moneyFormat"); }
        public PaymentSettings getPaymentSettings() { return get("paymentSettings"); }
        public ShopPolicy getPrivacyPolicy() { return get("privacyPolicy"); }
        public ShopPolicy getRefundPolicy() { return get("refundPolicy"); }
        public ShopPolicy getShippingPolicy() { return get("shippingPolicy"); }
        public ShopPolicy getSubscriptionPolicy() { return get("subscriptionPolicy"); }
        public ShopPolicy getTermsOfService() { return get("termsOfService"); }
    }

    public interface PaymentSettingsQueryDefinition { void define(PaymentSettingsQuery _queryBuilder); }
    public static class PaymentSettingsQuery extends Query<PaymentSettingsQuery> {
        PaymentSettingsQuery(StringBuilder q) { super(q); }
        public PaymentSettingsQuery acceptedCardBrands() { return add("acceptedCardBrands"); }
        public PaymentSettingsQuery cardVaultUrl() { return add("cardVaultUrl"); }
        public PaymentSettingsQuery countryCode() { return add("countryCode"); }
    }
    public static class PaymentSettings extends AbstractResponse {
        public List<CardBrand> getAcceptedCardBrands() { return get("acceptedCardBrands"); }
        public String getCardVaultUrl() { return get("cardVaultUrl"); }
        public CountryCode getCountryCode() { return get("countryCode"); }
    }

    /** A shop policy (also the subscription policy). */
    public interface ShopPolicyQueryDefinition { void define(ShopPolicyQuery _queryBuilder); }
    public static class ShopPolicyQuery extends Query<ShopPolicyQuery> {
        ShopPolicyQuery(StringBuilder q) { super(q); }
        public ShopPolicyQuery body() { return add("body"); }
        public ShopPolicyQuery handle() { return add("handle"); }
        public ShopPolicyQuery title() { return add("title"); }
        public ShopPolicyQuery url() { return add("url"); }
    }
    public static class ShopPolicy extends AbstractResponse {
        public String getBody() { return get("body"); }
        public String getHandle() { return get("handle"); }
        public String getTitle() { return get("title"); }
        public String getUrl() { return get("url"); }
    }

    public interface LocalizationQueryDefinition { void define(LocalizationQuery _queryBuilder); }
    public static class LocalizationQuery extends Query<LocalizationQuery> {
        LocalizationQuery(StringBuilder q) { super(q); }
        public LocalizationQuery availableCountries(CountryQueryDefinition d) { return add("availableCountries", sel(CountryQuery::new, d::define)); }
        public LocalizationQuery country(CountryQueryDefinition d) { return add("country", sel(CountryQuery::new, d::define)); }
    }
    public static class Localization extends AbstractResponse {
        public List<Country> getAvailableCountries() { return get("availableCountries"); }
        public Country getCountry() { return get("country"); }
    }

    public interface CountryQueryDefinition { void define(CountryQuery _queryBuilder); }
    public static class CountryQuery extends Query<CountryQuery> {
        CountryQuery(StringBuilder q) { super(q); }
        public CountryQuery currency(CurrencyQueryDefinition d) { return add("currency", sel(CurrencyQuery::new, d::define)); }
        public CountryQuery isoCode() { return add("isoCode"); }
        public CountryQuery name() { return add("name"); }
        public CountryQuery unitSystem() { return add("unitSystem"); }
    }
    public static class Country extends AbstractResponse {
        /**
         * unitSystem can be selected, but there is no getUnitSystem here; the SDK's Country has
         * one.
         */
        public Currency getCurrency() { return get("currency"); }
        public CountryCode getIsoCode() { return get("isoCode"); }
        public String getName() { return get("name"); }
    }

    public interface CurrencyQueryDefinition { void define(CurrencyQuery _queryBuilder); }
    public static class CurrencyQuery extends Query<CurrencyQuery> {
        CurrencyQuery(StringBuilder q) { super(q); }
        public CurrencyQuery isoCode() { return add("isoCode"); }
        public CurrencyQuery name() { return add("name"); }
        public CurrencyQuery symbol() { return add("symbol"); }
    }
    public static class Currency extends AbstractResponse {
        public CurrencyCode getIsoCode() { return get("isoCode"); }
        public String getName() { return get("name"); }
        public String getSymbol() { return get("symbol"); }
    }

    // ---------------------------------------------------------------- customers and orders

    public interface CustomerAccessTokenQueryDefinition { void define(CustomerAccessTokenQuery _queryBuilder); }
    public static class CustomerAccessTokenQuery extends Query<CustomerAccessTokenQuery> {
        CustomerAccessTokenQuery(StringBuilder q) { super(q); }
        public CustomerAccessTokenQuery accessToken() { return add("accessToken"); }
        public CustomerAccessTokenQuery expiresAt() { return add("expiresAt"); }
    }
    public static class CustomerAccessToken extends AbstractResponse {
        public String getAccessToken() { return get("accessToken"); }
        public DateTime getExpiresAt() { return get("expiresAt"); }
    }

    public interface CustomerQueryDefinition { void define(CustomerQuery _queryBuilder); }
    public static class CustomerQuery extends Query<CustomerQuery> {
        CustomerQuery(StringBuilder q) { super(q); add("id"); }
        public CustomerQuery addresses(ConnectionArgumentsDefinition a, MailingAddressConnectionQueryDefinition d) {
            return add("addresses", paging(a), sel(MailingAddressConnectionQuery::new, d::define));
        }
        public CustomerQuery defaultAddress(MailingAddressQueryDefinition d) {
            return add("defaultAddress", sel(MailingAddressQuery::new, d::define));
        }
        public CustomerQuery email() { return add("email"); }
        public CustomerQuery firstName() { return add("firstName"); }
        public CustomerQuery lastName() { return add("lastName"); }
        public CustomerQuery orders(ConnectionArgumentsDefinition a, OrderConnectionQueryDefinition d) {
            return add("orders", paging(a), sel(OrderConnectionQuery::new, d::define));
        }
        public CustomerQuery tags() { return add("tags"); }
    }
    public static class Customer extends AbstractResponse {
        public MailingAddressConnection getAddresses() { return get("addresses"); }
        public MailingAddress getDefaultAddress() { return get("defaultAddress"); }
        public String getEmail() { return get("email"); }
        public String getFirstName() { return get("firstName"); }
        public ID getId() { return get("id"); }
        public String getLastName() { return get("lastName"); }
        public OrderConnection getOrders() { return get("orders"); }
        public List<String> getTags() { return get("tags"); }
    }

    public interface MailingAddressQueryDefinition { void define(MailingAddressQuery _queryBuilder); }
    public static class MailingAddressQuery extends Query<MailingAddressQuery> {
        MailingAddressQuery(StringBuilder q) { super(q); add("id"); }
        public MailingAddressQuery address1() { return add("address1"); }
        public MailingAddressQuery address2() { return add("address2"); }
        public MailingAddressQuery city() { return add("city"); }
        public MailingAddressQuery company() { return add("company"); }
        public MailingAddressQuery country() { return add("country"); }
        public MailingAddressQuery countryCode() { return add("countryCode"); }
        public MailingAddressQuery firstName() { return add("firstName"); }
        public MailingAddressQuery lastName() { return add("lastName"); }
        public MailingAddressQuery phone() { return add("phone"); }
        public MailingAddressQuery province() { return add("province"); }
        public MailingAddressQuery zip() { return add("zip"); }
    }
    public static class MailingAddress extends AbstractResponse {
        public String getAddress1() { return get("address1"); }
        public String getAddress2() { return get("address2"); }
        public String getCity() { return get("city"); }
        public String getCompany() { return get("company"); }
        public String getCountry() { return get("country"); }
        public String getCountryCode() { return get("countryCode"); }
        public String getFirstName() { return get("firstName"); }
        public ID getId() { return get("id"); }
        public String getLastName() { return get("lastName"); }
        public String getPhone() { return get("phone"); }
        public String getProvince() { return get("province"); }
        public String getZip() { return get("zip"); }
    }

    public interface MailingAddressConnectionQueryDefinition { void define(MailingAddressConnectionQuery _queryBuilder); }
    public static class MailingAddressConnectionQuery extends Query<MailingAddressConnectionQuery> {
        MailingAddressConnectionQuery(StringBuilder q) { super(q); }
        public MailingAddressConnectionQuery edges(MailingAddressEdgeQueryDefinition d) {
            return add("edges", sel(MailingAddressEdgeQuery::new, d::define));
        }
    }
    public static class MailingAddressConnection extends AbstractResponse {
        public List<MailingAddressEdge> getEdges() { return get("edges"); }
    }

    public interface MailingAddressEdgeQueryDefinition { void define(MailingAddressEdgeQuery _queryBuilder); }
    public static class MailingAddressEdgeQuery extends Query<MailingAddressEdgeQuery> {
        MailingAddressEdgeQuery(StringBuilder q) { super(q); }
        public MailingAddressEdgeQuery node(MailingAddressQueryDefinition d) { return add("node", sel(MailingAddressQuery::new, d::define)); }
    }
    public static class MailingAddressEdge extends AbstractResponse {
        public MailingAddress getNode() { return get("node"); }
    }

    public interface OrderQueryDefinition { void define(OrderQuery _queryBuilder); }
    public static class OrderQuery extends Query<OrderQuery> {
        OrderQuery(StringBuilder q) { super(q); add("id"); }
        public OrderQuery canceledAt() { return add("canceledAt"); }
        public OrderQuery customerUrl() { return add("customerUrl"); }
        public OrderQuery email() { return add("email"); }
        public OrderQuery financialStatus() { return add("financialStatus"); }
        public OrderQuery fulfillmentStatus() { return add("fulfillmentStatus"); }
        public OrderQuery lineItems(ConnectionArgumentsDefinition a, OrderLineItemConnectionQueryDefinition d) {
            return add("lineItems", paging(a), sel(OrderLineItemConnectionQuery::new, d::define));
        }
        public OrderQuery name() { return add("name"); }
        public OrderQuery orderNumber() { return add("orderNumber"); }
        public OrderQuery processedAt() { return add("processedAt"); }
        public OrderQuery statusUrl() { return add("statusUrl"); }
        public OrderQuery successfulFulfillments(FulfillmentQueryDefinition d) {
            return add("successfulFulfillments", sel(FulfillmentQuery::new, d::define));
        }
        public OrderQuery totalPrice(MoneyV2QueryDefinition d) { return add("totalPrice", sel(MoneyV2Query::new, d::define)); }
    }
    public static class Order extends AbstractResponse implements Node {
        public DateTime getCanceledAt() { return get("canceledAt"); }
        public String getCustomerUrl() { return get("customerUrl"); }
        public String getEmail() { return get("email"); }
        public OrderFinancialStatus getFinancialStatus() { return get("financialStatus"); }
        public OrderFulfillmentStatus getFulfillmentStatus() { return get("fulfillmentStatus"); }
        public ID getId() { return get("id"); }
        public OrderLineItemConnection getLineItems() { return get("lineItems"); }
        public String getName() { return get("name"); }
        public Integer getOrderNumber() { return get("orderNumber"); }
        public DateTime getProcessedAt() { return get("processedAt"); }
        public String getStatusUrl() { return get("statusUrl"); }
        public List<Fulfillment> getSuccessfulFulfillments() { return get("successfulFulfillments"); }
        public MoneyV2 getTotalPrice() { return get("totalPrice"); }
    }

    public interface OrderConnectionQueryDefinition { void define(OrderConnectionQuery _queryBuilder); }
    public static class OrderConnectionQuery extends Query<OrderConnectionQuery> {
        OrderConnectionQuery(StringBuilder q) { super(q); }
        public OrderConnectionQuery edges(OrderEdgeQueryDefinition d) { return add("edges", sel(OrderEdgeQuery::new, d::define)); }
        public OrderConnectionQuery pageInfo(PageInfoQueryDefinition d) { return add("pageInfo", sel(PageInfoQuery::new, d::define)); }
    }
    public static class OrderConnection extends AbstractResponse {
        public List<OrderEdge> getEdges() { return get("edges"); }
        public PageInfo getPageInfo() { return get("pageInfo"); }
    }

    public interface OrderEdgeQueryDefinition { void define(OrderEdgeQuery _queryBuilder); }
    public static class OrderEdgeQuery extends Query<OrderEdgeQuery> {
        OrderEdgeQuery(StringBuilder q) { super(q); }
        public OrderEdgeQuery cursor() { return add("cursor"); }
        public OrderEdgeQuery node(OrderQueryDefinition d) { return add("node", sel(OrderQuery::new, d::define)); }
    }
    public static class OrderEdge extends AbstractResponse {
        public String getCursor() { return get("cursor"); }
        public Order getNode() { return get("node"); }
    }

    public interface OrderLineItemQueryDefinition { void define(OrderLineItemQuery _queryBuilder); }
    public static class OrderLineItemQuery extends Query<OrderLineItemQuery> {
        OrderLineItemQuery(StringBuilder q) { super(q); }
        public OrderLineItemQuery customAttributes(AttributeQueryDefinition d) {
            return add("customAttributes", sel(AttributeQuery::new, d::define));
        }
        public OrderLineItemQuery discountedTotalPrice(MoneyV2QueryDefinition d) {
            return add("discountedTotalPrice", sel(MoneyV2Query::new, d::define));
        }
        public OrderLineItemQuery originalTotalPrice(MoneyV2QueryDefinition d) {
            return add("originalTotalPrice", sel(MoneyV2Query::new, d::define));
        }
        public OrderLineItemQuery quantity() { return add("quantity"); }
        public OrderLineItemQuery title() { return add("title"); }
        public OrderLineItemQuery variant(ProductVariantQueryDefinition d) { return add("variant", sel(ProductVariantQuery::new, d::define)); }
    }
    public static class OrderLineItem extends AbstractResponse {
        public List<Attribute> getCustomAttributes() { return get("customAttributes"); }
        public MoneyV2 getDiscountedTotalPrice() { return get("discountedTotalPrice"); }
        public MoneyV2 getOriginalTotalPrice() { return get("originalTotalPrice"); }
        public Integer getQuantity() { return get("quantity"); }
        public String getTitle() { return get("title"); }
        public ProductVariant getVariant() { return get("variant"); }
    }

    public interface OrderLineItemConnectionQueryDefinition { void define(OrderLineItemConnectionQuery _queryBuilder); }
    public static class OrderLineItemConnectionQuery extends Query<OrderLineItemConnectionQuery> {
        OrderLineItemConnectionQuery(StringBuilder q) { super(q); }
        public OrderLineItemConnectionQuery edges(OrderLineItemEdgeQueryDefinition d) {
            return add("edges", sel(OrderLineItemEdgeQuery::new, d::define));
        }
    }
    public static class OrderLineItemConnection extends AbstractResponse {
        public List<OrderLineItemEdge> getEdges() { return get("edges"); }
    }

    public interface OrderLineItemEdgeQueryDefinition { void define(OrderLineItemEdgeQuery _queryBuilder); }
    public static class OrderLineItemEdgeQuery extends Query<OrderLineItemEdgeQuery> {
        OrderLineItemEdgeQuery(StringBuilder q) { super(q); }
        public OrderLineItemEdgeQuery node(OrderLineItemQueryDefinition d) { return add("node", sel(OrderLineItemQuery::new, d::define)); }
    }
    public static class OrderLineItemEdge extends AbstractResponse {
        public OrderLineItem getNode() { return get("node"); }
    }

    public interface FulfillmentQueryDefinition { void define(FulfillmentQuery _queryBuilder); }
    public static class FulfillmentQuery extends Query<FulfillmentQuery> {
        FulfillmentQuery(StringBuilder q) { super(q); }
        public FulfillmentQuery fulfillmentLineItems(ConnectionArgumentsDefinition a, FulfillmentLineItemConnectionQueryDefinition d) {
            return add("fulfillmentLineItems", paging(a), sel(FulfillmentLineItemConnectionQuery::new, d::define));
        }
        public FulfillmentQuery trackingCompany() { return add("trackingCompany"); }
        public FulfillmentQuery trackingInfo(FulfillmentTrackingInfoQueryDefinition d) {
            return add("trackingInfo", sel(FulfillmentTrackingInfoQuery::new, d::define));
        }
    }
    public static class Fulfillment extends AbstractResponse {
        public FulfillmentLineItemConnection getFulfillmentLineItems() { return get("fulfillmentLineItems"); }
        public String getTrackingCompany() { return get("trackingCompany"); }
        public List<FulfillmentTrackingInfo> getTrackingInfo() { return get("trackingInfo"); }
    }

    public interface FulfillmentTrackingInfoQueryDefinition { void define(FulfillmentTrackingInfoQuery _queryBuilder); }
    public static class FulfillmentTrackingInfoQuery extends Query<FulfillmentTrackingInfoQuery> {
        FulfillmentTrackingInfoQuery(StringBuilder q) { super(q); }
        public FulfillmentTrackingInfoQuery number() { return add("number"); }
        public FulfillmentTrackingInfoQuery url() { return add("url"); }
    }
    public static class FulfillmentTrackingInfo extends AbstractResponse {
        public String getNumber() { return get("number"); }
        public String getUrl() { return get("url"); }
    }

    public interface FulfillmentLineItemConnectionQueryDefinition { void define(FulfillmentLineItemConnectionQuery _queryBuilder); }
    public static class FulfillmentLineItemConnectionQuery extends Query<FulfillmentLineItemConnectionQuery> {
        FulfillmentLineItemConnectionQuery(StringBuilder q) { super(q); }
        public FulfillmentLineItemConnectionQuery edges(FulfillmentLineItemEdgeQueryDefinition d) {
            return add("edges", sel(FulfillmentLineItemEdgeQuery::new, d::define));
        }
    }
    public static class FulfillmentLineItemConnection extends AbstractResponse {
        public List<FulfillmentLineItemEdge> getEdges() { return get("edges"); }
    }

    public interface FulfillmentLineItemEdgeQueryDefinition { void define(FulfillmentLineItemEdgeQuery _queryBuilder); }
    public static class FulfillmentLineItemEdgeQuery extends Query<FulfillmentLineItemEdgeQuery> {
        FulfillmentLineItemEdgeQuery(StringBuilder q) { super(q); }
        public FulfillmentLineItemEdgeQuery node(FulfillmentLineItemQueryDefinition d) {
            return add("node", sel(FulfillmentLineItemQuery::new, d::define));
        }
    }
    public static class FulfillmentLineItemEdge extends AbstractResponse {
        public FulfillmentLineItem getNode() { return get("node"); }
    }

    public interface FulfillmentLineItemQueryDefinition { void define(FulfillmentLineItemQuery _queryBuilder); }
    public static class FulfillmentLineItemQuery extends Query<FulfillmentLineItemQuery> {
        FulfillmentLineItemQuery(StringBuilder q) { super(q); }
        public FulfillmentLineItemQuery lineItem(OrderLineItemQueryDefinition d) { return add("lineItem", sel(OrderLineItemQuery::new, d::define)); }
        public FulfillmentLineItemQuery quantity() { return add("quantity"); }
    }
    public static class FulfillmentLineItem extends AbstractResponse {
        public OrderLineItem getLineItem() { return get("lineItem"); }
        public Integer getQuantity() { return get("quantity"); }
    }

    // ---------------------------------------------------------------- checkouts and payments

    public interface CheckoutQueryDefinition { void define(CheckoutQuery _queryBuilder); }
    public static class CheckoutQuery extends Query<CheckoutQuery> {
        CheckoutQuery(StringBuilder q) { super(q); add("id"); }
        public CheckoutQuery appliedGiftCards(AppliedGiftCardQueryDefinition d) {
            return add("appliedGiftCards", sel(AppliedGiftCardQuery::new, d::define));
        }
        public CheckoutQuery availableShippingRates(AvailableShippingRatesQueryDefinition d) {
            return add("availableShippingRates", sel(AvailableShippingRatesQuery::new, d::define));
        }
        public CheckoutQuery completedAt() { return add("completedAt"); }
        public CheckoutQuery currencyCode() { return add("currencyCode"); }
        public CheckoutQuery customAttributes(AttributeQueryDefinition d) { return add("customAttributes", sel(AttributeQuery::new, d::define)); }
        public CheckoutQuery lineItems(ConnectionArgumentsDefinition a, CheckoutLineItemConnectionQueryDefinition d) {
            return add("lineItems", paging(a), sel(CheckoutLineItemConnectionQuery::new, d::define));
        }
        public CheckoutQuery note() { return add("note"); }
        public CheckoutQuery order(OrderQueryDefinition d) { return add("order", sel(OrderQuery::new, d::define)); }
        public CheckoutQuery paymentDue(MoneyV2QueryDefinition d) { return add("paymentDue", sel(MoneyV2Query::new, d::define)); }
        public CheckoutQuery ready() { return add("ready"); }
        public CheckoutQuery requiresShipping() { return add("requiresShipping"); }
        public CheckoutQuery shippingAddress(MailingAddressQueryDefinition d) {
            return add("shippingAddress", sel(MailingAddressQuery::new, d::define));
        }
        public CheckoutQuery shippingDiscountAllocations(DiscountAllocationQueryDefinition d) {
            return add("shippingDiscountAllocations", sel(DiscountAllocationQuery::new, d::define));
        }
        public CheckoutQuery shippingLine(ShippingRateQueryDefinition d) { return add("shippingLine", sel(ShippingRateQuery::new, d::define)); }
        public CheckoutQuery subtotalPrice(MoneyV2QueryDefinition d) { return add("subtotalPrice", sel(MoneyV2Query::new, d::define)); }
        public CheckoutQuery taxesIncluded() { return add("taxesIncluded"); }
        public CheckoutQuery totalPrice(MoneyV2QueryDefinition d) { return add("totalPrice", sel(MoneyV2Query::new, d::define)); }
        public CheckoutQuery totalTax(MoneyV2QueryDefinition d) { return add("totalTax", sel(MoneyV2Query::new, d::define)); }
        public CheckoutQuery webUrl() { return add("webUrl"); }
    }
    public static class Checkout extends AbstractResponse implements Node {
        public List<AppliedGiftCard> getAppliedGiftCards() { return get("appliedGiftCards"); }
        public AvailableShippingRates getAvailableShippingRates() { return get("availableShippingRates"); }
        public DateTime getCompletedAt() { return get("completedAt"); }
        public CurrencyCode getCurrencyCode() { return get("currencyCode"); }
        public List<Attribute> getCustomAttributes() { return get("customAttributes"); }
        public ID getId() { return get("id"); }
        public CheckoutLineItemConnection getLineItems() { return get("lineItems"); }
        public String getNote() { return get("note"); }
        public Order getOrder() { return get("order"); }
        public MoneyV2 getPaymentDue() { return get("paymentDue"); }
        public Boolean getReady() { return get("ready"); }
        public Boolean getRequiresShipping() { return get("requiresShipping"); }
        public MailingAddress getShippingAddress() { return get("shippingAddress"); }
        public List<DiscountAllocation> getShippingDiscountAllocations() { return get("shippingDiscountAllocations"); }
        public ShippingRate getShippingLine() { return get("shippingLine"); }
        public MoneyV2 getSubtotalPrice() { return get("subtotalPrice"); }
        public Boolean getTaxesIncluded() { return get("taxesIncluded"); }
        public MoneyV2 getTotalPrice() { return get("totalPrice"); }
        public MoneyV2 getTotalTax() { return get("totalTax"); }
        public String getWebUrl() { return get("webUrl"); }
    }

    public interface CheckoutLineItemConnectionQueryDefinition { void define(CheckoutLineItemConnectionQuery _queryBuilder); }
    public static class CheckoutLineItemConnectionQuery extends Query<CheckoutLineItemConnectionQuery> {
        CheckoutLineItemConnectionQuery(StringBuilder q) { super(q); }
        public CheckoutLineItemConnectionQuery edges(CheckoutLineItemEdgeQueryDefinition d) {
            return add("edges", sel(CheckoutLineItemEdgeQuery::new, d::define));
        }
    }
    public static class CheckoutLineItemConnection extends AbstractResponse {
        public List<CheckoutLineItemEdge> getEdges() { return get("edges"); }
    }

    public interface CheckoutLineItemEdgeQueryDefinition { void define(CheckoutLineItemEdgeQuery _queryBuilder); }
    public static class CheckoutLineItemEdgeQuery extends Query<CheckoutLineItemEdgeQuery> {
        CheckoutLineItemEdgeQuery(StringBuilder q) { super(q); }
        public CheckoutLineItemEdgeQuery node(CheckoutLineItemQueryDefinition d) { return add("node", sel(CheckoutLineItemQuery::new, d::define)); }
    }
    public static class CheckoutLineItemEdge extends AbstractResponse {
        public CheckoutLineItem getNode() { return get("node"); }
    }

    public interface CheckoutLineItemQueryDefinition { void define(CheckoutLineItemQuery _queryBuilder); }
    public static class CheckoutLineItemQuery extends Query<CheckoutLineItemQuery> {
        CheckoutLineItemQuery(StringBuilder q) { super(q); add("id"); }
        public CheckoutLineItemQuery customAttributes(AttributeQueryDefinition d) {
            return add("customAttributes", sel(AttributeQuery::new, d::define));
        }
        public CheckoutLineItemQuery discountAllocations(DiscountAllocationQueryDefinition d) {
            return add("discountAllocations", sel(DiscountAllocationQuery::new, d::define));
        }
        public CheckoutLineItemQuery quantity() { return add("quantity"); }
        public CheckoutLineItemQuery title() { return add("title"); }
        public CheckoutLineItemQuery variant(ProductVariantQueryDefinition d) { return add("variant", sel(ProductVariantQuery::new, d::define)); }
    }
    public static class CheckoutLineItem extends AbstractResponse {
        public List<Attribute> getCustomAttributes() { return get("customAttributes"); }
        public List<DiscountAllocation> getDiscountAllocations() { return get("discountAllocations"); }
        public Integer getQuantity() { return get("quantity"); }
        public String getTitle() { return get("title"); }
        public ProductVariant getVariant() { return get("variant"); }
    }

    public interface AvailableShippingRatesQueryDefinition { void define(AvailableShippingRatesQuery _queryBuilder); }
    public static class AvailableShippingRatesQuery extends Query<AvailableShippingRatesQuery> {
        AvailableShippingRatesQuery(StringBuilder q) { super(q); }
        public AvailableShippingRatesQuery ready() { return add("ready"); }
        public AvailableShippingRatesQuery shippingRates(ShippingRateQueryDefinition d) {
            return add("shippingRates", sel(ShippingRateQuery::new, d::define));
        }
    }
    public static class AvailableShippingRates extends AbstractResponse {
        public Boolean getReady() { return get("ready"); }
        public List<ShippingRate> getShippingRates() { return get("shippingRates"); }
    }

    public interface ShippingRateQueryDefinition { void define(ShippingRateQuery _queryBuilder); }
    public static class ShippingRateQuery extends Query<ShippingRateQuery> {
        ShippingRateQuery(StringBuilder q) { super(q); }
        public ShippingRateQuery handle() { return add("handle"); }
        public ShippingRateQuery price(MoneyV2QueryDefinition d) { return add("price", sel(MoneyV2Query::new, d::define)); }
        public ShippingRateQuery title() { return add("title"); }
    }
    public static class ShippingRate extends AbstractResponse {
        public String getHandle() { return get("handle"); }
        public MoneyV2 getPrice() { return get("price"); }
        public String getTitle() { return get("title"); }
    }

    public interface AppliedGiftCardQueryDefinition { void define(AppliedGiftCardQuery _queryBuilder); }
    public static class AppliedGiftCardQuery extends Query<AppliedGiftCardQuery> {
        AppliedGiftCardQuery(StringBuilder q) { super(q); add("id"); }
        public AppliedGiftCardQuery amountUsed(MoneyV2QueryDefinition d) { return add("amountUsed", sel(MoneyV2Query::new, d::define)); }
        public AppliedGiftCardQuery balance(MoneyV2QueryDefinition d) { return add("balance", sel(MoneyV2Query::new, d::define)); }
        public AppliedGiftCardQuery lastCharacters() { return add("lastCharacters"); }
    }
    public static class AppliedGiftCard extends AbstractResponse {
        public MoneyV2 getAmountUsed() { return get("amountUsed"); }
        public MoneyV2 getBalance() { return get("balance"); }
        public ID getId() { return get("id"); }
        public String getLastCharacters() { return get("lastCharacters"); }
    }

    public interface DiscountAllocationQueryDefinition { void define(DiscountAllocationQuery _queryBuilder); }
    public static class DiscountAllocationQuery extends Query<DiscountAllocationQuery> {
        DiscountAllocationQuery(StringBuilder q) { super(q); }
        public DiscountAllocationQuery allocatedAmount(MoneyV2QueryDefinition d) { return add("allocatedAmount", sel(MoneyV2Query::new, d::define)); }
        public DiscountAllocationQuery discountApplication(DiscountApplicationQueryDefinition d) {
            return add("discountApplication", sel(DiscountApplicationQuery::new, d::define));
        }
    }
    public static class DiscountAllocation extends AbstractResponse {
        public MoneyV2 getAllocatedAmount() { return get("allocatedAmount"); }
        public DiscountApplication getDiscountApplication() { return get("discountApplication"); }
    }

    public interface AutomaticDiscountApplicationQueryDefinition { void define(AutomaticDiscountApplicationQuery _queryBuilder); }
    public static class AutomaticDiscountApplicationQuery extends Query<AutomaticDiscountApplicationQuery> {
        AutomaticDiscountApplicationQuery(StringBuilder q) { super(q); }
        public AutomaticDiscountApplicationQuery title() { return add("title"); }
    }
    public static class AutomaticDiscountApplication extends AbstractResponse implements DiscountApplication {
        public String getTitle() { return get("title"); }
    }

    public interface ScriptDiscountApplicationQueryDefinition { void define(ScriptDiscountApplicationQuery _queryBuilder); }
    public static class ScriptDiscountApplicationQuery extends Query<ScriptDiscountApplicationQuery> {
        ScriptDiscountApplicationQuery(StringBuilder q) { super(q); }
        public ScriptDiscountApplicationQuery title() { return add("title"); }
    }
    public static class ScriptDiscountApplication extends AbstractResponse implements DiscountApplication {
        public String getTitle() { return get("title"); }
    }

    public interface PaymentQueryDefinition { void define(PaymentQuery _queryBuilder); }
    public static class PaymentQuery extends Query<PaymentQuery> {
        PaymentQuery(StringBuilder q) { super(q); add("id"); }
        public PaymentQuery checkout(CheckoutQueryDefinition d) { return add("checkout", sel(CheckoutQuery::new, d::define)); }
        public PaymentQuery errorMessage() { return add("errorMessage"); }
        public PaymentQuery idempotencyKey() { return add("idempotencyKey"); }
        public PaymentQuery nextActionUrl() { return add("nextActionUrl"); }
        public PaymentQuery ready() { return add("ready"); }
    }
    public static class Payment extends AbstractResponse implements Node {
        public Checkout getCheckout() { return get("checkout"); }
        public String getErrorMessage() { return get("errorMessage"); }
        public ID getId() { return get("id"); }
        public String getIdempotencyKey() { return get("idempotencyKey"); }
        public String getNextActionUrl() { return get("nextActionUrl"); }
        public Boolean getReady() { return get("ready"); }
    }
}

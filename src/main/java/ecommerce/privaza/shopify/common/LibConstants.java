/*
 * Holds shared string keys, integer request and response codes, and Shopify endpoint paths in
 * nested static classes whose only behavior is one version getter. The Admin API paths embed the
 * version returned by URL.getApiVersion. The query-string and global-id entries are fragments that
 * callers complete by appending values or replacing placeholder tokens.
 */
package ecommerce.privaza.shopify.common;

public class LibConstants {

    /**
     * These are plain string keys; POLICIES_RESPONSE and PAGE_RESPONSE here differ from the int
     * fields of the same names in RESPONSE_TYPE, so an unqualified or wrongly imported name picks
     * a different type and value.
     */
    public static final String PRODUCT_POSITION = "product_position";
    public static final String ADAPTER_POSITIOM = "adapter_position";
    public static final String POLICIES_RESPONSE = "POLICIES_RESPONSE";
    public static final String PAGE_RESPONSE = "PAGE_RESPONSE";
    public static final String RESPONSE = "RESPONSE";

    /**
     * Key strings whose values repeat their own field names exactly, in both the upper-case and
     * lower-case spellings.
     */
    public static class MESSAGES{

        public static final String STATUS = "STATUS";
        public static final String IMG_URL = "IMG_URL";
        public static final String INDEX = "INDEX";
        public static final String PRODUCT = "PRODUCT";
        public static final String VARIANT_INDEX = "VARIANT_INDEX";
        public static final String shop_name = "shop_name";
        public static final String app_token = "app_token";
        public static final String shop_url = "shop_url";
        public static final String app_api_key = "app_api_key";
        public static final String mobile_api_key = "mobile_api_key";
        public static final String mobile_channel_id = "mobile_channel_id";
        public static final String sdk_api_key = "sdk_api_key";
        public static final String sdk_app_id = "sdk_app_id";
        public static final String proxy_url = "proxy_url";

    }

    /**
     * Integer codes that are distinct but not contiguous: 5, 7, 13, 14 and 17 are unused, and
     * LOGIN_REQUEST is 8 though it is listed after SHOP_JSON_REQUEST at 9, so a switch over these
     * codes cannot assume ordering or a dense range.
     */
    public static class REQUEST_TYPE{

        public static final int SMART_COLLECTION_REQUEST = 1;
        public static final int SMART_COLLECTION_IMAGE_DOWNLOAD_REQUEST = 2;
        public static final int PRODUCT_REQUEST = 3;
        public static final int ORDER_REQUEST = 4;
        public static final int CUSTOM_COLLECTION_REQUEST = 6;
        public static final int SHOP_JSON_REQUEST = 9;
        public static final int LOGIN_REQUEST = 8;
        public static final int PAGE_REQUEST = 10;
        public static final int ALL_PRODUCT_REQUEST = 11;
        public static final int POLICIES_REQUEST = 12;
        public static final int ALL_CATEGORY_REQUEST = 15;
        public static final int CATEGORY_SUBCATEGORY_PRODUCTS_REQUEST = 16;
        public static final int CART_OUTOFSTOCK_REQUEST = 18;
        public static final int HOME_PAGE_BANNERS_REQUEST = 19;
        public static final int PAGES_REQUEST = 20;
        public static final int FEATURED_PRODUCTS = 21;
        public static final int CUSTOMER_ACCOUNT_SETTINGS = 22;
        public static final int ALL_CATEGORY_PREVIEW_REQUEST = 23;
        public static final int GET_COUNTRY_LIST_REQUEST = 24;
        public static final int CONTACT_US_REQUEST = 25;
        public static final int CHECKOUT_ADMIN_REQUEST = 26;
        public static final int PRODUCT_METAFIELDS_ADMIN_REQUEST = 27;
        public static final int Collections_METAFIELDS_ADMIN_REQUEST = 28;

    }

    /**
     * Response codes reuse the number of the matching request, for example PRODUCT_REQUEST and
     * PRODUCT_RESPONSE are both 3, so a value alone does not tell which class it came from.
     */
    public static class RESPONSE_TYPE {

        public static final int SMART_COLLECTION_RESPONSE = 1;
        public static final int SMART_COLLECTION_IMAGE_DOWNLOAD_RESPONSE = 2;
        public static final int PRODUCT_RESPONSE = 3;
        public static final int ORDER_RESPONSE = 4;
        /**
         * Code 5 has no counterpart in REQUEST_TYPE.
         */
        public static final int TRANSACTION_RESPONSE = 5;
        public static final int CUSTOM_COLLECTION_RESPONSE = 6;
        public static final int SHOP_JSON_RESPONSE = 9;
        public static final int LOGIN_RESPONSE = 8;
        public static final int PAGE_RESPONSE = 10;
        public static final int ALL_PRODUCT_RESPONSE = 11;
        public static final int POLICIES_RESPONSE = 12;

    }

    public static class URL{

        /**
         * Because this is a method call rather than a literal, API_VERSION and every path built
         * from it are not compile-time constants; they are set during class initialization.
         */
        public static String getApiVersion() {

            return "2023-07";
        }

        /**
         * Declared before the paths that concatenate it, since static fields initialize in textual
         * order and a simple-name use above this line would not compile.
         */
        public static final String API_VERSION = getApiVersion();
        /**
         * Ends at the query parameter, so a collection id is appended directly: id 42 gives
         * "/admin/api/2023-07/products.json?collection_id=42".
         */
        public static final String PRODUCT_URL = "/admin/api/"+API_VERSION+"/products.json?collection_id=";
        public static final String ORDER_URL = "/admin/api/"+API_VERSION+"/orders.json";
        public static final String ORDER_BASE_URL = "/admin/api/"+API_VERSION+"/orders/";
        public static final String SEARCH_CUSTOMER_DETAILS_URL = "/admin/api/"+API_VERSION+"/customers/search.json";
        public static final String PRODUCT_ALL_URL = "/admin/api/"+API_VERSION+"/products.json";
        public static final String SMART_COLLECTION_URL = "/admin/api/"+API_VERSION+"/smart_collections.json";
        public static final String CUSTOM_COLLECTION_URL = "/admin/api/"+API_VERSION+"/custom_collections.json";
        public static final String SHOP_JSON_URL = "/admin/api/"+API_VERSION+"/shop.json";
        /**
         * The literal token <product_id> stays in the string and has to be replaced with a real id
         * before the path is requested; the refund and cancel paths use {order_id}, and the
         * metafield paths use <product_id> and <id>.
         */
        public static final String PRODUCT_IMAGES_BY_ID = "/admin/api/" + API_VERSION + "/products/<product_id>/images.json";
        public static final String LOGIN_URL ="/account/";
        /**
         * These ?func= entries hold only a query string with no host or path, so they form a
         * request only after being appended to some base address.
         */
        public static final String ALL_CATEGORY_URL = "?func=getNavigationLinks";
        public static final String ALL_CATEGORY_PREVIEW_URL = "?func=getNavigationLinks&app=preview";
        public static final String CATEGORY_SUBCATEGORY_PRODUCTS_URL = "?func=getProductsListing&categories_url=";
        public static final String HOME_PAGE_BANNERS_URL = "?func=getHomePageResources";
        public static final String PAGE_URL ="/admin/api/"+API_VERSION+"/pages.json";
        public static final String PAGES_URL ="?func=getPages&auth=";
        public static final String POLICIES_URL = "/admin/api/"+API_VERSION+"/policies.json";
        public static final String GRAPH_QL = "/admin/api/"+API_VERSION+"/graphql.json";
        public static final String FEATURED_PRODUCT_URL = "?func=getPaginatedProductsByCollection&collection=featured_mobile_products";
        public static final String API_PRODUCT_VARIENT = "gid://shopify/ProductVariant/";
        public static final String API_PRODUCT_ID = "gid://shopify/Product/";
        public static final String API_COLLECTION_ID = "gid://shopify/Collection/";
        public static final String API_CUSTOMER_ID = "gid://shopify/Customer/";
        public static final String API_ORDER_ID = "gid://shopify/Order/";
        public static final String API_SELLING_PLAN_ID = "gid://shopify/SellingPlan/";
        public static final String COUNTRY_LIST_URL = "/admin/api/"+API_VERSION+"/countries.json";
        public static final String CUSTOMER_ACCOUNT_SETTINGS_URL = "?func=getCustomerAccountSetting";
        public static final String API_MAILING_ADDRESS = "gid://shopify/MailingAddress/";
        public static final String REFUND_CALCULATE = "/admin/api/" + API_VERSION + "/orders/{order_id}/refunds/calculate.json";
        public static final String REFUND_CREATE = "/admin/api/" + API_VERSION + "/orders/{order_id}/refunds.json";
        public static final String ORDER_CANCEL_URL = "/admin/api/" + API_VERSION + "/orders/{order_id}/cancel.json";
        public static final String CHECKOUT_ADMIN_URL = "/admin/api/"+API_VERSION+"/checkouts/";
        /**
         * Unlike the paths above, the two metafield paths carry no /api/ version segment.
         */
        public static final String PRODUCT_METAFIELDS = "/admin/products/<product_id>/metafields.json";
        public static final String COLLECTIONS_METAFIELDS = "/admin/collections/<id>/metafields.json";
        /**
         * Ends right after "last_characters:", so the characters to search for are appended
         * directly after the colon to complete the query.
         */
        public static final String gift_card = "/admin/api/"+API_VERSION+"/gift_cards/search.json?query=last_characters:";
    }
}

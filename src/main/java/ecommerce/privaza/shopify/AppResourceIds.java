/*
 * Gives the cart, product, checkout and analytics code one place to read resource ids from. Every
 * constant is a plain copy of an R.string or R.dimen id, so nothing here is computed or loaded,
 * and several aliases share one id. They hold ids, not text or sizes, so callers still need a
 * Context to resolve them.
 */
package ecommerce.privaza.shopify;

/**
 * Readable aliases of the library's resource ids. Some aliases name one resource: the cart id
 * preference, and the cart operation tags, whose ids double as operation codes (the screens pass
 * R.string.add / tag_update / delete).
 */
public final class AppResourceIds {
    /**
     * The private constructor means only the static nested holders are used, never an instance.
     */
    private AppResourceIds() {
    }

    /**
     * String resource ids. Aliases that hold the same id are interchangeable: addToCartTag always
     * equals request_add_to_cart, since both hold R.string.add.
     */
    public static final class StringIds {
        private StringIds() {
        }

        /**
         * Add, update and remove each have two or three aliases of one resource. Changing the
         * resource of one alias without the others would let a screen sending one alias and a
         * handler checking another stop matching.
         */
        public static final int addToCartTag = R.string.add;
        public static final int request_add_to_cart = R.string.add;
        public static final int updateCartTag = R.string.tag_update;
        public static final int request_update_cart = R.string.tag_update;
        public static final int cartUpdateOperation = R.string.tag_update;
        public static final int removeFromCartTag = R.string.delete;
        public static final int request_remove_from_cart = R.string.delete;

        /**
         * Four names share R.string.pref_cart_id, so the cart id and the cart state read and write
         * the same preference key.
         */
        public static final int cartIdKey = R.string.pref_cart_id;
        public static final int cart_id_key = R.string.pref_cart_id;
        public static final int pref_cart_id = R.string.pref_cart_id;
        public static final int cartStateKey = R.string.pref_cart_id;
        public static final int cartSyncScreen = R.string.cart_sync_screen;
        public static final int cart_mode_create = R.string.cart_mode_create;
        public static final int cartempty = R.string.cartempty;
        public static final int shoppingCartItemKey = R.string.cart_item;
        public static final int unavailableOrNotSyncedKey = R.string.unavailable_or_not_synced;
        /**
         * Screen name and page name both hold R.string.source_screen_cart.
         */
        public static final int sourceScreenName = R.string.source_screen_cart;
        public static final int sourcePageName = R.string.source_screen_cart;
        /**
         * internationalization_key holds the pref_is_international_multi_currency resource, whose
         * name differs from the alias. Code must reach it through this constant, not by a resource
         * of the alias's name.
         */
        public static final int internationalization_key = R.string.pref_is_international_multi_currency;
        public static final int pref_cross_currency_enabled = R.string.pref_cross_currency_enabled;
        public static final int key_selected_currency = R.string.key_selected_currency;
        public static final int key_localisation_currencies = R.string.key_localisation_currencies;
        public static final int key_currency_list = R.string.currency_list;
        public static final int metafields_source = R.string.metafields_source;
        public static final int pdp_source = R.string.pref_pdp;
        public static final int order_source = R.string.order_source;
        /**
         * search_keyword and searchKeyword are two spellings of one id.
         */
        public static final int search_keyword = R.string.search_keyword;
        public static final int searchKeyword = R.string.search_keyword;
        public static final int source_product_id = R.string.source_product_id;
        public static final int productListKey = R.string.product_list;
        public static final int productTypeKey = R.string.product_type_key;

        /**
         * Product type slots are numbered first to fifth, like the out-of-stock keys that follow
         * them.
         */
        public static final int firstProductType = R.string.first_product_type;
        public static final int secondProductType = R.string.second_product_type;
        public static final int thirdProductType = R.string.third_product_type;
        public static final int fourthProductType = R.string.fourth_product_type;
        public static final int fifthProductType = R.string.fifth_product_type;
        public static final int firstOutOfStockKey = R.string.first_out_of_stock_key;
        public static final int secondOutOfStockKey = R.string.second_out_of_stock_key;
        public static final int thirdOutOfStockKey = R.string.third_out_of_stock_key;
        public static final int fourthOutOfStockKey = R.string.fourth_out_of_stock_key;
        public static final int fifthOutOfStockKey = R.string.fifth_out_of_stock_key;
        /**
         * Product sources cover collection, search, wishlist, home, related and recent. The oos
         * keys below cover the same listings except recent, which has no oos key here.
         */
        public static final int product_source_collection = R.string.product_source_collection;
        public static final int product_source_search = R.string.product_source_search;
        public static final int product_source_wishlist = R.string.product_source_wishlist;
        public static final int product_source_home = R.string.product_source_home;
        public static final int product_source_related = R.string.product_source_related;
        public static final int product_source_recent = R.string.product_source_recent;
        public static final int oos_key_collection = R.string.oos_key_collection;
        public static final int oos_key_search = R.string.oos_key_search;
        public static final int oos_key_wishlist = R.string.oos_key_wishlist;
        public static final int oos_key_home = R.string.oos_key_home;
        public static final int oos_key_related = R.string.oos_key_related;

        /**
         * general_error_message holds R.string.generic_error_message, a resource whose name
         * differs from its alias.
         */
        public static final int checkout_tag = R.string.checkout_tag;
        public static final int checkout_success_key = R.string.checkout_success_key;
        public static final int error_message_key = R.string.error_message_key;
        public static final int no_internet_message = R.string.no_internet_message;
        public static final int out_of_stock_message = R.string.out_of_stock_message;
        public static final int cart_create_error_message = R.string.cart_create_error_message;
        public static final int general_error_message = R.string.generic_error_message;
        public static final int item_error_message = R.string.item_error_message;
        public static final int exceptions = R.string.exceptions;
        /**
         * key_discount_code holds R.string.disc_code, not a resource named key_discount_code.
         */
        public static final int key_discount_code = R.string.disc_code;
        public static final int tag_remove_discount = R.string.tag_remove_discount;

        /**
         * Ids of the cart's amount rows: subtotal, total, tax and add-on price. The total alias
         * holds R.string.discount.
         */
        public static final int subTotal = R.string.sub_total;
        public static final int total = R.string.discount;
        public static final int totalTaxAmount = R.string.total_tax_amount;
        public static final int extraPriceAddon = R.string.extra_price_addon;

        /**
         * Analytics ids for cart events, screens, the webview URL and discount macros.
         * analytics_discount_screen holds R.string.discount_screen, whose name differs from its
         * alias.
         */
        public static final int tag_analytics_cart_id = R.string.tag_analytics_cart_id;
        public static final int tag_analytics_cart_user_errors_code = R.string.tag_analytics_cart_user_errors_code;
        public static final int tag_analytics_cart_user_errors_field = R.string.tag_analytics_cart_user_errors_field;
        public static final int tag_analytics_cart_response_code = R.string.tag_analytics_cart_response_code;
        public static final int tag_analytics_cart_error_message = R.string.tag_analytics_cart_error_message;
        public static final int tag_analytics_webview_url = R.string.tag_analytics_webview_url;
        public static final int tag_analytics_category = R.string.tag_analytics_category;
        public static final int tag_analytics_cart = R.string.tag_analytics_cart;
        public static final int tag_analytics_event_name = R.string.tag_analytics_event_name;
        public static final int tag_analytics_screen_name = R.string.tag_analytics_screen_name;
        public static final int tag_analytics_macro_action = R.string.tag_analytics_macro_action;
        public static final int tag_analytics_macro_discount_code = R.string.tag_analytics_macro_discount_code;
        public static final int tag_analytics_macro_coupon_discount_price = R.string.tag_analytics_macro_coupon_discount_price;
        public static final int event_cart_viewed = R.string.event_cart_viewed;
        public static final int analytics_cart_screen = R.string.analytics_cart_screen;
        public static final int analytics_discount_screen = R.string.discount_screen;
        public static final int analytics_discount_coupon_event = R.string.analytics_discount_coupon_event;
        public static final int clever_tap_favourite_added = R.string.clever_tap_favourite_added;
        public static final int clever_tap_favourite_removed = R.string.clever_tap_favourite_removed;
    }

    /**
     * Dimension resource ids. They are ids, not sizes: the pixel value comes only from resolving
     * them against a Context's resources.
     */
    public static final class DimenKeys {
        private DimenKeys() {
        }

        public static final int image_height = R.dimen.image_height;
        public static final int list_image_width = R.dimen.list_image_width;
        public static final int pdp_image_height = R.dimen.pdp_image_height;
        /**
         * DEFAULT_IMAGE_WIDTH and IMAGE_SIZE use constant-style names, but like the others they
         * are plain dimen ids.
         */
        public static final int DEFAULT_IMAGE_WIDTH = R.dimen.default_image_width;
        public static final int IMAGE_SIZE = R.dimen.image_size;
        public static final int productImageWidth = R.dimen.product_image_width;
    }
}

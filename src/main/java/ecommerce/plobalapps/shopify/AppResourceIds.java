/*
 * Gives string resource ids several readable names, so callers written against different names
 * resolve to the same resources. Many fields are aliases of one id, for example five names for the
 * failed-request message and three for the preview code. Editing one of those resource strings
 * therefore changes what every alias shows. Both classes have private constructors, so they are
 * only used through their static fields.
 */
package ecommerce.plobalapps.shopify;

/**
 * Readable aliases of the library's string resource ids (also reached as R.StringIds by the
 * checkout and payment requests). Reply keys are the keys the screens read.
 */
public final class AppResourceIds {
    private AppResourceIds() {
    }

    public static final class StringIds {
        private StringIds() {
        }

        /**
         * messageKey and responseMessageKey are the same id, so both name one reply key.
         */
        public static final int messageKey = R.string.response_message_key;
        public static final int responseMessageKey = R.string.response_message_key;
        public static final int requestSuccessMessage = R.string.request_success_message;
        public static final int requestFailedMessage = R.string.request_failed_message;
        /**
         * These three, like requestFailedMessage, point at the failed-request string, so a
         * connection error shows the same text as any other failed request.
         */
        public static final int connectionErrorMessage = R.string.request_failed_message;
        public static final int request_error_message = R.string.request_failed_message;
        public static final int error_request_failed = R.string.request_failed_message;
        public static final int genericErrorMessage = R.string.generic_error_message;
        public static final int msg_generic_error = R.string.generic_error_message;
        public static final int noInternetMessage = R.string.no_internet_message;
        public static final int no_internet_message = R.string.no_internet_message;
        public static final int msg_no_internet = R.string.no_internet_message;
        public static final int customerNotFoundMessage = R.string.customer_not_found_message;
        public static final int login_error_message = R.string.login_error_message;
        public static final int previewCodeKey = R.string.previewCode;
        public static final int previewCodePrefKey = R.string.previewCode;
        public static final int preview_code_key = R.string.previewCode;
        public static final int priceRangeSeparator = R.string.price_range_separator;
        /**
         * Unlike the aliases above, these two out-of-stock names point at different resources, so
         * they are not interchangeable.
         */
        public static final int out_of_stock_config_key = R.string.show_out_of_stock_products_plp;
        public static final int show_out_of_stock_key = R.string.json_key_show_out_of_stock_products;
        public static final int products_list_key = R.string.product_list;

        /**
         * Each field below names the resource with the same name, except key_error_message, which
         * is error_message_key.
         */
        public static final int error_full_query_unsupported = R.string.error_full_query_unsupported;
        public static final int tag_customer_checkout = R.string.tag_customer_checkout;
        public static final int tag_checkout_request = R.string.tag_checkout_request;
        public static final int key_checkout_request_data = R.string.key_checkout_request_data;
        public static final int key_checkout_flagged = R.string.key_checkout_flagged;
        public static final int msg_checkout_failed = R.string.msg_checkout_failed;
        public static final int key_error_message = R.string.error_message_key;
        public static final int tag_payment = R.string.tag_payment;
        public static final int key_payment_error = R.string.key_payment_error;
    }
}

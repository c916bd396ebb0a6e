/*
 * A Kotlin object of aliases: each property returns an id from the app's R.id, read as
 * ViewIdHolder.Ids.<name>, so screens can look up views under these names while the layouts keep
 * their own. It holds no views and no state; the values are the same ints the layouts declare.
 */
package beltanex.android.app

/**
 * View ids under the names some screens look them up by; each is the layout's R.id of that name
 * (apply and clear-all are the filter sheet's tvApply / tvClearAll, the list footer's are the home
 * list footer's progress and end text).
 */
object ViewIdHolder {
    /**
     * A nested object, so Java code reaches the values through ViewIdHolder.Ids.INSTANCE and its
     * getters, since none of them is const.
     */
    object Ids {
        val applyButton = R.id.tvApply
        val backButton = R.id.backButton
        val clearAllButton = R.id.tvClearAll
        val emptyView = R.id.emptyView
        /**
         * footerMessage and footer_message name the same id, as do footerProgress and
         * footer_progress_bar; either spelling finds the same view, and changing one target
         * without the other would split them.
         */
        val footerMessage = R.id.home_screen_collections_popular_product_ends_textview
        val footerProgress = R.id.home_screen_collections_popular_product_progress
        val footer_message = R.id.home_screen_collections_popular_product_ends_textview
        val footer_progress_bar = R.id.home_screen_collections_popular_product_progress
        val fulfillmentProgressLayout = R.id.fulfillmentProgressLayout
        val fulfillmentStatusText = R.id.fulfillmentStatusText
        /**
         * These names match their ids one to one, so an id renamed in a layout breaks this file's
         * reference at build time.
         */
        val imgView_product_image = R.id.imgView_product_image
        val imgView_product_image_pb = R.id.imgView_product_image_pb
        val itemCountText = R.id.itemCountText
        val itemDetailsTitleText = R.id.itemDetailsTitleText
        val notifications_line_item_detailed_imageView = R.id.notifications_line_item_detailed_imageView
        val notifications_line_item_layout = R.id.notifications_line_item_layout
        val notifications_line_item_message = R.id.notifications_line_item_message
        val notifications_line_item_time = R.id.notifications_line_item_time
        val notifications_line_item_title = R.id.notifications_line_item_title
        val orderButtonsLayout = R.id.orderButtonsLayout
        val orderDateText = R.id.orderDateText
        val orderDetailsPageLayout = R.id.orderDetailsPageLayout
        val orderItemsLayout = R.id.orderItemsLayout
        val orderNumberText = R.id.orderNumberText
        val orderTotalSecondaryText = R.id.orderTotalSecondaryText
        val orderTotalText = R.id.orderTotalText
        val paymentStatusText = R.id.paymentStatusText
        val recyclerView = R.id.recyclerView
        val tvGiftCardAmount = R.id.tvGiftCardAmount
        val tvTaxAmount = R.id.tvTaxAmount
        val txtGiftCardAmount = R.id.txtGiftCardAmount
        val txtView_compare_price = R.id.txtView_compare_price
        val txtView_discount_details = R.id.txtView_discount_details
        val txtView_percentage_off = R.id.txtView_percentage_off
        val txtView_price = R.id.txtView_price
        val txtView_product_title = R.id.txtView_product_title
        val txtView_variant_title = R.id.txtView_variant_title
    }
}

/*
 * Used as the image-load callback for a cart row. When loading fails, it paints a gray background
 * and shows the no-image icon in the product image. A successful load needs no extra work, and the
 * progress bar is handed to the base callback.
 */
package beltanex.android.app.cart

import androidx.core.content.ContextCompat
import beltanex.android.app.R
import beltanex.android.app.binding.ShoppingCartItemBinding3
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.customView.PicassoImageLoadedCallback

class ImageErrorCallback(
    private val binding: ShoppingCartItemBinding3,
    private val adapter: ShoppingCartItemListAdapter,
    progressBar: DotProgressBar?
) : PicassoImageLoadedCallback(progressBar) {
    override fun onSuccess() {}
    override fun onError() {
        binding.productImage.setBackgroundColor(ContextCompat.getColor(adapter.getContext(),
            R.color.image_background_gray))
        binding.productImage.setImageResource(R.drawable.icon_product_no_image)
    }
}

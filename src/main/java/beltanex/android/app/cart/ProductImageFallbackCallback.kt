/*
 * A two-step fallback for a cart row's product image. If the first load fails, it hides the
 * progress bar and retries, using the product's image info source when the product has one. The
 * retry uses the same transformation size and targets the same view. If the retry also fails,
 * DefaultImageErrorCallback shows a gray background and the no-image icon. imageUrl is a shared
 * reference holder, so the new address is visible to whoever holds the same reference.
 */
package beltanex.android.app.cart

import android.view.View
import androidx.core.content.ContextCompat
import kotlin.jvm.internal.Ref
import beltanex.android.app.R
import beltanex.android.app.binding.ShoppingCartItemBinding2
import privaza.android.baselib.ProductImageTransformation
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.customView.PicassoImageLoadedCallback
import privaza.android.baselib.model.ProductModel

class ProductImageFallbackCallback(
    val product: ProductModel,
    val imageUrl: Ref.ObjectRef<String>,
    val adapter: ShoppingCartItemListAdapter,
    val width: Int,
    val height: Int,
    val binding: ShoppingCartItemBinding2,
    bar: DotProgressBar?
) : PicassoImageLoadedCallback(bar) {
    override fun onSuccess() {
        if (progressBar != null) progressBar.setVisibility(View.GONE)
    }

    override fun onError() {
        if (progressBar != null) progressBar.setVisibility(View.GONE)
        // Without image info, the retry loads the same address that just failed, and its failure
        // then ends in the placeholder.
        if (product.getImageInfo() != null)
            imageUrl.element = product.getImageInfo().getSrc()
        adapter.getPicasso().load(imageUrl.element).transform(
            ProductImageTransformation(
                adapter.getContext(),
                width,
                height
            )
        )
            .into(
                binding.productImageView,
                ProductImageFallbackCallback.DefaultImageErrorCallback(
                    binding,
                    adapter,
                    binding.productImageProgress
                )
            )
    }

    class DefaultImageErrorCallback(
        private val binding: ShoppingCartItemBinding2,
        val adapter: ShoppingCartItemListAdapter,
        bar: DotProgressBar?
    ) : PicassoImageLoadedCallback(bar) {
        override fun onSuccess() {}
        override fun onError() {
            binding.productImageView.setBackgroundColor(ContextCompat.getColor(adapter.getContext(),
                R.color.image_background_gray))
            binding.productImageView.setImageResource(R.drawable.icon_product_no_image)
        }
    }
}

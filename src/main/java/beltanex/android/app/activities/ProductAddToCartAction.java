/*
 * Pairs a product card's add-to-cart listener with the card's position in two final,
 * package-visible fields that are set once in the constructor and read directly.
 */
package beltanex.android.app.activities;

/**
 * An add to cart from a product card: the card's add-to-cart listener (whose activity takes the
 * resolved cart item) and the card's position, as ProductAddToCartListener reads them.
 */
class ProductAddToCartAction {
    final ProductActivity.AddToCartListener listener;
    final int position;

    ProductAddToCartAction(ProductActivity.AddToCartListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }
}

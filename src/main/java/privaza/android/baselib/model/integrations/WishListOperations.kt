/*
 * Each constant has its own letter, read through char, so a letter maps back to one constant.
 */
package privaza.android.baselib.model.integrations

/**
 * A change to a wish list entry; char is the form field name the wish list service reads the
 * entries under.
 */
enum class WishListOperations(val char: Char) {
    ADD('a'),
    UPDATE('u'),
    DELETE('d')
}

// Stand-in for the Shopify Mobile Buy SDK's pay.CardBrand: written from this app's calls.
package com.shopify.buy3.pay;

/** Card brands a shop accepts; the names are those of Storefront.CardBrand. */
public enum CardBrand {
    AMERICAN_EXPRESS, DINERS_CLUB, DISCOVER, JCB, MASTERCARD, VISA
}

// Stand-in for the Shopify Mobile Buy SDK's QueryGraphCall: written from this app's calls.
package com.shopify.buy3;

import okhttp3.Call;

/** A call of a query; its answer is a Storefront.QueryRoot. */
public final class QueryGraphCall extends GraphCall<Storefront.QueryRoot> {
    QueryGraphCall(Call httpCall) {
        super(httpCall, Storefront.QueryRoot.class);
    }
}

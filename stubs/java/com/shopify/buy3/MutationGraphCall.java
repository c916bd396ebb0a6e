// Stand-in for the Shopify Mobile Buy SDK's MutationGraphCall: written from this app's calls.
package com.shopify.buy3;

import okhttp3.Call;

/** A call of a mutation; its answer is a Storefront.Mutation. */
public final class MutationGraphCall extends GraphCall<Storefront.Mutation> {
    MutationGraphCall(Call httpCall) {
        super(httpCall, Storefront.Mutation.class);
    }
}

// Stand-in for the Shopify Mobile Buy SDK's GraphClient: written from this app's calls.
package com.shopify.buy3;

import android.content.Context;

import com.google.gson.JsonObject;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends Storefront queries and mutations as POST {"query": text} to
 * https://(shop domain)/api/2024-04/graphql.json with the shop's Storefront access token.
 * Built with GraphClient.builder(context).shopDomain(..).accessToken(..)[.httpClient(..)].build().
 */
public final class GraphClient {
    static final String API_VERSION = "2024-04";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient httpClient;
    private final HttpUrl endpoint;
    private final String accessToken;

    private GraphClient(Builder builder) {
        this.httpClient = builder.httpClient != null ? builder.httpClient : new OkHttpClient();
        // The API version is fixed to this value here; the SDK pins the Storefront version its
        // classes were generated for.
        this.endpoint = HttpUrl.get("https://" + builder.shopDomain + "/api/" + API_VERSION + "/graphql.json");
        this.accessToken = builder.accessToken;
    }

    /** The context is taken as the SDK takes it; this stand-in needs nothing from it. */
    public static Builder builder(Context context) {
        return new Builder();
    }

    public QueryGraphCall queryGraph(Storefront.QueryRootQuery query) {
        return new QueryGraphCall(newCall(query.toString()));
    }

    public MutationGraphCall mutateGraph(Storefront.MutationQuery mutation) {
        return new MutationGraphCall(newCall(mutation.toString()));
    }

    private Call newCall(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("query", text);
        // Only the token and Accept headers are sent here; the SDK also sends its own User-Agent
        // and SDK version headers.
        Request request = new Request.Builder()
                .url(endpoint)
                .header("X-Shopify-Storefront-Access-Token", accessToken)
                .header("Accept", "application/json")
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        return httpClient.newCall(request);
    }

    public static final class Builder {
        private String shopDomain;
        private String accessToken;
        private OkHttpClient httpClient;

        private Builder() {
        }

        public Builder shopDomain(String shopDomain) {
            this.shopDomain = shopDomain;
            return this;
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder httpClient(OkHttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public GraphClient build() {
            if (shopDomain == null || accessToken == null) {
                throw new IllegalStateException("shopDomain and accessToken are required");
            }
            return new GraphClient(this);
        }
    }
}

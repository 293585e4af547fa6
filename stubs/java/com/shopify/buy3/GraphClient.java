/*
 * Stand-in for com.shopify.buy3.GraphClient of the Shopify Mobile Buy SDK (not served by Maven Central): sends each
 * Storefront operation to the shop's customer accounts and reads the answer. The endpoint is the JVM system
 * property shopify.api.url (default https://<shop domain>/api/graphql.json); a run points it at the replacement
 * server, which answers from the customer accounts it holds.
 * Request: POST JSON {"op": operation, its arguments (email, password / customerAccessToken)}. Answer: the
 * operation's payload JSON ({"customerAccessToken":..}, {"customerUserErrors":[..]}, {"deletedAccessToken":..},
 * {"customer":..}), or {"data":{op: payload}}.
 */
package com.shopify.buy3;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.OkHttpClient;

public final class GraphClient {

    public static final Companion Companion = new Companion();

    final OkHttpClient httpClient = new OkHttpClient();
    final String url;

    private GraphClient(String shopDomain) {
        this.url = System.getProperty("shopify.api.url", "https://" + shopDomain + "/api/graphql.json");
    }

    public GraphCall<Storefront.QueryRoot> queryGraph(Storefront.QueryRootQuery query) {
        return new GraphCall<>(this, query.request, Storefront.QueryRoot::new);
    }

    public GraphCall<Storefront.Mutation> mutateGraph(Storefront.MutationQuery query) {
        return new GraphCall<>(this, query.request, Storefront.Mutation::new);
    }

    public static final class Companion {
        private Companion() {
        }

        public GraphClient build(Context context, String shopDomain, String accessToken,
                                 Function1<GraphClient, Unit> configure, String locale) {
            GraphClient client = new GraphClient(shopDomain);
            configure.invoke(client);
            return client;
        }
    }

}

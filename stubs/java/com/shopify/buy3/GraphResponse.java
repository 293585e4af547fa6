/*
 * Stand-in for com.shopify.buy3.GraphResponse of the Shopify Mobile Buy SDK: the "data" of a GraphQL answer.
 */
package com.shopify.buy3;

import com.shopify.graphql.support.AbstractResponse;

public final class GraphResponse<T extends AbstractResponse<T>> {

    private final T data;

    GraphResponse(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}

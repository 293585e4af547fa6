/*
 * Stand-in for com.shopify.graphql.support.ID of the Shopify Mobile Buy SDK: a GraphQL ID value.
 */
package com.shopify.graphql.support;

public final class ID {

    private final String id;

    public ID(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}

/*
 * Stand-in for com.shopify.graphql.support.AbstractResponse of the Shopify Mobile Buy SDK (not served by Maven
 * Central): base of the response objects read from the JSON "data" of a GraphQL answer.
 */
package com.shopify.graphql.support;

public abstract class AbstractResponse<T extends AbstractResponse<T>> {
}

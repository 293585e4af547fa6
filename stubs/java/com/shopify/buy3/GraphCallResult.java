/*
 * Stand-in for com.shopify.buy3.GraphCallResult of the Shopify Mobile Buy SDK: outcome of a GraphQL call.
 */
package com.shopify.buy3;

import com.shopify.graphql.support.AbstractResponse;

/**
 * A call's outcome is either Success holding the response or Failure holding the error.
 */
public abstract class GraphCallResult<T extends AbstractResponse<T>> {

    private GraphCallResult() {
    }

    public static final class Success<T extends AbstractResponse<T>> extends GraphCallResult<T> {
        private final GraphResponse<T> response;

        Success(GraphResponse<T> response) {
            this.response = response;
        }

        public GraphResponse<T> getResponse() {
            return response;
        }
    }

    public static final class Failure<T extends AbstractResponse<T>> extends GraphCallResult<T> {
        private final GraphError error;

        Failure(GraphError error) {
            this.error = error;
        }

        public GraphError getError() {
            return error;
        }
    }
}

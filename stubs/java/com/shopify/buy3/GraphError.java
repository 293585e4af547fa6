/*
 * Stand-in for com.shopify.buy3.GraphError of the Shopify Mobile Buy SDK: why a GraphQL call failed
 * (network, HTTP status, GraphQL errors or an unreadable answer).
 */
package com.shopify.buy3;

public class GraphError extends Exception {

    GraphError(String message, Throwable cause) {
        super(message, cause);
    }

    public static final class HttpError extends GraphError {
        private final int statusCode;

        HttpError(int statusCode, String message) {
            super(message, null);
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}

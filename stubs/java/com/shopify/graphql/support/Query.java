/*
 * Stand-in for the query builder base of the Shopify Mobile Buy SDK: writes the GraphQL selection text.
 */
package com.shopify.graphql.support;

public abstract class Query<T extends Query<T>> {

    protected final StringBuilder _queryBuilder;
    private boolean firstSelection = true;

    protected Query(StringBuilder queryBuilder) {
        _queryBuilder = queryBuilder;
    }

    protected void startField(String fieldName) {
        if (!firstSelection) {
            _queryBuilder.append(',');
        }
        firstSelection = false;
        _queryBuilder.append(fieldName);
    }

    /** a GraphQL string literal */
    public static void appendQuotedString(StringBuilder builder, String value) {
        builder.append('"');
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                builder.append('\\').append(c);
            } else if (c < 0x20) {
                builder.append(String.format("\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        builder.append('"');
    }
}

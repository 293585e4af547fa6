/*
 * Stand-in for com.shopify.buy3.RetryHandler of the Shopify Mobile Buy SDK: repeats a call after a delay while
 * its condition holds, up to maxCount more times.
 */
package com.shopify.buy3;

import com.shopify.graphql.support.AbstractResponse;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * delay builds a handler whose Builder sets maxCount and the condition; retry allows another try
 * only while attempt is at most maxCount and the condition holds.
 */
public final class RetryHandler<T extends AbstractResponse<T>> {

    public static final Companion Companion = new Companion();

    final long delayMs;
    int maxCount;
    Function1<GraphCallResult<T>, Boolean> condition = result -> false;

    private RetryHandler(long delayMs) {
        this.delayMs = delayMs;
    }

    boolean retry(GraphCallResult<T> result, int attempt) {
        return attempt <= maxCount && condition.invoke(result);
    }

    public static final class Companion {
        private Companion() {
        }

        public <T extends AbstractResponse<T>> RetryHandler<T> delay(long delay, TimeUnit unit,
                                                                    Function1<Builder<T>, Unit> configure) {
            RetryHandler<T> handler = new RetryHandler<>(unit.toMillis(delay));
            configure.invoke(new Builder<>(handler));
            return handler;
        }
    }

    public static final class Builder<T extends AbstractResponse<T>> {
        private final RetryHandler<T> handler;

        private Builder(RetryHandler<T> handler) {
            this.handler = handler;
        }

        public void maxCount(int count) {
            handler.maxCount = count;
        }

        public void retryWhen(Function1<GraphCallResult<T>, Boolean> condition) {
            handler.condition = condition;
        }
    }
}

/*
 * Stand-in for com.shopify.buy3.GraphCall of the Shopify Mobile Buy SDK: one request, sent on a worker
 * thread and repeated as its RetryHandler says.
 */
package com.shopify.buy3;

import android.os.Handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shopify.graphql.support.AbstractResponse;

import java.util.function.Function;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class GraphCall<T extends AbstractResponse<T>> {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final GraphClient client;
    private final JsonObject request;
    private final Function<JsonObject, T> reader;

    GraphCall(GraphClient client, JsonObject request, Function<JsonObject, T> reader) {
        this.client = client;
        this.request = request.deepCopy();
        this.reader = reader;
    }

    public GraphCall<T> enqueue(Handler callbackHandler, RetryHandler<T> retryHandler,
                                Function1<GraphCallResult<T>, Unit> callback) {
        new Thread(() -> {
            GraphCallResult<T> result = execute();
            for (int attempt = 1; retryHandler != null && retryHandler.retry(result, attempt); attempt++) {
                try {
                    Thread.sleep(retryHandler.delayMs);
                } catch (InterruptedException e) {
                    break;
                }
                result = execute();
            }
            final GraphCallResult<T> last = result;
            if (callbackHandler != null) {
                callbackHandler.post(() -> callback.invoke(last));
            } else {
                callback.invoke(last);
            }
        }, "GraphCall").start();
        return this;
    }

    private GraphCallResult<T> execute() {
        // The request carries no storefront access token header, unlike the SDK's client.
        Request httpRequest = new Request.Builder()
                .url(client.url)
                .post(RequestBody.create(JSON, request.toString()))
                .build();
        try (Response response = client.httpClient.newCall(httpRequest).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                return new GraphCallResult.Failure<>(new GraphError.HttpError(response.code(), response.message()));
            }
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            if (json.has("errors")) {
                return new GraphCallResult.Failure<>(new GraphError(String.valueOf(json.get("errors")), null));
            }
            // Unlike the SDK, which reads only the answer's "data", this stub also accepts a bare
            // payload. For op customerAccessTokenCreate, {"customerAccessToken":{..}} is wrapped
            // as {"customerAccessTokenCreate":{"customerAccessToken":{..}}} before the reader sees
            // it.
            JsonElement data = json.get("data");
            String op = request.get("op").getAsString();
            if (data == null && json.has(op)) {
                data = json;
            } else if (data == null) {
                JsonObject wrapped = new JsonObject();
                wrapped.add(op, json);
                data = wrapped;
            }
            return new GraphCallResult.Success<>(new GraphResponse<>(reader.apply(data.getAsJsonObject())));
        } catch (Exception e) {
            return new GraphCallResult.Failure<>(new GraphError(e.getMessage(), e));
        }
    }
}

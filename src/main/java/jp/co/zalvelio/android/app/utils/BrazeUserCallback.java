/*
 * Receives the result of an asynchronous Braze user lookup. On success it passes the cache key,
 * flag and token captured at construction, together with the user, to BrazeManager.applyUser.
 */
package jp.co.zalvelio.android.app.utils;

import com.braze.BrazeUser;
import com.braze.events.IValueCallback;
import com.braze.events.a;

public final class BrazeUserCallback implements IValueCallback {
    public final String cacheKey;
    public final boolean flag;
    public final BrazeManager manager;
    public final String token;

    public BrazeUserCallback(BrazeManager manager, String cacheKey, boolean flag, String token) {
        this.manager = manager;
        this.cacheKey = cacheKey;
        this.flag = flag;
        this.token = token;
    }

    @Override
    public final void onSuccess(Object value) {
        // The success value is cast to BrazeUser, so a value of any other type throws
        // ClassCastException here.
        BrazeManager.applyUser(this.manager, this.cacheKey, this.flag, this.token, (BrazeUser) value);
    }

    @Override
    public void onError() {
        a.a(this);
    }
}

/*
 * Declares point operations in three styles. A Flow yields PointInfoResponse for a string key.
 * Context-based total-point requests answer through an OnPointListener and can be cancelled.
 * Stored point info is deleted through a suspend function.
 */
package jp.co.valvilio.point.data.repository;

import android.content.Context;

import jp.co.valvilio.pointpartner.partnersdk.RPCPointRequest;
import jp.co.valvilio.pointpartner.partnersdk.api.points.PointInfoResponse;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

import kotlinx.coroutines.flow.Flow;

public interface PointRepository {

    Flow<PointInfoResponse> getPointInfo(String value);

    void getTotalPointWithoutCache(Context context, RPCPointRequest.OnPointListener onPointListener);

    void getTotalPoint(Context context, RPCPointRequest.OnPointListener onPointListener);

    void cancelPointRequest();

    Object deletePointInfo(Continuation<? super Unit> continuation);
}

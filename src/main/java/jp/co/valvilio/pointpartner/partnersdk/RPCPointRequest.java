package jp.co.valvilio.pointpartner.partnersdk;

import jp.co.valvilio.point.data.repository.PointRepository;

/**
 * Handle of a running point request; cancel() stops it before its listener is called.
 */
public class RPCPointRequest {

    /**
     * Receives the total points, or onError when they could not be fetched.
     */
    public interface OnPointListener {

        void onSuccess(int points);

        void onError();
    }

    private final PointRepository repository;

    RPCPointRequest(PointRepository repository) {
        this.repository = repository;
    }

    public void cancel() {
        repository.cancelPointRequest();
    }
}

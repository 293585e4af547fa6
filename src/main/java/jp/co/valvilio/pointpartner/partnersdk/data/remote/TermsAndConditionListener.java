package jp.co.valvilio.pointpartner.partnersdk.data.remote;

/**
 * Informed once the user has accepted the terms and conditions.
 */
public interface TermsAndConditionListener {

    void onTermsAndConditionAccepted();
}

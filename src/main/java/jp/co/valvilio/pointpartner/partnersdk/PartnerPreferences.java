package jp.co.valvilio.pointpartner.partnersdk;

/**
 * The SDK's stored settings, as handed to the repositories.
 */
public interface PartnerPreferences {

    boolean shouldRefreshCompatibility();
}

/*
 * Declares compatibility lookups in two forms. One is a Flow over stored CompatibilityInfo. The
 * other is a callback-style check that takes telephony and window services, app details and
 * partner preferences, and reports through a CompatibilityListener instead of returning a value.
 */
package jp.co.valvilio.point.data.repository;

import android.telephony.TelephonyManager;
import android.view.WindowManager;

import jp.co.valvilio.point.model.compatibility.AppDetails;
import jp.co.valvilio.point.model.compatibility.CompatibilityInfo;
import jp.co.valvilio.point.view.compatibility.CompatibilityListener;
import jp.co.valvilio.pointpartner.partnersdk.PartnerPreferences;

import kotlinx.coroutines.flow.Flow;

public interface CompatibilityRepository {

    Flow<CompatibilityInfo> getCompatInfoFromDb();

    void getCompatibilityInfo(TelephonyManager telephonyManager, WindowManager windowManager, AppDetails appDetails, CompatibilityListener compatibilityListener, PartnerPreferences partnerPreferences);
}

/*
 * Declares SMS authentication calls that all emit SmsAuthData through Flows. They share a
 * parameter shape of two strings, an int and two more strings, and the code request and
 * verification add a sixth string. A plain converter maps a RootResponse into the same SmsAuthData
 * type.
 */
package jp.co.valvilio.point.data.repository;

import jp.co.valvilio.point.model.smsauth.RootResponse;
import jp.co.valvilio.point.model.smsauth.SmsAuthData;

import kotlinx.coroutines.flow.Flow;

public interface SmsAuthRepository {

    SmsAuthData convertToSmsAuthData(RootResponse rootResponse);

    Flow<SmsAuthData> getCheckSmsAuth(String first, String second, int number, String third, String fourth);

    Flow<SmsAuthData> getCheckSmsAuthForV1(String first, String second, int number, String third, String fourth);

    Flow<SmsAuthData> getRequestSmsAuthCode(String first, String second, int number, String third, String fourth, String fifth);

    Flow<SmsAuthData> getVerifySmsAuthCode(String first, String second, int number, String third, String fourth, String fifth);
}

/*
 * Empty common base type for the app's response holder classes.
 */
package jp.co.zalvelio.android.app.response;

public class BaseResponse {
}

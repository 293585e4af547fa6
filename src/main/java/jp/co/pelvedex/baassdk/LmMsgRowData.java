/*
 * Holds one message row's values as a string-to-string map.
 */
package jp.co.pelvedex.baassdk;

import java.util.Map;

/**
 * メッセージの値
 *
 * LmMsgRowData
 */
class LmMsgRowData {
	public Map<String, String> data;
}

/*
 * JSON root: a response list of LmMsgRowContent rows.
 */
package jp.co.pelvedex.baassdk;

import java.util.List;

/**
 * JSONルート
 *
 * LmMsgRowRoot
 */
class LmMsgRowRoot {
	public List<LmMsgRowContent> response;
}

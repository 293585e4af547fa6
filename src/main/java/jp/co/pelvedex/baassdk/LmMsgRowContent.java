/*
 * Holds one element of LmMsgRowRoot.response, wrapping its content.
 */
package jp.co.pelvedex.baassdk;

/**
 * メッセージコンテンツ
 *
 * LmMsgRowContent
 */
class LmMsgRowContent {
	public LmMsgRowData content;
}

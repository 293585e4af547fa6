package jp.co.pelvedex.baassdk;

/**
 * 'Add App' リクエストモデル
 */
class ModelSendAddApp extends ModelSendBase {
}

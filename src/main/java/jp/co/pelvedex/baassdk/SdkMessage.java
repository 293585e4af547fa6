/*
 * Message texts shared inside the package; as interface fields they are implicitly public, static
 * and final, and are read as SdkMessage.NAME.
 */
package jp.co.pelvedex.baassdk;

interface SdkMessage {
    String MESSAGE_CALLBACK_NULL = "Callback is null.";
    String MESSAGE_STATUS_INVALID = "Status が不正です。";
    String MESSAGE_MODE_INVALID = "mode が不正です。";
    String MESSAGE_ID_INVALID = "Message-ID が不正です。";

    String SDK_ID_INVALID = "SDK IDが不正です。";
    String SDK_ID_CHANGED = "SDK-ID が変更されています。SDK内部データをリセットします。";
    String PROJECT_NUMBER_INVALID = "Project Numberが不正です。";
    String PROJECT_NO_CHANGED = "Project Number が変更されています。GCM-RegistrationIDをリセットし、再登録します。";
    String PACKAGE_INVALID = "パッケージ名が不正です。ポスモバWebで登録したパッケージ名を使用してください。";
    String ILLEGAL_VIB_PATTERN = "バイブレートパターンが不正です";

    String GCM_SERVER_ERROR = "GCMサーバでエラーが発生しました。：";
}

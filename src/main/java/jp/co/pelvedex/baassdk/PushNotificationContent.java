package jp.co.pelvedex.baassdk;

/**
 * PushNotificationContent.java
 * プッシュ通知内容のモデルクラス
 */
public class PushNotificationContent
{
    /** タイトル.*/
    public String title;
    /** body.*/
    public String body;
    /** url.*/
    public String url;
}

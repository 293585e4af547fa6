package jp.co.pelvedex.baassdk;

import android.widget.RemoteViews;

/**
 * Implemented by the app to supply the view shown for a delivered push.
 */
public interface CustomNotification{
    /**
     * @param id　配信されたpush id
     * @param message メッセージ
     * @return RemoteViews 通知で表示させたいViewを返すこと
     */
    public RemoteViews getRemoteViews(String id, String message);
}

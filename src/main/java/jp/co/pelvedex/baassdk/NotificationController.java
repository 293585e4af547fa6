/*
 * Builds and posts notifications from stored preferences. On Android O and above,
 * createNotificationChannel creates the channel "jp.co.pelvedex.baassdk". Its name and description
 * come from manifest metadata, with a string resource as fallback for the name, and its sound and
 * vibration come from preferences. sendNotification calls it before every post, then chooses the
 * icons, the pre-O sound and vibration, and either a reflected custom view or a title and big-text
 * body. Exceptions inside sendNotification, including those from the channel setup, are caught and
 * swallowed, so posting simply does not happen.
 */
package jp.co.pelvedex.baassdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

//
// プッシュセンター通知用クラス
//
class NotificationController {
    static final String NBSDK_PREF_NOTIFICATION_ID = "pref_notification_id";
    static final int NBSDK_NOTIFICATION_ID_DEFAULT_START_VALUE = 10000000;

    static final String NBSDK_EXTRA_NOTIFICATION_ID = "NB_NOTIFY_ID";

    // メタデータのキー名
    private static final String NBSDK_META_DATA_NOTIFICATION_CHANNEL_NAME_KEY = "jp.co.pelvedex.baassdk.notification_channel_name";
    private static final String NBSDK_META_DATA_NOTIFICATION_CHANNEL_DESCRIPTION_KEY = "jp.co.pelvedex.baassdk.notification_channel_description";

    private static final String TAG = "NotificationController";
    private static final String NBSDK_NOTIFICATION_CHANNEL_ID = "jp.co.pelvedex.baassdk";

    // Android 8.0 以上の場合のみ通知チャネルを作成
    static void createNotificationChannel(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NswBaaSManager nsmMgr = NswBaaSManager.getInstanse(context);
        PrefsController prefsController = nsmMgr.getPrefsController();

        // Notification channels exist only from API O; below that this method just looks up the
        // manager and preferences.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = null;
            String channelDescription = null;
            try {
                // A failed lookup or missing metadata leaves the name and description null; the
                // name then falls back to the resource below.
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null && ai.metaData != null) {
                    channelName = ai.metaData.getString(NBSDK_META_DATA_NOTIFICATION_CHANNEL_NAME_KEY);
                    channelDescription = ai.metaData.getString(NBSDK_META_DATA_NOTIFICATION_CHANNEL_DESCRIPTION_KEY);
                }
            } catch (Exception ex) {

            }

            // チャネル名の指定が無い場合はリソースの名前を使用
            if (TextUtils.isEmpty(channelName)) {
                channelName = context.getString(R.string.notify_channel_name);
            }

            // チャネルを新規作成
            NotificationChannel notificationChannel =
                    new NotificationChannel(
                            NBSDK_NOTIFICATION_CHANNEL_ID,
                            channelName,
                            android.app.NotificationManager.IMPORTANCE_DEFAULT);

            if (!TextUtils.isEmpty(channelDescription)) {
                notificationChannel.setDescription(channelDescription);
            }

            // sound, vibパターンの設定
            String strSoundUri = prefsController.getString("pref_notification_sound_uri", "");

            AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder();
            audioAttributes.setUsage(AudioAttributes.USAGE_NOTIFICATION);

            // An empty sound preference sets a null sound, which makes the channel silent instead
            // of using the default sound.
            if (strSoundUri == null || TextUtils.isEmpty(strSoundUri))
            {
                notificationChannel.setSound(null, audioAttributes.build());
            }
            else {
                Uri soundUri = Uri.parse(strSoundUri);
                notificationChannel.setSound(soundUri, audioAttributes.build());
            }

            // The pattern is stored as comma-separated milliseconds, for example "0,300,200,300"
            // becomes {0,300,200,300}. The default "DONTUSE" or an empty value leaves vibration
            // unset. A non-numeric entry throws NumberFormatException before the channel is added.
            String strVibPattern = prefsController.getString("pref_notification_vib_pattern", "DONTUSE");

            if (!strVibPattern.equals("") && !strVibPattern.equals("DONTUSE")) {
                String[] vibTime = strVibPattern.split(",");
                long [] vibPattern = new long[vibTime.length];
                for (int i = 0; i < vibTime.length; i++) {
                    vibPattern[i] = Long.parseLong(vibTime[i]);
                }
                notificationChannel.setVibrationPattern(vibPattern);
            }

            // チャネルを追加
            notificationManager.createNotificationChannel(notificationChannel);

        }
    }

    static void sendNotification(
            Context context,
            NswBaaSManager nsmMgr,
            PendingIntent contentIntent,
            String nbTitle,
            String nbMessage,
            int id,
            boolean autoCancel) {

        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            PrefsController prefsController = nsmMgr.getPrefsController();
            String strSoundUri;

            NotificationCompat.Builder mBuilder = null;

            // Called on every post so that the channel exists before the O+ builder refers to its
            // ID.
            createNotificationChannel(context);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(context, NBSDK_NOTIFICATION_CHANNEL_ID);
            } else {
                mBuilder = new NotificationCompat.Builder(context);
            }

            // A stored ID of 0 means none was set; a positive ID is used only if getDrawable
            // resolves it, and otherwise the system default app icon is used.
            int nIconId = prefsController.getInt("pref_notification_icon_id", 0);

            boolean isSmallIconSet = false;

            if (nIconId > 0) {
                boolean isDrawable = true;
                try {
                    Drawable d = context.getDrawable(nIconId);
                    if (d == null) isDrawable = false;
                }
                catch(Exception ex) {
                    isDrawable = false;
                }
                finally {
                }

                if (isDrawable) {
                    mBuilder.setSmallIcon(nIconId);
                    isSmallIconSet = true;
                }
            }

            if (!isSmallIconSet) {
                mBuilder.setSmallIcon(android.R.drawable.sym_def_app_icon);
            }

            int nLargeIconId = prefsController.getInt("pref_notification_large_icon_id", 0);
            if (nLargeIconId > 0) {
                // decodeResource returns null for resources it cannot decode as a bitmap, and in
                // that case no large icon is set.
                Bitmap b = BitmapFactory.decodeResource(nsmMgr.getContext().getResources(), nLargeIconId);
                if (b != null) {
                    mBuilder.setLargeIcon(b);
                }
            }

            // Android 8.0 未満ではsound, vibパターンを通知ごとに設定
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                // Before O there are no channels, so the sound preference is applied to each
                // notification instead.
                strSoundUri = prefsController.getString("pref_notification_sound_uri", "");

                if (strSoundUri != null && !TextUtils.isEmpty(strSoundUri)) {
                    mBuilder.setSound(Uri.parse(strSoundUri));
                }

                // Same comma-separated format and "DONTUSE" rule as the channel's vibration
                // setting.
                String strVibPattern = prefsController.getString("pref_notification_vib_pattern", "DONTUSE");

                if (!strVibPattern.equals("") && !strVibPattern.equals("DONTUSE")) {
                    String[] vibTime = strVibPattern.split(",");
                    long [] vibPattern = new long[vibTime.length];
                    for (int i = 0; i < vibTime.length; i++) {
                        vibPattern[i] = Long.parseLong(vibTime[i]);
                    }

                    mBuilder.setVibrate(vibPattern);
                }
            }

            String customNotificationClass = prefsController.getString("pref_notification_custom_view", "");

            if (!TextUtils.isEmpty(customNotificationClass)) {
                try {
                    // The preference holds a fully qualified class name that is created by
                    // reflection through its no-argument constructor; any failure, such as a
                    // missing class or a wrong type, falls through to the plain title and text.
                    CustomNotification customNotification  = (CustomNotification)Class.forName(customNotificationClass).newInstance();

                    mBuilder.setContent(customNotification.getRemoteViews(nbTitle, nbMessage));
                    mBuilder.setTicker(nbTitle);
                } catch (Exception ex) {
                    // This fallback skips the custom title and message preferences and the
                    // big-text style.
                    mBuilder.setContentTitle(nbTitle)
                            .setContentText(nbMessage);
                }
            } else {

                // Title precedence is the custom title preference, then a non-empty
                // notify_override_title resource, then the caller's nbTitle.
                String title = prefsController.getString("pref_notification_custom_title", "");
                if (!TextUtils.isEmpty(title)) {
                    nbTitle = title;
                } else {
                    if (!TextUtils.isEmpty(context.getString(R.string.notify_override_title))) {
                        nbTitle = context.getString(R.string.notify_override_title);
                    }
                }

                // A non-empty custom message preference replaces the caller's message.
                String message = prefsController.getString("pref_notification_custom_message", "");

                if (!TextUtils.isEmpty(message)) {
                    nbMessage = message;
                }

                mBuilder.setContentTitle(nbTitle)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(nbMessage))
                        .setContentText(nbMessage);

            }

            mBuilder.setContentIntent(contentIntent);

            mBuilder.setAutoCancel(autoCancel);

            // Posting under an id that is already shown replaces that notification.
            notificationManager.notify(id, mBuilder.build());
        } catch (Exception ex) {
        }
    }
}

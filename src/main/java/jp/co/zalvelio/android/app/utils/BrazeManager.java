/*
 * Wraps the Braze SDK in a single-element enum, so the whole app shares one configured Braze
 * instance, one content-card count and one listener list. applicationOnCreate must run before the
 * other instance methods. It configures and stores mBraze, registers lifecycle callbacks, keeps a
 * count of non-control content cards that it pushes to listeners on change, and logs opened push
 * notifications to ZalvelioFirebaseAnalytics. Location initialization waits until an activity
 * resumes with every geofence permission granted. setUser switches the Braze user and logs the
 * login event through the SDK's asynchronous current-user callback.
 */
package jp.co.zalvelio.android.app.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.braze.configuration.BrazeConfig;
import com.braze.enums.BrazePushEventType;
import com.braze.events.BrazePushEvent;
import com.braze.events.ContentCardsUpdatedEvent;
import com.braze.events.IEventSubscriber;
import com.braze.models.cards.Card;
import com.braze.models.outgoing.BrazeProperties;
import com.braze.models.push.BrazeNotificationPayload;
import com.braze.push.BrazeFirebaseMessagingService;
import com.braze.support.BrazeLogger;
import com.braze.ui.activities.ContentCardsActivity;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.analytics.ZalvelioFirebaseAnalytics;
import jp.co.zalvelio.android.app.application.DemoApp;

/**
 * Braze を使用するときに利用するManagerクラス
 */
public enum BrazeManager {
  /**
   * The only instance; the enum guarantees it is created once and lives as long as the process.
   */
  shared;

  /**
   * Read once from the "braze.endpoint" system property when the class loads, falling back to the
   * built-in host when the property is unset.
   */
  private static final String ENDPOINT = System.getProperty("braze.endpoint", "sdk.fra-02.braze.eu");
  private final String TAG = BrazeManager.class.getSimpleName();
  /**
   * A plain ArrayList with no locking. Because this singleton outlives screens, any listener left
   * registered stays reachable until removed.
   */
  private List<OnContentCardCountChangeListener> mListeners = new ArrayList<>();
  private Braze mBraze;
  private IEventSubscriber<ContentCardsUpdatedEvent> mContentCardsUpdatedSubscriber;
  private boolean mIsInAppMessageEnabled;
  /**
   * Starts at 0, so a first update containing no non-control cards notifies no listener.
   */
  private int mContentCardCount;

  /** Activityのコールバックリスナ */
  private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks =
      new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
          // Location initialization is retried on every resume until the permissions are present.
          // After the first success the callback unregisters itself; if permissions are never
          // granted, it keeps running on each resume.
          if (initializeLocation()) {
            // 必要なくなったら登録解除
            activity.getApplication()
                .unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
          }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
      };
  /**
   * Holds every permission that hasGeofencePermission requires together.
   */
  private final String[] GEOFENCE_PERMISSIONS;

  BrazeManager() {
    // Below Android 10 (Q) only fine location is needed. From Q on, background location is a
    // separate permission and must also be granted.
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
      GEOFENCE_PERMISSIONS = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
    } else {
      GEOFENCE_PERMISSIONS = new String[] {
          Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.ACCESS_BACKGROUND_LOCATION,
      };
    }
  }

  /**
   * Push通知のイベントの受信を処理
   *
   * @param context       {@link Context}
   * @param remoteMessage {@link RemoteMessage}
   */
  public static void handleBrazeRemoteMessage(Context context,
                                              RemoteMessage remoteMessage) {
    // Delegates to the SDK's Firebase messaging service so the app's own messaging code can hand
    // Braze payloads over.
    BrazeFirebaseMessagingService.handleBrazeRemoteMessage(context, remoteMessage);
  }

  /**
   * 指定したPush通知のKey情報でBrazeのPush通知のパラメータかを判断<br>
   *
   * @param message 送信されたPushServiceのメッセージ
   * @return {@link Boolean} Brazeのパラメータが含まれる場合、true
   */
  public static boolean isBrazePushNotification(RemoteMessage message) {
    return BrazeFirebaseMessagingService.isBrazePushNotification(message);
  }

  /**
   * コンテントカードのカウントを更新するリスナ<br>
   * {@link #removeOnContentCardsCountChangeListener(OnContentCardCountChangeListener)}で登録解除を企図すること
   *
   * @param listener {@link OnContentCardCountChangeListener}
   */
  public void addOnContentCardsCountChangeListener(OnContentCardCountChangeListener listener) {
    // contains compares with equals, so registering the same listener twice keeps one entry, and a
    // single remove clears it.
    if (!mListeners.contains(listener)) {
      mListeners.add(listener);
    }
  }

  /**
   * {@link Application} の {@link Application#onCreate()} での Braze の初期化処理
   *
   * @param application {@link Application}
   */
  public void applicationOnCreate(final Application application) {

    // The log level is set before configure so the SDK's startup logging already uses INFO.
    BrazeLogger.setLogLevel(Log.INFO);

    Resources resources = application.getResources();

    // Notification icons are passed as resource entry names taken from getResourceEntryName, not
    // as numeric resource IDs.
    BrazeConfig brazeConfig = new BrazeConfig.Builder()
        .setApiKey("YOUR_BRAZE_API_KEY")
        .setCustomEndpoint(ENDPOINT)
        .setIsFirebaseCloudMessagingRegistrationEnabled(true)
        .setFirebaseCloudMessagingSenderIdKey("YOUR_FCM_SENDER_ID")
        .setSmallNotificationIcon(resources.getResourceEntryName(R.drawable.icon_notification))
        .setLargeNotificationIcon(resources.getResourceEntryName(R.drawable.ic_launcher))
        .setDefaultNotificationChannelName(resources.getString(R.string.notification_channel_name))
        .setHandlePushDeepLinksAutomatically(true)
        .setIsLocationCollectionEnabled(true)
        .build();
    // configure must come before getInstance so the stored instance is built with this
    // configuration.
    Braze.configure(application, brazeConfig);
    mBraze = Braze.getInstance(application);

    // Braze's own lifecycle listener is registered before this class's callback, so the SDK sees
    // each activity event first.
    application.registerActivityLifecycleCallbacks(new BrazeActivityLifecycleCallbackListener(true, false));
    application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

    mContentCardsUpdatedSubscriber = new IEventSubscriber<ContentCardsUpdatedEvent>() {
      @Override
      public void trigger(ContentCardsUpdatedEvent message) {
        // Control cards are excluded from the count. For example, three cards of which one is a
        // control give a count of 2.
        int newContentCardCount = 0;
        for (Card card : message.getAllCards()) {
          if (!card.isControl()) {
            newContentCardCount += 1;
          }
        }
        // Listeners hear only about real changes. They are iterated over a copy, so a listener may
        // remove itself during contentCardCountChanged without a ConcurrentModificationException.
        if (mContentCardCount != newContentCardCount) {
          mContentCardCount = newContentCardCount;
          List<OnContentCardCountChangeListener> listeners = new ArrayList<>(mListeners);
          for (OnContentCardCountChangeListener listener : listeners) {
            listener.contentCardCountChanged(mContentCardCount);
          }
        }
      }
    };
    mBraze.subscribeToContentCardsUpdates(mContentCardsUpdatedSubscriber);
    // Asks the SDK for the cached cards, so the subscriber above can set the count at startup
    // without waiting for a network refresh.
    mBraze.requestContentCardsRefreshFromCache();

    // Push通知が開かれた場合、Analyticsにイベントを送信
    mBraze.subscribeToPushNotificationEvents(new IEventSubscriber<BrazePushEvent>() {
      @Override
      public void trigger(BrazePushEvent message) {
        // Every push event type other than NOTIFICATION_OPENED is ignored.
        if (message.getEventType() != BrazePushEventType.NOTIFICATION_OPENED) {
          return;
        }

        BrazeNotificationPayload payload = message.getNotificationPayload();
        // The notification's content text is the value sent with the analytics push log event.
        ZalvelioFirebaseAnalytics
            .getInstance(payload.getContext())
            .sendPushNotificationLogEvent(payload.getContentText());
      }
    });
  }

  /**
   * 現在のコンテントカードのカウントを取得<br> カウントを受け取るリスナは
   * {@link #addOnContentCardsCountChangeListener(OnContentCardCountChangeListener)}で登録できます。
   *
   * @return 現在のコンテントカードのカウント
   */
  public int getContentCardCount() {
    return mContentCardCount;
  }

  /**
   * ジオフェンスの付与が必要なパーミッション情報を満たしているか<br>
   *
   * @return {@link Boolean} 権限が付与されている場合、true
   */
  public boolean hasGeofencePermission() {

    // Returns false at the first permission not granted, so on Q and above both location
    // permissions must be granted.
    for (String permission : GEOFENCE_PERMISSIONS) {
      if (!hasPermission(permission)) {
        return false;
      }
    }
    return true;
  }

  /**
   * コンテントカードの画面を表示
   *
   * @param activity {@link Activity}
   */
  public void presentContentCardsActivity(final Activity activity) {
    // Starts the SDK's ContentCardsActivity directly from the given activity.
    Intent contentCardsIntent = new Intent(activity, ContentCardsActivity.class);
    activity.startActivity(contentCardsIntent);
  }

  /**
   * 登録したコンテントカードのカウントを変更リスナを削除<br>
   * これを実行しない場合Leakの可能性あり<br>
   *
   * @param listener {@link OnContentCardCountChangeListener}
   */
  public void removeOnContentCardsCountChangeListener(
      OnContentCardCountChangeListener listener) {
    // Removing a listener that was never added leaves the list unchanged.
    mListeners.remove(listener);
  }

  /**
   * アプリ内メッセージの有効化を設定<br>
   *
   * @param isEnabled {@link Boolean} アプリ内表示を有効にする場合、true
   * @param activity  {@link Activity} {@link BrazeInAppMessageManager} への登録・登録解除に利用
   */
  public void setInAppMessageEnabled(boolean isEnabled, Activity activity) {
    // The flag tracks the last request, not which activity was registered. For example, enabling
    // with activity A and then enabling with activity B does nothing for B, because the value is
    // already true.
    if (mIsInAppMessageEnabled != isEnabled) {
      mIsInAppMessageEnabled = isEnabled;
      if (isEnabled) {
        BrazeInAppMessageManager.getInstance().registerInAppMessageManager(activity);
      } else {
        BrazeInAppMessageManager.getInstance().unregisterInAppMessageManager(activity);
      }
    }
  }

  /**
   * Brazeのユーザーを設定<br>
   * 現在のユーザーと異なる場合は {@link Braze#changeUser(String)} でユーザーを切り替え、メールアドレスを設定<br>
   *
   * @param userId         {@link String} ユーザーを特定するための固有値
   * @param email          {@link String} ユーザーのメールアドレス(空の場合は設定しない)
   * @param isFirstSetUser {@link Boolean} ログインイベントを送信する場合、true
   */
  public void setUser(final String userId, final String email, final boolean isFirstSetUser) {

    // An empty userId returns without touching Braze. userId must not be null, since isEmpty is
    // called on it.
    if (userId.isEmpty()) {
      //LoginApiのpidの空文字対策
      return;
    }

    // getCurrentUser answers through a callback, so all the steps below run when the SDK delivers
    // the user, not before setUser returns.
    mBraze.getCurrentUser(user -> {
      // When the same user is already set, there is no user change and no email update. If
      // isFirstSetUser is true, a login event with new_device_flg "false" is logged.
      if (userId.equals(user.getUserId())) {
        // 既に同じユーザーの場合は新規端末ではない
        if (isFirstSetUser) {
          mBraze.logCustomEvent(LoginEvent.NAME,
              new BrazeProperties().addProperty(LoginEvent.PROP_NEW_DEVICE_FLG, "false"));
        }
        return;
      }
      // ユーザー未設定の場合は新規端末として扱う
      boolean isNewDevice = TextUtils.isEmpty(user.getUserId());
      mBraze.changeUser(userId);
      if (!TextUtils.isEmpty(email)) {
        // The email is set through a fresh current-user lookup after changeUser, so it is written
        // to the new user.
        mBraze.getCurrentUser(newUser -> newUser.setEmail(email));
      }
      if (isFirstSetUser) {
        mBraze.logCustomEvent(LoginEvent.NAME,
            new BrazeProperties().addProperty(LoginEvent.PROP_NEW_DEVICE_FLG, isNewDevice ? "true" : "false"));
      }
    });
  }

  /**
   * 保有ポイントの設定(処理なし)
   *
   * @param pointValue {@link String} 保有ポイントの残りポイント
   */
  public void setPointBalance(final String pointValue) {
  }

  /**
   * アプリ内のパーミッションがあるかを確認<br>
   *
   * @return {@link Boolean} 指定のパーミッションが付与されている場合、true
   */
  private boolean hasPermission(String permission) {
    // Compares the ContextCompat result against PERMISSION_GRANTED, using the context returned by
    // DemoApp.getContext().
    return (androidx.core.content.ContextCompat.checkSelfPermission(DemoApp.getContext(),
        permission) == PackageManager.PERMISSION_GRANTED);
  }

  /**
   * 位置情報の初期化をリクエスト<br>
   *
   * @return 権限があり位置情報の初期化をリクエストした場合true, 権限がない場合false
   */
  private boolean initializeLocation() {

    // パーミッションが存在しない
    if (!hasGeofencePermission()) {
      return false;
    }

    // mBraze is set here because this method is reached only through the lifecycle callback that
    // applicationOnCreate registers after configuring Braze.
    mBraze.requestLocationInitialization();
    return true;
  }

  /**
   * Receives the number of non-control content cards, and only when that number has changed.
   */
  public interface OnContentCardCountChangeListener {
    void contentCardCountChanged(int newCount);
  }

  /**
   * Brazeにログインのイベント定義
   */
  private class LoginEvent {
    // イベント送信時のプロパティ名
    static final String PROP_NEW_DEVICE_FLG = "new_device_flg";

    /**
     * The custom event name used by setUser, sent with new_device_flg as the string "true" or
     * "false".
     */
    static final String NAME = "ログイン";
  }

  /**
   * Brazeにポイント変動のイベント定義
   */
  private class PointFluctuationEvent {
    // イベント送信時のプロパティ名
    static final String PROP_NEW_POINT = "new_point";

    static final String NAME = "ポイント変動";
  }
}

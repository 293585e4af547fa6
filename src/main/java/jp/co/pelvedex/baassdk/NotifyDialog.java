/*
 * Modal dialog that shows a push message's title, body and optional URL, with a close button and
 * an optional start button whose click handlers the owning activity supplies. The constructor
 * inflates the layout, hides the start button on request, and hides the URL view when no URL is
 * given. When a URL is shown, tapping it sends a state 3 log for this message through the shared
 * ApiController, at most once per dialog instance.
 */
package jp.co.pelvedex.baassdk;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * プッシュ通知メッセージ表示用のモーダルダイアログです
 *
 */
class NotifyDialog extends Dialog {
    /**
     * ダイアログのタイトル部に対応するビューです.
     */
    private TextView mTitleView;

    /**
     * ダイアログのメッセージ部に対応するビューです.
     */
    private TextView mMessageView;

    /**
     * ダイアログのURL部に対応するビューです.
     */
    private TextView mUrlView;

    /**
     * 閉じるボタンに対応するビューです.
     */
    private Button mOKButton;

    /**
     * アプリを起動ボタンに対応するビューです.
     */
    private Button mStartButton;
    /**
     * ステータス送信済みフラグです
     * これがtrueのとき、送信済みを示します
     */
    private boolean sendedDoneStatus = false;

    /**
     * インスタンスを構築します.<br>
     *
     * @param context
     *            親となるコンテキストです
     * @param message_id
     * 			  message_idです
     * @param title
     *            表示するメッセージのタイトル文字列です
     * @param message
     *            表示するメッセージ文字列です
     * @param url
     *            表示するURL文字列です
     * @param lm_id
     *            lm_idです
     * @param showStartButton
     *            startClassが取得でき、起動ボタンを表示するならtrue
     */
    NotifyDialog(final Context context, final String message_id, final String title,
            final String message, final String url, final String lm_id, boolean showStartButton) {
        super(context, R.style.Theme_Nbsdk_NotifyDialog);
        // The layout must be set before the findViewById lookups below, or they return null.
        setContentView(R.layout.notify_dialog);

        mTitleView = (TextView) findViewById(R.id.notify_dialog_title);
        mMessageView = (TextView) findViewById(R.id.notify_dialog_text);
        mUrlView = (TextView) findViewById(R.id.notify_dialog_url);
        mOKButton = (Button) findViewById(R.id.notify_dialog_ok);
        mStartButton = (Button) findViewById(R.id.notify_dialog_start);
        if (!showStartButton) {
            // GONE rather than INVISIBLE, so the hidden button takes up no space in the layout.
            mStartButton.setVisibility(View.GONE);
        }
        // メッセージの設定
        mTitleView.setText(title);
        mMessageView.setText(message);
        if (url != null && !TextUtils.isEmpty(url)) {
            // The auto-link mask is applied when text is set, so it has to be in place before
            // setText for the URL to become a tappable web link.
            mUrlView.setAutoLinkMask(Linkify.WEB_URLS);
            mUrlView.setText(url);
            mUrlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The flag limits the log to one send per dialog; repeated taps on the URL
                    // send nothing more, but a new dialog for the same message starts with the
                    // flag false again.
                    if(!sendedDoneStatus){
                        // Uses the context captured from the constructor; message_id and lm_id are
                        // likewise the constructor's arguments.
                        ApiController mApiController = NswBaaSManager.getInstanse(context).getApiController();
                        List<ModelSendNtfLogReq> ntfLogReqs = new ArrayList<ModelSendNtfLogReq>();
                        ModelSendNtfLogReq ntfLogReq = new ModelSendNtfLogReq();
                        ntfLogReq.pub_message_id = message_id;
                        ntfLogReq.state = 3;
                        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        ntfLogReq.date = dateFormat.format(new Date());
                        ntfLogReq.lm_id = lm_id;
                        ntfLogReqs.add(ntfLogReq);
                        mApiController.doNtfLog(ntfLogReqs);
                        // Set only after doNtfLog returns, so if that call throws, the next tap
                        // tries again.
                        sendedDoneStatus = true;
                    }
                }
            });
        } else {
            // Reached when url is null or empty; the view then takes no layout space and has no
            // click handler.
            mUrlView.setVisibility(View.GONE);
        }
    }

    /**
     * 閉じるボタン押下時のイベントハンドラを設定します.<br>
     *
     * @param listener
     *            閉じるボタン押下時に呼び出される{@link View.OnClickListener}
     */
    void setOnOKClickListener(final View.OnClickListener listener) {
        // Replaces any earlier listener on the close button; the dialog itself attaches none, so
        // without this call the button does nothing.
        mOKButton.setOnClickListener(listener);
    }

    /**
     * アプリを起動ボタン押下時のイベントハンドラを設定します.<br>
     *
     * @param listener
     *            アプリを起動ボタン押下時に呼び出される{@link View.OnClickListener}
     */
    void setOnStartClickListener(final View.OnClickListener listener) {
        // The listener is attached even when the start button is GONE; it simply cannot be tapped
        // then.
        mStartButton.setOnClickListener(listener);
    }
}

/*
 * Shows the member card screen: card number with a barcode, point balance and point expiry date.
 * Values come from the fragment's argument bundle and are refreshed by a member-info request. On
 * each resume it sets the title, draws whatever the arguments hold, then sends the request. A
 * successful reply writes the first record back into the arguments and draws again, so the bundle
 * is the state shared between the request and the view. A progress dialog covers the request and
 * every callback closes it, while screen brightness is raised on resume and reset on pause.
 */
package jp.co.zalvelio.android.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.zalvelio.android.app.LoginActivity;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.StoreWebActivity;
import jp.co.zalvelio.android.app.customerapi.ListenerWithLogin;
import jp.co.zalvelio.android.app.customerapi.model.ModelGetMemberInfoResponse;
import jp.co.zalvelio.android.app.customerapi.model.ModelLoginResponse;
import jp.co.zalvelio.android.app.customerapi.model.ModelMemberInfo;
import jp.co.zalvelio.android.app.task.GetMemberInfoWrapper;
import jp.co.zalvelio.android.app.utils.APIErrorDialogUtils;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.ScreenManager;

/**
 * Acts as listener for both custom dialog types and as click handler for its own views; the
 * int-argument onClick and onCancel are dialog callbacks, while onClick(View) handles taps on the
 * screen.
 */
public class MembershipFragment extends BaseFragment implements CustomDialogFragment.Listener, View.OnClickListener, CustomDialogFragment2.Listener  {

    /**
     * Keys into the argument bundle: setMemberInfo writes them and initView reads them, and the
     * card ID falls back to preferences when its key is empty.
     */
    private static final String ARG_CARD_ID = "card_id";
    private static final String ARG_POINT = "point";
    private static final String ARG_EXPIRED_DATE = "expired_date";

    private static final String TAG = MembershipFragment.class.getSimpleName();
    private TextView mTextMembershipNumber;
    private TextView mTextPoint;
    private TextView mTextExpirationDate;
    private ImageView mBarCodeImg;
    private View mPointHistory;
    private ScreenManager mScreenManager;
    private RequestQueue mQueue;
    private AnimatorSet mAnimatorSet;
    private DialogFragment mProgress;
    /**
     * Parses the expiry string from the member record; Locale.US keeps parsing independent of the
     * device locale.
     */
    private SimpleDateFormat mInFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Output pattern for the expiry label; with a four-digit year, 年 sits at index 4, 月 at index 8
     * and 日 at index 12, which initView finds with indexOf and shrinks.
     */
    private SimpleDateFormat mOutFormat = new SimpleDateFormat("yyyy年 MM月 dd日", Locale.US);

    public MembershipFragment() {
        // Required empty public constructor
    }

    /**
     * Always attaches an empty bundle, so getArguments is non-null and setMemberInfo has somewhere
     * to store fetched values.
     */
    public static MembershipFragment newInstance() {
        Bundle bundle = new Bundle();
        MembershipFragment fragment = new MembershipFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean needShowingRakutenButton() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onLaunchBrowser() {
        // Closes the request's progress dialog when the browser launch finishes or fails, so the
        // dialog does not stay over the screen.
        if (isShownProgress()) {
            dismissProgress();
        }
    }

    @Override
    protected void onLaunchBrowserFailed() {
        if (isShownProgress()) {
            dismissProgress();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_membership, container, false);

        mTextMembershipNumber = (TextView) view.findViewById(R.id.text_membership_number);
        mBarCodeImg = (ImageView) view.findViewById(R.id.memnbership_img_barcode);
        mTextPoint = (TextView) view.findViewById(R.id.text_point);
        mTextExpirationDate = (TextView) view.findViewById(R.id.text_point_expired_date);

        // Tapping the number copies it and tapping the barcode re-applies maximum brightness; both
        // go through onClick(View).
        mTextMembershipNumber.setOnClickListener(this);
        mBarCodeImg.setOnClickListener(this);

        // メンバー変更ボタン
        view.findViewById(R.id.btn_change_member_info).setOnClickListener(this);

        view.findViewById(R.id.point_history).setOnClickListener(this);

        // Animation
        final View imageView = view.findViewById(R.id.image_member_card);
        // Starts the endless fade loop at once; the set is kept in mAnimatorSet so onDestroyView
        // can stop it.
        animateAlpha(imageView);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            // Created only when attached; onResume, onPause and the barcode tap then use it
            // without a null check.
            mScreenManager = new ScreenManager(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so each return to the screen redraws cached arguments and sends a
        // fresh request.
        initData();

        mScreenManager.setMaxBrightness();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the brightness raised in onResume so it does not persist outside this screen.
        mScreenManager.resetBrightness();
    }

    @Override
    public void onDestroyView() {
        if (mAnimatorSet != null) {
            // Listeners are removed first because cancel also reports onAnimationEnd, which would
            // otherwise restart the set after the view is gone.
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // 画面タイトルセット
        setTitle(getString(R.string.activity_main_tab_member));
        // Cached values are drawn before the network call, so the screen is filled while the
        // progress dialog shows.
        initView();
        requestGetMemberInfo();
    }

    private void initView() {

        if (getArguments() != null) {
            //カードIDセット
            String cardId = getArguments().getString(ARG_CARD_ID);
            if (TextUtils.isEmpty(cardId)) {
                // An empty or absent card ID in the arguments, as on the first resume, falls back
                // to the ID saved by an earlier setMemberInfo.
                cardId = PreferenceUtil.getMebmerCardId(mContext);
            }

            mTextMembershipNumber.setText(cardId);
            mBarCodeImg.setImageBitmap(generateBarcode(cardId));

            //ポイントセット
            if (!TextUtils.isEmpty(getArguments().getString(ARG_POINT))) {
                // The raw point text is the fallback: if it is not a whole number, Long.valueOf
                // throws and this unformatted string is kept.
                String point = mContext.getString(R.string.membership_point, getArguments().getString(ARG_POINT));
                try {
                    // Groups digits in the default locale, e.g. "1234" becomes "1,234" before it
                    // is placed into the resource template.
                    point = mContext.getString(R.string.membership_point, NumberFormat.getInstance().format(Long.valueOf(getArguments().getString(ARG_POINT))));
                } catch (NumberFormatException e) {
                    // Ignore
                }
                // The final two characters of the formatted string are drawn at 80% size; this
                // requires the string to be at least two characters long.
                int spanStart = point.length() - 2;
                SpannableStringBuilder sp = new SpannableStringBuilder(point);
                RelativeSizeSpan relativeSizeSpanSmall = new RelativeSizeSpan(0.8f);
                sp.setSpan(relativeSizeSpanSmall, spanStart, point.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTextPoint.setText(sp);
            }

            //有効期限セット
            String expiredDate = getArguments().getString(ARG_EXPIRED_DATE);
            // Stays null unless parsing succeeds, so an empty or unparsable date clears the label
            // instead of leaving stale text.
            SpannableStringBuilder sp = null;
            if (!TextUtils.isEmpty(expiredDate)) {
                try {
                    expiredDate = mOutFormat.format(mInFormat.parse(expiredDate));
                    sp = new SpannableStringBuilder(expiredDate);

                    // Each unit character is shrunk to 60%; with a four-digit year the three
                    // one-character spans start at index 4, 8 and 12.
                    int postition = expiredDate.indexOf("年");
                    sp.setSpan(new RelativeSizeSpan(0.6f), postition, postition + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                    postition = expiredDate.indexOf("月");
                    sp.setSpan(new RelativeSizeSpan(0.6f), postition, postition + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                    postition = expiredDate.indexOf("日");
                    sp.setSpan(new RelativeSizeSpan(0.6f), postition, postition + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (ParseException e) {
                    LogUtil.w(TAG, e);
                }
            }
            if (sp != null) {
                mTextExpirationDate.setText(sp);
            } else {
                mTextExpirationDate.setText(null);
            }
        }
    }

    private void copyClipbordMemberId() {
        // Copies the text currently displayed, which is whatever initView last drew, as plain
        // text.
        ClipData.Item item = new ClipData.Item(mTextMembershipNumber.getText());
        String[] mimeType = new String[1];
        mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
        ClipData cd = new ClipData(new ClipDescription("text_data", mimeType), item);
        if (getActivity() != null) {
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The toast appears only when the clipboard service is available and the copy was
            // made.
            if (cm != null) {
                cm.setPrimaryClip(cd);
                Toast.makeText(getActivity(), R.string.toast_copy_member_id, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void launchPointHistory() {
        if (getActivity() != null) {
            StoreWebActivity.launchPageId(getActivity(), "point_history");
        }
    }

    @Override
    public void onClick(int which) {
        // Dialog button callback: any button index opens the login screen with the fixed arguments
        // 1 and true.
        LoginActivity.startLoginActivity(getActivity(), 1, true);
    }

    @Override
    public void onCancel() {
        // Cancelling the dialog returns to the top tab through the inherited showTabTop.
        showTabTop();
    }

    @Override
    public void dialogButtonClicked(int which, CustomDialogFragment.Type type, String tag) {
    }

    @Override
    public void dialogCanceled(CustomDialogFragment.Type type, String tag) {

    }

    @Override
    public void onDismiss() {

    }

    void clearLastGetTime() {
        // Resets the inherited timestamp to zero; MembershipRootFragment calls this when it reuses
        // the existing fragment or is asked to refresh.
        mDataLastGetTime = 0;//取得時間クリア
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_membership_number:

                copyClipbordMemberId();
                break;
            case R.id.memnbership_img_barcode:
                // Tapping the barcode re-applies maximum brightness without waiting for the next
                // resume.
                mScreenManager.setMaxBrightness();
                break;
            case R.id.btn_change_member_info:
                launchMyPage();
                break;
            case R.id.point_history:
                launchPointHistory();
                break;
        }
    }

    private boolean isShownProgress() {
        LogUtil.logStartFunc();
        // The dialog counts as shown while the reference exists and it is not detached;
        // dismissProgress clears the reference, so later checks return false.
        return mProgress != null && !mProgress.isDetached();
    }

    private void dismissProgress() {
        LogUtil.logStartFunc();
        if (isShownProgress()) {
            // State-loss-tolerant dismissal, since request callbacks can arrive after the
            // fragment's state has been saved.
            mProgress.dismissAllowingStateLoss();
        }
        mProgress = null;
    }

    private void showProgress() {
        LogUtil.logStartFunc();
        // Skipped when a dialog is already up or the fragment is not resumed, so repeated resumes
        // do not stack dialogs.
        if (!isShownProgress() && isResumed()) {
            mProgress = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
            mProgress.setCancelable(false);
            mProgress.show(getChildFragmentManager(), getString(R.string.details_text));
        }
    }

    private void requestGetMemberInfo() {
        showProgress();
        // The queue is built once from the application context and reused; later calls restart it
        // because every callback stops it.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getApplicationContext());
        } else {
            mQueue.start();
        }

        GetMemberInfoWrapper wrapper = new GetMemberInfoWrapper(mContext, mQueue, true, new ListenerWithLogin<ModelGetMemberInfoResponse>() {

            @Override
            public void onSuccess(ModelGetMemberInfoResponse response) {
                // Each callback stops the queue and closes the dialog before acting, matching the
                // start in requestGetMemberInfo.
                mQueue.stop();
                dismissProgress();
                setMemberInfo(response);
            }

            @Override
            public void onFailure(ModelGetMemberInfoResponse response, VolleyError error) {
                mQueue.stop();
                dismissProgress();

                if (response != null) {
                    // A result of "99" is only logged; any other result shows the response error
                    // dialog, and a null response falls back to the Volley error dialog.
                    if (TextUtils.equals(response.result, "99")) {
                        LogUtil.d(TAG, "do nothing. result = " + response.result);
                    } else {
                        APIErrorDialogUtils.showNetworkResponseErrorDialog(mContext, getFragmentManager(), response, MembershipFragment.this);
                    }
                } else {
                    APIErrorDialogUtils.showVolleyErrorDialog(mContext, getFragmentManager(), error);
                }
            }

            @Override
            public void onLoginFailure(ModelLoginResponse modelLoginResponse, VolleyError error) {
                mQueue.stop();
                dismissProgress();

                if (modelLoginResponse != null) {
                    // Same handling as onFailure, applied to the login response instead of the
                    // member-info response.
                    if (TextUtils.equals(modelLoginResponse.result, "99")) {
                        LogUtil.d(TAG, "do nothing. result = " + modelLoginResponse.result);
                    } else {
                        APIErrorDialogUtils.showNetworkResponseErrorDialog(mContext, getFragmentManager(), modelLoginResponse, MembershipFragment.this);
                    }
                } else {
                    APIErrorDialogUtils.showVolleyErrorDialog(mContext, getFragmentManager(), error);
                }
            }
        });
        wrapper.request();
    }

    private void setMemberInfo(ModelGetMemberInfoResponse response) {
        if (response != null) {
            // A null or empty response leaves the screen as initView last drew it; only the first
            // record is used.
            if (response.response != null && !response.response.isEmpty()) {
                ModelMemberInfo info = response.response.get(0);

                Bundle bundle = getArguments();

                if (bundle != null) {
                    // Writing into the arguments lets the values carry into later resumes, since
                    // initView reads only the bundle; the card ID is also saved to preferences as
                    // initView's fallback.
                    bundle.putString(ARG_CARD_ID, info.getCardNo());
                    PreferenceUtil.setMemberCardId(mContext, info.getCardNo());
                    bundle.putString(ARG_POINT, info.point);
                    bundle.putString(ARG_EXPIRED_DATE, info.point_expiration_date);
                }
                initView();
            }
        }
    }

    private void animateAlpha(final View view) {
        // One cycle lasts 1500 ms: a fade to transparent over 1000 ms, then back to opaque over
        // 500 ms.
        ObjectAnimator animatorOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(1000);
        ObjectAnimator animatorIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(500);

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playSequentially(animatorOut, animatorIn);

        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting on end loops the cycle indefinitely; only removing this listener, as
                // onDestroyView does, breaks the loop.
                mAnimatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimatorSet.start();
    }
}

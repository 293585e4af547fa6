/*
 * Full-screen dialog for one coupon that shows its title, subtitle and optional coupon number with
 * barcode, next to the member card id and its barcode. The coupon comes from the arguments that
 * newInstance sets. On resume, screen brightness goes to maximum, and for a logged-in user the
 * member info is fetched; the stored card id and barcode are refreshed only if the number changed.
 * On pause, brightness is restored. The use button opens a confirm dialog, and its positive click
 * is passed to the listener chosen in onAttach, which is the target fragment if set and otherwise
 * the activity. The auth-failure callbacks from the error dialog lead to the login screen, the top
 * screen, or closing this dialog.
 */
package jp.co.zalvelio.android.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.Objects;

import jp.co.valvilio.pointpartner.partnersdk.RPCManager;
import jp.co.zalvelio.android.app.LoginActivity;
import jp.co.zalvelio.android.app.MainActivity;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.customerapi.ListenerWithLogin;
import jp.co.zalvelio.android.app.customerapi.model.ModelGetMemberInfoResponse;
import jp.co.zalvelio.android.app.customerapi.model.ModelLoginResponse;
import jp.co.zalvelio.android.app.data.CouponData;
import jp.co.zalvelio.android.app.task.GetMemberInfoWrapper;
import jp.co.zalvelio.android.app.utils.APIErrorDialogUtils;
import jp.co.zalvelio.android.app.utils.EdgeViewUtil;
import jp.co.zalvelio.android.app.utils.GenerateBarcode;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.ScreenManager;

public class CouponDetailDialogFragment extends DialogFragment implements CustomDialogFragment2.Listener, CustomDialogFragment2.AuthFailureListener {

    /**
     * The implementer receives this dialog for both outcomes; the negative callback is also called
     * when the auth-failure dialog closes.
     */
    public interface CouponDetailDialogListener {
        void onDialogNegativeClick(final Dialog dialog);

        void onDialogPositiveClick(final Dialog dialog);
    }

    /**
     * One tag is used both for the duplicate lookup and for showing the confirm dialog, so only
     * one confirm dialog is open at a time.
     */
    private static final String DIALOG_TAG_CONFIRM = "confirm";
    private static final String TAG = "CouponDetailDialogFragment";

    /**
     * Key for the CouponData parcelable that both newInstance factories store and onCreateDialog
     * reads.
     */
    private static final String ARG_COUPON_DATA = "coupon_data";

    private Button mPositiveButton;
    private Button mNegativeButton;
    private ImageView mRakutenPoint;
    private View mRoot;
    /**
     * Registered in the field initializer, which runs at construction before the fragment is
     * created, as the Activity Result API requires; the result is ignored.
     */
    private ActivityResultLauncher<Intent> barcodeResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {});
    private DialogFragment mProgress;
    private CouponDetailDialogListener mListener;
    private RequestQueue mQueue;
    private ScreenManager mScreenManager;

    private void animateAlpha(final View imageView) {
        // Fade out and back in, restarting the set each time it ends while the view is still in a
        // window, so the blink repeats until the dialog goes away
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(imageView, "alpha", 1, 0);
        // Each blink cycle lasts 1500 ms: 1000 ms fading out, then 500 ms fading back in.
        fadeOut.setDuration(1000);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(imageView, "alpha", 0, 1);
        fadeIn.setDuration(500);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeOut, fadeIn);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the view leaves its window the token is null, so the set is not restarted
                // and the loop ends.
                if (imageView.getWindowToken() != null) {
                    animatorSet.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    private void dismissProgress() {
        if (this.isShownProgress()) {
            this.mProgress.dismissAllowingStateLoss();
        }
        // Reset even when nothing was showing, so the next showProgress always builds a fresh
        // progress dialog.
        this.mProgress = null;
    }

    private boolean isShownProgress() {
        // Counts as shown while the object exists and is not detached from its manager.
        return this.mProgress != null && !this.mProgress.isDetached();
    }

    private void onPositiveButtonClick(View v) {
        this.onUseButtonClick();
    }

    private void onUseButtonClick() {
        // Prevents a second confirm dialog on repeated taps; the target set below routes the
        // confirm dialog's onClick back to this fragment.
        if (this.getFragmentManager().findFragmentByTag(DIALOG_TAG_CONFIRM) != null) { // check duplicate
            return;
        }

        CustomDialogFragment2 dialogFragment = CustomDialogFragment2.newInstance(getString(R.string.coupon_confirm_use_title), getString(R.string.coupon_confirm_use_message), getString(R.string.dialog_btn_ok), getString(R.string.dialog_btn_cancel));
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.showNow(getFragmentManager(), DIALOG_TAG_CONFIRM);
    }

    public static CouponDetailDialogFragment newInstance(CouponData data) {
        CouponDetailDialogFragment fragment = new CouponDetailDialogFragment();

        Bundle extras = new Bundle();
        extras.putParcelable(ARG_COUPON_DATA, data);

        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Unlike the other factory, this one sets a target fragment, which onAttach then prefers over
     * the activity as the listener.
     */
    public static CouponDetailDialogFragment newInstance(CouponData data, Fragment targetFragment) {
        CouponDetailDialogFragment fragment = new CouponDetailDialogFragment();

        Bundle extras = new Bundle();
        extras.putParcelable(ARG_COUPON_DATA, data);

        fragment.setArguments(extras);
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    private void refreshCardIdAndBarcode(final Dialog dialog) {
        final String memberCardId = PreferenceUtil.getMebmerCardId(getContext());

        TextView cardIdTextView = dialog.findViewById(R.id.text_card_id);

        // An empty stored id is shown as "-".
        cardIdTextView.setText(!TextUtils.isEmpty(memberCardId) ? memberCardId : "-");
        final ImageView barcodeImageView = dialog.findViewById(R.id.img_card_id_barcode);

        // The card barcode is drawn only when logged in; otherwise the image is cleared and the
        // not-logged-in text is shown.
        if (PreferenceUtil.isLogin(getContext())) {
            this.setBarcode(memberCardId, barcodeImageView);
            dialog.findViewById(R.id.text_not_login).setVisibility(View.GONE);
        } else {
            barcodeImageView.setImageDrawable(null);
            dialog.findViewById(R.id.text_not_login).setVisibility(View.VISIBLE);
        }
    }

    private void refreshCardIdAndBarcodeIfNeeded() {
        // Does nothing for logged-out users, so no progress dialog or request appears for them.
        if (!PreferenceUtil.isLogin(getContext())) {
            return;
        }
        this.showProgress();

        // The queue is created on the first call; on later calls it is restarted, because every
        // callback below stops it.
        if (this.mQueue == null) {
            this.mQueue = Volley.newRequestQueue(getContext());
        } else {
            this.mQueue.start();
        }

        new GetMemberInfoWrapper(
                getContext(),
                this.mQueue,
                new ListenerWithLogin<ModelGetMemberInfoResponse>() {
                    @Override
                    public void onLoginFailure(ModelLoginResponse response,
                                               VolleyError error) {
                        // Each callback stops the queue first, then returns early if the fragment
                        // is no longer attached to an activity.
                        mQueue.stop();

                        if (isDetached() || getActivity() == null) {
                            return;
                        }

                        dismissProgress();

                        if (response != null) {
                            // A result of "99" is only logged; any other result shows the response
                            // error dialog, with this fragment receiving the auth-failure
                            // callbacks.
                            if (TextUtils.equals(response.result, "99")) {
                                LogUtil.d(TAG, "do nothing. result = " + response.result);
                                return;
                            }

                            APIErrorDialogUtils.showNetworkResponseErrorDialog(
                                    getContext(),
                                    getFragmentManager(),
                                    response,
                                    CouponDetailDialogFragment.this
                            );
                        } else {
                            // With no parsed response, the error dialog is built from the
                            // VolleyError instead.
                            APIErrorDialogUtils.showVolleyErrorDialog(
                                    getContext(),
                                    getFragmentManager(),
                                    error
                            );
                        }
                    }

                    @Override
                    public void onFailure(ModelGetMemberInfoResponse response, VolleyError error) {
                        mQueue.stop();

                        if (isDetached() || getActivity() == null) {
                            return;
                        }

                        dismissProgress();

                        if (response != null) {
                            // Same handling as onLoginFailure: "99" is only logged, and other
                            // results show the response error dialog.
                            if (TextUtils.equals(response.result, "99")) {
                                LogUtil.d(TAG, "do nothing. result = " + response.result);
                                return;
                            }

                            APIErrorDialogUtils.showNetworkResponseErrorDialog(
                                    getContext(),
                                    getFragmentManager(),
                                    response,
                                    CouponDetailDialogFragment.this
                            );
                        } else {
                            APIErrorDialogUtils.showVolleyErrorDialog(
                                    getContext(),
                                    getFragmentManager(),
                                    error
                            );
                        }
                    }

                    @Override
                    public void onSuccess(ModelGetMemberInfoResponse response) {
                        mQueue.stop();

                        if (isDetached() || getActivity() == null) {
                            return;
                        }

                        dismissProgress();

                        // Only the first entry of the response list is used.
                        final String cardNo = response.response.get(0).getCardNo();

                        // An empty card number leaves both the stored id and the displayed card
                        // untouched.
                        if (TextUtils.isEmpty(cardNo)) {
                            return;
                        }

                        if(!Objects.equals(cardNo, PreferenceUtil.getMebmerCardId(getContext()))) {
                            // 変更差分がある場合のみ更新する
                            PreferenceUtil.setMemberCardId(getContext(), cardNo);
                            // Redraws the id and barcode on the live dialog from the newly stored
                            // value.
                            refreshCardIdAndBarcode(getDialog());
                        }
                    }
                }
        ).request();
    }


    /**
     *
     * @param num 読み取り番号
     * @param imageView 表示先のImageView
     */
    private void setBarcode(final String num, final ImageView imageView) {
        try {
            // Encodes the number as a 600×300 EAN-13 bitmap; on WriterException the failure is
            // logged and the image keeps whatever it showed before.
            imageView.setImageBitmap(GenerateBarcode.encodeAsBitmap(num, BarcodeFormat.EAN_13, 600, 300));
        } catch (WriterException e) {
            LogUtil.w(TAG, e);
        }
    }

    /**
     * Does nothing if already shown; the dialog cannot be cancelled and lives in the child
     * manager, so only dismissProgress removes it.
     */
    private void showProgress() {
        if (this.isShownProgress()) {
            return;
        }
        this.mProgress = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
        this.mProgress.setCancelable(false);
        this.mProgress.show(getChildFragmentManager(), getString(R.string.details_text));
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        Fragment parentFragment = this.getTargetFragment();

        try {
            // The target fragment wins over the activity; whichever is chosen must implement
            // CouponDetailDialogListener, or a ClassCastException with a fixed message is thrown.
            this.mListener = (parentFragment != null) ? (CouponDetailDialogListener) parentFragment : (CouponDetailDialogListener) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException("Don't implement CouponDetailDialogListener");
        }
    }

    @Override
    public void onAuthFailureCancel() {
        // Assumes the host is MainActivity; the cast throws for any other activity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.showTopFragment();
        }
    }

    /**
     * 認証エラーダイアログが閉じられた時に、
     * 詳細ダイアログも閉じたかったのでここに実装
     */
    @Override
    public void onAuthFailureDismiss() {
        if (this.mListener != null) {
            // With no listener, this dialog dismisses itself instead.
            this.mListener.onDialogNegativeClick(this.getDialog());
        } else {
            this.dismiss();
        }
    }

    @Override
    public void onAuthFailureOk() {
        LoginActivity.startLoginActivity(getActivity(), 7, true);
    }

    @Override
    public void onCancel() {
        CustomDialog2Helper.attachListener(this);
    }

    @Override
    public void onClick(int which) {
        // Only the positive button is passed on, and the listener gets this fragment's own dialog.
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                this.mListener.onDialogPositiveClick(this.getDialog());
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The MatchParentDialog style and the full-dialog root make this a full-screen dialog.
        final Dialog dialog = new Dialog(getActivity(), R.style.MatchParentDialog);

        dialog.setContentView(R.layout.layout_dialog_coupon_detail);

        mRoot = dialog.findViewById(R.id.layoutFullDialog);
        mRoot.setVisibility(View.VISIBLE);

        // Edge insets are applied to the root only on API 35 (Vanilla Ice Cream) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeViewUtil.setEdgeInset(dialog.getWindow(), mRoot);
        }

        // 楽天アイコンはAndroid7(24)以上のみ有効
        mRakutenPoint = dialog.findViewById(R.id.coupon_detail_rakuten_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mRakutenPoint.setVisibility(View.VISIBLE);
        } else {
            mRakutenPoint.setVisibility(View.GONE);
        }
        mRakutenPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the intent that RPCManager builds through the launcher; the returned
                // result is ignored.
                barcodeResultLauncher.launch(RPCManager.INSTANCE.newBarcodeIntent(requireContext()));
            }
        });

        // Requires creation through newInstance, since the coupon is read from the arguments and
        // used right away.
        CouponData data = this.getArguments().getParcelable(ARG_COUPON_DATA);

        ImageView imageView = dialog.findViewById(R.id.img_member_card);
        // The member card image starts blinking as soon as the dialog is built and stops once it
        // leaves the window.
        animateAlpha(imageView);

        // Fills the card section from the stored id first; onResume may later replace it with the
        // fetched number.
        this.refreshCardIdAndBarcode(dialog);

        TextView textView = dialog.findViewById(R.id.textTitle);
        textView.setText(data.title);

        textView = dialog.findViewById(R.id.textExTitle);
        textView.setText(data.exTitle);

        this.mPositiveButton = dialog.findViewById(R.id.positiveButton);
        this.mPositiveButton.setOnClickListener(this::onPositiveButtonClick);

        this.mNegativeButton = dialog.findViewById(R.id.negativeButton);
        this.mNegativeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onDialogNegativeClick(dialog);
                    }
                }
        );

        ImageView imgCouponBarcode = dialog.findViewById(R.id.img_coupon_barcode);
        View layoutCouponNum = dialog.findViewById(R.id.layout_coupon_num);

        // The coupon number and its barcode appear only when couponNum is non-empty; otherwise
        // both views are hidden.
        if (!TextUtils.isEmpty(data.couponNum)) {
            TextView couponNum = dialog.findViewById(R.id.textCouponNum);
            couponNum.setText(data.couponNum);

            this.setBarcode(data.couponNum,imgCouponBarcode);
        } else {
            imgCouponBarcode.setVisibility(View.GONE);
            layoutCouponNum.setVisibility(View.GONE);
        }

        // Built from the dialog's window; onResume and onPause use it to raise and restore
        // brightness.
        mScreenManager = new ScreenManager(this.getContext().getContentResolver(), dialog.getWindow());

        barcodeResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {});

        return dialog;
    }

    @Override
    public void onDismiss() {
        // Paired with onCancel, which attaches this fragment through CustomDialog2Helper.
        CustomDialog2Helper.detachListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores brightness whenever the dialog stops being in the foreground, matching
        // setMaxBrightness in onResume.
        mScreenManager.resetBrightness();
    }

    @Override
    public void onResume() {
        super.onResume();
        mScreenManager.setMaxBrightness();

        // Runs on every resume, so returning from login or another screen fetches the member card
        // again.
        this.refreshCardIdAndBarcodeIfNeeded();
    }

}

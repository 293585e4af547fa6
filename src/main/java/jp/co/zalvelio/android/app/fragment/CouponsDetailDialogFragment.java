/*
 * Shows a full-screen dialog with a shop name, a header row holding the member card number and
 * login state, and a list of coupons passed in through the arguments. The arguments are turned
 * into mItems, with the header always at index 0 and the coupons after it, and that list backs the
 * RecyclerView adapter. The use button opens a confirmation dialog whose OK comes back through
 * onClick, which records each coupon's use, drops it from favorites, posts the used batch and
 * closes the dialog. While visible the screen is at full brightness, and each resume re-fetches
 * member info when logged in so the header card number can be updated.
 */
package jp.co.zalvelio.android.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.valvilio.pointpartner.partnersdk.RPCManager;
import jp.co.zalvelio.android.app.LoginActivity;
import jp.co.zalvelio.android.app.MainActivity;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.adapter.CouponsDetailListAdapter;
import jp.co.zalvelio.android.app.application.DemoApp;
import jp.co.zalvelio.android.app.customerapi.ListenerWithLogin;
import jp.co.zalvelio.android.app.customerapi.model.ModelGetMemberInfoResponse;
import jp.co.zalvelio.android.app.customerapi.model.ModelLoginResponse;
import jp.co.zalvelio.android.app.data.CouponData;
import jp.co.zalvelio.android.app.data.FavoriteCouponStorage;
import jp.co.zalvelio.android.app.task.GetMemberInfoWrapper;
import jp.co.zalvelio.android.app.utils.APIErrorDialogUtils;
import jp.co.zalvelio.android.app.utils.CouponEventBus;
import jp.co.zalvelio.android.app.utils.EdgeViewUtil;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.ScreenManager;

public class CouponsDetailDialogFragment extends DialogFragment
        implements CustomDialogFragment2.Listener, CouponsDetailListAdapter.Listener, CustomDialogFragment2.AuthFailureListener {
    private static final String TAG = CouponsDetailDialogFragment.class.getSimpleName();
    private static final String DIALOG_TAG_CONFIRM = "confirm";
    private static final String ARG_SHOP_NAME = "shopName";
    private static final String ARG_COUPONS = "coupons";

    /**
     * The same shared storage that onClick reaches through FavoriteCouponStorage.shared directly;
     * onRemoveButtonClick goes through this field.
     */
    private final FavoriteCouponStorage mFavoriteCouponStorage = FavoriteCouponStorage.shared;

    /**
     * The coupons are stored as a Parcelable array in the arguments so they are rebuilt with the
     * fragment; their order becomes the list order after the header, and coupons must not be null
     * because toArray is called on it.
     */
    public static CouponsDetailDialogFragment newInstance(String shopName, final List<CouponData> coupons) {
        final CouponsDetailDialogFragment fragment = new CouponsDetailDialogFragment();

        final Bundle args = new Bundle();
        args.putString(ARG_SHOP_NAME, shopName);
        args.putParcelableArray(ARG_COUPONS, coupons.toArray(new CouponData[0]));
        fragment.setArguments(args);

        return fragment;
    }

    @SuppressWarnings("FieldCanBeLocal")
    private Button mUseButton;

    private ScreenManager mScreenManager;

    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the fragment is created; the barcode screen's result is ignored.
     */
    private final ActivityResultLauncher<Intent> barcodeResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {});

    /**
     * Layout rule relied on by onClick, onRemoveButtonClick and onSuccess: index 0 is always the
     * Header, and every later element is a CouponData.
     */
    private final List<Object> mItems = new ArrayList<>();
    private CouponsDetailListAdapter mAdapter;
    /**
     * Non-null only between showProgress and dismissProgress.
     */
    private DialogFragment mProgress;
    /**
     * Created lazily on the first refresh and then reused; every request callback stops it, so
     * refreshHeaderIfNeeded restarts it.
     */
    private RequestQueue mQueue;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.MatchParentDialog);
        dialog.setContentView(R.layout.layout_dialog_coupons_detail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeViewUtil.setEdgeInset(dialog.getWindow(), dialog.findViewById(R.id.root));
        }

        final Bundle args = getArguments();

        ((TextView) dialog.findViewById(R.id.txt_shop_name)).setText(args.getString(ARG_SHOP_NAME));
        final ImageView rpointImage = dialog.findViewById(R.id.img_rpoint);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            rpointImage.setVisibility(View.VISIBLE);
        } else {
            rpointImage.setVisibility(View.INVISIBLE);
        }
        rpointImage.setOnClickListener((view) -> {
            final Intent intent = RPCManager.INSTANCE.newBarcodeIntent(requireContext());
            barcodeResultLauncher.launch(intent);
        });

        // Must run before the adapter is built, so the adapter receives the header and coupons in
        // one list.
        prepareItems();

        // Change animations are switched off so the notifyItemRangeChanged calls made on removal
        // and on header refresh rebind rows without a crossfade.
        final RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);
        ((androidx.recyclerview.widget.SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator()))
                .setSupportsChangeAnimations(false);
        mAdapter = new CouponsDetailListAdapter(mItems, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);

        mUseButton = dialog.findViewById(R.id.btn_positive);
        mUseButton.setOnClickListener(view -> onUseButtonClick());

        dialog.findViewById(R.id.btn_negative).setOnClickListener(view -> dismiss());

        // Needs the dialog's window, so it is built here; onResume and onPause depend on it
        // existing.
        mScreenManager = new ScreenManager(requireContext().getContentResolver(), dialog.getWindow());

        return dialog;
    }

    /**
     * Builds the header from stored preferences, using "-" when there is no card id, then appends
     * the argument coupons; for example an empty card id and two coupons give [Header("-",
     * isLogin), c1, c2].
     */
    private void prepareItems() {
        final String memberCardId = PreferenceUtil.getMebmerCardId(getContext());
        final boolean isLogin = PreferenceUtil.isLogin(getContext());
        mItems.add(new CouponsDetailListAdapter.Header(TextUtils.isEmpty(memberCardId) ? "-" : memberCardId, isLogin));

        final List<Parcelable> coupons = Arrays.asList(getArguments().getParcelableArray(ARG_COUPONS));
        mItems.addAll(coupons);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with resetBrightness in onPause, so brightness is raised only while the dialog is
        // in the foreground.
        mScreenManager.setMaxBrightness();

        refreshHeaderIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();

        mScreenManager.resetBrightness();
    }

    /**
     * Receives the confirmation dialog's button result; a positive press with no BaaS manager
     * still dismisses, but records nothing and posts no event.
     */
    @Override
    public void onClick(final int result) {
        switch (result) {
            case Dialog.BUTTON_POSITIVE:
                final NswBaaSManager baas = DemoApp.getBaaSManager();
                if (baas != null) {
                    final List<CouponData> used = new ArrayList<>();
                    // 0 番目はヘッダーのデータなのでそのまま無視する
                    for (final Object obj : mItems.subList(1, mItems.size())) {
                        final CouponData item = (CouponData) obj;
                        baas.setContentUseCountIncrease(item.id, 1);
                        baas.sendCounting(item.id, "", -1, 2);
                        FavoriteCouponStorage.shared.unregister(item);
                        used.add(item);
                    }
                    // Posted once after the loop so subscribers get the whole batch in one event.
                    CouponEventBus.shared.postUsedCouponsEvent(used);
                }

                dismiss();
                break;

            case Dialog.BUTTON_NEGATIVE:
                break;

            default:
                break;
        }
    }

    /**
     * The tag lookup stops a second tap from stacking another confirmation; showNow commits at
     * once, so the next tap already finds it.
     */
    private void onUseButtonClick() {
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.findFragmentByTag(DIALOG_TAG_CONFIRM) != null) {
            return;
        }

        final CustomDialogFragment2 d = CustomDialogFragment2.newInstance(
                getString(R.string.coupon_confirm_use_title), getString(R.string.coupon_confirm_use_message),
                getString(R.string.dialog_btn_ok), getString(R.string.dialog_btn_cancel)
        );

        // With no activity flag, CustomDialogFragment2 picks its listeners from the target
        // fragment in onAttach, so this fragment receives onClick and the auth failure callbacks.
        d.setTargetFragment(this, 0);
        d.showNow(getFragmentManager(), DIALOG_TAG_CONFIRM);
    }

    /**
     * Removes a coupon from the list and from use-together storage; an unknown coupon (index -1)
     * is ignored.
     */
    @Override
    public void onRemoveButtonClick(final CouponData coupon) {
        final int position = mItems.indexOf(coupon);
        if (position != -1) {
            mItems.remove(position);
            mAdapter.notifyItemRemoved(position);
            mFavoriteCouponStorage.unsetUseTogether(coupon);
            // Only the header is left, so the whole list is rebound and the use button is disabled
            // because nothing can be used.
            if (mItems.size() == 1) {
                mAdapter.notifyItemRangeChanged(0, mItems.size());
                mUseButton.setEnabled(false);
            } else {
                // Rebinds from the removed slot to the end because later rows shifted up; for
                // example removing b from [H, a, b, c] at position 2 leaves size 3 and rebinds
                // range (2, 1), which is c.
                mAdapter.notifyItemRangeChanged(position, mItems.size() - position);
            }
        }
    }

    /**
     * Does nothing when logged out; otherwise shows the progress dialog and requests member info.
     * Each callback stops the queue and returns early if the fragment is detached or has no
     * activity, and it clears the progress dialog only after that check.
     */
    private void refreshHeaderIfNeeded() {
        if (!PreferenceUtil.isLogin(getContext())) {
            return;
        }

        showProgress();
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getContext());
        } else {
            mQueue.start();
        }

        final GetMemberInfoWrapper request = new GetMemberInfoWrapper(getContext(), mQueue, new ListenerWithLogin<ModelGetMemberInfoResponse>() {
            @Override
            public void onLoginFailure(final ModelLoginResponse loginResponse, final VolleyError volleyError) {
                mQueue.stop();

                if (isDetached() || getActivity() == null) {
                    return;
                }
                // 進行中のダイアログを消す
                dismissProgress();
                if (loginResponse != null) {
                    // A result of "99" is only logged; any other result shows an error dialog that
                    // reports auth failure choices back to this fragment.
                    if (TextUtils.equals(loginResponse.result, "99")) {
                        LogUtil.d(TAG, "do nothing. result = " + loginResponse.result);
                    } else {
                        APIErrorDialogUtils.showNetworkResponseErrorDialog(getContext(), getFragmentManager(), loginResponse,
                                CouponsDetailDialogFragment.this);
                    }
                } else {
                    // No login response means a transport error, so the Volley error is shown
                    // instead.
                    APIErrorDialogUtils.showVolleyErrorDialog(getContext(), getFragmentManager(), volleyError);
                }
            }

            @Override
            public void onFailure(final ModelGetMemberInfoResponse response, final VolleyError volleyError) {
                mQueue.stop();

                // Fragment が破棄されてるのに更新処理を行わない
                if (isDetached() || getActivity() == null) {
                    return;
                }
                //進行中のダイアログを消す
                dismissProgress();
                if (response != null) {
                    if (TextUtils.equals(response.result, "99")) {
                        LogUtil.d(TAG, "do nothing. result = " + response.result);
                        return;
                    }
                    APIErrorDialogUtils.showNetworkResponseErrorDialog(getContext(), getFragmentManager(), response,
                            CouponsDetailDialogFragment.this);
                } else {
                    APIErrorDialogUtils.showVolleyErrorDialog(getContext(), getFragmentManager(), volleyError);
                }
            }

            @Override
            public void onSuccess(final ModelGetMemberInfoResponse response) {
                mQueue.stop();

                // Fragment が破棄されてるのに更新処理を行わない
                if (isDetached() || getActivity() == null) {
                    return;
                }

                dismissProgress();

                // Reads the first entry of the response list, so the list is expected to be
                // non-empty.
                final String cardNo = response.response.get(0).getCardNo();
                // An empty card number, or one equal to the stored value, leaves the header
                // untouched.
                if (TextUtils.isEmpty(cardNo) || Objects.equals(cardNo, PreferenceUtil.getMebmerCardId(getContext()))) {
                    return;
                }

                PreferenceUtil.setMemberCardId(getContext(), cardNo);
                mItems.set(0, new CouponsDetailListAdapter.Header(TextUtils.isEmpty(cardNo) ? "-" : cardNo, true));
                // Only the header row at index 0 is rebound.
                mAdapter.notifyItemRangeChanged(0, 1);
            }
        });
        request.request();
    }

    /**
     * Counts as shown while the fragment reference exists and is not detached.
     */
    private boolean isShownProgress() {
        return mProgress != null && !mProgress.isDetached();
    }

    /**
     * Non-cancelable, and hosted in the child fragment manager; CustomDialogFragment uses the tag
     * string as the spinner's message.
     */
    private void showProgress() {
        if (isShownProgress()) {
            return;
        }

        mProgress = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
        mProgress.setCancelable(false);
        mProgress.show(getChildFragmentManager(), getString(R.string.details_text));
    }

    /**
     * dismissAllowingStateLoss lets this run from network callbacks that arrive after the state is
     * saved, and the reference is cleared in every case.
     */
    private void dismissProgress() {
        if (isShownProgress()) {
            mProgress.dismissAllowingStateLoss();
        }
        mProgress = null;
    }

    @Override
    public void onAuthFailureOk() {
        final Activity activity = getActivity();
        LoginActivity.startLoginActivity(activity, 7, true);
    }

    /**
     * The cast assumes the host activity is MainActivity.
     */
    @Override
    public void onAuthFailureCancel() {
        final Activity activity = getActivity();
        if (activity != null) {
            ((MainActivity) activity).showTopFragment();
        }
    }

    /**
     * Button presses and cancel also dismiss the auth failure dialog, so after OK or cancel this
     * dialog closes as well.
     */
    @Override
    public void onAuthFailureDismiss() {
        dismiss();
    }
}

/*
 * Shows one coupon's detail page. The coupon comes either as a parcelable CouponData argument or
 * is fetched from the BaaS manager by a kikaku number. onActivityCreated runs initData, which
 * either takes the parcel or starts searchCoupon and shows a progress dialog. mContentsCallback
 * stores the returned contents, re-requests once if an update exists, then turns the first content
 * into mData and calls initView and dismissProgress on the UI thread. initView fills the views on
 * every resume and sends a show count once per coupon id. The use button opens
 * CouponDetailDialogFragment, whose positive click runs useCoupon to mark the coupon used locally
 * and on the server.
 */
package jp.co.zalvelio.android.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.pelvedex.baassdk.Content;
import jp.co.pelvedex.baassdk.GetContentsCallback;
import jp.co.pelvedex.baassdk.GetContentsFilter;
import jp.co.pelvedex.baassdk.Landmark;
import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.analytics.ZalvelioFirebaseAnalytics;
import jp.co.zalvelio.android.app.data.CouponData;
import jp.co.zalvelio.android.app.data.FavoriteCouponStorage;
import jp.co.zalvelio.android.app.utils.CouponEventBus;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;

/**
 * クーポン詳細
 */
public class CouponDetailFragment extends BaseFragment
        implements CustomDialogFragment.Listener,
        CouponDetailDialogFragment.CouponDetailDialogListener {
    /**
     * Argument key for the parcelable CouponData; getInstance(CouponData) writes it and initData
     * reads it.
     */
    private static final String KEY_ARGS_COUPON_DATA = "key_args_coupon_data";
    /**
     * Argument key for the kikaku number; initData reads it to start a search, and
     * onDataUpdateNone reads it again to check the returned content's tag.
     */
    private static final String KEY_ARGS_KIKAKU_NO = "key_args_kikaku_no";
    /**
     * 進捗表示
     */
    private DialogFragment mProgress;
    /**
     * Created in initData from a string resource and used by initView for the term text, so
     * initData must run first; onActivityCreated comes before onResume in the fragment lifecycle.
     */
    private SimpleDateFormat mSdf;
    private View mRootLayout;
    private TextView mTextNone;
    private Button mButtonUse;
    private ImageView mImageCoupon;
    private ImageView mImageUsed;
    /**
     * データ
     */
    private CouponData mData;
    /**
     * 有効なクーポンを取得失敗
     */
    private boolean mNotAvailable;
    private TextView mTextAttent;
    private TextView mTextBefore;
    /**
     * 利用した場合に楽天アイコンを表示
     */
    private boolean mNeedRakutenPoint = false;
    /**
     * Kept so onDataUpdateExist can repeat the same search.
     */
    private String mKikakuNo;
    /**
     * Latest local contents handed to the callback; only onDataUpdateNone reads them.
     */
    private List<Content> mCouponContents;

    /**
     * Re-requests made since the last finished fetch, limiting them to one. Example: the first
     * onDataUpdateExist sees 0, searches again and sets 1; a second one is handled as no update,
     * which resets it to 0.
     */
    private int mGetContentCount = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads or requests the data before the first onResume calls initView.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initView later finds its views through mContext.findViewById
        // rather than through this returned view.
        return inflater.inflate(R.layout.fragment_coupon_detail, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the page on each resume. Before a fetch finishes, mData is null and
        // mNotAvailable is false, so initView changes no visibility.
        initView();
    }

    @Override
    protected boolean needShowingRakutenButton() {
        boolean ret = false;
        // The Rakuten button appears only on API level N or later, and only after useCoupon has
        // set mNeedRakutenPoint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ret = mNeedRakutenPoint;
        }
        return ret;
    }

    /**
     * Receives the results of searchCoupon. The UI work at the end is posted with runOnUiThread
     * rather than done directly.
     */
    private GetContentsCallback mContentsCallback = new GetContentsCallback() {
        @Override
        public void onLocalContentsCallback(GetContentsFilter filter, List<Content> contents) {
            // Only stores the contents; the page is built once onDataUpdateNone arrives.
            mCouponContents = contents;
        }

        @Override
        public void onDataUpdateExist(GetContentsFilter filter) {
            // 更新がある場合は一度だけ再取得する
            if(mGetContentCount == 0){
                searchCoupon(mKikakuNo);
                mGetContentCount++;
            }else {
                onDataUpdateNone(filter);
            }
        }

        @Override
        public void onDataUpdateNone(GetContentsFilter filter) {
            mGetContentCount = 0;
            // No content returned means the coupon is shown as not available.
            if (mCouponContents == null || mCouponContents.size() <= 0) {
                mNotAvailable = true;
            } else {
                // Only the first returned content is used.
                Content contentData = mCouponContents.get(0);
                String kikakuNo = null;
                if (getArguments() != null) {
                    kikakuNo = getArguments().getString(KEY_ARGS_KIKAKU_NO);
                }
                // Rejects the content only when both the argument and the tag are non-empty and
                // differ. Example: argument "A1" with tag "B2" gives not available, while an empty
                // tag skips the check.
                if (!TextUtils.isEmpty(kikakuNo)
                        && !TextUtils.isEmpty(contentData.tag)
                        && !TextUtils.equals(kikakuNo, contentData.tag)) {
                    mNotAvailable = true;
                } else {
                    try {
                        // Parses the content's text data as JSON; a parse failure leaves mData as
                        // it was, so in the search path it stays null and the page shows not
                        // available.
                        Gson gson = new Gson();
                        mData = gson.fromJson(contentData.data.textData, CouponData.class);
                    } catch (Exception ex) {

                    }
                    if (mData != null) {
                        // Server fields override the parsed JSON. For example, a useCount of 2
                        // makes isUsed true, and a count of 0 makes it false.
                        mData.id = contentData.id;
                        // The shop name comes from the first related landmark, except that the
                        // landmark id "NBL.ALL" is replaced by the all-stores label.
                        Content.RelLandmark landmark = contentData.relLandmark.get(0);
                        String shopName = landmark.name;
                        if (landmark.id.equals("NBL.ALL")) {
                            shopName = mContext.getString(R.string.coupon_type_all_stores);
                        }
                        mData.shopName = shopName;
                        mData.title = contentData.main.subject;
                        mData.startDate = contentData.term.validStart;
                        mData.endDate = contentData.term.validEnd;
                        mData.isUsed = contentData.useCount > 0;
                        // An analytics event is sent for each successful conversion.
                        ZalvelioFirebaseAnalytics.getInstance(getApplicationContext()).sendCouponLogEvent(mData);
                        mNotAvailable = false;
                    } else {
                        mNotAvailable = true;
                    }
                }
            }
            // If the fragment has lost its activity, the UI update and progress dismissal are
            // skipped.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initView();
                    dismissProgress();
                }
            });
        }
    };

    @Override
    public void dialogButtonClicked(final int button, CustomDialogFragment.Type title,
                                    String tag) {

    }

    @Override
    public void dialogCanceled(CustomDialogFragment.Type title, String tag) {
        // Cancelling the progress dialog also cancels the pending content request.
        getBaaSManager().cancelContentsRequest(null);
    }

    /**
     * データ設定
     */
    private void initData() {
        mSdf = new SimpleDateFormat(getString(R.string.coupon_list_term_format));

        // Loads only when no data is held yet, so repeat calls keep the existing coupon.
        if (mData == null) {
            mData = getArguments().getParcelable(KEY_ARGS_COUPON_DATA);
            if (mData == null) {
                mKikakuNo = getArguments().getString(KEY_ARGS_KIKAKU_NO);
                // Without a kikaku number nothing is fetched and no progress is shown; since
                // mNotAvailable stays false, the page is left as laid out.
                if (!TextUtils.isEmpty(mKikakuNo)) {
                    searchCoupon(mKikakuNo);
                    // The progress dialog is dismissed by onDataUpdateNone once the result
                    // arrives.
                    showProgress();
                }
            }
        }
    }

    private void searchCoupon(String kikakuNo) {
        NswBaaSManager baaSManager = getBaaSManager();

        GetContentsFilter getContentFilter = new GetContentsFilter();
        getContentFilter.setContentType(1);
        getContentFilter.setOverLimitOn(true);
        // 管理番号をセット
        getContentFilter.setTag(kikakuNo);
        getContentFilter.setValidterm(3);

        // Results arrive in mContentsCallback, not as a return value.
        baaSManager.getContentsRequest(getContentFilter, mContentsCallback);
    }

    /**
     * 表示設定
     */
    private void initView() {
        setTitle(getString(R.string.activity_main_tab_coupon));
        // Views are looked up from the activity through mContext, not from the view returned by
        // onCreateView.
        mRootLayout = mContext.findViewById(R.id.layoutRoot);

        mTextNone = mContext.findViewById(R.id.text_none);

        /*
        クーポンデータがあれば表示
         */
        if (mData != null) {
            mRootLayout.setVisibility(View.VISIBLE);
            mTextNone.setVisibility(View.GONE);

            /**
             * 店舗名
             */
            {
                TextView textView = mContext.findViewById(R.id.textShopName);
                textView.setText(mData.shopName);
            }

            /**
             * 画像
             */
            {
                mImageCoupon = mContext.findViewById(R.id.imageCoupon);

                // Image choice in order: a non-empty URL is loaded through Volley with the
                // no-image drawable for both default and error; otherwise thumbName "1" to "5"
                // picks a bundled drawable; anything else shows the no-image drawable. The Volley
                // container is kept as the view's tag.
                if (!TextUtils.isEmpty(mData.image)) {
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                            mImageCoupon,
                            R.drawable.noimage_coupon,
                            R.drawable.noimage_coupon);
                    ImageLoader.ImageContainer container = getVolleyImageLoader().get(mData.image, listener);
                    mImageCoupon.setTag(container);
                } else if (TextUtils.isEmpty(mData.thumbName)) {
                    mImageCoupon.setImageResource(R.drawable.noimage_coupon);
                } else if (mData.thumbName.equals("1")) {
                    mImageCoupon.setImageResource(R.drawable.coupon1);
                } else if (mData.thumbName.equals("2")) {
                    mImageCoupon.setImageResource(R.drawable.coupon2);
                } else if (mData.thumbName.equals("3")) {
                    mImageCoupon.setImageResource(R.drawable.coupon3);
                } else if (mData.thumbName.equals("4")) {
                    mImageCoupon.setImageResource(R.drawable.coupon4);
                } else if (mData.thumbName.equals("5")) {
                    mImageCoupon.setImageResource(R.drawable.coupon5);
                } else {
                    mImageCoupon.setImageResource(R.drawable.noimage_coupon);
                }
            }

            /**
             * 利用済み表示
             */
            {
                mImageUsed = mContext.findViewById(R.id.imageUsed);
                // INVISIBLE rather than GONE keeps the stamp's layout space when the coupon is
                // unused.
                if (mData.isUsed) {
                    mImageUsed.setVisibility(View.VISIBLE);
                } else {
                    mImageUsed.setVisibility(View.INVISIBLE);
                }
            }

            /**
             * メインタイトル
             */
            {
                TextView textView = mContext.findViewById(R.id.textCouponTitle);
                textView.setText(mData.title);
            }

            /**
             * サブタイトル
             */
            {
                if (TextUtils.isEmpty(mData.exTitle)) {
                    TextView textView = mContext.findViewById(R.id.textExTitle);
                    textView.setVisibility(View.GONE);
                } else {
                    TextView textView = mContext.findViewById(R.id.textExTitle);
                    textView.setText(mData.exTitle);
                }
            }

            /**
             * 詳細
             */
            {
                if (TextUtils.isEmpty(mData.detail)) {
                    TextView textView = mContext.findViewById(R.id.textDetail);
                    textView.setVisibility(View.GONE);
                } else {
                    TextView textView = mContext.findViewById(R.id.textDetail);
                    textView.setText(mData.detail);
                }
            }

            /**
             * 注意事項
             */
            {
                if (TextUtils.isEmpty(mData.notice)) {
                    TextView textView = mContext.findViewById(R.id.textNotice);
                    textView.setVisibility(View.GONE);
                } else {
                    TextView textView = mContext.findViewById(R.id.textNotice);
                    textView.setText(mData.notice);
                }
            }

            /*
            有効期間
             */
            {
                TextView textView = mContext.findViewById(R.id.textTerm);
                // Builds the text as the prefix, then the start date, "～" and the end date, all
                // formatted with mSdf.
                textView.setText(getString(R.string.coupon_list_term_prefix)
                        + mSdf.format(mData.startDate)
                        + "～"
                        + mSdf.format(mData.endDate));
            }

            /**
             * クーポンを使う Button
             */
            {
                mButtonUse = mContext.findViewById(R.id.buttonUse);
                mButtonUse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog gets this fragment as its listener, so onDialogPositiveClick
                        // and onDialogNegativeClick return here.
                        DialogFragment dialog = CouponDetailDialogFragment
                                .newInstance(mData, CouponDetailFragment.this);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.setTransition(4099);
                        transaction.commit();
                        dialog.show(getFragmentManager(), "dialog");
                    }
                });
            }

            mTextAttent = mContext.findViewById(R.id.textAttent);
            mTextBefore = mContext.findViewById(R.id.textBefore);

            // Three states. A start date in the future shows only the before-start notice. A
            // started and used coupon hides the button, the attention text and the notice. A
            // started, unused coupon shows the button and the attention text.
            Date now = new Date();
            if (mData.startDate.after(now)) {
                // 有効期間開始前
                mButtonUse.setVisibility(View.GONE);
                mTextAttent.setVisibility(View.GONE);
                mTextBefore.setVisibility(View.VISIBLE);
            } else {
                // 有効期間開始後
                mTextBefore.setVisibility(View.GONE);
                if (mData.isUsed) {
                    mButtonUse.setVisibility(View.GONE);
                    mTextAttent.setVisibility(View.GONE);
                } else {
                    mButtonUse.setVisibility(View.VISIBLE);
                    mTextAttent.setVisibility(View.VISIBLE);
                }
            }

            /**
             * クーポン表示のカウントとして送信
             */
            {
                // Coupon ids already counted are kept in preferences, so each id's show count is
                // sent only once per stored set.
                Set<String> list = PreferenceUtil.getCountedCouponShow(mContext);
                if (null == list) {
                    list = new HashSet<>();
                }
                if (!list.contains(mData.id)) {
                    NswBaaSManager manager = getBaaSManager();
                    if (null != manager) {
                        String shopId = "";
                        // The shop id is taken from the first landmark matching the shop name; it
                        // stays "" when none matches.
                        List<Landmark> landmarks = manager.getLandmarkFromName(mData.shopName);
                        if (null != landmarks) {
                            if (landmarks.size() > 0) {
                                shopId = landmarks.get(0).id;
                            }
                        }
                        // The id is saved only after the count is sent; with no manager nothing is
                        // saved, so the next resume tries again.
                        manager.sendCounting(mData.id, shopId, -1, 1);
                        list.add(mData.id);
                        PreferenceUtil.setCountedCouponShow(mContext, list);
                    }
                }
            }
        } else if (mNotAvailable) {
            mRootLayout.setVisibility(View.GONE);
            mTextNone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 進捗表示しているか
     *
     * @return true: 表示している
     */
    private boolean isShownProgress() {
        LogUtil.logStartFunc();

        // Counts as shown while a dialog reference exists and is not detached.
        return mProgress != null && !mProgress.isDetached();
    }

    /**
     * 進捗表示
     */
    private void showProgress() {
        LogUtil.logStartFunc();

        // Prevents a second progress dialog from stacking on the first.
        if (!isShownProgress()) {
            mProgress = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
            mProgress.show(getChildFragmentManager(), getString(R.string.details_text));
        }
    }

    /**
     * 進捗表示を非表示
     */
    private void dismissProgress() {
        LogUtil.logStartFunc();

        if (isShownProgress()) {
            mProgress.dismissAllowingStateLoss();
        }
        // The reference is always cleared, so the next showProgress creates a new dialog.
        mProgress = null;
    }

    @Override
    public void onDialogPositiveClick(Dialog dialog) {
        // Marks the coupon used before closing the confirmation dialog.
        useCoupon();
        dialog.dismiss();
    }

    @Override
    public void onDialogNegativeClick(Dialog dialog) {
        dialog.dismiss();
    }

    /**
     * クーポン使用
     */
    private void useCoupon() {
        // Local state and views change first; the server calls, favorite removal and event posting
        // below happen only when a manager exists.
        mData.isUsed = true;
        mImageUsed.setVisibility(View.VISIBLE);
        mButtonUse.setVisibility(View.GONE);
        mTextAttent.setVisibility(View.GONE);
        mNeedRakutenPoint = true;
        // Refreshes the Rakuten icon after mNeedRakutenPoint was set, so needShowingRakutenButton
        // now reports true on API N or later.
        shoowRakutenPointIcon();

        NswBaaSManager manager = getBaaSManager();
        if (null != manager) {
            // Raises the server-side use count by one, then sends a counting event whose last
            // argument is 2, where the show count in initView sends 1.
            manager.setContentUseCountIncrease(mData.id, 1);
            manager.sendCounting(mData.id, "", -1, 2);

            // クーポンを使う時はお気に入り登録からも削除する
            FavoriteCouponStorage.shared.unregister(mData);
            CouponEventBus.shared.postUsedCouponEvent(mData);
        }
    }

    /**
     * A plain confirmation alert whose positive button calls the outer fragment's useCoupon; as an
     * inner class it holds a reference to that fragment. The negative button adds nothing beyond
     * the dialog's own dismissal.
     */
    public class UseCouponDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(jp.co.zalvelio.android.app.R.string.coupon_detail_dialog_title));
            builder.setMessage(jp.co.zalvelio.android.app.R.string.coupon_detail_dialog_description);
            builder.setPositiveButton(jp.co.zalvelio.android.app.R.string.coupon_detail_dialog_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    useCoupon();
                }
            });
            builder.setNegativeButton(jp.co.zalvelio.android.app.R.string.coupon_detail_dialog_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            return builder.create();
        }
    }

    /**
     * Factory for a coupon already loaded; initData then skips the fetch.
     */
    public static CouponDetailFragment getInstance(CouponData data) {
        Bundle args = new Bundle();
        CouponDetailFragment fragment = new CouponDetailFragment();
        args.putParcelable(KEY_ARGS_COUPON_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory by kikaku number; initData fetches the coupon and shows progress until it arrives.
     */
    public static CouponDetailFragment getInstance(String kikakuNo) {
        Bundle args = new Bundle();
        CouponDetailFragment fragment = new CouponDetailFragment();
        args.putString(KEY_ARGS_KIKAKU_NO, kikakuNo);
        fragment.setArguments(args);
        return fragment;
    }
}

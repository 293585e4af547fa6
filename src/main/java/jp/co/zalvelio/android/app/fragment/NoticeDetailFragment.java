/*
 * Shows one notice as an image that may open a link when tapped, plus a button that may jump to a
 * coupon. The notice comes either as a NoticeData in the arguments or as a code string. For a
 * code, initData sends a content request to the BaaS manager, and mContentsCallback later picks
 * the matching content, parses it into mData and redraws. initData runs in onActivityCreated and
 * initView runs on every resume and again after a search ends. A link tap or coupon tap sends one
 * counting event per notice id, and the counted ids are kept in preferences.
 */
package jp.co.zalvelio.android.app.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.pelvedex.baassdk.Content;
import jp.co.pelvedex.baassdk.GetContentsCallback;
import jp.co.pelvedex.baassdk.GetContentsFilter;
import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.StoreWebActivity;
import jp.co.zalvelio.android.app.data.NoticeData;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;

public class NoticeDetailFragment extends BaseFragment implements CustomDialogFragment.Listener {
    /**
     * Argument keys; each factory method sets only one of them, and initData tries the notice data
     * first.
     */
    private static final String KEY_ARGS_NOTICE_DATA = "key_args_notice_data";
    private static final String KEY_ARGS_OTOKU_CODE = "key_args_otoku_code";

    private ImageView mImageNotice;
    private Button mButtonJump;
    private View mRootLayout;
    private DialogFragment mProgress;
    private TextView mTextNone;
    private NoticeData mData;
    private String mOtokuCode;
    /**
     * Counts the repeat requests made after onDataUpdateExist, and goes back to 0 when a search
     * ends.
     */
    private int mGetContentCount = 0;
    /**
     * Filled by onLocalContentsCallback and searched by onDataUpdateNone; if it is still null at
     * that point, no match can be found.
     */
    private List<Content> mInfoContents;
    /**
     * Set when a code search ends without a parsed match, which makes initView show the "none"
     * text instead of the layout.
     */
    private boolean mNotAvailable = false;

    public static NoticeDetailFragment getInstance(NoticeData data) {
        NoticeDetailFragment ret = new NoticeDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ARGS_NOTICE_DATA, data);
        ret.setArguments(args);

        return ret;
    }

    public static NoticeDetailFragment getInstance(String otokuCode) {
        NoticeDetailFragment ret = new NoticeDetailFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ARGS_OTOKU_CODE, otokuCode);
        ret.setArguments(args);

        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onResume's initView, so data taken from the arguments is ready for the first
        // draw.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_notice_detail, null);

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();

        initView();
    }

    private void initData() {
        // Skipped when mData is already set, so a new view for the same instance neither reloads
        // the arguments nor repeats the search.
        if (mData == null) {
            mData = getArguments().getParcelable(KEY_ARGS_NOTICE_DATA);
            if (mData == null) {
                mOtokuCode = getArguments().getString(KEY_ARGS_OTOKU_CODE);
                if (!TextUtils.isEmpty(mOtokuCode)) {
                    searchInfo(mOtokuCode);
                    // Dismissed in onDataUpdateNone, on the UI thread, once the search ends.
                    showProgress();
                }
            }
        }
    }

    private void initView() {
        setTitle(getString(R.string.activity_main_tab_notice));

        // Views are looked up through mContext rather than through the view returned by
        // onCreateView.
        mRootLayout = mContext.findViewById(R.id.layoutRoot);
        mTextNone = (TextView) mContext.findViewById(R.id.text_none);

        // There are three outcomes: data is bound, nothing was found, or a search is still running
        // and the views are left as they are.
        if (mData != null) {
            mRootLayout.setVisibility(View.VISIBLE);
            mTextNone.setVisibility(View.GONE);
            mImageNotice = (ImageView) mContext.findViewById(R.id.imageNotice);
            if (!TextUtils.isEmpty(mData.image)) {
                ImageLoader loader = getVolleyImageLoader();
                // The same placeholder is shown while loading and on error.
                ImageLoader.ImageListener l = getNoticeImageListener(mImageNotice, R.drawable.noimage_info, R.drawable.noimage_info);
                loader.get(mData.image, l);
            }
            if (!TextUtils.isEmpty(mData.url)) {
                mImageNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            StoreWebActivity.launchUrl(getActivity(), mData.url);
                            // A null set means no id has been counted yet. An id is saved only
                            // after an event was sent, so with no manager a later tap tries again.
                            Set<String> ids = PreferenceUtil.getCountedInfoDetailShow(mContext);
                            if (ids == null) {
                                ids = new HashSet<>();
                            }
                            if (!ids.contains(mData.id)) {
                                NswBaaSManager baasManager = getBaaSManager();
                                if (baasManager != null) {
                                    // Uses 4 here and 3 in jumpCoupon, which keeps link taps apart
                                    // from coupon taps.
                                    baasManager.sendCounting(mData.id, "", -1, 4);
                                    ids.add(mData.id);
                                    PreferenceUtil.setCountedInfoDetailShow(mContext, ids);
                                }
                            }
                        }
                    }
                });
            } else {
                // Without a URL, any listener set on an earlier pass is cleared and the image
                // stops reacting to taps.
                mImageNotice.setOnClickListener(null);
                mImageNotice.setClickable(false);
            }

            mButtonJump = (Button) mContext.findViewById(R.id.buttonJump);
            if (!TextUtils.isEmpty(mData.kikakuNo)) {
                mButtonJump.setVisibility(View.VISIBLE);
                mButtonJump.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpCoupon();
                    }
                });
            } else {
                mButtonJump.setVisibility(View.GONE);
            }
        } else if (mNotAvailable) {
            mRootLayout.setVisibility(View.GONE);
            mTextNone.setVisibility(View.VISIBLE);
        }
    }

    private void setImageViewFit(ImageView imageView, Bitmap image) {
        imageView.setImageBitmap(image);
    }

    /**
     * A non-null bitmap is shown. A null bitmap, such as Volley's immediate callback before
     * loading ends, shows the default resource. A resource id of 0 turns either fallback off.
     */
    private ImageLoader.ImageListener getNoticeImageListener(final ImageView view,
                                                          final int defaultImageResId,
                                                          final int errorImageResId) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageViewFit(view, response.getBitmap());
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
    }

    private void jumpCoupon() {
        // Asks the activity listener to switch to the coupon tab's detail, with kikakuNo as the
        // only argument. The counting then works as for link taps.
        mActivityListener.onChange("tab_coupon", "child_coupon_detail", new String[]{mData.kikakuNo}, null);

        Set<String> ids = PreferenceUtil.getCountedOtokuCouponTap(mContext);
        if (ids == null) {
            ids = new HashSet<>();
        }
        if (!ids.contains(mData.id)) {
            NswBaaSManager baasManager = getBaaSManager();
            if (baasManager != null) {
                baasManager.sendCounting(mData.id, "", -1, 3);
                ids.add(mData.id);
                PreferenceUtil.setCountedOtokuCouponTap(mContext, ids);
            }
        }
    }

    /**
     * The filter does not include the code; the match against it is made later over the local
     * contents list.
     */
    private void searchInfo(String otokuCode) {
        NswBaaSManager baasManager = getBaaSManager();
        GetContentsFilter filter = new GetContentsFilter();
        filter.setContentType(2);
        filter.setOverLimitOn(true);
        filter.setTag("special");
        filter.setValidterm(1);
        baasManager.getContentsRequest(filter, mContentsCallback);
    }

    /**
     * Each request first delivers the local contents, then reports whether an update exists; only
     * onDataUpdateNone ends the search.
     */
    private GetContentsCallback mContentsCallback = new GetContentsCallback() {
        @Override
        public void onDataUpdateExist(GetContentsFilter filter) {
            // Trace: the first update-exist call sees 0, sends one more request and sets the count
            // to 1; a second update-exist call is handled as no update, which ends the search.
            if (mGetContentCount == 0) {
                searchInfo(mOtokuCode);
                mGetContentCount++;
            } else {
                onDataUpdateNone(filter);
            }
        }

        @Override
        public void onDataUpdateNone(GetContentsFilter filter) {
            mGetContentCount = 0;
            // The notice counts as not available until a match parses successfully.
            mNotAvailable = true;

            if (mInfoContents != null) {
                for (Content content : mInfoContents) {
                    // The first content whose body equals the code is used, and the loop stops
                    // there even if parsing fails.
                    if (content.main.body.equals(mOtokuCode)) {
                        try {
                            // Content that cannot be parsed throws here and leaves mData
                            // unchanged.
                            mData = new Gson().fromJson(content.data.textData, NoticeData.class);
                        } catch (Exception e) {
                            // 解析できないデータは無視する
                        }

                        if (mData != null) {
                            // The id, title and code are taken from the content fields and replace
                            // any values in the parsed JSON.
                            mData.id = content.id;
                            mData.title = content.main.subject;
                            mData.otokuCode = content.main.body;
                            mNotAvailable = false;
                        }
                        break;
                    }
                }
            }

            Activity activity = getActivity();
            // With no activity attached, the method returns without redrawing or dismissing the
            // progress dialog.
            if (activity == null) {
                return;
            }
            // View work and the dialog dismissal are posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initView();
                    dismissProgress();
                }
            });
        }

        @Override
        public void onLocalContentsCallback(GetContentsFilter filter, List<Content> contents) {
            // The match in onDataUpdateNone depends on this list arriving before that call.
            mInfoContents = contents;
        }
    };

    private void showProgress() {
        LogUtil.logStartFunc();
        // Guards against showing a second progress dialog.
        if (isShownProgress()) {
            return;
        }
        mProgress = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
        mProgress.show(getChildFragmentManager(), getString(R.string.details_text));
    }

    private void dismissProgress() {
        LogUtil.logStartFunc();

        if (isShownProgress()) {
            mProgress.dismissAllowingStateLoss();
        }

        // Cleared in every case so the next showProgress creates a fresh dialog.
        mProgress = null;
    }

    private boolean isShownProgress() {
        LogUtil.logStartFunc();
        return mProgress != null && !mProgress.isDetached();
    }

    @Override
    public void dialogButtonClicked(int which, CustomDialogFragment.Type type, String tag) {

    }

    @Override
    public void dialogCanceled(CustomDialogFragment.Type type, String tag) {
        // Cancelling the progress dialog cancels the pending content request.
        NswBaaSManager baasManager = getBaaSManager();
        baasManager.cancelContentsRequest(null);
    }
}

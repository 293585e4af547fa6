/*
 * Shows the top-screen list of recommendation items built from SDK contents, plus an optional
 * banner entry that opens a wall page. On resume, initData compares the stored favorite shops with
 * the cached copies and, when something changed or nothing is loaded yet, requests contents
 * through searchInfo; a first run with a cached favorite ID fetches landmarks first and re-enters
 * initData from that callback. The contents callback stores the contents and counts down mLatch;
 * the update callbacks wait on that latch, then on the UI thread keep the contents linked to
 * "NBL.ALL" or a favorite, parse them into RecommendData, sort them and rebuild the list in
 * initView. Tapping the banner asks the middle server for a wall URL, and the listener hands the
 * result to the view through the two LiveData fields. A local "update_digiclue_plus" broadcast,
 * received only between onResume and onPause, refreshes the list.
 */
package jp.co.zalvelio.android.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.pelvedex.baassdk.Content;
import jp.co.pelvedex.baassdk.GetContentsCallback;
import jp.co.pelvedex.baassdk.GetContentsFilter;
import jp.co.pelvedex.baassdk.GetLandmarksCallback;
import jp.co.pelvedex.baassdk.Landmark;
import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.StoreWebActivity;
import jp.co.zalvelio.android.app.analytics.ZalvelioFirebaseAnalytics;
import jp.co.zalvelio.android.app.customerapi.CustomerSiteApis;
import jp.co.zalvelio.android.app.data.AppMaster;
import jp.co.zalvelio.android.app.data.RecommendData;
import jp.co.zalvelio.android.app.middleserverapi.MiddleServerAPI;
import jp.co.zalvelio.android.app.middleserverapi.model.WallUrlResponse;
import jp.co.zalvelio.android.app.utils.APIErrorDialogUtils;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.RoundTransformation;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class TopRecommendFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared by the wall-URL error dialog and the members-only dialog, so isShowWallError finds
     * either one and blocks further banner taps while it is open.
     */
    private static final String DIALOG_TAG_WALL_ERROR = "wall_error";
    /**
     * Passed by reference to each new RecommendAdapter, so the adapter shows exactly this list.
     * Position 0 holds the RecommendData.DIGICLUE marker whenever the banner is visible.
     */
    private ArrayList<RecommendData> mItems = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private TextView mEmptyText;
    private ProgressBar mProgress;
    /**
     * 0 means an "update exists" callback may still start one more search; it is set to 1 after
     * that search and reset to 0 in onDataUpdateNone.
     */
    private int mGetContentCount = 0;

    /**
     * Re-created with a count of 1 by each searchInfo call and released by
     * onLocalContentsCallback, so the update callbacks read mInfoContents only after it is stored,
     * or after 60 seconds.
     */
    private CountDownLatch mLatch;
    /**
     * Last favorite-shop preference strings seen by initData; a difference from the current
     * preferences triggers a reload.
     */
    private String mTmpFav1 = "";
    private String mTmpFav2 = "";
    private String mTmpFav3 = "";
    /**
     * First "///"-separated part of each non-empty favorite; for example "A1///x" gives "A1".
     * Matched against related landmark IDs when filtering contents.
     */
    private List<String> mFavList = new ArrayList<>();
    private List<Content> mInfoContents;
    /**
     * postValue delivers results to the main thread whatever thread the listener runs on. Each
     * observer posts null after handling a value, so that value is not acted on a second time.
     */
    private final MutableLiveData<WallUrlResponse> mWallUrlSuccess = new MutableLiveData<>();
    private final MutableLiveData<Pair<WallUrlResponse, VolleyError>> mWallUrlFailure = new MutableLiveData<>();

    /**
     * Only receives while registered, which is from onResume until onPause.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("update_digiclue_plus".equals(action)) {
                initView();
            }
        }
    };

    /**
     * Only forwards results to LiveData; all UI work happens in the observers set up in
     * onViewCreated.
     */
    private final MiddleServerAPI.WallUrlListener mWallUrlListener = new MiddleServerAPI.WallUrlListener() {
        @Override
        public void onFailure(final WallUrlResponse errorResponse, final VolleyError error) {
            mWallUrlFailure.postValue(new Pair<>(errorResponse, error));
        }

        @Override
        public void onSuccess(final WallUrlResponse response) {
            mWallUrlSuccess.postValue(response);
        }
    };

    public TopRecommendFragment() {
    }

    public static TopRecommendFragment newInstance() {
        Bundle args = new Bundle();
        TopRecommendFragment fragment = new TopRecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater
            , @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_top_recommend, container, false);
        // リストビューの取得
        mRecyclerView = view.findViewById(R.id.recycler_view);

        // リニアレイアウトマネージャーを設定
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false);
        mRecyclerView.setLayoutManager(llm);

        mRecyclerView.setHasFixedSize(true);

        // The decoration needs a Context to read its spacing dimension, so it is added only when
        // one is available.
        if (getContext() != null) {
            mRecyclerView
                    .addItemDecoration(new RecommendItemDecoration(getContext()));
        }

        mEmptyText = view.findViewById(R.id.text_no_item);
        mProgress = view.findViewById(R.id.progress);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        NswBaaSManager baaSManager = getBaaSManager();
        // Passing null cancels pending contents requests. If the callbacks then never run, the
        // progress bar stays hidden anyway because of the next line.
        baaSManager.cancelContentsRequest(null);
        dismissProgress();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onReload() {
        // The landmarks callback zeroes mDataLastGetTime and re-runs initData on the UI thread.
        showProgress();
        super.getForceAllLandmarks(mLandmarksCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the receiver is registered, so a broadcast cannot trigger initView during
        // this load decision.
        initData();
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
        manager.registerReceiver(mReceiver, new IntentFilter("update_digiclue_plus"));
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observed with the view lifecycle, so the callbacks run only while the view exists and is
        // at least started.
        mWallUrlSuccess.observe(getViewLifecycleOwner(), response -> {
            if (response != null) {
                dismissAPIProgress();
                mWallUrlSuccess.postValue(null);
                // With a null wallUrl the progress dialog still closes, but no page opens.
                if (response.data.wallUrl != null) {
                    StoreWebActivity.launchUrl(requireActivity(), response.data.wallUrl, true);
                }
            }
        });

        mWallUrlFailure.observe(getViewLifecycleOwner(), pair -> {
            if (pair == null) {
                return;
            }
            dismissAPIProgress();
            mWallUrlFailure.postValue(null);
            APIErrorDialogUtils.showErrorDialog(
                    requireContext(), getChildFragmentManager(), DIALOG_TAG_WALL_ERROR, pair.first, pair.second);
        });
    }

    @Override
    protected boolean needShowingSettingButton() {
        return true;
    }

    private void initData() {
        // Reloads when nothing has been loaded yet, when any favorite changed, or when
        // isDataReflesh reports it; otherwise it only redraws the current items.
        if (mInfoContents == null
                || !mTmpFav1.equals(PreferenceUtil.getFavoriteShop1(mContext))
                || !mTmpFav2.equals(PreferenceUtil.getFavoriteShop2(mContext))
                || !mTmpFav3.equals(PreferenceUtil.getFavoriteShop3(mContext))
                || isDataReflesh()) {
            // お気に入り店舗ローカルストレージ
            mTmpFav1 = PreferenceUtil.getFavoriteShop1(mContext);
            mTmpFav2 = PreferenceUtil.getFavoriteShop2(mContext);
            mTmpFav3 = PreferenceUtil.getFavoriteShop3(mContext);

            mFavList.clear();
            if (!TextUtils.isEmpty(mTmpFav1)) {
                final String[] split = mTmpFav1.split("///");
                mFavList.add(split[0]);
            }
            if (!TextUtils.isEmpty(mTmpFav2)) {
                final String[] split = mTmpFav2.split("///");
                mFavList.add(split[0]);
            }
            if (!TextUtils.isEmpty(mTmpFav3)) {
                final String[] split = mTmpFav3.split("///");
                mFavList.add(split[0]);
            }

            // Draws the current items right away so the list, or its empty text, is shown while
            // the request is in flight.
            initView();
            if (getBaaSManager().isRegistered()) {
                showProgress();
                // Only once per fragment: landmarks are fetched first and their callback re-runs
                // initData. Because mInfoContents is still null, that rerun reaches searchInfo.
                if (!mCachedFavoriteChecked && Utilitys.hasCachedFavoriteId(mContext)) {
                    mCachedFavoriteChecked = true;
                    getLandmarks(mLandmarksCallback);
                } else {
                    searchInfo();
                }
            } else {
                initView();
            }
        } else {
            initView();
        }
    }

    private void initView() {
        // Does nothing unless the fragment is visible, which also guards use of mRecyclerView and
        // mEmptyText before the view exists.
        if (isVisible()) {
            // おすすめ情報
            boolean isExistsDigiclueItem = !mItems.isEmpty() && mItems.get(0) == RecommendData.DIGICLUE;
            if (Utilitys.isVisibleDigiclueBanner(getApplicationContext())) {
                if (!isExistsDigiclueItem) {
                    mItems.add(0, RecommendData.DIGICLUE);
                }
            } else {
                if (isExistsDigiclueItem) {
                    mItems.remove(0);
                }
            }

            // A new adapter is set on every call instead of notifying the old one, so each redraw
            // rebinds every row.
            RecommendAdapter recommendAdapter = new RecommendAdapter(mItems, this);
            mRecyclerView.setAdapter(recommendAdapter);

            // The banner entry counts as an item, so the empty text is hidden whenever the banner
            // is shown.
            if (mItems == null || mItems.size() <= 0) {
                mEmptyText.setVisibility(View.VISIBLE);
            } else {
                mEmptyText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * お知らせを検索する
     */
    private void searchInfo() {
        // The latch must exist before the request starts because all three callbacks use mLatch.
        mLatch = new CountDownLatch(1);

        NswBaaSManager manager = getBaaSManager();

        GetContentsFilter contentsFilter = new GetContentsFilter();
		contentsFilter.setContentType(2);
		contentsFilter.setOverLimitOn(true);
		contentsFilter.setTag("recommend");
        contentsFilter.setValidterm(1);

        // Results arrive through mContentsCallback: onLocalContentsCallback first, then an
        // update-exists or update-none callback.
        manager.getContentsRequest(contentsFilter, mContentsCallback);
    }

    private void dismissProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    private void showMembersOnlyError() {
        CustomDialogFragment2.newInstance(
                "", getString(R.string.dialog_error_members_only_message), getString(R.string.dialog_btn_ok), null)
                .showNow(getChildFragmentManager(), DIALOG_TAG_WALL_ERROR);
    }

    private void showAPIProgress() {
        // Uses the details_text string as its tag; isShowAPIProgress and dismissAPIProgress look
        // the dialog up by that same tag.
        final DialogFragment dialogFragment = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
        dialogFragment.setCancelable(false);
        dialogFragment.showNow(getChildFragmentManager(), getString(R.string.details_text));
    }

    private boolean isShowAPIProgress() {
        return getChildFragmentManager().findFragmentByTag(getString(R.string.details_text)) != null;
    }

    private boolean isShowWallError() {
        return getChildFragmentManager().findFragmentByTag(DIALOG_TAG_WALL_ERROR) != null;
    }

    private void dismissAPIProgress() {
        final Fragment fragment = getChildFragmentManager().findFragmentByTag(getString(R.string.details_text));
        if (fragment != null) {
            final DialogFragment dialogFragment = (DialogFragment) fragment;
            dialogFragment.dismiss();
        }
    }

    private void showProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is set by RecommendViewHolder.bind or by the banner holder. Items with an empty
        // URL do nothing and log no analytics.
        if (v.getTag() instanceof RecommendData) {
            RecommendData infoItem = (RecommendData) v.getTag();
            if (infoItem == RecommendData.DIGICLUE) {
                // Ignores repeat taps while the progress dialog or an error dialog is open, so
                // only one wall-URL request runs at a time.
                if (!isShowWallError() && !isShowAPIProgress()) {
                    final Context context = getApplicationContext();
                    if (PreferenceUtil.isLogin(context)) {
                        showAPIProgress();
                        final MiddleServerAPI middleServerAPI = MiddleServerAPI.getInstance(context);
                        middleServerAPI.createDigicluePlusWallUrl(PreferenceUtil.getMebmerCardId(context), mWallUrlListener);
                    } else {
                        showMembersOnlyError();
                    }
                }
            } else if (!TextUtils.isEmpty(infoItem.url)) {
                if (getActivity() != null) {
                    StoreWebActivity.launchUrl(getActivity(), infoItem.url);
                }
                // Each content ID is counted once; the set of counted IDs is stored in
                // preferences.
                if (!TextUtils.isEmpty(infoItem.id)) {
                    Set<String> tapSet = PreferenceUtil.getCountedBannerTap(mContext);

                    if (tapSet == null) {
                        tapSet = new HashSet<>();
                    }

                    // 未カウント
                    if (!tapSet.contains(infoItem.id)) {
                        NswBaaSManager manager = getBaaSManager();
                        if (manager != null) {
                            // タップを送信
                            manager.sendCounting(infoItem.id, "", -1, 3);
                            // カウントを保存
                            tapSet.add(infoItem.id);
                            // The ID is saved only after sendCounting is called, so a missing
                            // manager leaves the tap uncounted for a later try.
                            PreferenceUtil.setCountedBannerTap(mContext, tapSet);
                        }
                    }
                }
                ZalvelioFirebaseAnalytics.getInstance(getApplicationContext()).sendRecommendLogEvent(infoItem);
            }
        }
    }

    /**
     * Runs on the SDK's calling thread; only the list rebuild is moved to the UI thread.
     */
    private GetContentsCallback mContentsCallback = new GetContentsCallback() {
        @Override
        public void onDataUpdateExist(GetContentsFilter filter) {
            try {
                // Blocks this thread until onLocalContentsCallback counts down or 60 seconds pass.
                // After a timeout it carries on with whatever mInfoContents holds.
                mLatch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LogUtil.w(TAG, e);
            }
            // Example: the first "update exists" starts a second searchInfo and sets the count to
            // 1. If the second search also reports an update, it is handled as "no update", which
            // resets the count to 0.
            if (mGetContentCount == 0) {
                searchInfo();
                mGetContentCount++;
            } else {
                onDataUpdateNone(filter);
            }
        }

        @Override
        public void onDataUpdateNone(GetContentsFilter filter) {
            try {
                mLatch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LogUtil.w(TAG, e);
            }
            mGetContentCount = 0;
            // Without an activity the results are dropped and the progress bar is left as it is.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RecommendData item;
                    Gson gson;

                    // Clearing also removes the banner marker; initView puts it back at position 0
                    // if the banner is still visible.
                    mItems.clear();
                    if (mInfoContents != null) {
                        for (Content infoItem : mInfoContents) {
                            if (infoItem.relLandmark != null && infoItem.relLandmark.size() > 0) {
                                for (Content.RelLandmark landmark : infoItem.relLandmark) {
                                    // The first matching landmark decides. Every path leaves the
                                    // inner loop with break, so each content is added at most
                                    // once, and a parse failure or null result skips only that
                                    // content.
                                    if (landmark.id.equals("NBL.ALL") || mFavList.contains(landmark.id)) {
                                        gson = new Gson();
                                        try {
                                            item = gson.fromJson(infoItem.data.textData, RecommendData.class);
                                        } catch (Exception e) {
                                            break;
                                        }
                                        if (item == null) {
                                            break;
                                        }
                                        item.id = infoItem.id;
                                        item.title = infoItem.main.subject;
                                        item.termStart = infoItem.term.termStart;
                                        if (infoItem.popup != null) {
                                            item.url = infoItem.popup.url;
                                        }
                                        mItems.add(item);
                                        break;
                                    }
                                }
                            }
                        }

                        // Runs only when contents exist. The order comes from
                        // RecommendData.Comparator, and the banner marker is re-added at position
                        // 0 afterwards.
                        Collections.sort(mItems, new RecommendData.Comparator());
                    }

                    resetLatGetTime();
                    // リスト情報を更新
                    initView();

                    dismissProgress();
                }
            });
        }

        @Override
        public void onLocalContentsCallback(GetContentsFilter filter, List<Content> contents) {
            mInfoContents = contents;
            mLatch.countDown();
        }
    };

    private GetLandmarksCallback mLandmarksCallback = new GetLandmarksCallback() {
        @Override
        public void onLandmarkCallback(Set<Landmark> landmarks) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Zeroes the base-class timestamp before re-running initData on the UI
                        // thread.
                        mDataLastGetTime = 0;
                        initData();
                    }
                });
            }
        }
    };

    /**
     * Chooses the view type by identity with RecommendData.DIGICLUE. The list is shared with the
     * fragment and is not copied.
     */
    private static class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int ORDINARY_VIEW_TYPE = 0;
        private static final int DIGICLUE_VIEW_TYPE = 1;

        private View.OnClickListener listener;
        private List<RecommendData> items;

        RecommendAdapter(List<RecommendData> items, View.OnClickListener listener) {
            this.items = items;
            this.listener = listener;
        }
        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position) == RecommendData.DIGICLUE ? DIGICLUE_VIEW_TYPE : ORDINARY_VIEW_TYPE;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Banner holders are fully set up in their constructor, so they are skipped here; a
            // recycled banner holder keeps its first image.
            if (holder instanceof RecommendViewHolder) {
                ((RecommendViewHolder) holder).bind(items.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == DIGICLUE_VIEW_TYPE) {
                return new DigiclueBannerViewHolder(parent, listener);
            } else {
                return new RecommendViewHolder(parent, listener);
            }
        }
    }

    private static class RecommendViewHolder extends RecyclerView.ViewHolder {
        private ImageView recommendImage;
        private TextView recommendTitle;
        /**
         * One transformation per holder rounds only the top corners, with radius 4.
         */
        private RoundTransformation transformation = new RoundTransformation(4,
                RoundTransformation.Corners.TOP);
        private View.OnClickListener listener;

        RecommendViewHolder(ViewGroup parent, View.OnClickListener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_top_recommend_item
                    , parent, false));
            this.listener = listener;

            recommendImage = itemView.findViewById(R.id.image);
            recommendTitle = itemView.findViewById(R.id.title);
        }

        public void bind(@NonNull RecommendData rowData) {
            recommendTitle.setText(rowData.title);

            // With no URL the drawable is cleared, so a recycled holder never shows the previous
            // row's image.
            if (!TextUtils.isEmpty(rowData.imageUrl)) {
                CustomerSiteApis.getPicasso(itemView.getContext()).load(rowData.imageUrl).noFade().transform(transformation).into(recommendImage);
            } else {
                recommendImage.setImageDrawable(null);
            }
            // onClick reads this tag to find the tapped item.
            itemView.setTag(rowData);
            itemView.setOnClickListener(listener);
        }
    }
    /**
     * Gives every item left, right and bottom space of top_recommend_item_space pixels.
     */
    private static class RecommendItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public RecommendItemDecoration(@NonNull Context context) {
            space = context.getResources().getDimensionPixelSize(R.dimen.top_recommend_item_space);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent
                , @NonNull RecyclerView.State state) {
            outRect.bottom = space;
            outRect.left = space;
            outRect.right = space;

            // Top space is added only where getChildAdapterPosition(view) is 0. Every item gets bottom space, so
            // the gap between rows is one space, not two.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = space;
            } else {
                outRect.top = 0;
            }
        }
    }

    /**
     * Sets its tag, listener and image once, at creation; the image comes from the stored campaign
     * settings read at that moment.
     */
    private static class DigiclueBannerViewHolder extends RecyclerView.ViewHolder {
        DigiclueBannerViewHolder(ViewGroup parent, View.OnClickListener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_top_recommend_no_title_item
                    , parent, false));

            itemView.setOnClickListener(listener);
            itemView.setTag(RecommendData.DIGICLUE);
            ImageView image = itemView.findViewById(R.id.image);
            final Context context = itemView.getContext();
            RoundTransformation transformation = new RoundTransformation(4, RoundTransformation.Corners.ALL);
            AppMaster.DigicluePlus digicluePlus = PreferenceUtil.getDigicluePlus(context);
            // キャンペーンイメージが空の場合はデフォルト画像
            if (TextUtils.isEmpty(digicluePlus.camp_imageurl)) {
                CustomerSiteApis.getPicasso(context).load(R.drawable.digiclue_recommend_banner).noFade()
                        .transform(transformation).into(image);
            } else {
                // A stored campaign URL is loaded and resized to 960×681 before rounding all
                // corners; if loading fails, the default banner drawable is shown instead.
                CustomerSiteApis.getPicasso(context).load(Uri.parse(digicluePlus.camp_imageurl)).error(R.drawable.digiclue_recommend_banner).noFade()
                        .transform(transformation).resize(960, 681).into(image);
            }
        }
    }
}

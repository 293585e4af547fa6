/*
 * Shows the notice list for the user's favorite shops and reloads it from the BaaS manager when it
 * is stale. On every resume, initData either redraws from the items it already holds or takes a
 * new snapshot of the favorites and starts a fetch. A fetch may first load landmarks and then run
 * initData again, or it may go straight to searchInfo. searchInfo arms a one-count latch, and
 * onLocalContentsCallback releases it once it has stored the sorted contents. The update callbacks
 * wait on that latch, then rebuild mItems on the UI thread, redraw the list and close the progress
 * dialog.
 */
package jp.co.zalvelio.android.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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
import jp.co.zalvelio.android.app.adapter.NoticeListAdapter;
import jp.co.zalvelio.android.app.analytics.ZalvelioFirebaseAnalytics;
import jp.co.zalvelio.android.app.data.NoticeData;
import jp.co.zalvelio.android.app.data.ZalvelioNoticeComparator;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class NoticeListFragment extends BaseFragment implements CustomDialogFragment.Listener,
                                                                 AdapterView.OnItemClickListener {

    private final static String TAG = "NoticeListFragment";

    private ListView mListView;
    private NoticeListAdapter mAdapter;

    private CustomDialogFragment mProgress;
    /**
     * Round counter for onDataUpdateExist: at 0 the next call issues one more searchInfo and sets
     * it to 1. onDataUpdateNone resets it, so each round re-requests at most once.
     */
    private int mGetContentCount = 0;
    /**
     * Made new for each searchInfo with a count of 1. onLocalContentsCallback counts it down, and
     * both update callbacks wait on it for up to 60 seconds.
     */
    private CountDownLatch mLatch;
    /**
     * Last contents from the local callback, sorted newest term start first. While it is null,
     * initData always refetches.
     */
    private List<Content> mInfoContents;
    /**
     * Built from mInfoContents and passed to the adapter. It is cleared and refilled in place
     * rather than replaced.
     */
    private List<Object> mItems;
    /**
     * Favorite shop preference values as they were at the last fetch; initData compares them with
     * the current values.
     */
    private String mTmpFav1 = "";
    private String mTmpFav2 = "";
    private String mTmpFav3 = "";
    /**
     * Shop ids taken from the non-empty favorites: the text before the first "///", so
     * "A01///name" gives "A01".
     */
    private List<String> mFavList = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_list, container, false);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending content requests are cancelled and the dialog is closed so nothing is left
        // showing while paused.
        getBaaSManager().cancelContentsRequest(null);
        dismissProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void showProgress() {
        LogUtil.logStartFunc();
        // Returns early if a dialog is already up or the fragment is not resumed, so repeated
        // calls show at most one dialog.
        if(isShownProgress()) return;
        if(!isResumed()) return;
        mProgress = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
        mProgress.show(getChildFragmentManager(), getString(R.string.details_text));
    }

    private void dismissProgress() {
        LogUtil.logStartFunc();
        // Dismissal with state loss allowed, because this also runs from onPause and from posted
        // callbacks.
        if(isShownProgress()) mProgress.dismissAllowingStateLoss();
        mProgress = null;
    }

    private boolean isShownProgress() {
        LogUtil.logStartFunc();
        CustomDialogFragment progress = this.mProgress;
        return progress != null && progress.isShowing();
    }

    /**
     * お気に入り店舗が変わった場合などにお知らせを再取得する
     */
    private void initData() {
        // Existing data is reused only if contents were loaded, all three favorites are unchanged
        // and isDataReflesh is false.
        if (mInfoContents != null
                && mTmpFav1.equals(PreferenceUtil.getFavoriteShop1(mContext))
                && mTmpFav2.equals(PreferenceUtil.getFavoriteShop2(mContext))
                && mTmpFav3.equals(PreferenceUtil.getFavoriteShop3(mContext))
                && !isDataReflesh()) {
            initView();
        } else {
            mTmpFav1 = PreferenceUtil.getFavoriteShop1(mContext);
            mTmpFav2 = PreferenceUtil.getFavoriteShop2(mContext);
            mTmpFav3 = PreferenceUtil.getFavoriteShop3(mContext);
            mFavList.clear();
            if (!TextUtils.isEmpty(mTmpFav1)) {
                mFavList.add(mTmpFav1.split("///")[0]);
            }
            if (!TextUtils.isEmpty(mTmpFav2)) {
                mFavList.add(mTmpFav2.split("///")[0]);
            }
            if (!TextUtils.isEmpty(mTmpFav3)) {
                mFavList.add(mTmpFav3.split("///")[0]);
            }
            // Draws the current items, or the empty view, while the fetch runs behind the progress
            // dialog.
            initView();

            //お知らせを取得
            showProgress();
            // Landmarks are loaded at most once per fragment, and only when a cached favorite id
            // exists. The landmark callback calls initData again, and with the flag now set that
            // call goes to searchInfo.
            if (!mCachedFavoriteChecked && Utilitys.hasCachedFavoriteId(mContext)) {
                mCachedFavoriteChecked = true;
                getLandmarks(mLandmarksCallback);
            } else {
                searchInfo();
            }
        }
    }

    private GetContentsCallback mContentsCallback = new GetContentsCallback() {

        // Typical trace: the first call at count 0 sends a new request and sets count 1. The next
        // Exist call, or a None call, then builds the list.
        @Override
        public void onDataUpdateExist(GetContentsFilter filter) {
            // コンテンツの取得が終わるのを待ってから次へ進む
            try {
                // The result of await is ignored, so after 60 seconds the code goes on with
                // whatever mInfoContents holds.
                mLatch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LogUtil.w(TAG, e);
            }
            if (mGetContentCount == 0) {
                searchInfo();
                mGetContentCount++;
            } else {
                onDataUpdateNone(filter);
            }
        }

        @Override
        public void onDataUpdateNone(GetContentsFilter filter) {
            // コンテンツの取得が終わるのを待ってから次へ進む
            try {
                mLatch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LogUtil.w(TAG, e);
            }

            // Reset so the next round may again issue its one extra request.
            mGetContentCount = 0;

            Activity activity = getActivity();
            // If the fragment is detached, no list is built and nothing is redrawn.
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mItems.clear();
                    if (mInfoContents != null) {
                        for (Content content : mInfoContents) {
                            List<Content.RelLandmark> relLandmark = content.relLandmark;
                            if (relLandmark != null) {
                                for (Content.RelLandmark rel : relLandmark) {
                                    // A content is kept if any related landmark is "NBL.ALL" or a
                                    // favorite shop id. The break after the first match adds each
                                    // content at most once.
                                    if (rel.id.equals("NBL.ALL") || mFavList.contains(rel.id)) {
                                        NoticeData data;
                                        try {
                                            // textData is read as JSON into NoticeData. On an
                                            // exception or a null result, the break drops this
                                            // content and moves on to the next one.
                                            data = new Gson().fromJson(content.data.textData, NoticeData.class);
                                        } catch (Exception e) {
                                            break;
                                        }
                                        if (data == null) break;
                                        // The id, title, code and optional url come from the
                                        // content itself, not from the JSON.
                                        data.id = content.id;
                                        data.title = content.main.subject;
                                        data.otokuCode = content.main.body;
                                        if (content.popup != null) {
                                            data.url = content.popup.url;
                                        }
                                        mItems.add(data);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    resetLatGetTime();
                    initView();
                    dismissProgress();
                }
            });

        }

        @Override
        public void onLocalContentsCallback(GetContentsFilter filter, List<Content> list) {
            // Sorted before countDown, so any waiting update callback sees the list already
            // ordered. The sort works in place on the list passed in.
            mInfoContents = list;
            if (mInfoContents != null) {
                Collections.sort(mInfoContents, new ZalvelioNoticeComparator(ZalvelioNoticeComparator.UseFor.TERM_START_DESC));
            }
            mLatch.countDown();
        }
    };

    // 座標検索完了
    private GetLandmarksCallback mLandmarksCallback = new GetLandmarksCallback() {

        @Override
        public void onLandmarkCallback(Set<Landmark> set) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    // Runs on the UI thread because initData touches views and shows a dialog.
                    @Override
                    public void run() {
                        mDataLastGetTime = 0; // 必ず再取得させる
                        initData();
                    }
                });
            }
        }

    };

    private void initView() {
        // Returns while the fragment is hidden; mItems is kept, so the next call can draw it.
        if (!isVisible()) return;

        setTitle(getString(R.string.activity_main_tab_notice));

        // Views are looked up through mContext, not through this fragment's own view.
        View emptyView = mContext.findViewById(R.id.text_none);

        // When there are no items, the empty view is shown and the old adapter is only notified.
        if (mItems == null || mItems.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            // Notifies any old adapter so it drops rows that no longer exist.
            updateList();
            return;
        } else {
            emptyView.setVisibility(View.GONE);
        }

        mListView = (ListView) mContext.findViewById(R.id.list_listview);
        mListView.setOnItemClickListener(this);
        // A new adapter is made on each draw that has items, wrapping the shared mItems list.
        mAdapter = new NoticeListAdapter(getActivity(), mItems, getVolleyImageLoader());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void dialogCanceled(CustomDialogFragment.Type id, String tag) {
        // Cancelling the progress dialog cancels the content request.
        getBaaSManager().cancelContentsRequest(null);
    }

    @Override
    public void dialogButtonClicked(int id, CustomDialogFragment.Type type, String tag) { }

    private void searchInfo() {
        // The latch is replaced before the request is sent, so the callback counts down the same
        // latch the update callbacks wait on. Results arrive on mContentsCallback.
        mLatch = new CountDownLatch(1);
        NswBaaSManager manager;
        manager = getBaaSManager();

        GetContentsFilter filter = new GetContentsFilter();
        filter.setContentType(2);
        filter.setOverLimitOn(true);
        filter.setTag("special");
        filter.setValidterm(1);

        manager.getContentsRequest(filter, mContentsCallback);
    }

    @Override
    protected boolean needShowingReloadButton() {
        return true;
    }

    @Override
    public void onReload() {
        // Forces a landmark reload; its callback zeroes mDataLastGetTime and runs initData, which
        // then refetches.
        showProgress();
        getForceAllLandmarks(mLandmarksCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = mAdapter.getItem(position);
        if (item instanceof NoticeData) {
            NoticeData data = (NoticeData) item;
            // A notice with a URL and no image opens as a web page. Any other notice is pushed as
            // a detail fragment onto the parent NoticeFragment's stack.
            if (!TextUtils.isEmpty(data.url) && TextUtils.isEmpty(data.image)) {
                if (getActivity() != null) {
                    StoreWebActivity.launchUrl(getActivity(), data.url);
                }
            } else {
                NoticeDetailFragment fragment = NoticeDetailFragment.getInstance(data);
                ((NoticeFragment) getParentFragment()).addFragmentToStack(fragment);
            }
            // Ids already counted are kept in preferences, so each notice id is sent to counting
            // at most once.
            Set<String> set = PreferenceUtil.getCountedOtokuShow(mContext);
            if(set == null) {
                set = new HashSet<>();
            }
            if(!set.contains(data.id)) {
                // カウント処理
                NswBaaSManager baaSManager = getBaaSManager();
                // The id is saved only after a successful send call, so a missing manager leaves
                // it to be counted on a later tap.
                if(baaSManager != null) {
                    baaSManager.sendCounting(data.id, "", -1, 1);
                    set.add(data.id);
                    PreferenceUtil.setCountedOtokuShow(mContext, set);
                }
            }
            // The analytics event is sent on every tap, whether or not the notice was counted.
            ZalvelioFirebaseAnalytics.getInstance(getApplicationContext()).sendNoticeLogEvent(data);
        }
    }

    /**
     * Does nothing until initView has created the first adapter.
     */
    public void updateList() {
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}

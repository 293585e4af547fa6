/*
 * Lists the flyers for up to three favourite shops stored in preferences, grouped under one header
 * per shop. A tapped flyer is downloaded to external storage and opened as an image or a PDF.
 * onResume calls initData, which either redraws from cached contents or shows the shop headers and
 * asks the BaaS SDK for contents, sometimes after a landmark refresh. The SDK callbacks wait on a
 * latch until local contents arrive, then rebuild mItems on the UI thread and remove stale
 * downloaded files. A tap goes through downloadPdf, which sets mTargetFlyer, the flyer that the
 * viewer, dialog and use-counting methods all act on.
 */
package jp.co.zalvelio.android.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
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
import jp.co.zalvelio.android.app.adapter.FlyerListAdapter;
import jp.co.zalvelio.android.app.analytics.ZalvelioFirebaseAnalytics;
import jp.co.zalvelio.android.app.data.FlyerData;
import jp.co.zalvelio.android.app.data.FlyerShopData;
import jp.co.zalvelio.android.app.data.ZalvelioFlyerComparator;
import jp.co.zalvelio.android.app.utils.Constant;
import jp.co.zalvelio.android.app.utils.FileDownloadClient;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.ThumbnailImageLoader;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class FlyerListFragment extends LocationClientBaseFragment implements AdapterView.OnItemClickListener, CustomDialogFragment.Listener {
    
    private static final String TAG = "FlyerListFragment";

    /**
     * Mixed list feeding the adapter: FlyerShopData headers, each followed by its FlyerData items,
     * or by a String placeholder when the shop has none. It is created in onCreate, so it outlives
     * view recreation.
     */
    private List<Object> mItems;
    private ListView mListView;
    private FlyerListAdapter mAdapter;
    // download
    private CustomDialogFragment mProgress;
    private FileDownloadClient mFdClient;
    private FlyerData mTargetFlyer;
    /**
     * Timestamp suffix put before the extension of downloaded file names. downloadPdf and
     * deleteOldPdf must build names the same way, or freshly downloaded files would be deleted as
     * stale.
     */
    private static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("_yyyyMMddHHmmss");
    // check favorite shop
    private String mTmpFav1 = "";
    private String mTmpFav2 = "";
    private String mTmpFav3 = "";

    /**
     * Contents from the last onLocalContentsCallback, sorted with ZalvelioFlyerComparator; null
     * until the first request answers.
     */
    private List<Content> mFlyerContents;
    //onLocalContentsCallbackの完了待ち用
    private CountDownLatch mLatch;
    //コンテンツ再取得の回数
    private int mGetContentCount=0;

    /**
     * Handles replies to getFlyer. Each update reply first waits for onLocalContentsCallback to
     * count the latch down, so mFlyerContents is current before it is used.
     */
    private GetContentsCallback mFlyerCallback = new GetContentsCallback() {
        @Override
        public void onDataUpdateExist(GetContentsFilter filter) {
            //onLocalContentsCallbackを呼ぶ確認のため最大60秒待つ
            try{
                mLatch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LogUtil.w(TAG, e);
            }

            //再取得は一度だけ行う
            if(mGetContentCount==0){
                getFlyer();
                mGetContentCount++;
            } else {
                onDataUpdateNone(filter);
            }
        }

        @Override
        public void onDataUpdateNone(GetContentsFilter filter) {
            try{
                mLatch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LogUtil.w(TAG, e);
            }
            // Reset here so the next refresh may again refetch once.
            mGetContentCount = 0;
            // The fragment may be detached by the time the reply arrives; nothing is drawn then.
            if (getActivity() == null) {
                return;
            }
            // mItems and the views are touched only on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rebuilt in favourite order 1 to 3; an empty favourite adds neither a header
                    // nor flyers.
                    mItems.clear();

                    FlyerShopData shopData = addShopData(mTmpFav1);
                    if (shopData != null) {
                        addFlyerData(shopData);
                    }

                    shopData = addShopData(mTmpFav2);
                    if (shopData != null) {
                        addFlyerData(shopData);
                    }

                    shopData = addShopData(mTmpFav3);
                    if (shopData != null) {
                        addFlyerData(shopData);
                    }
                    // Pruning runs after the list is built and keeps only files named after
                    // current contents.
                    deleteOldPdf();
                    resetLatGetTime();
                    dismissProgress();
                    initView();
                }
            });
        }

        @Override
        public void onLocalContentsCallback(GetContentsFilter filter, List<Content> contents) {
            // May be null, in which case addFlyerData adds no flyers and deleteOldPdf deletes
            // nothing.
            mFlyerContents = contents;
            if(mFlyerContents != null){
                Collections.sort(mFlyerContents, new ZalvelioFlyerComparator());
            }
            mLatch.countDown();
        }
    };
    private String mDirectFlyerId = null;

    @Override
    protected boolean needShowingReloadButton() {
        return true;
    }

    /**
     * Appends to mItems every content that targets the shop, either by the shop id or by the
     * NBL.ALL marker, and has a popup URL. When none match, a placeholder string is appended
     * instead, but only if contents were loaded at all.
     */
    private void addFlyerData(FlyerShopData shopData) {
        FlyerData flyerData = null;
        if (mFlyerContents != null) {
            int flyerNum = 0;
            for(Content content : mFlyerContents) {
                if (content.relLandmark == null) {
                    continue;
                }
                boolean isAddFlyer = false;
                for(Content.RelLandmark rel : content.relLandmark) {
                    if(rel.id.equals(shopData.shopId) || rel.id.equals("NBL.ALL")) {
                        isAddFlyer = true;
                        break;
                    }
                }
                if (!isAddFlyer) {
                    continue;
                }
                if (content.popup == null || TextUtils.isEmpty(content.popup.url)) {
                    continue;
                }
                // Without JSON text data the flyer is built from the popup URL alone. For
                // .../abc.pdf the last four characters of the file name are cut, giving abc, and
                // the thumbnail becomes FLYER_THUMB_URL + abc.jpg.
                if (content.data == null || TextUtils.isEmpty(content.data.textData)) {
                    flyerData = new FlyerData();
                    flyerData.url = content.popup.url;
                    String pdfName = flyerData.url.substring(flyerData.url.lastIndexOf("/") + 1, flyerData.url.length() - 4);
                    flyerData.thumbName = Constant.FLYER_THUMB_URL + pdfName + ".jpg";
                } else {
                    // With text data the JSON supplies the fields. The popup URL is kept as
                    // pdfUrl, which downloadPdf falls back to when the JSON has no url.
                    Gson gson = new Gson();
                    flyerData = gson.fromJson(content.data.textData, FlyerData.class);
                    flyerData.pdfUrl = content.popup.url;
                    flyerData.originalUrl = flyerData.url;
                }
                flyerData.id = content.id;
                flyerData.shopName = shopData.shopName;
                flyerData.endDate = content.term.validEnd;
                // A content counts as new until its use count rises above zero; useFlyer raises
                // it.
                flyerData.isNew = content.useCount > 0 ? false : true;
                flyerData.lastUpdDate = content.lastUpdDate;
                mItems.add(flyerData);
                flyerNum++;
            }
            if (flyerNum == 0) {
                mItems.add(mContext.getString(R.string.flyer_list_item_none));
            }
        }
    }

    /**
     * Parses a favourite value of the form id///name, appends a header for it and returns it, or
     * returns null for an empty value. Example: S1///Shop A gives id S1 and name Shop A. S1///
     * gives an empty name because the -1 limit keeps the trailing empty field, while a value
     * without the separator throws ArrayIndexOutOfBoundsException.
     */
    private FlyerShopData addShopData(String shopData) {
        FlyerShopData data = null;
        if (!TextUtils.isEmpty(shopData)) {
            data = new FlyerShopData();
            data.shopId = shopData.split("///")[0];
            data.shopName = shopData.split("///", -1)[1];
            mItems.add(data);
        }
        return data;
    }

    /**
     * Deletes each file in the external pdf directory whose name matches no local name derived
     * from the current contents, so removed or updated flyers do not pile up. Nothing is deleted
     * when the directory is missing or the contents are not loaded yet.
     */
    private void deleteOldPdf() {
        File pdfDir = mContext.getExternalFilesDir("pdf");
        if (pdfDir == null) {
            return;
        }
        if (pdfDir.listFiles() == null) {
            return;
        }
        if(mFlyerContents == null){
            return;
        }

        for (File pdfFile : pdfDir.listFiles()) {
            if(pdfFile == null) {
                continue;
            }
            boolean isDelete = true;

            for(Content content : mFlyerContents) {
                if(content == null){
                    continue;
                }

                if (content.data != null && !TextUtils.isEmpty(content.data.textData)) {
                    Gson gson = new Gson();
                    FlyerData flyerData = gson.fromJson(content.data.textData, FlyerData.class);
                    // Mirrors downloadPdf: the JSON url comes first, with the popup URL as
                    // fallback.
                    String url = flyerData.url;
                    if (url == null && content.popup != null) {
                        url = content.popup.url;
                    }
                    if (!TextUtils.isEmpty(url)) {
                        String pdfName;
                        // Example: .../flyer.pdf with lastUpdDate formatted as _T gives
                        // flyer_T.pdf. Every .pdf inside the name is replaced before the extension
                        // is added back.
                        if (url.endsWith(".jpg")) {
                            pdfName = url.substring(url.lastIndexOf("/") + 1).replace(".jpg", fileDateFormat.format(content.lastUpdDate)) + ".jpg";
                        } else {
                            pdfName = url.substring(url.lastIndexOf("/") + 1).replace(".pdf", fileDateFormat.format(content.lastUpdDate)) + ".pdf";
                        }
                        if(pdfFile.getName().equals(pdfName)) {
                            isDelete= false;
                            break;
                        }
                    }
                } else {
                    // Contents without JSON data can only match as PDFs named after the popup URL.
                    if(content.popup == null || TextUtils.isEmpty(content.popup.url)){
                        continue;
                    }
                    String pdfName = content.popup.url.substring(content.popup.url.lastIndexOf("/") + 1).replace(".pdf", fileDateFormat.format(content.lastUpdDate)) + ".pdf";
                    if(pdfFile.getName().equals(pdfName)) {
                        isDelete= false;
                        break;
                    }
                }
            }
            if(isDelete) {
                pdfFile.delete();
            }
        }
    }

    /**
     * Works whether or not a dialog is showing, and always drops the reference so showProgress
     * creates a fresh one.
     */
    private void dismissProgress() {
        LogUtil.logStartFunc();
        if (isShownProgress()) {
            mProgress.dismissAllowingStateLoss();
        }
        mProgress = null;
    }

    /**
     * Opens a flyer by reusing, in order, the cached localPath, an existing file under the
     * expected name, or a fresh download shown with a progress dialog. mTargetFlyer is set first
     * because the viewers and useFlyer read it.
     */
    private void downloadPdf(final FlyerData flyerData) {
        mTargetFlyer = flyerData;
        if(!TextUtils.isEmpty(mTargetFlyer.localPath)) {
            if(mTargetFlyer.localPath.endsWith(".jpg")) {
                startImageViewer();
            } else {
                startPdfViewer();
            }
            return;
        }
        File pdfDir = mContext.getExternalFilesDir("pdf");
        final String pdfName;
        // Anything not ending in .jpg, including a null url, is treated as a PDF. A null url is
        // replaced by pdfUrl in the flyer object itself, so later calls see it.
        if(mTargetFlyer.url == null || !mTargetFlyer.url.endsWith(".jpg")) {
            if(mTargetFlyer.url == null) {
                mTargetFlyer.url = mTargetFlyer.pdfUrl;
            }
            pdfName = mTargetFlyer.url.substring(mTargetFlyer.url.lastIndexOf("/") + 1).replace(".pdf", fileDateFormat.format(mTargetFlyer.lastUpdDate)) + ".pdf";
        } else {
            pdfName = mTargetFlyer.url.substring(mTargetFlyer.url.lastIndexOf("/") + 1).replace(".jpg", fileDateFormat.format(mTargetFlyer.lastUpdDate)) + ".jpg";
        }
        final File file = new File(pdfDir, pdfName);
        // A file from an earlier download with the same lastUpdDate is reused. A changed
        // lastUpdDate gives a new name and forces a new download.
        if (file.exists()) {
            mTargetFlyer.localPath = file.toString();
            if(mTargetFlyer.url.endsWith(".jpg")) {
                startImageViewer();
            } else {
                startPdfViewer();
            }
            return;
        }
        // Both onFinish and onCancel close the progress dialog. On failure a NOTICE dialog is
        // added, tagged with the error message string. Committing with state loss allowed avoids
        // the exception a plain commit throws once the state is saved.
        mFdClient = new FileDownloadClient(flyerData.url, file, new FileDownloadClient.Listener() {
            @Override
            public void onFinish(boolean isSuccess) {
                dismissProgress();
                if (isSuccess) {
                    mTargetFlyer.localPath = file.toString();
                    if(mTargetFlyer.url.endsWith(".jpg")) {
                        startImageViewer();
                    } else {
                        startPdfViewer();
                    }
                } else {
                    CustomDialogFragment dialog = CustomDialogFragment.getInstance(CustomDialogFragment.Type.NOTICE);
                    getChildFragmentManager()
                            .beginTransaction()
                            .add(dialog, getString(R.string.dialog_flyer_error_getdata_message))
                            .commitAllowingStateLoss();
                }
            }
            @Override
            public void onCancel() {
                dismissProgress();
            }
        });
        // showProgress does nothing unless the fragment is resumed, so a download may run without
        // a dialog.
        showProgress();
        mFdClient.startDownload();
    }

    /**
     * Starts a content request with a new one-count latch, which the callback waits on. The latch
     * is created before the request so a reply never waits on the previous request's latch.
     */
    private void getFlyer() {
        mLatch = new CountDownLatch(1);
        NswBaaSManager baas = getBaaSManager();
        GetContentsFilter filter = new GetContentsFilter();
        filter.setContentType(4);
        filter.setOverLimitOn(true);
        baas.getContentsRequest(filter, mFlyerCallback);
    }

    /**
     * Redraws from the cached contents when they exist, the favourites are unchanged and
     * isDataReflesh reports no refresh is due. Otherwise it snapshots the favourites, shows their
     * headers at once under a progress dialog, and fetches contents; the callbacks then fill in
     * the flyers.
     */
    private void initData() {
        // リスト再表示が必要かチェック
        if (mFlyerContents != null
                && mTmpFav1.equals(PreferenceUtil.getFavoriteShop1(mContext))
                && mTmpFav2.equals(PreferenceUtil.getFavoriteShop2(mContext))
                && mTmpFav3.equals(PreferenceUtil.getFavoriteShop3(mContext))
                && !isDataReflesh()) {
            initView();
            return;
        }

        mTmpFav1 = PreferenceUtil.getFavoriteShop1(mContext);
        mTmpFav2 = PreferenceUtil.getFavoriteShop2(mContext);
        mTmpFav3 = PreferenceUtil.getFavoriteShop3(mContext);
        mItems.clear();
        addShopData(mTmpFav1);
        addShopData(mTmpFav2);
        addShopData(mTmpFav3);

        initView();
        showProgress();

        // The landmark refresh runs at most once per fragment, and only when a cached favourite id
        // exists. Its callback calls initData again, which then takes the getFlyer branch.
        if (!mCachedFavoriteChecked && Utilitys.hasCachedFavoriteId(mContext)) {
            mCachedFavoriteChecked = true;
            getLandmarks(mLandmarkCallback);
        } else {
            getFlyer();
        }
    }

    /**
     * Does nothing unless the fragment is visible. Views are looked up on the activity, and a new
     * adapter is built over mItems on each call.
     */
    private void initView() {
        if (!isVisible()) {
            return;
        }
        setTitle(getString(R.string.activity_main_tab_flyer));
        TextView noneText = (TextView) mContext.findViewById(R.id.text_none);
        if (mItems == null || mItems.size() <= 0) {
            noneText.setVisibility(View.VISIBLE);
        } else {
            noneText.setVisibility(View.GONE);
            mListView = (ListView) mContext.findViewById(R.id.list_listview);
            mListView.setOnItemClickListener(this);
            ThumbnailImageLoader imageLoader = getVolleyThumbnailImageLoader();
            mAdapter = new FlyerListAdapter(getActivity(), mItems, imageLoader);
            mListView.setAdapter(mAdapter);
            // A flyer id set by setDirectFlyerId is opened as soon as a matching FlyerData is in
            // the list; until then it stays pending across calls.
            if (!TextUtils.isEmpty(mDirectFlyerId)) {
                for (Object obj : mItems) {
                    if (!(obj instanceof FlyerData)) {
                        continue;
                    }
                    FlyerData flyerData = (FlyerData) obj;
                    if(flyerData.id.equals(mDirectFlyerId)) {
                        // Cleared once its flyer opens: the list first shows the shop headers alone.
                        mDirectFlyerId = null;
                        downloadPdf(flyerData);
                        break;
                    }
                }
            }
        }

        // The search button is wired in both branches, so it works even when the list is empty.
        Button searchButton = (Button) mContext.findViewById(R.id.buttonSearchStart);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivityListener.onChange("tab_map", "child_top", null, null);
            }
        });
    }

    private boolean isShownProgress() {
        LogUtil.logStartFunc();
        if (mProgress != null && mProgress.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Shows at most one progress dialog, and only while resumed, because showing a dialog fragment
     * after the state is saved throws.
     */
    private void showProgress() {
        LogUtil.logStartFunc();
        if (isShownProgress() || !isResumed()) {
            return;
        }
        mProgress = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
        mProgress.show(getChildFragmentManager(), getString(R.string.details_text));
    }

    /**
     * Requires the parent fragment to be a FlyerFragment; the image detail screen is pushed on its
     * stack.
     */
    private void startImageViewer() {
        FlyerFragment parent = (FlyerFragment)getParentFragment();
        parent.addFragmentToStack(FlyerImageDetailFragment.newInstance(mTargetFlyer.localPath));
        useFlyer();
    }

    private void startPdfViewer() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(requireContext(), "jp.co.zalvelio.android.app.fileprovider", new File(mTargetFlyer.localPath));
            intent.setData(contentUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.parse("file://" + mTargetFlyer.localPath), "application/pdf");
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // アプリなし
            mInstallDialog = CustomDialogFragment.getInstance(CustomDialogFragment.Type.CONFIRM);
            mInstallDialog.show(getChildFragmentManager(), getString(R.string.dialog_flyer_reader_install_message));
            return;
        }
        useFlyer();
    }

    /**
     * Records a first view of a new flyer: raises its server-side use count and clears isNew on
     * the list copy. It also sends one counting event per flyer id, remembered in preferences so
     * it is sent only once on this device. Does nothing for flyers not marked new.
     */
    private void useFlyer() {
        if(mTargetFlyer.isNew) {
            getBaaSManager().setContentUseCountIncrease(mTargetFlyer.id, 1);
            for (Object obj : mItems) {
                if (!(obj instanceof FlyerData)) {
                    continue;
                }
                FlyerData flyerData = (FlyerData) obj;
                if(flyerData.id.equals(mTargetFlyer.id)) {
                    flyerData.isNew = false;
                    break;
                }
            }

            //参照数のカウント
            Set<String> countedFlyerShop=PreferenceUtil.getCountedFlyerShow(mContext);

            if(countedFlyerShop==null) {
                countedFlyerShop = new HashSet<String>();
            }
            //すでにカウント済みの場合は何もしない
            if(countedFlyerShop.contains(mTargetFlyer.id)){
                return;
            }

            NswBaaSManager baas = getBaaSManager();
            if (baas == null) {
                return;
            }
            String lId = "";
            // The landmark is looked up by shop name and the first match is used; with no match an
            // empty id is sent.
            List<Landmark> landmarks = baas.getLandmarkFromName(mTargetFlyer.shopName);
            if (landmarks != null && landmarks.size() > 0) {
                lId = landmarks.get(0).id;
            }
            baas.sendCounting(mTargetFlyer.id, lId, -1, 1);

            //countedFlyerShopに追加して更新
            countedFlyerShop.add(mTargetFlyer.id);
            PreferenceUtil.setCountedFlyerShow(mContext, countedFlyerShop);
        }
    }

    @Override
    public void dialogButtonClicked(int buttonType, CustomDialogFragment.Type dialogType, String tag) {
        if (buttonType == DialogInterface.BUTTON_POSITIVE) {
            Uri uri = Uri.parse(getString(R.string.adobe_reader_install_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (buttonType == DialogInterface.BUTTON_NEGATIVE) {
        	useFlyer();
            FlyerFragment parent = (FlyerFragment)getParentFragment();
            parent.addFragmentToStack(FlyerDetailFragment.getInstance(mTargetFlyer.localPath, mTargetFlyer.shopName, mTargetFlyer.url));
            mInstallDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * The reader-install dialog, set in startPdfViewer and dismissed on the negative button.
     */
    DialogFragment mInstallDialog;
    @Override
    public void dialogCanceled(CustomDialogFragment.Type dialogType, String tag) {
        if (mFdClient != null) {
            mFdClient.cancel();
        }
        getBaaSManager().cancelContentsRequest(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here, not with the view, so callbacks and initData can always add to it.
        mItems = new ArrayList<Object>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_flyer_list, container, false);
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object item = mAdapter.getItem(position);
        if (item instanceof FlyerShopData) {
            FlyerShopData shopData = (FlyerShopData) item;
            String[] args = {shopData.shopId};
            mActivityListener.onChange("tab_map", "child_spot_detail", args, null);
        } else if (item instanceof FlyerData) {
            final FlyerData flyerData = (FlyerData) item;
            downloadPdf(flyerData);
            ZalvelioFirebaseAnalytics.getInstance(getApplicationContext()).sendFlyerLogEvent(flyerData);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mFdClient != null) {
            mFdClient.cancel();
        }
        getBaaSManager().cancelContentsRequest(null);
        dismissProgress();
    }

    @Override
    public void onReload() {
        showProgress();
        getForceAllLandmarks(mLandmarkCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Call before the list is shown; initView opens the matching flyer once it appears.
     */
    public void setDirectFlyerId(String id) {
        mDirectFlyerId = id;
    }

    /**
     * Redraws rows after entries in mItems change, for example when useFlyer clears isNew.
     */
    public void updateList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * After landmarks arrive, zeroes mDataLastGetTime and reruns initData on the UI thread.
     * Skipped when the fragment is detached.
     */
    private GetLandmarksCallback mLandmarkCallback = new GetLandmarksCallback() {
        @Override
        public void onLandmarkCallback(Set<Landmark> landmarks) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDataLastGetTime = 0;
                    initData();
                }
            });
        }
    };
}

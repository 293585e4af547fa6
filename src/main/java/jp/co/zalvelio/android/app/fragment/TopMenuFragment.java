/*
 * Shows the top menu screen as a six-span grid list. Its rows are the member card with points and
 * barcode, an optional recommendation button, three fixed menu tiles, an optional full-width
 * banner and a banner section with a trailing footer. Banner data arrives from the contents SDK
 * callback, is rebuilt into mTopBanners on the UI thread and read by the adapter and the click
 * handler. Local broadcasts, content-card count changes and the point setter push updates into the
 * adapter; onResume registers the receiver and listener and onPause removes them. Wall URL
 * requests report through two LiveData fields, whose observer closes the progress dialog and opens
 * the returned URL or an error dialog.
 */
package jp.co.zalvelio.android.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.pelvedex.baassdk.Content;
import jp.co.pelvedex.baassdk.GetContentsCallback;
import jp.co.pelvedex.baassdk.GetContentsFilter;
import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.valvilio.pointpartner.partnersdk.RPCManager;
import jp.co.zalvelio.android.app.LoginActivity;
import jp.co.zalvelio.android.app.QRCodeScanActivity;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.StoreWebActivity;
import jp.co.zalvelio.android.app.analytics.ZalvelioFirebaseAnalytics;
import jp.co.zalvelio.android.app.customerapi.CustomerSiteApis;
import jp.co.zalvelio.android.app.data.AppMaster;
import jp.co.zalvelio.android.app.data.RecommendData;
import jp.co.zalvelio.android.app.middleserverapi.MiddleServerAPI;
import jp.co.zalvelio.android.app.middleserverapi.model.WallUrlResponse;
import jp.co.zalvelio.android.app.utils.APIErrorDialogUtils;
import jp.co.zalvelio.android.app.utils.BrazeManager;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.RoundTransformation;
import jp.co.zalvelio.android.app.utils.ScreenManager;
import jp.co.zalvelio.android.app.utils.Utilitys;

/**
 * One listener instance serves every row. onClick reads the MenuItemTag that each view holder puts
 * on its clickable view and dispatches on the view type and the index stored in it.
 */
public class TopMenuFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = "TopMenuFragment";
    private static final String DIALOG_TAG_PERMISSION_DENIED = "tag_permission_denied";
    private RecyclerView mRecyclerView;
    private MenuItemAdapter mMenuItemAdapter;
    /**
     * Created in onActivityCreated and handed to each member card holder when it is created. A tap
     * on the barcode toggles brightness through it, and onPause resets the brightness so the
     * change does not outlast the screen.
     */
    private ScreenManager mScreenManager;

    // 楽天ポイントバーコード読み取り
    private ActivityResultLauncher<Intent> barcodeResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result-> {});

    /**
     * Keeps a point value given to setPoint before the adapter exists, so onActivityCreated can
     * apply it when the adapter is built.
     */
    private String mCurrentPoint;

    private final static String DIALOG_TAG_WALL_ERROR = "wall_error";

    // メニュー項目の数
    private static final int MENU_ITEM_COUNT = 3;

    // トップバナー表示用
    private final ArrayList<RecommendData> mTopBanners = new ArrayList<>();
    /**
     * Created fresh by each requestTopBannerInfo call with a count of 1. onLocalContentsCallback
     * counts it down, and both update callbacks wait on it for up to 60 seconds, so banners are
     * built only after the local contents have been stored or the wait has run out.
     */
    private CountDownLatch mLatch;
    /**
     * Limits onDataUpdateExist to one extra request. It is 0 for the first report, 1 after the
     * re-request, and onDataUpdateNone sets it back to 0.
     */
    private int mGetContentCount = 0;
    /**
     * Last content list from onLocalContentsCallback. It stays null until the first delivery, and
     * the banner build skips content parsing in that case.
     */
    private List<Content> mInfoContents;

    /**
     * The first element is the server response and the second is true for the
     * createDigicluePlusWallUrl request and false for the retail booster one. That flag is passed
     * on unchanged to StoreWebActivity.launchUrl.
     */
    private final MutableLiveData<Pair<WallUrlResponse, Boolean>> mWallUrlSuccess = new MutableLiveData<>();
    /**
     * Carries the error response and Volley error from either wall URL listener to the observer in
     * onViewCreated, which shows the error dialog.
     */
    private final MutableLiveData<Pair<WallUrlResponse, VolleyError>> mWallUrlFailure = new MutableLiveData<>();

    private static final int REQUEST_CODE_CAMERA_PERMISSION = 1;

    /**
     * パラメータ無し新規インスタンス取得
     *
     * @return TopMenuFragment
     */
    public static TopMenuFragment newInstance(){
        Bundle args = new Bundle();
        TopMenuFragment fragment = new TopMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built once per fragment instance. When only the view is recreated, the
        // same adapter keeps its point, card ID, barcode and content-card count and is attached to
        // the new RecyclerView below.
        if(mMenuItemAdapter == null){
            mMenuItemAdapter = new MenuItemAdapter(getContext(), this);
            if(!TextUtils.isEmpty(mCurrentPoint)){
                mMenuItemAdapter.setMemberPoint(mCurrentPoint);
            }
            String cardId = PreferenceUtil.getMebmerCardId(getContext());
            if(!TextUtils.isEmpty(cardId)){
                mMenuItemAdapter.setCardId(cardId);
                mMenuItemAdapter.setBarcode(generateBarcode(cardId));
            }
        }
        if(getActivity() != null){
            // Replaced on every call. Holders created before this keep the manager they were
            // given, because onCreateViewHolder reads the field only at creation time.
            mScreenManager = new ScreenManager(getActivity());
        }
        // Attaching the adapter after mScreenManager is assigned means member card holders created
        // from here on receive a non-null manager when an activity is present.
        mRecyclerView.setAdapter(mMenuItemAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_top_menu, container, false);
        mRecyclerView = root.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Six spans, so MenuSpanSize can place three tiles of 2 spans or two banners of 3 spans on
        // one row, and give full-width rows all 6.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 6);
        manager.setSpanSizeLookup(new MenuSpanSize());
        mRecyclerView.setLayoutManager(manager);

        final ImageButton rakutenPointBtn = root.findViewById(R.id.rakuten_point_btn);
        // The button is hidden below API 24 (Build.VERSION_CODES.N), so the barcode intent is only
        // launched on newer releases.
        rakutenPointBtn.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? View.GONE : View.VISIBLE);
        rakutenPointBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The launcher registered above has an empty result callback, so whatever the
                // barcode screen returns is ignored here.
                barcodeResultLauncher.launch(RPCManager.INSTANCE.newBarcodeIntent(view.getContext()));
            }
        });

        root.findViewById(R.id.qr_scan_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission already held, the scanner opens at once. Otherwise the
                // request result comes back to onRequestPermissionsResult with
                // REQUEST_CODE_CAMERA_PERMISSION.
                if (Utilitys.isCameraPermissionGranted(getApplicationContext())) {
                    performGrantedCameraPermissionAction();
                } else {
                    String[] permissions = new String[] {Manifest.permission.CAMERA};
                    requestPermissions(permissions, REQUEST_CODE_CAMERA_PERMISSION);
                }
            }
        });

        return root;
    }

    /**
     * Maps each row's view type to a span count out of 6: 2 for menu tiles (three per row), 3 for
     * banners (two per row), and 6 for every other type.
     */
    private class MenuSpanSize extends GridLayoutManager.SpanSizeLookup{
        @Override
        public int getSpanSize(int position) {
            int viewType = mMenuItemAdapter.getItemViewType(position);
            switch (viewType){
                case MenuItemAdapter.MENU_ITEM_VIEW_TYPE:
                    return 2;
                case MenuItemAdapter.MENU_BANNER_VIEW_TYPE:
                    return 3;
                default:
                    return 6;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // These actions match the three branches of mReceiver. The retail booster action is added
        // only when Utilitys.isSupportRetailBoosterBanner allows it, so the receiver hears that
        // broadcast only on supported setups.
        IntentFilter filters = new IntentFilter("update_top_images");
        filters.addAction("update_digiclue_plus");
        if(Utilitys.isSupportRetailBoosterBanner()){
            filters.addAction("update_retail_booster");
        }
        if(getContext() != null){
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filters);
        }
        // Banners are reloaded when the inherited refresh or favorite-change checks ask for it, or
        // when nothing has been loaded yet. Otherwise the existing list is kept.
        if(isDataReflesh() || mTopBanners.isEmpty() || isChangedFavorite()) {
            requestTopBannerInfo();
        }
        BrazeManager manager = BrazeManager.shared;
        manager.addOnContentCardsCountChangeListener(mOnContentCardsCountChangeListener);
        if (mMenuItemAdapter != null) {
            String cardId = PreferenceUtil.getMebmerCardId(getContext());
            mMenuItemAdapter.setCardId(cardId);
            mMenuItemAdapter.setBarcode(generateBarcode(cardId));
            // The listener only hears later changes, so it is called once by hand with the current
            // count. This inserts, updates or removes the recommend row to match any change made
            // while the fragment was paused.
            mOnContentCardsCountChangeListener.contentCardCountChanged(manager.getContentCardCount());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getContext() != null) {
            // Undoes the registration made in onResume, so broadcasts that arrive while paused are
            // not delivered here.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        }
        if(mScreenManager != null) {
            mScreenManager.resetBrightness();
        }
        BrazeManager.shared.removeOnContentCardsCountChangeListener(mOnContentCardsCountChangeListener);
    }

    /**
     * Stores the value for a later adapter and, when the adapter exists, redraws position 0. In
     * both layouts of getItemViewType, position 0 is the member card row.
     */
    void setPoint(String currentPoint) {
        mCurrentPoint = currentPoint;
        if(mMenuItemAdapter != null) {
            mMenuItemAdapter.setMemberPoint(currentPoint);
            mMenuItemAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Updates only the adapter's fields and does not notify it, so the member card shows the new
     * ID and barcode the next time that row is bound.
     */
    void updateCardId() {
        if(mMenuItemAdapter != null) {
            String cardId = PreferenceUtil.getMebmerCardId(getContext());
            mMenuItemAdapter.setCardId(cardId);
            mMenuItemAdapter.setBarcode(generateBarcode(cardId));
        }
    }

    @Override
    public void onClick(View view) {
        Fragment parentFragment = getParentFragment();
        // Every menu action goes through the parent, so clicks are ignored when this fragment is
        // not hosted by a TopFragment.
        if (!(parentFragment instanceof TopFragment)) {
            return;
        }
        Context context = getApplicationContext();
        TopFragment topFragment = (TopFragment) parentFragment;
        Object tag = view.getTag();
        // Views without a MenuItemTag are ignored. The section header and the two footers carry a
        // tag whose type has no case below, so tapping them does nothing.
        if(tag instanceof MenuItemTag) {
            MenuItemTag _tag = (MenuItemTag) tag;
            switch (_tag.itemViewType) {
                case MenuItemAdapter.MEMBER_POINT_VIEW_TYPE:
                    if(PreferenceUtil.isLogin(mContext)) {
                        topFragment.activityCallback("tab_member");
                    }else{
                        // Not logged in: the member row opens the login screen instead of
                        // switching to the member tab.
                        LoginActivity.startLoginActivity(getActivity(), 1, false);
                    }
                    break;
                case MenuItemAdapter.MENU_ITEM_VIEW_TYPE :
                    switch (_tag.positionInViewType) {
                        case 0:// マイページ
                            topFragment.showMyPage();
                            break;
                        case 1:// お知らせ
                            // The notice screen is pushed onto the stack of the grandparent
                            // fragment, which is assumed to be a TopRootFragment.
                            TopRootFragment fragment = (TopRootFragment) topFragment.getParentFragment();
                            if (fragment != null) {
                                NoticeFragment noticeFragment = new NoticeFragment();
                                fragment.addNoticeFragmentToStack(noticeFragment);
                            }
                            break;
                        case 2:// 服薬情報
                            topFragment.startMedicationNote();
                            break;
                    }
                    break;
                case MenuItemAdapter.MENU_BANNER_VIEW_TYPE :
                    if(getActivity() != null) {
                        // positionInViewType holds the index into mTopBanners that
                        // TopBannerViewHolder.bind computed from the adapter position.
                        RecommendData data = mTopBanners.get(_tag.positionInViewType);
                        if (data == RecommendData.RETAIL_BOOSTER){
                            // The error dialog and the progress dialog both live in the child
                            // fragment manager under fixed tags. While either is present, further
                            // taps start no new request.
                            if(!isShowWallError() && !isShowAPIProgress()) {
                                if (PreferenceUtil.isLogin(context)) {
                                    // showNow adds the progress dialog synchronously, so a second
                                    // tap made before the response already finds it and is blocked
                                    // by isShowAPIProgress.
                                    showAPIProgress();
                                    MiddleServerAPI.getInstance(context).createRetailBoosterWallUrl(
                                            PreferenceUtil.getMebmerCardId(context),
                                            mRetailBoosterWallUrlListener);
                                } else {
                                    showMembersOnlyError();
                                }
                            }
                        } else {
                            // A banner without a URL does nothing on tap, and no analytics event
                            // is sent for it.
                            if (!TextUtils.isEmpty(data.url)) {
                                StoreWebActivity.launchUrl(getActivity(), data.url);
                                ZalvelioFirebaseAnalytics.getInstance(getContext()).sendBannerLogEvent(data.itemId);
                            }
                        }
                    }
                    break;
                case MenuItemAdapter.MENU_DIGICLUE_BANNER_VIEW_TYPE:
                    if(!isShowWallError() && !isShowAPIProgress()) {
                        if (PreferenceUtil.isLogin(context)) {
                            showAPIProgress();
                            MiddleServerAPI.getInstance(context).createDigicluePlusWallUrl(
                                    PreferenceUtil.getMebmerCardId(context),
                                    mDigicluePlusWallUrlListener);
                        } else {
                            showMembersOnlyError();
                        }
                    }
                    break;
                case MenuItemAdapter.MENU_RECOMMEND_VIEW_TYPE:
                    // Opens the content-card screen whose count is shown on the recommend row.
                    BrazeManager.shared.presentContentCardsActivity(getActivity());
                    break;
            }
        }
    }

    @Override
    protected boolean needShowingSettingButton() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request code is handled here. Any other code goes to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA_PERMISSION:
                onRequestCameraPermissionsResult(permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void onRequestCameraPermissionsResult(String[] permissions, int[] grantResults) {
        // An empty grantResults array, which Android returns when the request is interrupted,
        // counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            performGrantedCameraPermissionAction();
        } else {
            // When no rationale would be shown, as after the user has blocked further prompts, a
            // dialog with the camera permission message is shown. After an ordinary denial nothing
            // further happens.
            if (!this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                showRequestCameraPermissionDialog();
            }
        }
    }

    private void performGrantedCameraPermissionAction() {
        Intent intent = new Intent(getActivity(), QRCodeScanActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing scanner activity in the task and closes any
        // activities above it, instead of stacking a second scanner.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void showRequestCameraPermissionDialog() {
        PermissionDeniedDialogFragment fragment = PermissionDeniedDialogFragment.newInstance(
                this.getString(R.string.dialog_request_camera_permission_msg)
        );
        fragment.show(getFragmentManager(), DIALOG_TAG_PERMISSION_DENIED);
    }

    /**
     * Attached as a view tag so onClick can tell rows apart without the adapter position.
     * positionInViewType is the tile index 0 to 2 for menu items and the mTopBanners index for
     * banners.
     */
    private static class MenuItemTag {
        int itemViewType;
        int positionInViewType;

        MenuItemTag(int itemViewType, int positionInViewType) {
            this.itemViewType = itemViewType;
            this.positionInViewType = positionInViewType;
        }

        /**
         * Used by rows that occur at most once, so their index is always 0.
         */
        MenuItemTag(int itemViewType) {
            this(itemViewType, 0);
        }
    }

    /**
     * Binds the member card row at position 0. It shows the point total and either the card number
     * with its barcode or the non-member view.
     */
    private static class MemberCardViewHolder extends RecyclerView.ViewHolder {

        private final TextView pointText;
        private final TextView cardIdText;
        private final TextView noCardIdText;
        private final ImageView barcodeView;
        private final View memberView;
        private final View noMemberView;
        private final View.OnClickListener listener;
        private final ScreenManager screenManager;

        public MemberCardViewHolder(ViewGroup parent, View.OnClickListener listener, ScreenManager screenManager) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_top_menu_member, parent, false));
            this.listener = listener;
            this.screenManager = screenManager;
            itemView.setTag(new MenuItemTag(MenuItemAdapter.MEMBER_POINT_VIEW_TYPE));

            pointText = itemView.findViewById(R.id.member_point);
            noCardIdText = itemView.findViewById(R.id.member_card_no_number);
            cardIdText = itemView.findViewById(R.id.member_card_number);
            memberView = itemView.findViewById(R.id.member_view);
            noMemberView = itemView.findViewById(R.id.no_member_view); // 非会員用表示
            barcodeView = itemView.findViewById(R.id.memnbership_img_barcode);
        }

        public void bind(String memberPoint, String cardId, Bitmap barcode, int position) {
            Context context = itemView.getContext();

            // An empty or null point value is shown as "-", so the formatted string always has
            // content.
            if(TextUtils.isEmpty(memberPoint)){
                memberPoint = "-";
            }
            String points = context.getString(R.string.top_menu_point, memberPoint);

            // The last two characters of the formatted text are drawn at 0.8 size. For text of
            // length 7 the span covers indices 5 to 7, so the text must be at least two characters
            // long.
            final int span_index = points.length() - 2;

            // 2文字だけ文字サイズ変更
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.8f);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(points);
            spannableStringBuilder.setSpan(relativeSizeSpan, span_index, points.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pointText.setText(spannableStringBuilder);

            // 会員カード番号
            if(TextUtils.isEmpty(cardId)){
                noCardIdText.setVisibility(View.VISIBLE);
                cardIdText.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the member layout's space, so the card keeps
                // its height when the non-member view is shown.
                memberView.setVisibility(View.INVISIBLE);
                noMemberView.setVisibility(View.VISIBLE);
            }else{
                noCardIdText.setVisibility(View.GONE);
                cardIdText.setVisibility(View.VISIBLE);
                cardIdText.setText(cardId);
                memberView.setVisibility(View.VISIBLE);
                noMemberView.setVisibility(View.INVISIBLE);
                barcodeView.setImageBitmap(barcode);
                // Tapping the barcode toggles brightness through the ScreenManager, which may be
                // null when the holder was created before onActivityCreated assigned it.
                barcodeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(screenManager != null) {
                            screenManager.switchBrightness();
                        }
                    }
                });
            }
            // The whole card also carries the shared listener, which opens the member tab or the
            // login screen.
            itemView.setOnClickListener(listener);
        }
    }

    /**
     * Binds one of the three fixed menu tiles. A remote image set in the app master overrides the
     * bundled icon.
     */
    private static class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView menuImage;
        private TextView titleText;
        private View.OnClickListener listener;
        private RoundTransformation transformation;

        public MenuItemViewHolder(ViewGroup parent, View.OnClickListener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_top_menu_item, parent, false));
            transformation = new RoundTransformation(20, RoundTransformation.Corners.TOP);
            this.listener = listener;
            menuImage = itemView.findViewById(R.id.menu_image);
            titleText = itemView.findViewById(R.id.menu_title);
        }

        public void bind(AppMaster.TopMenuImages menuImages, int position, boolean isContentExists) {
            Context context = itemView.getContext();

            // The tiles start at adapter position 3 when the recommend row exists and at 2
            // otherwise. For example, position 4 with the recommend row gives index 1, the notice
            // tile, and that index is what onClick switches on.
            int index = position - (isContentExists ? 3 : 2);

            int resId = 0;
            String title = null;
            String image = null;
            switch (index) {
                case 0:
                    title = context.getString(R.string.top_menu_mypage);
                    image = menuImages.mypage;
                    resId = R.drawable.topicon_myapge;
                    break;
                case 1:
                    title = context.getString(R.string.top_menu_info);
                    image = menuImages.oshirase;
                    resId = R.drawable.topicon_info;
                    break;
                case 2:
                    title = context.getString(R.string.top_menu_medicine_note);
                    image = menuImages.okusuritechou;
                    resId = R.drawable.topicon_prescription;
                    break;
            }
            titleText.setText(title);
            itemView.setTag(new MenuItemTag(MenuItemAdapter.MENU_ITEM_VIEW_TYPE, index));
            itemView.setOnClickListener(listener);
            Picasso picasso = CustomerSiteApis.getPicasso(context);
            // A remote URL is loaded with the bundled icon as placeholder and as error image.
            // Without a URL the bundled icon itself is loaded through the same rounding transform
            // so both cases look alike.
            if (!TextUtils.isEmpty(image)) {
                picasso.load(Uri.parse(image))
                        .noFade()
                        .transform(transformation)
                        .placeholder(resId)
                        .error(resId)
                        .into(menuImage);
            } else {
                picasso.load(resId)
                        .noFade()
                        .transform(transformation)
                        .placeholder(resId)
                        .into(menuImage);
            }
        }
    }

    /**
     * Not static, because binding reads the fragment's mTopBanners and
     * getBeforeSectionMenuItemCount to turn the adapter position into a banner index.
     */
    private class TopBannerViewHolder extends RecyclerView.ViewHolder {

        private final ImageView bannerImage;
        private final TextView bodyText;
        private final RoundTransformation transformation = new RoundTransformation(20, RoundTransformation.Corners.TOP);
        private final View.OnClickListener listener;

        public TopBannerViewHolder(ViewGroup parent, View.OnClickListener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_top_menu_banner, parent, false));
            this.listener = listener;
            bannerImage = itemView.findViewById(R.id.banner_image);
            bodyText = itemView.findViewById(R.id.banner_body);
        }

        public void bind(int position){
            Context context = itemView.getContext();

            // With an empty banner list getBannerCount returns 0, so no banner rows exist. This
            // check only guards a bind that arrives during a change.
            if(!mTopBanners.isEmpty()) {
                // The section header sits at getBeforeSectionMenuItemCount() and banners follow
                // it. With the recommend row and the digiclue banner visible the count is 7, so
                // position 8 maps to index 0 and position 9 to index 1.
                int index = position - getBeforeSectionMenuItemCount() - 1;
                RecommendData data = mTopBanners.get(index);
                if (data == RecommendData.RETAIL_BOOSTER){
                    AppMaster.RetailBooster retailBooster = PreferenceUtil.getRetailBooster(context);
                    // Title and image for the retail booster entry come from stored preferences,
                    // with a bundled string and drawable used when they are empty.
                    if (TextUtils.isEmpty(retailBooster.title)) {
                        bodyText.setText(R.string.top_recommend_retailbooster);
                    } else {
                        bodyText.setText(retailBooster.title);
                    }
                    itemView.setTag(new MenuItemTag(MenuItemAdapter.MENU_BANNER_VIEW_TYPE, index));
                    itemView.setOnClickListener(listener);
                    // Both branches resize to 492 by 348. A failed remote load falls back to the
                    // same bundled banner that is used when no URL is stored.
                    if (TextUtils.isEmpty(retailBooster.imageurl)){
                        CustomerSiteApis.getPicasso(context)
                                .load(R
                                        .drawable.retailbooster_recommend_banner)
                                .noFade()
                                .transform(transformation)
                                .resize(492,348)
                                .into(bannerImage);
                    } else {
                        CustomerSiteApis.getPicasso(context)
                                .load(Uri.parse(retailBooster.imageurl))
                                .error(R.drawable.retailbooster_recommend_banner)
                                .noFade()
                                .transform(transformation)
                                .resize(492,348)
                                .into(bannerImage);
                    }
                }else {
                    bodyText.setText(data.title);
                    itemView.setTag(new MenuItemTag(MenuItemAdapter.MENU_BANNER_VIEW_TYPE, index));
                    itemView.setOnClickListener(listener);
                    Picasso picasso = CustomerSiteApis.getPicasso(context);
                    // A regular banner without an image URL starts no load, so the view keeps
                    // whatever image it already holds.
                    if (!TextUtils.isEmpty(data.imageUrl)) {
                        picasso.load(Uri.parse(data.imageUrl))
                                .noFade()
                                .transform(transformation)
                                .resize(492, 348)
                                .into(bannerImage);
                    }
                }
            }
        }
    }

    /**
     * Everything is set up in the constructor and there is no bind method, so the stored
     * digiclue-plus image URL is read only when the holder is created.
     */
    private static class DigiclueBannerViewHolder extends RecyclerView.ViewHolder{
        public DigiclueBannerViewHolder(ViewGroup parent, View.OnClickListener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_top_menu_full_width_item, parent, false));
            itemView.setOnClickListener(listener);
            itemView.setTag(new MenuItemTag(MenuItemAdapter.MENU_DIGICLUE_BANNER_VIEW_TYPE));
            ImageView imageView = itemView.findViewById(R.id.menu_image);
            Context context = itemView.getContext();
            AppMaster.DigicluePlus plus = PreferenceUtil.getDigicluePlus(context);
            if(TextUtils.isEmpty(plus.top_imageurl)) {
                imageView.setImageResource(R.drawable.digiclue_top_banner);
            }else{
                CustomerSiteApis.getPicasso(context)
                        .load(Uri.parse(plus.top_imageurl))
                        .error(R.drawable.digiclue_top_banner)
                        .noFade()
                        .resize(1548, 443)
                        .into(imageView);
            }
        }
    }

    /**
     * The button, not the whole row, carries the tag and listener, so only a tap on the button
     * opens the content-card screen.
     */
    private static class MenuRecommendViewHolder extends RecyclerView.ViewHolder {
        private Button button;
        MenuRecommendViewHolder(ViewGroup parent, View.OnClickListener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_top_menu_recommend, parent, false));
            button = itemView.findViewById(R.id.btn_recommend);
            button.setOnClickListener(listener);
            button.setTag(new MenuItemTag(MenuItemAdapter.MENU_RECOMMEND_VIEW_TYPE));
        }

        void bind(int contentCount) {
            // contentCardCount is formatted into the top_menu_recommend string resource.
            button.setText(itemView.getContext().getString(R.string.top_menu_recommend, contentCount));
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder{
        public FooterViewHolder(ViewGroup parent, int viewType) {
            super(LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(viewType), parent, false));
            itemView.setTag(new MenuItemTag(viewType));
        }

        /**
         * Only the two footer types are valid. Any other type throws, so onCreateViewHolder must
         * route just those two types here.
         */
        private static int getLayoutResId(int viewType){
            switch (viewType){
                case MenuItemAdapter.MENU_FOOTER_MEMBER_VIEW_TYPE:
                    return R.layout.adapter_top_menu_member_footer;
                case MenuItemAdapter.MENU_FOOTER_PICK_UP_VIEW_TYPE:
                    return R.layout.adapter_top_menu_pick_up_footer;
                default:
                    throw new IllegalArgumentException("invalid viewType: " + viewType);
            }
        }
    }

    /**
     * The header that starts the banner section. It appears only when getBannerCount counts it,
     * that is when mTopBanners is not empty.
     */
    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        public SectionViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_top_menu_section, parent, false));
            itemView.setTag(new MenuItemTag(MenuItemAdapter.MENU_SECTION_VIEW_TYPE));
            TextView titleView = itemView.findViewById(R.id.section_title);
            titleView.setText(R.string.top_menu_banner_section);
        }
    }

    /**
     * Inner, not static, because it reads mTopBanners, mScreenManager and getContext(). The row
     * order is: member card, recommend button if the count is at least 1, member footer, three
     * tiles, digiclue banner if visible, then the banner section header, the banners and the
     * pick-up footer if any banners exist.
     */
    private class MenuItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private static final int MEMBER_POINT_VIEW_TYPE = 0;
        private static final int MENU_ITEM_VIEW_TYPE = 1;
        private static final int MENU_BANNER_VIEW_TYPE = 2;
        private static final int MENU_DIGICLUE_BANNER_VIEW_TYPE = 3;
        private static final int MENU_SECTION_VIEW_TYPE = 4;
        private static final int MENU_FOOTER_PICK_UP_VIEW_TYPE = 5;
        private static final int MENU_RECOMMEND_VIEW_TYPE = 6;
        private static final int MENU_FOOTER_MEMBER_VIEW_TYPE = 7;

        private View.OnClickListener listener;
        private AppMaster.TopMenuImages images;
        private Context context;
        private String memberPoint;
        private String cardId;
        private Bitmap barcode;
        /**
         * Updated only by the content-card count listener. It decides whether the recommend row
         * exists, which shifts every later position by one.
         */
        private int contentCardCount;

        MenuItemAdapter(Context context, View.OnClickListener listener) {
            this.context = context;
            this.listener = listener;
            this.images = PreferenceUtil.getTopMenuImageUrls(context);
        }

        @Override
        public int getItemCount() {
            // With the recommend row, the digiclue banner and 2 banners this is 7 + 4 = 11 rows:
            // the header at 7, banners at 8 and 9, and the pick-up footer at 10.
            return getBeforeSectionMenuItemCount() + getBannerCount();
        }
        boolean existsRecommendView() {
            return contentCardCount >= 1;
        }
        /**
         * The 2 extra rows are the section header and the pick-up footer, which appear only
         * together with at least one banner.
         */
        public int getBannerCount(){
            if(mTopBanners.isEmpty()) {
                return 0;
            }else {
                return mTopBanners.size() + 2;
            }
        }
        @Override
        public int getItemViewType(int position) {
            // Each layout is the same list except for the recommend row at position 1, so every
            // later fixed position is one higher in this branch.
            if (existsRecommendView()) {
                switch (position) {
                    case 0:
                        return MEMBER_POINT_VIEW_TYPE;
                    case 1:
                        return MENU_RECOMMEND_VIEW_TYPE;
                    case 2:
                        return MENU_FOOTER_MEMBER_VIEW_TYPE;
                    case 3:
                    case 4:
                    case 5:
                        return MENU_ITEM_VIEW_TYPE;
                    case 6:
                        // Whether the digiclue banner is visible is read again on each call, so a
                        // change in it affects the item count and view types at the next layout.
                        if (Utilitys.isVisibleDigiclueBanner(getContext())) {
                            return MENU_DIGICLUE_BANNER_VIEW_TYPE;
                        } else {
                            return MENU_SECTION_VIEW_TYPE;
                        }
                    case 7:
                        // Without the digiclue banner this case falls through to default. Position
                        // 7 then belongs to the banner range and becomes a banner or the pick-up
                        // footer below.
                        if (Utilitys.isVisibleDigiclueBanner(getContext())) {
                            return MENU_SECTION_VIEW_TYPE;
                        }
                    default:
                        break;
                }
                // Positions after the fixed rows are banners, except the very last one, which is
                // the pick-up footer.
                if (position == getItemCount() - 1) {
                    return MENU_FOOTER_PICK_UP_VIEW_TYPE;
                }
                return MENU_BANNER_VIEW_TYPE;
            } else {
                switch (position) {
                    case 0:
                        return MEMBER_POINT_VIEW_TYPE;
                    case 1:
                        return MENU_FOOTER_MEMBER_VIEW_TYPE;
                    case 2:
                    case 3:
                    case 4:
                        return MENU_ITEM_VIEW_TYPE;
                    case 5:
                        if (Utilitys.isVisibleDigiclueBanner(getContext())) {
                            return MENU_DIGICLUE_BANNER_VIEW_TYPE;
                        } else {
                            return MENU_SECTION_VIEW_TYPE;
                        }
                    case 6:
                        if (Utilitys.isVisibleDigiclueBanner(getContext())) {
                            return MENU_SECTION_VIEW_TYPE;
                        }
                    default:
                        break;
                }
                if (position == getItemCount() - 1) {
                    return MENU_FOOTER_PICK_UP_VIEW_TYPE;
                }
                return MENU_BANNER_VIEW_TYPE;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case MEMBER_POINT_VIEW_TYPE:
                    // mScreenManager is read when each holder is created, not when it is bound.
                    return new MemberCardViewHolder(parent, listener, mScreenManager);
                case MENU_ITEM_VIEW_TYPE:
                    return new MenuItemViewHolder(parent, listener);
                case MENU_SECTION_VIEW_TYPE:
                    return new SectionViewHolder(parent);
                case MENU_RECOMMEND_VIEW_TYPE:
                    return new MenuRecommendViewHolder(parent, listener);
                case MENU_DIGICLUE_BANNER_VIEW_TYPE:
                    return new DigiclueBannerViewHolder(parent, listener);
                case MENU_FOOTER_PICK_UP_VIEW_TYPE:
                case MENU_FOOTER_MEMBER_VIEW_TYPE:
                    return new FooterViewHolder(parent, viewType);
                default:
                    // TopBannerViewHolder is the fallback for every type not listed, in practice
                    // MENU_BANNER_VIEW_TYPE.
                    return new TopBannerViewHolder(parent, listener);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The digiclue, section and footer holders have nothing to bind, so they fall through
            // every branch here.
            if (holder instanceof MemberCardViewHolder) {
                ((MemberCardViewHolder) holder).bind(memberPoint, cardId, barcode, position);
            } else if (holder instanceof MenuRecommendViewHolder) {
                ((MenuRecommendViewHolder) holder).bind(contentCardCount);
            } else if (holder instanceof MenuItemViewHolder) {
                ((MenuItemViewHolder) holder).bind(images, position, existsRecommendView());
            } else if (holder instanceof TopBannerViewHolder) {
                ((TopBannerViewHolder) holder).bind(position);
            }
        }

        void setMemberPoint(String currentPoint) {
            memberPoint = currentPoint;
        }

        void setCardId(String cardId) {
            this.cardId = cardId;
        }

        void setBarcode(Bitmap barcode) {
            this.barcode = barcode;
        }

        void setContentCardCount(int n) {
            this.contentCardCount = n;
        }

        void updateTopMenuImages() {
            images = PreferenceUtil.getTopMenuImageUrls(context);
            // Redraws only the three tiles: positions 3 to 5 with the recommend row and 2 to 4
            // without it, as in MenuItemViewHolder.bind.
            notifyItemRangeChanged(existsRecommendView() ? 3 : 2, 3);
        }
    }
    /**
     * Registered in onResume and unregistered in onPause, so updates are applied only while the
     * fragment is resumed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if("update_top_images".equals(intent.getAction())){
                if(mMenuItemAdapter != null) {
                    mMenuItemAdapter.updateTopMenuImages();
                }
            }else if("update_digiclue_plus".equals(intent.getAction())){
                if(mMenuItemAdapter != null) {
                    mMenuItemAdapter.notifyDataSetChanged();
                }
            }else if("update_retail_booster".equals(intent.getAction())){
                // The retail booster entry is only ever inserted at index 0, both here and in the
                // banner build, so checking the first element is enough to know whether it is
                // present.
                boolean contains = !mTopBanners.isEmpty() && mTopBanners.get(0) == RecommendData.RETAIL_BOOSTER;
                if(Utilitys.isVisibleRetailBoosterBanner(getApplicationContext())) {
                    if(contains){
                        // Already listed: only its row, the first banner at
                        // getBeforeSectionMenuItemCount() + 1, is redrawn so it picks up the new
                        // stored title and image.
                        mMenuItemAdapter.notifyItemChanged(getBeforeSectionMenuItemCount() + 1);
                    }else{
                        // Inserting at index 0 shifts every banner index and adds rows, so the
                        // whole list is refreshed.
                        mTopBanners.add(0, RecommendData.RETAIL_BOOSTER);
                        if(mMenuItemAdapter != null) {
                            mMenuItemAdapter.notifyDataSetChanged();
                        }
                    }
                }else if(contains){
                    // No longer visible: the entry is removed from the front. With no other
                    // banners this also drops the section header and footer, since getBannerCount
                    // then returns 0.
                    mTopBanners.remove(0);
                    if(mMenuItemAdapter != null) {
                        mMenuItemAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Receives the SDK's callbacks for requestTopBannerInfo. Local contents come in through
     * onLocalContentsCallback, and one of the update callbacks then waits on mLatch before
     * building banners.
     */
    private final GetContentsCallback mContentsCallback = new GetContentsCallback() {
        @Override
        public void onDataUpdateNone(GetContentsFilter filter) {
            try {
                // Blocks the thread that delivered this callback until local contents are stored
                // or 60 seconds pass. After a timeout the build uses whatever mInfoContents holds.
                mLatch.await(60L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LogUtil.w(TAG, e);
            }
            // Reset before the build, so the next onDataUpdateExist again triggers one re-request.
            mGetContentCount = 0;
            if(getActivity() == null){
                return;
            }
            // mTopBanners is read by the adapter during layout, so it is cleared and refilled on
            // the UI thread together with the notify that follows.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTopBanners.clear();
                    List<String> favorites = new ArrayList<>();
                    String shop1 = PreferenceUtil.getFavoriteShop1(mContext);
                    String shop2 = PreferenceUtil.getFavoriteShop2(mContext);
                    String shop3 = PreferenceUtil.getFavoriteShop3(mContext);
                    if(!TextUtils.isEmpty(shop1)){
                        // Each stored favorite is split on "///" and only its first part is kept,
                        // which is compared with the content's landmark IDs below. Empty favorites
                        // are skipped.
                        String[] shops = shop1.split("///");
                        favorites.add(shops[0]);
                    }
                    if(!TextUtils.isEmpty(shop2)){
                        String[] shops = shop2.split("///");
                        favorites.add(shops[0]);
                    }
                    if(!TextUtils.isEmpty(shop3)){
                        String[] shops = shop3.split("///");
                        favorites.add(shops[0]);
                    }
                    //これ無い場合あり
                    if(mInfoContents != null) {
                        for (Content content : mInfoContents) {
                            List<Content.RelLandmark> landmarks = content.relLandmark;
                            if (landmarks != null) {
                                for (Content.RelLandmark landmark : landmarks) {
                                    // 全店舗紐付けあるお知らせか、その店舗に紐付けのあるお知らせになります。
                                    if (landmark.id.equals("NBL.ALL") || favorites.contains(landmark.id)) {
                                        RecommendData data;
                                        try {
                                            // The banner fields come from JSON in the content's
                                            // text data. A parse failure or a null result breaks
                                            // out of the landmark loop, so that content is skipped
                                            // and the next one is tried.
                                            data = new Gson().fromJson(content.data.textData, RecommendData.class);
                                        } catch (Exception e) {
                                        /*
                                          想定外のデータはサポートしない
                                         */
                                            break;
                                        }
                                        if (data == null) {
                                            break;
                                        }
                                        // ID, title, start date and link URL are taken from the
                                        // content itself and overwrite any of these fields present
                                        // in the JSON. Without a popup, the url stays as parsed
                                        // from the JSON.
                                        data.id = content.id;
                                        data.title = content.main.body;
                                        data.termStart = content.term.termStart;
                                        Content.Popup popup = content.popup;
                                        if (popup != null) {
                                            data.url = popup.url;
                                        }
                                        mTopBanners.add(data);
                                        // A content is added at most once, even if several of its
                                        // landmarks match.
                                        break;
                                    }
                                }
                            }
                        }
                        // Sorted before the retail booster entry is added, so that entry stays
                        // first, where mReceiver looks for it.
                        Collections.sort(mTopBanners, new RecommendData.Comparator());
                    }
                    resetLatGetTime();

                    // The entry is added after sorting and only when the visibility check passes,
                    // matching the index-0 rule that mReceiver relies on.
                    if(Utilitys.isVisibleRetailBoosterBanner(mContext)){
                        mTopBanners.add(0, RecommendData.RETAIL_BOOSTER);
                    }

                    if(mMenuItemAdapter != null) {
                        mMenuItemAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onDataUpdateExist(GetContentsFilter filter) {
            try {
                mLatch.await(60L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LogUtil.w(TAG, e);
            }
            // On the first report of new data the contents are requested again, and the count goes
            // to 1. When that second request reports new data again, the banners are built from
            // what is stored, so the cycle ends after one re-request.
            if(mGetContentCount == 0) {
                requestTopBannerInfo();
                mGetContentCount++;
            } else {
                onDataUpdateNone(filter);
            }
        }

        @Override
        public void onLocalContentsCallback(GetContentsFilter filter, List<Content> localContents) {
            // Stores the list before counting down, so a thread released from mLatch sees the
            // contents.
            mInfoContents = localContents;
            mLatch.countDown();
        }
    };

    // バナーセクションより前にある項目の数
    private int getBeforeSectionMenuItemCount(){
        // Counts the rows before the banner section: member card, member footer, the three tiles,
        // plus the recommend row and the digiclue banner when they exist.
        int count = 0;
        if(mMenuItemAdapter.existsRecommendView()) {
            ++count;
        }
        if(Utilitys.isVisibleDigiclueBanner(getContext())){
            ++count;
        }

        // From 5 with no optional rows to 7 with both. This is also the position of the section
        // header.
        return MENU_ITEM_COUNT + 2 + count;
    }

    private void requestTopBannerInfo(){
        NswBaaSManager baaSManager = getBaaSManager();
        // An unregistered SDK gets no request, and the banners keep their current contents.
        if(baaSManager.isRegistered()) {
            mLatch = new CountDownLatch(1);
            GetContentsFilter filter = new GetContentsFilter();
            filter.setContentType(2);
            filter.setOverLimitOn(true);
            filter.setTag("topbanner");
            filter.setValidterm(1);
            // The filter limits the request to contents tagged "topbanner". Results return through
            // mContentsCallback.
            baaSManager.getContentsRequest(filter, mContentsCallback);
        }
    }

    /**
     * Position 1 is the recommend row. The count is stored before each notify, so
     * existsRecommendView and getItemCount already match the insert or remove. A count of 0 while
     * the row is absent changes nothing. Braze reports on a worker thread, so the change is posted
     * to the list's thread.
     */
    private final BrazeManager.OnContentCardCountChangeListener mOnContentCardsCountChangeListener = n -> mRecyclerView.post(() -> {
        if (mMenuItemAdapter.existsRecommendView()) {
            mMenuItemAdapter.setContentCardCount(n);
            if (n == 0){
                mMenuItemAdapter.notifyItemRemoved(1);
            } else {
                mMenuItemAdapter.notifyItemChanged(1);
            }
        } else {
            if (n > 0){
                mMenuItemAdapter.setContentCardCount(n);
                mMenuItemAdapter.notifyItemInserted(1);
            }
        }
    });

    private final MiddleServerAPI.WallUrlListener
            mDigicluePlusWallUrlListener = new MiddleServerAPI.WallUrlListener() {
        @Override
        public void onSuccess(WallUrlResponse body) {
            // postValue can be called from any thread and is delivered on the main thread. The
            // true flag marks this response as coming from the digiclue-plus request.
            TopMenuFragment.this.mWallUrlSuccess.postValue(new Pair<>(body, true));
        }

        @Override
        public void onFailure(WallUrlResponse response, VolleyError error) {
            TopMenuFragment.this.mWallUrlFailure.postValue(new Pair<>(response, error));
        }
    };

    private final MiddleServerAPI.WallUrlListener
            mRetailBoosterWallUrlListener = new MiddleServerAPI.WallUrlListener() {
        @Override
        public void onSuccess(WallUrlResponse body) {
            // Same path as the digiclue-plus listener, with false as the flag passed to
            // StoreWebActivity.launchUrl.
            TopMenuFragment.this.mWallUrlSuccess.postValue(new Pair<>(body, false));
        }

        @Override
        public void onFailure(WallUrlResponse response, VolleyError error) {
            TopMenuFragment.this.mWallUrlFailure.postValue(new Pair<>(response, error));
        }
    };

    private void showMembersOnlyError() {
        CustomDialogFragment2 dialog = CustomDialogFragment2.newInstance(
                "",
                getString(R.string.dialog_error_members_only_message),
                getString(R.string.dialog_btn_ok),
                null);
        // Uses the wall error tag, so isShowWallError blocks further wall taps while this dialog
        // is shown.
        dialog.showNow(getChildFragmentManager(), DIALOG_TAG_WALL_ERROR);
    }

    private void showAPIProgress() {
        final DialogFragment dialog = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
        dialog.setCancelable(false);
        // The string resource serves as the fragment tag. dismissAPIProgress and isShowAPIProgress
        // look the dialog up under the same tag.
        dialog.showNow(getChildFragmentManager(), getString(R.string.details_text));
    }

    /**
     * Does nothing when no progress dialog is found, so a response after the dialog has gone is
     * harmless.
     */
    private void dismissAPIProgress(){
        Fragment fragment = getChildFragmentManager().findFragmentByTag(getString(R.string.details_text));
        if(fragment != null){
            ((DialogFragment)fragment).dismiss();
        }
    }

    private boolean isShowAPIProgress() {
        return (getChildFragmentManager().findFragmentByTag(getString(R.string.details_text)) != null);
    }

    private boolean isShowWallError() {
        return (getChildFragmentManager().findFragmentByTag(DIALOG_TAG_WALL_ERROR) != null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view lifecycle owner stops delivery when the view is destroyed. A new
        // view gets a new observer, which receives the last stored value.
        this.mWallUrlSuccess.observe(getViewLifecycleOwner(), wallUrlSuccessPair -> {
            if (wallUrlSuccessPair != null) {
                dismissAPIProgress();
                // The value is cleared once used so a later observer sees null and ignores it
                // instead of opening the same URL again.
                mWallUrlSuccess.postValue(null);

                String url = wallUrlSuccessPair.first.data.wallUrl;
                if (url != null) {
                    Activity activity = requireActivity();
                    // Without a URL in the response, the progress dialog is closed and nothing
                    // opens.
                    StoreWebActivity.launchUrl(activity, url, wallUrlSuccessPair.second);
                }
            }
        });

        this.mWallUrlFailure.observe(getViewLifecycleOwner(), wallUrlFailurePair -> {
            // The null that is posted after handling reaches this observer too and is ignored
            // here.
            if (wallUrlFailurePair == null) return;

            dismissAPIProgress();
            mWallUrlFailure.postValue(null);

            Context context = requireContext();
            FragmentManager fm = getChildFragmentManager();
            WallUrlResponse errorResponse = wallUrlFailurePair.first;
            VolleyError error = wallUrlFailurePair.second;
            // The error dialog uses the wall error tag, so wall taps stay blocked while it is
            // shown.
            APIErrorDialogUtils.showErrorDialog(context, fm, DIALOG_TAG_WALL_ERROR, errorResponse, error);
        });
    }
}

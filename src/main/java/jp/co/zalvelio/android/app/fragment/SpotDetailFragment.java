/*
 * Shows one landmark's detail screen: name, a map with a marker, address, phone, hours, a web
 * link, a favorite toggle and, for favorite landmarks only, the flyers tied to it. The landmark id
 * comes in through getInstance's arguments, and initView looks up the landmark, parses its JSON
 * text into ZalvelioData and wires the buttons. Each onResume runs getFlyer, whose BaaS callbacks
 * store the sorted contents, filter them into mMyFlyers with getFlyerData and draw them with
 * addFlyerView. Favorite toggles go straight to the BaaS SDK for guests, or through a ShopifyAPI
 * login and a customer-site session for logged-in members; on success both paths reach
 * mFavCallback, which flips mIsFavLandmark and the three preference slots. One progress dialog in
 * mProgress covers the flyer fetch and the favorite requests.
 */
package jp.co.zalvelio.android.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.pelvedex.baassdk.Content;
import jp.co.pelvedex.baassdk.FavoriteCallback;
import jp.co.pelvedex.baassdk.GetContentsCallback;
import jp.co.pelvedex.baassdk.GetContentsFilter;
import jp.co.pelvedex.baassdk.Landmark;
import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.pelvedex.baassdk.customers.FavoriteCallbackEc;
import jp.co.zalvelio.android.app.LoginActivity;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.analytics.ZalvelioFirebaseAnalytics;
import jp.co.zalvelio.android.app.customerapi.CustomerSiteApis;
import jp.co.zalvelio.android.app.customerapi.Listener;
import jp.co.zalvelio.android.app.customerapi.ShopifyAPI;
import jp.co.zalvelio.android.app.customerapi.model.ModelLoginResponse;
import jp.co.zalvelio.android.app.customerapi.model.ModelMemberInfo;
import jp.co.zalvelio.android.app.customerapi.model.ModelResponseBase;
import jp.co.zalvelio.android.app.data.FlyerData;
import jp.co.zalvelio.android.app.data.FlyerShopData;
import jp.co.zalvelio.android.app.data.ZalvelioData;
import jp.co.zalvelio.android.app.data.ZalvelioFlyerComparator;
import jp.co.zalvelio.android.app.task.LoginWrapper;
import jp.co.zalvelio.android.app.ui.CustomMapFragment;
import jp.co.zalvelio.android.app.utils.APIErrorDialogUtils;
import jp.co.zalvelio.android.app.utils.Constant;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.ShopifyUtils;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class SpotDetailFragment extends LocationClientBaseFragment implements CustomDialogFragment.Listener, CustomDialogFragment2.Listener {

    private static final String TAG = SpotDetailFragment.class.getSimpleName();
    /**
     * Argument key written by getInstance and read back by initView.
     */
    private static final String KEY_ARGS_ID = "key_args_id";
    /**
     * Request code for the route button's permission request; onRequestPermissionsResult matches
     * it before opening the route search.
     */
    private static final int REQ_CODE_LOCATION_PERMISSION_ROUTE = 1;

    /**
     * The single progress dialog shown by showProgress; dismissProgress always sets it back to
     * null, so null means no dialog is tracked.
     */
    private DialogFragment mProgress;
    /**
     * Built in onCreateView from a string resource pattern with Locale.US, and used by
     * addFlyerView to format each flyer's end date, so it must exist before any flyer row is
     * drawn.
     */
    private SimpleDateFormat mSdf;

    /**
     * Resolved from the argument id in initView; when the lookup returns null, initView stops
     * before wiring any view.
     */
    private Landmark mLandmark;
    /**
     * True when this landmark's id is in one of the three favorite preference slots. It is read
     * once in initView, flipped only by mFavCallback after a successful request, and also decides
     * whether getFlyer fetches flyers at all.
     */
    private boolean mIsFavLandmark;

    /**
     * Parsed from the landmark's textdata; supplies the address, phone number and opening time
     * shown in initView.
     */
    private ZalvelioData mZalvelioData = null;
    /**
     * Flyers for this landmark, rebuilt by getFlyerData in onDataUpdateNone and drawn by
     * addFlyerView; null until the first fetch completes.
     */
    private List<FlyerData> mMyFlyers;

    private ViewGroup mFlyerListContainer;
    private LayoutInflater mInflater;
    /**
     * Contents from the latest onLocalContentsCallback, already sorted; while null, getFlyer
     * issues a fetch regardless of data age.
     */
    private List<Content> mFlyerContents;
    private ScrollView mScrollView;
    /**
     * Counts the re-query that onDataUpdateExist makes; onDataUpdateNone resets it to 0, so each
     * fetch round re-queries at most once.
     */
    private int mGetContentCount = 0;
    private boolean mSessionInvalidRetry = false;
    private ImageView mFavIcon;
    private TextView mFavText;

    /**
     * Creates the fragment with the landmark id in its arguments bundle; initView reads it back
     * under KEY_ARGS_ID.
     */
    public static SpotDetailFragment getInstance(String id) {
        final SpotDetailFragment spotDetailFragment = new SpotDetailFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_ARGS_ID, id);
        spotDetailFragment.setArguments(bundle);
        return spotDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is used for preferences, dialogs and views for the rest of the fragment's life,
        // so it is set to the host activity here.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logStartFunc();
        // Created per view so the pattern follows the current string resources; Locale.US keeps
        // month and day names independent of the device language.
        mSdf = new SimpleDateFormat(getString(R.string.flyer_list_term_format), Locale.US);

        // Kept because addFlyerView inflates rows later from asynchronous callbacks, after
        // onCreateView has returned.
        mInflater = inflater;
        final View root = inflater.inflate(R.layout.fragment_spot_detail, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map fragment is removed from the activity's support fragment manager only while the
        // activity is still running; when it is finishing, the whole manager is torn down anyway.
        if (getActivity() != null && !getActivity().isFinishing()) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            SupportMapFragment fragment = (SupportMapFragment) fm.findFragmentById(R.id.fragment_map);
            if (fragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        }
    }

    @Override
    public void onPause() {
        LogUtil.logStartFunc();
        super.onPause();

        /* 通信キャンセル */
        getBaaSManager().cancelContentsRequest(null);
        // Dismissed here because the fetch was just cancelled and no callback will close the
        // dialog; the state-loss-tolerant dismiss inside dismissProgress allows this close to
        // onSaveInstanceState.
        dismissProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the user has chosen never to be asked again, the settings dialog is shown and the
        // method returns, so the switch below, including the super call for other codes, does not
        // run.
        if (isNeverAskLocationPermission()) {
            showRequestLocationDialog();
            return;
        }
        switch (requestCode) {
            case REQ_CODE_LOCATION_PERMISSION_ROUTE:
                // The route search opens only if permission was granted in this round; a denial
                // simply leaves the screen as it is.
                if (hasLocationPermission()) {
                    launchMapsForRouteSearch(mLandmark.lat, mLandmark.lon);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        LogUtil.logStartFunc();
        super.onResume();
        // Runs on every resume; getFlyer decides whether to fetch again or just redraw the current
        // flyer list.
        updateContents();
    }

    /**
     * Dialog cancel takes the user back to the top of the tab.
     */
    @Override
    public void onCancel() {
        showTabTop();
    }

    @Override
    public void dialogButtonClicked(int id, CustomDialogFragment.Type type, String tag) {
        // nop.
    }

    @Override
    public void dialogCanceled(CustomDialogFragment.Type type, String tag) {
        // The cancelable progress shown by getFlyer is a CustomDialogFragment, so cancelling it
        // aborts the pending contents request.
        getBaaSManager().cancelContentsRequest(null);
    }

    /**
     * Called by the session-expired dialogs: the one mFavCallbackEc targets at this fragment for
     * result "11" and the ones from APIErrorDialogUtils that get this fragment as their listener.
     */
    @Override
    public void onClick(int id) {
        // セッション切れなので、ログインに誘導する
        LoginActivity.startLoginActivity(getActivity(), 5, true);
    }

    @Override
    public void onDismiss() {
        // nop.
    }

    private void initView(View root) {
        // Each early return leaves the layout with its default contents and no click listeners
        // attached: missing arguments, an unknown landmark id, or landmark text that fails to
        // parse.
        if (getArguments() == null) {
            return;
        }
        final String id = getArguments().getString(KEY_ARGS_ID);
        mLandmark = getLandmark(id);
        if (mLandmark == null) {
            return;
        }
        // mZalvelioData must be set before the tel button's listener runs, since that listener
        // reads it at click time.
        mZalvelioData = getZalvelioData(mLandmark.textdata);
        if(mZalvelioData == null) {
            return;
        }
        setTitle(getString(R.string.spot_detail_title));

        // Kept so the map's touch listener can stop this scroll view from taking over map
        // gestures.
        mScrollView = root.findViewById(R.id.scroll_view);

        final TextView textName = (TextView) root.findViewById(R.id.fragment_spot_detail_name);
        textName.setText(mLandmark.name);

        // Called after mScrollView and mLandmark are set, because the map-ready callback uses
        // both.
        initMap();

        final TextView textAddress = (TextView) root.findViewById(R.id.text_address);
        textAddress.setText(mZalvelioData.address);

        final View routeButton = root.findViewById(R.id.buttonRoute);
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always requests permission; the route itself opens in onRequestPermissionsResult
                // once permission is held.
                requestPermissions(PERMISSIONS, REQ_CODE_LOCATION_PERMISSION_ROUTE);
            }
        });

        final TextView textTel = (TextView) root.findViewById(R.id.text_tel);
        textTel.setText(mZalvelioData.tel);

        final View telButton = root.findViewById(R.id.buttonTel);
        telButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                final Uri uri = Uri.parse("tel:" + mZalvelioData.tel);
                final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });

        final TextView textTime = (TextView) root.findViewById(R.id.text_time);
        textTime.setText(mZalvelioData.time);

        final RelativeLayout buttonShopDetail = (RelativeLayout) root.findViewById(R.id.buttonGotoweb);
        buttonShopDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchBrowser(mLandmark.linkurl);
            }
        });

        RelativeLayout buttonFavRegist = (RelativeLayout) root.findViewById(R.id.buttonFavRegist);
        mFavIcon = (ImageView) root.findViewById(R.id.imageFavRegist);
        mFavText = (TextView) root.findViewById(R.id.textFavRegist);

        // The button label and icon are set from the stored favorite slots, not from the server.
        mIsFavLandmark = isFavoriteLandmark();
        if (mIsFavLandmark) {
            mFavText.setText(getString(R.string.shop_detail_favorite_remove));
            mFavIcon.setImageResource(R.drawable.shopicon_favorite_on);
        } else {
            mFavText.setText(getString(R.string.shop_detail_favorite_add));
            mFavIcon.setImageResource(R.drawable.shopicon_favorite);
        }

        buttonFavRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is always allowed; the three-slot limit applies only when adding.
                if (mIsFavLandmark) {
                    // Non-cancelable, so the user cannot leave the request running unseen;
                    // mFavCallback or the error paths close it.
                    showProgress(false);
                    // Logged-in members change the favorite through the customer-site flow; guests
                    // call the BaaS SDK directly. Both reach mFavCallback on success.
                    if (PreferenceUtil.isLogin(mContext)) {
                        requestChangeFavoriteLandmarkEc(false);
                    } else {
                        getBaaSManager().removeFavoriteLandmark(mLandmark.id, mFavCallback);
                    }
                } else {
                    // All three slots in use: the add is refused with a notice dialog before any
                    // request is sent.
                    if (isFavoriteFull()) {
                        CustomDialogFragment dialog = CustomDialogFragment.getInstance(CustomDialogFragment.Type.NOTICE);
                        dialog.show(getChildFragmentManager(), getString(R.string.dialog_spot_favlimit_message));
                    } else {
                        showProgress(false);
                        if (PreferenceUtil.isLogin(mContext)) {
                            requestChangeFavoriteLandmarkEc(true);
                        } else {
                            getBaaSManager().addFavoriteLandmark(mLandmark.id, mFavCallback);
                        }
                    }
                }
            }
        });

        // チラシリスト
        mFlyerListContainer = (ViewGroup) root.findViewById(R.id.fragment_spot_detail_flyerlist);
    }

    /**
     * Sets up the embedded map only if the child map fragment is a CustomMapFragment; otherwise
     * the map area stays blank.
     */
    private void initMap() {
        final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_map);
        if (fragment instanceof CustomMapFragment) {
            final CustomMapFragment mapFragment = (CustomMapFragment) fragment;
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap map) {
                    // The map is display-only: no my-location layer, no zoom, compass or toolbar
                    // controls and no indoor maps.
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    map.setMyLocationEnabled(false);
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.getUiSettings().setCompassEnabled(false);
                    map.getUiSettings().setMapToolbarEnabled(false);
                    map.setIndoorEnabled(false);
                    // Stops the surrounding ScrollView from intercepting touches that start on the
                    // map, so dragging the map does not scroll the page.
                    mapFragment.setListener(new CustomMapFragment.OnTouchListener() {
                        @Override
                        public void onTouch() {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                    });

                    // A single marker with the app's icon marks the landmark's coordinates.
                    final MarkerOptions options = new MarkerOptions();
                    final BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_zalvelio);
                    final LatLng latlng = new LatLng(mLandmark.lat, mLandmark.lon);
                    options.position(latlng);
                    options.icon(icon);
                    map.addMarker(options);

                    // The context check skips camera moves if the fragment was detached before the
                    // map became ready.
                    if (getContext() != null) {
                        // Zoom 15 centred on the landmark.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
                        // Posted to run after the first camera move; a negative y scroll moves the
                        // view north, so the marker sits lower on screen by the name header's
                        // pixel height. The context is checked again because the fragment may
                        // detach before the post runs.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (getContext() == null) {
                                    return;
                                }
                                final CameraUpdate scroll = CameraUpdateFactory.scrollBy(
                                        0,
                                        -getContext().getResources()
                                                .getDimensionPixelSize(R.dimen.shop_detail_name_height)
                                );
                                map.moveCamera(scroll);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the flyer list from mMyFlyers; with a null or empty list the container is left
     * untouched.
     */
    private void addFlyerView() {
        if (mMyFlyers != null && mMyFlyers.size() > 0) {
            // Cleared first so repeated resumes do not stack duplicate rows.
            mFlyerListContainer.removeAllViews();
            for (final FlyerData flyer : mMyFlyers) {
                final View flyerItem = mInflater.inflate(R.layout.list_flyer_flyer, mFlyerListContainer, false);
                final ImageView imageView = (ImageView) flyerItem.findViewById(R.id.imageThumb);
                // A flyer without a thumbnail name keeps the layout's default image.
                if (flyer.thumbName != null && !flyer.thumbName.equals("")) {
                    // Only ".jpg" urls load a thumbnail over the network; other urls get a local
                    // placeholder chosen from the thumbnail name.
                    if (!TextUtils.isEmpty(flyer.url) && flyer.url.endsWith(".jpg")) {
                        // A previous Volley request stored in the view's tag is cancelled, so a
                        // late response cannot overwrite this row's image.
                        ImageLoader.ImageContainer imageContainer = (ImageLoader.ImageContainer) imageView.getTag();
                        if (imageContainer != null) {
                            imageContainer.cancelRequest();
                        }
                        if (TextUtils.isEmpty(flyer.thumbName)) {
                            imageView.setImageResource(R.drawable.noimage_leaflet_s);
                        } else {
                            int defoultBitmapId = R.drawable.noimage_leaflet_s;
                            try {
                                // The character just before the last dot picks the placeholder:
                                // "abc12.jpg" yields "2" and tirasi02. A name without a dot, or
                                // with the dot first, makes substring throw and falls back to
                                // noimage.
                                String sFlyerNumStr = flyer.thumbName.substring(flyer.thumbName.lastIndexOf(".") - 1, flyer.thumbName.lastIndexOf("."));
                                if (sFlyerNumStr.equals("1")) {
                                    defoultBitmapId = R.drawable.tirasi01;
                                } else if (sFlyerNumStr.equals("2")) {
                                    defoultBitmapId = R.drawable.tirasi02;
                                } else if (sFlyerNumStr.equals("3")) {
                                    defoultBitmapId = R.drawable.tirasi03;
                                } else if (sFlyerNumStr.equals("4")) {
                                    defoultBitmapId = R.drawable.tirasi04;
                                } else if (sFlyerNumStr.equals("5")) {
                                    defoultBitmapId = R.drawable.tirasi05;
                                } else {
                                    defoultBitmapId = R.drawable.noimage_leaflet_s;
                                }
                            } catch (Exception e) {
                                defoultBitmapId = R.drawable.noimage_leaflet_s;
                            }
                            // The listener shows noimage while loading and the digit-based image
                            // if the download fails.
                            ImageLoader imageLoader = getVolleyThumbnailImageLoader();
                            ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(imageView, R.drawable.noimage_leaflet_s, defoultBitmapId);
                            imageContainer = imageLoader.get(flyer.thumbName, imageListener);
                            // The container is stored in the tag for the cancel check above.
                            imageView.setTag(imageContainer);
                        }
                    } else {
                        int defoultBitmapId = R.drawable.noimage_leaflet_s;
                        try {
                            // Same digit rule as above; here the placeholder is shown directly,
                            // with no download.
                            String sFlyerNumStr = flyer.thumbName.substring(flyer.thumbName.lastIndexOf(".") - 1, flyer.thumbName.lastIndexOf("."));
                            if (sFlyerNumStr.equals("1")) {
                                defoultBitmapId = R.drawable.tirasi01;
                            } else if (sFlyerNumStr.equals("2")) {
                                defoultBitmapId = R.drawable.tirasi02;
                            } else if (sFlyerNumStr.equals("3")) {
                                defoultBitmapId = R.drawable.tirasi03;
                            } else if (sFlyerNumStr.equals("4")) {
                                defoultBitmapId = R.drawable.tirasi04;
                            } else if (sFlyerNumStr.equals("5")) {
                                defoultBitmapId = R.drawable.tirasi05;
                            } else {
                                defoultBitmapId = R.drawable.noimage_leaflet_s;
                            }
                        } catch (Exception e) {
                            defoultBitmapId = R.drawable.noimage_leaflet_s;
                        }
                        imageView.setImageResource(defoultBitmapId);
                    }
                }

                final TextView textTerm = (TextView) flyerItem.findViewById(R.id.textTermEnd);
                // Shows the flyer's end date in the resource pattern.
                final String sermVal = mSdf.format(flyer.endDate);
                textTerm.setText(sermVal);


                final ImageView imageNew = (ImageView) flyerItem.findViewById(R.id.imageNew);
                if (flyer.isNew) {
                    imageNew.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the row layout the same whether or not the
                    // flyer is new.
                    imageNew.setVisibility(View.INVISIBLE);
                }

                // 持たせてチラシIDとする
                flyerItem.setTag(flyer.id);
                // The row's tag carries the flyer id; a tap switches to the flyer tab's top screen
                // with that id.
                flyerItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 個別のチラシIDを渡す
                        mActivityListener.onChange("tab_flyer", "child_top", new String[]{(String) view.getTag()}, null);
                        // Zeroing the last fetch time stored on the base fragment.
                        mDataLastGetTime = 0;
                    }
                });
                mFlyerListContainer.addView(flyerItem);

                // A 2-pixel full-width divider follows every row, the last one included.
                View divider = new View(mContext);
                divider.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 2));
                mFlyerListContainer.addView(divider);
            }
        }
    }

    /**
     * The list counts as full only when all three slots are non-empty; one empty slot leaves room
     * to add.
     */
    private boolean isFavoriteFull() {
        boolean full;

        String favSep1 = PreferenceUtil.getFavoriteShop1(mContext);
        String favSep2 = PreferenceUtil.getFavoriteShop2(mContext);
        String favSep3 = PreferenceUtil.getFavoriteShop3(mContext);
        if (TextUtils.isEmpty(favSep1) || TextUtils.isEmpty(favSep2) || TextUtils.isEmpty(favSep3)) {
            full = false;
        } else {
            full = true;
        }

        return full;
    }

    /**
     * Each slot holds "id///name"; the text before the first "///" is compared with the landmark
     * id. For example, "123///Shop A" matches a landmark whose id is "123".
     */
    private boolean isFavoriteLandmark() {
        boolean contain = false;

        String favSep1 = PreferenceUtil.getFavoriteShop1(mContext);
        String favSep2 = PreferenceUtil.getFavoriteShop2(mContext);
        String favSep3 = PreferenceUtil.getFavoriteShop3(mContext);
        if (!TextUtils.isEmpty(favSep1) && favSep1.split("///")[0].equals(mLandmark.id)) {
            contain = true;
        } else if (!TextUtils.isEmpty(favSep2) && favSep2.split("///")[0].equals(mLandmark.id)) {
            contain = true;
        } else if (!TextUtils.isEmpty(favSep3) && favSep3.split("///")[0].equals(mLandmark.id)) {
            contain = true;
        }

        return contain;
    }

    /**
     * Adding writes "id///name" into the first empty slot, checked in order 1, 2, 3; with all full
     * it only logs. Removing clears only the first slot whose id matches, and logs when none does.
     */
    private void changeFavoriteLandmark(boolean addFlg) {
        String favSep1 = PreferenceUtil.getFavoriteShop1(mContext);
        String favSep2 = PreferenceUtil.getFavoriteShop2(mContext);
        String favSep3 = PreferenceUtil.getFavoriteShop3(mContext);

        if (addFlg) {
            if (TextUtils.isEmpty(favSep1)) {
                PreferenceUtil.setFavoriteShop1(mContext, mLandmark.id + "///" + mLandmark.name);
            } else if (TextUtils.isEmpty(favSep2)) {
                PreferenceUtil.setFavoriteShop2(mContext, mLandmark.id + "///" + mLandmark.name);
            } else if (TextUtils.isEmpty(favSep3)) {
                PreferenceUtil.setFavoriteShop3(mContext, mLandmark.id + "///" + mLandmark.name);
            } else {
                LogUtil.d(TAG, "Try add favorite when favorite is full.");
            }
        } else {
            if (!TextUtils.isEmpty(favSep1) && favSep1.split("///")[0].equals(mLandmark.id)) {
                PreferenceUtil.setFavoriteShop1(mContext, "");
            } else if (!TextUtils.isEmpty(favSep2) && favSep2.split("///")[0].equals(mLandmark.id)) {
                PreferenceUtil.setFavoriteShop2(mContext, "");
            } else if (!TextUtils.isEmpty(favSep3) && favSep3.split("///")[0].equals(mLandmark.id)) {
                PreferenceUtil.setFavoriteShop3(mContext, "");
            } else {
                LogUtil.d(TAG, "Try remove favorite when no registerd favorite id.");
            }
        }
    }

    private void updateContents() {
        LogUtil.logStartFunc();

        // getFlyer either fetches or redraws the current list.
        getFlyer();
    }

    private void getFlyer() {
        // Flyers are fetched only for a favorite landmark, and only when no contents are held yet
        // or the base class reports the data as stale; otherwise the current mMyFlyers is redrawn,
        // which does nothing while it is empty.
        if ((mFlyerContents == null || isDataReflesh()) && mIsFavLandmark) {
            // Cancelable, so backing out of the dialog reaches dialogCanceled and cancels the
            // request.
            showProgress(true);
            final NswBaaSManager manager = getBaaSManager();
            final GetContentsFilter filter = new GetContentsFilter();
            // Content type 4 with the over-limit flag; results arrive through mFlyerCallback.
            filter.setContentType(4);
            filter.setOverLimitOn(true);
            manager.getContentsRequest(filter, mFlyerCallback);
        } else {
            addFlyerView();
        }
    }

    /**
     * Collects one FlyerData per content linked to the shop id or to "NBL.ALL", in the sorted
     * order of mFlyerContents.
     */
    private List<FlyerData> getFlyerData(FlyerShopData shop) {
        List<FlyerData> flyerList = new ArrayList<>();

        for (Content content : mFlyerContents) {
            List<Content.RelLandmark> relLandmark = content.relLandmark;
            if (relLandmark != null) {
                for (Content.RelLandmark marker : relLandmark) {
                    // The break below ends the scan at the first matching landmark, so a content
                    // listing both the shop id and "NBL.ALL" is counted once; it is skipped when
                    // its popup url is empty.
                    if (marker.id.equals(shop.shopId) || marker.id.equals("NBL.ALL")) {
                        if (content.popup != null && !TextUtils.isEmpty(content.popup.url)) {
                            FlyerData flyer;
                            // When the content carries JSON text, the flyer is built from it;
                            // otherwise it is derived from the popup url.
                            if (content.data != null && !TextUtils.isEmpty(content.data.textData)) {
                                flyer = new Gson().fromJson(content.data.textData, FlyerData.class);
                            } else {
                                flyer = new FlyerData();
                                flyer.url = content.popup.url;
                                // Keeps the last path segment of the popup url, drops its final
                                // four characters (taken as an extension such as ".pdf") and
                                // appends ".jpg". For example, ".../abc12.pdf" becomes a thumbnail
                                // named "abc12.jpg" under the flyer thumbnail host.
                                flyer.thumbName = Constant.FLYER_THUMB_URL + flyer.url.substring(flyer.url.lastIndexOf("/") + 1, flyer.url.length() - 4) + ".jpg";
                            }
                            // These fields always come from the content and shop and overwrite any
                            // values parsed from JSON.
                            flyer.id = content.id;
                            flyer.shopName = shop.shopName;
                            flyer.endDate = content.term.validEnd;
                            // A flyer counts as new while its use count is 0 or less.
                            flyer.isNew = content.useCount > 0 ? false : true;
                            flyerList.add(flyer);
                        }
                        break;
                    }
                }
            }
        }

        return flyerList;
    }

    // =========================================================================== //
    private ZalvelioData getZalvelioData(String textData) {
        // Any parse exception returns null, which initView treats as a reason to stop building the
        // screen.
        try {
            final Gson gson = new Gson();
            ZalvelioData data = gson.fromJson(textData, ZalvelioData.class);
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    // =========================================================================== //
    private FavoriteCallbackEc mFavCallbackEc = new FavoriteCallbackEc() {
        // May be called off the UI thread, so the dialog is built inside runOnUiThread; without an
        // activity nothing is shown and the progress stays open.
        @Override
        public void onFailed(String result, String message) {
            LogUtil.d(TAG, "result = " + result + " message = " + message);

            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    CustomDialogFragment2 dialog;
                    // Missing result or message gives a generic favorite-registration error with
                    // an empty title; result "11" gives the auth error; anything else the network
                    // error, each with the message from the response.
                    if (TextUtils.isEmpty(result) || TextUtils.isEmpty(message)) {
                        // エラー内容判別失敗時
                        dialog = CustomDialogFragment2.newInstance(
                                "", mContext.getString(R.string.dialog_spot_error_favregist_message),
                                mContext.getString(android.R.string.ok),
                                null
                        );
                    } else if ("11".equals(result)) {
                        // セッション切れ
                        dialog = CustomDialogFragment2.newInstance(
                                mContext.getString(R.string.dialog_error_auth_title),
                                message,
                                mContext.getString(android.R.string.ok),
                                null
                        );
                        // Targeting this fragment sends the dialog's click to onClick, which opens
                        // the login screen.
                        dialog.setTargetFragment(SpotDetailFragment.this, 0);
                    } else {
                        // その他ネットワークエラー
                        dialog = CustomDialogFragment2.newInstance(
                                mContext.getString(R.string.dialog_error_network_title),
                                message,
                                mContext.getString(android.R.string.ok),
                                null
                        );
                    }
                    // The dialog is skipped if the fragment is no longer attached to a manager.
                    if (getFragmentManager() != null) {
                        dialog.show(getFragmentManager(), null);
                    }
                }
            });
        }

        // Marks the session as just used before running the shared success handler.
        @Override
        public void onSuccess() {
            // セッション最新化
            PreferenceUtil.setSessionDataLastUsedTime(mContext, System.currentTimeMillis());

            // Reuses the guest success path so the preference slots and button state update the
            // same way for members.
            mFavCallback.onSuccess();
        }
    };

    private void requestChangeFavoriteLandmarkEc(final boolean bRegist) {
        // Logs in with the stored mail address and password to get the customer id; only NO_ERROR
        // continues to the favorite change.
        ShopifyAPI.shared.login(
                PreferenceUtil.getMailAddress(mContext),
                PreferenceUtil.getPassword(mContext),
                (customerId, status) -> {
                    // Every other status dismisses the progress and shows an error dialog.
                    if (status == ShopifyAPI.Status.NO_ERROR) {
                        requestChangeFavoriteLandmarkEc(bRegist, customerId);
                        return;
                    }
                    ModelResponseBase errorResponse = null;
                    if (status == ShopifyAPI.Status.UNAUTHORIZED) {
                        // session expired / not exist
                        Utilitys.clearAccountData(mContext);
                        // On UNAUTHORIZED the local account data and analytics membership number
                        // are cleared, and a login response with result "11" and the auth message
                        // is built so the error dialog treats it as an expired session.
                        ZalvelioFirebaseAnalytics.getInstance(mContext).setMembershipNumber("");
                        ModelLoginResponse loginResponse = new ModelLoginResponse();
                        loginResponse.result = "11";
                        ModelMemberInfo memberInfo = new ModelMemberInfo();
                        memberInfo.message = mContext.getString(R.string.dialog_error_auth_message);
                        loginResponse.response = Arrays.asList(memberInfo);
                        errorResponse = loginResponse;
                    }
                    // For statuses other than UNAUTHORIZED, errorResponse stays null when handed
                    // to the dialog helper.
                    dismissProgress();
                    APIErrorDialogUtils.showNetworkResponseErrorDialog(
                            mContext,
                            getFragmentManager(),
                            errorResponse,
                            SpotDetailFragment.this
                    );
                });
    }

    /**
     * Uses the stored server id and session when CustomerSiteApis reports them usable; otherwise
     * logs in again through LoginWrapper to get fresh ones.
     */
    private void requestChangeFavoriteLandmarkEc(final boolean bRegist, final String customerId) {
        if (CustomerSiteApis.isSessionDataAvailable(mContext)) {
            changeFavoriteLandmarkEc(bRegist, customerId, PreferenceUtil.getServerId(mContext), PreferenceUtil.getSessionData(mContext));
        } else {
            RequestQueue queue = Volley.newRequestQueue(mContext);
            // A new Volley queue is created for this login request.
            LoginWrapper loginWrapper = new LoginWrapper(
                    mContext,
                    queue,
                    PreferenceUtil.getMailAddress(mContext),
                    PreferenceUtil.getPassword(mContext),
                    customerId,
                    new Listener<ModelLoginResponse>() {
                        @Override
                        public void onSuccess(ModelLoginResponse response) {
                            // Only the first member info of the login response is used.
                            ModelMemberInfo info = response.response.get(0);
                            if (!TextUtils.isEmpty(info.session_data)) {
                                // The returned server id and session data go straight to the
                                // favorite call, not through preferences.
                                changeFavoriteLandmarkEc(bRegist, customerId, info.server_id, info.session_data);
                            } else {
                                // ログインがうまく行かなかったため
                                LogUtil.e(TAG, "session_data is empty");
                                dismissProgress();
                                APIErrorDialogUtils.showNetworkResponseErrorDialog(
                                        mContext,
                                        getFragmentManager(),
                                        response,
                                        SpotDetailFragment.this
                                );
                            }
                            // ログインしてメンバーシップ番号を取得したら忘れずに更新しておく
                            ZalvelioFirebaseAnalytics.getInstance(getApplicationContext()).setMembershipNumber(info.getCardNo());
                        }

                        @Override
                        public void onFailure(ModelLoginResponse loginResponse, VolleyError error) {
                            LogUtil.e(TAG, "changeFavoriteLandmarkEc:onFailure");
                            dismissProgress();
                            if (loginResponse != null) {
                                APIErrorDialogUtils.showNetworkResponseErrorDialog(
                                        mContext,
                                        getFragmentManager(),
                                        loginResponse,
                                        SpotDetailFragment.this
                                );
                            } else {
                                APIErrorDialogUtils.showVolleyErrorDialog(mContext, getFragmentManager(), error);
                            }
                        }
                    });
            loginWrapper.request();
        }
    }

    /**
     * The customer id is passed through ShopifyUtils.encrypt; the landmark id and tag identify the
     * spot, and the outcome goes to mFavCallbackEc.
     */
    private void changeFavoriteLandmarkEc(boolean bRegist, String customerId, String serverId, String sessionData) {
        if (bRegist) {
            CustomerSiteApis.addFavoriteLandmarkEc(getBaaSManager(), ShopifyUtils.encrypt(customerId), serverId, sessionData, mLandmark.id, mLandmark.tag, mFavCallbackEc);
        } else {
            CustomerSiteApis.removeFavoriteLandmarkEc(getBaaSManager(), ShopifyUtils.encrypt(customerId), serverId, sessionData, mLandmark.id, mLandmark.tag, mFavCallbackEc);
        }
    }

    /**
     * Shared success handler for guest and member favorite changes.
     */
    private FavoriteCallback mFavCallback = new FavoriteCallback() {
        // The branch follows mIsFavLandmark as it was before the request, then flips it.
        // Preferences and the flag update even without an activity; only the button text, icon and
        // progress need one.
        public void onSuccess() {
            // お気に入り解除時
            if (mIsFavLandmark) {
                changeFavoriteLandmark(false);
                mIsFavLandmark = false;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFavText.setText(getString(R.string.shop_detail_favorite_add));
                            mFavIcon.setImageResource(R.drawable.shopicon_favorite);
                            dismissProgress();
                            // When the parent SpotSearchFragment is in first mode, a change in
                            // either direction sends it back from this detail screen.
                            if (getParentFragment() instanceof SpotSearchFragment && ((SpotSearchFragment) getParentFragment()).isFirstMode()) {
                                ((SpotSearchFragment) getParentFragment()).firstModeBackFragment();
                            }
                        }
                    });
                }

            // お気に入り登録時
            } else {
                changeFavoriteLandmark(true);
                mIsFavLandmark = true;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFavText.setText(getString(R.string.shop_detail_favorite_remove));
                            mFavIcon.setImageResource(R.drawable.shopicon_favorite_on);
                            dismissProgress();
                            if (getParentFragment() instanceof SpotSearchFragment && ((SpotSearchFragment) getParentFragment()).isFirstMode()) {
                                ((SpotSearchFragment) getParentFragment()).firstModeBackFragment();
                            }
                        }
                    });
                }
            }
        }

        public void onFailed() {
            // Without a result the member callback shows the same error on the UI thread.
            mFavCallbackEc.onFailed(null, null);
        }
    };

    /**
     * Flow of one fetch: onLocalContentsCallback stores the contents, then onDataUpdateExist or
     * onDataUpdateNone ends the round; onDataUpdateNone builds mMyFlyers and draws it.
     */
    private GetContentsCallback mFlyerCallback = new GetContentsCallback() {
        public void onDataUpdateNone(GetContentsFilter filter) {
            mGetContentCount = 0;

            FlyerShopData shop = new FlyerShopData();
            // The filter shop is built from this landmark, so only its flyers and those for
            // "NBL.ALL" are kept.
            shop.shopId = mLandmark.id;
            shop.shopName = mLandmark.name;
            mMyFlyers = getFlyerData(shop);
            // Called on the base fragment after the list is rebuilt.
            resetLatGetTime();

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drawing and dismissing happen on the UI thread because this callback may
                        // arrive on another thread.
                        addFlyerView();
                        dismissProgress();
                    }
                });
            }
        }

        public void onDataUpdateExist(GetContentsFilter filter) {
            // The first "update exists" re-runs getFlyer once; a second one in the same round is
            // handled as no update, so the fetch cannot loop.
            if (mGetContentCount == 0) {
                getFlyer();
                mGetContentCount++;
            } else {
                onDataUpdateNone(filter);
            }
        }

        // Contents are sorted here, once per delivery, so getFlyerData sees them in
        // ZalvelioFlyerComparator order.
        public void onLocalContentsCallback(GetContentsFilter filter, List<Content> contentList) {
            // The list passed in is kept and sorted in place.
            mFlyerContents = contentList;
            Collections.sort(mFlyerContents, new ZalvelioFlyerComparator());
        }
    };

    /**
     * Does nothing while a dialog is already tracked, so overlapping requests share one progress
     * dialog and keep its first cancelable setting.
     */
    private void showProgress(boolean cancelable) {
        LogUtil.logStartFunc();
        if (isShownProgress()) {
            return;
        }
        mProgress = CustomDialogFragment.getInstance(CustomDialogFragment.Type.PROGRESS);
        mProgress.setCancelable(cancelable);
        mProgress.show(getChildFragmentManager(), getString(R.string.details_text));
    }

    /**
     * Dismisses with state loss allowed, since callbacks can arrive after state is saved;
     * mProgress is cleared either way.
     */
    private void dismissProgress() {
        LogUtil.logStartFunc();
        if (isShownProgress()) {
            mProgress.dismissAllowingStateLoss();
        }
        mProgress = null;
    }

    private boolean isShownProgress() {
        LogUtil.logStartFunc();
        // A dialog counts as shown while it is tracked and not detached.
        return (mProgress != null && mProgress.isDetached() == false);
    }

    /**
     * Looks the landmark up by id through the BaaS manager; a null result makes initView stop
     * early.
     */
    private Landmark getLandmark(String id) {
        return getBaaSManager().getLandmarkFromId(id);
    }

}

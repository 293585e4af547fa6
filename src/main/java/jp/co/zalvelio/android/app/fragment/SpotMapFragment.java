/*
 * Shows nearby landmarks as markers on a Google map and lets the user move to their location, open
 * a near-search list or open a landmark's detail. The map arrives asynchronously, so initView
 * registers a callback that stores it and wires its listeners. Until then, requests to toggle the
 * my-location layer are latched in mMyLocationLatch. Camera movement drives the rest: the first
 * change centers on the last known location, and later ones schedule a debounced landmark search
 * whose result is posted to mHandler and turned into markers. mHandler is cleared on stop, so no
 * queued search or retry runs afterwards.
 */
package jp.co.zalvelio.android.app.fragment;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.pelvedex.baassdk.Landmark;
import jp.co.pelvedex.baassdk.NswBaaSManager;
import jp.co.zalvelio.android.app.MainActivity;
import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.application.DemoApp;
import jp.co.zalvelio.android.app.utils.LogUtil;
import jp.co.zalvelio.android.app.utils.Utilitys;

public class SpotMapFragment extends LocationClientBaseFragment implements CustomDialogFragment.Listener {
    /**
     * Fallback camera target, shown at zoom 4.8 when getLastLocation reports failure.
     */
    private static final LatLng TOKYO_STATION = new LatLng(36.0, 138.0);

    /**
     * Kept across view destruction so onCreateView can return the same inflated layout instead of
     * inflating it again.
     */
    private View mRootView;
    private GoogleMap map;
    private ProgressDialog postDialog;
    private ImageButton img_list_btn;
    private boolean isShowingMarker =false;
    /**
     * True until the first camera change. That change centers on the user instead of searching,
     * and once the flag is false, onActivityCreated skips initView.
     */
    private boolean isOnCreate = true;
    /**
     * Set when a marker is tapped, so the camera move the map makes to show that marker does not
     * start a new search. A map tap or the next camera change clears it.
     */
    private boolean isMarkerClickMove= false;

    public static final int MSG_UPDATE_LANDMARK = 1000;

    /**
     * A my-location request made while the map was still null; null means nothing is pending. It
     * is cleared once setMyLocationEnabled runs with a live map.
     */
    private Boolean mMyLocationLatch = null;

    /**
     * Posted with a 1500 ms delay from onCameraChange. Because the previous post is removed first,
     * a burst of camera changes runs only one search, 1500 ms after the last change.
     */
    private Runnable mSearchLandmarkRunnable = new Runnable() {
        public void run() {
            searchLandmark();
        }
    };

    private View.OnClickListener mMainMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Opens the near-search list on the parent's stack; initView attaches this
                // listener to the list button only when location permission is held.
                case R.id.image_list_btn:
                    SpotSearchFragment parent = (SpotSearchFragment) getParentFragment();
                    parent.addFragmentToStack(SpotListFragment.getInstance(SpotListFragment.TYPE_NEAR_SEARCH, null));
                    break;
                // When device location is off, a notice dialog tagged with its message string is
                // shown instead of moving the camera.
                case R.id.layout_menu_btn2: {
                    if (!Utilitys.isEnableLocation(mContext)) {
                        CustomDialogFragment dialog = CustomDialogFragment
                                .getInstance(CustomDialogFragment.Type.NOTICE);
                        dialog.show(getChildFragmentManager(),
                                getString(R.string.dialog_spot_error_location_disable_message));
                    } else {
                        moveToCurrentLocation();
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Looks views up through mContext rather than mRootView. Without location permission, the list
     * button gets no listener and the current-location button is hidden.
     */
    private void initView() {
        img_list_btn = (ImageButton) mContext.findViewById(R.id.image_list_btn);
        if (hasLocationPermission()) {
            img_list_btn.setOnClickListener(mMainMenuListener);
        } else {
            mContext.findViewById(R.id.current_spot_btn).setVisibility(View.GONE);
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapview_fragment);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Captured before initViewV2 because initViewV2 calls setMyLocationEnabled(true),
                // which clears the latch. Example: onResume latches true, then onPause latches
                // false before the map is ready; initViewV2 turns the layer on, then this line
                // reapplies false.
                Boolean initialLatch = mMyLocationLatch;
                initViewV2(googleMap);
                if (initialLatch != null) {
                    setMyLocationEnabled(initialLatch);
                }
            }
        });

        mContext.findViewById(R.id.layout_menu_btn2).setOnClickListener(mMainMenuListener);
    }

    /**
     * Stores the map and configures its UI. The built-in my-location button and toolbar are
     * hidden, and the listeners below coordinate searching with marker taps.
     */
    private void initViewV2(GoogleMap googleMap) {
        map = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        setMyLocationEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);

        map.setBuildingsEnabled(true);
        map.setIndoorEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                isMarkerClickMove = false;
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                isMarkerClickMove = true;
                // Returning false keeps the map's default handling, which centers on the marker
                // and opens its info window; isMarkerClickMove suppresses the search for that
                // camera move.
                return false;
            }
        });

        map.setInfoWindowAdapter(new CustomInfoWindowAdapter());

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                // The snippet carries the landmark id set in updateMarkers. This fragment is
                // hidden rather than removed before the detail screen is pushed.
                SpotSearchFragment parent = (SpotSearchFragment) getParentFragment();
                if (parent != null) {
                    getFragmentManager().beginTransaction().hide(SpotMapFragment.this).commit();

                    parent.addSpotDetailFragmentToStack(
                            SpotDetailFragment.getInstance(marker.getSnippet()));
                }
            }
        });


        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener(){

            @Override
            public void onCameraChange(CameraPosition arg0) {
                if(isOnCreate){
                    moveToCurrentLocation();
                    isOnCreate= false;
                }else{
                    // A marker tap moves the camera once, and that move only clears the flag, so
                    // the open info window is not wiped by a marker reload.
                    if(!isMarkerClickMove){
                        mHandler.removeCallbacks(mSearchLandmarkRunnable);
                        mHandler.postDelayed(mSearchLandmarkRunnable, 1500);
                    }else{
                        isMarkerClickMove= false;
                    }
                }
            }

        });
    }

    /**
     * Last location the camera was moved to; a new location equal to it skips the camera move.
     */
    Location mCurrent;

    ArrayList<Circle> mRanges = new ArrayList<Circle>();

    /**
     * Asks the base class for the last location. With no location yet, or no map, it retries
     * through moveRunnable every 1000 ms until both exist; clearing mHandler in onStop ends that
     * loop.
     */
    private void moveToCurrentLocation() {
        getLastLocation(new LastLocationCallback() {
            @Override
            public void onReceiveLastLocation(Location location) {
                LogUtil.d(TAG, "moveToCurrentLocation() Location:" + location);
                if (location == null || map == null) {
                    mHandler.postDelayed(moveRunnable, 1000);
                } else {

                    if (location.equals(mCurrent)) {
                        return;
                    }

                    mCurrent = location;

                    // Circles from an earlier move are removed and the list emptied before the
                    // camera moves.
                    if (!mRanges.isEmpty()) {
                        for (Circle ranges : mRanges) {
                            ranges.remove();
                        }
                        mRanges.clear();
                    }

                    // Zoom 15 around the fix. Finishing and cancelling the animation both lead to
                    // the same callback.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()),
                            15);
                    map.animateCamera(cu, new GoogleMap.CancelableCallback() {
                        public void onCancel() {
                            addRanges();
                        }

                        public void onFinish() {
                            addRanges();
                        }

                        private void addRanges() {
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                if (map != null) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                            TOKYO_STATION,
                            4.8f);
                    map.moveCamera(cu);
                }
            }
        });
    }

    private Runnable moveRunnable = new Runnable() {
        public void run() {
            moveToCurrentLocation();
        }
    };

    /**
     * Turns the map's my-location layer on or off. With no map yet, the request is latched and
     * applied by onMapReady. Without either fine or coarse location permission nothing changes,
     * and the latch stays cleared.
     */
    private void setMyLocationEnabled(boolean enable) {
        if (map == null) {
            LogUtil.d(TAG, "map is null");
            mMyLocationLatch = enable;
            return;
        }

        mMyLocationLatch = null;

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d(TAG, "failed to set my location since no permission");
            return;
        }
        map.setMyLocationEnabled(enable);
    }

    /**
     * Created on the thread that constructs the fragment, so its messages and delayed runnables
     * run there. MSG_UPDATE_LANDMARK carries the landmark list from searchLandmark to
     * updateMarkers.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_LANDMARK:
                    updateMarkers((List<Landmark>) msg.obj);
                    break;

                default:
                    break;
            }

        }
    };

    private void startSearchLandmark() {
        postDialog = new ProgressDialog(mContext);
        postDialog.setMessage(getString(R.string.details_text));
        postDialog.setCancelable(false);
        postDialog.show();

        startLocationUpdates();
        searchLandmark();
    }

    HashMap<String, String> markerLatlnt = new HashMap<>();
    private ArrayList<Marker> mMarkers = new ArrayList<Marker>();

    /**
     * Queries landmarks near the current camera center with a radius argument of 1.f and posts the
     * result, which may be null, as MSG_UPDATE_LANDMARK. It returns without searching when
     * detached from the activity, when the SDK manager is missing, or before the map is ready.
     */
    private void searchLandmark() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }

        NswBaaSManager baaSManager = DemoApp.getBaaSManager();
        if (baaSManager == null || map == null) {
            return;
        }

        CameraPosition cameraPattern = this.map.getCameraPosition();
        LatLng latLng = cameraPattern.target;
        List<Landmark> landmarks = baaSManager.getLandmarkFromNearLocation(latLng.latitude,
                latLng.longitude, 1.f);
        // Routing the result through the handler queues the marker update behind pending messages;
        // onStop drops it if the fragment stops first.
        Message.obtain(mHandler, MSG_UPDATE_LANDMARK, landmarks).sendToTarget();
    }

    /**
     * Replaces all markers with one per landmark, and a null list keeps the current markers. Every
     * call, even with null, also stops location updates and dismisses postDialog if one exists.
     */
    private void updateMarkers(List<Landmark> list) {
        if (list != null) {
            if (!mMarkers.isEmpty()) {
                for (Marker marker : mMarkers) {
                    marker.remove();
                }

                mMarkers.clear();
            }

            // One MarkerOptions object and icon are reused; each field is overwritten before every
            // addMarker. The snippet holds the landmark id that the info-window click reads back.
            MarkerOptions options = new MarkerOptions();
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_zalvelio);
            for (Landmark landmark : list) {
                isShowingMarker = true;
                options.position(new LatLng(landmark.lat, landmark.lon));
                options.icon(icon);
                options.title(landmark.name);
                options.snippet(landmark.id);

                mMarkers.add(map.addMarker(options));
            }
        }

        this.stopLocationUpdates();
        if (null != postDialog) {
            postDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A view can have only one parent, so the retained root is detached from its old container
        // before being returned again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_spot_map, container, false);
        } else {
            if (mRootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getString(R.string.activity_main_tab_map));
        // initView runs only until the first camera change; after that, the retained view and map
        // listeners are reused.
        if (isOnCreate) {
            initView();
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the activity is not finishing, removes any SupportMapFragment that the activity's
        // fragment manager finds under mapview_fragment.
        if (!getActivity().isFinishing()) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            SupportMapFragment mapFragment = (SupportMapFragment) manager
                    .findFragmentById(R.id.mapview_fragment);
            if (mapFragment != null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(mapFragment);
                transaction.commit();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The my-location layer is off while paused and back on when resumed; both calls go
        // through the latch if the map is not ready yet.
        setMyLocationEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setMyLocationEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops every pending message and runnable on mHandler: the debounced search, the location
        // retry and any queued marker update.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Supplies the whole info window, reusing one inflated view for every marker and showing only
     * its title. getInfoContents is not consulted because getInfoWindow never returns null.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private View mWindow;

        public CustomInfoWindowAdapter() {
            // Inflated once with no parent; render overwrites the title before each display.
            mWindow = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }

        private void render(Marker marker, View view) {
            TextView tv_title = view.findViewById(R.id.custom_info_title);
            tv_title.setText(marker.getTitle());
        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mWindow);
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    /**
     * Dialog results are ignored; the location-disabled notice needs no follow-up.
     */
    @Override
    public void dialogCanceled(CustomDialogFragment.Type type, String tag) {
    }

    @Override
    public void dialogButtonClicked(int button, CustomDialogFragment.Type type, String tag) {
    }
}

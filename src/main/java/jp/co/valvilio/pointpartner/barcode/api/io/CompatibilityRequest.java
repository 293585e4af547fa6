/*
 * Posts a JSON description of the app and device to a compatibility check endpoint and maps the
 * reply to CompatibilityResponse. Builder grabs the telephony service and display metrics when it
 * is constructed. build() serializes the client's app details together with device model, OS,
 * carrier and display data, through nested Gson-annotated holder classes, into the string that
 * becomes the raw request body. The request constructor is private, so Builder.build is the only
 * way to create one.
 */
package jp.co.valvilio.pointpartner.barcode.api.io;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import jp.co.valvilio.pointpartner.barcode.api.model.CompatibilityResponse;
import p3.ClientClock;

import org.json.JSONException;

/**
 * Compatibility API request
 */
class CompatibilityRequest extends BarcodeBaseRequest<CompatibilityResponse> {

    /**
     * Holds the serialized JSON built by Builder; getBody sends it verbatim, overriding the
     * superclass body.
     */
    private String mPostParams;
    /**
     * Tells the server the body is JSON encoded as UTF-8.
     */
    private static final String BODY_CONTENT_TYPE = "application/json;charset=utf-8";
    private static final String DEVICE_TYPE = "android";

    /**
     * Only Builder.build calls this, passing the JSON produced by
     * getDeviceCompatibilityPostParameters.
     */
    private CompatibilityRequest(BarcodeClient client, String params, Response.Listener<CompatibilityResponse> successResponse, Response.ErrorListener errorResponse) {
        super(client, successResponse, errorResponse);

        setMethod(Method.POST);
        mPostParams = params;
        setUrlPath("engine/api/PointPartner/CompatibilityCheck/20150525");
    }

    @Override
    public byte[] getBody() {
        // Encodes with the platform default charset, which is UTF-8 on Android, matching
        // BODY_CONTENT_TYPE.
        return mPostParams.getBytes();
    }

    @Override
    public String getBodyContentType() {
        // Returned instead of any form content type, because the body is raw JSON.
        return BODY_CONTENT_TYPE;
    }

    @Override
    public CompatibilityResponse parseResponse(String responseStr) throws JsonSyntaxException, JSONException, VolleyError {
        // Unlike the other barcode requests, the reply is mapped straight to CompatibilityResponse
        // without RequestUtils.checkJsonError; malformed JSON throws JsonSyntaxException.
        return new Gson().fromJson(responseStr, CompatibilityResponse.class);
    }

    /**
     * Collects device data from a Context and creates CompatibilityRequest instances. Construction
     * dereferences the window service, so a Context that returns null for it makes the constructor
     * throw a NullPointerException.
     */
    public static class Builder {

        /**
         * Captured once in the constructor, so size changes after that point, such as rotation,
         * are not reflected.
         */
        private DisplayMetrics metrics;
        /**
         * Static, so one manager is shared by all Builder instances and replaced by each Builder
         * constructor.
         */
        private static TelephonyManager telephonyManager;
        private Context mContext;

        public Builder(Context context) {
            mContext = context;
            // Stored before any body is built because the carrier fields are later read from it.
            telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            metrics = new DisplayMetrics();
            // Fills metrics for the default display; these numbers are later copied into
            // DeviceDisplayInfo.
            display.getMetrics(metrics);
        }

        public CompatibilityRequest build(BarcodeClient client, Response.Listener<CompatibilityResponse> successResponse, Response.ErrorListener errorResponse) {
            // Device data is serialized at build time, so the timestamp in the body is the moment
            // build is called.
            return new CompatibilityRequest(client, getDeviceCompatibilityPostParameters(client), successResponse, errorResponse);
        }

        /**
         * JSON shape for the device model object; each SerializedName annotation gives the exact
         * key Gson writes.
         */
        private class DeviceModelInfo {
            @SerializedName("brand")
            private String brand;

            @SerializedName("manufacturer")
            private String manufacturer;

            @SerializedName("device")
            private String device;

            @SerializedName("display")
            private String display;

            @SerializedName("model")
            private String model;

            @SerializedName("product")
            private String product;

            @SerializedName("release")
            private String release;

            @SerializedName("sdk")
            private String sdk;

            private String getBrand() {
                return brand;
            }

            private void setBrand(String brand) {
                this.brand = brand;
            }

            private String getManufacturer() {
                return manufacturer;
            }

            private void setManufacturer(String manufacturer) {
                this.manufacturer = manufacturer;
            }

            private String getDevice() {
                return device;
            }

            private void setDevice(String device) {
                this.device = device;
            }

            private String getDisplay() {
                return display;
            }

            private void setDisplay(String display) {
                this.display = display;
            }

            private String getModel() {
                return model;
            }

            private void setModel(String model) {
                this.model = model;
            }

            private String getProduct() {
                return product;
            }

            private void setProduct(String product) {
                this.product = product;
            }

            private String getRelease() {
                return release;
            }

            private void setRelease(String release) {
                this.release = release;
            }

            private String getSdk() {
                return sdk;
            }

            private void setSdk(String sdk) {
                this.sdk = sdk;
            }
        }

        /**
         * OS object; sdk is an int here, so it is written as a JSON number, while release stays a
         * string.
         */
        private class DeviceOSInfo {
            @SerializedName("release")
            private String release;

            @SerializedName("sdk")
            private int sdk;


            private String getRelease() {
                return release;
            }

            private void setRelease(String release) {
                this.release = release;
            }

            private int getSdk() {
                return sdk;
            }

            private void setSdk(int sdk) {
                this.sdk = sdk;
            }
        }

        /**
         * Carrier object holding the network operator name and the SIM operator code from
         * TelephonyManager.
         */
        private class DeviceCarrierInfo {
            @SerializedName("name")
            private String name;

            /**
             * Filled from getSimOperator, which returns the MCC followed by the MNC digits as one
             * string.
             */
            @SerializedName("mccmnc")
            private String mccmnc;


            private String getMccmnc() {
                return mccmnc;
            }

            private void setMccmnc(String mccmnc) {
                this.mccmnc = mccmnc;
            }

            private String getName() {
                return name;
            }

            private void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Display object. Pixel sizes and densityDpi are ints, while xdpi and ydpi are floats. For
         * example, a 1080 by 1920 screen at 480 dpi writes widthpx 1080, heightpx 1920 and
         * densityDpi 480.
         */
        private class DeviceDisplayInfo {
            @SerializedName("widthpx")
            private int widthpx;

            @SerializedName("heightpx")
            private int heightpx;

            @SerializedName("densityDpi")
            private int densityDpi;

            @SerializedName("xdpi")
            private float xdpi;

            @SerializedName("ydpi")
            private float ydpi;


            private int getWidthpx() {
                return widthpx;
            }

            private void setWidthpx(int widthpx) {
                this.widthpx = widthpx;
            }

            private int getHeightpx() {
                return heightpx;
            }

            private void setHeightpx(int heightpx) {
                this.heightpx = heightpx;
            }

            private int getDensityDpi() {
                return densityDpi;
            }

            private void setDensityDpi(int densityDpi) {
                this.densityDpi = densityDpi;
            }

            private float getXdpi() {
                return xdpi;
            }

            private void setXdpi(float xdpi) {
                this.xdpi = xdpi;
            }

            private float getYdpi() {
                return ydpi;
            }

            private void setYdpi(float ydpi) {
                this.ydpi = ydpi;
            }
        }

        /**
         * Top-level object sent as the body; each nested holder becomes a nested JSON object under
         * deviceModelInfo, deviceOSInfo, deviceCarrierInfo or deviceDisplayInfo.
         */
        private class AppDetails {

            @SerializedName("barcodeSdkVersion")
            private String barcodeSdkVersion;

            /**
             * Carries the OAuth token inside the body as well as in the Authorization header set
             * by the base class.
             */
            @SerializedName("access_token")
            private String access_token;

            @SerializedName("appId")
            private String appId;

            /**
             * An int, so the client's app version is written as a JSON number.
             */
            @SerializedName("appVer")
            private int appVer;

            @SerializedName("appKey")
            private String appKey;

            /**
             * Filled from BarcodeClient.getStaging.
             */
            @SerializedName("isTest")
            private boolean isTest;

            @SerializedName("deviceType")
            private String deviceType;

            @SerializedName("clientClock")
            private String clientClock;

            @SerializedName("clientAppInstallationId")
            private String clientAppInstallationId;

            @SerializedName("deviceModelInfo")
            private DeviceModelInfo deviceModelInfo;

            @SerializedName("deviceOSInfo")
            private DeviceOSInfo deviceOSInfo;

            @SerializedName("deviceCarrierInfo")
            private DeviceCarrierInfo deviceCarrierInfo;

            @SerializedName("deviceDisplayInfo")
            private DeviceDisplayInfo deviceDisplayInfo;


            private String getBarcodeSdkVersion() {
                return barcodeSdkVersion;
            }

            private void setBarcodeSdkVersion(String barcodeSdkVersion) {
                this.barcodeSdkVersion = barcodeSdkVersion;
            }

            private String getAccess_token() {
                return access_token;
            }

            private void setAccess_token(String accessToken) {
                this.access_token = accessToken;
            }

            private String getAppId() {
                return appId;
            }

            private void setAppId(String appId) {
                this.appId = appId;
            }

            private int getAppVer() {
                return appVer;
            }

            private void setAppVer(int appVer) {
                this.appVer = appVer;
            }

            private String getAppKey() {
                return appKey;
            }

            private void setAppKey(String appKey) {
                this.appKey = appKey;
            }

            private boolean getIsTest() {
                return isTest;
            }

            private void setIsTest(boolean isTest) {
                this.isTest = isTest;
            }

            private String getDeviceType() {
                return deviceType;
            }

            private void setDeviceType(String deviceType) {
                this.deviceType = deviceType;
            }

            private String getClientClock() {
                return clientClock;
            }

            private void setClientClock(String clientClock) {
                this.clientClock = clientClock;
            }

            private String getClientAppInstallationId() {
                return clientAppInstallationId;
            }

            private void setClientAppInstallationId(String clientAppInstallationId) {
                this.clientAppInstallationId = clientAppInstallationId;
            }

            private DeviceModelInfo getDeviceModelInfo() {
                return deviceModelInfo;
            }

            private void setDeviceModelInfo(DeviceModelInfo deviceModelInfo) {
                this.deviceModelInfo = deviceModelInfo;
            }

            private DeviceOSInfo getDeviceOSInfo() {
                return deviceOSInfo;
            }

            private void setDeviceOSInfo(DeviceOSInfo deviceOSInfo) {
                this.deviceOSInfo = deviceOSInfo;
            }

            private DeviceCarrierInfo getDeviceCarrierInfo() {
                return deviceCarrierInfo;
            }

            private void setDeviceCarrierInfo(DeviceCarrierInfo deviceCarrierInfo) {
                this.deviceCarrierInfo = deviceCarrierInfo;
            }

            private DeviceDisplayInfo getDeviceDisplayInfo() {
                return deviceDisplayInfo;
            }

            private void setDeviceDisplayInfo(DeviceDisplayInfo deviceDisplayInfo) {
                this.deviceDisplayInfo = deviceDisplayInfo;
            }

        }

        /**
         * Builds the body by filling each holder from Build constants, the telephony manager, the
         * stored display metrics and the client, then serializing AppDetails with a fresh Gson.
         * Gson leaves out fields whose value is null, so any String field left unset produces no
         * key, while unset primitives are written as 0 or false.
         */
        public String getDeviceCompatibilityPostParameters(BarcodeClient client) {
            DeviceModelInfo deviceModelInfo = new DeviceModelInfo();
            // Build constants describe the hardware and firmware of the running device, so they
            // are the same on every call.
            deviceModelInfo.setBrand(Build.BRAND);
            deviceModelInfo.setManufacturer(Build.MANUFACTURER);
            deviceModelInfo.setDevice(Build.DEVICE);
            deviceModelInfo.setDisplay(Build.DISPLAY);
            deviceModelInfo.setModel(Build.MODEL);
            deviceModelInfo.setProduct(Build.PRODUCT);

            DeviceOSInfo deviceOSInfo = new DeviceOSInfo();
            deviceOSInfo.setRelease(Build.VERSION.RELEASE);
            // SDK_INT is the numeric API level, and RELEASE is the human-readable version string.
            deviceOSInfo.setSdk(Build.VERSION.SDK_INT);

            DeviceCarrierInfo deviceCarrierInfo = new DeviceCarrierInfo();
            // Reads the manager captured by the most recent Builder constructor.
            deviceCarrierInfo.setName(telephonyManager.getNetworkOperatorName());
            deviceCarrierInfo.setMccmnc(telephonyManager.getSimOperator());

            DeviceDisplayInfo deviceDisplayInfo = new DeviceDisplayInfo();
            // Raw pixel counts as measured when this Builder was constructed.
            deviceDisplayInfo.setWidthpx(metrics.widthPixels);
            deviceDisplayInfo.setHeightpx(metrics.heightPixels);
            deviceDisplayInfo.setDensityDpi(metrics.densityDpi);
            deviceDisplayInfo.setXdpi(metrics.xdpi);
            deviceDisplayInfo.setYdpi(metrics.ydpi);

            AppDetails appDetails = new AppDetails();
            appDetails.setAccess_token(client.getAccessToken());
            appDetails.setAppId(client.getAppId());
            appDetails.setAppVer(client.getAppVersion());
            appDetails.setAppKey(client.getAppKey());
            appDetails.setIsTest(client.getStaging());
            appDetails.setDeviceType(DEVICE_TYPE);
            // Uses the same timestamp helper that BarcodeRequest uses for its client-clock field.
            appDetails.setClientClock(ClientClock.now());
            appDetails.setClientAppInstallationId(client.getAppInstallationId());
            // A fixed string that does not depend on the client.
            appDetails.setBarcodeSdkVersion("2.4.1");
            appDetails.setDeviceModelInfo(deviceModelInfo);
            appDetails.setDeviceOSInfo(deviceOSInfo);
            appDetails.setDeviceCarrierInfo(deviceCarrierInfo);
            appDetails.setDeviceDisplayInfo(deviceDisplayInfo);

            // Inner holder classes keep a hidden reference to Builder, but Gson skips synthetic
            // fields, so that reference never reaches the JSON.
            return new Gson().toJson(appDetails);
        }
    }
}

/*
 * Drives MainActivity's Flyer tab against the shared replacement server: the list per favourite
 * shop, thumbnail caching, PDF and JPG flyers, and opening a flyer by id. Before each test,
 * resetServer resets the server and clears, through reflection, the static caches that outlive a
 * test. startRegistered sets up to two favourites, drops the SDK's cached database helper,
 * registers and starts the activity. awaitFetch runs after each test so the list's background
 * fetch cannot answer on the next test's looper. The list is inspected through its adapter items.
 * Downloads and counts are checked through the server's "file" and ntflog requests.
 */
package jp.co.zalvelio.android.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import jp.co.zalvelio.android.app.application.DemoApp;
import jp.co.zalvelio.android.app.data.FlyerData;
import jp.co.zalvelio.android.app.data.FlyerShopData;
import jp.co.zalvelio.android.app.fragment.FlyerDetailFragment;
import jp.co.zalvelio.android.app.fragment.FlyerImageDetailFragment;
import jp.co.zalvelio.android.app.fragment.SpotDetailFragment;
import jp.co.zalvelio.android.app.fragment.SpotMenuFragment;
import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import jp.co.zalvelio.android.app.utils.ThumbnailImageRequest;
import stubs.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Flyer tab: list per favourite shop, download, PDF viewers, image zoom, open by id.
 */
@RunWith(RobolectricTestRunner.class)
public class FlyerJobsTest {

    /**
     * The part before "///" is the shop id that click("LM0001") matches against
     * FlyerShopData.shopId.
     */
    static final String SHINJUKU = "LM0001///ザルヴェリオ 新宿店";
    static final String SHIBUYA = "LM0002///ザルヴェリオ 渋谷店";
    /**
     * The one shared server instance. resetServer resets it for each test, because tests add and
     * remove its contents.
     */
    private ReplacementServer mServer;
    private MainActivity mActivity;

    @Before
    public void resetServer() throws Exception {
        mServer = ReplacementServer.shared();
        mServer.reset();
        // caches that outlive a test in the sandbox, bound to the last test's directories
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field thumbs = ThumbnailImageRequest.class.getDeclaredField("sDiskCache");
        thumbs.setAccessible(true);
        // The thumbnail disk cache is nulled so it is recreated for this test's files.
        thumbs.set(null, null);
    }

    /** The list's fetch ends before the next test (its thread would answer on the next test's looper). */
    @After
    public void awaitFetch() {
        AppTestSupport.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Registered with the BaaS (the SDK sends addpush once an FCM token is stored), favourites set, Flyer tab open. */
    static MainActivity startRegistered(String... favourites) throws Exception {
        PreferenceUtil.setRegisteredFavoriteShop(RuntimeEnvironment.getApplication(), true);
        // Missing favourites are stored as empty strings, so calling with no arguments leaves no
        // favourite shop.
        PreferenceUtil.setFavoriteShop1(RuntimeEnvironment.getApplication(), favourites.length > 0 ? favourites[0] : "");
        PreferenceUtil.setFavoriteShop2(RuntimeEnvironment.getApplication(), favourites.length > 1 ? favourites[1] : "");
        // the SDK's database helper outlives a test in the sandbox, bound to the last test's database
        Field helper = Class.forName("jp.co.pelvedex.baassdk.PosmobDbBase").getDeclaredField("sHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        AppTestSupport.registerWithBaaS();
        return AppTestSupport.start();
    }

    private List<Object> openFlyerTab(String... favourites) throws Exception {
        mActivity = startRegistered(favourites);
        mActivity.onChange("tab_flyer");
        // Waits for a FlyerData item, not just shop headers, which appear before their flyers.
        AppTestSupport.await(() -> items().stream().anyMatch(o -> o instanceof FlyerData));
        return items();
    }

    private ListView list() {
        return mActivity.findViewById(R.id.list_listview);
    }

    private List<Object> items() {
        List<Object> items = new ArrayList<>();
        ListView list = list();
        // Returns an empty list while the list view or its adapter is still absent, so items() can
        // be called inside await conditions.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    private void click(String id) {
        List<Object> items = items();
        for (int i = 0; i < items.size(); i++) {
            // Matches either a flyer by id or a shop header by shop id, then clicks its adapter
            // position without a view.
            if (items.get(i) instanceof FlyerData && ((FlyerData) items.get(i)).id.equals(id)
                    || items.get(i) instanceof FlyerShopData && ((FlyerShopData) items.get(i)).shopId.equals(id)) {
                list().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + id);
    }

    private int countFiles(String name, boolean ifModifiedSince) {
        int n = 0;
        for (JsonObject get : mServer.requests("file")) {
            // Counts file requests for this name whose if_modified_since field is present exactly
            // when the flag says so. A first download counts under false, and a conditional
            // request after a restart counts under true.
            if (get.get("name").getAsString().equals(name) && get.has("if_modified_since") == ifModifiedSince) n++;
        }
        return n;
    }

    /**
     * Depth-first search that returns the first visible instance. It reads child managers only of
     * added fragments.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    private String currentTab() {
        return ((TabHost) mActivity.findViewById(android.R.id.tabhost)).getCurrentTabTag();
    }

    @Test
    public void listShowsFavouriteShopsWithFlyersAndCachedThumbnails() throws Exception {
        // Items run in favourite order: the Shibuya header at 0 with its flyers after it,
        // including NBX.F0003 at 2, then the Shinjuku header at 3. A flyer's thumbName is the full
        // server URL of its thumbnail.
        List<Object> items = openFlyerTab(SHIBUYA, SHINJUKU);

        assertEquals("ザルヴェリオ 渋谷店", ((FlyerShopData) items.get(0)).shopName);
        assertEquals("ザルヴェリオ 新宿店", ((FlyerShopData) items.get(3)).shopName);
        assertEquals("NBX.F0003", ((FlyerData) items.get(2)).id);
        assertEquals(mServer.url("/files/thumbs/flyer_f0003.jpg"), ((FlyerData) items.get(2)).thumbName);
        // Each thumbnail is fetched once, without If-Modified-Since.
        AppTestSupport.await(() -> countFiles("thumbs/flyer_f0003.jpg", false) == 1
                && countFiles("flyer_f0002_thumb.jpg", false) == 1);

        // a new start asks again with If-Modified-Since; the 304 leaves the cached thumbnail shown
        mActivity = startRegistered(SHIBUYA, SHINJUKU);
        mActivity.onChange("tab_flyer");
        // The restarted list must send the conditional request and still show a bitmap in row 2.
        AppTestSupport.await(() -> countFiles("thumbs/flyer_f0003.jpg", true) == 1
                && list().getChildCount() > 2
                && ((ImageView) list().getChildAt(2).findViewById(R.id.imageThumb)).getDrawable() instanceof BitmapDrawable);

        // A shop header opens that shop's spot detail on the map tab. The search-start button
        // opens the spot menu.
        click("LM0001");
        AppTestSupport.await(() -> find(mActivity.getSupportFragmentManager(), SpotDetailFragment.class) != null);
        assertEquals("tab_map", currentTab());

        mActivity.onChange("tab_flyer");
        AppTestSupport.await(() -> list() != null && list().isShown());
        mActivity.findViewById(R.id.buttonSearchStart).performClick();
        AppTestSupport.await(() -> find(mActivity.getSupportFragmentManager(), SpotMenuFragment.class) != null);

        mActivity.onChange("tab_flyer");
        AppTestSupport.await(() -> list() != null && list().isShown());
        // Waits out the running fetch so the getlm count taken next is a stable baseline.
        awaitFetch();
        int getlm = mServer.requests("getlm").size();
        // Changed under the server's lock. A copy of F0003 under the new id F0004 makes the reload
        // show a flyer that was not there before.
        synchronized (mServer) {
            JsonObject flyer = mServer.tenants.get(DemoApp.BAAS_SDK_ID).contents.get("NBX.F0003").deepCopy();
            flyer.addProperty("pubmessageid", "NBX.F0004");
            mServer.tenants.get(DemoApp.BAAS_SDK_ID).contents.put("NBX.F0004", flyer);
        }
        mActivity.findViewById(R.id.reload).performClick();
        AppTestSupport.await(() -> items().stream().anyMatch(o -> o instanceof FlyerData && ((FlyerData) o).id.equals("NBX.F0004")));
        // The reload must have sent at least one more getlm request.
        assertTrue(mServer.requests("getlm").size() > getlm);
    }

    @Test
    public void noFavouriteShopShowsTheEmptyState() throws Exception {
        // With no favourites, the none text shows and the adapter holds no items.
        mActivity = startRegistered();
        mActivity.onChange("tab_flyer");
        AppTestSupport.await(() -> mActivity.findViewById(R.id.text_none) != null
                && mActivity.findViewById(R.id.text_none).getVisibility() == View.VISIBLE);
        assertTrue(items().isEmpty());
    }

    @Test
    public void pdfFlyerDownloadsOpensInAnExternalViewerAndCountsOnce() throws Exception {
        // A file with this flyer's name but another timestamp is deleted when the tab opens.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("pdf");
        File stale = new File(dir, "flyer_f0001_20250101000000.pdf");
        assertTrue(stale.createNewFile());
        openFlyerTab(SHINJUKU);
        assertFalse(stale.exists());

        click("NBX.F0001");
        AppTestSupport.await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        // The viewer gets a FileProvider content URI whose file name is built from the flyer id
        // and its timestamp, together with a read-permission grant.
        Intent viewer = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content://jp.co.zalvelio.android.app.fileprovider/pdf/flyer_f0001_20260110100000.pdf", viewer.getDataString());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(new File(dir, "flyer_f0001_20260110100000.pdf").length() > 0);
        // The first open is counted once with state 11, and the flyer's isNew flag is cleared.
        AppTestSupport.await(() -> AppTestSupport.counted("NBX.F0001", 11) == 1);
        assertFalse(((FlyerData) items().get(1)).isNew);

        click("NBX.F0001");
        AppTestSupport.await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        // A second open of the downloaded flyer adds no further count.
        assertEquals(1, AppTestSupport.counted("NBX.F0001", 11));

        // a reload keeps the downloaded file
        mActivity.findViewById(R.id.reload).performClick();
        awaitFetch();
        assertTrue(new File(dir, "flyer_f0001_20260110100000.pdf").exists());
    }

    private static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null unless the latest alert is a non-progress dialog that is showing, so waits can poll
        // it.
        return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void withoutPdfViewerTheDialogOffersTheInstallPageOrTheInAppViewer() throws Exception {
        openFlyerTab(SHINJUKU);
        // With activity checks on, starting an activity that nothing handles fails, so no PDF
        // viewer is found and the dialog appears. The checks are turned off before the positive
        // button so the install-page intent gets recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click("NBX.F0001");
        AppTestSupport.await(() -> alert() != null);
        AlertDialog dialog = alert();
        assertEquals(mActivity.getString(R.string.dialog_flyer_reader_install_message), shadowOf(dialog).getMessage().toString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        assertEquals(mActivity.getString(R.string.adobe_reader_install_url), shadowOf(mActivity).getNextStartedActivity().getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click("NBX.F0001");
        // A new dialog is required, distinct from the first. Its negative button opens the in-app
        // viewer, FlyerDetailFragment.
        AppTestSupport.await(() -> alert() != null && alert() != dialog);
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.await(() -> find(mActivity.getSupportFragmentManager(), FlyerDetailFragment.class) != null);
        WebView web = mActivity.findViewById(R.id.webView);
        String file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("pdf"), "flyer_f0001_20260110100000.pdf").getPath();
        // The in-app viewer loads the packed viewer page with the local PDF path as its file
        // parameter.
        assertEquals("file:///android_asset/pdfviewer/index.html?file=file://" + file, shadowOf(web).getLastLoadedUrl());
        // the packed assets hold that page and the pdf.js files it loads
        String html = new Scanner(mActivity.getAssets().open("pdfviewer/index.html"), "UTF-8").useDelimiter("\\A").next();
        for (String script : new String[] {"pdf.min.js", "pdf.worker.min.js"}) {
            assertTrue(html.contains(script));
            mActivity.getAssets().open("pdfviewer/" + script).close();
        }
        AppTestSupport.await(() -> AppTestSupport.counted("NBX.F0001", 11) == 1);

        // the viewer page (pdfviewer/index.html) reports the page count and each page it shows
        WebViewClient page = shadowOf(web).getWebViewClient();
        // The viewer page reports through sd_callback URLs. num_pages:3 shows "1 / 3", the arrow
        // buttons call the page's JavaScript, and current_page:2 shows "2 / 3".
        page.shouldOverrideUrlLoading(web, "sd_callback://num_pages:3");
        TextView pageText = mActivity.findViewById(R.id.textPage);
        assertEquals("1 / 3", pageText.getText().toString());
        mActivity.findViewById(R.id.buttonRight).performClick();
        assertEquals("javascript:onNextPage()", shadowOf(web).getLastLoadedUrl());
        page.shouldOverrideUrlLoading(web, "sd_callback://current_page:2");
        assertEquals("2 / 3", pageText.getText().toString());
        mActivity.findViewById(R.id.buttonLeft).performClick();
        assertEquals("javascript:onPrevPage()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void jpgFlyerOpensInTheImageViewerWithPinchZoom() throws Exception {
        openFlyerTab(SHINJUKU);
        click("NBX.F0002");
        AppTestSupport.await(() -> find(mActivity.getSupportFragmentManager(), FlyerImageDetailFragment.class) != null
                && ((ImageView) mActivity.findViewById(R.id.flyer_image)).getDrawable() != null);
        ImageView image = mActivity.findViewById(R.id.flyer_image);
        float[] before = new float[9];
        image.getImageMatrix().getValues(before);

        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100));
        // The second pointer's index, 1, is shifted into the action, so this is its pointer-down.
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200));
        // Each move spreads both fingers by 10 px on each axis. The distance grows from about 141
        // px, at (100,100)-(200,200), to about 283 px at (50,50)-(250,250), which is twice as far.
        // The assertion only needs the scale to grow more than 1.2 times.
        for (int i = 1; i <= 5; i++) {
            image.dispatchTouchEvent(touch(t + 20 * i, MotionEvent.ACTION_MOVE, 100 - 10 * i, 100 - 10 * i, 200 + 10 * i, 200 + 10 * i));
        }
        float[] after = new float[9];
        image.getImageMatrix().getValues(after);
        assertTrue(after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.2f);
        AppTestSupport.await(() -> AppTestSupport.counted("NBX.F0002", 11) == 1);
    }

    private static MotionEvent touch(long time, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer ids equal their indices, both x and y precision are 1, and the other fields are
        // 0.
        return MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void flyerOpensDirectlyByItsId() throws Exception {
        mActivity = startRegistered(SHINJUKU);
        // what a flyer row of SpotDetailFragment sends
        mActivity.onChange("tab_flyer", "child_top", new String[]{"NBX.F0001"}, null);

        AppTestSupport.await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        assertEquals("tab_flyer", currentTab());
        assertTrue(shadowOf(mActivity).getNextStartedActivity().getDataString().endsWith("/pdf/flyer_f0001_20260110100000.pdf"));
    }

    @Test
    public void failedDownloadShowsTheError() throws Exception {
        openFlyerTab(SHINJUKU);
        synchronized (mServer) {
            // Removing the flyer from the server makes its download fail. The error dialog shows,
            // no viewer starts and nothing is counted.
            mServer.tenants.get(DemoApp.BAAS_SDK_ID).contents.remove("NBX.F0001");
        }
        click("NBX.F0001");
        AppTestSupport.await(() -> alert() != null);
        assertEquals(mActivity.getString(R.string.dialog_flyer_error_getdata_message), shadowOf(alert()).getMessage().toString());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(0, AppTestSupport.counted("NBX.F0001", 11));
    }
}

package jp.co.zalvelio.android.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.zalvelio.android.app.utils.PreferenceUtil;
import stubs.server.ReplacementServer;

/**
 * Starts the program (not part of the test run: surefire picks only *Test classes):
 * <pre>mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false</pre>
 * The replacement server starts on 127.0.0.1 (the test application points the app at it), MainActivity starts
 * under Robolectric for a user who has registered a favourite shop of the server's data, on a device whose
 * token the BaaS SDK has registered; the first screen is printed (header, tabs, page) and drawn to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.shared();
        System.out.println("Replacement server: " + server.baseUrl());
        JsonObject shop = server.tenants.values().iterator().next().landmarks.values().iterator().next();
        PreferenceUtil.setFavoriteShop1(RuntimeEnvironment.getApplication(),
                shop.get("id").getAsString() + "///" + shop.get("name").getAsString());
        PreferenceUtil.setRegisteredFavoriteShop(RuntimeEnvironment.getApplication(), true);
        // the device token Play services would deliver; with it the BaaS SDK registers the device
        AppTestSupport.registerWithBaaS();

        MainActivity activity = AppTestSupport.start();
        long end = System.currentTimeMillis() + 3000;
        AppTestSupport.await(() -> System.currentTimeMillis() > end);

        // Robolectric's TabHost keeps the tab indicators beside the tab bar; put them in it, as on a device.
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        TabWidget tabWidget = tabHost.getTabWidget();
        while (tabHost.getChildCount() > 1) {
            View indicator = tabHost.getChildAt(1);
            tabHost.removeViewAt(1);
            indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            tabWidget.addView(indicator);
        }
        AppTestSupport.await(() -> true);

        System.out.println("Header: " + (activity.findViewById(R.id.imgTitle).isShown() ? "[logo] " : "")
                + texts(activity.findViewById(R.id.header)));
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            tabs.add((i == tabHost.getCurrentTab() ? "*" : "") + texts(tabWidget.getChildAt(i)));
        }
        System.out.println("Tabs: " + tabs + " (* = shown)");
        System.out.println("Page: " + texts(activity.findViewById(R.id.realtabcontent)));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** The texts shown in a view and its children. */
    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

/*
 * Holds typed references to the activity_main layout under a RelativeLayout root: a header, a
 * title image, another image view, text views, a spacer, a TabHost with its tab strip and content
 * frame, and a separate content frame. inflate builds the tree and passes it to bind. bind looks
 * up all twelve children in a fixed order, stops at the first one absent and throws an exception
 * that names it. A successful bind yields an unchanging holder whose public fields are all
 * non-null, so callers need no null checks on them.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout header;

    @NonNull
    public final ImageView imgTitle;

    @NonNull
    public final ImageView rakuten;

    @NonNull
    public final FrameLayout realtabcontent;

    @NonNull
    public final TextView reload;

    /**
     * Same object as rootView. It is taken by casting rather than by an id lookup, because the
     * lookup helper searches beneath the root, not the root itself.
     */
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final TextView setting;

    /**
     * Typed only as View, so only base View operations are available without a cast.
     */
    @NonNull
    public final View space;

    @NonNull
    public final RelativeLayout tabBarLayout;

    /**
     * Found by the framework id android.R.id.tabcontent rather than an app id, since TabHost.setup
     * locates its content frame and tab strip by these framework ids.
     */
    @NonNull
    public final FrameLayout tabcontent;

    @NonNull
    public final TabHost tabhost;

    @NonNull
    public final TabWidget tabs;

    @NonNull
    public final TextView textTitle;

    private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout header,
            @NonNull ImageView imgTitle, @NonNull ImageView rakuten, @NonNull FrameLayout realtabcontent,
            @NonNull TextView reload, @NonNull RelativeLayout root, @NonNull TextView setting, @NonNull View space,
            @NonNull RelativeLayout tabBarLayout, @NonNull FrameLayout tabcontent, @NonNull TabHost tabhost,
            @NonNull TabWidget tabs, @NonNull TextView textTitle) {
        this.rootView = rootView;
        this.header = header;
        this.imgTitle = imgTitle;
        this.rakuten = rakuten;
        this.realtabcontent = realtabcontent;
        this.reload = reload;
        this.root = root;
        this.setting = setting;
        this.space = space;
        this.tabBarLayout = tabBarLayout;
        this.tabcontent = tabcontent;
        this.tabhost = tabhost;
        this.tabs = tabs;
        this.textTitle = textTitle;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the inflated layout root as the return value while the parent, if
        // any, still shapes its layout params. The manual addView then attaches it only on
        // request, which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Each step stores the id before its lookup, so when a lookup returns null and the break
        // leaves the labeled block, id still holds that view's id. For example, if header and
        // imgTitle are found but rakuten is not, the message names rakuten's resource.
        int id;
        missingId: {
            id = R.id.header;
            RelativeLayout header = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.imgTitle;
            ImageView imgTitle = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imgTitle == null) {
                break missingId;
            }

            id = R.id.rakuten;
            ImageView rakuten = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (rakuten == null) {
                break missingId;
            }

            id = R.id.realtabcontent;
            FrameLayout realtabcontent = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (realtabcontent == null) {
                break missingId;
            }

            id = R.id.reload;
            TextView reload = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (reload == null) {
                break missingId;
            }

            // Taken here, between the lookups, purely by casting; a root of another type throws
            // ClassCastException before any later lookup runs.
            RelativeLayout root = (RelativeLayout) rootView;

            id = R.id.setting;
            TextView setting = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (setting == null) {
                break missingId;
            }

            id = R.id.space;
            View space = ViewBindings.findChildViewById(rootView, id);
            if (space == null) {
                break missingId;
            }

            id = R.id.tabBarLayout;
            RelativeLayout tabBarLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (tabBarLayout == null) {
                break missingId;
            }

            id = android.R.id.tabcontent;
            FrameLayout tabcontent = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (tabcontent == null) {
                break missingId;
            }

            // The TabHost is itself looked up as a child, so it sits below the root rather than
            // being the root.
            id = android.R.id.tabhost;
            TabHost tabhost = (TabHost) ViewBindings.findChildViewById(rootView, id);
            if (tabhost == null) {
                break missingId;
            }

            id = android.R.id.tabs;
            TabWidget tabs = (TabWidget) ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            id = R.id.textTitle;
            TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            return new ActivityMainBinding((RelativeLayout) rootView, header, imgTitle, rakuten, realtabcontent,
                    reload, root, setting, space, tabBarLayout, tabcontent, tabhost, tabs, textTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Holds typed references to the activity_store_web layout: a close image view, a frame container,
 * a header layout, a title image, a spacer view and the RelativeLayout root. inflate builds the
 * tree and passes it to bind. bind resolves five children in order and returns a complete holder
 * or throws, naming the first absent one.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class ActivityStoreWebBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppCompatImageView close;

    @NonNull
    public final FrameLayout fragmentStoreWeb;

    @NonNull
    public final RelativeLayout header;

    @NonNull
    public final ImageView imgTitle;

    /**
     * Same object as rootView, taken in bind by casting, not by a lookup.
     */
    @NonNull
    public final RelativeLayout root;

    /**
     * Typed as plain View, since bind keeps this lookup result uncast.
     */
    @NonNull
    public final View space;

    private ActivityStoreWebBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView close,
            @NonNull FrameLayout fragmentStoreWeb, @NonNull RelativeLayout header, @NonNull ImageView imgTitle,
            @NonNull RelativeLayout root, @NonNull View space) {
        this.rootView = rootView;
        this.close = close;
        this.fragmentStoreWeb = fragmentStoreWeb;
        this.header = header;
        this.imgTitle = imgTitle;
        this.root = root;
        this.space = space;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityStoreWebBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityStoreWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater gets false so it returns the layout root itself while still using the
        // parent for layout params. If attachToParent is true, parent must be non-null for the
        // addView that follows.
        View root = inflater.inflate(R.layout.activity_store_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityStoreWebBinding bind(@NonNull View rootView) {
        // id tracks the current lookup so the code after the labeled block can name the view that
        // was missing. For example, if close and fragment_store_web resolve but header does not,
        // the message names header's resource.
        int id;
        missingId: {
            id = R.id.close;
            AppCompatImageView close = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (close == null) {
                break missingId;
            }

            id = R.id.fragment_store_web;
            FrameLayout fragmentStoreWeb = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (fragmentStoreWeb == null) {
                break missingId;
            }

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

            RelativeLayout root = (RelativeLayout) rootView;

            id = R.id.space;
            // No cast is applied, so any view type carrying this id is accepted.
            View space = ViewBindings.findChildViewById(rootView, id);
            if (space == null) {
                break missingId;
            }

            return new ActivityStoreWebBinding((RelativeLayout) rootView, close, fragmentStoreWeb, header, imgTitle,
                    root, space);
        }
        // Reached only by a break; getResourceName converts the stored id into a readable name for
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Holds typed references to the views of the activity_login layout: a title text view and a frame
 * container under a RelativeLayout root. The two inflate methods build the view tree and pass it
 * to bind. bind resolves each child by id, then either returns a complete holder or throws an
 * exception that names the first absent view. A holder never changes after construction.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class ActivityLoginBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout fragmentContainer;

    /**
     * Same object as rootView; both are filled from the one cast in bind, and this one is exposed
     * publicly under the name root.
     */
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final TextView textTitle;

    private ActivityLoginBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout fragmentContainer,
            @NonNull RelativeLayout root, @NonNull TextView textTitle) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
        this.root = root;
        this.textTitle = textTitle;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false makes the inflater return the layout root itself rather than the parent,
        // which bind needs, while the parent still supplies layout params. Attaching is then done
        // by hand, so attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLoginBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.fragment_container;
            FrameLayout fragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            RelativeLayout root = (RelativeLayout) rootView;

            id = R.id.textTitle;
            TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            return new ActivityLoginBinding((RelativeLayout) rootView, fragmentContainer, root, textTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

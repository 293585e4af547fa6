/*
 * Wraps the adapter_all_stores_section layout, which binds no child views and only carries the
 * RelativeLayout root. inflate builds the tree and bind wraps it, so the holder is useful only
 * through getRoot.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.zalvelio.android.app.R;

/**
 * Declares no ViewBinding interface, so it cannot be passed where that type is expected.
 */
public final class AdapterAllStoresSectionBinding {
    @NonNull
    private final RelativeLayout rootView;

    private AdapterAllStoresSectionBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdapterAllStoresSectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdapterAllStoresSectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.adapter_all_stores_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdapterAllStoresSectionBinding bind(@NonNull View rootView) {
        // The explicit null check raises an exception labelled rootView. A non-null root of
        // another type instead fails at the cast below with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new AdapterAllStoresSectionBinding((RelativeLayout) rootView);
    }
}

/*
 * Holds typed references to the adapter_coupon_category_section layout: a description text view
 * and a section title text view under a RelativeLayout root. inflate builds the tree and passes it
 * to bind. bind resolves both children by id and either returns the holder or throws, naming the
 * first absent one.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class AdapterCouponCategorySectionBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView sectionTitle;

    private AdapterCouponCategorySectionBinding(@NonNull RelativeLayout rootView, @NonNull TextView description,
            @NonNull TextView sectionTitle) {
        this.rootView = rootView;
        this.description = description;
        this.sectionTitle = sectionTitle;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdapterCouponCategorySectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdapterCouponCategorySectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater return the layout root, with the parent only supplying
        // layout params. attachToParent true then needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.adapter_coupon_category_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdapterCouponCategorySectionBinding bind(@NonNull View rootView) {
        // Set before each lookup so the code after the labeled block names the missing view. If
        // description is found but section_title is not, the message names section_title.
        int id;
        missingId: {
            id = R.id.description;
            TextView description = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.section_title;
            TextView sectionTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (sectionTitle == null) {
                break missingId;
            }

            return new AdapterCouponCategorySectionBinding((RelativeLayout) rootView, description, sectionTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

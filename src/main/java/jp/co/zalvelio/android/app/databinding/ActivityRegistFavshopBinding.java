/*
 * Holds typed references to the views of the activity_regist_favshop layout: a title, three pick
 * text views and two buttons under a RelativeLayout root. inflate builds the view tree and passes
 * it to bind. bind resolves six children in a fixed order and stops at the first absent one with
 * an exception naming its resource. After construction the holder never changes, and every public
 * field is non-null.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class ActivityRegistFavshopBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button buttonCancel;

    /**
     * Typed as TextView, not Button, so only TextView methods are available here; the three pick
     * fields share this type.
     */
    @NonNull
    public final TextView buttonPick1;

    @NonNull
    public final TextView buttonPick2;

    @NonNull
    public final TextView buttonPick3;

    @NonNull
    public final Button buttonRegist;

    /**
     * Same object as rootView, set from the cast in bind rather than by a lookup.
     */
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final TextView textTitle;

    private ActivityRegistFavshopBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonCancel,
            @NonNull TextView buttonPick1, @NonNull TextView buttonPick2, @NonNull TextView buttonPick3,
            @NonNull Button buttonRegist, @NonNull RelativeLayout root, @NonNull TextView textTitle) {
        this.rootView = rootView;
        this.buttonCancel = buttonCancel;
        this.buttonPick1 = buttonPick1;
        this.buttonPick2 = buttonPick2;
        this.buttonPick3 = buttonPick3;
        this.buttonRegist = buttonRegist;
        this.root = root;
        this.textTitle = textTitle;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRegistFavshopBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRegistFavshopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // With false passed to the inflater, the parent only informs layout params and the new
        // layout root is returned. Attaching happens in the next step, which needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_regist_favshop, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityRegistFavshopBinding bind(@NonNull View rootView) {
        // id records the id being looked up at each step, so the code after the labeled block can
        // turn it into a resource name for the message. For example, a missing buttonPick2, after
        // buttonCancel and buttonPick1 are found, yields its name.
        int id;
        missingId: {
            id = R.id.buttonCancel;
            Button buttonCancel = (Button) ViewBindings.findChildViewById(rootView, id);
            if (buttonCancel == null) {
                break missingId;
            }

            id = R.id.buttonPick1;
            TextView buttonPick1 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (buttonPick1 == null) {
                break missingId;
            }

            id = R.id.buttonPick2;
            TextView buttonPick2 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (buttonPick2 == null) {
                break missingId;
            }

            id = R.id.buttonPick3;
            TextView buttonPick3 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (buttonPick3 == null) {
                break missingId;
            }

            id = R.id.buttonRegist;
            Button buttonRegist = (Button) ViewBindings.findChildViewById(rootView, id);
            if (buttonRegist == null) {
                break missingId;
            }

            // A root that is not a RelativeLayout throws ClassCastException here, after the five
            // earlier lookups have run.
            RelativeLayout root = (RelativeLayout) rootView;

            id = R.id.textTitle;
            TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            return new ActivityRegistFavshopBinding((RelativeLayout) rootView, buttonCancel, buttonPick1, buttonPick2,
                    buttonPick3, buttonRegist, root, textTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

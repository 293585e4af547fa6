/*
 * Holds typed references to the views of the activity_regist_member layout under a LinearLayout
 * root: a title, year, month and day text views, a postcode field, a radio group with two radio
 * buttons, and two buttons. inflate creates the tree and passes it to bind. bind resolves ten
 * children in a fixed order and either builds the holder or throws, naming the first child it
 * could not find. Each public field is final and non-null once built.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class ActivityRegistMemberBinding implements ViewBinding {
    /**
     * No separate public root field exists here, unlike several of the other bindings, so callers
     * reach the root only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button buttonCancel;

    /**
     * The year, month and day entries are TextViews rather than Buttons, so only TextView and View
     * methods apply to them.
     */
    @NonNull
    public final TextView buttonDay;

    @NonNull
    public final TextView buttonMonth;

    @NonNull
    public final Button buttonRegist;

    @NonNull
    public final TextView buttonYear;

    @NonNull
    public final EditText editPostcode;

    @NonNull
    public final RadioButton radioFemale;

    /**
     * Looked up independently of radioFemale and radioMale; bind does not check that those two
     * buttons sit inside this group.
     */
    @NonNull
    public final RadioGroup radioGroupGender;

    @NonNull
    public final RadioButton radioMale;

    @NonNull
    public final TextView textTitle;

    private ActivityRegistMemberBinding(@NonNull LinearLayout rootView, @NonNull Button buttonCancel,
            @NonNull TextView buttonDay, @NonNull TextView buttonMonth, @NonNull Button buttonRegist,
            @NonNull TextView buttonYear, @NonNull EditText editPostcode, @NonNull RadioButton radioFemale,
            @NonNull RadioGroup radioGroupGender, @NonNull RadioButton radioMale, @NonNull TextView textTitle) {
        this.rootView = rootView;
        this.buttonCancel = buttonCancel;
        this.buttonDay = buttonDay;
        this.buttonMonth = buttonMonth;
        this.buttonRegist = buttonRegist;
        this.buttonYear = buttonYear;
        this.editPostcode = editPostcode;
        this.radioFemale = radioFemale;
        this.radioGroupGender = radioGroupGender;
        this.radioMale = radioMale;
        this.textTitle = textTitle;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRegistMemberBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRegistMemberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false returns the inflated layout root instead of the parent, with the parent
        // still used for layout params. attachToParent true then needs a non-null parent for
        // addView.
        View root = inflater.inflate(R.layout.activity_regist_member, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityRegistMemberBinding bind(@NonNull View rootView) {
        // id is reassigned before every lookup, so after a break it names the view that was
        // missing. For instance, if only textTitle is absent, all nine earlier lookups succeed and
        // the message names textTitle.
        int id;
        missingId: {
            id = R.id.buttonCancel;
            Button buttonCancel = (Button) ViewBindings.findChildViewById(rootView, id);
            if (buttonCancel == null) {
                break missingId;
            }

            id = R.id.buttonDay;
            TextView buttonDay = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (buttonDay == null) {
                break missingId;
            }

            id = R.id.buttonMonth;
            TextView buttonMonth = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (buttonMonth == null) {
                break missingId;
            }

            id = R.id.buttonRegist;
            Button buttonRegist = (Button) ViewBindings.findChildViewById(rootView, id);
            if (buttonRegist == null) {
                break missingId;
            }

            id = R.id.buttonYear;
            TextView buttonYear = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (buttonYear == null) {
                break missingId;
            }

            id = R.id.editPostcode;
            EditText editPostcode = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (editPostcode == null) {
                break missingId;
            }

            id = R.id.radioFemale;
            RadioButton radioFemale = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (radioFemale == null) {
                break missingId;
            }

            id = R.id.radioGroupGender;
            RadioGroup radioGroupGender = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
            if (radioGroupGender == null) {
                break missingId;
            }

            id = R.id.radioMale;
            RadioButton radioMale = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (radioMale == null) {
                break missingId;
            }

            id = R.id.textTitle;
            TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            // The cast to LinearLayout happens only here, after all ten lookups, so a root of the
            // wrong type fails with ClassCastException after the lookups rather than before.
            return new ActivityRegistMemberBinding((LinearLayout) rootView, buttonCancel, buttonDay, buttonMonth,
                    buttonRegist, buttonYear, editPostcode, radioFemale, radioGroupGender, radioMale, textTitle);
        }
        // getResourceName turns the numeric id into its full resource name, so the exception text
        // identifies the view without the caller knowing ids.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

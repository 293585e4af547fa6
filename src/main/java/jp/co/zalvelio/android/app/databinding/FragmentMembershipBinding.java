/*
 * Holds direct references to the views of the fragment_membership layout, so callers read them as
 * fields instead of looking each one up. The layout is a LinearLayout root holding one button, two
 * images, four texts and a point-history layout. Both inflate overloads build the view tree and
 * pass it to bind. bind looks up all eight children in a fixed order and either returns a filled
 * binding or throws, naming the first id it could not find. Every field is final and set once by
 * the private constructor, so a binding never changes after creation.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class FragmentMembershipBinding {
  /**
   * Outermost view of the layout, reachable from outside only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnChangeMemberInfo;

  @NonNull
  public final ImageView imageMemberCard;

  @NonNull
  public final TextView labelMembershipNumber;

  @NonNull
  public final ImageView memnbershipImgBarcode;

  @NonNull
  public final LinearLayout pointHistory;

  @NonNull
  public final TextView textMembershipNumber;

  @NonNull
  public final TextView textPoint;

  @NonNull
  public final TextView textPointExpiredDate;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no field is ever null.
   */
  private FragmentMembershipBinding(@NonNull LinearLayout rootView, @NonNull Button btnChangeMemberInfo,
      @NonNull ImageView imageMemberCard, @NonNull TextView labelMembershipNumber,
      @NonNull ImageView memnbershipImgBarcode, @NonNull LinearLayout pointHistory,
      @NonNull TextView textMembershipNumber, @NonNull TextView textPoint,
      @NonNull TextView textPointExpiredDate) {
    this.rootView = rootView;
    this.btnChangeMemberInfo = btnChangeMemberInfo;
    this.imageMemberCard = imageMemberCard;
    this.labelMembershipNumber = labelMembershipNumber;
    this.memnbershipImgBarcode = memnbershipImgBarcode;
    this.pointHistory = pointHistory;
    this.textMembershipNumber = textMembershipNumber;
    this.textPoint = textPoint;
    this.textPointExpiredDate = textPointExpiredDate;
  }

  /**
   * Returns the view to display or attach; every public field is a view inside it.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes have no container to resolve against;
   * use the three-argument form when the container is known.
   */
  @NonNull
  public static FragmentMembershipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMembershipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply layout parameters; attaching is left to the step
    // below.
    View root = inflater.inflate(R.layout.fragment_membership, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    // A freshly inflated tree goes through the same checks as a view inflated elsewhere and handed
    // to bind.
    return bind(root);
  }

  @NonNull
  public static FragmentMembershipBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // id is reassigned before each lookup, so after a break it holds the one that failed; if only
    // text_point is missing, the first six lookups succeed and the break leaves id equal to
    // R.id.text_point.
    missingId: {
      id = R.id.btn_change_member_info;
      // findChildViewById searches the views inside rootView, not rootView itself, and gives null
      // when none has the id.
      Button btnChangeMemberInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeMemberInfo == null) {
        break missingId;
      }

      id = R.id.image_member_card;
      ImageView imageMemberCard = ViewBindings.findChildViewById(rootView, id);
      if (imageMemberCard == null) {
        break missingId;
      }

      id = R.id.label_membership_number;
      TextView labelMembershipNumber = ViewBindings.findChildViewById(rootView, id);
      if (labelMembershipNumber == null) {
        break missingId;
      }

      id = R.id.memnbership_img_barcode;
      ImageView memnbershipImgBarcode = ViewBindings.findChildViewById(rootView, id);
      if (memnbershipImgBarcode == null) {
        break missingId;
      }

      id = R.id.point_history;
      LinearLayout pointHistory = ViewBindings.findChildViewById(rootView, id);
      if (pointHistory == null) {
        break missingId;
      }

      id = R.id.text_membership_number;
      TextView textMembershipNumber = ViewBindings.findChildViewById(rootView, id);
      if (textMembershipNumber == null) {
        break missingId;
      }

      id = R.id.text_point;
      TextView textPoint = ViewBindings.findChildViewById(rootView, id);
      if (textPoint == null) {
        break missingId;
      }

      id = R.id.text_point_expired_date;
      TextView textPointExpiredDate = ViewBindings.findChildViewById(rootView, id);
      if (textPointExpiredDate == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here rather than the missing-view error.
      return new FragmentMembershipBinding((LinearLayout) rootView, btnChangeMemberInfo,
          imageMemberCard, labelMembershipNumber, memnbershipImgBarcode, pointHistory,
          textMembershipNumber, textPoint, textPointExpiredDate);
    }
    // getResourceName returns the full name, such as "jp.co.zalvelio.android.app:id/text_point", so
    // the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

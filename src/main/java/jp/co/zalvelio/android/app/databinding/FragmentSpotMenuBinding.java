/*
 * Binds the spot search menu layout: a ScrollView root with three Buttons, an ImageButton and an
 * EditText for the search text. inflate builds the views and passes the root to bind. bind
 * resolves the five children in a fixed order and throws at the first missing one. Otherwise it
 * hands all of them to the private constructor. Callers read the public fields to attach listeners
 * and read input, and use getRoot for the top view.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final  class FragmentSpotMenuBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonAreaSearch;

  @NonNull
  public final Button buttonMapSearch;

  @NonNull
  public final Button buttonNearSearch;

  @NonNull
  public final ImageButton buttonSearch;

  /**
   * Typed as EditText, so callers can read the entered text directly without a cast.
   */
  @NonNull
  public final EditText editSearch;

  private FragmentSpotMenuBinding(@NonNull ScrollView rootView,
      @NonNull Button buttonAreaSearch, @NonNull Button buttonMapSearch,
      @NonNull Button buttonNearSearch, @NonNull ImageButton buttonSearch,
      @NonNull EditText editSearch) {
    this.rootView = rootView;
    this.buttonAreaSearch = buttonAreaSearch;
    this.buttonMapSearch = buttonMapSearch;
    this.buttonNearSearch = buttonNearSearch;
    this.buttonSearch = buttonSearch;
    this.editSearch = editSearch;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSpotMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSpotMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the layout root because attaching is disabled here. The parent only
    // shapes layout params unless attachToParent asks for addView below.
    View root = inflater.inflate(R.layout.fragment_spot_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing ID can throw with the root already in the
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentSpotMenuBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out of the block and reports the missing view's ID.
    int id;
    missingId: {
      // The three Buttons are looked up before the ImageButton and the EditText. The first missing
      // one in this order is the one reported. For example, if both buttonMapSearch and editSearch
      // are absent, the message names buttonMapSearch.
      id = R.id.buttonAreaSearch;
      Button buttonAreaSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonAreaSearch == null) {
        break missingId;
      }

      id = R.id.buttonMapSearch;
      Button buttonMapSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonMapSearch == null) {
        break missingId;
      }

      id = R.id.buttonNearSearch;
      Button buttonNearSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonNearSearch == null) {
        break missingId;
      }

      id = R.id.buttonSearch;
      ImageButton buttonSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearch == null) {
        break missingId;
      }

      id = R.id.editSearch;
      EditText editSearch = ViewBindings.findChildViewById(rootView, id);
      if (editSearch == null) {
        break missingId;
      }

      // Runs only when all five lookups found a view. The root is cast to ScrollView only here, so
      // a wrong root type fails at this point.
      return new FragmentSpotMenuBinding((ScrollView) rootView, buttonAreaSearch, buttonMapSearch,
          buttonNearSearch, buttonSearch, editSearch);
    }
    // Resolves the failing ID to its resource name for the message, such as one ending in
    // id/editSearch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the activity_lottery layout, whose only bound child is a WebView under
 * a LinearLayout root. inflate builds the tree and hands it to bind. bind either returns a binding
 * or throws when the WebView is absent.
 */
package jp.co.zalvelio.android.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.zalvelio.android.app.R;

public final class ActivityLotteryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final WebView activityLotteryAnime;

    private ActivityLotteryBinding(@NonNull LinearLayout rootView, @NonNull WebView activityLotteryAnime) {
        this.rootView = rootView;
        this.activityLotteryAnime = activityLotteryAnime;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLotteryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLotteryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_lottery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLotteryBinding bind(@NonNull View rootView) {
        // id keeps the id last tried, so after a break out of the labeled block the thrown message
        // can name the missing view through its resource name.
        int id;
        missingId: {
            id = R.id.activity_lottery_anime;
            WebView activityLotteryAnime = (WebView) ViewBindings.findChildViewById(rootView, id);
            if (activityLotteryAnime == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the given root is not a LinearLayout, so bind
            // only fits views whose root has that type.
            return new ActivityLotteryBinding((LinearLayout) rootView, activityLotteryAnime);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

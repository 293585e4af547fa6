/*
 * Sizes up to four edge views inside a root view to match the window insets, so strips can sit
 * under the system bars and display cutout. The public overloads fill in a default inset mask and
 * the default view IDs. The last overload then looks up the views once, wraps each in a holder,
 * and installs an insets listener on the root that resizes them whenever insets are dispatched.
 */
package jp.co.zalvelio.android.app.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class EdgeViewUtil {

	public static void setEdgeInset(Window pWindow, final View pRoot) {
		// The default mask combines system bars and display cutout, so each side takes the larger
		// of the two insets.
		setEdgeInset(pWindow, WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout(), pRoot);
	}

	public static void setEdgeInset(Window pWindow, final int typeMask, final View pRoot) {
		setEdgeInset(pWindow, typeMask, pRoot, EdgeViewIDs.getDefault());
	}

	/**
	 * 縁のビューとそのレイアウトパラメータを保持するクラスです。
	 *
	 */
	private static class EdgeViewHolder {

		final View view;
		final ViewGroup.LayoutParams layoutParams;

		EdgeViewHolder(View view) {
			this.view = view;
			// Layout params are captured once here and reused. A view missing from the root gives
			// null, and every later resize for it is skipped.
			this.layoutParams = (view == null) ? null : view.getLayoutParams();
		}

		void setHeight(final int pHeight) {
			if (view != null && layoutParams != null) {
				layoutParams.height = pHeight;
				view.setLayoutParams(layoutParams);
			}
		}

		void setWidth(final int pWidth) {
			if (view != null && layoutParams != null) {
				layoutParams.width = pWidth;
				view.setLayoutParams(layoutParams);
			}
		}
	}


	public static void setEdgeInset(Window pWindow, final int typeMask, final View pRoot, EdgeViewIDs pEdgeViewIDs) {

		final EdgeViewHolder left = new EdgeViewHolder(pRoot.findViewById(pEdgeViewIDs.left));
		final EdgeViewHolder top = new EdgeViewHolder(pRoot.findViewById(pEdgeViewIDs.top));
		final EdgeViewHolder right = new EdgeViewHolder(pRoot.findViewById(pEdgeViewIDs.right));
		final EdgeViewHolder bottom = new EdgeViewHolder(pRoot.findViewById(pEdgeViewIDs.bottom));

		pWindow.setNavigationBarContrastEnforced(false);

		ViewCompat.setOnApplyWindowInsetsListener(pRoot, (view, insets) -> {

			final Insets systemBar = insets.getInsets(typeMask);

			//左側の縁
			left.setWidth(systemBar.left);
			top.setHeight(systemBar.top);
			//右側の縁
			right.setWidth(systemBar.right);
			bottom.setHeight(systemBar.bottom);

			// Returning CONSUMED keeps the insets from reaching the root's children, so they are
			// laid out as if no system bars overlapped them.
			return WindowInsetsCompat.CONSUMED;
		});

	}
}

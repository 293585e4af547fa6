/*
 * Holds the resource IDs of four edge views, one per side, in final fields; getDefault fills them
 * from the edgeLeft, edgeTop, edgeRight and edgeBottom IDs.
 */
package jp.co.zalvelio.android.app.utils;

import jp.co.zalvelio.android.app.R;

/**
 * 縁のビューのIDを保持するクラスです。
 */
public class EdgeViewIDs {

	public final int left;
	public final int top;
	public final int right;
	public final int bottom;

	public EdgeViewIDs(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * The edge views of layout edge.
	 */
	public static EdgeViewIDs getDefault() {
		return new EdgeViewIDs(R.id.edgeLeft, R.id.edgeTop, R.id.edgeRight, R.id.edgeBottom);
	}
}

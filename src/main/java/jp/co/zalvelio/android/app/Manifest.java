/*
 * Declares permission names as string constants so code can refer to them by field.
 */
package jp.co.zalvelio.android.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.zalvelio.android.app.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "jp.co.pelvedex.android.spotshare.permission.MAPS_RECEIVE";
    }
}

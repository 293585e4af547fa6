package jp.co.zalvelio.android.app.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Menu image over the full width of the menu, as high as its image's aspect ratio gives.
 */
public class FullWidthMenuImageView extends AspectRatioImageView {

    public FullWidthMenuImageView(Context context) {
        super(context);
    }

    public FullWidthMenuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

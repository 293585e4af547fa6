/*
 * ImageButton that drops to 30% opacity on setEnabled(false) and returns to full opacity on
 * setEnabled(true).
 */
package jp.co.zalvelio.android.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton drawn faded while disabled.
 */
public class AlphaImageButton extends ImageButton {

    private static final float DISABLED_ALPHA = 0.3f;

    public AlphaImageButton(Context context) {
        super(context);
    }

    public AlphaImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha applies to the whole view, so the background and the image fade together.
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}

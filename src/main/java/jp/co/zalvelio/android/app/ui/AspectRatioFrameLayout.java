/*
 * FrameLayout that turns the width it is offered into an exact height, width divided by
 * app:aspectRatio, before its children are measured.
 */
package jp.co.zalvelio.android.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.zalvelio.android.app.R;

/**
 * FrameLayout whose height follows its width by the ratio app:aspectRatio (width / height). Without a ratio it
 * measures as a plain FrameLayout.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    private final float mAspectRatio;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout);
        // 0 when the attribute is missing, which turns the ratio off in onMeasure.
        mAspectRatio = a.getFloat(R.styleable.AspectRatioFrameLayout_aspectRatio, 0f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width gives no size to work from, so the specs are used as given. For
        // example, width 360 with ratio 1.5 gives an exact height of 240, and the parent's height
        // limit is ignored.
        if (mAspectRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width / mAspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

package jp.co.zalvelio.android.app.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Banner pager of the old top header (layout list_top_header); no screen shows that header now.
 */
public class AutoLoopViewPager extends ViewPager {

    public AutoLoopViewPager(Context context) {
        super(context);
    }

    public AutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A LinearLayout for a point card that inflates its own layout into itself. It shows a barcode
 * image with its number in spaced groups and toggles a warning view and a beginner-limit view.
 * Clicks on refresh, the warning and the beginner-limit view go to the BarcodeFragment given to
 * setPresenter, whose fields are read and written directly. Until setPresenter is called, every
 * click does nothing. onMeasure limits the width to the styled maximum.
 */
package jp.co.valvilio.point.view.barcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.valvilio.point.model.beginnerlimit.Level1;
import jp.co.valvilio.pointpartner.partnersdk.R;

public class RPCPointCardLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Null until setPresenter is called, so each click branch checks it before use.
     */
    private BarcodeFragment presenter;

    /**
     * Pixel cap read from the rpcsdk_maxWidth attribute. The default 0 means no cap.
     */
    private final int maxWidth;

    private final RPCBarcodeView barcodeView;

    private final TextView barcodeNumber;

    private final View warningView;

    private final View beginnerLimitView;

    private final TextView beginnerLimitMessage;

    public RPCPointCardLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.RPCSDKBoundedBarcodeView);
        this.maxWidth = attributes.getDimensionPixelSize(R.styleable.RPCSDKBoundedBarcodeView_rpcsdk_maxWidth, 0);
        // A TypedArray must be recycled once read, so the width is taken out first.
        attributes.recycle();
        // With attachToRoot true, the inflated views become children of this layout, so the
        // findViewById calls below depend on this step running first.
        LayoutInflater.from(context).inflate(R.layout.rpcsdk_pointcard_layout, this, true);
        this.barcodeView = findViewById(R.id.rpdsdk_barcode_image);
        this.barcodeNumber = findViewById(R.id.barcode_number);
        findViewById(R.id.rpcsdk_pointcard_refresh).setOnClickListener(this);
        this.warningView = findViewById(R.id.rpcsdk_barcode_point_card_warning);
        this.warningView.setOnClickListener(this);
        this.beginnerLimitView = findViewById(R.id.rpcsdk_barcode_point_beginner_limit);
        this.beginnerLimitView.setOnClickListener(this);
        this.beginnerLimitMessage = findViewById(R.id.rpcsdk_barcode_point_beginner_limit_message);
    }

    public final void setBeginnerLimitVisibility(int visibility) {
        this.beginnerLimitView.setVisibility(visibility);
    }

    /**
     * Each complete block of four characters gets four spaces after it, and trailing whitespace is
     * then trimmed. For example, 12345678901 shows as 1234, four spaces, 5678, four spaces, 901,
     * and 12345678 loses its final spacer. A null number leaves the text null.
     */
    public final void setBarcodeNumber(String number) {
        String spacedNumber;
        if (number == null) {
            spacedNumber = null;
        } else {
            // Groups the number in blocks of four characters for display.
            spacedNumber = number.replaceAll(".{4}", "$0    ").replaceAll("\\s+$", "");
        }
        this.barcodeNumber.setText(spacedNumber);
        // The barcode image gets the raw number without spaces, which may be null.
        this.barcodeView.setBarcode(number);
    }

    public final void setPresenter(BarcodeFragment barcodeFragment) {
        this.presenter = barcodeFragment;
    }

    public final void setWarningVisible(boolean pointsUsable) {
        // true sets INVISIBLE, which keeps the view's space. false sets VISIBLE.
        this.warningView.setVisibility(pointsUsable ? View.INVISIBLE : View.VISIBLE);
    }

    public final void setWarningVisibility(int visibility) {
        this.warningView.setVisibility(visibility);
    }

    public final void setBeginnerLimitMessage(String message) {
        this.beginnerLimitMessage.setText(message);
    }

    @Override
    public final void onClick(View view) {
        BarcodeFragment fragment;
        int id = view.getId();
        if (id == R.id.rpcsdk_pointcard_refresh) {
            fragment = this.presenter;
            // A refresh click is ignored when the fragment's preferences report refresh as
            // blocked.
            if (fragment != null && !fragment.preferences.isRefreshBlocked()) {
                // Any refreshRunnable already posted to the fragment's handler is removed before
                // the load starts.
                fragment.handler.removeCallbacks(fragment.refreshRunnable);
                // When the fragment is not visible it is also marked refreshPending. The load then
                // runs either way, and pendingRefresh is set only after loadBarcodeData(true)
                // returns.
                if (!fragment.visible) {
                    fragment.refreshPending = true;
                }
                fragment.loadBarcodeData(true);
                fragment.pendingRefresh = true;
            }
        } else if (id == R.id.rpcsdk_barcode_point_card_warning) {
            fragment = this.presenter;
            if (fragment != null) {
                fragment.showPointsNotUsableDialog(false);
            }
        } else if (id == R.id.rpcsdk_barcode_point_beginner_limit && (fragment = this.presenter) != null) {
            // level1Limit takes precedence when it is non-null. Otherwise level2Limit is passed,
            // even if it is null.
            Level1 level1 = fragment.level1Limit;
            if (level1 != null) {
                fragment.showSecondaryDialog(level1);
            } else {
                fragment.showSecondaryDialog(fragment.level2Limit);
            }
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthLimit;
        // Caps the width at the styled maximum, if one is set.
        if (View.MeasureSpec.getSize(widthMeasureSpec) > (widthLimit = this.maxWidth) && widthLimit > 0) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthLimit, View.MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

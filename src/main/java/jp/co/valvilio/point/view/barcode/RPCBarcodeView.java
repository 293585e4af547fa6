/*
 * Draws a number as a CODE_128 barcode with ZXing, stretched to the view's bounds by FIT_XY.
 * setBarcode encodes the number, turns each matrix cell into a black or white pixel and shows the
 * bitmap. An encoding failure clears the image, just as a null or empty number does.
 */
package jp.co.valvilio.point.view.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws the card number as a CODE_128 barcode. null or an empty number clears the image.
 */
public class RPCBarcodeView extends AppCompatImageView {

    public RPCBarcodeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setScaleType(ScaleType.FIT_XY);
    }

    public final void setBarcode(String number) {
        if (number == null || number.isEmpty()) {
            setImageBitmap(null);
            return;
        }
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(number, BarcodeFormat.CODE_128, 600, 150);
            // The bitmap is sized from the matrix, since ZXing may return a wider matrix than the
            // 600 × 150 asked for.
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            setImageBitmap(bitmap);
        } catch (WriterException e) {
            setImageBitmap(null);
        }
    }
}

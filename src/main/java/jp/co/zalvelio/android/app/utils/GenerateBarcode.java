/*
 * Renders text as a barcode bitmap with ZXing. The text is encoded into a bit matrix of the
 * requested format and size, and each set bit becomes a black ARGB pixel and each clear bit a
 * white one. guessAppropriateEncoding decides whether a UTF-8 character-set hint is passed to the
 * encoder.
 */
package jp.co.zalvelio.android.app.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class GenerateBarcode {

	private static final int WHITE = 0xFFFFFFFF; // 白
	private static final int BLACK = 0xFF000000; // 黒

	/**
	 *
	 * @param contents
	 *            表示させたいデータ
	 * @param format
	 *            作成するバーコードフォーマット
	 *            (QRコードなど表示させたい種類のフォーマットをGoogle提供BarcodeFormatに合わせる
	 * @param desiredWidth
	 *            幅(px)
	 * @param desiredHeight
	 *            高さ(px)
	 * */
	public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {
		if (contents == null) {
			return null;
		}
		// Hints stay null unless some character needs UTF-8, which leaves the writer's default
		// character set for text that fits in one byte per char.
		Map<EncodeHintType, Object> hints = null;
		String encoding = guessAppropriateEncoding(contents);
		if (encoding != null) {
			hints = new EnumMap<>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result;
		try {
			result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
		} catch (IllegalArgumentException iae) {
			// Content that the chosen format rejects gives null, as does null content, while
			// WriterException still propagates to the caller.
			return null;
		}
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Pixels are stored row-major, so row y starts at y * width. For example, in a
			// 100-wide matrix, point (3, 2) lands at index 203.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/*
	 * 2バイト文字使用の場合UTF-8に変更する
	 */
	public static String guessAppropriateEncoding(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			// Any char above 0xFF lies outside ISO-8859-1, so a single such char is enough to
			// switch to UTF-8.
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}
}

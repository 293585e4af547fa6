/*
 * Wraps android.util.Log so that debug, info, verbose and warn output appears only when
 * ApplicationUtil.isDebuggable() is true, while error output is always written. Caller names come
 * from the current thread's stack trace: getStackTraceElement skips a fixed number of frames, and
 * getSimpleClassName strips the package. hexDump and toUpperDoubleHexString format bytes as
 * two-digit uppercase hex.
 */
package jp.co.zalvelio.android.app.utils;

import android.util.Log;

import java.util.Locale;

public class LogUtil {
	private static final char PERIOD = '.';
	private static final String START = "[START]:";
	private static final String END = "[END]:";

	/**
	 * debug log
	 *
	 * @param tag
	 * @param msg
	 */
	public static void d(final String tag, final String msg) {
		// The debug, info, verbose and warn methods all return early in non-debuggable builds. The
		// caller has still built the message string, but it is never written.
		if (!ApplicationUtil.isDebuggable()) {
			return;
		}
		Log.d(tag, msg);
	}

	/**
	 * error log
	 *
	 * @param tag
	 * @param msg
	 */
	public static void e(final String tag, final String msg) {
		// 本番環境でもエラーログは出力させる
		Log.e(tag, msg);
	}

	/**
	 * 現在のthis classの名前を取得する
	 *
	 * @return
	 */
	public static String getCurrentClassName() {
		return getSimpleClassName(getStackTraceElement(1).getClassName()); // ローカル変数とする
																			// 2階層の場合index=1とする
	}

	/**
	 * 現在のthis methodの名前を取得する
	 *
	 * @return
	 */
	public static String getCurrentMethodName() {
		return getStackTraceElement(1).getMethodName(); // ローカル変数とする 2階層の場合index=1とする
	}


	/**
	 * 引数から、enclosing classのsimple class名を取得する
	 *
	 * @param className
	 * @return simpleClassName
	 */
	private static String getSimpleClassName(final String className) {
		String simpleClassName = null;
		if (className != null) {
			// With no period, as for a class in the default package, the whole name is kept.
			// "a.b.Outer$Inner" gives "Outer$Inner".
			final int ret = className.lastIndexOf(PERIOD);
			if (ret > -1) {
				simpleClassName = className.substring(ret + 1);
			} else {
				simpleClassName = className;
			}
		}
		return simpleClassName;
	}

	/**
	 * 引数の階層分のStackTraceを返します。 引数はローカルメソッドから見て1個目(自分自身) 2個目(自分を呼んだ呼び出し元 以降順次)
	 *
	 * @param index
	 * @return StackTraceElement
	 */
	public static StackTraceElement getStackTraceElement(final int index) {

		final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		final StackTraceElement result = new StackTraceElement("", "", "", 0);
		// The fixed offset of 3 is added so that index counts from a frame past the stack-trace
		// call and this method. Calling this through another helper would shift which frame is
		// returned.
		final int realIndex = index + 3; // 補正 3
		if (trace != null && trace.length > realIndex) {
			return trace[realIndex];
		} else {
			return result;
		}
	}

	/**
	 * バイナリを16進数で表示
	 *
	 * @param bytes
	 * @return
	 */
	public static String hexDump(final byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		final StringBuilder hexDump = new StringBuilder(128);
		try {
			for (int i = 0; i < bytes.length; i++) {
				// Bytes are signed in Java, so masking with 0xFF maps -1 to 255, which prints as
				// "FF ".
				final int value = bytes[i] & 0xFF;// 負数を扱う都合上、&0xFFで正整数に変換している
				hexDump.append(toUpperDoubleHexString(value) + " ");
			}
		} catch (final Exception e) {
		}
		return hexDump.toString();
	}

	/**
	 * info log
	 *
	 * @param tag
	 * @param msg
	 */
	public static void i(final String tag, final String msg) {
		if (!ApplicationUtil.isDebuggable()) {
			return;
		}
		Log.i(tag, msg);
	}

	/**
	 * インクルードしたメソッドの終了ログを出力する。
	 */
	public static void logEndFunc() {
		// This uses the same depth as logStartFunc, so the [START] and [END] lines for one method
		// carry the same tag and name.
		final StackTraceElement element = getStackTraceElement(1);
		final String tag = getSimpleClassName(element.getClassName());
		final String methodName = element.getMethodName();
		final StringBuilder sb = new StringBuilder();
		sb.append(END)//
		.append(methodName);
		LogUtil.d(tag, sb.toString());
	}

	/**
	 * インクルードしたメソッドの開始ログを出力する。
	 */
	public static void logStartFunc() {
		final StackTraceElement element = getStackTraceElement(1);
		final String tag = getSimpleClassName(element.getClassName());
		final String methodName = element.getMethodName();
		final StringBuilder sb = new StringBuilder();
		sb.append(START)//
		.append(methodName);
		LogUtil.d(tag, sb.toString());

	}

	/**
	 * intが１桁の場合に上位バイトを0で埋め込んだ10進数→２桁の16進数文字列へ変換します。 整数値は負数を扱えないので、 intの10進数を正のみのHex表記にする。
	 * 例) (2)10 → (0x)02
	 *
	 * @param value
	 * @return
	 */
	public static String toUpperDoubleHexString(final int value) {
		// Each digit is computed separately, value / 16 then value % 16, so 2 gives "02" and 171
		// gives "AB". The result has exactly two digits only for values 0 to 255.
		final StringBuilder rst = new StringBuilder();
		// 上の桁
		rst.append(Integer.toHexString(value / 16).toUpperCase(Locale.getDefault()));
		// 下の桁
		rst.append(Integer.toHexString(value % 16).toUpperCase(Locale.getDefault()));
		return rst.toString();
	}

	/**
	 * verbose log
	 *
	 * @param tag
	 * @param msg
	 */
	public static void v(final String tag, final String msg) {
		if (!ApplicationUtil.isDebuggable()) {
			return;
		}
		Log.v(tag, msg);
	}

	/**
	 * warn log
	 *
	 * @param tag
	 * @param msg
	 */
	public static void w(final String tag, final String msg) {
		if (!ApplicationUtil.isDebuggable()) {
			return;
		}
		Log.w(tag, msg);
	}

	/**
	 * warn log
	 *
	 * @param tag
	 * @param ex
	 */
	public static void w(final String tag, final Throwable ex) {
		if (!ApplicationUtil.isDebuggable()) {
			return;
		}
		Log.w(tag, ex);
	}

}

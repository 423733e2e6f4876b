/*
 * Groups static native entry points that take paths, flags, an IProgressCtrl, lists and a
 * ProgressListener, plus one Java helper that decodes bytes.
 */
package com.xiaomi.util;

import com.valvitia.util.INameFilter;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class NativeHelper {
	public static native boolean a(String path);

	public static native NativeIndexedSet a(String path, INameFilter filter);

	public static native boolean a(String path, int flags, IProgressCtrl progressCtrl, List names, List results);

	public static native void a(String path, int flags, IProgressCtrl progressCtrl, long[] totals, List results);

	public static native void b(String path, int flags, IProgressCtrl progressCtrl, long[] totals, List results,
			ProgressListener listener);

	/**
	 * Returns null after printing the stack trace if UTF-8 is reported unsupported; a null array
	 * throws.
	 */
	public static String decodeUtf8(byte[] data) {
		String text = null;
		try {
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text;
	}
}

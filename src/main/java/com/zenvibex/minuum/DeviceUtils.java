/*
 * Static helpers for copying streams, measuring the screen and window, and checking the running
 * package name. The measurement helpers take any view and read either its resources' display
 * metrics or its window's visible display frame.
 */
package com.zenvibex.minuum;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeviceUtils {
	private static char[] wordEndChars = new char[] { '_', ')', '}', ']', '.', ',', '!', '?'};
	private static char[] symbolWordEndChars = new char[] { '&', '-', ')', '}', ']', '.', ',', '!', '?'};
	private static char[] sentenceEndChars = new char[] { ')', '}', ']', '>', ':', ';', '.', ',', '!', '?'};
	
	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed or flushed, so
	 * the caller owns both.
	 */
	public static void copyStream(InputStream is, OutputStream os)
            throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
    }
	
	/**
	 * Returns the display height minus the visible frame's top edge when ignoreActionBar is true,
	 * otherwise the full display height; for example, 1920 px with a top of 75 gives 1845.
	 */
	public static int getKeyboardHeight(View root, boolean ignoreActionBar) {
		DisplayMetrics metrics = root.getResources().getDisplayMetrics();
		Rect visibleFrame = new Rect();
		root.getWindowVisibleDisplayFrame(visibleFrame);
		int effectiveHeight = visibleFrame.top;
		if (!ignoreActionBar) {
			effectiveHeight = 0;
		}
		return metrics.heightPixels - effectiveHeight;
	}
	
	public static int getKeyboardHeightDefault(View root) {
		return getKeyboardHeight(root, true);
	}
	
	/**
	 * Takes the visible frame's top as the status bar height, the same offset getKeyboardHeight
	 * subtracts.
	 */
	public static int getStatusBarHeight(View root) {
		Rect visibleFrame = new Rect();
		root.getWindowVisibleDisplayFrame(visibleFrame);
		int statusBarHeight = visibleFrame.top;
		return statusBarHeight;
	}
	
	public static int getScreenWidth(View root) {
		DisplayMetrics metrics = root.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}
	
	final public static String[] encodedStrings = {
		"XDNdFBYONF0MIipfDChxfyBXRRhEWGYKHVgFMzdTJExBCVs1AQoMOg40OjANC3UFAw==",
		"AwMqPB4xEwMrM0oxdylXCR4yQUMoTGUZIzQbLXI4DiQ5IDp9YxsMJTowIDUPUSVtbg==",
		"VC12KhpfNi1hOiItMBQeWS8ZYDMlUBYMaSBJJV5VCCQ8ESVzXCY5WDscHSIeIjcCGg==",
		"UlUACxYjM2AMPF8HNQMrBjkuYSxdWCwxexV9FitiWANtQxY9MiQdemUWTnEIEgcnYw==",
		"HCd6dDk5ORZ3JR0lWRsKdF5OdjpxFjEAMBYuADArYXcBIgMoDB58LSAac3EuBUAuag==",
		"XkAVFx5CXhZtJzpSBRwcPXVTDSAELRsSCkwlfjErPTshPHEkJSIKCxcdHnU/fnMHIA==",
		"PUk/YB0XGy82diwIMCgGMls9CzQUBV9GPx4kBQJjB30nIBY+ODsSbBl5BBMbH2pmdg==",
		"ECgAFSBBOwYuCHodCTInHGQ8Djp/WioYCgUXTAZxAXELHTADQEZlbwFndT4WPRNkSw=="
	};
	
	/**
	 * True only when the application's package name is exactly com.zenvibex.minuum; any other
	 * package name returns false.
	 */
	public static boolean isMainPackage(Context context) {
		return context.getApplicationContext().getPackageName().equals("com.zenvibex.minuum");
	}
}

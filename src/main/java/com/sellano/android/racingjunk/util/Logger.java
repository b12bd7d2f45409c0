/*
 * Gates every Android log call and the debug toast behind one static flag, isDebugMode, which
 * starts true only on emulator builds and can be switched with setDebugMode. Each overload
 * prefixes the tag with "*** " and substitutes a marker-only tag or empty text for null tags and
 * messages. Overloads taking an Object derive the tag from its simple class name. Exception
 * overloads also print the stack trace after the log line.
 */
package com.sellano.android.racingjunk.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

/**
 * Wrapper for the Log class for easier logging in dev mode only.
 */
public class Logger {

	private static boolean isDebugMode = false;
	private static final String mMarker = "*** ";
	private static String appName;

	static {
		// Enable logging by default when running on the emulator
		isDebugMode = "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
	}

	public static void init(Context context, String appName) {
		Logger.appName = appName;
	}

	/**
	 * The flag is read at the start of every call, so a change affects the next log call on any
	 * thread that sees it.
	 */
	public static void setDebugMode(boolean mode) {
		isDebugMode = mode;
	}

	public static boolean isDebugMode() {
		return isDebugMode;
	}

	/** Send an error log to the debug console! */
	public static void e(String tag, String message) {
		// Every method checks the flag first, so with debug mode off no tag or message strings are
		// built here and nothing reaches Log.
		if (isDebugMode) {
			Log.e(tag == null ? mMarker : mMarker + tag,
					message == null ? "" : message);
		}
	}

	/** Send a debug log to the debug console! */
	public static void d(String tag, String message) {
		if (isDebugMode) {
			Log.d(tag == null ? mMarker : mMarker + tag,
					message == null ? "" : message);
		}
	}

	/** Send an info log to the debug console! */
	public static void i(String tag, String message) {
		if (isDebugMode) {
			Log.i(tag == null ? mMarker : mMarker + tag,
					message == null ? "" : message);
		}
	}

	/** Send a verbose log to the debug console! */
	public static void v(String tag, String message) {
		if (isDebugMode) {
			Log.v(tag == null ? mMarker : mMarker + tag,
					message == null ? "" : message);
		}
	}

	/** Send an error log to the debug console! */
	public static void e(Object object, String message) {
		if (isDebugMode) {
			Log.e(object == null ? mMarker : mMarker + getClassName(object),
					message == null ? "" : message);
		}
	}

	/** Send a debug log to the debug console! */
	public static void d(Object object, String message) {
		if (isDebugMode) {
			Log.d(object == null ? mMarker : mMarker + getClassName(object),
					message == null ? "" : message);
		}
	}

	/** Send an info log to the debug console! */
	public static void i(Object object, String message) {
		if (isDebugMode) {
			Log.i(object == null ? mMarker : mMarker + getClassName(object),
					message == null ? "" : message);
		}
	}

	/** Send a verbose log to the debug console! */
	public static void v(Object object, String message) {
		if (isDebugMode) {
			Log.v(object == null ? mMarker : mMarker + getClassName(object),
					message == null ? "" : message);
		}
	}

	/** Send an error log to the debug console! */
	public static void e(Object object, Exception e) {
		if (isDebugMode) {
			// A null exception logs an empty message, and an exception with a null message logs
			// the text "null" through String.valueOf.
			Log.e(object == null ? mMarker : mMarker + getClassName(object),
					e == null ? "" : String.valueOf(e.getMessage()));
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	/** Log a message and exception with log level - ERROR */
	public static void e(String tag, String message, Throwable e) {
		if (isDebugMode) {
			StringBuilder builder = null;
			if (e != null) {
				// The message and the exception text are joined with no separator, while the
				// Object overload below inserts a space; with no exception the message alone is
				// passed on.
				builder = new StringBuilder().append(message).append(
						e.getMessage());
			}

			Log.e(tag == null ? mMarker : mMarker + tag,
					builder == null ? message : builder.toString());
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	/** Log a message and exception with log level - ERROR */
	public static void e(Object object, String message, Throwable e) {
		if (isDebugMode) {
			StringBuilder builder = null;
			if (e != null) {
				builder = new StringBuilder().append(message).append(" ")
						.append(e.getMessage());
			}

			Log.e(object == null ? mMarker : mMarker + getClassName(object),
					builder == null ? message : builder.toString());
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	/** Get just the class name without package name */
	private static String getClassName(Object object) {
		// A Class argument names itself, so Logger.d(Formatter.class, ...) tags as "*** Formatter"
		// rather than "*** Class".
		if (object instanceof Class<?>) {
			return ((Class<?>) object).getSimpleName();
		} else {
			return object.getClass().getSimpleName();
		}
	}

	/** Show a toast message for debugging purposes */
	public static void showToastMessage(Context context, String message) {
		if (isDebugMode) {
			Log.v(context == null ? mMarker : mMarker + getClassName(context),
					message == null ? "" : message);
			// Appending "" turns a null message into the text "null" in the toast, while the log
			// line above shows it as empty.
			Toast.makeText(context, message + "", Toast.LENGTH_LONG).show();
		}
	}

}

/*
 * Implements the core Logger on top of android.util.Log. It filters by a level threshold and tags
 * each line with the calling class, method and line number. Each method compares level with the
 * Log priority it writes at, and returns Log's result or -1 when the message is filtered out.
 * Creating the static instance at class load installs it as DebugLogger.instance, so this class
 * has to be loaded before that shared logger points here.
 */
package com.zenvibex.minuum.logging;

import android.util.Log;

import com.zenvibex.core.util.DebugLogger;
import com.zenvibex.core.util.Logger;

// Registers itself as the shared logger and writes through android.util.Log
public class MinuumLogger implements Logger {
	public static MinuumLogger instance = new MinuumLogger();
	
	/**
	 * Threshold compared with Log priorities. The default WARN passes warn and error calls and
	 * filters verbose, debug and info.
	 */
	int level = Log.WARN;
	/**
	 * When false, callerTag skips the stack walk and returns the plain tag.
	 */
	boolean enabled = true;
	
	private MinuumLogger() {
		DebugLogger.instance = this;
	}
	
	/**
	 * If no frame is named getStackTrace, or the stack ends before the target frame, the plain
	 * "Minuum" tag is returned.
	 */
	String callerTag() {
		StackTraceElement[] callStack = Thread.currentThread().getStackTrace();
		
		if(enabled) {
			int getStackTraceIndex = -1;
			for(int i=0; i< callStack.length; i++) {
				StackTraceElement ste = callStack[i];
				
				if(ste.getMethodName().equals("getStackTrace")) {
					getStackTraceIndex = i;
				}
				// The index of the info we need is 3 above getStackTrace
				if(getStackTraceIndex != -1 && i == getStackTraceIndex+3) {					
					String classNameNoDots = ste.getClassName().substring(ste.getClassName().lastIndexOf(".")+1,ste.getClassName().length());
					return "Minuum" + " " + classNameNoDots + "." + ste.getMethodName() + ":" + ste.getLineNumber();
				}
			}
		}
		
		return "Minuum";
	}
	
	/**
	 * The level is checked before callerTag runs, so filtered calls skip the stack walk.
	 */
	public int verbose(String message) {
		if(level <= Log.VERBOSE)
			return Log.v(callerTag(), message);
		else
			return -1;
	}
	
	/**
	 * Each argument is followed by a space, so ("a", 3) logs "a 3 ", and string concatenation
	 * turns a null argument into "null".
	 */
	public int debugAll(Object... messageArr) {
		if(level <= Log.DEBUG) {
			String msg = "";
			for(Object m : messageArr)
				msg += m + " ";
			return Log.d(callerTag(), msg);
		}
		else
			return -1;
	}
	
	@Override
	public int debug(String message) {
		if(level <= Log.DEBUG)
			return Log.d(callerTag(), message);
		else
			return -1;
	}
	
	public int debugWithThrowable(String message, Throwable t) {
		if(level <= Log.DEBUG)
			return Log.d(callerTag(), message, t);
		else
			return -1;
	}
	
	public int info(String message) {
		if(level <= Log.INFO)
			return Log.i(callerTag(), message);
		else
			return -1;
	}
	
	@Override
	public int warn(Object... messageArr) {
		if(level <= Log.WARN) {
			String msg = "";
			for(Object m : messageArr)
				msg += m + " ";
			return Log.w(callerTag(), msg);
		}
		else
			return -1;
	}
	
	/**
	 * A single String argument resolves to this overload rather than the varargs one, so no
	 * trailing space is added.
	 */
	public int warn(String message) {
		if(level <= Log.WARN)
			return Log.w(callerTag(), message);
		else
			return -1;
	}
	
	/**
	 * Logs the throwable with no message text.
	 */
	public int warnThrowable(Throwable t) {
		if(level <= Log.WARN)
			return Log.w(callerTag(), t);
		else
			return -1;
	}
	
	public int warnWithThrowable(String message, Throwable t) {
		if(level <= Log.WARN)
			return Log.w(callerTag(), message, t);
		else
			return -1;
	}
	
	public int errorAll(Object... messageArr) {
		if(level <= Log.ERROR) {
			String msg = "";
			for(Object m : messageArr)
				msg += m + " ";
			return Log.e(callerTag(), msg);
		}
		else
			return -1;
	}
	
	public int error(String message) {
		if(level <= Log.ERROR)
			return Log.e(callerTag(), message);
		else
			return -1;
	}
	
	public int errorWithThrowable(String message, Throwable t) {
		if(level <= Log.ERROR)
			return Log.e(callerTag(), message, t);
		else
			return -1;
	}
}

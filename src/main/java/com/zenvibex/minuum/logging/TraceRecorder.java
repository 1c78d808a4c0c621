/*
 * Appends tab-separated trace lines for touch points, word segmentations and arbitrary events to
 * per-type files in the public Downloads directory. Three shared recorders are created at class
 * load, for strokes, events and text, and each writes to a file named after its type. Every line
 * starts with the current time in milliseconds and the recorder's label. The file is opened,
 * appended to and closed on each call. While enabled is false, which is its initial value, nothing
 * is created, relabelled or written.
 */
package com.zenvibex.minuum.logging;

import android.graphics.Point;
import android.os.Environment;

import com.zenvibex.prediction.TextToken;
import com.zenvibex.prediction.TokenParagraph;
import com.zenvibex.prediction.TokenizedText;
import com.zenvibex.minuum.touch.TimedPoint;
import com.zenvibex.minuum.touch.TouchTrace;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class TraceRecorder {
	/**
	 * Each recorder's file is its type plus ".uumlog", so this one writes stroke.uumlog.
	 */
	public static TraceRecorder strokeRecorder = new TraceRecorder("stroke");
	public static TraceRecorder eventRecorder = new TraceRecorder("event");
	public static TraceRecorder textRecorder = new TraceRecorder("text");
	
	
	/**
	 * Gates every instance method. While false, ensureFile, setLabel and all record methods return
	 * without doing anything.
	 */
	boolean enabled = false;
	File logFile;
	String label="not-set";
	
	private TraceRecorder(String traceType) {
		File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		logFile = new File(root, traceType + ".uumlog");
		// enabled is still false here, so no file is created at construction. record creates it
		// later through ensureFile.
		ensureFile();
	}
	
	void ensureFile() {
		// An existing file is kept and appended to, never truncated.
		if(enabled && !logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				MinuumLogger.instance.errorWithThrowable("Couldn't make logfile: \"" + logFile+".uumlog" + "\"", e);
				logFile = null;
			}
		}
	}
	
	/**
	 * A null or empty label becomes "not-set", the field's starting value, and each recorder
	 * applies it only while enabled.
	 */
	public static void setLabelForAll(String label) {
		if(label == null || label.length() == 0) {
			label = "not-set";
		}
		strokeRecorder.setLabel(label);
		eventRecorder.setLabel(label);
		textRecorder.setLabel(label);
	}
	
	public void setLabel(String keyboard) {
		if(enabled)
			this.label = keyboard;
	}
	
	/**
	 * Writes one line per point: keyboard width, x, y and the point's time, so a trace of n points
	 * yields n lines.
	 */
	public void recordTouchTrail(TouchTrace touchTrace, PrimaryKeyboardView keyboard) {
		if(enabled) {
			int w = keyboard.getWidth();
			for(TimedPoint point: (List<TimedPoint>) touchTrace.getPoints()) {
				Point p = point.position;
				record(w, p.x, p.y, point.time);
			}
		}
	}
	
	/**
	 * Writes the whole paragraph as a "text" line first. Then each segment gets a "word" line with
	 * its index, its toString and buildText forms, and one "(x, text)" entry per token.
	 */
	public void recordWords(TokenParagraph tp) {
		if(enabled) {
			record("text", tp.toString());
			
			for(int i=0; i<tp.size(); i++) {
				TokenizedText tt = tp.getSegment(i);
				
				// Four fixed fields plus one per token. For example, a segment of 2 tokens needs 6
				// slots, with the tokens in slots 4 and 5.
				Object[] data = new Object[tt.getTokenCount()+4];
				data[0] = "word";
				data[1] = i;
				data[2] = tt.toString();
				data[3] = tt.buildText();
				
				for(int j=0; j<tt.getTokenCount(); j++) {
					TextToken tk = tt.getToken(j);
					data[j+4] = "(" + tk.getPoint().x + ", " + tk.getText() + ")";
				}
				
				record(data);
			}
		}
	}
	
	public void record(Object ... data) {
		if(enabled) {
			ensureFile();
			// Each value is followed by a tab, with null written as "null". For example,
			// record("a", null) gives time, tab, label, tab, "a", tab, "null", tab.
			String message = System.currentTimeMillis() + "\t" + label + "\t";
			for(int i=0; i < data.length; i++) {
				if(data[i] != null) {
					message += data[i].toString() + "\t"; 
				} else {
					message += "null" + "\t";
				}
			}
			
			// The file is reopened for every record, and a failed write is logged and that line is
			// dropped.
			try {
				// true sets the append-to-file flag
				BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
				buf.append(message);
				buf.newLine();
				buf.close();
			} catch (IOException e) {
				MinuumLogger.instance.errorWithThrowable("Recorder couldn't write data", e);
			}
		}
	}
	
}

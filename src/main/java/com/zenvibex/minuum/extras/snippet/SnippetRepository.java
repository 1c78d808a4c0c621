/*
 * Holds the emoji snippet set for one type along with its usage history. The constructor parses a
 * raw XML resource, chosen by a glyph check, into default snippets from the first Tab and per-tab
 * arrays from the rest. It then opens the SQLite store and seeds it with the defaults when no row
 * exists for this type. Saving rewrites a snippet's row with the current time, and
 * loadRecentSnippets reads rows newest first.
 */
package com.zenvibex.minuum.extras.snippet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Paint;
import android.os.Build;

import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuumfree.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SnippetRepository {

	private String[] tabIcons;

	/**
	 * Holds the Tab elements after the first, in document order, leaving out a skipped Flags tab.
	 */
	private Snippet[][] tabSnippets;
	private Snippet[] defaultSnippets;
	private SnippetDbHelper dbHelper;
	/**
	 * The number of Tab elements minus one, reduced by one more when flag emoji are unsupported;
	 * the pager uses it as its page count.
	 */
	private int maxTabIndex;
	private String type;

	public SnippetRepository(Context context, String type) {
		this.type = type;
		InputStream stream;

		if (supportsCheeseEmoji()) {
			stream = context.getResources().openRawResource(R.raw.emoji_extras_eight);
		} else {
			stream = context.getResources().openRawResource(R.raw.emoji_extras);
		}
		parseXml(stream);
		dbHelper = new SnippetDbHelper(this, context);
		// An empty result means this type has no stored rows yet, so the defaults are written
		// once.
		Snippet[] recent = loadRecentSnippets(1);
		if (recent.length < 1) {
			saveDefaults();
		}
	}

	private void parseXml(InputStream xml) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		// Any parser failure is logged and the method returns, leaving the tab arrays, the
		// defaults and maxTabIndex unset.
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			MinuumLogger.instance.errorAll(e);
			return;
		}
		Document dom;
		try {
			dom = db.parse(xml);
		} catch (SAXException e) {
			MinuumLogger.instance.errorAll(e);
			return;
		} catch (IOException e) {
			MinuumLogger.instance.errorAll(e);
			return;
		}

		if (dom != null) {
			Element root = dom.getElementById(type);
			NodeList rootChildren = root.getElementsByTagName("Tab");

			maxTabIndex = rootChildren.getLength() - 1;

			List<Snippet[]> outTabSnippets = new ArrayList<Snippet[]>();
			List<String> outIcons = new ArrayList<String>();

			for (int i = 0; i < maxTabIndex + 1; i++) {
				Element tab = (Element) rootChildren.item(i);
				// A Flags tab is kept only when the device can draw flag emoji; a skipped tab adds
				// nothing to either output list.
				if (!"Flags".equals(tab.getAttribute("id")) || supportsFlagEmoji()) {
					NodeList emojis = tab.getElementsByTagName("Snippet");
					Snippet[] snippets = new Snippet[emojis.getLength()];

					for (int s = 0; s < emojis.getLength(); s++) {
						Element emojiElement = (Element) emojis.item(s);
						String text = emojiElement.getAttribute("v");
						// Each Snippet is built with i - 1 and its index s, so those from the
						// first Tab get -1.
						Snippet snippet = new Snippet(text, i - 1, s);
						snippets[s] = snippet;
					}
					if (i == 0) {
						defaultSnippets = snippets;
					} else {
						outTabSnippets.add(snippets);
						outIcons.add(tab.getAttribute("icon"));
					}
				}
			}

			if (!supportsFlagEmoji()) {
				maxTabIndex--;
			}

			tabSnippets = outTabSnippets.toArray(new Snippet[0][]);
			tabIcons = outIcons.toArray(new String[0]);

		} else {
			MinuumLogger.instance.error("Failed to parse extras XML, dom==null");
		}
	}

	public void saveDefaults() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String sql = "INSERT INTO snippets(type, snippet, tab, position, time)" + "VALUES (?,?,?,?,?);";
		SQLiteStatement insertStatement = db.compileStatement(sql);

		// Insert with descending timestamps so that the defaults
		// display in their listed order
		int time;
		// Example: three defaults get times 3, 2 and 1, and any save stamped in Unix seconds sorts
		// ahead of them.
		for (int i = 0; i < defaultSnippets.length; i++) {
			time = defaultSnippets.length - i;
			insertStatement.bindString(1, type);
			insertStatement.bindString(2, defaultSnippets[i].getText());
			insertStatement.bindLong(3, defaultSnippets[i].getTab());
			insertStatement.bindLong(4, defaultSnippets[i].getPosition());
			insertStatement.bindLong(5, time);
			insertStatement.executeInsert();
		}

		db.close();
	}

	public Snippet[] getTabSnippets(int tabIndex) {
		return tabSnippets[tabIndex];
	}

	public String[] getTabIcons() {
		return tabIcons;
	}

	public int getLastTabIndex() {
		return maxTabIndex;
	}

	public void saveSnippet(Snippet snippet) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// The old row for this text is deleted first because the unique index on type and text
		// would reject a second insert.
		String removeSql = "DELETE FROM snippets WHERE type = ? AND snippet = ?;";
		SQLiteStatement removeStatement = db.compileStatement(removeSql);
		removeStatement.bindString(1, type);
		removeStatement.bindString(2, snippet.getText());
		removeStatement.executeUpdateDelete();

		String sql = "INSERT INTO snippets(type, snippet, tab, position, time)"
				+ "VALUES (?,?,?,?,strftime('%s','now'));";
		SQLiteStatement insertStatement = db.compileStatement(sql);
		insertStatement.bindString(1, type);
		insertStatement.bindString(2, snippet.getText());
		insertStatement.bindLong(3, snippet.getTab());
		insertStatement.bindLong(4, snippet.getPosition());
		insertStatement.executeInsert();

		db.close();
	}

	public Snippet[] loadRecentSnippets(int max) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String select = "SELECT snippet, tab, position, time " + "FROM snippets WHERE type = ? "
				+ "ORDER BY time DESC " + "LIMIT ?;";
		// LIMIT is bound as a string; rows come back newest first, and each becomes a snippet
		// built from its text, tab and position. With no rows, a zero-length array is returned.
		Cursor c = db.rawQuery(select, new String[] { type, String.valueOf(max) });
		if (c.getCount() == 0) {
			c.close();
			db.close();
			return new Snippet[0];
		}
		List<Snippet> snippets = new ArrayList<Snippet>();
		while (c.moveToNext()) {
			String snippet = c.getString(0);
			int tab = c.getInt(1);
			int position = c.getInt(2);
			Snippet result = new Snippet(snippet, tab, position);
			snippets.add(result);
		}
		c.close();
		db.close();
		return snippets.toArray(new Snippet[0]);
	}

	public String getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SnippetRepository) {
			return ((SnippetRepository) o).getType().equals(getType());
		} else {
			return false;
		}
	}

	@SuppressLint("NewApi")
	private static boolean supportsFlagEmoji() {
		boolean supported;
		// Flags count as unsupported below Lollipop and as supported from Lollipop up to M; from M
		// on, the test string is checked for a glyph.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				supported = false;
			} else {
				supported = true;
			}
		} else {
			Paint p = new Paint();
			try {
				supported = p.hasGlyph("\uD83C\uDDE8\uD83C\uDDED");
			} catch (NoSuchMethodError e) {
				// Without hasGlyph, the test string passes if its width is under 1.25 times the
				// reference emoji's, e.g. under 50 px when the reference is 40 px.
				float f = p.measureText("\uD83C\uDDE8\uD83C\uDDED");
				supported = f < (p.measureText("\uD83D\uDC27") * 1.25);
			}
		}
		return supported;
	}

	@SuppressLint("NewApi")
	private static boolean supportsCheeseEmoji() {
		boolean supported = false;
		// Before M this reports false; otherwise it checks for a glyph or, without hasGlyph,
		// requires the test string to be wider than the reference character.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Paint p = new Paint();
			try {
				supported = p.hasGlyph("\uD83E\uDDC0");
			} catch (NoSuchMethodError e) {
				float f = p.measureText("\uD83E\uDDC0");
				supported = f > p.measureText("\uFFFE");
			}

		}
		return supported;
	}

}

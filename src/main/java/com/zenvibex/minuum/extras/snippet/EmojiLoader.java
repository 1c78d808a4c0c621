/*
 * Background task that finds and decodes the PNG asset for a snippet's emoji and puts it into an
 * image cell. The file name is built from the code points of the snippet text. Asset folders are
 * then tried from the newest matching platform level down to the base folder. The cell supplies
 * the text and context, while the target receives the bitmap on the UI thread and has its loader
 * reference cleared.
 */
package com.zenvibex.minuum.extras.snippet;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.text.CodePointIterator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class EmojiLoader extends AsyncTask<Integer, Void, Bitmap> {
    final SnippetCellCustom cell;
    SnippetCellCustom target;

    public EmojiLoader (SnippetCellCustom cell, SnippetCellCustom target) {
        this.cell = cell;
        this.target = target;
    }

    @Override
    protected Bitmap doInBackground(Integer... pages) {
        return decodeEmoji(pages);
    }

    protected Bitmap decodeEmoji(Integer... pages) {
        String data = cell.snippet.getText();
        // Each code point is written as at least four lowercase hex digits, the first prefixed by
        // "u" and later ones by "_". U+0023 followed by U+20E3 gives "u0023_20e3", and U+1F600
        // alone gives "u1f600".
        CodePointIterator it = new CodePointIterator(data);
        String fileName = "";
        boolean first = true;
        while (it.hasNext()) {
            int codePoint = it.nextCodePoint();
            // Concat if there is more than one code point.
            fileName += (first ? String.format("u%04x", codePoint) : String.format("_%04x", codePoint));
            first = false;
        }

        Bitmap bitmap = null;
        int version = Build.VERSION.SDK_INT;
        if (version >= 23) {
            bitmap = loadAsset("emoji/raw-v23/emoji_" + fileName + ".png");
            // No need to try loading previous assets when this matches
        }

        if (bitmap == null && version >= 19) {
            bitmap = loadAsset("emoji/raw-v19/emoji_" + fileName + ".png");
            // No need to try loading previous assets when this matches
        }

        if (bitmap == null) {
            bitmap = loadAsset("emoji/raw/emoji_" + fileName + ".png");
        }

        // Will return null if not found.
        return bitmap;
    }

    Bitmap loadAsset (String fileName) {
        AssetManager assetManager = cell.getContext().getAssets();
        InputStream stream = null;
        Bitmap bitmap = null;
        try {
            // A missing file ends in FileNotFoundException and an undecodable one gives null from
            // decodeStream, so both paths return null.
            stream = assetManager.open(fileName);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (FileNotFoundException e) {
            // Missing asset, returns null
        } catch (IOException e) {
            MinuumLogger.instance.warn("IOException while loading emoji image at: " + fileName);
        } finally {
            // Runs even when open failed and stream is still null.
            IOUtils.closeQuietly(stream);
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        applyBitmap(bitmap);
    }

    protected void applyBitmap (Bitmap bitmap) {
        target.setImageBitmap(bitmap);
        // Clearing the reference means a later reloadEmoji has no finished task to cancel.
        target.loader = null;
    }
}

/*
 * Image cell that shows a snippet as an emoji bitmap loaded off the UI thread by an EmojiLoader.
 * It keeps one loader at a time and replaces it on each rebind.
 */
package com.zenvibex.minuum.extras.snippet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenvibex.minuum.input.InputController;

public class SnippetCellCustom extends ImageView implements SnippetCell {

    Snippet snippet;
    EmojiLoader loader;

    public SnippetCellCustom(Context context) {
        super(context);
    }

    public SnippetCellCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnippetCellCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind (Snippet snippet, InputController keyboard, SnippetRepository selection) {
        // The snippet must be set before reloadEmoji, because the loader reads it to build the
        // asset name.
        setSnippet(snippet);
        reloadEmoji();
        setOnClickListener(new CellClickListener(this, keyboard, selection));
        keyboard.getThemeCatalog().getPlainKeyStyle().applyTo(this);
    }

    public void setSnippet (Snippet snippet) {
        this.snippet = snippet;
    }

    public Snippet getSnippet () {
        return snippet;
    }

    public void reloadEmoji () {
        if (loader != null) {
            // Cancelling the pending task keeps a rebound cell from receiving the previous
            // snippet's bitmap, since a cancelled AsyncTask skips onPostExecute.
            loader.cancel(true);
        }

        loader = new EmojiLoader(this, this);
        loader.execute(snippet.getCategory(), snippet.getIndex());
    }

    public void setSaturation(float sat) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 gives grayscale, and 1 leaves colours unchanged.
        matrix.setSaturation(sat);
        setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    @Override
    public void clear () {
        // Assumes any drawable is a BitmapDrawable. The bitmap is recycled before it is detached,
        // so it must not be shared with another view.
        BitmapDrawable bd = (BitmapDrawable) getDrawable();
        if (bd != null) {
            Bitmap b = bd.getBitmap();
            if (b != null) {
                b.recycle();
            }
        }
        setImageBitmap(null);
    }
}

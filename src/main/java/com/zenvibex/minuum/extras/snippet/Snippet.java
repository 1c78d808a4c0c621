package com.zenvibex.minuum.extras.snippet;

/**
 * One emoji or text snippet: its text and where it sits in the picker (tab and position in the tab).
 */
public class Snippet {

    private final String text;
    private final int tab;
    private final int position;

    public Snippet(String text, int tab, int position) {
        this.text = text;
        this.tab = tab;
        this.position = position;
    }

    public String getText() {
        return text;
    }

    public int getTab() {
        return tab;
    }

    public int getPosition() {
        return position;
    }

    public int getCategory() {
        return tab;
    }

    public int getIndex() {
        return position;
    }

    @Override
    public String toString() {
        return text;
    }
}

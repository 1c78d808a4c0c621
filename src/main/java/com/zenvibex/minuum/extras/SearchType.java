/*
 * Lookup kinds for the search dialog, each carrying the code that is sent as the action parameter.
 */
package com.zenvibex.minuum.extras;

public enum SearchType {

    DICTONARY ("dict"),
    THESAURUS ("thes");

    final String code;

    SearchType (String code) {
        this.code = code;
    }

    public String getCode () {
        return code;
    }
}

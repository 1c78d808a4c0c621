/*
 * Interface for searching, listing, updating and deleting pages, with PagesCallback listeners that
 * can be added and removed; the lists are raw, untyped Lists.
 */
package com.zenvibex.core.util;

import com.zenvibex.prediction.TokenizedText;

import java.util.List;

public interface PageSource {
    List searchPages(TokenizedText term, String languageCode);

    List listPages(String category);

    List listPagesUpTo(String category, int limit);

    void addListener(PagesCallback listener);

    void removeListener(PagesCallback listener);

    void deletePage(String languageCode);

    void updatePage(String languageCode, int version);
}

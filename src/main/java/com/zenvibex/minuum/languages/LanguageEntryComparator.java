/*
 * Orders LanguagePackStatus entries so installed packs come before uninstalled ones, and by name
 * within each group; LanguagePackManager.getPackEntries sorts with it.
 */
package com.zenvibex.minuum.languages;

import java.util.Comparator;

class LanguageEntryComparator implements Comparator {
    final LanguagePackManager outer;

    LanguageEntryComparator(LanguagePackManager manager) {
        this.outer = manager;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareEntries((LanguagePackStatus)lhs, (LanguagePackStatus)rhs);
    }

    public int compareEntries(LanguagePackStatus entryA, LanguagePackStatus entryB) {
        // For example, an installed "Spanish" sorts before an uninstalled "English", while two
        // installed packs compare by name with String.compareTo.
        if (entryA.isInstalled() == entryB.isInstalled())
            return entryA.getName().compareTo(entryB.getName());
        else
            return entryA.isInstalled()?-1:1;
    }
}

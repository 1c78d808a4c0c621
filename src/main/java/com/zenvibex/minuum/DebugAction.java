/*
 * Enumerates debug and maintenance actions, each tied to a string name; getName returns that name,
 * or the constant's own name if the field is null.
 */
package com.zenvibex.minuum;

public enum DebugAction {
    CONTACT_LOAD("contact_load"),
    DICT_LOAD("dict_load"),
    RESET_MUTABLE("reset_mutable"),
    IMPORT_MUTABLE("import_mutable"),
    EXPORT_MUTABLE("export_mutable"),
    RESET_PREFS("reset_prefs"),
    RESET_CACHES("reset_caches"),
    RESET_ADV_PREFS("reset_adv_prefs"),
    RESET_SKUNK_PREFS("reset_skunk_prefs"),
    /**
     * Three constants declared on one line, each still carrying its own name.
     */
    BUY("buy_badge"), UNLOCK("unlocked_badge"), INDIEGOGO("indiegogo_badge"),
    LANGUAGE_DOWNLOADER("language_downloader"),
    SUPPORT("support"),
    SET_AS_NEW("set_as_new"),


    SHARE("settings_share"),
    DUMP_FILES("dump_files")
    ;

    final String name;

    DebugAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name == null ? toString() : name;
    }
}

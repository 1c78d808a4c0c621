/*
 * Binder given to local clients so they can call a LanguagePackUpdateService directly through
 * getService.
 */
package com.zenvibex.minuum.languages;

import android.os.Binder;

public class LocalBinder extends Binder {

    final LanguagePackUpdateService outerService;

    private LanguagePackUpdateService service;

    /**
     * getService returns the second argument; the first is kept only in outerService.
     */
    public LocalBinder(LanguagePackUpdateService service, LanguagePackUpdateService service1) {
        outerService = service;

        this.service = service1;
    }

    public LanguagePackUpdateService getService() {
        return service;
    }
}

/*
 * Pairs a pack's installed (local) and server (remote) descriptions with a download progress value
 * and a current flag. Either side may be null. A pack counts as installed when a local copy
 * exists, and as having an update when both exist and the remote packversion is higher. Names come
 * from the remote side when present, else from the local side.
 */
package com.zenvibex.minuum.languages;

public class LanguagePackStatus {
    private LanguagePackInfo local, remote;
    private float progress;
    private boolean isCurrent;

    public LanguagePackStatus(LanguagePackInfo localCopy, LanguagePackInfo remoteCopy, boolean isCurrent) {
        // Both sides must describe the same pack; the check runs only when both are given.
        if(localCopy != null && remoteCopy != null && !localCopy.getShortName().equals(remoteCopy.getShortName())) {
            throw new IllegalArgumentException(
                    "Local info and remote info have different shortnames, \""
                            + localCopy.getShortName() + "\", \""
                            + remoteCopy.getShortName() + "\""
            );
        }

        local = localCopy;
        remote = remoteCopy;
        // -1 means no download is running; LanguageItemView treats any negative progress as idle.
        progress = -1;
        this.isCurrent = isCurrent;
    }

    /**
     * Leaves progress untouched, so a running download keeps its value across a refresh.
     */
    public void update(LanguagePackInfo localCopy, LanguagePackInfo remoteCopy, boolean isCurrent) {
        this.local = localCopy;
        this.remote = remoteCopy;
        this.isCurrent = isCurrent;
    }

    public boolean hasUpdate() {
        return local != null && remote != null && remote.getPackVersion() > local.getPackVersion();
    }

    public boolean isInstalled() {
        return local != null;
    }

    public String getShortName() {
        if(local == null && remote == null) {
            return null;
        }

        if(remote == null) {
            return local.getShortName();
        }

        return remote.getShortName();
    }

    public String getName() {
        if(local == null && remote == null) {
            return null;
        }

        if(remote == null) {
            return local.getName();
        }

        return remote.getName();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        return getShortName();
    }
}

/*
 * Immutable, serializable record of one archive, so a list of them can travel in a Bundle and be
 * read back with getSerializable, as the fragment does. Size is in bytes and time in milliseconds,
 * the units TextUtils formats. The fragment also builds placeholders with id "-1" and size and
 * time 0 for empty cloud slots.
 */
package com.gs.cloudstorage.model;

import java.io.Serializable;

/**
 * One archive: a cloud slot as the server lists it, or the game's local archive (id "-1",
 * no slot).
 */
public class ArchiveInfo implements Serializable {
    private final String id;
    private final String archiveTitle;
    private final String archiveDesc;
    /**
     * Matched as text against "1" and "2" by the fragment; null for the local archive.
     */
    private final String archiveSlot;
    private final long archiveSize;
    private final long archiveTime;

    public ArchiveInfo(String id, String archiveTitle, String archiveDesc, String archiveSlot, long archiveSize, long archiveTime) {
        this.id = id;
        this.archiveTitle = archiveTitle;
        this.archiveDesc = archiveDesc;
        this.archiveSlot = archiveSlot;
        this.archiveSize = archiveSize;
        this.archiveTime = archiveTime;
    }

    public String getId() {
        return id;
    }

    public String getArchiveTitle() {
        return archiveTitle;
    }

    public String getArchiveDesc() {
        return archiveDesc;
    }

    public String getArchiveSlot() {
        return archiveSlot;
    }

    public long getArchiveSize() {
        return archiveSize;
    }

    public long getArchiveTime() {
        return archiveTime;
    }
}

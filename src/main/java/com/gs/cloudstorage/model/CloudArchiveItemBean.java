/*
 * Serializable model for one cloud archive slot, filled from an ArchiveInfo and carrying a display
 * state. initByArchiveInfo derives EMPTY or SUCCESS from the id; tryOpenDelete and tryCloseDelete
 * move only between SUCCESS and DELETE, while setLoadingSate and setSuccessSate set their state
 * whatever the current one is.
 */
package com.gs.cloudstorage.model;

import android.text.TextUtils;

import java.io.Serializable;

public class CloudArchiveItemBean implements Serializable {
    public static final int STATE_SUCCESS = 2000;
    public static final int STATE_EMPTY = 2001;
    public static final int STATE_LOADING = 2002;
    public static final int STATE_DELETE = 2003;
    private   String     archiveId;
    private   String     archiveDesc;
    private   String     archiveTitle;
    private   long       archiveSize;
    private   long       archiveTime;
    private   String     archiveSlot;
    private   int        state;
    private   int        index;

    private boolean load = false;

    /**
     * 根据本地存档初始化
     */
    public void initByArchiveInfo(ArchiveInfo archiveInfo) {
        this.archiveId = archiveInfo.getId();
        this.archiveDesc = archiveInfo.getArchiveDesc();
        this.archiveSize = archiveInfo.getArchiveSize();
        this.archiveTime = archiveInfo.getArchiveTime();
        this.archiveSlot = archiveInfo.getArchiveSlot();
        this.archiveTitle = archiveInfo.getArchiveTitle();
        // An item whose id is empty or "-1" starts as STATE_EMPTY and any other as STATE_SUCCESS;
        // e.g. id "-1" gives 2001.
        this.state = isEmptyID() ? STATE_EMPTY : STATE_SUCCESS;
    }

    public String getArchiveId() {
        return this.archiveId;
    }

    public void setArchiveId(String archiveId) {
        this.archiveId = archiveId;
    }

    public String getArchiveDesc() {
        return this.archiveDesc;
    }

    public void setArchiveDesc(String archiveDesc) {
        this.archiveDesc = archiveDesc;
    }

    public long getArchiveSize() {
        return this.archiveSize;
    }

    public void setArchiveSize(long archiveSize) {
        this.archiveSize = archiveSize;
    }

    public long getArchiveTime() {
        return this.archiveTime;
    }

    public void setArchiveTime(long archiveTime) {
        this.archiveTime = archiveTime;
    }

    public int getState() {
        return this.state;
    }

    public boolean isLoad() {
        return load;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }

    public void tryOpenDelete() {
        // Only a SUCCESS item can enter delete mode; EMPTY and LOADING items keep their state.
        if (state == STATE_SUCCESS) {
            state = STATE_DELETE;
        }
    }

    public void tryCloseDelete() {
        // Leaves any state other than DELETE untouched, so it can be called on every item when
        // leaving delete mode.
        if (state == STATE_DELETE) {
            state = STATE_SUCCESS;
        }
    }

    public String getArchiveSlot() {
        return archiveSlot;
    }

    public void setArchiveSlot(String archiveSlot) {
        this.archiveSlot = archiveSlot;
    }

    public void setLoadingSate() {
        // Sets the state unconditionally, so a DELETE or EMPTY item also becomes LOADING.
        this.state = STATE_LOADING;
    }

    public void setSuccessSate() {
        this.state = STATE_SUCCESS;
    }

    public boolean isEmptyID() {
        // Both null and "" count as empty through TextUtils.isEmpty, and "-1" is treated the same
        // as no id.
        return TextUtils.isEmpty(archiveId) || TextUtils.equals("-1", archiveId);
    }

    public String getArchiveTitle() {
        return archiveTitle;
    }

    public void setArchiveTitle(String archiveTitle) {
        this.archiveTitle = archiveTitle;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

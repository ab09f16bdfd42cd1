/*
 * Builds and sends analytics events for the cloud archive management screen, every one under the
 * "cloud_archive" category with an event id starting "cloud_archive.". Methods that describe
 * archives fill a string map with status, time and size entries, formatting times and byte sizes
 * through the package's TextUtils; the remaining methods send their event with a null extra map.
 * Cloud slots are CloudArchiveItemBean instances and the local archive is an ArchiveInfo, and
 * whether a cloud slot holds an archive is judged by isEmptyID.
 */
package com.gs.cloudstorage.model;

import com.base.trackingdata.Track;
import com.gs.cloudstorage.utils.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudArchiveTracker {

    /**
     * 存档管理页面曝光
     *
     * @param cloudArchiveList 云存档信息
     * @param localArchiveInfo 本地存档信息
     */
    public static void traceManagementShow(List<CloudArchiveItemBean> cloudArchiveList, ArchiveInfo localArchiveInfo) {
        Map<String, String> extraInfo = new HashMap<>();

        // A null list reports both cloud slots as absent and adds no time or size entries for
        // them.
        if (null == cloudArchiveList) {
            extraInfo.put("cloud_gear1_status", String.valueOf(false));
            extraInfo.put("cloud_gear2_status", String.valueOf(false));
        } else {
            // A non-null list must hold at least two entries: slots 1 and 2 are read by index
            // without a size check, and any further entries are ignored.
            CloudArchiveItemBean cloudArchiveItem1 = cloudArchiveList.get(0);
            CloudArchiveItemBean cloudArchiveItem2 = cloudArchiveList.get(1);
            boolean cloudArchiveExist1;
            // A null entry or one with an empty or "-1" id reports false; e.g. an id of "-1"
            // yields cloud_gear1_status "false" and no cloud_gear1_time or cloud_gear1_volume
            // keys.
            if (null == cloudArchiveItem1 || cloudArchiveItem1.isEmptyID()) {
                cloudArchiveExist1 = false;
            } else {
                cloudArchiveExist1 = true;
            }
            extraInfo.put("cloud_gear1_status", String.valueOf(cloudArchiveExist1));
            // Time and volume are added only for a present slot, so consumers must expect these
            // keys to be missing.
            if (cloudArchiveExist1) {
                extraInfo.put("cloud_gear1_time", TextUtils.dateToText(cloudArchiveItem1.getArchiveTime()));
                extraInfo.put("cloud_gear1_volume", TextUtils.bytesSizeToText(cloudArchiveItem1.getArchiveSize()));
            }
            boolean cloudArchiveExist2;
            if (null == cloudArchiveItem2 || cloudArchiveItem2.isEmptyID()) {
                cloudArchiveExist2 = false;
            } else {
                cloudArchiveExist2 = true;
            }
            extraInfo.put("cloud_gear2_status", String.valueOf(cloudArchiveExist2));
            if (cloudArchiveExist2) {
                extraInfo.put("cloud_gear2_time", TextUtils.dateToText(cloudArchiveItem2.getArchiveTime()));
                extraInfo.put("cloud_gear2_volume", TextUtils.bytesSizeToText(cloudArchiveItem2.getArchiveSize()));
            }
        }

        // The local archive is optional here; when it is null only local_gear_status "false" is
        // sent.
        if (null != localArchiveInfo) {
            extraInfo.put("local_gear_status", String.valueOf(true));
            extraInfo.put("local_gear_time", TextUtils.dateToText(localArchiveInfo.getArchiveTime()));
            extraInfo.put("local_gear_volume", TextUtils.bytesSizeToText(localArchiveInfo.getArchiveSize()));
        } else {
            extraInfo.put("local_gear_status", String.valueOf(false));
        }

        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.0.view", extraInfo);
    }

    /**
     * 本地档位上传按钮点击
     *
     * @param archive 本地存档
     */
    public static void traceLocalUploadClick(ArchiveInfo archive) {
        Map<String, String> extraInfo = new HashMap<>();
        // archive must be non-null; its time and size are read without a check.
        extraInfo.put("local_gear_info_time", TextUtils.dateToText(archive.getArchiveTime()));
        extraInfo.put("local_gear_info_volume", TextUtils.bytesSizeToText(archive.getArchiveSize()));

        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.local_upload.click", extraInfo);
    }

    /**
     * 云端档位下载按钮点击
     *
     * @param cloudArchiveItem 云存档项
     */
    public static void traceCloudDownloadClick(CloudArchiveItemBean cloudArchiveItem) {
        Map<String, String> extraInfo = new HashMap<>();
        // The slot string is sent unchanged as select_gear, and the item must be non-null.
        extraInfo.put("select_gear", cloudArchiveItem.getArchiveSlot());
        extraInfo.put("gear_info_time", TextUtils.dateToText(cloudArchiveItem.getArchiveTime()));
        extraInfo.put("gear_info_volume", TextUtils.bytesSizeToText(cloudArchiveItem.getArchiveSize()));

        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.download.click", extraInfo);
    }

    /**
     * 选择覆盖档位按钮点击
     *
     * @param localArchiveInfo 本地存档
     * @param cloudArchiveItem 云存档项
     */
    public static void traceSelectCoverArchiveClick(CloudArchiveItemBean cloudArchiveItem, ArchiveInfo localArchiveInfo) {
        Map<String, String> extraInfo = new HashMap<>();
        // Both arguments must be non-null; the local archive fills the cover_* keys and the cloud
        // item the covered_* keys.
        extraInfo.put("select_gear", cloudArchiveItem.getArchiveSlot());
        extraInfo.put("cover_info_time", TextUtils.dateToText(localArchiveInfo.getArchiveTime()));
        extraInfo.put("cover_info_volume", TextUtils.bytesSizeToText(localArchiveInfo.getArchiveSize()));
        extraInfo.put("covered_info_time", TextUtils.dateToText(cloudArchiveItem.getArchiveTime()));
        extraInfo.put("covered_info_volume", TextUtils.bytesSizeToText(cloudArchiveItem.getArchiveSize()));

        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.cover_gear.click", extraInfo);
    }

    /**
     * 覆盖档位二次弹窗曝光
     *
     * @param cloudArchiveItem 云存档项
     * @param localArchiveInfo 本地存档
     */
    public static void traceCoverArchiveRemindShow(CloudArchiveItemBean cloudArchiveItem, ArchiveInfo localArchiveInfo) {
        Map<String, String> extraInfo = new HashMap<>();
        // Covered keys are omitted when the target cloud slot has no archive id, so an empty slot
        // yields only the cover_* pair.
        if (!cloudArchiveItem.isEmptyID()) {
            extraInfo.put("covered_info_time", TextUtils.dateToText(cloudArchiveItem.getArchiveTime()));
            extraInfo.put("covered_info_volume", TextUtils.bytesSizeToText(cloudArchiveItem.getArchiveSize()));
        }
        extraInfo.put("cover_info_time", TextUtils.dateToText(localArchiveInfo.getArchiveTime()));
        extraInfo.put("cover_info_volume", TextUtils.bytesSizeToText(localArchiveInfo.getArchiveSize()));

        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.cover_gear_remind.show", extraInfo);
    }

    /**
     * 覆盖本地存档弹窗曝光
     *
     * @param cloudArchiveItem 云存档项
     * @param localArchiveInfo 本地存档
     */
    public static void traceCoverLocalArchiveShow(CloudArchiveItemBean cloudArchiveItem, ArchiveInfo localArchiveInfo) {
        Map<String, String> extraInfo = new HashMap<>();
        // Roles are reversed from the cover-gear events: the cloud item is the cover side and the
        // local archive, which may be null, the covered side.
        if (null != localArchiveInfo) {
            extraInfo.put("covered_info_time", TextUtils.dateToText(localArchiveInfo.getArchiveTime()));
            extraInfo.put("covered_info_volume", TextUtils.bytesSizeToText(localArchiveInfo.getArchiveSize()));
        }
        // cloudArchiveItem must be non-null; its time and size are always sent.
        extraInfo.put("cover_info_time", TextUtils.dateToText(cloudArchiveItem.getArchiveTime()));
        extraInfo.put("cover_info_volume", TextUtils.bytesSizeToText(cloudArchiveItem.getArchiveSize()));

        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.local_gear_cover.show", extraInfo);
    }

    /**
     * 云存档档位删除按钮点击
     *
     * @param cloudArchiveItem 云存档项
     */
    public static void traceDeleteCloudClick(CloudArchiveItemBean cloudArchiveItem) {
        Map<String, String> extraInfo = new HashMap<>();
        // Same keys as the download click; only the event id differs.
        extraInfo.put("select_gear", cloudArchiveItem.getArchiveSlot());
        extraInfo.put("gear_info_time", TextUtils.dateToText(cloudArchiveItem.getArchiveTime()));
        extraInfo.put("gear_info_volume", TextUtils.bytesSizeToText(cloudArchiveItem.getArchiveSize()));

        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.delete_select.click", extraInfo);
    }

    /**
     * 存档管理关闭按钮点击
     */
    public static void traceCloseClick() {
        // Parameterless events pass null rather than an empty map as their extra info.
        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.close.click", null);
    }

    /**
     * 删除按钮点击
     */
    public static void traceDeleteClick() {
        // Distinct from traceDeleteCloudClick: this event carries no slot, time or size.
        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.delete.click", null);
    }

    /**
     * 上传按钮点击
     */
    public static void traceUploadClick() {
        // Distinct from traceLocalUploadClick, which carries the local archive's time and size;
        // this event has no payload.
        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.upload.click", null);
    }

    /**
     * 覆盖存档二次弹窗取消按钮点击
     */
    public static void traceCoverCancelClick() {
        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.cover_cancel.click", null);
    }

    /**
     * 删除模式退出按钮点击
     */
    public static void traceDeleteExitClick() {
        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.delete_exit.click", null);
    }

    /**
     * 重试按钮点击
     */
    public static void traceRetryClick() {
        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.retry.click", null);
    }

    /**
     * 本地上传二次弹窗取消按钮点击
     */
    public static void traceUploadCancelClick() {
        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.upload_cancel.click", null);
    }

    /**
     * 下载二次弹窗确认按钮点击
     */
    public static void traceDownloadConfirmClick() {
        // Confirm and cancel of the download dialog use separate event ids, so the two outcomes
        // can be counted apart.
        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.download_confirm.click", null);
    }

    /**
     * 下载按钮二次弹窗取消按钮点击
     */
    public static void traceDownloadCancelClick() {
        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.download_cancel.click", null);
    }

    /**
     * 删除按钮二次弹窗确认按钮点击
     */
    public static void traceDeleteConfirmClick() {
        // As with the download dialog, the delete dialog's confirm and cancel are separate event
        // ids.
        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.delete_confirm.click", null);
    }

    /**
     * 删除按钮二次弹窗取消按钮点击
     */
    public static void traceDeleteCancelClick() {
        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.delete_cancel.click", null);
    }

    /**
     * 本地上传成功弹窗曝光
     */
    public static void traceUploadSucceedShow() {
        // Upload success and failure are separate event ids rather than one event with a result
        // field.
        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.upload_succeed.show", null);
    }

    /**
     * 本地上传失败弹窗曝光
     */
    public static void traceUploadFailShow() {
        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.upload_fail.show", null);
    }

    /**
     * 删除按钮二次弹窗曝光
     */
    public static void traceDeleteConfirmShow() {
        // Reports the delete dialog being shown, while traceDeleteConfirmClick reports its confirm
        // button.
        Track.getInstance().reportProductEvent("cloud_archive", "cloud_archive.delete_confirm.show", null);
    }
}

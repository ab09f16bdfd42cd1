/*
 * Reads the local archive's path, description and time from the arguments, builds one view per
 * cloud slot, and loads the cloud list through GSCloudStorage, rebuilding the slot beans on each
 * answer. Upload, download and delete each open a confirm prompt, start the storage call, and pass
 * a thenRefresh callback that toasts the outcome and then fetches the list again. cloudItems and
 * cloudViews are index-aligned with CLOUD_SLOTS entries each, and deleteMode is reapplied whenever
 * the beans are rebuilt, so the mode survives a refresh.
 */
package com.gs.cloudstorage.archive;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gs.base.mvp.ICallback;
import com.gs.base.utils.ResourceUtil;
import com.gs.cloudstorage.GSCloudStorage;
import com.gs.cloudstorage.model.ArchiveInfo;
import com.gs.cloudstorage.model.CloudArchiveItemBean;
import com.gs.cloudstorage.model.CloudArchiveTracker;
import com.gs.cloudstorage.utils.TextUtils;
import com.gs.cloudstorage.view.BaseFragment;
import com.gs.cloudstorage.view.GSCloudArchiveItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The archive manager: the game's local archive with an upload button, and the two cloud slots,
 * each downloadable over the local archive, or deletable in delete mode.
 */
public class ArchiveManagerFragment extends BaseFragment {
    /**
     * Both lists are indexed from 0 up to this count in fillCloudItems and showCloudItems, so the
     * views and the beans must each hold exactly this many.
     */
    private static final int CLOUD_SLOTS = 2;
    /**
     * Cleared and refilled by fillCloudItems; index i pairs with cloudViews index i and with slot
     * i + 1.
     */
    private final List<CloudArchiveItemBean> cloudItems = new ArrayList<>();
    private final List<GSCloudArchiveItemView> cloudViews = new ArrayList<>();
    private String localPath;
    private String localDesc;
    private long localTime;
    /**
     * Outlives refetches: fillCloudItems reopens delete on each new bean while this is on.
     */
    private boolean deleteMode;
    private TextView tvLocalInfo, tvUpload, tvDelete;

    @Override
    public String pageName() {
        return "cloud_archive";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "cs_layout_archive_manager"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments fall back to an empty bundle, so path and description read as null and
        // time as 0; localArchive then yields null and the upload button is hidden.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        localPath = args.getString(ArchiveManagerActivity.EXTRA_LOCAL_PATH);
        localDesc = args.getString(ArchiveManagerActivity.EXTRA_LOCAL_DESC);
        localTime = args.getLong(ArchiveManagerActivity.EXTRA_LOCAL_TIME);
        tvLocalInfo = view.findViewById(id("tv_local_info"));
        tvUpload = view.findViewById(id("tv_upload"));
        tvDelete = view.findViewById(id("tv_delete"));
        view.findViewById(id("close")).setOnClickListener(v -> {
            CloudArchiveTracker.traceCloseClick();
            getActivity().finish();
        });
        tvDelete.setOnClickListener(v -> toggleDeleteMode());
        tvUpload.setOnClickListener(v -> showUploadDialog());
        ViewGroup remote = view.findViewById(id("rl_remote"));
        for (int i = 0; i < CLOUD_SLOTS; i++) {
            GSCloudArchiveItemView itemView = new GSCloudArchiveItemView(getActivity());
            remote.addView(itemView);
            cloudViews.add(itemView);
        }
        // Placeholder beans go in before the network answer so showCloudItems finds a bean at
        // every index; fetch replaces them once the server answers.
        fillCloudItems(new ArrayList<ArchiveInfo>());
        showLocal();
        fetch();
    }

    /**
     * The local archive, or null when the game has none at its path.
     */
    private ArchiveInfo localArchive() {
        // A null path, a missing file or a directory all count as no local archive.
        File file = localPath == null ? null : new File(localPath);
        if (file == null || !file.isFile()) {
            return null;
        }
        // Size is read from the file on disk, while time is the value from the extras (or the one
        // copied after a download), not the file's modification time.
        return new ArchiveInfo("-1", file.getName(), localDesc, null, file.length(), localTime);
    }

    private void showLocal() {
        ArchiveInfo local = localArchive();
        // Upload is offered only when a local archive file exists.
        tvUpload.setVisibility(local == null ? View.GONE : View.VISIBLE);
        tvLocalInfo.setText(local == null ? string("cs_archive_empty_local_archive")
                : TextUtils.dateToText(local.getArchiveTime()) + "  " + TextUtils.bytesSizeToText(local.getArchiveSize()));
    }

    /**
     * One item per cloud slot ("1" and "2"); a slot the server does not list gets an empty item.
     */
    private void fillCloudItems(List<ArchiveInfo> archives) {
        cloudItems.clear();
        for (int i = 0; i < CLOUD_SLOTS; i++) {
            String slot = String.valueOf(i + 1);
            // Placeholder for an unlisted slot: id "-1", a title formatted from
            // cs_archive_remote_archive with the slot number (slot "2" when i is 1), an empty
            // description, and size and time 0.
            ArchiveInfo info = new ArchiveInfo("-1", getString(ResourceUtil.getStringId(getActivity(), "cs_archive_remote_archive"), slot), "", slot, 0, 0);
            // The whole list is scanned, so if the server lists a slot twice the last entry wins;
            // entries whose slot is neither "1" nor "2" are ignored.
            for (ArchiveInfo archive : archives) {
                if (slot.equals(archive.getArchiveSlot())) {
                    info = archive;
                }
            }
            CloudArchiveItemBean bean = new CloudArchiveItemBean();
            bean.initByArchiveInfo(info);
            bean.setIndex(i);
            // New beans start closed, so without this a refetch during delete mode would drop the
            // delete controls.
            if (deleteMode) {
                bean.tryOpenDelete();
            }
            cloudItems.add(bean);
        }
        showCloudItems();
    }

    private void showCloudItems() {
        // Expects both lists to hold CLOUD_SLOTS entries: onViewCreated builds the views and
        // fillCloudItems the beans.
        for (int i = 0; i < CLOUD_SLOTS; i++) {
            cloudViews.get(i).initData(cloudItems.get(i));
        }
    }

    private void fetch() {
        // The dialog is hidden in onComplete, which follows both the success and the failure
        // branch.
        showLoadingDialog();
        GSCloudStorage.getInstance().fetchCloudInfo(new ICallback<Bundle>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Bundle value) {
                fillCloudItems((List<ArchiveInfo>) value.getSerializable(GSCloudStorage.KEY_ARCHIVE_LIST));
                // Tracked after the refill, so the tracker sees the new beans together with the
                // current local archive.
                CloudArchiveTracker.traceManagementShow(cloudItems, localArchive());
            }

            @Override
            public void onFailure(String errMsg, String errCode) {
                // On failure the slots revert to placeholders instead of keeping earlier server
                // data.
                fillCloudItems(new ArrayList<ArchiveInfo>());
                showToastMessage(string("cs_archive_fetch_failed"));
            }

            @Override
            public void onComplete() {
                hideLoadingDialog();
            }
        });
    }

    private void toggleDeleteMode() {
        // The flag and every bean are flipped together; while delete mode is on, the button shows
        // the confirm text.
        deleteMode = !deleteMode;
        if (deleteMode) {
            CloudArchiveTracker.traceDeleteClick();
        } else {
            CloudArchiveTracker.traceDeleteExitClick();
        }
        tvDelete.setText(string(deleteMode ? "gs_confirm_2" : "cs_archive_delete_archive"));
        for (CloudArchiveItemBean bean : cloudItems) {
            if (deleteMode) {
                bean.tryOpenDelete();
            } else {
                bean.tryCloseDelete();
            }
        }
        showCloudItems();
    }

    /**
     * The bean shows its loading state until the delete returns; the fetch run from thenRefresh's
     * onComplete then replaces it with fresh beans. A delete shows no success toast and runs no
     * extra work on either outcome.
     */
    public void showDeleteDialog(final CloudArchiveItemBean itemBean) {
        CloudArchiveTracker.traceDeleteConfirmShow();
        showPrompt("cs_archive_delete_archive", "cs_archive_delete_notify", () -> {
            CloudArchiveTracker.traceDeleteConfirmClick();
            itemBean.setLoadingSate();
            showCloudItems();
            GSCloudStorage.getInstance().delete(itemBean.getArchiveId(), thenRefresh(null, "cs_archive_failed_to_delete", null, null));
        }, CloudArchiveTracker::traceDeleteCancelClick);
    }

    /**
     * Downloads the slot over the file at localPath. On success the cloud item's description and
     * time become the local ones, so the local line shows the downloaded archive; showLocal
     * rereads the size from the file.
     */
    public void showDownloadDialog(final CloudArchiveItemBean itemBean) {
        CloudArchiveTracker.traceCoverLocalArchiveShow(itemBean, localArchive());
        showPrompt("cs_archive_download_confirm", "cs_archive_download_notify", () -> {
            CloudArchiveTracker.traceDownloadConfirmClick();
            itemBean.setLoad(true);
            itemBean.setLoadingSate();
            showCloudItems();
            GSCloudStorage.getInstance().download(itemBean.getArchiveId(), localPath, thenRefresh("cs_archive_download_finished", "cs_archive_failed_to_download", () -> {
                localDesc = itemBean.getArchiveDesc();
                localTime = itemBean.getArchiveTime();
                showLocal();
            }, null));
        }, CloudArchiveTracker::traceDownloadCancelClick);
    }

    private void showUploadDialog() {
        CloudArchiveTracker.traceLocalUploadClick(localArchive());
        showPrompt("cs_archive_upload_confirm", "cs_archive_upload_notify", () -> {
            CloudArchiveTracker.traceUploadClick();
            // Unlike download and delete, upload uses the full loading dialog rather than a
            // per-slot loading state, and this dialog is not hidden here; the fetch started from
            // thenRefresh's onComplete hides the loading dialog when it completes.
            showLoadingDialog();
            GSCloudStorage.getInstance().upload(localPath, localDesc, localTime, thenRefresh("cs_archive_upload_finished", "cs_archive_failed_to_upload",
                    CloudArchiveTracker::traceUploadSucceedShow, CloudArchiveTracker::traceUploadFailShow));
        }, CloudArchiveTracker::traceUploadCancelClick);
    }

    /**
     * Tells the result of an archive action, then reloads the cloud slots.
     */
    private ICallback<Bundle> thenRefresh(final String doneMessage, final String failMessage, final Runnable onDone, final Runnable onFail) {
        // onDone runs before the success toast and onFail before the failure toast. A null
        // doneMessage means no success toast, but failMessage is used unconditionally, so every
        // caller passes one. onComplete refetches the cloud list whatever the outcome.
        return new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle value) {
                if (onDone != null) {
                    onDone.run();
                }
                if (doneMessage != null) {
                    showToastMessage(string(doneMessage));
                }
            }

            @Override
            public void onFailure(String errMsg, String errCode) {
                if (onFail != null) {
                    onFail.run();
                }
                showToastMessage(string(failMessage));
            }

            @Override
            public void onComplete() {
                fetch();
            }
        };
    }

    /**
     * Each button dismisses the dialog first and then runs its action; neither action is
     * null-checked, so callers pass both.
     */
    private void showPrompt(String title, String message, final Runnable onPositive, final Runnable onNegative) {
        final Dialog dialog = new Dialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "gs_Dialog"));
        dialog.setContentView(ResourceUtil.getLayoutId(getActivity(), "cs_layout_prompt_dialog"));
        ((TextView) dialog.findViewById(id("tv_title"))).setText(string(title));
        ((TextView) dialog.findViewById(id("tv_msg"))).setText(string(message));
        dialog.findViewById(id("tv_positive")).setOnClickListener(v -> {
            dialog.dismiss();
            onPositive.run();
        });
        dialog.findViewById(id("tv_negative")).setOnClickListener(v -> {
            dialog.dismiss();
            onNegative.run();
        });
        dialog.show();
    }

    /**
     * Resources are resolved by name at run time through ResourceUtil; a name missing from the
     * host's resources is not caught here.
     */
    private int id(String name) {
        return ResourceUtil.getId(getActivity(), name);
    }

    private String string(String name) {
        return getString(ResourceUtil.getStringId(getActivity(), name));
    }
}

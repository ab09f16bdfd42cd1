/*
 * Renders one cloud-archive row whose look follows the item's state: success, empty, loading or
 * delete. Each state sets visibility, texts, colors and the folder background. The layout is
 * inflated once during construction and its child views are cached. initData stores the bean and
 * picks the matching state method. Delete and download taps are traced and then forwarded to the
 * ArchiveManagerFragment of the hosting activity, which shows the matching dialog.
 */
package com.gs.cloudstorage.view;

import android.app.Fragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gs.base.utils.LocalUtils;
import com.gs.base.utils.ResourceUtil;
import com.gs.cloudstorage.archive.ArchiveManagerActivity;
import com.gs.cloudstorage.archive.ArchiveManagerFragment;
import com.gs.cloudstorage.model.CloudArchiveItemBean;
import com.gs.cloudstorage.model.CloudArchiveTracker;
import com.gs.cloudstorage.utils.TextUtils;

public class GSCloudArchiveItemView extends FrameLayout {
    private Context mContext;
    private RelativeLayout rlContent;
    private ImageView ivIcon, ivDelete;
    private TextView tvDownload, tvName, tvSize, tvTimeContent;
    private ProgressBar progressLoading;
    /**
     * Holds the item bound by the last initData call. The click listeners and three of the show
     * methods read it, so it must be set before any of them run.
     */
    private CloudArchiveItemBean mItemBean;

    public GSCloudArchiveItemView(Context context) {
        this(context, null);
    }

    public GSCloudArchiveItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSCloudArchiveItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Resource IDs are looked up by name at runtime through ResourceUtil. The layout is
        // inflated without a parent and attached by the following addView.
        View archiveCloudView = inflater.inflate(ResourceUtil.getLayoutId(context, "cs_item_archive_cloud"), null);
        initView(archiveCloudView, context);
        addView(archiveCloudView);
    }

    private void initView(View view, Context context) {
        rlContent = view.findViewById(ResourceUtil.getId(context, "rl_content"));
        ivIcon = view.findViewById(ResourceUtil.getId(context, "iv_icon"));
        tvDownload = view.findViewById(ResourceUtil.getId(context, "tv_download"));
        ivDelete = view.findViewById(ResourceUtil.getId(context, "iv_delete"));
        tvName = view.findViewById(ResourceUtil.getId(context, "tv_name"));
        tvSize = view.findViewById(ResourceUtil.getId(context, "tv_size"));
        progressLoading = view.findViewById(ResourceUtil.getId(context, "progress_loading"));
        tvTimeContent = view.findViewById(ResourceUtil.getId(context, "tv_time_content"));

        // The download text gets a left-side icon only when LocalUtils.isChinese returns true.
        // Otherwise it keeps whatever the layout defines.
        if (LocalUtils.isChinese(mContext)) {
            tvDownload.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "cs_ic_download")), null, null, null);
        }
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudArchiveTracker.traceDeleteCloudClick(mItemBean);
                // The context is cast to ArchiveManagerActivity, so the view must live in that
                // activity or this line throws ClassCastException. If the fragment is missing or
                // of another type, the dialog is simply skipped.
                Fragment fragment = ((ArchiveManagerActivity) getContext()).getFragmentManager().findFragmentByTag("ArchiveManagerFragment");
                if (fragment instanceof ArchiveManagerFragment) {
                    ((ArchiveManagerFragment) fragment).showDeleteDialog(mItemBean);
                }
            }
        });
        tvDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked before the fragment lookup, so it is recorded even when no
                // dialog appears.
                CloudArchiveTracker.traceCloudDownloadClick(mItemBean);
                Fragment fragment = ((ArchiveManagerActivity) getContext()).getFragmentManager().findFragmentByTag("ArchiveManagerFragment");
                if (fragment instanceof ArchiveManagerFragment) {
                    ((ArchiveManagerFragment) fragment).showDownloadDialog(mItemBean);
                }
            }
        });
    }


    /**
     * A state that matches none of the four cases changes nothing beyond the name and size. The
     * row then keeps the look left by the previous bind, which matters if the same view is bound
     * again.
     */
    public void initData(CloudArchiveItemBean itemBean) {
        mItemBean = itemBean;
        tvName.setText(itemBean.getArchiveTitle());
        // Name and size are set for every state, even though some states hide the size view.
        tvSize.setText(TextUtils.bytesSizeToText(itemBean.getArchiveSize()));
        switch (itemBean.getState()) {
            case CloudArchiveItemBean.STATE_SUCCESS:
                showSuccessView();
                break;
            case CloudArchiveItemBean.STATE_EMPTY:
                showEmptyView();
                break;
            case CloudArchiveItemBean.STATE_LOADING:
                showLoadingView();
                break;
            case CloudArchiveItemBean.STATE_DELETE:
                showDeleteView();
                break;
        }
    }

    /**
     * Shows the download action and the size on the themed folder. The time line is the formatted
     * archive time followed by the upload label, joined by one space through "%s %s".
     */
    public void showSuccessView() {
        tvDownload.setVisibility(VISIBLE);
        ivDelete.setVisibility(GONE);
        tvSize.setVisibility(VISIBLE);
        progressLoading.setVisibility(GONE);
        tvTimeContent.setText(String.format("%s %s", TextUtils.dateToText(mItemBean.getArchiveTime()), mContext.getString(ResourceUtil.getStringId(mContext, "gs_upload"))));
        ivIcon.setColorFilter(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_white_80")));
        tvName.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_white_80")));
        tvTimeContent.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_white_72")));
        // Background tint needs API 21. The tint is kept on the view and applied to the background
        // set right after; older devices get the untinted drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rlContent.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_color_theme"))));
            rlContent.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        }
        rlContent.setBackground(mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "cs_ic_folder")));
    }

    /**
     * This is the row for an item with no remote archive. It hides every action, the size and the
     * progress bar, and uses dark text on a gray-tinted white folder. It is the only show method
     * that does not read mItemBean.
     */
    public void showEmptyView() {
        tvDownload.setVisibility(GONE);
        ivDelete.setVisibility(GONE);
        tvSize.setVisibility(GONE);
        progressLoading.setVisibility(GONE);
        // This setText overload takes a string resource ID, so the text is resolved from
        // resources.
        tvTimeContent.setText(ResourceUtil.getStringId(mContext, "cs_archive_empty_remote_archive"));
        ivIcon.setColorFilter(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_color_theme")));
        tvName.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_black_18191C")));
        tvTimeContent.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_gray_9499A0")));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rlContent.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_color_gray_DBD4D8"))));
            rlContent.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        }
        rlContent.setBackground(mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "cs_ic_folder_white")));
    }

    /**
     * Same look as the success state, except that the delete icon replaces the download action.
     */
    public void showDeleteView() {
        tvDownload.setVisibility(GONE);
        ivDelete.setVisibility(VISIBLE);
        tvSize.setVisibility(VISIBLE);
        progressLoading.setVisibility(GONE);
        tvTimeContent.setText(String.format("%s %s", TextUtils.dateToText(mItemBean.getArchiveTime()), mContext.getString(ResourceUtil.getStringId(mContext, "gs_upload"))));
        ivIcon.setColorFilter(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_white_80")));
        tvName.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_white_80")));
        tvTimeContent.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_white_72")));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rlContent.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_color_theme"))));
            rlContent.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        }
        rlContent.setBackground(mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "cs_ic_folder")));
    }

    /**
     * Hides the actions and the size, shows the progress bar, and picks downloading or uploading
     * text from isLoad on the bound item.
     */
    public void showLoadingView() {
        tvDownload.setVisibility(GONE);
        ivDelete.setVisibility(GONE);
        tvSize.setVisibility(GONE);
        progressLoading.setVisibility(VISIBLE);
        if (mItemBean.isLoad()) {
            tvTimeContent.setText(ResourceUtil.getStringId(mContext, "cs_archive_downloading"));
        } else {
            tvTimeContent.setText(ResourceUtil.getStringId(mContext, "cs_archive_uploading"));
        }
        ivIcon.setColorFilter(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_white_80")));
        tvName.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_white_80")));
        tvTimeContent.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_white_72")));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rlContent.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(ResourceUtil.getColorId(mContext, "cs_color_theme"))));
            rlContent.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        }
        rlContent.setBackground(mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "cs_ic_folder")));
    }
}

/*
 * Base for fragments that implement IView. It reports a page-view event to Track whenever the
 * fragment becomes visible, and offers exposure and click reporting, all tagged with the
 * subclass's pageName(). It also creates a loading dialog once the view exists, shows or hides it
 * on request, and dismisses it when the view is destroyed.
 */
package com.gs.cloudstorage.view;

import android.app.Dialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.base.commonlib.toast.ToastUtils;
import com.base.trackingdata.Track;
import com.gs.base.mvp.IView;
import com.gs.base.utils.DialogUtils;

public abstract class BaseFragment extends Fragment implements IView {
    private Dialog loadingDialog;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The event is sent on every change to visible, not just once per fragment instance.
        if(isVisibleToUser) {
            Track.getInstance().reportPageViewEvent(true,pageName(),"","","1",null);
        }
    }
    public abstract String pageName();
    public void checkPermission(String permission, int requestCode) {
        // Below API 23 nothing is requested. getActivity() must be non-null, so call this only
        // while the fragment is attached; the result arrives in onRequestPermissionsResult with
        // requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{permission}, requestCode);
            }
        }
    }

    @Override
    public void showToastMessage(String msg) {
        ToastUtils.showToast(getActivity(), msg);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog exists only after this point; earlier show or hide calls do nothing because
        // of their null checks.
        loadingDialog = DialogUtils.createLoadingDialog(getActivity());
    }

    @Override
    public void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before super so the dialog is not left showing once the view is torn down.
        hideLoadingDialog();
        super.onDestroyView();
    }

    /**
     * 显示加载进度条
     */
    @Deprecated
    @Override
    public void showDialog() {
        showLoadingDialog();
    }

    /**
     * 隐藏加载进度条
     */
    @Deprecated
    @Override
    public void hideDialog() {
        hideLoadingDialog();
    }
    public void logView(String modelName,String eventId){
        // Zero start and end times are passed when no timing is known.
        logView(modelName,eventId,0,0);
    }
    public void logView(String modelName,String eventId,long startTime,long endTime){
        Track.getInstance().reportExposureEvent(true,pageName(),eventId,modelName,"1",null,startTime,endTime);
    }
    public void logClick(String modelName,String eventId){
        Track.getInstance().reportClickEvent(true,pageName(),eventId,modelName,"1",null);
    }
}

package com.gs.base.mvp;

/**
 * What a screen offers to show progress and messages.
 */
public interface IView {
    void showToastMessage(String msg);

    void showLoadingDialog();

    void hideLoadingDialog();

    void showDialog();

    void hideDialog();
}

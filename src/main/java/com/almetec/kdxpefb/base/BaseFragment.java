/*
 * Fragment base that is its own request callback: answers come to onResponse and go on to
 * onNetResponse for subclasses, and it tracks one loading dialog whose cancel also cancels the
 * named request.
 */
package com.almetec.kdxpefb.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.almetec.kdxpefb.utils.ActivityUtils;

import frame.net.HttpRequest;
import frame.net.RequestCallback;
import frame.net.response.ResponseData;

public abstract class BaseFragment extends frame.base.BaseFragment implements RequestCallback {

    private ProgressDialog loadingDialog;

    protected abstract void onLazyLoad();

    /**
     * Pass this as the callback when executing an HttpRequest, so answers reach onNetResponse.
     */
    public RequestCallback getCallback() {
        return this;
    }

    @Override
    public void onResponse(ResponseData data, int tag) {
        onNetResponse(data, tag);
    }

    /**
     * Empty by default; subclasses override it to read answers by tag.
     */
    public void onNetResponse(ResponseData dataPackage, int apiTag) {
    }

    @Override
    public void onRequestFinished(int apiTag) {
    }

    public void cancelRequest(String name) {
        HttpRequest.cancel(name);
    }

    // The loading dialog can be cancelled with back; that cancels the named request too.
    public void showLoading(final String name) {
        // Any dialog still open is closed first, so only one is tracked and none is left behind on
        // screen.
        dismissLoading();
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancelRequest(name);
            }
        });
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showLoading starts fresh.
        loadingDialog = null;
    }

    public void showNetworkError(String message) {
        showToast(message);
    }

    public void jumpTo(Class<?> cls) {
        ActivityUtils.startActivity(getActivity(), cls);
    }

    public void jumpTo(Class<?> cls, String key, String value) {
        ActivityUtils.startActivity(getActivity(), cls, key, value);
    }

    public void goTo(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        // With CLEAR_TOP, if cls is already in the task, the screens above it are closed and it
        // comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}

/*
 * An Activity base that offers the same showToast, openActivity and getActivity names as
 * BaseFragment. It answers HttpRequest callbacks with empty methods, so a subclass overrides only
 * the ones it needs.
 */
package frame.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import frame.net.RequestCallback;
import frame.net.response.ResponseData;

public class FrameActivity extends FragmentActivity implements RequestCallback {

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns this, so code written against BaseFragment's getActivity() also works in an
     * activity.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Empty by default, so the answers to requests that use this activity as their callback are
     * dropped unless a subclass overrides this.
     */
    @Override
    public void onResponse(ResponseData data, int requestCode) {
    }

    @Override
    public void onRequestFinished(int requestCode) {
    }
}

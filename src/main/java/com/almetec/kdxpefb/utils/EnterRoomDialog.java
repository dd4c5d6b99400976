/*
 * Builds a titleless dialog from a layout and fills its picture, nickname and cost through setters
 * that look the views up on each call. Set the listener before the dialog is shown, because both
 * buttons call it without a null check.
 */
package com.almetec.kdxpefb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.boblive.host.utils.common.imageloader.ImageLoader;
import com.almetec.kdxpefb.R;

/**
 * Asks before entering a paid room: the anchor's picture and nickname, the cost, a confirm and a
 * cancel button. Either button closes the dialog, then calls the listener.
 */
public class EnterRoomDialog extends Dialog {
    private OnButtonClickListener listener;

    public EnterRoomDialog(Activity activity) {
        super(activity);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calling_dialog_enter_room);
        findViewById(R.id.enter_room_confirm).setOnClickListener(v -> {
            // Dismiss comes first, so the dialog closes even if the listener then throws.
            dismiss();
            listener.onConfirm();
        });
        findViewById(R.id.enter_room_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onCancel();
        });
    }

    public void setCostText(String text) {
        ((TextView) findViewById(R.id.enter_room_cost)).setText(text);
    }

    public void setAvatar(String url) {
        // Uses displayHeadPhoto rather than displayImage, and passes url to the loader unchanged.
        ImageLoader.getInstance().displayHeadPhoto(findViewById(R.id.enter_room_avatar), url);
    }

    public void setNickname(String nickname) {
        ((TextView) findViewById(R.id.enter_room_nickname)).setText(nickname);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public interface OnButtonClickListener {
        void onConfirm();

        void onCancel();
    }
}

/*
 * Builds its content from a layout in the constructor, keeps the message view for setMessage and
 * wires both buttons there. The listener is read at click time, so setListener may come before or
 * after show; with a null listener, confirm just dismisses.
 */
package com.almetec.kdxpefb.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.almetec.kdxpefb.R;

/** A message with confirm and cancel buttons; confirm calls the listener, both dismiss. */
public class ConfirmDialog extends Dialog {

    public interface ConfirmDialogListener {
        void onConfirm();
    }

    private ConfirmDialogListener listener;
    private TextView messageView;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.date_confirm_dialog);
        messageView = findViewById(R.id.date_confirm_message);
        findViewById(R.id.date_confirm_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                // Runs after onConfirm, so the dialog is still showing while the listener runs.
                dismiss();
            }
        });
        findViewById(R.id.date_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }
}

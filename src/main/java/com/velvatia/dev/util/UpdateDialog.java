/*
 * Shows a given message with two buttons that both defer to an UpdateClickListener supplied at
 * construction. Neither button dismisses the dialog here, so closing it is up to the listener.
 */
package com.velvatia.dev.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velvatia.dev.R;

/**
 * Shows the site's update message. "Update" hands the app's store listing to the listener; the
 * other button asks the listener to cancel.
 */
public class UpdateDialog extends Dialog {

    private final String message;
    private final UpdateClickListener listener;

    public UpdateDialog(Context context, String message, UpdateClickListener listener) {
        super(context);
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        ((TextView) findViewById(R.id.update_message)).setText(message);
        findViewById(R.id.update_button).setOnClickListener(v ->
                listener.onUpdate("market://details?id=" + getContext().getPackageName()));
        findViewById(R.id.update_cancel).setOnClickListener(v -> listener.onCancel());
    }
}

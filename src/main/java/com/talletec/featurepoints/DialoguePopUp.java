package com.talletec.featurepoints;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a message in an alert when it runs; post it to the main thread.
 */
public class DialoguePopUp implements Runnable {

    private final Context context;
    private final String message;

    public DialoguePopUp(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

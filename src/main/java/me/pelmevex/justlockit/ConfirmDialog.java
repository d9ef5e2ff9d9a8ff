/*
 * Shows a message dialog as soon as it is constructed and routes button taps to two abstract
 * callbacks that a subclass supplies. Passing null for a label leaves that button out, so its
 * callback can never fire.
 */
package me.pelmevex.justlockit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class ConfirmDialog {

    /**
     * Construction itself builds and shows the dialog; the class has no separate show call.
     */
    public ConfirmDialog(Context context, String message, String ok, String cancel){
        showDialog(context, message, ok, cancel);
    }

    private void showDialog(Context context, String message, String ok, String cancel){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
        builder.setMessage(message);

        if (ok != null) {
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // AlertDialog closes itself after a button click, so no dismiss is needed
                    // here.
                    onConfirm();
                }
            });
        }

        if (cancel != null) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The cancel callback runs before the explicit dismiss.
                    onCancel();
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    public abstract void onConfirm();

    public abstract void onCancel();
}

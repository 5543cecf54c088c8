/*
 * Wraps one lazily built, non-cancellable alert dialog. show reuses it with a new message, and
 * dismiss closes it only if it is showing.
 */
package loading;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A dialog that shows a message while something loads.
 */
public class LoadingDialog {
    private final Context context;
    private AlertDialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public void show(String message) {
        // The dialog is built only once, so repeated show calls just replace the message and never
        // stack dialogs.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context).setCancelable(false).setMessage(message).create();
        }
        dialog.setMessage(message);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

/*
 * Builds a plain alert dialog from string resources. Its single OK button dismisses it, so the
 * caller only has to construct and show it.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

/**
 * What this app is.
 */
public class AboutDialog extends AlertDialog {
    public AboutDialog(Context context) {
        super(context);
        setTitle(R.string.about_title);
        setMessage(context.getString(R.string.about_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.text_ok), (dialog, which) -> dismiss());
    }
}

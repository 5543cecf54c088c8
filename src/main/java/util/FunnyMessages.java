package util;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

/**
 * The messages the splash shows while it loads.
 */
public final class FunnyMessages {
    public static final int[] MESSAGES = {
            R.string.funny_message_1, R.string.funny_message_2, R.string.funny_message_3, R.string.funny_message_4};
}

package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.privolor.keyboard.theme.goldenmechanismanimatedkeyboard.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartupTest extends MainTestBase {
    @Test
    public void freshInstallShowsTheHomeScreen() {
        Main main = startToHome(new Intent(RuntimeEnvironment.getApplication(), Main.class)).get();

        assertTrue(homeShown(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.set_best_live_wallpaper).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.set_keyboard_theme).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.set_keyboard).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_loading_overlay).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loadingScreen).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
    }
}

package system;

import android.content.Context;

import com.privolor.livewallpaper.data.InstalledAppRepository;

/**
 * Questions about the installed packages.
 */
public final class PackageUtils {
    /** Installed packages under the prefix, this app excluded. */
    public static int countInstalled(Context context, String prefix) {
        int count = 0;
        for (String packageName : InstalledAppRepository.get().getInstalledApps()) {
            if (packageName.startsWith(prefix) && !packageName.equals(context.getPackageName())) {
                count++;
            }
        }
        return count;
    }
}

/*
 * Reads a <meta-data> value of the app's manifest.
 */
package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ManifestUtil {

    private ManifestUtil() {
    }

    /** The string value of the named meta-data, or null when the manifest has none. */
    public static String readMetaData(Context context, String name) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData == null ? null : info.metaData.getString(name);
    }
}

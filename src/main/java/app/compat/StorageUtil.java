/*
 * Reports free space on the app's external storage directory in whole megabytes, read through
 * StatFs, using the block-count API at API 17 and below.
 */
package app.compat;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

public class StorageUtil {

    public static long getFreeSpaceMb(Context context) {
        File externalDir = com.pelmetro.callfilter.util.StorageUtil.getExternalDir(context);
        // This default of 2048 bytes divides down to 0 MB, which is the result when external
        // storage is unusable or StatFs throws.
        long freeBytes = 2048;

        if (externalDir != null && com.pelmetro.callfilter.util.StorageUtil.canUseExternalStorage(context)) {
            try {
                StatFs statFs = new StatFs(externalDir.getPath());
                if (Build.VERSION.SDK_INT <= 17) {
                    freeBytes = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
                } else {
                    freeBytes = statFs.getAvailableBytes();
                }
            } catch (IllegalArgumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // Integer division rounds down; for example, 5,000,000 bytes gives 4.
        return freeBytes / 1048576L;
    }
}

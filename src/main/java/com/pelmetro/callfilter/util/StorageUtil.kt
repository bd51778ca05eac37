/*
 * Resolves File locations either in the app's private files directory or at the root of shared
 * external storage. On Android Q and later, scoped storage is assumed, and external requests fall
 * back to the private directory. On earlier versions, WRITE_EXTERNAL_STORAGE must be granted.
 * Every external path also needs mounted media. Callers get null when the context is missing or
 * the media is unmounted, and IllegalStateException when the permission is missing before Q.
 */
package com.pelmetro.callfilter.util

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Environment
import app.compat.PermissionHelper
import java.io.File

object StorageUtil {

    val usesScopedStorage: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    @JvmStatic
    fun canUseExternalStorage(context: Context): Boolean {
        // On Q and later the permission check is skipped, but a mounted state is still required in
        // every case.
        return (usesScopedStorage || PermissionHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) && isExternalStorageMounted()
    }

    // The folder argument is not applied; the file is resolved directly under filesDir.
    @JvmStatic
    @Throws(IllegalStateException::class)
    fun getInternalFile(context: Context?, folder: String? = null, name: String? = null): File? =
        if (context != null) {
            File(context.filesDir, name ?: "")
        } else {
            null
        }

    /**
     * Passes no folder or name, so the result is formed only from filesDir.
     */
    @JvmStatic
    @Throws(IllegalStateException::class)
    fun getInternalDir(context: Context?): File? = getInternalFile(context)

    @JvmStatic
    @Throws(IllegalStateException::class)
    fun getExternalFile(context: Context?, folder: String? = null, name: String? = null): File? =
        if (context != null && isExternalStorageMounted()) {
            if (usesScopedStorage) {
                // Under scoped storage this returns a file in the private filesDir, not in shared
                // storage.
                getInternalFile(context, folder, name)
            } else if (!PermissionHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                throw IllegalStateException("No write external permission")
            } else {
                File(Environment.getExternalStorageDirectory(), name ?: "")
            }
        } else {
            null
        }

    @JvmStatic
    @Throws(IllegalStateException::class)
    fun getExternalDir(context: Context?): File? = getExternalFile(context)

    @JvmStatic
    fun isExternalStorageMounted(): Boolean {
        val state = try {
            // Errors thrown here become a non-mounted state, so the method returns false instead
            // of propagating them.
            Environment.getExternalStorageState()
        } catch (nullPointer: NullPointerException) {
            ""
        } catch (incompatibleClassChange: IncompatibleClassChangeError) {
            ""
        }

        // With the constant on the left, a null state compares as false.
        return Environment.MEDIA_MOUNTED == state
    }
}

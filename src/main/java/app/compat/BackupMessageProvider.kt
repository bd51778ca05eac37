/*
 * Picks backup and restore message string resources, using the _v2 variants when
 * CompatFacade.isAtLeastQ is true; each choice is made once, on first access.
 */
package app.compat

import com.pelmetro.callfilter.R

internal class BackupMessageProvider {
    private val useV2: Boolean = CompatFacade.isAtLeastQ

    val backupSuccessMessageRes: Int by lazy {
        if (useV2) R.string.bl_settings_backup_success_msg_v2 else R.string.bl_settings_backup_success_msg
    }

    val restoreFileNotFoundMessageRes: Int by lazy {
        if (useV2) R.string.bl_settings_restore_file_not_found_msg_v2 else R.string.bl_settings_restore_file_not_found_msg
    }


}

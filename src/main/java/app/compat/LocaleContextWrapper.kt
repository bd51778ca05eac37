/*
 * Produces a ContextWrapper whose resources use a given locale, choosing by API level between a
 * new configuration context and updating the existing resources in place.
 */
package app.compat

import android.content.Context
import android.content.ContextWrapper
import android.os.LocaleList
import java.util.Locale

internal class LocaleContextWrapper protected constructor() : ContextWrapper(null) {

    companion object {
        @Suppress("DEPRECATION")
        @JvmStatic
        fun wrapWithLocale(context: Context, newLocale: Locale): ContextWrapper {
            var context: Context = context
            val res = context.resources
            val configuration = res.configuration
            val newContextWrapper: ContextWrapper
            // From Nougat on, the locale list is also installed as the process-wide default
            // LocaleList, which affects code beyond the returned context.
            if (SdkVersion.isNougatOrLater()) {
                configuration.setLocale(newLocale)
                val localeList = LocaleList(newLocale)
                LocaleList.setDefault(localeList)
                configuration.setLocales(localeList)
                context = context.createConfigurationContext(configuration)
                newContextWrapper = ContextWrapper(context)
            } else if (SdkVersion.isJellyBeanMr1OrLater()) {
                configuration.setLocale(newLocale)
                context = context.createConfigurationContext(configuration)
                newContextWrapper = ContextWrapper(context)
            } else {
                // Before JellyBean MR1 there is no configuration context, so the existing
                // resources are updated in place and the original context is wrapped.
                configuration.locale = newLocale
                res.updateConfiguration(configuration, res.displayMetrics)
                newContextWrapper = ContextWrapper(context)
            }
            return newContextWrapper
        }
    }
}

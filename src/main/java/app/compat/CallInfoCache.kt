package app.compat

import com.pelmetro.callfilter.util.CallInfo

internal object CallInfoCache {
    private var cache: HashMap<String, CallInfo>? = HashMap(1)
    /**
     * Add information for the specified number to the cache. Note that
     * the cache is only able to store maximum one entry.
     * @param number
     * @param info
     * @return false only if the cache is unavailable
     */
    @JvmStatic
    fun put(number: String, info: CallInfo): Boolean {
        // The cache holds at most one entry. If one is already present, it is logged, the cache is
        // cleared, and the new entry replaces it.
        val map = cache ?: return false
        if (map.size < 1) {
            map[number] = info
            return true
        }
        AppLogger.logError(
            "CallInfoCache",
            IllegalStateException("CallInfoCache need to be cleaned up before adding a new one").toString()
        )
        map.clear()
        // However, we want to return true (put success) now
        map[number] = info
        return true
    }

    // Clear cache content
    @JvmStatic
    fun clear() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    @JvmStatic
    operator fun get(number: String): CallInfo? {
        return if (contains(number)) {
            cache?.get(number)
        } else null
    }

    // Returns true if this cache contains information for the specified number
    fun contains(number: String): Boolean {
        return cache?.let {
            val itemNumber = it[number]
            // The size test adds nothing once the lookup is non-null, so this is true only when a
            // non-null entry exists for the number.
            it.size > 0 && itemNumber != null
        } ?: false
    }
}

/*
 * Keeps a process-wide set of keyword filter rules parsed from a server JSON object. Each key in
 * that object maps to an object with comma-separated keywords under k and a value under v.
 * updateRules clears the set and refills it, and readers get the live set, a copy, or the keys.
 * Public accessors are wrapped in CrashShieldHandler checks. These return null once the object or
 * class is flagged as crashing, and they report any throwable instead of letting it escape.
 */
package app.rules

import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

class FilterRule(private val ruleKey: String, private val keywords: List<String>, private val value: String) {

    fun getKeywords(): List<String>? {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return null
        }

        return try {
            // Returns a new list, so callers cannot change this rule's keywords through it.
            ArrayList(keywords)
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this)
            null
        }

    }

    fun getRuleKey(): String? {
        return if (CrashShieldHandler.isObjectCrashing(this)) {
            null
        } else try {
            this.ruleKey
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this)
            null
        }

    }

    fun getValue(): String? {
        return if (CrashShieldHandler.isObjectCrashing(this)) {
            null
        } else try {
            this.value
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this)
            null
        }
    }

    companion object Companion {
        /**
         * CopyOnWriteArraySet lets readers iterate while updateRules replaces the contents. Rules
         * with equal content are all kept, because FilterRule does not override equals.
         */
        private val rules: MutableSet<FilterRule> = CopyOnWriteArraySet()

        @JvmStatic
        fun getRules(): MutableSet<FilterRule>? {
            if (CrashShieldHandler.isObjectCrashing(FilterRule::class.java)) {
                return null
            }
            return try {
                this.rules
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, FilterRule::class.java)
                null
            }

        }

        @JvmStatic
        fun getRulesCopy(): Set<FilterRule>? {
            if (CrashShieldHandler.isObjectCrashing(FilterRule::class.java)) {
                return null
            }
            return try {
                this.getRulesSnapshot()
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, FilterRule::class.java)
                null
            }

        }

        @JvmStatic
        fun updateRules(rulesFromServer: String) {
            if (CrashShieldHandler.isObjectCrashing(FilterRule::class.java)) {
                return
            }

            try {
                replaceRules(rulesFromServer)
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, FilterRule::class.java)
            }

        }

        fun replaceRules(rulesFromServer: String) {
            try {
                // Clearing comes first, so malformed JSON leaves the set empty rather than keeping
                // the old rules. Readers may also see an empty set between the clear and the
                // refill.
                getRules()!!.clear()
                val rulesStruct = JSONObject(rulesFromServer)
                parseRules(rulesStruct)
            } catch (e : JSONException) {
                // malformed rules are ignored
            }
        }

        fun parseRules(jsonObject: JSONObject) {
            val iterator = jsonObject.keys()

            while (iterator.hasNext()) {
                val key: String = iterator.next()
                val ruleObject: JSONObject? = jsonObject.optJSONObject(key)

                if (ruleObject != null) {
                    val keywords: String = ruleObject.optString("k")
                    val value: String = ruleObject.optString("v")

                    // Entries that are not objects, or whose k is missing or empty, are skipped.
                    // For example, {"a":{"k":"x,y","v":"1"}} adds rule a with keywords x and y and
                    // value 1, without trimming spaces.
                    if (keywords.length == 0) continue
                    getRules()!!.add(FilterRule(key, keywords.split(","), value))
                }
            }
        }

        fun getRuleKeys(): Set<String?> {
            val result: MutableSet<String?> = HashSet()
            val rules: Set<FilterRule> = getRules()!!

            for (rule: FilterRule in rules) {
                result.add(rule.getRuleKey())
            }

            return result
        }

        fun getRulesSnapshot(): Set<FilterRule> {
            return HashSet<FilterRule>(getRules()!!)
        }
    }
}

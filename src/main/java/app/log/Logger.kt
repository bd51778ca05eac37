/*
 * Routes the static debug, info and warning calls through one shared LogSink. The sink passes each
 * message and its arguments on to every tree in the trees array, in array order.
 */
package app.log

object Logger {
    val composite = LogSink()
    @Volatile
    var trees = mutableListOf<LogTree>().toTypedArray()

    abstract class LogTree {

        abstract fun debug(message: String?, vararg args: Any?)
        abstract fun info(message: String?, vararg args: Any?)
        abstract fun warning(warning: String?, vararg args: Any?)

        private val tags = ThreadLocal<String>()

    }

    // Forwards every call to each of the installed trees.
    class LogSink : LogTree() {

        override fun debug(message: String?, vararg args: Any?) {
            for (tree in trees) {
                tree.debug(message, *args)
            }
        }

        override fun info(message: String?, vararg args: Any?) {
            for (tree in trees) {
                tree.info(message, *args)
            }
        }

        override fun warning(warning: String?, vararg args: Any?) {
            for (tree in trees) {
                tree.warning(warning, *args)
            }
        }
    }

    @JvmStatic
    fun debug(message: String?, vararg args: Any?) {
        composite.debug(message, *args)
    }

    @JvmStatic
    fun info(message: String?, vararg args: Any?) {
        composite.info(message, *args)
    }

    @JvmStatic
    fun warning(warning: String?, vararg args: Any?) {
        composite.warning(warning, *args)
    }

}

/*
 * Creates one instance lazily from the argument of the first call, with double-checked locking.
 * Later arguments are ignored, and the creator is dropped once the instance is built.
 */
package beltanex.android.app.helpers

open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun get(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }

    /** The same instance under the name some callers use. */
    fun getInstance(arg: A): T = get(arg)
}

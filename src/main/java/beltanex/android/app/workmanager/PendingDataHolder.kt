package beltanex.android.app.workmanager

// Holds the last value handed over by the polling worker
object PendingDataHolder {
    /**
     * Only one value is held; each set replaces the previous one, whatever its type.
     */
    private var pendingData: Any? = null

    fun setPendingData(data: Any?) {
        pendingData = data
    }

    /**
     * Throws if read before any value is set or after null is set.
     */
    val currentData: Any
        get() = pendingData!!
}

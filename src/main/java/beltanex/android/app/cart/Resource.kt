/*
 * Wraps a request outcome as a RequestStatus with optional data and message. The factories fix the
 * status. loading and empty always carry a null message, while success defaults its message to an
 * empty string and error takes one from the caller.
 */
package beltanex.android.app.cart

data class Resource<T>(val status: RequestStatus, val data: T?, val message: String?) {
    companion object {
        fun <T> loading(data: T?): Resource<T> {
            return Resource(RequestStatus.LOADING, data, null)
        }

        fun <T> success(data: T?, message: String? = ""): Resource<T> {
            return Resource(RequestStatus.SUCCESS, data, message)
        }

        fun <T> error(data: T?, message: String?): Resource<T> {
            return Resource(RequestStatus.ERROR, data, message)
        }

        fun <T> empty(data: T?): Resource<T> {
            return Resource(RequestStatus.EMPTY, data, null)
        }
    }
}

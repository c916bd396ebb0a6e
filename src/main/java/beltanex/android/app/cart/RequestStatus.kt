/*
 * Lists the four states a request can report: success, error, loading and empty.
 */
package beltanex.android.app.cart

enum class RequestStatus {
    SUCCESS,
    ERROR,
    LOADING,
    EMPTY
}

/*
 * A plain holder whose second group of properties stores nothing of its own. Each of their getters
 * and setters forwards to a field of the first group, so writing pushDate changes timestamp and
 * reading imageUrl returns image_url. timestamp starts at 0, so an entry given no push date reads
 * as 0.
 */
package privaza.android.baselib

/**
 * One entry of the notifications inbox. The request fills it under the maker API's names
 * (imageUrl, pushDate, deepLinkResource, deepLinkId), the screens read it under the list's names
 * (image_url, timestamp, type, id); both name the same values.
 */
class NotificationModel {
    var notificationId: String? = null
    var title: String? = null
    var message: String? = null
    var image_url: String? = null
    var timestamp: Long = 0
    var type: String? = null
    var id: String? = null
    var deepLinkTitle: String? = null

    var imageUrl: String?
        get() = image_url
        set(value) { image_url = value }
    var pushDate: Long
        get() = timestamp
        set(value) { timestamp = value }
    var deepLinkResource: String?
        get() = type
        set(value) { type = value }
    var deepLinkId: String?
        get() = id
        set(value) { id = value }
}

package privaza.android.baselib.model.integrations

/**
 * Subscription Model : gives information of subscription.
 *
 * */

data class SubscriptionModel(
        val name: String
)

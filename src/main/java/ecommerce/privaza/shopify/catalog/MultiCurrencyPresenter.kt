/*
 * Fetches the store's money format and then its localization data, and delivers the localization
 * JSON array on the main thread. fetchMultiCurrencies chains two Singles, so the shop query
 * finishes and writes the currency settings in AppConfig before the localization request is
 * subscribed. An error from either query ends the chain, and the subscriber ignores it.
 */
package ecommerce.privaza.shopify.catalog

import android.content.Context
import ecommerce.privaza.shopify.account.LocalizationFetcher
import ecommerce.privaza.shopify.common.SDKUtility
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import android.text.TextUtils
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.buy3.cart.ShopQuery
import io.reactivex.Single
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppConfig

class MultiCurrencyPresenter {

  private var sdkUtility: SDKUtility? = null
  private var defaultCurrency = ""
  private var graphCurrencyList: String? = null
  lateinit var multiCurrencyInteractor: LocalizationFetcher
  private var context: Context? = null

  constructor()

  /**
   * The no-argument constructor leaves multiCurrencyInteractor unset, so fetchMultiCurrencies
   * needs this one.
   */
  constructor(plobalMultiCurrencyList: String, context: Context?,
              defaultCurrency: String) : this() {
    graphCurrencyList = plobalMultiCurrencyList
    this.context = context

    this.defaultCurrency = defaultCurrency

    sdkUtility = SDKUtility.getInstance(context)
    sdkUtility!!.initializeBuyClient()
    multiCurrencyInteractor = LocalizationFetcher(SDKUtility.getNoCacheGraphClient())
  }

  /**
   * function to fetch multi currencies
   */

  fun fetchMultiCurrencies() {
   // If fetchLocalization returns null, the !! below throws before any request is made.
   var result = multiCurrencyInteractor.fetchLocalization(context,graphCurrencyList,defaultCurrency)
   // Each country's price format is built from the store's own money format, so the shop's is read first.
   val localization = result!!
   // flatMap subscribes to the localization Single only after the shop query succeeds; if that
   // query fails, localization is never requested.
   result = storeMoneyFormat().flatMap { localization }
   result!!.toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(MultiCurrencySubscriber())
  }

  /** The store's money format and currency, which toCurrencies and the price formatting read from the settings. */
  private fun storeMoneyFormat(): Single<Storefront.Shop> =
    ShopQuery(SDKUtility.getNoCacheGraphClient()).fetchShop { shop -> shop.moneyFormat() }.doOnSuccess { shop ->
      AppConfig.settings.store_currency_original_format = shop.moneyFormat
      // currency is always overwritten with the default passed in, while currency_format is filled
      // only when empty, so an existing format survives repeated fetches.
      AppConfig.settings.currency = defaultCurrency
      if (TextUtils.isEmpty(AppConfig.settings.currency_format)) {
        AppConfig.settings.currency_format = AnalyticsTracker.getInstance(context).normalizeCurrencyFormat(shop.moneyFormat)
      }
    }

  /**
   * Passes each localization array to handleResult, whose body is empty; onError discards
   * failures.
   */
  class MultiCurrencySubscriber : Observer<JSONArray> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: JSONArray) {
      handleResult(t)
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }

    open fun handleResult(result: JSONArray) {
    }
  }
}

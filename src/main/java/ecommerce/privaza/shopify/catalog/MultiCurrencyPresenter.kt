package ecommerce.privaza.shopify.catalog

import android.content.Context
import ecommerce.privaza.shopify.account.LocalizationFetcher
import ecommerce.privaza.shopify.common.SDKUtility
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray

/**
 * Built with the secondary constructor; the no-arg constructor leaves the lateinit
 * multiCurrencyInteractor unset, so fetchMultiCurrencies would throw.
 */
class MultiCurrencyPresenter {

  private var sdkUtility: SDKUtility? = null
  private var defaultCurrency = ""
  private var graphCurrencyList: String? = null
  lateinit var multiCurrencyInteractor: LocalizationFetcher
  private var context: Context? = null

  constructor()

  constructor(plobalMultiCurrencyList: String, context: Context?,
              defaultCurrency: String) : this() {
    graphCurrencyList = plobalMultiCurrencyList
    this.context = context

    this.defaultCurrency = defaultCurrency

    sdkUtility = SDKUtility.getInstance(context)
    // The buy client is initialized before the no-cache graph client is requested for the
    // interactor.
    sdkUtility!!.initializeBuyClient()
    multiCurrencyInteractor = LocalizationFetcher(SDKUtility.getNoCacheGraphClient())
  }

  /**
   * function to fetch multi currencies
   */

  fun fetchMultiCurrencies() {
   // A null result throws at the !! below instead of skipping the fetch.
   var result = multiCurrencyInteractor.fetchLocalization(context,graphCurrencyList,defaultCurrency)
   // The work runs on the io scheduler and results arrive on the main thread; the subscription is
   // never kept, so it cannot be cancelled.
   result!!.toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(MultiCurrencySubscriber())
  }

  /**
   * Errors and completion are ignored; only onNext reaches handleResult.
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

/*
 * Starts background enrichment of product lists through ProductListEnricher and reports the
 * outcome through TaskCallback. Both functions return without calling the callback when the list
 * is null or empty. Otherwise they build an enricher with the graph client from SDKUtility and run
 * fetchProducts on the io scheduler, delivering results on the Android main thread. Each
 * subscription is added to the caller's CompositeDisposable when one is given, so the caller can
 * dispose the request. A result goes to onTaskCompleted and an error goes to onTaskFailed.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import com.shopify.buy3.Storefront
import ecommerce.privaza.shopify.AppResourceIds
import ecommerce.privaza.shopify.buy3.product.fetch.ProductListEnricher
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.model.ProductModel
import java.util.ArrayList

object RequestHandlerNew {

    /**
     * The enricher source is always the metafields_source resource string. fetchVariants,
     * fetchVariantsFirst and the metafield identifiers are passed through unchanged.
     */
    fun fetchMetafieldsForIntegrations(
        context: Context,
        productModels: ArrayList<ProductModel>?,
        compositeDisposable: CompositeDisposable?,
        fetchVariants: Boolean,
        fetchVariantsFirst: Boolean,
        metafields: ArrayList<Storefront.HasMetafieldsIdentifier>?,
        taskStatusCallback: TaskCallback?
    ) {

        if (productModels != null && productModels.size > 0) {

            val customerListEnricher = ProductListEnricher(
                SDKUtility.graphClient(),
                context,
                context.getString(AppResourceIds.StringIds.metafields_source),
                fetchVariants, fetchVariantsFirst, metafields
            )
            customerListEnricher.fetchProducts(productModels).toObservable()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : Observer<ArrayList<ProductModel>> {
                    // Adding the disposable lets the caller cancel the request, for example when
                    // its screen closes, before results reach the callback.
                    override fun onSubscribe(d: Disposable) {
                        if (compositeDisposable != null && compositeDisposable != null) {
                            compositeDisposable.add(d)
                        }
                    }

                    // The throwable is not forwarded. The callback receives the list originally
                    // passed to this function.
                    override fun onError(throwable: Throwable) {
                        if (null != taskStatusCallback) {
                            taskStatusCallback.onTaskFailed(productModels)
                        }
                    }

                    // This parameter shadows the function's list, so the callback receives the
                    // enricher's result. Exceptions thrown by the callback are caught and dropped
                    // here.
                    override fun onNext(productModels: ArrayList<ProductModel>) {
                        try {
                            if (null != taskStatusCallback) {
                                taskStatusCallback.onTaskCompleted(productModels)
                            }
                        } catch (e: Exception) {
                        }

                    }

                    override fun onComplete() {

                    }
                })


        }
    }

    /**
     * Uses the caller's sourceScreen and a different enricher constructor, which takes
     * isForHandpicked before isForCollection. Subscription, threading and callback handling match
     * the metafields function above.
     */
    fun fetchProductVariantPriceForIntegrations(
        context: Context,
        productModels: ArrayList<ProductModel>?, sourceScreen: String, compositeDisposable: CompositeDisposable?,
        isForCollection: Boolean, isForHandpicked: Boolean, taskStatusCallback: TaskCallback?
    ) {

        if (productModels != null && productModels.size > 0) {

            val customerListEnricher = ProductListEnricher(
                SDKUtility.graphClient(),
                context,
                sourceScreen,
                isForHandpicked,
                isForCollection
            )
            customerListEnricher.fetchProducts(productModels).toObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : Observer<ArrayList<ProductModel>> {

                    override fun onSubscribe(d: Disposable) {
                        if (compositeDisposable != null && compositeDisposable != null) {
                            compositeDisposable.add(d)
                        }
                    }

                    // The callback gets the input list, and the error itself is discarded.
                    override fun onError(throwable: Throwable) {
                        if (null != taskStatusCallback) {
                            taskStatusCallback.onTaskFailed(productModels)
                        }
                    }

                    // The enriched list replaces the input in the callback, and any exception from
                    // the callback is swallowed.
                    override fun onNext(productModels: ArrayList<ProductModel>) {
                        try {
                            if (null != taskStatusCallback) {
                                taskStatusCallback.onTaskCompleted(productModels)
                            }
                        } catch (e: Exception) {
                        }

                    }

                    override fun onComplete() {

                    }
                })
        }
    }
}

/*
 * Turns a dialog layout into a view whose update button starts Google Play's in-app update flow.
 * The update manager is built from the application context in init before initView wires the
 * button, so the click listener can use it. Each tap fetches fresh update info, and the success
 * listener starts the flow only when the view's context is an Activity.
 */
package beltanex.android.app.fragments

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import ecommerce.privaza.shopify.common.PAEventLogger
import beltanex.android.app.R

class InAppUpdateDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var btnUpdate: Button
    private val appUpdateManager: AppUpdateManager

    init {
        // Because attachToRoot is true, the layout's children are added to this LinearLayout and
        // the returned root is this view itself.
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_inappupdate,this,true)
        appUpdateManager = AppUpdateManagerFactory.create(context.applicationContext)
        initView(rootView)
    }

    private fun initView(rootView: View) {
        btnUpdate = rootView.findViewById(R.id.btn_update)

        btnUpdate.setOnClickListener{
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.apply {
                addOnSuccessListener { appUpdateInfo ->
                    try {
                        // With a non-Activity context the tap does nothing: no event is logged and
                        // no flow starts.
                        if(context !is Activity) return@addOnSuccessListener
                        val activity=context as Activity
                        PAEventLogger.getInstance(context).sendInAppUpdateClickedEvent(activity, "Profile", 28L)
                        // Update type 0, request code 4244
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, activity, 4244)
                    } catch (e: Exception) {
                        // Errors from logging or from starting the flow are printed and swallowed,
                        // so the tap has no visible effect.
                        e.printStackTrace()
                    }
                }
            }
        }
    }

}

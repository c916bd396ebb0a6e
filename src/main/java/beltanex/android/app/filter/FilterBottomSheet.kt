/*
 * A bottom sheet that fetches filter definitions from its host activity, lets the user pick filter
 * values, and reports the chosen filters to a listener. onCreateView reads the arguments and calls
 * requestFilterData, which sends message type 33 with this fragment's Messenger. ResponseHandler
 * receives the reply on the same thread, stores the list in filterModels, copies the opening
 * selection onto it and builds the FilterAdapter. Adapter callbacks edit each filter's
 * selectedValues and count and refresh the buttons. Apply and Clear all pass the list to the
 * listener, while close restores the opening selection and dismisses without a result.
 */
package beltanex.android.app.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.Serializable
import beltanex.android.app.R
import beltanex.android.app.ViewIdHolder
import beltanex.android.app.activities.BaseShopActivity
import beltanex.android.app.fragments.BaseBottomSheetFragment
import beltanex.android.app.helpers.AppDetailsHelper
import privaza.android.baselib.cart.ApiCredentials
import privaza.android.baselib.cart.ErrorReportTask
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.CategoryModel
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.FilterValueModel
import privaza.android.baselib.model.IntegrationsModel

class FilterBottomSheet : BaseBottomSheetFragment() {

  /**
   * Receives RESULT_OK with the filter list, or RESULT_CANCELED with an empty Intent, from
   * deliverResult. When no listener is registered, results are dropped.
   */
  fun interface FilterResultListener {
    fun onResult(resultCode: Int, data: Intent?)
  }

  private var listener: FilterResultListener? = null
  private lateinit var categoryModel: CategoryModel
  private var integrations: IntegrationsModel? = null
  private var sortOrder: String = ""
  private var keywords: String = ""
  /**
   * True when any filter passed in the arguments already had a selected value; it keeps Clear all
   * enabled even after the user unchecks everything.
   */
  private var hasSelectedValues = false

  /**
   * Starts as an empty non-null list, so deliverResult applies filters even before a reply
   * arrives; it becomes null only if a reply lacks the list key.
   */
  private var filterModels: ArrayList<FilterModel>? = ArrayList()
  /**
   * The selection the sheet was opened with, read from the arguments and restored onto the loaded
   * filters by syncSelectedValues.
   */
  private var selectedFilters: ArrayList<FilterModel>? = ArrayList()
  private var filterAdapter: FilterAdapter? = null

  private var transparentView: View? = null
  private var progressBar: DotProgressBar? = null
  private var noFilterText: TextView? = null
  private lateinit var expandableRV: RecyclerView
  private lateinit var linButtons: LinearLayout
  private lateinit var messenger: Messenger

  fun setOnFilterResultListener(listener: FilterResultListener) {
    this.listener = listener
  }

  /**
   * Forces the sheet fully expanded and clears the container's background so the layout's own
   * background shows.
   */
  override fun onStart() {
    super.onStart()
    val dialog = dialog ?: return
    val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
    val behavior = BottomSheetBehavior.from(bottomSheet)
    bottomSheet.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))
    behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
  }

  /**
   * The host must be a BaseShopActivity; when the fragment is detached the safe call drops the
   * message.
   */
  fun notifyActivity(type: Int, data: Bundle) {
    (activity as BaseShopActivity?)?.dispatchMessage(type, data, messenger)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val rootView = inflater.inflate(R.layout.filter_bottomsheet, container, false)
    transparentView = rootView.findViewById(R.id.viewTrans)
    progressBar = rootView.findViewById(R.id.pbDot)
    noFilterText = rootView.findViewById(R.id.tvNoFilter)
    // Must be created before readArguments, because requestFilterData sends this messenger and it
    // is lateinit.
    messenger = Messenger(ResponseHandler())
    expandableRV = rootView.findViewById(R.id.elCategory)
    linButtons = rootView.findViewById(R.id.linButtons)
    expandableRV.layoutManager = LinearLayoutManager(context)
    readArguments(arguments)
    return rootView
  }

  private fun readArguments(args: Bundle?) {
    selectedFilters?.clear()
    args?.let {
      categoryModel = it.getParcelable(getString(R.string.categorymodel)) ?: CategoryModel()
      integrations = it.getSerializable(getString(R.string.integrations)) as? IntegrationsModel
      sortOrder = it.getString("sort_order", "")
      keywords = it.getString(getString(R.string.keywords), "")
      // A missing filters entry leaves selectedFilters null, so hasSelectedValues falls back to
      // false.
      selectedFilters = it.getParcelableArrayList<FilterModel>("filters")?.map(::FilterModel) as ArrayList<FilterModel>?
      hasSelectedValues = selectedFilters?.any { sel -> sel.selectedValues.size > 0 } ?: false
    }
    // Runs even when there are no arguments, so the request is always sent on view creation.
    requestFilterData()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindClickListeners(view)
  }

  private fun bindClickListeners(root: View) {
    root.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener(::onCloseClick)
    root.findViewById<TextView>(R.id.tvClearAll).setOnClickListener(::onClearAllClick)
    root.findViewById<TextView>(R.id.tvApply).setOnClickListener(::onApplyClick)
    // Runs before any reply, while filterModels is empty, so Apply starts disabled and Clear all
    // is enabled only for an opening selection.
    updateButtonStates()
  }

  private fun onCloseClick(@Suppress("UNUSED_PARAMETER") v: View) {
    // Discards edits made in the sheet by copying the opening selection back onto the loaded
    // filters, then hands the restored list to the adapter; no listener call is made.
    syncSelectedValues()
    filterModels?.let { filterAdapter?.setCategories(it) }
    selectedFilters?.clear()
    dismiss()
  }

  private fun onClearAllClick(@Suppress("UNUSED_PARAMETER") v: View) {
    clearAll()
  }

  private fun onApplyClick(@Suppress("UNUSED_PARAMETER") v: View) {
    deliverResult()
    dismiss()
  }

  private fun syncSelectedValues() {
    // Filters are matched by id and values by label. Example: an opening filter with id 5 and
    // checked value Red, against a loaded filter with id 5 and values Red and Blue, leaves Red
    // checked and Blue unchecked. Opening filters with no matching id are ignored.
    selectedFilters?.forEach { previousFilterModel ->
      filterModels?.firstOrNull { it.id == previousFilterModel.id }?.let { target ->
        target.selectedValues.clear()
        target.selectedValues.addAll(previousFilterModel.selectedValues)
        target.values_selected_count = previousFilterModel.values_selected_count
        target.values?.forEach { v ->
          v.checked = previousFilterModel.values.any { it.label == v.label && it.checked }
        }
      }
    }
  }

  private fun clearAll() {
    filterModels?.forEach { f ->
      f.selectedValues.clear()
      f.values_selected_count = 0
      f.values?.forEach { it.checked = false }
    }
    filterAdapter?.notifyDataSetChanged()
    selectedFilters?.clear()
    // forceApply sends the now empty selection with RESULT_OK, even if filterModels is null.
    deliverResult(forceApply = true)
  }

  private fun updateButtonStates() {
    val anySelected = filterModels?.any { it.values_selected_count > 0 } == true
    val applyBg = if (anySelected) R.drawable.green_rectangle_1_border_corner_radius else R.drawable.gray_rectangle_corner_radius
    val applyTxt = if (anySelected) R.color.white else R.color.gray
    val clearBg = if (anySelected) R.drawable.rectangle_theme_border_corner_radius else R.drawable.gray_rectangle_corner_radius
    val clearTxt = if (anySelected) R.color.black else R.color.gray
    requireView().findViewById<TextView>(ViewIdHolder.Ids.applyButton).apply {
      isEnabled = anySelected
      background = ContextCompat.getDrawable(context, applyBg)
      setTextColor(ContextCompat.getColor(context, applyTxt))
    }
    requireView().findViewById<TextView>(ViewIdHolder.Ids.clearAllButton).apply {
      isEnabled = anySelected || hasSelectedValues
      background = ContextCompat.getDrawable(context, clearBg)
      setTextColor(ContextCompat.getColor(context, clearTxt))
    }
    // Example: opened with Red selected, the user unchecks Red, so anySelected is false while
    // hasSelectedValues is true. Apply stays gray and disabled, and Clear all is enabled with the
    // green look.
    if (hasSelectedValues && !anySelected) {
      requireView().findViewById<TextView>(ViewIdHolder.Ids.clearAllButton).background = ContextCompat.getDrawable(requireContext(), R.drawable.green_rectangle_1_border_corner_radius)
      requireView().findViewById<TextView>(ViewIdHolder.Ids.clearAllButton).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
    }
  }

  /**
   * The sheet is dismissed in every branch, including when applyFilters only shows the no-network
   * toast and calls no listener.
   */
  private fun deliverResult(forceApply: Boolean = false) {
    when {
      filterModels != null -> applyFilters()
      forceApply -> applyFilters()
      else -> listener?.onResult(Activity.RESULT_CANCELED, Intent())
    }
    dismiss()
  }

  private fun applyFilters() {
    // The whole list is sent, including filters with nothing selected. sort_order is passed
    // through unchanged, and only when it is non-empty.
    if (networkChecker.isNetworkAvailable()) {
      val data = Intent().apply {
        putExtra(getString(R.string.list), filterModels as Serializable?)
        if (!TextUtils.isEmpty(sortOrder)) {
          putExtra("sort_order", sortOrder)
        }
      }
      listener?.onResult(Activity.RESULT_OK, data)
    } else {
      showToast(getString(R.string.check_internet))
    }
  }

  private fun requestFilterData() {
    // Once a list is held, no further request is sent.
    if (filterModels?.isNotEmpty() == true) return
    val reqData = Bundle().apply {
      putString("app_details", AppDetailsHelper.getInstance().getAppDetails(context).toString())
      putParcelable(getString(R.string.categorymodel), categoryModel)
      if (!TextUtils.isEmpty(keywords)) {
        putString(getString(R.string.keywords), keywords)
      }
      integrations?.let { putSerializable(getString(R.string.integrations), it) }
    }
    // 33 is the filter list request; the reply arrives in ResponseHandler
    notifyActivity(33, reqData)
    setLoadingVisibility(View.VISIBLE)
  }

  /**
   * With show false, the overlay and progress follow visibility and the buttons appear. With show
   * true, the no-filter text and overlay are shown and the buttons hidden; this is used for failed
   * replies.
   */
  private fun setLoadingVisibility(visibility: Int = View.GONE, show: Boolean = false) {
    if (show) {
      transparentView?.visibility = View.VISIBLE
      noFilterText?.visibility = View.VISIBLE
      progressBar?.visibility = visibility
      linButtons.visibility = View.GONE
    } else {
      transparentView?.visibility = visibility
      progressBar?.visibility = visibility
      linButtons.visibility = View.VISIBLE
    }
  }

  fun setupAdapter() {
    // An empty or null reply leaves the recycler without an adapter.
    if (filterModels.isNullOrEmpty()) return
    filterAdapter = FilterAdapter(
      requireContext(),
      integrations,
      filterModels!!
    ) { filter, selectedValue, checked, update ->
      if (checked) {
        // A checked event replaces the filter's selection with this one value, substituting empty
        // models for nulls; the buttons refresh only when update is set.
        addSelectedValue(filter ?: FilterModel(), selectedValue ?: FilterValueModel())
        if (update) updateButtonStates()
      } else {
        // Otherwise the value's own checked flag decides the change: a checked value is added once
        // and the count raised, while an unchecked value is removed by label.
        if (selectedValue != null) {
          if (selectedValue.checked) {
            filter?.let {
              if (it.selectedValues?.contains(selectedValue) == false) {
                it.selectedValues.add(selectedValue)
                it.values_selected_count++
              }
            }
          } else {
            filter?.selectedValues?.let {
              // The count drops only if the value was actually present, which keeps it from going
              // below the list size. Values are matched by label, as the opening selection holds
              // copies of the loaded values.
              if (it.removeAll { v -> v.label == selectedValue.label }) filter.values_selected_count--
            }
          }
        }
        updateButtonStates()
      }
    }
    expandableRV.adapter = filterAdapter
  }

  private fun addSelectedValue(f: FilterModel, value: FilterValueModel) {
    // Only the first filter with a matching id is changed; its list is left holding just this
    // value. When no id matches, nothing changes.
    filterModels!!.indices.forEach { i ->
      if (filterModels!![i].id == f.id) {
        val list = filterModels!![i].selectedValues
        if (list != null && list.isNotEmpty()) {
          list.clear()
          list.add(0, value)
        } else {
          list?.add(0, value)
        }
        filterModels!![i].values_selected_count = list?.size?.plus(1) ?: 0
        return
      }
    }
  }

  /**
   * Handler() binds to the looper of the thread that constructs it, here the one running
   * onCreateView, so replies arrive on that thread and may touch views.
   */
  inner class ResponseHandler : Handler() {
    override fun handleMessage(msg: Message) {
      // reply to the filter list request sent in requestFilterData
      if (msg.what == 33) {
        handleResponse(msg)
      }
    }

    private fun handleResponse(message: Message) {
      try {
        val data = message.data
        // A failed status shows the no-filter state instead of loading anything.
        if (data.getBoolean("REQUEST_STATUS")) {
          setLoadingVisibility(View.GONE)
          // The key comparison ignores case and treats a missing TAG as no match; in that case
          // loading is hidden but no list is stored.
          if (data.getString("TAG").equals(getString(R.string.list), ignoreCase = true)) {
            filterModels = data.getParcelableArrayList<FilterModel>(getString(R.string.list))
            syncSelectedValues()
            setupAdapter()
          }
        } else {
          setLoadingVisibility(View.GONE, true)
        }
      } catch (e: Exception) {
        // Any exception during parsing or setup shows the no-filter state and is reported through
        // ErrorReportTask.
        setLoadingVisibility(View.GONE, true)
        ErrorReportTask(context, e, ApiCredentials.API_KEY, ApiCredentials.API_SECRET, javaClass.simpleName).execute()
      }
    }
  }

  override fun onDestroyView() = super.onDestroyView()
}

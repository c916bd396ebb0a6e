/*
 * Shows filter categories as rows that expand on tap into either a price range slider or a nested
 * checkbox list of that category's values. Expansion is tracked by adapter position in a set
 * shared by all rows, and toggling refreshes the list so that bind() reads the new state. Slider
 * moves and checkbox clicks write the choice back into the shared FilterValueModel objects, then
 * report it through the callback. A dot on each row marks a category with a checked value or a
 * narrowed range.
 */
package beltanex.android.app.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.slider.RangeSlider

import beltanex.android.app.R

import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.FilterValueModel
import privaza.android.baselib.model.IntegrationsModel

/**
 * The callback receives the category, the changed value, whether the category is a slider, and
 * whether the slider range differs from its full bounds; checkbox clicks pass false for both
 * flags.
 */
class FilterAdapter(
    mContext: Context,
    private val integrations: IntegrationsModel?,
    private var categories: ArrayList<FilterModel>,
    private val callback: (FilterModel, FilterValueModel, Boolean, Boolean) -> Unit
) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    /**
     * Holds the adapter positions of expanded rows. setCategories leaves it as is, so an index
     * stays expanded when a new list is set.
     */
    private val selectedIndices = HashSet<Int>()
    private val plobalFunctions: AnalyticsTracker = AnalyticsTracker.getInstanceOfPlobalFunctions(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_filter_category, parent, false)
        return FilterViewHolder(view)
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.bind(categories[position])
    }

    override fun getItemCount(): Int = categories.size

    /**
     * Each row owns its own ChildOptionsAdapter, which is refilled through setChildren on every
     * bind.
     */
    inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val categoryName: TextView = itemView.findViewById(R.id.text_category_name)
        private val arrowIcon: ImageView = itemView.findViewById(R.id.img)
        private val dotIcon: ImageView = itemView.findViewById(R.id.imgDot)
        private val childRecycler: RecyclerView =
            itemView.findViewById(R.id.recyclerViewChildItems)
        private val sliderLayout: LinearLayout = itemView.findViewById(R.id.linear_layout_slider)
        private val rangeValueText: TextView = itemView.findViewById(R.id.text_view_range_value)
        private val rangeSlider: RangeSlider = itemView.findViewById(R.id.rangeSlider_items)
        private val childAdapter = ChildOptionsAdapter()

        init {
            childRecycler.layoutManager = LinearLayoutManager(itemView.context)
            childRecycler.adapter = childAdapter
            childRecycler.itemAnimator = DefaultItemAnimator()

            categoryName.setOnClickListener {
                // Only a tap on the name toggles the row. The position is read at click time, so
                // it matches the row's current place in the list.
                toggle(bindingAdapterPosition)
            }
        }

        fun bind(category: FilterModel) {
            categoryName.text = category.name

            val isExpanded = selectedIndices.contains(bindingAdapterPosition)
            // The type match ignores case, so "Slider" and "SLIDER" also select the range slider.
            val isSlider = category.type.equals("slider", ignoreCase = true)
            var hasRangeChanged = false

            // Toggle visibility
            sliderLayout.visibility = if (isExpanded && isSlider) View.VISIBLE else View.GONE
            childRecycler.visibility = if (isExpanded && !isSlider) View.VISIBLE else View.GONE

            arrowIcon.setImageResource(
                if (isExpanded) R.drawable.ic_patharr_up else R.drawable.ic_path_arrow_dwn
            )

            // Bind Slider
            if (isSlider) {
                // Slider categories need a first value whose label is "min,max". For example,
                // "0,500" gives bounds 0 and 500. An empty list, a label with one part, or a
                // non-numeric part throws here.
                val range = category.values[0]
                val (min, max) = range.label.split(",", limit = 2).map { it.toFloat() }
                // The saved choice comes from the first selected value as "low,high", and each
                // missing part falls back to its bound. With bounds 0..500, "100,300" gives
                // 100..300, and no selection gives 0..500.
                val selected = category.selectedValues.getOrNull(0)?.value?.split(",", limit = 2)
                val selectedMin = selected?.getOrNull(0)?.toFloat() ?: min
                val selectedMax = selected?.getOrNull(1)?.toFloat() ?: max

                rangeValueText.text = "${plobalFunctions.formatPrice(selectedMin.toString())} - ${plobalFunctions.formatPrice(selectedMax.toString())}"
                rangeSlider.setValues(selectedMin, selectedMax)
                rangeSlider.valueFrom = min
                rangeSlider.valueTo = max
                // Marks the row with a dot when the saved choice is narrower than the full bounds.
                hasRangeChanged = rangeDiffers(min, max, selectedMin, selectedMax)

                // Updates the price text only when a drag starts and when it ends.
                rangeSlider.addOnSliderTouchListener(object : RangeSlider.OnSliderTouchListener {
                    override fun onStartTrackingTouch(slider: RangeSlider) = updateRangeText(slider.values)
                    override fun onStopTrackingTouch(slider: RangeSlider) = updateRangeText(slider.values)

                    private fun updateRangeText(values: List<Float>) {
                        rangeValueText.text = "${plobalFunctions.formatPrice(values[0].toString())} - ${plobalFunctions.formatPrice(values[1].toString())}"
                    }

                })

                rangeSlider.addOnChangeListener { slider, _, _ ->
                    val values = slider.values
                    println(rangeSlider)
                    // Reports a change only when either thumb is off its bound, or on every change
                    // for the shopify_filters integration type. With bounds 0..500, moving back to
                    // 0..500 is reported only for that type.
                    if (min != values[0] || max != values[1] || integrations?.type?.equals("shopify_filters", ignoreCase = true) == true) {
                        // Writes the pair into the shared value model as "low,high". Float
                        // formatting gives strings such as "100.0,300.0", and the label keeps the
                        // bounds.
                        range.value = "${values[0]},${values[1]}"
                        callback(
                            category,
                            range,
                            isSlider,
                            rangeDiffers(values[0], values[1], min, max)
                        )
                    }
                }
            } else {
                // Non-slider rows pass their values to the child adapter, which rebuilds its
                // checked set from each item's checked flag.
                childAdapter.setChildren(category.values, category)
                childRecycler.visibility = if (isExpanded) View.VISIBLE else View.GONE
            }

            // Checks the checked flags for slider categories too, so either source can show the
            // dot.
            dotIcon.visibility =
                if (category.values.any { it.checked } || hasRangeChanged) View.VISIBLE else View.GONE
        }
    }

    /**
     * A checkbox list for one category. checkedPositions mirrors each item's checked flag by
     * index.
     */
    inner class ChildOptionsAdapter :
        RecyclerView.Adapter<ChildOptionsAdapter.ChildOptionViewHolder>() {
        private var childValues: List<FilterValueModel> = emptyList()
        private val checkedPositions = HashSet<Int>()
        /**
         * Set by setChildren, which bind calls before any child row can be clicked.
         */
        private lateinit var filterModel: FilterModel

        inner class ChildOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val label: TextView = itemView.findViewById(R.id.text_child_item)
            val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.checkbox_child_item)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildOptionViewHolder {
            return ChildOptionViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_child, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ChildOptionViewHolder, position: Int) {
            val item = childValues[position]
            holder.label.text = item.label
            // The check state comes from the position set, so reused views don't keep a stale
            // tick.
            holder.checkBox.isChecked = checkedPositions.contains(position)
            holder.checkBox.setOnCheckedChangeListener(null)

            // A click has already flipped the box, so isChecked here is the new state.
            holder.checkBox.setOnClickListener {
                val isChecked = holder.checkBox.isChecked
                if (isChecked) checkedPositions.add(position)
                else checkedPositions.remove(position)

                // Writing into the shared model lets the parent's dot and the next setChildren see
                // the change.
                item.checked = isChecked
                callback(filterModel, item, false, false)
            }
        }

        override fun getItemCount(): Int = childValues.size

        fun setChildren(values: List<FilterValueModel>, category: FilterModel) {
            childValues = values
            filterModel = category
            checkedPositions.clear()
            childValues.forEachIndexed { i, item ->
                if (item.checked) checkedPositions.add(i)
            }
            // Refreshes every child row, because the whole value list may have changed.
            notifyDataSetChanged()
        }
    }

    private fun isExpanded(position: Int) = selectedIndices.contains(position)

    /**
     * Flips the row's membership in the expanded set. The final full refresh rebinds every row,
     * which shows or hides its slider or list.
     */
    private fun toggle(position: Int) {
        if (isExpanded(position)) {
            selectedIndices.remove(position)
            notifyItemRangeRemoved(position + 1, categories[position].values.size)
        } else {
            selectedIndices.add(position)
            notifyItemRangeInserted(position + 1, categories[position].values.size)
        }
        notifyItemChanged(position)
        notifyDataSetChanged()
    }

    /**
     * Replaces the list reference and refreshes every row; the expanded positions stay unchanged.
     */
    fun setCategories(filterModelsArrayList: ArrayList<FilterModel>) {
        this.categories = filterModelsArrayList
        notifyDataSetChanged()
    }

    /**
     * Exact float comparison, so any change in either end counts. For example, 0..500 against
     * 0..499.5 returns true.
     */
    private fun rangeDiffers(min: Float, max: Float, newMin: Float, newMax: Float): Boolean {
        return max != newMax || min != newMin
    }
}

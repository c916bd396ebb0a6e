package beltanex.android.app.helpers

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when a downward scroll brings the last rows of a list into view, unless
 * a page is loading or the list has ended. The two lists that use it name the end check and the
 * page request differently (isEndReached / loadMore, isRefreshing / loadNextPage); each name
 * stands for the other.
 */
abstract class EndlessRecyclerScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    abstract fun isLoading(): Boolean

    open fun isEndReached(): Boolean = isRefreshing()

    open fun isRefreshing(): Boolean = false

    open fun loadMore() = loadNextPage()

    open fun loadNextPage() {}

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy <= 0 || isLoading() || isEndReached()) return
        val visible = layoutManager.childCount
        val total = layoutManager.itemCount
        val first = layoutManager.findFirstVisibleItemPosition()
        if (first >= 0 && visible + first >= total - VISIBLE_THRESHOLD) {
            loadMore()
        }
    }

    companion object {
        private const val VISIBLE_THRESHOLD = 2
    }
}

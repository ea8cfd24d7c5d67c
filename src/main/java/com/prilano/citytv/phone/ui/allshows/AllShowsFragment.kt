/*
 * Shows every program in the host ApplicationActivity's show map as a sorted grid of square cells.
 * On attach, the fragment copies the map's non-null values into showList and sorts them by name.
 * onCreateView then hands that same list to an AllShowsAdapter inside a RecyclerView, with two
 * columns on phones and four on tablets. onAttach therefore has to run before onCreateView, which
 * the fragment lifecycle ensures.
 */
package com.prilano.citytv.phone.ui.allshows

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilano.citytv.phone.ApplicationActivity
import com.prilano.citytv.phone.R
import com.prilano.citytv.phone.model.ShowModel
import com.prilano.library.util.Activities
import com.prilano.library.util.Devices
import kotlin.comparisons.compareBy
import kotlin.comparisons.nullsLast

class AllShowsFragment : Fragment() {
    private var recyclerView: RecyclerView? = null
    var recyclerViewAdapter: AllShowsAdapter? = null
        private set
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Built fresh on each attach, and stays empty when the activity is invalid or has no show map.
     */
    private var showList: MutableList<ShowModel?>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        showList = ArrayList()
        if (Activities.isValid(activity)) {
            val activity = (requireActivity() as ApplicationActivity)
            val showModelMap = activity.showModelMap
            if (showModelMap != null) {
                for (number in showModelMap.keys) {
                    // Map values may be null; those are left out, as the adapter binds every
                    // entry.
                    showModelMap[number]?.let { showList?.add(it) }
                }
            }
        }
        // Sort by name, ignoring the localized leading article
        val leadingArticle = activity?.getString(R.string.allshows_the) + " "
        // Before comparing, the comparator removes every occurrence of the article-plus-space from
        // a name, and nullsLast places any null entries after all named shows.
        showList?.sortWith(nullsLast(compareBy { it.name.replace(leadingArticle, "") }))

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootLayout = inflater.inflate(R.layout.allshowsfragment, container, false)
        rootLayout.tag = NAME
        recyclerView = rootLayout.findViewById<View>(R.id.recyclerView) as RecyclerView
        // The only difference between the phone and tablet branches is the column count passed as
        // the span.
        layoutManager = if (!Devices.isTabletScreen(requireContext())) {
            SquareGridLayoutManager(
                requireActivity(), 2,
                LinearLayoutManager.VERTICAL, false
            )
        } else {
            SquareGridLayoutManager(
                requireActivity(), 4,
                LinearLayoutManager.VERTICAL, false
            )
        }
        // The adapter gets the list reference itself, so it sees the order set in onAttach.
        recyclerViewAdapter = AllShowsAdapter(showList)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = recyclerViewAdapter
        recyclerView?.setHasFixedSize(true)
        recyclerView?.setItemViewCacheSize(10)
        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.spacing)
        recyclerView?.addItemDecoration(SpacesItemDecoration(spacingInPixels))
        return rootLayout
    }

    companion object {
        /**
         * The class's simple name, set as the root view's tag in onCreateView.
         */
        @JvmField
        val NAME: String = AllShowsFragment::class.java.simpleName
    }
}

/*
 * Shows the places of one category, fetched through LocalController, which reports back through
 * onResultService or onServiceFailure. newInstance must set the title and category id before the
 * view is created, because onCreateView uses both for the header text and the first fetch. Each
 * successful result replaces the adapter and rebuilds the unfiltered copy that search filtering
 * reads from. Swipe-to-refresh repeats the same fetch, and both callbacks stop the refresh
 * spinner. onClick opens the details of the Local stored in the clicked view's tag.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.adapter.LocalAdapter
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.LocalController
import br.com.nortarex.vivajacutinga.model.bean.Local
import br.com.nortarex.vivajacutinga.model.bean.LocalType
import br.com.nortarex.vivajacutinga.util.UtilsFragment

import com.jakewharton.rxbinding.widget.RxTextView

import rx.android.schedulers.AndroidSchedulers

class LocalListFragment : DefaultFragment(), View.OnClickListener, CacheController.ShowServiceResultListener {

    var mLocalList: MutableList<Local>? = null
    // Unfiltered copy of the list, used as the source for search filtering
    var mLocalListAux: MutableList<Local>? = null

    private var mLocalAdapter: LocalAdapter? = null
    private var mLocalController: LocalController? = null
    private var mRecyclerView: RecyclerView? = null
    private var mSwipeRefresh: SwipeRefreshLayout? = null

    private var mCategoryId: Int? = null
    private var mCategoryTitle: String? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater!!.inflate(R.layout.fragment_local_list, container, false)

        val categoryBar = rootView.findViewById<View>(R.id.category_bar) as TextView
        categoryBar.text = mCategoryTitle

        mRecyclerView = rootView.findViewById<View>(R.id.local_list) as RecyclerView
        mRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        mLocalController = LocalController(activity, this)
        // Results arrive later through onResultService, so mLocalAdapter stays null until the
        // first successful fetch.
        mLocalController?.fetchLocalList(LocalType(mCategoryId))

        val localSearch = rootView.findViewById<View>(R.id.local_search) as EditText

        RxTextView.textChanges(localSearch)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // RxTextView.textChanges emits the current text as soon as it is subscribed,
                    // so this check skips filtering while no result has arrived yet.
                    if (mLocalAdapter != null) {
                        // The unfiltered copy is passed in, so each query is matched against every
                        // fetched place rather than only against the results of the previous
                        // query.
                        mLocalAdapter!!.filter((rootView.findViewById<View>(R.id.local_search) as EditText).text.toString(), mLocalListAux!!)
                    }
                }

        rootView.findViewById<View>(R.id.new_local).setOnClickListener {
            UtilsFragment.addNextFragment(this, NewPlaceFragment())
        }

        bindSwipeRefresh(rootView)

        return rootView
    }

    private fun bindSwipeRefresh(rootView: View) {
        mSwipeRefresh = rootView.findViewById<View>(R.id.swipe_refresh) as SwipeRefreshLayout
        // A refresh reruns the same category fetch, and onResultService or onServiceFailure hides
        // the spinner again.
        mSwipeRefresh!!.setOnRefreshListener { onUpdate() }
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).showBackButton(true)


        (activity as HomeActivity).setHeaderTitle(getString(R.string.my_city))
        mTitle = getString(R.string.my_city)
        App.setShouldShowNotification(true)
        (activity as HomeActivity).setSelected((activity as HomeActivity).mMyCity!!)

    }

    fun onUpdate() {
        mLocalController?.fetchLocalList(LocalType(mCategoryId))
    }

    override fun onClick(v: View?) {
        val currentFragment = UtilsFragment.getCurrentDisplayedFragment(fragmentManager, R.id.main_container)
        // The tag must hold a Local with a non-null id, and mCategoryTitle must have been set
        // through newInstance; otherwise the !! operators throw.
        UtilsFragment.callNextFragment(currentFragment, LocalDetailsFragment.newInstance((v?.tag as Local).id!!.toLong(), mCategoryTitle!!), R.id.main_container)
    }

    companion object {
        /**
         * The fields are assigned directly on the instance rather than placed in an arguments
         * Bundle, and onCreateView and onClick both depend on them.
         */
        fun newInstance(title: String, id: Int): LocalListFragment {
            val localListFragment = LocalListFragment()
            localListFragment.mCategoryTitle = title
            localListFragment.mCategoryId = id
            return localListFragment
        }
    }

    override fun onResultService(defaultResponse: Any?) {
        mSwipeRefresh?.isRefreshing = false
        // The response is cast to a list of Local, so any other type throws here.
        mLocalList = defaultResponse as MutableList<Local>
        mLocalAdapter = LocalAdapter(this, mLocalList!!)


        // The elements are copied one by one into a new list, so the copy is a separate list
        // object from the one handed to the adapter.
        mLocalListAux = ArrayList()
        mLocalList?.forEach { local ->
            mLocalListAux?.add(local)
        }

        mRecyclerView?.adapter = mLocalAdapter
    }

    override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
        mSwipeRefresh?.isRefreshing = false
        // Only an exact, case-sensitive match of this message shows the toast and returns true;
        // any other response, including null, returns false.
        return if (response.equals("N\u00e3o existem locais", false)) {
            Toast.makeText(activity, getString(R.string.no_events), Toast.LENGTH_SHORT).show()
            true
        } else {
            false
        }
    }
}

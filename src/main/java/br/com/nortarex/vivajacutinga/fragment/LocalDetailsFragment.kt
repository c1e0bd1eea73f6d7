/*
 * Shows the details of one place fetched by its id and lets the logged-in user go on to rate it.
 * newInstance stores the id and the header title, and onCreateView puts the title on the header
 * and sets up a vertical list. Each onResume asks LocalController for the place. onResultService
 * keeps the returned Local and builds a LocalDetailsAdapter that is given this fragment. onClick
 * blocks a second rating from the same user and otherwise opens LocalEvaluationFragment.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.adapter.LocalDetailsAdapter
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.LocalController
import br.com.nortarex.vivajacutinga.model.bean.Local
import br.com.nortarex.vivajacutinga.util.UtilsFragment

class LocalDetailsFragment : DefaultFragment(), View.OnClickListener, CacheController.ShowServiceResultListener {
    var mRootView: View? = null
    var mRecyclerView: RecyclerView? = null
    var mCategoryTitle: String? = null
    /**
     * Set by newInstance. onResume reads it with !!, so a fragment made without newInstance throws
     * when it resumes.
     */
    var mLocalId: Long? = null
    /**
     * Stays null until the first result arrives. onClick uses !! on it, so a click before then
     * throws.
     */
    var mLocal: Local? = null
    /**
     * Lazy, so the controller is first built in onResume, when the fragment is attached to its
     * activity.
     */
    val mLocalController by lazy { LocalController(activity, this) }

    companion object {
        fun newInstance(localId: Long, categoryTitle: String): LocalDetailsFragment {
            val fragment = LocalDetailsFragment()
            fragment.mLocalId = localId
            fragment.mCategoryTitle = categoryTitle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater?.inflate(R.layout.fragment_local_details, container, false)
        (mRootView?.findViewById(R.id.row_parent_header) as TextView).text = mCategoryTitle
        mRecyclerView = mRootView?.findViewById(R.id.local_details) as RecyclerView
        mRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        return mRootView
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).showBackButton(true)
        (activity as HomeActivity).setHeaderTitle(getString(R.string.my_city))
        mTitle = getString(R.string.my_city)
        App.setShouldShowNotification(true)
        // This runs on every resume, so coming back from the evaluation screen fetches the place
        // again and rebuilds the list.
        mLocalController.viewLocal(mLocalId!!)
        (activity as HomeActivity).setSelected((activity as HomeActivity).mMyCity!!)
    }

    override fun onClick(v: View?) {
        if (mLocal?.avaliacoes != null && mLocal?.avaliacoes!!.isNotEmpty()) {
            // Matches each review's user id against the logged-in user's id. A review with no user
            // yields null and never matches.
            if (mLocal?.avaliacoes!!.filter { it.usuario?.id == App.getCurrentLoggedUser(context).id }.isNotEmpty()) {
                Toast.makeText(activity, getString(R.string.local_already_evaluated), Toast.LENGTH_SHORT).show()
                return
            }
        }
        // Reached when the place has no reviews, or none of them is from the current user.
        UtilsFragment.callNextFragment(this, LocalEvaluationFragment.newInstance(mLocal!!), R.id.main_container)
    }

    override fun onResultService(defaultResponse: Any?) {
        // Only a Local response is handled. Any other type is ignored and the list keeps its old
        // adapter.
        when (defaultResponse) {
            is Local -> {
                mLocal = defaultResponse
                mRecyclerView?.adapter = LocalDetailsAdapter(this, mLocal!!)
            }
        }
    }

    override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
        return false
    }
}

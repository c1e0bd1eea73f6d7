/*
 * Shows five city-category buttons; a tap on one opens LocalListFragment in main_container with
 * that category's title and a fixed id. The ids are sport 1, gastronomy 2, hotel 3, leisure 4 and
 * turism 5. onResume hides the back button, sets the header title, turns on notification display
 * through App and marks the My City item.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.util.UtilsFragment

class LocalCategoriesFragment : DefaultFragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Because of the safe calls, a null inflater returns a null view and no listeners are
        // attached.
        val rootView = inflater?.inflate(R.layout.fragment_local_categories, container, false)
        rootView?.findViewById<View>(R.id.sport)?.setOnClickListener() {
            callList(getString(R.string.sport), 1)
        }
        rootView?.findViewById<View>(R.id.gastronomy)?.setOnClickListener() {
            callList(getString(R.string.gastronomy), 2)
        }
        rootView?.findViewById<View>(R.id.hotel)?.setOnClickListener() {
            callList(getString(R.string.hotel), 3)
        }
        rootView?.findViewById<View>(R.id.leisure)?.setOnClickListener() {
            callList(getString(R.string.leisure), 4)
        }
        rootView?.findViewById<View>(R.id.turism)?.setOnClickListener() {
            callList(getString(R.string.turism), 5)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).showBackButton(false)
        (activity as HomeActivity).setHeaderTitle(getString(R.string.my_city))
        mTitle = getString(R.string.my_city)
        App.setShouldShowNotification(true)
        (activity as HomeActivity).setSelected((activity as HomeActivity).mMyCity!!)
    }

    /**
     * The fragment currently shown in main_container is used as the origin of the transition,
     * rather than this fragment.
     */
    fun callList(title: String, id: Int) {
        UtilsFragment.callNextFragment(
                UtilsFragment.getCurrentDisplayedFragment(fragmentManager, R.id.main_container),
                LocalListFragment.newInstance(title, id),
                R.id.main_container)
    }
}

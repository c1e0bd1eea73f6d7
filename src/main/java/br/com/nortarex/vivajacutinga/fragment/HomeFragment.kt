/*
 * Shows the home screen as a pager of advertisement pages with linked tabs, filled from a list
 * loaded through HomeAdsController. onCreateView links the tabs to the pager and starts a fetch,
 * and onResume fetches again. Each result reaches onResultService, which builds one AdFragment per
 * advertisement and selects the tab whose ad id matches the campaign id given to newInstance. A
 * failure mentioning no campaigns is marked handled and may show a toast.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.adapter.DefaultViewPagerAdapter
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.HomeAdsController
import br.com.nortarex.vivajacutinga.model.bean.Advertisement

class HomeFragment : DefaultFragment(), CacheController.ShowServiceResultListener {
    private var viewPager: ViewPager? = null
    private var mHomeAdController: HomeAdsController? = null
    private var mRootView: View? = null
    private var mTabLayout: TabLayout? = null
    /**
     * Stays 0 unless set through newInstance, so then only an ad with id 0 gets its tab selected.
     */
    private var mCampanhaId: Int = 0

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater?.inflate(R.layout.fragment_home, container, false)

        viewPager = mRootView?.findViewById<ViewPager>(R.id.viewpager) as ViewPager
        mTabLayout = mRootView?.findViewById<TabLayout>(R.id.sliding_tabs) as TabLayout
        mTabLayout?.tabGravity = TabLayout.GRAVITY_FILL
        mTabLayout?.setupWithViewPager(viewPager)
        mHomeAdController = HomeAdsController(activity, this);
        // On first display, onResume also fetches, so the list is requested twice.
        mHomeAdController!!.fetchAdsList();

        return mRootView!!

    }

    override fun onResume() {
        super.onResume();
        (activity as HomeActivity).showBackButton(false)
        mHomeAdController?.fetchAdsList();

        // The title is set only once onCreateView has built the view.
        if (mRootView != null) {
            (activity as HomeActivity).setHeaderTitle(getString(R.string.home));
            mTitle = getString(R.string.home);

        }

    }

    /**
     * Builds one page per item; for size 0 the range 1..0 is empty, giving an empty list.
     */
    fun getFragments(size: Int): List<Fragment> {
        val fragments: MutableList<Fragment> = ArrayList<Fragment>()

        for (i in 1..size) {
            fragments.add(AdFragment.newInstance())
        }
        return fragments
    }

    override fun onResultService(defaultResponse: Any?) {
        val adList: List<Advertisement> = defaultResponse as List<Advertisement>
        val adapter = DefaultViewPagerAdapter(childFragmentManager, getFragments(adList.size), adList);
        viewPager!!.setAdapter(adapter)
        // Select the tab of the campaign this fragment was opened for
        for (i in 0..adList.size - 1) {
            // With ids [3, 7, 5] and mCampanhaId 7, tab 1 is selected; if several ids match, the
            // last match stays selected.
            if (adList.get(i).id == mCampanhaId) {
                mTabLayout?.getTabAt(i)?.select()
            }
        }
    }

    override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
        var isTreated = false
        // Only a response containing this text counts as handled; every other failure returns
        // false.
        if (response!!.contains("Não existem campanhas")) {
            if ((activity as HomeActivity).intent.extras != null) {
                // The toast is skipped when the activity was started with a
                // NOTIFICATIONS_ACTION_TAG string extra.
                if ((activity as HomeActivity).intent.extras.getString("NOTIFICATIONS_ACTION_TAG") == null)
                    Toast.makeText(activity, response, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(activity, response, Toast.LENGTH_LONG).show()
            }
            isTreated = true;
        }

        return isTreated
    }

    companion object {
        fun newInstance(campanhaId: Long): HomeFragment {

            val mHomeFragment = HomeFragment();
            // The Long id is narrowed to Int, so ids outside the Int range wrap.
            mHomeFragment.mCampanhaId = campanhaId.toInt();
            return mHomeFragment
        }
    }

}

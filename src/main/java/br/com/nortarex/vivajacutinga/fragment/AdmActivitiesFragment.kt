/*
 * Shows the post feed of one administrative team inside HomeActivity, with pull-to-refresh,
 * liking, commenting, and links to the team's details and a new-post screen. onCreateView reads
 * the team from the arguments, builds the RecyclerView around the shared mPostItems list, creates
 * the FeedController through setupFeed and requests page 0 for the team id; onResume, onUpdate and
 * the swipe gesture request it again. The controller's listener replaces the list contents with
 * each list result, while failures stop the spinner, undo a pending like or show a message.
 * setupFeed must run before the first getFeedPage call, which dereferences mFeedController with
 * !!.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.adapter.FeedAdapter
import br.com.nortarex.vivajacutinga.connection.WebServicesUrl
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.FeedController
import br.com.nortarex.vivajacutinga.model.bean.Adm
import br.com.nortarex.vivajacutinga.model.bean.Post
import br.com.nortarex.vivajacutinga.util.UtilsFragment

class AdmActivitiesFragment : DefaultFragment(), FeedHandler {

    private var mFeedList: RecyclerView? = null

    /**
     * The adapter is given this same list object, so results are copied into it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private var mPostItems: ArrayList<Post> = ArrayList()

    /**
     * The lazy lookup reads mRootView on first use, so it must not be touched before onCreateView
     * assigns the root view; setupFeed is its first use.
     */
    private val mSwipeRefresh: SwipeRefreshLayout by lazy { mRootView?.findViewById(R.id.swipe_refresh) as SwipeRefreshLayout }

    /**
     * Only the most recent liked post is held, so a second like sent before the first one fails
     * overwrites it and only the second is reverted.
     */
    private var mCurrentLikedPost: Post? = null

    private var mAdmId: Int? = null
    private var mAdm: Adm? = null

    private var mRootView: View? = null

    private var mFeedController: FeedController? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater!!.inflate(R.layout.fragment_adm_activities, container, false)
        // After the system recreates the fragment through its empty constructor, the team comes
        // back from the arguments.
        mAdm = arguments?.getSerializable("EQUIPE") as Adm?
        mAdmId = mAdm?.id

        mFeedList = mRootView!!.findViewById(R.id.adm_feed_list) as RecyclerView

        mFeedList!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mFeedList!!.adapter = FeedAdapter(mPostItems, this)

        val headerView = mRootView!!.findViewById<View>(R.id.adm_team_activities)
        headerView?.background = ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimaryDark))

        // The new-post button is made visible only when the logged user belongs to an
        // administrative team and is this team's user; otherwise this code leaves its visibility
        // as the layout sets it.
        if (App.getCurrentLoggedUser(context).equipeAdministrativa != null) {
            if (mAdm?.usuario?.id == App.getCurrentLoggedUser(context).id) {
                mRootView!!.findViewById<View>(R.id.feed_fab_new_post).visibility = View.VISIBLE
            }
        }
        mRootView!!.findViewById<View>(R.id.feed_fab_new_post).setOnClickListener {
            val newFramgnet = NewPostFragment()
            val bundle = Bundle()
            bundle.putSerializable("EQUIPE", mAdm)
            newFramgnet.arguments = bundle

            UtilsFragment.addNextFragment(this, newFramgnet)
        }

        mRootView?.findViewById<View>(R.id.adm_team_details)?.setOnClickListener {
            UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(fragmentManager, R.id.main_container),
                    AdmTeamDetailsFragment.newInstance(mAdm), R.id.main_container)
        }

        setupFeed()

        mFeedController!!.getFeedPage(0, true, mAdmId!!)

        return mRootView
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).setHeaderTitle(getString(R.string.adm_title))
        (activity as HomeActivity).showBackButton(true)

        mTitle = getString(R.string.adm_title)

        // On first display the feed is requested twice, once here and once in onCreateView;
        // mAdmId!! throws if no team id was set.
        mFeedController?.getFeedPage(0, true, mAdmId!!)

        (activity as HomeActivity).setSelected((activity as HomeActivity).mAdmTeam!!)

        mFeedList?.adapter?.notifyDataSetChanged()
    }

    fun onUpdate() {
        mFeedController?.getFeedPage(0, true, mAdmId!!)
    }

    override fun onLikePost(post: Post) {
        mCurrentLikedPost = post
        // The third argument tells the controller whether the current user has already liked this
        // post.
        mFeedController!!.like(post.id, App.getCurrentLoggedUser(context).id, post.isLiked(App.getCurrentLoggedUser(context).id))
    }

    override fun onCommentPost(post: Post) {
        UtilsFragment.addNextFragment(this, PostDetailsFragment.newInstance(post, true))
    }

    override fun onViewPostDetails(post: Post) {
        UtilsFragment.addNextFragment(this, PostDetailsFragment.newInstance(post, false))
    }

    private fun setupFeed() {
        mSwipeRefresh.setOnRefreshListener { mFeedController!!.getFeedPage(0, false, mAdmId!!) }

        mFeedController = FeedController(activity, object : CacheController.ShowServiceResultListener {
            override fun onResultService(defaultResponse: Any?) {
                // Only list results touch the feed; an empty list clears it, and elements that are
                // not Post are dropped by filterIsInstance.
                if (defaultResponse is List<*>) {
                    mSwipeRefresh.isRefreshing = false
                    mPostItems.clear()
                    mPostItems.addAll(defaultResponse.filterIsInstance<Post>())

                    mFeedList!!.adapter.notifyDataSetChanged()
                }
            }

            override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
                // A failure that arrives once the screen is closed (e.g. the device turned) is
                // dropped.
                if (activity == null) return true
                if (action!!.contains(WebServicesUrl.LIKE)) {
                    // The like request failed, so the optimistic like is reverted
                    mCurrentLikedPost?.removeLike(App.getCurrentLoggedUser(activity))

                    mFeedList?.adapter?.notifyDataSetChanged()
                } else if (response!!.contains("Não existem posts")) {
                    mSwipeRefresh.isRefreshing = false
                    Toast.makeText(context, response, Toast.LENGTH_SHORT).show()

                    return true
                }

                mSwipeRefresh.isRefreshing = false

                return false
            }
        })
    }

    companion object {

        fun newInstance(adm: Adm): AdmActivitiesFragment {
            val fragment = AdmActivitiesFragment()
            // Only newInstance sets mAdm and mAdmId, and keeps the team in the arguments under the
            // "EQUIPE" key; a fragment built any other way throws at mAdmId!! in onCreateView.
            fragment.mAdm = adm
            // adm.id!! throws here when the team has no id, before the fragment is returned.
            fragment.mAdmId = adm.id!!
            fragment.arguments = Bundle().apply { putSerializable("EQUIPE", adm) }

            return fragment
        }
    }
}

/*
 * Shows the logged-in user's surveys and raffles in a four-group expandable list and reacts to
 * taps on its items. fetchSurveyList asks SurveyController for data, and the callback parses the
 * JSON string with Gson into a SurveyList. It hands the result to setListToAdapter, which sorts
 * the surveys into active, answered and expired, keeps those lists and the raffles in fields, and
 * installs a new ExpandableListAdapter. onClick matches each tapped view against those fields.
 * Pull-to-refresh and onUpdate repeat the fetch without the loading indicator.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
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
import br.com.nortarex.vivajacutinga.activity.ModalRaffleActivity
import br.com.nortarex.vivajacutinga.adapter.ExpandableListAdapter
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.SurveyController
import br.com.nortarex.vivajacutinga.model.bean.ListHeader
import br.com.nortarex.vivajacutinga.model.bean.Sorteio
import br.com.nortarex.vivajacutinga.model.bean.Survey
import br.com.nortarex.vivajacutinga.model.bean.SurveyList
import br.com.nortarex.vivajacutinga.util.UtilsFragment

import com.google.gson.Gson

class ListSurveysFragment : DefaultFragment(), View.OnClickListener {

    private var mActiveSurveyList: List<Survey>? = null
    private var mAnsweredSurveyList: List<Survey>? = null
    private var mExpiredSurveyList: List<Survey>? = null
    private var mRaffleList: List<Sorteio>? = null
    private var mRecyclerView: RecyclerView? = null
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    private var mRootView: View? = null
    /**
     * The swipe indicator is cleared at once, not when the response arrives; the refetch runs with
     * showLoading false.
     */
    private val mRefreshListener = object : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            mSwipeRefreshLayout!!.setRefreshing(false)
            onUpdate()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mRootView = inflater!!.inflate(R.layout.fragment_list_surveys, container, false)
        mSwipeRefreshLayout = mRootView!!.findViewById(R.id.swipe_refresh) as SwipeRefreshLayout
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout!!.setOnRefreshListener(mRefreshListener)
        }
        mRecyclerView = mRootView!!.findViewById(R.id.survey_list) as RecyclerView
        mRecyclerView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Each time the view is created, the data is fetched again with the loading indicator
        // shown.
        fetchSurveyList(true)
        (activity as HomeActivity).setHeaderTitle(getString(R.string.home_instituitions_surveys))
        // This title lasts only until onResume, which sets both the header and mTitle to
        // surveys_title.
        mTitle = (activity as HomeActivity).getHeaderTitle()
        return mRootView
    }

    /**
     * Entries of surveyList that are not Survey objects are dropped silently. A null finished or
     * answered flag throws through the non-null assertion.
     */
    private fun setListToAdapter(surveyList: List<Any>, sorteiosList: List<Any>) {
        val pesquisasList = surveyList.filterIsInstance(Survey::class.java)
        val activeList = ArrayList<Survey>()
        val answeredList = ArrayList<Survey>()
        val expiredList = ArrayList<Survey>()
        for (pesquisa in pesquisasList) {
            // finished is checked first, so a survey that is both finished and answered goes to
            // the expired group. A survey with finished=false and answered=true goes to answered,
            // and one with both false goes to active.
            if (pesquisa.finished!!) {
                expiredList.add(pesquisa)
            } else if (pesquisa.answered!!){
                answeredList.add(pesquisa)
            }else {
                activeList.add(pesquisa)
            }
        }
        // Unlike the survey filter, this cast throws ClassCastException if any element is not a
        // Sorteio.
        val raffleList = sorteiosList.map { it -> it as Sorteio }
        mActiveSurveyList = activeList
        mRaffleList = raffleList
        mExpiredSurveyList = expiredList
        mAnsweredSurveyList = answeredList
        // Group order is fixed: new, answered, expired, raffles. Each label shows its count, for
        // example "(3)", so index 0 in the delayed expand below always refers to the new-surveys
        // group.
        mRecyclerView!!.setAdapter(
                ExpandableListAdapter(context,
                        this,
                        listOf(
                                ListHeader(
                                        getString(R.string.survey_new) + " (" + activeList.size + ")",
                                        activeList),
                                ListHeader(
                                        getString(R.string.survey_finished) + " (" + answeredList.size + ")",
                                        answeredList),
                                ListHeader(
                                        getString(R.string.surveys_expired) + " (" + expiredList.size + ")",
                                        expiredList),
                                ListHeader(
                                        getString(R.string.raffle_list) + " (" + raffleList.size + ")",
                                        raffleList)
                        )))
        // Open the first group once the list has been laid out
        Handler().postDelayed({ (mRecyclerView!!.adapter as ExpandableListAdapter).expandParent(0) }, 500)
    }

    /**
     * This runs after onCreateView, so it replaces the header title set there and marks the
     * surveys item as selected in HomeActivity.
     */
    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).setHeaderTitle(getString(R.string.surveys_title))
        mTitle = getString(R.string.surveys_title)
        (activity as HomeActivity).showBackButton(false)
        (activity as HomeActivity).setSelected((activity as HomeActivity).mSurveys!!)
    }

    // Survey items carry the survey id as tag; raffle items carry the Sorteio under RAFFLE_KEY
    override fun onClick(view: View?) {
        var surveyList: List<Survey>?
        var raffleList: List<Sorteio>
        // Three independent survey checks follow. Since setListToAdapter puts each survey in
        // exactly one list, a tapped id normally matches in only one of them.
        if (mActiveSurveyList != null &&
                !mActiveSurveyList!!.isEmpty() &&
                view?.getTag(R.integer.RAFFLE_KEY) == null) {
            surveyList = mActiveSurveyList!!.filter {
                // The view tag must be a Long survey id; any other tag type makes the cast throw.
                it.id == view?.tag as Long
            }
            if (!surveyList.isEmpty()) {
                // The active list already excludes answered surveys, so this branch only guards
                // against a stale flag.
                if(surveyList[0].answered == true) {
                    Toast.makeText(activity, getString(R.string.survey_already_answered),
                            Toast.LENGTH_LONG).show()
                }else{
                    // Opens the answer screen for the matched survey, replacing the content of
                    // main_container.
                    UtilsFragment.callNextFragment(this,
                            AnswerSurveyFragment.newInstance(surveyList[0], true),
                            R.id.main_container)
                }
            }
        }

        if (mAnsweredSurveyList != null &&
                !mAnsweredSurveyList!!.isEmpty() && view?.getTag(R.integer.RAFFLE_KEY) == null) {
            surveyList = mAnsweredSurveyList!!.filter {
                it.id == view?.tag as Long
            }
            if (!surveyList.isEmpty()) {
                Toast.makeText(activity, getString(R.string.survey_already_answered),
                        Toast.LENGTH_LONG).show()
            }
        }

        if (mExpiredSurveyList != null &&
                !mExpiredSurveyList!!.isEmpty() && view?.getTag(R.integer.RAFFLE_KEY) == null) {
            surveyList = mExpiredSurveyList!!.filter {
                it.id == view?.tag as Long
            }
            if (!surveyList.isEmpty()) {
                Toast.makeText(activity, getString(R.string.survey_expired), Toast.LENGTH_LONG).show()
            }
        }

        // A raffle item is matched by the id of the Sorteio stored in its tag. The list's copy is
        // then sent to ModalRaffleActivity as a JSON string under the extra "sorteioJSONString".
        if (mRaffleList!!.isNotEmpty() && view?.getTag(R.integer.RAFFLE_KEY) != null) {
            raffleList = mRaffleList!!.filter {
                it.id == (view!!.getTag(R.integer.RAFFLE_KEY) as Sorteio).id as Int
            }
            if(raffleList.isNotEmpty()) {
                val intent = Intent(context, ModalRaffleActivity::class.java)
                intent.putExtra("sorteioJSONString",
                        Gson().toJson(raffleList[0]))
                startActivity(intent)
            }
        }
    }

    fun onUpdate() {
        fetchSurveyList(false)
    }

    /**
     * showLoading is passed on to SurveyController with the current user's id. Results come back
     * through the listener below, which refills the list.
     */
    fun fetchSurveyList(showLoading: Boolean) {
        val surveyController: SurveyController = SurveyController(activity, object: CacheController.ShowServiceResultListener{
            override fun onResultService(defaultResponse: Any?) {
                // Responses that are not a String, or that arrive once the screen is closed (no
                // activity), are ignored and leave the current list unchanged. A response missing
                // pesquisas or sorteios throws.
                if (defaultResponse is String && activity != null) {
                    val surveyList: SurveyList = Gson().fromJson(defaultResponse, SurveyList::class.java)
                    setListToAdapter(surveyList.pesquisas!!, surveyList.sorteios!!)
                }
            }

            // A failure does nothing here, so the list already on screen stays as it is.
            override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
                return false
            }
        })
        surveyController.fetchSurveyList(App.getCurrentLoggedUser(activity).id, showLoading)
    }
}

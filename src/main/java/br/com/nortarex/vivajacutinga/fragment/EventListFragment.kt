/*
 * Shows events in a scrolling list and lets the user search, filter, refresh, create an event or
 * open one. Loading takes two steps: a filter reply reaching onResultService makes it request the
 * event list with that filter, and the list reply then builds a new adapter. The loaded list is
 * also copied into mEventListAux, which search text changes feed to the adapter's filter. A single
 * Evento reply updates the follow data of the matching loaded entry in place.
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
import android.widget.Toast

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.adapter.EventAdapter
import br.com.nortarex.vivajacutinga.connection.WebServicesUrl
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.EventController
import br.com.nortarex.vivajacutinga.model.bean.EventFilter
import br.com.nortarex.vivajacutinga.model.bean.Evento
import br.com.nortarex.vivajacutinga.util.UtilsFragment

import com.jakewharton.rxbinding.widget.RxTextView

import rx.android.schedulers.AndroidSchedulers

class EventListFragment : DefaultFragment(),View.OnClickListener, CacheController.ShowServiceResultListener {

    /**
     * Built in onCreateView with this fragment passed as its result listener.
     */
    var mEventController: EventController? = null
    var mRecyclerView: RecyclerView? = null
    var mEventAdapter: EventAdapter? = null
    var mEventList: List<Evento>? = null
    /**
     * A separate copy of the loaded events, given to the adapter's filter on every search change
     * so that searching starts from the loaded set rather than from the adapter's list.
     */
    var mEventListAux: List<Evento>? = null
    private var mSwipeRefresh: SwipeRefreshLayout? = null

    private fun bindSwipeRefresh(rootView: View) {
        mSwipeRefresh = rootView.findViewById(R.id.swipe_refresh) as SwipeRefreshLayout
        // A pull to refresh restarts loading from the filter step through onUpdate.
        mSwipeRefresh!!.setOnRefreshListener { onUpdate() }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater!!.inflate(R.layout.fragment_events_list, container, false)

        mRecyclerView = rootView.findViewById(R.id.event_list) as RecyclerView

        rootView.findViewById<View>(R.id.filter_button)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentDisplayedFragment = UtilsFragment.getCurrentDisplayedFragment(fragmentManager, R.id.main_container)
                // The filter screen gets a callback, and a filter it reports is used to fetch the
                // list directly, skipping fetchEventFilter.
                val newDisplayedFragment = EventFilterFragment.newInstance(object : FilterLoadedCallback {
                    override fun filterLoaded(eventFilter: EventFilter) {
                        mEventController?.fetchEventList(eventFilter)
                    }
                })
                UtilsFragment.callNextFragment(currentDisplayedFragment, newDisplayedFragment, R.id.main_container)

            }
        })
        mRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        this.mEventController = EventController(activity, this)
        // This only starts loading; the event list is requested once a filter reply reaches
        // onResultService.
        mEventController?.fetchEventFilter()

        // Each text change runs the adapter's filter with the field's current text, and it does
        // nothing until a list reply has created the adapter.
        RxTextView.textChanges(rootView.findViewById(R.id.event_search) as EditText).observeOn(AndroidSchedulers.mainThread()).subscribe { charSequence ->
            if (mEventAdapter != null) {
                mEventAdapter!!.filter((rootView.findViewById(R.id.event_search) as EditText).text.toString(),mEventListAux!!)
            }
        }

        rootView.findViewById<View>(R.id.new_event).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UtilsFragment.addNextFragment(this@EventListFragment,(NewEventFragment()))
            }
        })

        bindSwipeRefresh(rootView)

        return rootView
    }

    /**
     * Each time the screen shows, this sets the header title, hides the back button and marks the
     * calendar entry as selected in HomeActivity.
     */
    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).setHeaderTitle(getString(R.string.event_title))
        this.mTitle = getString(R.string.event_title)
        App.setShouldShowNotification(true)
        (activity as HomeActivity).showBackButton(false)
        (activity as HomeActivity).setSelected((activity as HomeActivity).mCalendar!!)
    }

    fun onUpdate() {
        mEventController?.fetchEventFilter()
        (activity as HomeActivity).showBackButton(false)

    }

    /**
     * Expects the clicked view's tag to hold an Evento, which opens in the details screen.
     */
    override fun onClick(v: View?) {
        val currentDisplayedFragment = UtilsFragment.getCurrentDisplayedFragment(fragmentManager, R.id.main_container)
        val newDisplayedFragment = EventDetailsFragment.newInstance(v?.tag as Evento)
        UtilsFragment.callNextFragment(currentDisplayedFragment, newDisplayedFragment, R.id.main_container)
    }

    override fun onResultService(defaultResponse: Any?) {
        // The spinner stops for every reply before the code branches on the reply's type.
        mSwipeRefresh?.setRefreshing(false)

        if (defaultResponse is EventFilter) {
            mEventController?.fetchEventList(defaultResponse)
        } else if (defaultResponse is MutableList<*>) {
            defaultResponse.checkItemsAre<Evento>()
            // The reply's list itself backs the adapter, while the loop below copies its items
            // into the search source.
            mEventList = defaultResponse as MutableList<Evento>
            mEventListAux = ArrayList<Evento>()
            mEventList?.forEach { (mEventListAux as MutableList<Evento>?)?.add(it) }
            // A new adapter replaces the old one on every list reply.
            mEventAdapter = EventAdapter(this, mEventList as MutableList<Evento>,mEventController!!)
            mRecyclerView?.adapter = mEventAdapter

        } else if (defaultResponse is Evento) {
            // Matches by id, so a reply with id 7 copies usuariosSeguindo onto the loaded event
            // with id 7, and with no match the code only redraws.
            val evento = mEventList?.filter{ it.id == defaultResponse.id}?.firstOrNull()
            if (evento != null) evento.usuariosSeguindo = defaultResponse.usuariosSeguindo
            mEventAdapter?.notifyDataSetChanged()
        }

    }

    override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
        mSwipeRefresh?.setRefreshing(false)
        // A failure that arrives once the screen is closed (e.g. the device turned) is dropped.
        if (activity == null) return true

        // The server's no-events message counts as an empty result, clearing the list and the
        // search source, and is the only case returning true.
        if ( response.equals("Não existem eventos")) {
            Toast.makeText(activity,getString(R.string.no_events),Toast.LENGTH_SHORT).show()
            mEventListAux = ArrayList()
            // Only the adapter and the search source are cleared, and mEventList keeps its earlier
            // entries.
            mEventAdapter = EventAdapter(this, ArrayList(),mEventController!!)
            mRecyclerView?.adapter = mEventAdapter
            return true
        } else if (action!!.contains(WebServicesUrl.EVENT_FOLLOW)) {
            mEventAdapter?.notifyDataSetChanged()
            return false
        }
        return false
    }

    // Returns this list typed as List<T> when every element is a T, otherwise null
    private inline fun <reified T> List<*>.checkItemsAre(): List<T>? {
        return if (all { it is T }) this as List<T> else null
    }

    /**
     * Implemented inline by the filter button handler, where filterLoaded gets the filter to fetch
     * the list with.
     */
    interface FilterLoadedCallback {
        fun filterLoaded(eventFilter:EventFilter);
    }
}

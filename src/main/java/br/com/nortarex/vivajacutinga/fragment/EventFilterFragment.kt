/*
 * Shows a switch for event notifications and a list of type and region filters for events. When
 * the view is created, EventController is asked to fetch the filter, and this fragment, passed in
 * as its listener, gets the result in onResultService. That result is stored in mEventFilter,
 * copied into the switch and handed to EventFilterAdapter. Row clicks and the switch change flags
 * on that same object, and onPause gives it to the controller to save.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.adapter.EventFilterAdapter
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.EventController
import br.com.nortarex.vivajacutinga.model.bean.EventFilter

class EventFilterFragment : DefaultFragment(), View.OnClickListener, CacheController.ShowServiceResultListener {

    var mEventController: EventController? = null
    var mRecyclerView: RecyclerView? = null
    var mEventFilter: EventFilter? = null
    var mRootView: View? = null
    var mFilterLoadedCallback: EventListFragment.FilterLoadedCallback? = null

    companion object {
        /**
         * The callback is stored in a field on the new instance, not in the arguments bundle.
         */
        fun newInstance(filterLoadedCallback: EventListFragment.FilterLoadedCallback): EventFilterFragment {
            val eventFilterFragment = EventFilterFragment()
            eventFilterFragment.mFilterLoadedCallback = filterLoadedCallback
            return eventFilterFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater?.inflate(R.layout.fragment_event_filter, container, false)

        (mRootView?.findViewById(R.id.receive_notification) as Switch).setOnCheckedChangeListener { _, isChecked ->
            mEventFilter?.isPushAtivado = isChecked
        }
        mRecyclerView = mRootView?.findViewById(R.id.filters) as RecyclerView
        mRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The fetch starts here, so onResultService can run only after mRootView and mRecyclerView
        // are set.
        mEventController = EventController(activity, this)
        mEventController?.fetchEventFilter()
        return mRootView
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).showBackButton(true)
        // The flag is set to true each time this screen resumes.
        App.setShouldShowNotification(true)
        (activity as HomeActivity).setHeaderTitle(getString(R.string.event_title))
        // mTitle is the field from DefaultFragment, kept in step with the header text set just
        // above.
        mTitle = getString(R.string.event_title)
        (activity as HomeActivity).setSelected((activity as HomeActivity).mCalendar!!)
    }

    override fun onPause() {
        super.onPause()
        // Only a filter that onResultService delivered is saved; leaving before it arrives saves
        // nothing.
        if (mEventFilter != null) mEventController?.saveEventFilter(mEventFilter!!)
    }

    override fun onClick(view: View?) {
        // Tags start at 1 for the types; the regions follow after one extra row
        if ((view?.tag as Int) < mEventFilter?.tipos!!.size + 1)
            // With three types, tag 2 maps to tipos[1], and tag 5 maps to regioes[5 - 3 - 2] =
            // regioes[0]; each flag becomes the opposite of the checkbox's current selected state.
            mEventFilter?.tipos!![view!!.tag as Int - 1].isChecked = view?.findViewById<View>(R.id.checkbox)?.isSelected != true
        else
            mEventFilter?.regioes!![view!!.tag as Int - mEventFilter?.tipos!!.size - 2].isChecked = view?.findViewById<View>(R.id.checkbox)?.isSelected != true

        // The checkbox view is flipped after the model, so both end up holding the same new value.
        view?.findViewById<View>(R.id.checkbox)?.setSelected(view?.findViewById<View>(R.id.checkbox)?.isSelected != true)
    }

    override fun onResultService(defaultResponse: Any?) {
        // Only an EventFilter response replaces the stored filter; any other response passes the
        // current mEventFilter to the callback.
        if (defaultResponse is EventFilter) {
            mEventFilter = defaultResponse
            (mRootView?.findViewById(R.id.receive_notification) as Switch).isChecked = mEventFilter?.isPushAtivado!!
            mRecyclerView?.adapter = EventFilterAdapter(this, defaultResponse)
        } else {
            if (mFilterLoadedCallback != null)
                (mFilterLoadedCallback as EventListFragment.FilterLoadedCallback).filterLoaded(mEventFilter!!)
        }
    }

    /**
     * Returns false for every failure and does nothing else here.
     */
    override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
        return false
    }
}

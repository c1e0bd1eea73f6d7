/*
 * Shows one event's details: name, dates, text, place, address, hours, price, a horizontal gallery
 * of its non-main media, and a follow button. The event comes from the field set by newInstance
 * or, when that is null, from the JSON arguments, and onCreateView fills every view from it. A tap
 * on follow asks the EventController to follow or unfollow, and the controller replies through
 * onResultService, which changes the button's selected state and label. onResume sets
 * HomeActivity's back button, header title and selected calendar item.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.adapter.GalleryAdapter
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.EventController
import br.com.nortarex.vivajacutinga.model.bean.Evento
import br.com.nortarex.vivajacutinga.util.IntentUtil

import com.google.gson.Gson

import java.text.NumberFormat

class EventDetailsFragment: DefaultFragment(), CacheController.ShowServiceResultListener {

    /**
     * Inflated layout that every view lookup goes through, including the ones in onResultService,
     * so replies are applied to the views built in onCreateView.
     */
    var mRootView: View? = null
    /**
     * Built in onCreateView with this fragment as listener, so follow and unfollow replies come
     * back to onResultService.
     */
    var mEventController: EventController? = null

    var mEvento: Evento? = null

    companion object {

        /**
         * The event goes straight into a field, and onCreateView reads it, so it must be set
         * before the view is created. It is also kept in the arguments as JSON, from which
         * onCreateView reads it back after the system recreates the fragment.
         */
        fun newInstance(evento: Evento): EventDetailsFragment {

            val fragment = EventDetailsFragment()
            fragment.mEvento = evento
            fragment.arguments = Bundle().apply { putString("evento", Gson().toJson(evento)) }

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater?.inflate(R.layout.fragment_event_details, container, false)
        // The JSON is parsed only when the field is empty, as after the system recreates the
        // fragment.
        if (mEvento == null) mEvento = Gson().fromJson(arguments?.getString("evento"), Evento::class.java)

        mRootView!!.findViewById<RecyclerView>(R.id.event_gallery_list).setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mRootView!!.findViewById<RecyclerView>(R.id.event_gallery_list).layoutManager = layoutManager

        // The snap helper settles each horizontal scroll so that one gallery item lines up in the
        // list.
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(mRootView!!.findViewById(R.id.event_gallery_list))

        // Only media whose main flag is false go to the gallery; with a null list or no such media
        // the gallery is hidden. For example, three media with one main show two items.
        if (mEvento?.midias != null && mEvento?.midias!!.filter { m -> !m.main!! }.isNotEmpty()) {
            mRootView!!.findViewById<RecyclerView>(R.id.event_gallery_list).adapter =
                    GalleryAdapter(null, mEvento?.midias!!.filter { m -> !m.main!! })
            mRootView!!.findViewById<RecyclerView>(R.id.event_gallery_list).visibility = View.VISIBLE
        } else
            mRootView!!.findViewById<RecyclerView>(R.id.event_gallery_list).visibility = View.GONE

        // activity!! makes this throw if the fragment is not attached when the view is created.
        mEventController = EventController(activity!!, this)

        // A follow tapped on the list row (isFollowed) wins; otherwise the user follows the event
        // when their id appears in usuariosSeguindo. A null list counts as not following.
        val isFollowing = mEvento?.isFollowed ?: if (mEvento?.usuariosSeguindo != null)
            mEvento?.usuariosSeguindo?.filter { u -> u.id == App.getCurrentLoggedUser(activity).id }!!.isNotEmpty()
        else
            false

        // The selected flag is the follow state that the click listener reads.
        mRootView?.findViewById<View>(R.id.event_follow)?.isSelected = isFollowing
        mRootView!!.findViewById<TextView>(R.id.event_follow).text =
                getString(if (isFollowing) R.string.event_following else R.string.event_follow)

        mRootView?.findViewById<View>(R.id.event_follow)?.setOnClickListener {
            // Selected means following, so a tap unfollows; otherwise it follows. The tap does not
            // change the button; only a matching reply in onResultService does.
            if (mRootView?.findViewById<View>(R.id.event_follow)?.isSelected!!)
                mEventController?.unFollowEvent(mEvento?.id!!)
            else
                mEventController?.followEvent(mEvento?.id!!)
        }

        mRootView?.findViewById<View>(R.id.place_btn_go)?.setOnClickListener {
            IntentUtil.navigateTo(mRootView?.context, mEvento?.endereco)
        }

        mRootView!!.findViewById<TextView>(R.id.row_child_title).text = mEvento?.nome

        // Set data inicio e fim
        mRootView!!.findViewById<TextView>(R.id.row_child_date).text =
                String.format(getString(R.string.begin_to_end_date),
                              mEvento?.dataInicio?.dayOfMonth,
                              mEvento?.dataInicio!!.month!! + 1,
                              mEvento?.dataInicio?.year,

                              mEvento?.dataFim?.dayOfMonth,
                              mEvento?.dataFim!!.month!! + 1,
                              mEvento?.dataFim?.year)

        mRootView!!.findViewById<TextView>(R.id.row_child_text).text = mEvento?.texto
        mRootView!!.findViewById<TextView>(R.id.row_child_local).text = mEvento?.local
        mRootView!!.findViewById<TextView>(R.id.row_child_address).text = mEvento?.endereco
        mRootView!!.findViewById<TextView>(R.id.row_child_hours).text = mEvento?.horarios
        try {
            // The value is formatted as currency in the device locale; if valor is null, !! throws
            // and the catch writes valor.toString() instead.
            mRootView!!.findViewById<TextView>(R.id.row_child_value).text = NumberFormat.getCurrencyInstance().format(mEvento?.valor!!)
        } catch (e: Exception) {
            mRootView!!.findViewById<TextView>(R.id.row_child_value).text = mEvento?.valor.toString()
        }


        mRootView?.findViewById<View>(R.id.place_btn_go)?.setOnClickListener {
            IntentUtil.navigateTo(context, mEvento?.endereco)
        }


        return mRootView
    }

    override fun onResume() {
        super.onResume()

        // The cast throws if the host activity is not a HomeActivity.
        val homeActivity: HomeActivity = activity as HomeActivity
        homeActivity.showBackButton(true)
        App.setShouldShowNotification(true)
        homeActivity.setHeaderTitle(getString(R.string.event_title))

        // mTitle is a DefaultFragment field; it is set to the same text as the header.
        mTitle = getString(R.string.event_title)
        homeActivity.setSelected(homeActivity.mCalendar!!)
    }

    override fun onResultService(defaultResponse: Any?) {
        // Only these two exact reply strings change the button; any other response leaves it as it
        // was.
        if (defaultResponse is String && defaultResponse.equals("Evento não seguido")) {
            mRootView?.findViewById<View>(R.id.event_follow)?.isSelected = false
            mRootView!!.findViewById<Button>(R.id.event_follow).text = getString(R.string.event_follow)
        }
        else if (defaultResponse is String && defaultResponse.equals("Evento Seguido")) {
            mRootView?.findViewById<View>(R.id.event_follow)?.isSelected = true
            mRootView!!.findViewById<Button>(R.id.event_follow).text = getString(R.string.event_following)
        }
    }

    override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
        // Every failure returns false and leaves the follow button unchanged.
        return false
    }
}

/*
 * Shows the user's notifications as a paged list and opens the screen that matches a tapped
 * notification's action code. onCreateView inflates the layout, hands it to the base list setup
 * and asks the notification controller for page 0. loadNextPage and onUpdate ask for later or
 * first pages, and the shared currentPage decides in onResultService whether a result replaces the
 * adapter or is appended to it. Event taps go through the event controller, whose Evento result
 * comes back to the same callback and opens the event details. A failure reporting that there are
 * no notifications becomes a toast.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.DefaultActivity
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.activity.ModalRaffleActivity
import br.com.nortarex.vivajacutinga.adapter.NotificationAdapter
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.EventController
import br.com.nortarex.vivajacutinga.connection.controller.NotificationController
import br.com.nortarex.vivajacutinga.model.bean.Evento
import br.com.nortarex.vivajacutinga.model.bean.Inbox
import br.com.nortarex.vivajacutinga.model.bean.Notification
import br.com.nortarex.vivajacutinga.model.bean.Survey
import br.com.nortarex.vivajacutinga.util.UtilsFragment

class NotificationListFragment : DefaultListFragment(), CacheController.ShowServiceResultListener, View.OnClickListener {

    /**
     * Both controllers are built lazily on first use, so activity is read only then; this fragment
     * is their listener, so their responses arrive in onResultService and onServiceFailure.
     */
    val mNotificationController: NotificationController by lazy { NotificationController(activity, this) }
    val mEventController: EventController by lazy { EventController(activity, this) }

    /**
     * Zero-based page index: page 0 builds a fresh adapter, and any higher page is appended to the
     * existing one.
     */
    var currentPage = 0
    var mRootView: View? = null
    var mNotificationList: RecyclerView? = null


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater!!.inflate(R.layout.fragment_notification, container, false)
        mNotificationList = mRootView!!.findViewById(R.id.rv_notification) as RecyclerView
        init(mRootView, mNotificationList)
        // Only this initial fetch passes true as the second argument; later fetches pass false.
        mNotificationController.fetchAllNotifications(currentPage, true)
        return mRootView
    }

    fun loadNextPage() {
        // Increments before fetching, so going from 0 to 1 makes the response be appended rather
        // than replace the list.
        currentPage++
        mNotificationController.fetchAllNotifications(currentPage, false)
    }

    override fun onUpdate() {
        // Resetting to 0 makes the next result rebuild the adapter, dropping the pages already
        // loaded.
        currentPage = 0
        mNotificationController.fetchAllNotifications(currentPage, false)
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).showBackButton(true)
        // Keeps the title shown before in mTitle, then overwrites the header with the
        // notifications title.
        mTitle = (activity as HomeActivity).getHeaderTitle()
        (activity as HomeActivity).setHeaderTitle(getString(R.string.notifications))
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResultService(defaultResponse: Any?) {
        // An Evento result opens its details on top of the fragment currently in main_container
        // and selects the calendar button.
        if (defaultResponse is Evento) {
            UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(fragmentManager, R.id.main_container), EventDetailsFragment.newInstance(defaultResponse), R.id.main_container)
            (activity as HomeActivity).setSelected((activity as HomeActivity).mCalendar!!)
        } else {
            // A null response yields a null string here, so it is skipped, and the refresh
            // indicator keeps spinning.
            if (!defaultResponse?.toString().isNullOrEmpty()) {
                (activity as HomeActivity).changeNotificationBadge(false)

                if (currentPage == 0) {
                    // Page 0 swaps in a new adapter; later pages go through addNewPage, which
                    // needs the adapter set by an earlier page 0 result.
                    mNotificationList!!.adapter = NotificationAdapter(this, defaultResponse as List<Notification>)
                } else {
                    (mNotificationList!!.adapter as NotificationAdapter).addNewPage(defaultResponse as List<Notification>)
                }

                // The refresh indicator is stopped only after a non-empty result has been shown.
                if (mSwipeRefreshLayout.isRefreshing) {
                    mSwipeRefreshLayout.isRefreshing = false
                }
            }
        }
    }

    override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
        // A failure that arrives once the screen is closed (e.g. the device turned) is dropped.
        if (activity == null) return true
        // The match is case-sensitive, and a null response does not match; returning false leaves
        // the failure to the caller.
        if (response.equals("Não existem notificações", false)) {
            Toast.makeText(activity, getString(R.string.no_notifications), Toast.LENGTH_SHORT).show()
            return true
        }
        return false
    }

    override fun onClick(v: View?) {
        // The clicked row carries its Notification in the view tag; clicks on other views do
        // nothing.
        if (v?.tag is Notification) {
            (activity as DefaultActivity).changeNotificationBadge(false)
            val notification = v?.tag as Notification

            // These two actions are matched as literal strings, while all the other branches
            // compare against NotificationAction codes.
            if (notification.acao == "FALE_BEM" || notification.acao == "FALE_MAL") {
                // The chat screen gets an Inbox whose only field set is its id.
                var inbox = Inbox()
                inbox.id = notification.inboxId
                UtilsFragment.callNextFragment(this, InboxChatFragment.newInstance(inbox), R.id.main_container)
                (activity as HomeActivity).setSelected((activity as HomeActivity).mSpeakWellSpeakBadlyButton!!)
            } else if (notification.acao == Notification.NotificationAction.NOVA_PESQUISA.code || notification.acao == Notification.NotificationAction.LEMBRETE_PESQUISA.code ||
                    notification.acao == Notification.NotificationAction.LEMBRETE_PESQUISA_HOJE.code) {
                // The survey screen gets a Survey with only its id set.
                var survey = Survey()
                survey.id = notification.pesquisaId
                UtilsFragment.callNextFragment(this, AnswerSurveyFragment.newInstance(survey, true), R.id.main_container)
                (activity as HomeActivity).setSelected((activity as HomeActivity).mSurveys!!)

            } else if (notification.acao == Notification.NotificationAction.INFORMAR_SORTEIO.code || notification.acao == Notification.NotificationAction.GANHADOR_SORTEIO.code) {
                // Raffle notifications open a separate activity instead of a fragment, passing the
                // raffle id as an extra.
                val intent = Intent(context, ModalRaffleActivity::class.java)
                intent.putExtra("sorteioIdJSONString", notification.sorteioId)
                startActivity(intent)
                (activity as HomeActivity).setSelected((activity as HomeActivity).mSurveys!!)

            } else if (notification.acao == Notification.NotificationAction.NOVA_CAMPANHA.code) {
                // A campaign replaces the content without a back stack entry and clears the
                // selected navbar button.
                UtilsFragment.callNextFragmentWithoutBackStack(activity, HomeFragment.newInstance(notification.campanhaId))
                (activity as HomeActivity).mLastSelectedNavbarButton?.isSelected = false

            } else if (notification.acao == Notification.NotificationAction.NOVO_EVENTO.code || notification.acao == Notification.NotificationAction.LEMBRETE_EVENTO.code ||
                    notification.acao == Notification.NotificationAction.LEMBRETE_EVENTO_HOJE.code) {
                // Nothing opens here; the event fetched by viewEvent comes back as an Evento in
                // onResultService.
                mEventController.viewEvent(notification.eventoId)

            } else if (notification.acao == Notification.NotificationAction.LIKE.code || notification.acao == Notification.NotificationAction.COMENTARIO.code || notification.acao == Notification.NotificationAction.NOVO_POST.code) {
                // An action code that matches no branch only clears the badge.
                UtilsFragment.callNextFragment(this, PostDetailsFragment.newInstance(notification.postId), R.id.main_container)
                (activity as HomeActivity).setSelected((activity as HomeActivity).mAdmTeam!!)
            }
        }
    }
}

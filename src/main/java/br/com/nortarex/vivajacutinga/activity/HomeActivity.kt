/*
 * Runs the app's main screen, which swaps fragments in the one container sMAIN_CONTAINER in
 * response to header buttons, nav-bar buttons, push-notification extras and event-bus messages.
 * onCreate builds the fragments and the stack, then init wires the click subscriptions, and only
 * then is HomeFragment shown without a back stack. On each onResume the notification extra is read
 * once and routed to a fragment, to the raffle modal activity or to an asynchronous event lookup
 * whose answer returns through onResultService. mLastSelectedNavbarButton is shared by all these
 * paths, and onBackPressed either sends the task to the background or pops one fragment and
 * refreshes the toolbar.
 */
package br.com.nortarex.vivajacutinga.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.View
import android.widget.PopupMenu
import android.widget.RelativeLayout

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.EventController
import br.com.nortarex.vivajacutinga.connection.controller.FeedController
import br.com.nortarex.vivajacutinga.connection.controller.UserController
import br.com.nortarex.vivajacutinga.dialog.CustomAlertDialog
import br.com.nortarex.vivajacutinga.fragment.AdmTeamFragment
import br.com.nortarex.vivajacutinga.fragment.AnswerSurveyFragment
import br.com.nortarex.vivajacutinga.fragment.DefaultFragment
import br.com.nortarex.vivajacutinga.fragment.EventDetailsFragment
import br.com.nortarex.vivajacutinga.fragment.EventListFragment
import br.com.nortarex.vivajacutinga.fragment.HomeFragment
import br.com.nortarex.vivajacutinga.fragment.InboxChatFragment
import br.com.nortarex.vivajacutinga.fragment.ListSpokeWellOrBadFragment
import br.com.nortarex.vivajacutinga.fragment.ListSurveysFragment
import br.com.nortarex.vivajacutinga.fragment.LocalCategoriesFragment
import br.com.nortarex.vivajacutinga.fragment.NotificationListFragment
import br.com.nortarex.vivajacutinga.fragment.PostDetailsFragment
import br.com.nortarex.vivajacutinga.fragment.ProfileFragment
import br.com.nortarex.vivajacutinga.fragment.RaffleListFragment
import br.com.nortarex.vivajacutinga.gcm.MyGcmListenerService
import br.com.nortarex.vivajacutinga.model.bean.Evento
import br.com.nortarex.vivajacutinga.model.bean.Inbox
import br.com.nortarex.vivajacutinga.model.bean.MediaBean
import br.com.nortarex.vivajacutinga.model.bean.Notification
import br.com.nortarex.vivajacutinga.model.bean.Survey
import br.com.nortarex.vivajacutinga.model.event.NewMessageEvent
import br.com.nortarex.vivajacutinga.model.event.NewNotificationEvent
import br.com.nortarex.vivajacutinga.util.ImageLoader
import br.com.nortarex.vivajacutinga.util.LogHandler
import br.com.nortarex.vivajacutinga.util.NavigationFlow
import br.com.nortarex.vivajacutinga.util.UtilsFragment
import br.com.nortarex.vivajacutinga.util.UtilsPreferences
import br.com.nortarex.vivajacutinga.util.UtilsString

import com.google.gson.Gson
import com.jakewharton.rxbinding.view.RxView

import java.util.Stack

import me.leolin.shortcutbadger.ShortcutBadger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements ShowServiceResultListener so it can pass itself to the lazily built controllers;
 * their results come back in onResultService and onServiceFailure.
 */
class HomeActivity: DefaultActivity(), CacheController.ShowServiceResultListener {

    /**
     * Created once in onCreate and reused on every profile-icon click, so the same instance is
     * shown each time.
     */
    private var mProfileFragment: ProfileFragment? = null
    /**
     * These lateinit fields are assigned in onCreate; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mListSpokeWellOrBadFragment: ListSpokeWellOrBadFragment
    private lateinit var mNotificationFragment: NotificationListFragment
    private lateinit var mRaffleListFragment: RaffleListFragment

    /**
     * Reused by onCreate and the home button, while other paths build a fresh HomeFragment.
     */
    var mHomeFragment: HomeFragment? = null

    var mFragmentStack: Stack<Fragment>? = null
    /**
     * Nav-bar view that is currently highlighted. It is null until the first selection, and the
     * home button only deselects it without clearing the reference.
     */
    var mLastSelectedNavbarButton: RelativeLayout? = null

    /**
     * Built on first access, which happens when a notification event code calls viewEvent. This
     * activity serves as both context and listener, so the fetched Evento arrives in
     * onResultService.
     */
    val mEventController: EventController by lazy { EventController(this, this) }
    /**
     * Built lazily in the same way as mEventController, with this activity as the listener.
     */
    val mFeedController: FeedController by lazy { FeedController(this, this) }
    companion object {
        /**
         * Every current-fragment lookup in this class reads this id, while the callNextFragment
         * calls pass R.id.main_container directly, so both must name the same container.
         */
        var sMAIN_CONTAINER: Int = R.id.main_container
        var sREQUEST_PERMISSIONS = 1
    }


    /**
     * The content view is set first because init and super.init work on header and nav-bar views
     * through !! dereferences.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        mFragmentStack = Stack()
        mNotificationFragment = NotificationListFragment()
        mListSpokeWellOrBadFragment = ListSpokeWellOrBadFragment()
        mRaffleListFragment = RaffleListFragment()
        mHomeFragment = HomeFragment()
        mProfileFragment = ProfileFragment()

        init()

        // Home is shown without a back-stack entry, so pressing back there takes the top-level
        // branch of onBackPressed.
        UtilsFragment.callNextFragmentWithoutBackStack(this, mHomeFragment)

        checkPermissions()

        // Resets the launcher icon badge to zero and switches off the in-app notification badge
        // each time the activity is created.
        ShortcutBadger.applyCount(this, 0)
        changeNotificationBadge(false)
    }

    /**
     * Shows a PopupMenu filled from R.menu.menu_cidades and anchored to the given view; no item
     * listener is attached here.
     */
    fun showPopup(v: View) {
        val popup = PopupMenu(this@HomeActivity, v)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.menu_cidades, popup.menu)
        popup.show()
    }

    /**
     * super.init runs first, and the title and hidden back button set below match the home screen
     * shown right after init.
     */
    override fun init(){
        super.init()
        setHeaderTitle(getString(R.string.home))
        showBackButton(false)
        
        // With no logged user stored, getCurrentLoggedUser opens the login screen and returns
        // null, and the default icon stays; otherwise only the user's media may be null.
        val user = App.getCurrentLoggedUser(this)

        if(user?.media != null) {
            changeProfileIcon(user.media)
        }

        // Each RxView.clicks subscription installs the view's single OnClickListener, and this one
        // returns to the reused home fragment and removes the nav-bar highlight.
        RxView.clicks(mHomeButton!!)
                .subscribe {
                    UtilsFragment.callNextFragmentWithoutBackStack(this, mHomeFragment)
                    mLastSelectedNavbarButton?.isSelected = false
                }

        // When a fragment is already displayed, the list opens from it through callNextFragment;
        // when the container is empty, addNextFragment is used instead. Each click builds a new
        // NotificationListFragment.
        RxView.clicks(mNotificationButton!!)
                .subscribe {
                    if (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) != null)
                        UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER),
                                NotificationListFragment(), R.id.main_container)
                    else
                        UtilsFragment.addNextFragment(this, NotificationListFragment())
                }

        // Unlike the notification button there is no empty-container branch, and the same
        // mProfileFragment instance is opened each time.
        RxView.clicks(mProfileIcon!!)
                .subscribe {
                    UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER),
                            mProfileFragment, R.id.main_container)
                }

        // The header back button delegates to onBackPressed, so it follows the same rules as the
        // hardware back key.
        RxView.clicks(mBackButton!!)
                .subscribe {
                    onBackPressed()
                }

        (0..mNavBar!!.childCount-1).forEach {
            // Every child must be a RelativeLayout or the cast throws. The new view is marked
            // before the old one is cleared, so tapping the highlighted child again sets it true,
            // then false, and leaves it unselected. A child that later gets an RxView.clicks
            // subscription loses this listener, because a view keeps only its last
            // OnClickListener.
            mNavBar!!.getChildAt(it)
                    .setOnClickListener {
                        it.isSelected = true
                        mLastSelectedNavbarButton?.isSelected = false
                        mLastSelectedNavbarButton = it as RelativeLayout
                    }
        }

        RxView.clicks(mSpeakWellSpeakBadlyButton!!)
                .subscribe {
                    // Section buttons replace the container without a back stack, so each section
                    // becomes a root, and the back button is hidden to match.
                    UtilsFragment.callNextFragmentWithoutBackStack(this@HomeActivity,
                            ListSpokeWellOrBadFragment())
                    mBackButton?.visibility = View.GONE
                    setSelected(mSpeakWellSpeakBadlyButton!!)
                }

        RxView.clicks(mAdmTeam!!)
                .subscribe {
                    UtilsFragment.callNextFragmentWithoutBackStack(this@HomeActivity,
                            AdmTeamFragment())
                    mBackButton?.visibility = View.GONE
                    setSelected(mAdmTeam!!)
                }

        RxView.clicks(mSurveys!!)
                .subscribe {
                    UtilsFragment.callNextFragmentWithoutBackStack(this@HomeActivity,
                            ListSurveysFragment())
                    mBackButton?.visibility = View.GONE
                    setSelected(mSurveys!!)
                }

        RxView.clicks(mCalendar!!)
                .subscribe {
                    UtilsFragment.callNextFragmentWithoutBackStack(this@HomeActivity,
                            EventListFragment())
                    mBackButton?.visibility = View.GONE
                    setSelected(mCalendar!!)
                }

        RxView.clicks(mMyCity!!)
                .subscribe {
                    UtilsFragment.callNextFragmentWithoutBackStack(this@HomeActivity,
                            LocalCategoriesFragment())
                    mBackButton?.visibility = View.GONE
                    setSelected(mMyCity!!)
                }
    }

    /**
     * Clears the previous highlight before setting the new one, so reselecting the same view
     * leaves it selected, unlike the raw nav-bar listeners. The view must be a RelativeLayout, and
     * the notification button is made visible again on every call.
     */
    fun setSelected(view: View) {
        mLastSelectedNavbarButton?.isSelected = false
        view.isSelected = true
        mLastSelectedNavbarButton = view as RelativeLayout
        mNotificationButton?.visibility = View.VISIBLE
    }

    fun logout() {
        val dialog = CustomAlertDialog(this,
                CustomAlertDialog.Type.YES_NO,
                UtilsString.getStringHtml(getString(R.string.application_label_logout)))
        // The yes button is looked up only after show(), because a Dialog creates its content view
        // while it is being shown.
        dialog.show()
        dialog.findViewById<View>(R.id.default_dialog_btn_yes).setOnClickListener {
            dialog.dismiss()

            // Asks the server to drop the push token for the current user id. Only on a result
            // does the app go to login, clear the preferences and the cached user, and finish. A
            // failure returns false and leaves the user on this screen with the dialog already
            // closed.
            UserController(this,
                    object : CacheController.ShowServiceResultListener {
                override fun onResultService(defaultResponse: Any?) {
                    startActivity(Intent(this@HomeActivity, LoginActivity::class.java))
                    UtilsPreferences.cleanAllPrefs(this@HomeActivity)
                    App.setsCurrentLoggedUser(null)
                    finish()
                }

                override fun onServiceFailure(action: String?,
                                              response: String?,
                                              cache: CacheController.CacheType?): Boolean {
                    return false
                }
            }).removeTokenFromServer(App.getCurrentLoggedUser(this@HomeActivity).id)
        }
    }

    /**
     * The notification extra is handled on every resume, not only on creation, so a tap on a
     * notification that brings this activity forward is routed. After that, MyGcmListenerService
     * clears all of its shown notifications.
     */
    override fun onResume() {
        super.onResume()
        handlePushNotification()
        MyGcmListenerService.clearAllNotifications()
    }

    private fun handlePushNotification() {
        val intent = intent
        val bundle = intent.extras
        if(bundle != null && bundle.getString("NOTIFICATIONS_ACTION_TAG") != null) {
            // The extra holds the notification as JSON text, which Gson parses into a
            // Notification.
            val notification: Notification = Gson().fromJson(bundle.getString("NOTIFICATIONS_ACTION_TAG"),
                    Notification::class.java)

            // The extra is removed before routing, because openRaffleActivity and other screens
            // return through onResume, and a retained extra would route the same notification
            // again.
            intent.removeExtra("NOTIFICATIONS_ACTION_TAG")
            // When MyGcmListenerService reports a notification stack, the else branch opens the
            // notification list instead of a single target.
            if(!MyGcmListenerService.hasNotificationStack()) {
                // acao is compared with each NotificationAction code in turn. A code with no match
                // opens nothing, but the extra has already been removed.
                val acao = notification.acao
                // The survey codes NOVA_PESQUISA, LEMBRETE_PESQUISA and LEMBRETE_PESQUISA_HOJE all
                // open AnswerSurveyFragment for getPesquisaId() with the flag true and highlight
                // mSurveys.
                if(acao == Notification.NotificationAction.NOVA_PESQUISA.code) {
                    if (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) != null)
                        UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER),
                                AnswerSurveyFragment.newInstance(Survey(notification.getPesquisaId()), true), R.id.main_container)
                    else
                        UtilsFragment.addNextFragment(this@HomeActivity, AnswerSurveyFragment.newInstance(Survey(notification.getPesquisaId()), true))
                    setSelected(mSurveys!!)

                }
                else if(acao == Notification.NotificationAction.FALE_MAL.code) {
                    if (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) != null)
                        UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER),
                                InboxChatFragment.newInstance(Inbox(notification.inboxId)), R.id.main_container)
                    else
                        UtilsFragment.addNextFragment(this@HomeActivity, InboxChatFragment.newInstance(Inbox(notification.inboxId)))
                    setSelected(mSpeakWellSpeakBadlyButton!!)
                }
                else if(acao == Notification.NotificationAction.FALE_BEM.code) {
                    if (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) != null)
                        UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER),
                                InboxChatFragment.newInstance(Inbox(notification.inboxId)), R.id.main_container)
                    else
                        UtilsFragment.addNextFragment(this@HomeActivity, InboxChatFragment.newInstance(Inbox(notification.inboxId)))
                    setSelected(mSpeakWellSpeakBadlyButton!!)
                }
                else if(acao == Notification.NotificationAction.LEMBRETE_PESQUISA.code) {
                    if (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) != null)
                        UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER),
                                AnswerSurveyFragment.newInstance(Survey(notification.getPesquisaId()), true), R.id.main_container)
                    else
                        UtilsFragment.addNextFragment(this@HomeActivity, AnswerSurveyFragment.newInstance(Survey(notification.getPesquisaId()), true))
                    setSelected(mSurveys!!)
                }
                else if(acao == Notification.NotificationAction.LEMBRETE_PESQUISA_HOJE.code) {
                    if (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) != null)
                        UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER),
                                AnswerSurveyFragment.newInstance(Survey(notification.getPesquisaId()), true), R.id.main_container)
                    else
                        UtilsFragment.addNextFragment(this@HomeActivity, AnswerSurveyFragment.newInstance(Survey(notification.getPesquisaId()), true))
                    setSelected(mSurveys!!)
                }
                else if(acao == Notification.NotificationAction.INFORMAR_SORTEIO.code){
                    // Raffle codes open a separate activity instead of a fragment, and mSurveys is
                    // still highlighted.
                    openRaffleActivity(notification.sorteioId)
                    setSelected(mSurveys!!)
                }
                else if(acao == Notification.NotificationAction.GANHADOR_SORTEIO.code){
                    openRaffleActivity(notification.sorteioId)
                    setSelected(mSurveys!!)
                }
                else if(acao == Notification.NotificationAction.INFORMATIVO.code) {
                    // INFORMATIVO opens the notification list and leaves the nav-bar highlight
                    // unchanged.
                    if (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) != null)
                        UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER),
                                NotificationListFragment(), R.id.main_container)
                    else
                        UtilsFragment.addNextFragment(this@HomeActivity, NotificationListFragment())
                }
                else if(acao == Notification.NotificationAction.LIKE.code) {
                    // LIKE, COMENTARIO and NOVO_POST open PostDetailsFragment for getPostId() and
                    // highlight mAdmTeam.
                    if (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) != null)
                        UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER),
                                PostDetailsFragment.newInstance(notification.getPostId()), R.id.main_container)
                    else
                        UtilsFragment.addNextFragment(this@HomeActivity, PostDetailsFragment.newInstance(notification.getPostId()))
                    setSelected(mAdmTeam!!)
                }
                else if(acao == Notification.NotificationAction.COMENTARIO.code) {
                    if (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) != null)
                        UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER),
                                PostDetailsFragment.newInstance(notification.getPostId()), R.id.main_container)
                    else
                        UtilsFragment.addNextFragment(this@HomeActivity, PostDetailsFragment.newInstance(notification.getPostId()))
                    setSelected(mAdmTeam!!)
                }
                else if(acao == Notification.NotificationAction.NOVO_POST.code) {
                    if (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) != null)
                        UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER),
                                PostDetailsFragment.newInstance(notification.getPostId()), R.id.main_container)
                    else
                        UtilsFragment.addNextFragment(this@HomeActivity, PostDetailsFragment.newInstance(notification.getPostId()))
                    setSelected(mAdmTeam!!)
                }
                else if(acao == Notification.NotificationAction.NOVO_EVENTO.code) {
                    // The event codes only start a lookup for eventoId. The details fragment opens
                    // later in onResultService, while the calendar highlight is set right away.
                    mEventController.viewEvent(notification.eventoId)
                    setSelected(mCalendar!!)
                }
                else if(acao == Notification.NotificationAction.LEMBRETE_EVENTO.code) {
                    mEventController.viewEvent(notification.eventoId)
                    setSelected(mCalendar!!)
                }
                else if(acao == Notification.NotificationAction.LEMBRETE_EVENTO_HOJE.code) {
                    mEventController.viewEvent(notification.eventoId)
                    setSelected(mCalendar!!)
                }
                else if(acao == Notification.NotificationAction.NOVA_CAMPANHA.code) {
                    // NOVA_CAMPANHA replaces the container with a new HomeFragment for campanhaId,
                    // without a back stack, and clears the highlight like the home button does.
                    UtilsFragment.callNextFragmentWithoutBackStack(this@HomeActivity, HomeFragment.newInstance(notification.campanhaId))
                    mLastSelectedNavbarButton?.isSelected = false
                }
            } else {
                if (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) != null)
                    UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER),
                            NotificationListFragment(), R.id.main_container)
                else
                    UtilsFragment.addNextFragment(this@HomeActivity, NotificationListFragment())
            }
        }
    }

    private fun openRaffleActivity(id: Long) {
        val modalIntent = Intent(this@HomeActivity, ModalRaffleActivity::class.java)
        // The id is stored as a long extra despite the key name, so ModalRaffleActivity must read
        // it as a long.
        modalIntent.putExtra("sorteioIdJSONString", id)
        startActivity(modalIntent)
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop. EventBus throws if the same
        // subscriber registers twice, and events posted while the activity is stopped are not
        // delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NewMessageEvent) {
        LogHandler.i(javaClass.simpleName, event.toString())
        val fragment = UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER)
        if (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) is InboxChatFragment)
            (fragment as InboxChatFragment).startUpdate()
        else if (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) is ListSpokeWellOrBadFragment)
            (fragment as ListSpokeWellOrBadFragment).doPushUpdate()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotificationEvent(event: NewNotificationEvent) {
        // Passes the badge value carried by the event to updateNotificationBadge.
        updateNotificationBadge(event.badge)
    }

    override fun onBackPressed() {
        // These fragment types are section roots shown without a back stack. Back on them sends
        // the task to the background through moveTaskToBack instead of finishing the activity.
        if (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) is HomeFragment
                || UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) is ListSpokeWellOrBadFragment
                || UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) is ListSurveysFragment
                || UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) is AdmTeamFragment
                || UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) is EventListFragment
                || UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) is LocalCategoriesFragment){
            moveTaskToBack(true)
        }
        else if (supportFragmentManager.backStackEntryCount == 1) {
            NavigationFlow.removeCurrentFragment(this)
            callChangesOnToolbar()
            mBackButton!!.visibility = View.GONE
        } else if (supportFragmentManager.backStackEntryCount > 1) {
            NavigationFlow.removeCurrentFragment(this)
            callChangesOnToolbar()
        } else {
            moveTaskToBack(true)
        }
    }

    /**
     * Waits 250 ms on a Handler bound to the calling thread's looper, giving the fragment removal
     * time to take effect. It then asks whichever fragment is now displayed, if it is a
     * DefaultFragment, to set up the toolbar.
     */
    fun callChangesOnToolbar() {
        Handler().postDelayed(
                {
                    if(UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) is DefaultFragment)
                        (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, sMAIN_CONTAINER) as DefaultFragment).changeToolbar()
                },
                250) //250 is the duration in milliseconds
    }

    /**
     * A non-null media loads its URL into the header icon, and null loads the default new-profile
     * image.
     */
    fun changeProfileIcon(media: MediaBean?){
        if(media != null)
            ImageLoader.loadImage(media.url, mProfileIcon)
        else
            ImageLoader.loadNewProfileImage(this, mProfileIcon, null)
    }


    /**
     * Only Evento results are handled, opening its details over the current fragment and
     * highlighting the calendar. Any other result type is ignored.
     */
    override fun onResultService(defaultResponse: Any?) {
        if(defaultResponse is Evento){
            UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, R.id.main_container),
                    EventDetailsFragment.newInstance(defaultResponse), R.id.main_container)
            setSelected(mCalendar!!)
        }
    }

    /**
     * Every failure returns false whatever the action or cache type, and nothing is shown to the
     * user here.
     */
    override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
        return false
    }

}

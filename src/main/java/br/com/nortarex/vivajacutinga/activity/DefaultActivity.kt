/*
 * Base class for the app's screens: it binds the shared toolbar and navigation bar views, keeps
 * the unread-notification badge in step with the server, asks for camera and storage permissions,
 * and drives push-token registration. onCreate starts registration before any subclass sets its
 * layout, while init and initToolbar use findViewById and so must run after the subclass has set
 * its content view. The toolbar accessors assert non-null and throw if called before initToolbar.
 * For registration, startNotificationRegister builds a loading dialog and a receiver,
 * registerReceiver attaches that receiver to local broadcasts on REGISTRATION_COMPLETE, onResume
 * reattaches it and onDestroy detaches it. For the badge, changeNotificationBadge fetches the
 * unread count and hands it to updateNotificationBadge, which updates both the toolbar label and
 * the launcher icon.
 */
package br.com.nortarex.vivajacutinga.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.NotificationController
import br.com.nortarex.vivajacutinga.dialog.CustomAlertDialog
import br.com.nortarex.vivajacutinga.dialog.CustomLoadingDialog
import br.com.nortarex.vivajacutinga.fragment.NotificationListFragment
import br.com.nortarex.vivajacutinga.gcm.RegistrationIntentService
import br.com.nortarex.vivajacutinga.util.LogHandler
import br.com.nortarex.vivajacutinga.util.UtilsDialog
import br.com.nortarex.vivajacutinga.util.UtilsFragment
import br.com.nortarex.vivajacutinga.util.UtilsPreferences

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Subclasses supply the layout; every toolbar and navbar field stays null until init or
 * initToolbar runs on it.
 */
abstract class DefaultActivity : AppCompatActivity() {

    //region Constants
    private val TAG: String = "(GCM) DefaultActivity(" + javaClass.simpleName + ")"
    /**
     * Request code passed to the Play Services error dialog so its result can be told apart from
     * other activity results.
     */
    private val REQUEST_GOOGLE_PLAY_SERVICES: Int = 9000
    //endregion Constants


    //region Widgets
    protected var mBackButton: ImageButton? = null
    protected  var mHomeButton: ImageView? = null
    protected var mHeaderTitle: TextView? = null
    protected var mProfileIcon: ImageView? = null
    protected var mNotificationButton: ImageView? = null
    protected var mNotificationBadge: TextView? = null

    /**
     * Public navbar entries, assigned by init; a layout without one of these ids makes init throw
     * on the cast.
     */
    var mSpeakWellSpeakBadlyButton: RelativeLayout? = null
    var mSurveys: RelativeLayout? = null
    var mAdmTeam: RelativeLayout? = null
    var mCalendar: RelativeLayout? = null
    var mMyCity: RelativeLayout? = null
    protected var mNavBar: LinearLayout? = null
    //endregion Widgets

    //region Fields
    private var mRegistrationBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Exists only in a screen that began registration; the receiver dismisses it when the
     * registration broadcast arrives.
     */
    private var mRegistrationProgressBar: CustomLoadingDialog? = null

    //endregion Fields


    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the subclass sets its layout, so it must not touch any view fields.
        startNotificationRegister()


        // pan the window so the focused field stays visible when the keyboard is open
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    /**
     * On API 23 and above, both permissions are requested together if either is missing. Below
     * that, nothing is asked at runtime. The answer arrives in onRequestPermissionsResult under
     * HomeActivity.sREQUEST_PERMISSIONS.
     */
    fun checkPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val permissionCheckCamera: Int = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
            val permissionCheckStorage: Int = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
            if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED || permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), HomeActivity.sREQUEST_PERMISSIONS)
            }
        }
    }
    //endregion Lifecycle

    //region Init
    protected open fun init() {
        // Each cast throws if the id is absent from the current layout, so every screen using init
        // needs all five navbar items and the navbar itself.
        mSpeakWellSpeakBadlyButton = findViewById(R.id.speak_well_speak_badly) as RelativeLayout
        mSurveys = findViewById(R.id.surveys) as RelativeLayout
        mAdmTeam = findViewById(R.id.adm_team) as RelativeLayout
        mCalendar = findViewById(R.id.calendar) as RelativeLayout
        mMyCity = findViewById(R.id.my_city) as RelativeLayout
        mNavBar = findViewById(R.id.navbar) as LinearLayout

        // initToolbar runs last, so a subclass override of it still sees the navbar fields already
        // bound.
        initToolbar()
    }

    protected open fun initToolbar() {
        // The back button is wired here to onBackPressed; the other toolbar views get no listeners
        // in this class.
        mBackButton = findViewById(R.id.toolbar_back) as ImageButton
        mHomeButton = findViewById(R.id.toolbar_home) as ImageView
        mHeaderTitle = findViewById(R.id.toolbar_title) as TextView
        mProfileIcon = findViewById(R.id.photo_circle) as ImageView
        mNotificationBadge = findViewById(R.id.notification_badge) as TextView
        mNotificationButton = findViewById(R.id.toolbar_open_notification) as ImageView

        mBackButton?.setOnClickListener { onBackPressed() }
    }
    //endregion Init

    //region Functions
    fun getHeaderTitle(): String {
        // This and the setters below use !!, so they throw if called before initToolbar has bound
        // the views.
        return mHeaderTitle!!.getText().toString()
    }

    fun setHeaderTitle(title: String) {
        mHeaderTitle!!.setText(title)
    }

    fun showBackButton(shouldShow: Boolean) {
        mBackButton!!.setVisibility(if (shouldShow) View.VISIBLE else View.GONE)
    }

    fun showNotificationButton(shouldShow: Boolean) {
        // Hides both the icon and its frame_notification container; the no-argument overload below
        // hides the icon's parent instead.
        mNotificationButton!!.setVisibility(if (shouldShow) View.VISIBLE else View.GONE)
        (findViewById(R.id.frame_notification) as View).setVisibility(if (shouldShow) View.VISIBLE else View.GONE)
    }

    fun showProfileButton(shouldShow: Boolean) {
        mProfileIcon!!.setVisibility(if (shouldShow) View.VISIBLE else View.GONE)
    }

    fun showHomeButton(shouldShow: Boolean) {
        mHomeButton!!.setVisibility(if (shouldShow) View.VISIBLE else View.GONE)
    }

    fun showNotificationButton() {
        // The check runs 250 ms after the call, so it sees whichever fragment is shown in the main
        // container by then. If that fragment is the notification list, the button's parent is
        // hidden; otherwise it is shown.
        Handler().postDelayed(Runnable { if (UtilsFragment.getCurrentDisplayedFragment(supportFragmentManager, HomeActivity.sMAIN_CONTAINER) is NotificationListFragment) {
            (mNotificationButton!!.parent as View).setVisibility(View.GONE)
        } else {
            (mNotificationButton!!.parent as View).setVisibility(View.VISIBLE)
        } }, 250)
    }

    fun changeNotificationBadge(showLoading: Boolean) {
        // With no logged user stored, getCurrentLoggedUser has opened the login screen and there
        // is no count to fetch.
        val user = App.getCurrentLoggedUser(this) ?: return
        NotificationController(this, object : CacheController.ShowServiceResultListener {
            override fun onResultService(defaultResponse: Any?) {
                // A successful response is cast to Int as the unread count; any other type throws
                // here.
                updateNotificationBadge((defaultResponse as Int))
            }

            override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
                // The server reports "no unread notifications" as a failure with this message, so
                // it is mapped to a count of 0. Any other failure leaves the badge as it was.
                if (response.equals("Não existem notificações não lidas")) {
                    updateNotificationBadge(0)
                }
                return true
            }
        }).fetchNotSeenNotifications(user.getId(), showLoading)
    }

    fun updateNotificationBadge(notificationCount: Int) {
        // With count 3, the badge is visible showing "3" and the launcher icon shows 3. With count
        // 0, the badge is hidden and the launcher count is removed. A negative count shows the
        // badge but still removes the launcher count.
        mNotificationBadge!!.setVisibility(if (notificationCount == 0) View.GONE else View.VISIBLE)
        mNotificationBadge!!.setText("" + notificationCount)

        if (notificationCount > 0) {
            try {
                // Launcher badge errors are caught and printed, so they never stop the in-app
                // badge update above.
                ShortcutBadger.applyCount(this, notificationCount)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            ShortcutBadger.removeCount(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Permission results from checkPermissions end here and are not passed to super.
            // Whether the permission was granted or denied, nothing further is done.
            HomeActivity.sREQUEST_PERMISSIONS -> {
                if (grantResults.size > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
    //endregion Functions

    // region REGISTER GCM

    private var isReceiverRegistered: Boolean = false

    /**
     * Method to start the user Registry for Notifications
     */
    protected fun startNotificationRegister() {
        // Only HomeActivity registers, and only while the sent-token preference is false. Other
        // screens leave the receiver null, so registerReceiver and onResume do nothing for them.
        if ((!UtilsPreferences.getSentTokenToServer(this)) && this is HomeActivity) {
            LogHandler.d(TAG, "TOKEN NOT SENT TO SERVER YET")
            mRegistrationProgressBar = CustomLoadingDialog.getInstance(this, "")
            mRegistrationProgressBar!!.show()
            mRegistrationBroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    mRegistrationProgressBar!!.dismiss()
                    // Success is judged from the stored sent-token flag, not from the intent's
                    // contents.
                    val sentToken = UtilsPreferences.getSentTokenToServer(this@DefaultActivity)
                    if (sentToken) {
                        LogHandler.d(TAG, "(mRegistrationBroadcastReceiver.onReceive) Token retrieved and sent to server! You can now use gcmsender to send downstream messages to this app.")
                    } else {
                        LogHandler.e(TAG, "(mRegistrationBroadcastReceiver.onReceive) An error occurred while either fetching the InstanceID token, sending the fetched token to the server or subscribing to the PubSub topic.")
                    }
                }
            }
            registerReceiver()
            // When Play Services is missing, the receiver stays registered but the service is
            // never started, so no broadcast comes and the loading dialog is closed here.
            if (checkPlayServices()) {
                // Start IntentService to register this application with GCM.
                val intent = Intent(this, RegistrationIntentService::class.java)
                startService(intent)
            } else {
                mRegistrationProgressBar!!.dismiss()
            }
        } else {
            LogHandler.d(TAG, "TOKEN ALREADY SENT TO SERVER!")
        }
    }

    /**
     * Register the receiver (again)
     */
    override fun onResume() {
        super.onResume()
        // onCreate has usually registered already. The flag makes this call a no-op then.
        registerReceiver()
    }

    /**
     * Unregister the receiver
     */
    override fun onDestroy() {
        // The receiver stays registered while the screen is paused, so a registration that
        // completes meanwhile still closes its dialog.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver)
        // Resetting the flag keeps it in step with the unregister call above.
        isReceiverRegistered = false
        super.onDestroy()
    }

    /**
     * The action name the receiver listens for; the registration service's broadcast must use the
     * same string.
     */
    val REGISTRATION_COMPLETE = "registrationComplete"

    /**
     * Helper method to register the receiver
     */
    private fun registerReceiver() {
        // LocalBroadcastManager would otherwise hold the same receiver twice for this action. Only
        // a screen that started the registration has a receiver to register.
        if (!isReceiverRegistered && mRegistrationBroadcastReceiver != null) {
            // Local broadcasts reach only receivers inside this app process.
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    IntentFilter(REGISTRATION_COMPLETE))
            isReceiverRegistered = true
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private fun checkPlayServices(): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(this)
        // There are three outcomes. On success, the method returns true. On a user-resolvable
        // error, it shows Play Services' own dialog and returns false. On any other error, it
        // shows the app's alert, whose continue button finishes the screen, and returns false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, REQUEST_GOOGLE_PLAY_SERVICES)
                        .show()
            } else {
                val dialog = UtilsDialog.showAlertDialog(this, R.string.application_label_warning, R.string.application_message_error_google_play_services)
                dialog.setDialogHandler(dialogHandler)

                return false
            }
            return false
        }
        return true
    }

    /**
     * Property initializers run during construction, before onCreate, so this handler is already
     * set when checkPlayServices uses it. Only the continue button acts.
     */
    private val dialogHandler = object : CustomAlertDialog.DialogHandler {
        override fun handlerBtnYesClick(action: String) {

        }

        override fun handlerBtnNoClick(action: String) {

        }

        override fun handlerBtnContinueClick(action: String) {
            finish()
        }

        override fun handlerBtnCloseClick(action: String) {

        }
    }
    // endregion REGISTER GCM

}

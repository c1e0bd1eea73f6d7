/*
 * Shows the logged-in user's profile, with the photo and the name, and lets the user pick a new
 * photo, remove the current one or edit the name, then save. Every save path runs the same steps:
 * put the typed name into mUser, refuse an empty name, then either upload the pending bitmap first
 * or call updateUser directly. After an upload, onS3ResultListener attaches the uploaded media to
 * mUser and calls updateUser. The controller's answer comes back in onResultService, which stores
 * the user and refreshes the header icon. The save button's click listener is replaced by
 * whichever path last made the button visible, so mUser and mBitmap are the shared state those
 * paths read.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.activity.TermsActivity
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.UserController
import br.com.nortarex.vivajacutinga.dialog.CustomAlertDialog
import br.com.nortarex.vivajacutinga.model.User
import br.com.nortarex.vivajacutinga.model.bean.MediaBean
import br.com.nortarex.vivajacutinga.model.bean.MediaBeanRequest
import br.com.nortarex.vivajacutinga.util.AWSUploader
import br.com.nortarex.vivajacutinga.util.ImageLoader
import br.com.nortarex.vivajacutinga.util.ImagePicker
import br.com.nortarex.vivajacutinga.util.UtilsFragment
import br.com.nortarex.vivajacutinga.util.UtilsPreferences
import br.com.nortarex.vivajacutinga.util.UtilsString

import com.jakewharton.rxbinding.widget.RxTextView

import rx.android.schedulers.AndroidSchedulers

class ProfileFragment : DefaultFragment(), CacheController.ShowServiceResultListener {

    /**
     * Filled in onCreateView from App.getCurrentLoggedUser. Name and media edits are written into
     * it before it is sent with updateUser.
     */
    private var mUser: User? = null

    private var mRootView: View? = null

    /**
     * Request code given to startActivityForResult in openImageIntent and checked again in
     * onActivityResult.
     */
    val ACTION_LOAD_PHOTO = 23

    private var mUserController: UserController? = null

    /**
     * Photo picked but not uploaded yet. Null means there is no new photo, so save goes straight
     * to updateUser. onS3ResultListener.onSuccess reads its height and width.
     */
    private var mBitmap: Bitmap? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mRootView = inflater?.inflate(R.layout.fragment_profile, container, false)

        mRootView?.findViewById<View>(R.id.notifications)?.setOnClickListener {

            // Checks whether a fragment is displayed in HomeActivity's main container. If one is
            // found, the notification list is opened from it; if not, it is opened from this
            // fragment.
            if (UtilsFragment.getCurrentDisplayedFragment(activity.supportFragmentManager, HomeActivity.sMAIN_CONTAINER) != null) {
                UtilsFragment.callNextFragment(
                        UtilsFragment.getCurrentDisplayedFragment(
                                activity.supportFragmentManager,
                                HomeActivity.sMAIN_CONTAINER
                        ), NotificationListFragment(), R.id.main_container
                )
            } else {
                UtilsFragment.addNextFragment(this, NotificationListFragment())
            }

        }

        mRootView?.findViewById<View>(R.id.terms)?.setOnClickListener {
            startActivity(Intent(activity, TermsActivity::class.java));
        }

        mRootView?.findViewById<View>(R.id.logout)?.setOnClickListener {
            (activity as HomeActivity).logout()
        }

        // The fragment passes itself as the listener, so the answer to updateUser arrives in
        // onResultService.
        mUserController = UserController(activity, this)

        mUser = App.getCurrentLoggedUser(context)

        // The remove-photo button keeps its visibility and gets a handler only when the user
        // already has media; otherwise it is hidden.
        if (mUser?.media != null) {

            val url = mUser?.media?.url
            val imageView = mRootView?.findViewById<View>(R.id.profile_image) as ImageView

            ImageLoader.loadImage(url, imageView);

            // Removing drops both the pending bitmap and the existing media and shows the empty
            // profile image. Because mBitmap is now null, the save handler set below sends
            // updateUser with media null.
            mRootView?.findViewById<View>(R.id.img_close_white)?.setOnClickListener {
                mBitmap = null
                mUser?.media = null
                ImageLoader.loadNewProfileImage(context, mRootView?.findViewById<View>(R.id.profile_image) as ImageView, null)
                mRootView?.findViewById<View>(R.id.img_close_white)?.visibility = View.GONE
                mRootView?.findViewById<View>(R.id.save_profile)?.visibility = View.VISIBLE

                mRootView?.findViewById<View>(R.id.save_profile)?.setOnClickListener {
                    // The name is copied from the field before the empty check, so the check sees
                    // what was typed.
                    mUser?.name = mRootView!!.findViewById<EditText>(R.id.profile_name).text.toString()
                    if (refusesEmptyName()) return@setOnClickListener
                    if(mBitmap!=null) {
                        mUserController?.setShowLoadingPopup(true)
                        mUserController?.showLoadingDialog()
                        AWSUploader.create(activity, onS3ResultListener)
                                .uploadUserImage(mBitmap, MediaBean.MediaType.USUARIO)
                    } else {
                        mUserController?.updateUser(mUser)
                    }
                    mRootView?.findViewById<View>(R.id.save_profile)?.visibility = View.GONE
                }
            }

        } else {
            mRootView?.findViewById<View>(R.id.img_close_white)?.visibility = View.GONE
        }

        // The subscription below starts after this setText. RxTextView.textChanges emits the
        // current text when subscribed, so its first value is this loaded name, and the button
        // stays hidden if no photo is pending.
        mRootView!!.findViewById<EditText>(R.id.profile_name).setText(App.getCurrentLoggedUser(context).name)

        mRootView?.findViewById<View>(R.id.profile_image)?.setOnClickListener {
            // The picker starts with no pending bitmap. onActivityResult sets a new one only when
            // the result is RESULT_OK.
            mBitmap = null
            openImageIntent(ACTION_LOAD_PHOTO)
        }


        RxTextView.textChanges(mRootView?.findViewById<View>(R.id.profile_name) as EditText)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {

                    // The text is read from the view, not from the emitted value.
                    var s = mRootView!!.findViewById<EditText>(R.id.profile_name).text.toString()

                    // Example: the stored name is "Ana". Typing "Anas" shows the save button.
                    // Deleting back to "Ana" hides it again unless a photo is pending.
                    if (s != mUser?.name) {

                        mRootView?.findViewById<View>(R.id.save_profile)?.visibility = View.VISIBLE

                        // Like the photo save actions, this one refuses an empty name.
                        mRootView?.findViewById<View>(R.id.save_profile)?.setOnClickListener {
                            var s = mRootView!!.findViewById<EditText>(R.id.profile_name).text.toString()
                            // The name is stored in mUser before the emptiness check, so a refused
                            // empty name still stays in mUser.
                            mUser?.name = s

                            // the name is required
                            if(!s.isEmpty()) {
                                if(mBitmap!=null) {
                                    mUserController?.setShowLoadingPopup(true)
                                    mUserController?.showLoadingDialog()
                                    AWSUploader.create(activity, onS3ResultListener)
                                            .uploadUserImage(mBitmap, MediaBean.MediaType.USUARIO)
                                } else {
                                    mUserController?.updateUser(mUser)
                                }
                                mRootView?.findViewById<View>(R.id.save_profile)?.visibility = View.GONE
                            } else {
                                CustomAlertDialog(activity, CustomAlertDialog.Type.CONTINUE,
                                        UtilsString.getStringHtml(activity, R.string.save_name_required)).show()
                            }
                        }

                    } else {
                        // A pending photo still needs saving even when the name is unchanged, so
                        // the button stays in that case.
                        if (mBitmap == null) {
                            mRootView?.findViewById<View>(R.id.save_profile)?.visibility = View.GONE
                        }
                    }

                }

        return mRootView
    }


    override fun onResume() {
        super.onResume()

        (activity as HomeActivity).setHeaderTitle(getString(R.string.profile))
        (activity as HomeActivity).showBackButton(true)

        // The title is kept in the fragment as well as shown in the header.
        mTitle = getString(R.string.profile)
        App.setShouldShowNotification(true)
    }

    fun openImageIntent(action: Int) {

        // The chosen image comes back in onActivityResult under the given action as its request
        // code.
        val chooseImageIntent = ImagePicker.getPickImageIntent(context)
        startActivityForResult(chooseImageIntent, action)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result code, such as a cancelled picker, leaves the view and mBitmap as they
        // are.
        if (resultCode == Activity.RESULT_OK) {


            // From the result, first is used for the on-screen preview and second is kept as the
            // bitmap to upload.
            val result = ImagePicker.getImageFromResult(context, resultCode, data)

            if (requestCode == ACTION_LOAD_PHOTO) {

                ImageLoader.loadNewProfileImage(context, mRootView?.findViewById<View>(R.id.profile_image) as ImageView, result.first)
                mBitmap = result.second

                mRootView?.findViewById<View>(R.id.save_profile)?.visibility = View.VISIBLE

                // The save handler is replaced so that this save uploads the newly picked bitmap.
                mRootView?.findViewById<View>(R.id.save_profile)?.setOnClickListener {
                    mUser?.name = mRootView!!.findViewById<EditText>(R.id.profile_name).text.toString()
                    if (refusesEmptyName()) return@setOnClickListener
                    if(mBitmap!=null) {
                        mUserController?.setShowLoadingPopup(true)
                        mUserController?.showLoadingDialog()
                        AWSUploader.create(activity, onS3ResultListener)
                                .uploadUserImage(mBitmap, MediaBean.MediaType.USUARIO)
                    } else {
                        mUserController?.updateUser(mUser)
                    }
                    mRootView?.findViewById<View>(R.id.save_profile)?.visibility = View.GONE
                }

                // The remove button is shown even when the user had no media before. Its handler
                // discards the picked photo and any existing media.
                mRootView?.findViewById<View>(R.id.img_close_white)?.visibility = View.VISIBLE
                mRootView?.findViewById<View>(R.id.img_close_white)?.setOnClickListener {
                    mBitmap = null
                    mUser?.media = null
                    ImageLoader.loadNewProfileImage(context, mRootView?.findViewById<View>(R.id.profile_image) as ImageView, null)
                    mRootView?.findViewById<View>(R.id.img_close_white)?.visibility = View.GONE
                    mRootView?.findViewById<View>(R.id.save_profile)?.visibility = View.VISIBLE

                    mRootView?.findViewById<View>(R.id.save_profile)?.setOnClickListener {
                        mUser?.name = mRootView!!.findViewById<EditText>(R.id.profile_name).text.toString()
                        if (refusesEmptyName()) return@setOnClickListener
                        if(mBitmap!=null) {
                            mUserController?.setShowLoadingPopup(true)
                            mUserController?.showLoadingDialog()
                            AWSUploader.create(activity, onS3ResultListener)
                                    .uploadUserImage(mBitmap, MediaBean.MediaType.USUARIO)
                        } else {
                            mUserController?.updateUser(mUser)
                        }
                        mRootView?.findViewById<View>(R.id.save_profile)?.visibility = View.GONE
                    }
                }
            }
        }

    }

    override fun onResultService(defaultResponse: Any?) {

        // Only a User answer is handled here; any other response is ignored.
        if(defaultResponse is User) {

            // The answer may come after the screen was left, so the activity is taken from the
            // view, which keeps it when the fragment is detached.
            val home = mRootView!!.context as HomeActivity
            // The user is stored in preferences and in App, and the header icon is updated, so
            // later screens read the saved profile.
            UtilsPreferences.saveLoggedUser(home, defaultResponse)
            App.setsCurrentLoggedUser(defaultResponse)
            home.changeProfileIcon(defaultResponse.media)

            Toast.makeText(home,
                    home.getString(R.string.save_profile_success), Toast.LENGTH_SHORT)
                    .show()
        }

    }

    override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
        // Failures get no handling here; the method always returns false.
        return false
    }

    /**
     * The photo save actions refuse an empty name as the name-edit one does: the dialog shows and
     * the save button stays.
     */
    private fun refusesEmptyName(): Boolean {
        // isNullOrEmpty treats a null name the same as "". If mUser itself is null, mUser?.name is
        // null, so the save is refused too.
        if (!mUser?.name.isNullOrEmpty()) return false
        CustomAlertDialog(activity, CustomAlertDialog.Type.CONTINUE,
                UtilsString.getStringHtml(activity, R.string.save_name_required)).show()
        return true
    }

    /**
     * Created once with the fragment and handed to every AWSUploader.create call. Each save path
     * shows the loading dialog before the upload starts.
     */
    private val onS3ResultListener = object : AWSUploader.OnS3ResultListener{
        override fun onError() {
            // On upload failure the user is not updated. The save button shows again, so the
            // user can save again.
            mUserController?.dismissLoadingPopup("")
            // Resetting the popup flag keeps later updateUser calls without a photo from turning
            // the loading popup on.
            mUserController?.setShowLoadingPopup(false)
            mRootView?.findViewById<View>(R.id.save_profile)?.visibility = View.VISIBLE
        }

        override fun onSuccess(mediaBean: MediaBeanRequest) {

            mUserController?.dismissLoadingPopup("")
            mUserController?.setShowLoadingPopup(false)

            // The new media takes the uploaded URL. Its height and width come from mBitmap, which
            // is still set at this point.
            mUser?.media = MediaBean(mediaBean.url, false)
            mUser?.media?.altura = mBitmap?.height
            mUser?.media?.largura = mBitmap?.width

            // mUserController is set in onCreateView before any save button can be pressed. The
            // result of this call arrives in onResultService.
            mUserController!!.updateUser(mUser)
        }
    }



}

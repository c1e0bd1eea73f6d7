/*
 * Registers a new user from a form with name, email, password, confirmation and an optional
 * profile photo. isUserInputValid turns the fields into a code, and signUp either shows the
 * matching dialog or builds a SignUpRequest. With no photo the request goes straight to
 * UserController. With a photo, the bitmap is uploaded through AWSUploader first, and the S3
 * success callback attaches the media and then sends the request. The activity is the controller's
 * own result listener: a returned User is saved and HomeActivity opens. mBitmap and mSignUpRequest
 * carry state between signUp, the photo picker and the upload callback.
 */
package br.com.nortarex.vivajacutinga.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.UserController
import br.com.nortarex.vivajacutinga.connection.request.SignUpRequest
import br.com.nortarex.vivajacutinga.dialog.CustomAlertDialog
import br.com.nortarex.vivajacutinga.model.User
import br.com.nortarex.vivajacutinga.model.bean.MediaBean
import br.com.nortarex.vivajacutinga.model.bean.MediaBeanRequest
import br.com.nortarex.vivajacutinga.util.AWSUploader
import br.com.nortarex.vivajacutinga.util.ImageLoader
import br.com.nortarex.vivajacutinga.util.ImagePicker
import br.com.nortarex.vivajacutinga.util.UtilsPreferences
import br.com.nortarex.vivajacutinga.util.UtilsString
import com.jakewharton.rxbinding.view.RxView
import rx.functions.Action1

class SignUpActivity : DefaultActivity(), CacheController.ShowServiceResultListener {

    /**
     * Request code passed to the picker and checked again in onActivityResult to recognise the
     * photo result.
     */
    val ACTION_LOAD_PHOTO = 23

    private var mNameEditText: EditText? = null
    private var mEmailEditText: EditText? = null
    private var mPasswordEditText: EditText? = null
    private var mPasswordConfirmEditText: EditText? = null
    private var mUserController: UserController? = null
    /**
     * Kept as a field because, when a photo is chosen, the request is only completed and sent
     * later inside onS3ResultListener.onSuccess.
     */
    private var mSignUpRequest: SignUpRequest? = null
    /**
     * Holds the picked photo. When it is non-null, signUp uploads it before registering. The photo
     * tap and the remove button set it back to null.
     */
    private var mBitmap: Bitmap? = null
    private var mPhotoCircle: ImageView? = null
    private var mNewPhotos: TextView? = null
    private var mTerms: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        initToolbar()
        showBackButton(true)
        showNotificationButton(false)
        showProfileButton(false)
        showHomeButton(false)

        // The activity passes itself as the listener, so onResultService and onServiceFailure
        // below receive the sign-up outcome.
        mUserController = UserController(this, this)
        mNameEditText = findViewById<View>(R.id.sign_up_name) as EditText
        mEmailEditText = findViewById<View>(R.id.sign_up_email) as EditText
        mPasswordEditText = findViewById<View>(R.id.sign_up_password) as EditText
        mPasswordConfirmEditText = findViewById<View>(R.id.sign_up_confirm_password) as EditText
        mPhotoCircle = findViewById<View>(R.id.photo_circle2) as ImageView
        mNewPhotos = findViewById<View>(R.id.new_photos) as TextView
        RxView.clicks(mPhotoCircle!!).subscribe(object : Action1<Void> {
            override fun call(aVoid: Void?) {
                Log.i("CLICK", "clickado")
                // Cleared before the picker launches, so an earlier photo no longer counts once
                // the user starts a new pick.
                mBitmap = null
                openImageIntent(ACTION_LOAD_PHOTO)
            }
        })
        applyViewBinding()
        checkPermissions()
    }

    override fun onResume() {
        super.onResume()
        setHeaderTitle(getString(R.string.signup2))
    }

    fun applyViewBinding() {
        mTerms = findViewById<View>(R.id.terms) as TextView
        mTerms?.setText(UtilsString.getStringHtml(getString(R.string.login_terms)))
        RxView.clicks(mTerms!!).subscribe(object : Action1<Void> {
            override fun call(aVoid: Void?) {
                startActivity(Intent(this@SignUpActivity, TermsActivity::class.java))
            }
        })
        findViewById<View>(R.id.sign_up_send).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                signUp()

            }
        })
        findViewById<View>(R.id.toolbar_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@SignUpActivity, LoginActivity::class.java))
            }
        })
    }

    /**
     * Returns the code of the first failing check, in this order: any of email, name or password
     * empty is 0; a bad email pattern is 1; a password shorter than 6 characters is 2; a
     * confirmation that differs is 3; otherwise 4. For example, password "abc12" gives 2 even if
     * the confirmation also differs. An empty confirmation is only caught by check 3.
     */
    fun isUserInputValid(): Int {
        if (TextUtils.isEmpty(mEmailEditText!!.getText().toString()) || TextUtils.isEmpty(mNameEditText!!.getText().toString()) || TextUtils.isEmpty(mPasswordEditText!!.getText().toString())) return 0 //campos inválidos emailEdittext error
        else if (!Patterns.EMAIL_ADDRESS.matcher(mEmailEditText!!.getText().toString()).matches()) return 1 //Email Invalido
        else if (mPasswordEditText!!.getText().toString().length < 6) return 2 //Senha menor que seis caracteres
        else if (!TextUtils.equals(mPasswordEditText!!.getText().toString(), mPasswordConfirmEditText!!.getText().toString())) return 3 //Password Confirm não é igual
        else//valido
            return 4

    }

    fun signUp() {
        val validInput = isUserInputValid()
        if (validInput == 4) {
            mSignUpRequest = SignUpRequest()
            mSignUpRequest?.setEmail(mEmailEditText!!.getText().toString())
            mSignUpRequest?.setName(mNameEditText!!.getText().toString())
            mSignUpRequest?.setPassword(mPasswordEditText!!.getText().toString())

            // Salva imagem na AWS
            if (mBitmap != null) {
                mUserController?.setShowLoadingPopup(true)
                mUserController?.showLoadingDialog()
                AWSUploader.create(this, onS3ResultListener).uploadUserImage(mBitmap, MediaBean.MediaType.USUARIO)

            } else {
                // Without a photo the request is sent with no media.
                mUserController!!.signUp(mSignUpRequest)
            }

        } else if (validInput == 0) {//campos inválidos
            val mDefaultDialog = CustomAlertDialog(this, CustomAlertDialog.Type.CONTINUE, UtilsString.getStringHtml(this, R.string.application_label_missing_fields))
            mDefaultDialog.show()
        } else if (validInput == 1) {//Email Inválido
            val mDefaultDialog = CustomAlertDialog(this, CustomAlertDialog.Type.CONTINUE, UtilsString.getStringHtml(this, R.string.login_invalid_email))
            mDefaultDialog.show()
        } else if (validInput == 2) {//Senha menor que seis caracteres
            val mDefaultDialog = CustomAlertDialog(this, CustomAlertDialog.Type.CONTINUE, UtilsString.getStringHtml(this, R.string.application_label_password_requirements))
            mDefaultDialog.show()
        } else if (validInput == 3) {//Password Confirm não é igual
            val mDefaultDialog = CustomAlertDialog(this, CustomAlertDialog.Type.CONTINUE, UtilsString.getStringHtml(this, R.string.application_label_password_error))
            mDefaultDialog.show()
        }

    }

    /**
     * Only a User result is acted on; any other response type is ignored.
     */
    override fun onResultService(defaultResponse: Any?) {
        if (defaultResponse is User) {
            // The user is stored in preferences and in App before HomeActivity starts.
            UtilsPreferences.saveLoggedUser(this, defaultResponse)
            App.setsCurrentLoggedUser(defaultResponse)
            startActivity(Intent(this, HomeActivity::class.java))
        }
    }

    override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
        // Same rule as the reset screen: an empty message falls back to the connection-problem
        // text, and true is returned either way.
        if(!response!!.isEmpty()) {
            Toast.makeText(this, response, Toast.LENGTH_SHORT).show()
        }else{
            Toast.makeText(this, getString(R.string.application_message_connection_problem), Toast.LENGTH_SHORT).show()

        }
        return true
    }

    fun openImageIntent(action: Int) {
        val chooseImageIntent = ImagePicker.getPickImageIntent(baseContext)
        startActivityForResult(chooseImageIntent, action)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick leaves no photo: the tap that opened the picker dropped
        // mBitmap, so the preview and the remove button go back to the placeholder as well.
        if (resultCode == RESULT_OK) {
            // The pair returned here has two uses: first feeds the preview loader, and second
            // becomes mBitmap, the image that signUp uploads.
            val result = ImagePicker.getImageFromResult(baseContext, resultCode, data)
            if (requestCode == ACTION_LOAD_PHOTO) {
                ImageLoader.loadNewProfileImage(baseContext, mPhotoCircle, result.first)
                mNewPhotos?.visibility = View.GONE
                mBitmap = result.second
                findViewById<View>(R.id.img_close_white).visibility = View.VISIBLE
                // The remove handler is set again after each successful pick. It undoes the pick:
                // it clears mBitmap, restores the placeholder, and swaps the visibility of the
                // close icon and the new-photos label back.
                findViewById<View>(R.id.img_close_white).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        mBitmap = null
                        ImageLoader.loadNewProfileImage(baseContext, mPhotoCircle, null)
                        findViewById<View>(R.id.img_close_white).visibility = View.GONE
                        mNewPhotos?.visibility = View.VISIBLE
                    }
                })
            }
        } else if (requestCode == ACTION_LOAD_PHOTO) {
            ImageLoader.loadNewProfileImage(baseContext, mPhotoCircle, null)
            findViewById<View>(R.id.img_close_white).visibility = View.GONE
            mNewPhotos?.visibility = View.VISIBLE
        }
    }

    /**
     * Callback for the photo upload started in signUp; the activity's fields connect it to the
     * pending request.
     */
    private val onS3ResultListener = object : AWSUploader.OnS3ResultListener {

        // On error the popup closes and no sign-up is sent. The built request stays in
        // mSignUpRequest, and the user can press send again.
        override fun onError() {
            mUserController?.dismissLoadingPopup("")
            mUserController?.setShowLoadingPopup(false)
        }

        override fun onSuccess(mediaBean: MediaBeanRequest) {
            mUserController?.dismissLoadingPopup("")
            mUserController?.setShowLoadingPopup(false)
            // The media gets the picked bitmap's size; a 640×480 bitmap passes 480 to setAltura
            // and 640 to setLargura.
            mediaBean.setAltura(mBitmap?.height)
            mediaBean.setLargura(mBitmap?.width)
            mSignUpRequest?.setMidia(mediaBean)
            // Registration runs only now, after the media is attached. Its result arrives in
            // onResultService like the no-photo path.
            mUserController!!.signUp(mSignUpRequest)
        }
    }
}

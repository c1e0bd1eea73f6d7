/*
 * Lets the user ask for a password reset by email. The button handler first checks the typed text
 * locally, then hands it to a UserController built with its own listener. Success shows a dialog
 * whose continue button opens LoginActivity, and failure shows a toast. The toolbar back button
 * also goes to LoginActivity.
 */
package br.com.nortarex.vivajacutinga.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.Toast
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.UserController
import br.com.nortarex.vivajacutinga.dialog.CustomAlertDialog
import br.com.nortarex.vivajacutinga.util.UtilsString
import com.jakewharton.rxbinding.view.RxView
import rx.functions.Action1

class ForgetPasswordActivity : DefaultActivity() {

    /**
     * Bound in applyViewBinding, which onCreate calls right after setContentView, so the click
     * handlers can assume it is set.
     */
    private var mEmailEditText: EditText ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        initToolbar()
        applyViewBinding()
        showBackButton(true)
        showNotificationButton(false)
        showProfileButton(false)
        showHomeButton(false)

    }

    override fun onResume() {
        super.onResume()
        setHeaderTitle(getString(R.string.recover_password_title))
    }

    fun applyViewBinding() {
        mEmailEditText = findViewById<View>(R.id.forgot_password_email) as EditText

        RxView.clicks(findViewById(R.id.get_password)).subscribe(object : Action1<Void> {
            override fun call(aVoid: Void?) {
                if (!TextUtils.isEmpty(mEmailEditText!!.getText().toString())&&Patterns.EMAIL_ADDRESS.matcher(mEmailEditText!!.getText().toString()).matches()) {
                    // A new controller and listener are created on every valid tap, and the
                    // outcome comes back only through this listener.
                    val userController = UserController(this@ForgetPasswordActivity, object : CacheController.ShowServiceResultListener {
                        override fun onResultService(defaultResponse: Any?) {
                            val mDefaultDialog = CustomAlertDialog(this@ForgetPasswordActivity, CustomAlertDialog.Type.CONTINUE, UtilsString.getStringHtml(getString(R.string.recover_password)))
                            mDefaultDialog.show()
                            // The continue button is looked up after show() so the dialog's layout
                            // exists, and it starts LoginActivity without finishing this activity.
                            RxView.clicks(mDefaultDialog.findViewById<View>(R.id.default_dialog_btn_continue)).subscribe(object : Action1<Void> {
                                override fun call(aVoid: Void?) {
                                    startActivity(Intent(this@ForgetPasswordActivity, LoginActivity::class.java))
                                }
                            })
                        }

                        override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
                            // An empty server message falls back to the generic connection-problem
                            // text. Both branches return true.
                            if(!response!!.isEmpty()){
                                Toast.makeText(this@ForgetPasswordActivity, response, Toast.LENGTH_SHORT).show()
                            }else{
                                Toast.makeText(this@ForgetPasswordActivity, getString(R.string.application_message_connection_problem), Toast.LENGTH_SHORT).show()
                            }
                            return true
                        }
                    })
                    userController.forgotPassword(mEmailEditText!!.getText().toString())
                }else{
                    val mDefaultDialog = CustomAlertDialog(this@ForgetPasswordActivity, CustomAlertDialog.Type.CONTINUE, UtilsString.getStringHtml(this@ForgetPasswordActivity, R.string.login_invalid_email))
                    mDefaultDialog.show()
                }
            }
        })


        // Back starts a fresh LoginActivity instead of finishing this screen.
        RxView.clicks(findViewById(R.id.toolbar_back)).subscribe(object : Action1<Void> {
            override fun call(aVoid: Void?) {
                startActivity(Intent(this@ForgetPasswordActivity, LoginActivity::class.java))
            }
        })
    }


}

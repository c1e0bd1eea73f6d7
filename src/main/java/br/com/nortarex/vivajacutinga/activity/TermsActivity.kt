/*
 * Shows the app's terms text in a screen whose toolbar offers only a back button. onCreate
 * inflates the layout, renders the terms string resource as HTML into the text view and wires the
 * back view to onBackPressed. onResume sets the header title again each time the screen returns to
 * the foreground.
 */
package br.com.nortarex.vivajacutinga.activity

import android.os.Bundle
import android.widget.TextView

import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.util.UtilsString

import com.jakewharton.rxbinding.view.RxView

class TermsActivity : DefaultActivity() {

    var mTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)

        initToolbar()
        applyViewBinding()

        showBackButton(true)
        showNotificationButton(false)
        showProfileButton(false)
        showHomeButton(false)
    }

    override fun onResume() {
        super.onResume()
        setHeaderTitle(getString(R.string.terms_title))
    }

    fun applyViewBinding() {

        // The terms resource is converted by UtilsString.getStringHtml, so markup in the string
        // shows as formatted text rather than raw tags.
        val mTermsText = findViewById(R.id.terms_text_view) as TextView
        mTermsText.text = UtilsString.getStringHtml(this, R.string.terms)

        val mBackButton = findViewById<android.view.View>(R.id.toolbar_back)

        // A click on the toolbar's back view goes through RxView and behaves like the system back
        // key.
        RxView.clicks(mBackButton).subscribe {onBackPressed()}
    }
}

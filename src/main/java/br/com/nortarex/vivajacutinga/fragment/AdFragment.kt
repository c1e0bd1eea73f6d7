/*
 * Shows an ad as an image with a description that the user can open and close. The image URL and
 * description are read from the fragment arguments in onCreate, before onCreateView uses them to
 * fill the layout.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.util.ImageLoader

class AdFragment : DefaultFragment() {

    private var mImageUrl: String? = null
    private var mDescription: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mImageUrl = arguments.getString(ARG_IMAGE)
        mDescription = arguments.getString(ARG_DESCRIPTION)
    }

    override fun onResume() {
        super.onResume()

        (activity as HomeActivity).apply {
            mLastSelectedNavbarButton?.isSelected = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater?.inflate(R.layout.fragment_ad, container, false)

        val image = view?.findViewById<View>(R.id.ad_image) as ImageView
        val information = view.findViewById<View>(R.id.ad_information)
        val description = view.findViewById<View>(R.id.ad_description) as TextView
        // Lets the description scroll inside its TextView when the text is longer than the view.
        description.movementMethod = ScrollingMovementMethod()
        val close = view.findViewById<View>(R.id.ad_close)

        ImageLoader.loadImage(mImageUrl, image)
        description.text = mDescription

        information?.setOnClickListener {
            description.visibility = View.VISIBLE
            close?.visibility = View.VISIBLE

            // The close listener is set again on every tap of the information view, replacing the
            // previous one. Closing hides both the description and the close button until the
            // information view is tapped again.
            close?.setOnClickListener {
                description.visibility = View.GONE
                close.visibility = View.GONE
            }
        }

        return view
    }


    companion object {

        val ARG_IMAGE = "ARG_IMAGE"
        val ARG_DESCRIPTION = "ARG_DESCRIPTION"

        fun newInstance(): AdFragment {
            return AdFragment()
        }
    }
}

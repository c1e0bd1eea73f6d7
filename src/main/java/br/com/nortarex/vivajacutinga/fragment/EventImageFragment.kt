/*
 * Shows a single event image. newInstance stores the image URL in the fragment's arguments,
 * onCreate reads it into mImageUrl, and onCreateView inflates a layout whose root is an ImageView
 * and passes the URL and view to ImageLoader.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.util.ImageLoader

class EventImageFragment : DefaultFragment() {

    private var mImageUrl: String? = null

    companion object {
        val ARG_IMAGE = "ARG_IMAGE"

        fun newInstance(image: String): EventImageFragment {
            val args = Bundle()
            args.putString(EventImageFragment.ARG_IMAGE, image)
            val fragment = EventImageFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taking the URL from arguments, not from a field set by the factory, means it is still
        // there when the system rebuilds the fragment from its arguments.
        mImageUrl = arguments.getString(EventImageFragment.ARG_IMAGE)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cast only works while the root view of row_gallery_image is an ImageView.
        val imageView = inflater?.inflate(R.layout.row_gallery_image, container, false) as ImageView
        ImageLoader.loadImage(mImageUrl, imageView)
        return imageView
    }
}

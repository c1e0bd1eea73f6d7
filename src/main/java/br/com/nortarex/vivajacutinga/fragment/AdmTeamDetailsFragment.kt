/*
 * Shows the details of one Adm. newInstance stores it in the fragment arguments, and onCreateView
 * reads it back to fill the photo, name, role-and-party line, history and project texts. A tap on
 * the activities row puts AdmActivitiesFragment for the same Adm into main_container. onResume
 * sets the HomeActivity header, shows the back button and marks the adm team entry as selected.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.model.bean.Adm
import br.com.nortarex.vivajacutinga.util.ImageLoader
import br.com.nortarex.vivajacutinga.util.UtilsFragment

/**
 * The Adm is held in this field, set by newInstance, which also writes it to the fragment
 * arguments so that onCreateView reads it back after the system recreates the fragment.
 */
class AdmTeamDetailsFragment : DefaultFragment() {
    var mAdm : Adm? = null

    companion object {
        fun newInstance(adm: Adm?): AdmTeamDetailsFragment {
            return AdmTeamDetailsFragment().apply {
                mAdm = adm
                arguments = Bundle().apply { putSerializable("EQUIPE", adm) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView: View? = inflater?.inflate(R.layout.fragment_adm_team_details, container, false)
        // Reading from the arguments rather than the field means a fragment restored by the
        // system, whose field starts null, still gets its Adm. A missing key gives null, which
        // leaves the texts empty.
        mAdm = arguments?.getSerializable("EQUIPE") as Adm?
        if (mAdm?.midia != null) {
            ImageLoader.loadImage(mAdm?.midia?.url, rootView?.findViewById<View>(R.id.photo_circle) as ImageView)
        }
        (rootView?.findViewById<View>(R.id.row_child_title) as TextView).text = mAdm?.nome
        // equals on a nullable String is false for a null cargo, so any cargo other than exactly
        // PREFEITO, including none, is labelled Vereador. For example, cargo PREFEITO with partido
        // X gives "Prefeito - X".
        if (mAdm?.cargo.equals("PREFEITO")) {
            (rootView.findViewById<View>(R.id.row_child_party) as TextView).text = "Prefeito - " + mAdm?.partido
        } else {
            (rootView.findViewById<View>(R.id.row_child_party) as TextView).text = "Vereador - " + mAdm?.partido
        }
        (rootView.findViewById<View>(R.id.history) as TextView).text = mAdm?.historico
        (rootView.findViewById<View>(R.id.approved_projects) as TextView).text = mAdm?.projetosAprovados
        (rootView.findViewById<View>(R.id.ongoing_projects) as TextView).text = mAdm?.projetosAndamento

        rootView.findViewById<View>(R.id.adm_team_details)?.apply {
            background = ColorDrawable(ContextCompat.getColor(this@AdmTeamDetailsFragment.context, R.color.colorPrimaryDark))
        }
        rootView.findViewById<View>(R.id.adm_team_activities)
                .setOnClickListener {
                // The fragment currently in main_container is looked up when the row is tapped,
                // not when the view is created. It is then passed to callNextFragment together
                // with the new AdmActivitiesFragment.
                val currentDisplayedFragment = UtilsFragment.getCurrentDisplayedFragment(fragmentManager,
                        R.id.main_container)
                UtilsFragment.callNextFragment(currentDisplayedFragment,
                        AdmActivitiesFragment.newInstance(mAdm!!),
                        R.id.main_container)
            }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).setHeaderTitle(getString(R.string.adm_title))
        (activity as HomeActivity).showBackButton(true)
        // mTitle, a field inherited from DefaultFragment, gets the same string as the header.
        mTitle = getString(R.string.adm_title)
        App.setShouldShowNotification(true)
        (activity as HomeActivity).setSelected((activity as HomeActivity).mAdmTeam!!)
    }
}

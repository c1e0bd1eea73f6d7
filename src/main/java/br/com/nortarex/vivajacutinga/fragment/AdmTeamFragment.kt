/*
 * Lists the active Adm entries. onCreateView sets up a vertical RecyclerView and asks an
 * AdmTeamController, with this fragment as its listener, to fetch the list. The answer arrives
 * later in onResultService or onServiceFailure. Successful results are filtered to status ATIVO
 * and shown through an AdmAdapter, and onClick opens AdmActivitiesFragment for a tapped view whose
 * tag is an Adm.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.adapter.AdmAdapter
import br.com.nortarex.vivajacutinga.connection.controller.AdmTeamController
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.model.bean.Adm
import br.com.nortarex.vivajacutinga.util.UtilsFragment

class AdmTeamFragment : DefaultFragment(), View.OnClickListener,
        CacheController.ShowServiceResultListener {
    var mAdmTeamController: AdmTeamController? = null

    var mView : RecyclerView? = null
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mView = inflater?.inflate(R.layout.fragment_adm_team, container, false) as RecyclerView
        mView?.apply {
            layoutManager = LinearLayoutManager(this@AdmTeamFragment.context, LinearLayoutManager.VERTICAL, false)
        }
        // The fetch starts on every onCreateView, so returning to this fragment after its view was
        // destroyed fetches the list again. The adapter is set only once a result arrives, so the
        // list stays empty until then.
        mAdmTeamController = AdmTeamController(activity, this)
        mAdmTeamController!!.fetchAdmList()

        return mView
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).setHeaderTitle(getString(R.string.adm_title))
        (activity as HomeActivity).showBackButton(false)
        mTitle = getString(R.string.adm_title)
        App.setShouldShowNotification(true)
        (activity as HomeActivity).setSelected((activity as HomeActivity).mAdmTeam!!)
    }

    override fun onClick(view: View?) {
        // Views without an Adm tag, including a null view, are ignored.
        if (view?.tag is Adm) {
            val currentDisplayedFragment = UtilsFragment.getCurrentDisplayedFragment(fragmentManager,
                    R.id.main_container)
            UtilsFragment.callNextFragment(currentDisplayedFragment,
                    AdmActivitiesFragment.newInstance(view?.tag as Adm),
                    R.id.main_container)
        }
    }

    override fun onResultService(defaultResponse: Any?) {
        mView?.apply {
            // The response is cast to List<Adm> without a check. Entries whose status is not
            // exactly ATIVO are dropped, so a list of three with one INATIVO shows two rows.
            adapter = AdmAdapter(
                    this@AdmTeamFragment, (defaultResponse as List<Adm>)
                    .filter { item -> item.status == "ATIVO" })
        }
    }

    override fun onServiceFailure(action: String?, response: String?,
                                  cache: CacheController.CacheType?): Boolean {
        // Only this exact server message shows the no_adm_team toast and returns true. Any other
        // failure, including a null response, returns false to the controller.
        if (response.equals("Não existe equipe cadastrada no momento")) {
            Toast.makeText(activity, getString(R.string.no_adm_team), Toast.LENGTH_SHORT).show()
            return true
        }
        return false
    }
}

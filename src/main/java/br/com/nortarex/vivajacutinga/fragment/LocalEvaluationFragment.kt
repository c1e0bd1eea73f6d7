/*
 * Collects a star rating and a comment for a place and submits them. In onCreateView, each child
 * of the stars container is set to select itself and every earlier child, and taps on the send
 * button are routed through RxView to sendEvaluation. sendEvaluation builds an Evaluation from the
 * comment text, the place id, the number of selected ImageView stars and the logged-in user's id.
 * It sends the Evaluation through LocalController only when at least one star is selected, and
 * otherwise shows an alert. Any successful reply closes the screen through the activity's back
 * handling.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.LocalController
import br.com.nortarex.vivajacutinga.dialog.CustomAlertDialog
import br.com.nortarex.vivajacutinga.model.User
import br.com.nortarex.vivajacutinga.model.bean.Evaluation
import br.com.nortarex.vivajacutinga.model.bean.Local
import br.com.nortarex.vivajacutinga.util.UtilsPreferences
import br.com.nortarex.vivajacutinga.util.UtilsString

import com.jakewharton.rxbinding.view.RxView

class LocalEvaluationFragment : DefaultFragment(), CacheController.ShowServiceResultListener {
    /**
     * Set by newInstance. sendEvaluation reads its id with !!, so the fragment fails to send if
     * this was never set.
     */
    var mLocal: Local? = null
    var mLocalController: LocalController? = null
    var mStarContainer: ViewGroup? = null
    var mRootView: View? = null

    companion object {
        fun newInstance(local: Local): LocalEvaluationFragment {
            val fragment = LocalEvaluationFragment()
            fragment.mLocal = local
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater?.inflate(R.layout.fragment_local_evaluation, container, false)
        mStarContainer = mRootView?.findViewById(R.id.stars_container) as ViewGroup
        // The controller is given this fragment as its listener, so the server reply reaches
        // onResultService.
        mLocalController = LocalController(activity, this)

        // Each listener captures its own index. Tapping the child at x = 2 selects children 0, 1
        // and 2 and deselects all later ones.
        for (x in 0 until mStarContainer!!.childCount) mStarContainer?.getChildAt(x)?.setOnClickListener { v -> clearAllSelections(x) }

        RxView.clicks(mRootView!!.findViewById(R.id.btn_send)).subscribe({ sendEvaluation() })

        return mRootView
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).setSelected((activity as HomeActivity).mMyCity!!)
    }

    // Selects every star up to and including the tapped one
    fun clearAllSelections(savedPosition: Int) {
        for (x in 0 until mStarContainer!!.childCount) mStarContainer?.getChildAt(x)?.isSelected = x <= savedPosition
    }

    fun sendEvaluation() {
        val evaluation = Evaluation()
        evaluation.comentario = (mRootView?.findViewById(R.id.row_evaluation_description) as EditText).text.toString()
        evaluation.local = Local(mLocal?.id!!)
        // The grade is the count of selected stars. For example, tapping the fourth star gives 4.
        evaluation.nota = fetchGrade()
        evaluation.usuario = User(UtilsPreferences.getLoggedUser(activity).id)

        // A grade of 0 means no star was tapped. In that case nothing is sent and the alert asks
        // the user to pick stars.
        if (evaluation.nota!! > 0) {
            mLocalController?.sendEvaluation(evaluation)
            return
        }
        val type = CustomAlertDialog.Type.CONTINUE
        val stringHtml = UtilsString.getStringHtml(activity, R.string.evaluation_answer_stars)
        CustomAlertDialog(activity, type, stringHtml).show()
    }

    fun fetchGrade(): Int {
        var selectedCount = 0
        // Only ImageView children are counted. Any other child that clearAllSelections marks as
        // selected adds nothing to the grade.
        for (x in 0 until mStarContainer!!.childCount) if (mStarContainer?.getChildAt(x) is ImageView)
            if (mStarContainer!!.getChildAt(x).isSelected) selectedCount++
        return selectedCount
    }

    /**
     * The response content is not checked. Any successful reply goes back to the previous screen,
     * where the details fragment fetches the place again on resume.
     */
    override fun onResultService(defaultResponse: Any?) {
        (activity as HomeActivity).onBackPressed()
    }

    override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
        return false
    }
}

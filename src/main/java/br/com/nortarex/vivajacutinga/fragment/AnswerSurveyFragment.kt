/*
 * Shows one survey as a scrolling list of questions and answer widgets, collects the user's
 * answers into a single request, and submits that request. newInstance sets the survey and origin
 * flag, then onCreateView creates the request with the survey and user ids. A survey with a name
 * is shown at once; one without a name is fetched first and shown when onResultService receives
 * it. The adapter reports each answer through the listener, which replaces any earlier answer for
 * that question in the shared request. onFinishSurvey checks obligatory questions before sending,
 * and the controller reports back through onResultService or onServiceFailure.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.adapter.AnswerSurveyAdapter
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.SurveyController
import br.com.nortarex.vivajacutinga.connection.request.AnswerSurveyRequest
import br.com.nortarex.vivajacutinga.connection.request.IdObject
import br.com.nortarex.vivajacutinga.dialog.CustomAlertDialog
import br.com.nortarex.vivajacutinga.dialog.FinishedSurveyDialog
import br.com.nortarex.vivajacutinga.model.bean.Answer
import br.com.nortarex.vivajacutinga.model.bean.Question
import br.com.nortarex.vivajacutinga.model.bean.QuestionModelDissertative
import br.com.nortarex.vivajacutinga.model.bean.QuestionModelStar
import br.com.nortarex.vivajacutinga.model.bean.SorteioNumero
import br.com.nortarex.vivajacutinga.model.bean.Survey
import br.com.nortarex.vivajacutinga.util.Constants
import br.com.nortarex.vivajacutinga.util.UtilsString

class AnswerSurveyFragment : DefaultFragment(), CacheController.ShowServiceResultListener {

    companion object {
        /**
         * Assigns the survey and flag straight to the fields, so it must run before onCreateView,
         * which reads both.
         */
        fun newInstance(survey: Survey, fromSurveysList: Boolean): AnswerSurveyFragment {
            val answerSurveyFragment = AnswerSurveyFragment()
            answerSurveyFragment.mSurvey = survey
            answerSurveyFragment.mFromSurveysList = fromSurveysList
            return answerSurveyFragment
        }
    }

    private var mRootView: View? = null
    private var mSurvey: Survey? = null
    /**
     * Created again on each onCreateView, so answers given before the view is recreated are not
     * kept.
     */
    private var mAnswerSurveyRequest: AnswerSurveyRequest? = null
    private var mSurveyController: SurveyController? = null
    private var mQuestions: List<Question>? = null
    /**
     * Passed to the adapter; when false, the survey title is also centred vertically.
     */
    private var mFromSurveysList: Boolean = false


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater!!.inflate(R.layout.fragment_answer_survey, container, false)
        mAnswerSurveyRequest = AnswerSurveyRequest()
        // With no survey, the request still gets an IdObject, built from a null id.
        mAnswerSurveyRequest!!.survey = IdObject(mSurvey?.id)
        mAnswerSurveyRequest!!.user =
                IdObject(App.getCurrentLoggedUser(context).id)
        mSurveyController = SurveyController(activity, this)
        if (mSurvey != null) {
            // A survey without a name is treated as holding only its id, so the full survey is
            // fetched and the list is built later in onResultService.
            if (mSurvey?.nome == null) {
                mSurveyController!!.fetchSurvey(mSurvey!!.id, App.getCurrentLoggedUser(context).id)
            } else {
                mQuestions = mSurvey?.questions
                mRootView!!.findViewById<TextView>(R.id.tv_survey_name).text = mSurvey?.nome

                if (!mFromSurveysList) {
                    mRootView!!.findViewById<TextView>(R.id.tv_survey_name).gravity = Gravity.CENTER_VERTICAL
                }

                with(mRootView!!.findViewById<View>(R.id.answer_survey_list) as RecyclerView) {
                    layoutManager = LinearLayoutManager(this@AnswerSurveyFragment.context, RecyclerView.VERTICAL, false)
                    // The adapter gets the listener below, so every answer the user gives reaches
                    // the shared request through it.
                    adapter = AnswerSurveyAdapter(listener, prepareQuestionList(), mFromSurveysList)
                }
            }
        }
        (activity as HomeActivity).setHeaderTitle(getString(R.string.surveys_title))
        mTitle = getString(R.string.surveys_title)
        return mRootView
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).showBackButton(true)
        App.setShouldShowNotification(true)
        (activity as HomeActivity).setSelected((activity as HomeActivity).mSurveys!!)
    }

    /**
     * Callbacks the adapter uses; each id is a question id matched against mQuestions.
     */
    interface AnswerListener {
        fun onAnswerItemSelected(id: Long, selection: Int)
        fun onAnswerStarSelected(id: Long, selection: Int)
        fun onAnswerTyped(id: Long, string: String)
        fun onFinishSurvey()
    }

    private val dialogHandler = object : CustomAlertDialog.DialogHandler {
        override fun handlerBtnYesClick(action: String) {
            // DO NOTHING
        }

        override fun handlerBtnNoClick(action: String) {
            // DO NOTHING
        }

        // Only the continue button acts: it leaves the screen through back navigation, for both
        // the already-answered and the expired-survey dialogs.
        override fun handlerBtnContinueClick(action: String) {
            activity.onBackPressed()
        }

        override fun handlerBtnCloseClick(action: String) {
            // DO NOTHING
        }
    }

    // Flattens each question followed by the items used to answer it
    private fun prepareQuestionList(): List<Any> {
        // Example: [A star, B alternative with alternatives b1 and b2, C dissertative] gives [A,
        // QuestionModelStar, B, b1, b2, C, QuestionModelDissertative]. A question of any other
        // type is added with no answer item after it.
        val finalList = ArrayList<Any>()
        if (mQuestions != null && !mQuestions!!.isEmpty()) {
            mQuestions!!.forEach {
                val question = it
                finalList.add(question)

                when (question.type) {
                    "ESTRELAS" -> finalList.add(QuestionModelStar())
                    "ALTERNATIVA" -> {
                        // Alternative questions are forced obligatory, so onFinishSurvey blocks
                        // submission until one of their items is picked.
                        question.obligatory = true
                        if (question.alternativeQuestions != null) {
                            question.alternativeQuestions!!.forEach { finalList.add(it) }
                        }
                    }
                    "DISSERTATIVA" -> finalList.add(QuestionModelDissertative())
                }
            }
        }
        return finalList
    }

    private val listener = object : AnswerListener {
        override fun onAnswerItemSelected(id: Long, selection: Int) {
            // Clearing this question's earlier alternative first leaves at most one alternative
            // answer per question id in the request.
            removeAnswersWithMatchingId(id, Constants.QUESTION_ALTERNATIVE)
            if (mQuestions != null) {
                val foundQuestion = mQuestions!!.filter { it.id == id }
                // The id must match a question in mQuestions, or first() throws
                // NoSuchElementException.
                foundQuestion.first().isHasAnswer = true
            }

            mAnswerSurveyRequest!!.alternativeAnswers.add(Answer(selection, IdObject(id)))
        }

        override fun onAnswerStarSelected(id: Long, selection: Int) {
            // Unlike the alternative callback, there is no null check on mQuestions here.
            val foundQuestion = mQuestions!!.filter { it.id == id }
            foundQuestion.first().isHasAnswer = true
            removeAnswersWithMatchingId(id, Constants.QUESTION_STAR)
            mAnswerSurveyRequest!!.starsAnswers.add(Answer(selection, IdObject(id)))
        }

        override fun onAnswerTyped(id: Long, string: String) {
            removeAnswersWithMatchingId(id, Constants.QUESTION_DISSERTATION)
            val foundQuestion = mQuestions!!.filter { it.id == id }
            // Empty text marks the question unanswered, yet an Answer holding the empty string is
            // still added to the request.
            foundQuestion.first().isHasAnswer = string.isNotEmpty()
            mAnswerSurveyRequest!!.dissertativeAnswers.add(Answer(string, IdObject(id)))
        }

        override fun onFinishSurvey() {

            // A null flag counts as not answered; after a submission the flag is true, so later
            // taps do nothing.
            if (mSurvey?.answered == null || mSurvey?.answered == false) {
                // obligatory is compared with true, so questions whose flag is null or false never
                // block submission.
                val unansweredQuestions = mQuestions!!.filter { !it.isHasAnswer && it.obligatory == true }
                if (unansweredQuestions.isEmpty()) {
                    // A temporary user, when present, replaces the logged user id set in
                    // onCreateView and is cleared after the send.
                    if (App.getsTempUser() != null) {
                        mAnswerSurveyRequest!!.user = IdObject(App.getsTempUser().id)
                    }
                    mSurveyController!!.answerSurvey(mAnswerSurveyRequest)
                    // The survey is marked answered as soon as the request is sent, before any
                    // result comes back.
                    mSurvey?.answered = true
                    App.setsTempUser(null)
                } else {
                    // This dialog has no handler, so its buttons leave the user on the survey to
                    // finish the missing answers.
                    val dialog =
                            CustomAlertDialog(
                                    activity,
                                    CustomAlertDialog.Type.CONTINUE,
                                    UtilsString.getStringHtml(
                                            activity,
                                            R.string.answer_survey_obligatory_questions_answered
                                    )
                            )
                    dialog.show()
                }
            }
        }
    }

    /**
     * Each branch builds a filtered copy without the answers for this question and assigns it
     * back. An unknown type leaves the request unchanged.
     */
    fun removeAnswersWithMatchingId(id: Long, type: Int) {
        when (type) {
            Constants.QUESTION_ALTERNATIVE -> {
                val newAlternatives = mAnswerSurveyRequest!!.alternativeAnswers
                        .filter {
                            it.question.id != id
                        }
                mAnswerSurveyRequest!!.alternativeAnswers = newAlternatives
            }

            Constants.QUESTION_DISSERTATION -> {
                val newDissertativeAnswer = mAnswerSurveyRequest!!.dissertativeAnswers.filter {
                    it.question.id != id
                }
                mAnswerSurveyRequest!!.dissertativeAnswers = newDissertativeAnswer
            }
            Constants.QUESTION_STAR -> {
                val newStarAnswer = mAnswerSurveyRequest!!.starsAnswers.filter {
                    it.question.id != id
                }
                mAnswerSurveyRequest!!.starsAnswers = newStarAnswer
            }
        }
    }

    /**
     * A Survey result comes from fetchSurvey. Any other result, including null, is handled as the
     * result of answerSurvey.
     */
    override fun onResultService(defaultResponse: Any?) {
        if (defaultResponse is Survey) {
            // answered != true also covers null, so only a survey marked true shows the
            // already-answered dialog.
            if (defaultResponse.answered != true) {
                mSurvey = defaultResponse
                mQuestions = mSurvey?.questions
                mRootView!!.findViewById<TextView>(R.id.tv_survey_name).text = mSurvey?.nome

                with(mRootView!!.findViewById<View>(R.id.answer_survey_list) as RecyclerView) {
                    layoutManager = LinearLayoutManager(this@AnswerSurveyFragment.context, RecyclerView.VERTICAL, false)
                    adapter = AnswerSurveyAdapter(listener, prepareQuestionList(), mFromSurveysList)
                }
            } else {
                val dialog =
                        CustomAlertDialog(
                                activity,
                                CustomAlertDialog.Type.CONTINUE,
                                UtilsString.getStringHtml(getString(R.string.survey_already_answered)),
                                dialogHandler
                        )
                dialog.show()
            }
        } else {
            // A SorteioNumero result is passed to the dialog. Any other response opens the dialog
            // with the context alone.
            val dialog = if (defaultResponse is SorteioNumero) {
                FinishedSurveyDialog(context, defaultResponse)
            } else {
                FinishedSurveyDialog(context)
            }
            with(dialog) {
                // The dialog cannot be cancelled, so its click listener is the only way out: it
                // navigates back, then dismisses the dialog.
                this.setCancelable(false)
                this.show()
                this.setOnClickListener({
                    (activity as HomeActivity).onBackPressed()
                    dialog.dismiss()
                })
            }
        }

    }

    /**
     * Returns true only when the failure text equals the expired-survey message; that case shows a
     * dialog whose continue button leaves the screen. Every other failure returns false.
     */
    override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
        var ignoreNotificationTreatment = false
        if (response == getString(R.string.notification_expired_survey)) {
            CustomAlertDialog(
                    activity,
                    action,
                    CustomAlertDialog.Type.CONTINUE,
                    UtilsString.getStringHtml(response),
                    dialogHandler
            ).show()
            ignoreNotificationTreatment = true
        }

        return ignoreNotificationTreatment
    }
}

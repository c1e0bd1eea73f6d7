/*
 * Runs a free-text answer row: text typed into its field is reported to an AnswerListener, while
 * bind only sets the field's hint. The text stream is subscribed once, in the constructor, and
 * reads questionId each time text arrives. So setQuestionId has to be called whenever the row is
 * reused, or the text is reported under the previous question.
 */
package br.com.nortarex.vivajacutinga.adapter.viewHolder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.fragment.AnswerSurveyFragment;
import br.com.nortarex.vivajacutinga.model.bean.Question;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DissertationViewHolder extends RecyclerView.ViewHolder {

    private Long questionId;
    private AnswerSurveyFragment.AnswerListener mListener;

    public DissertationViewHolder(View itemView, AnswerSurveyFragment.AnswerListener listener) {
        super(itemView);
        mListener = listener;
        TextView textView = (TextView) itemView.findViewById(R.id.row_dissertative_answer);
        // debounce emits only the latest text after typing pauses for one second. In RxJava 1 it
        // runs on the computation scheduler, so observeOn moves delivery back to the main thread
        // before the listener is called.
        RxTextView.textChanges(textView)
                .debounce(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        // questionId is read here, when the debounced text arrives, not when the
                        // subscription was made.
                        mListener.onAnswerTyped(questionId, charSequence.toString());
                    }
                });
    }

    public void setQuestionId(Long id) {
        this.questionId = id;
    }

    /**
     * fromSurveysList is unboxed, so it must not be null. In the survey flow the hint tells
     * whether the question is obligatory, and a null question or a null flag counts as optional.
     * Elsewhere a commentary hint in dark text is shown.
     */
    public void bind(Question question, Boolean fromSurveysList) {
        TextView textView = (TextView) itemView.findViewById(R.id.row_dissertative_answer);
        if (fromSurveysList) {
            textView.setHint(itemView.getContext().getString(question != null && question.getObligatory() != null && question.getObligatory() ? R.string.evaluation_answer_obligatory : R.string.evaluation_answer));
        } else {
            textView.setHint(itemView.getContext().getString(R.string.local_comentary));
            textView.setHintTextColor(ContextCompat.getColor(itemView.getContext(), R.color.headerTextBlack));
        }
    }
}

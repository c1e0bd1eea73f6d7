/*
 * Shows a question's text in a row and prefixes obligatory questions with an asterisk. Outside the
 * survey list the whole row is hidden.
 */
package br.com.nortarex.vivajacutinga.adapter.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.model.bean.Question;

public class QuestionViewHolder extends RecyclerView.ViewHolder {

    private TextView questionText;

    public QuestionViewHolder(View itemView, Boolean fromSurveysList) {
        super(itemView);
        questionText = (TextView) itemView.findViewById(R.id.row_question_text);
        if (!fromSurveysList) {
            // GONE rather than INVISIBLE, so the hidden row takes no space in the list.
            itemView.setVisibility(View.GONE);
        }
    }

    public void bind(Question question) {
        // A null obligatory flag is checked first and counts as optional, which avoids an unboxing
        // NullPointerException.
        if (question.getObligatory() != null && question.getObligatory()) {
            questionText.setText("*" + question.getQuestion());
        } else {
            questionText.setText(question.getQuestion());
        }
    }
}

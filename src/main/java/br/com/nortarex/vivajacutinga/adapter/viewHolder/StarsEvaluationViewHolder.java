/*
 * Renders a star-rating row and reports a tap to an AnswerListener as a 1-based score. Each child
 * of the stars container wraps one star view. A tap lights that star and all stars before it,
 * writes the 0-based index into the bound QuestionModelStar, and then calls the listener. bind
 * must run before any tap, because the click handler writes to the bound item.
 */
package br.com.nortarex.vivajacutinga.adapter.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.fragment.AnswerSurveyFragment;
import br.com.nortarex.vivajacutinga.model.bean.QuestionModelStar;

public class StarsEvaluationViewHolder extends RecyclerView.ViewHolder {

    private Long questionId;

    private AnswerSurveyFragment.AnswerListener mAnswerListener;

    private QuestionModelStar star;

    private ViewGroup startContainer;

    public StarsEvaluationViewHolder(final View itemView,
                                     final AnswerSurveyFragment.AnswerListener listener,
                                     Boolean fromSurveysList) {
        super(itemView);
        this.mAnswerListener = listener;

        // The text labels under the stars are made visible only in the survey-list flow; otherwise
        // they keep the layout's visibility.
        if (fromSurveysList) {
            itemView.findViewById(R.id.text_very_bad).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.text_bad).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.text_reasonable).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.text_good).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.text_very_good).setVisibility(View.VISIBLE);
        }


        startContainer = (ViewGroup) itemView.findViewById(R.id.stars_container);
        for (int i = 0; i < startContainer.getChildCount(); i++) {
            // A final copy of i, so each anonymous listener keeps its own index.
            final int savedPosition = i;
            // Only the first child of each container child gets the click listener and the
            // selection state, so each star must sit inside its own ViewGroup.
            View v = ((ViewGroup) startContainer.getChildAt(i)).getChildAt(0);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearAllSelections(savedPosition);
                    star.selected = savedPosition;
                    // The listener gets savedPosition + 1, so tapping the third star (index 2)
                    // reports a score of 3.
                    mAnswerListener.onAnswerStarSelected(questionId, savedPosition + 1);
                }
            });
        }
    }

    /**
     * The picked star is kept on the row's item, so a recycled row shows its own question's rating,
     * and no star before one is picked.
     */
    public void bind(QuestionModelStar star) {
        this.star = star;
        clearAllSelections(star.selected);
    }

    /**
     * Selects every star up to and including the index and clears the rest. With index 2, stars 0,
     * 1 and 2 are selected. A negative index selects none.
     */
    private void clearAllSelections(int savedPosition) {
        for (int i = 0; i < startContainer.getChildCount(); i++) {
            if (i <= savedPosition) {
                ((ViewGroup) startContainer.getChildAt(i)).getChildAt(0).setSelected(true);
            } else {
                ((ViewGroup) startContainer.getChildAt(i)).getChildAt(0).setSelected(false);
            }
        }
    }

    /**
     * The click handlers read questionId at tap time, so it must be set again whenever the row is
     * reused.
     */
    public void setQuestionId(Long id) {
        this.questionId = id;
    }

}

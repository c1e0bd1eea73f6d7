/*
 * Holds one radio-button row of a multiple-choice answer and copies an AlternativeQuestion's text,
 * order and selection flag onto that button when bound.
 */
package br.com.nortarex.vivajacutinga.adapter.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.model.bean.AlternativeQuestion;

public class AlternativeViewHolder extends RecyclerView.ViewHolder {

    public RadioButton rbAlternative;

    public AlternativeViewHolder(View itemView) {
        super(itemView);
        rbAlternative = (RadioButton) itemView.findViewById(R.id.row_alternative_answer);
    }

    public void bind(AlternativeQuestion alternativeQuestion) {
        rbAlternative.setText(alternativeQuestion.getAlternative());
        // The order goes into the button's tag, so code holding only the button can read back
        // which alternative it shows.
        rbAlternative.setTag(alternativeQuestion.getOrder());
        // Checked state is set from the item on every bind, so a recycled row does not keep the
        // previous item's check.
        rbAlternative.setChecked(alternativeQuestion.isSelected);
    }
}

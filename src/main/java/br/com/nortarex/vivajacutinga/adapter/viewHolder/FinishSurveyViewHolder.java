/*
 * Holds a row's finish button. When the row is not shown from the survey list, the button is
 * relabelled with the send text; otherwise it keeps the layout's own label.
 */
package br.com.nortarex.vivajacutinga.adapter.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import br.com.nortarex.vivajacutinga.R;

public class FinishSurveyViewHolder extends RecyclerView.ViewHolder {

    public Button finishButton;

    public FinishSurveyViewHolder(View itemView, Boolean fromSurveysList) {
        super(itemView);
        finishButton = (Button) itemView.findViewById(R.id.row_finish_survey);
        // fromSurveysList is unboxed here, so passing null throws.
        if (!fromSurveysList) {
            finishButton.setText(itemView.getContext().getString(R.string.send));
        }
    }
}

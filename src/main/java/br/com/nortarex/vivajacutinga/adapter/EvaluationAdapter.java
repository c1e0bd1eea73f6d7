/*
 * Binds each Evaluation of the given list to a row_evaluation row: onCreateViewHolder inflates the
 * row, and onBindViewHolder fills its name, stars, comment and date views, looking each one up by
 * id through the holder's itemView on every bind.
 */
package br.com.nortarex.vivajacutinga.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.adapter.viewHolder.EvaluationViewHolder;
import br.com.nortarex.vivajacutinga.model.bean.Evaluation;
import br.com.nortarex.vivajacutinga.model.bean.VivaDate;

import java.util.List;

/**
 * Ratings of a place: who rated, the stars, the comment and the date. The rows themselves are not
 * clickable; the listener is the details screen's, which starts a new rating.
 */
public class EvaluationAdapter extends RecyclerView.Adapter<EvaluationViewHolder> {

    /**
     * Kept as passed in, not copied, so the rows and the count follow whatever the caller later
     * does to this list.
     */
    private final List<Evaluation> mEvaluations;

    public EvaluationAdapter(View.OnClickListener onClickListener, List<Evaluation> evaluations) {
        mEvaluations = evaluations;
    }

    @NonNull
    @Override
    public EvaluationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so that the row's layout params are read.
        return new EvaluationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_evaluation, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EvaluationViewHolder holder, int position) {
        Evaluation evaluation = mEvaluations.get(position);
        // Each missing value is written as null or 0 rather than skipped, so a recycled row never
        // keeps the previous rating's name, stars or date.
        View row = holder.itemView;

        ((TextView) row.findViewById(R.id.row_evaluation_name)).setText(
                evaluation.getUsuario() != null ? evaluation.getUsuario().getName() : null);
        ((RatingBar) row.findViewById(R.id.row_evaluation_stars)).setRating(
                evaluation.getNota() != null ? evaluation.getNota() : 0);
        ((TextView) row.findViewById(R.id.row_evaluation_comment)).setText(evaluation.getComentario());

        // Month is stored 0-based, so a stored 2 is shown as 3 (March).
        VivaDate date = evaluation.getDataCriacao();
        ((TextView) row.findViewById(R.id.row_evaluation_date)).setText(date != null
                ? String.format(row.getContext().getString(R.string.date),
                        date.getDayOfMonth(), date.getMonth() + 1, date.getYear())
                : null);
    }

    @Override
    public int getItemCount() {
        return mEvaluations.size();
    }
}

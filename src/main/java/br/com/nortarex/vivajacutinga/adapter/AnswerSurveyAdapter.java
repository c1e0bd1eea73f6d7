/*
 * Builds an answerable survey in a RecyclerView from one flat list of mixed objects, plus one
 * finish row placed after the last object. getItemViewType picks a row type from each object's
 * class, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills
 * it. Star and dissertative rows read the Question stored just before them in the list.
 * Alternative rows share state: getItemViewType records their positions, and a click on one clears
 * the selection on all recorded rows, marks the clicked one and reports the answer with the id of
 * the nearest Question above it.
 */
package br.com.nortarex.vivajacutinga.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.adapter.viewHolder.AlternativeViewHolder;
import br.com.nortarex.vivajacutinga.adapter.viewHolder.DissertationViewHolder;
import br.com.nortarex.vivajacutinga.adapter.viewHolder.FinishSurveyViewHolder;
import br.com.nortarex.vivajacutinga.adapter.viewHolder.QuestionViewHolder;
import br.com.nortarex.vivajacutinga.adapter.viewHolder.StarsEvaluationViewHolder;
import br.com.nortarex.vivajacutinga.fragment.AnswerSurveyFragment;
import br.com.nortarex.vivajacutinga.model.bean.AlternativeQuestion;
import br.com.nortarex.vivajacutinga.model.bean.Question;
import br.com.nortarex.vivajacutinga.model.bean.QuestionModelDissertative;
import br.com.nortarex.vivajacutinga.model.bean.QuestionModelStar;

import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class AnswerSurveyAdapter extends
        RecyclerView.Adapter {

    /**
     * Row type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * getItemViewType returns 0 for a position that matches none of them.
     */
    private final int VIEW_TYPE_QUESTION = 1;
    private final int VIEW_TYPE_ALTERNATIVE = 2;
    private final int VIEW_TYPE_DISSERTATION = 3;
    private final int VIEW_TYPE_STARS = 4;
    private final int VIEW_TYPE_FINISH = 5;


    /**
     * Given to the question, star and finish holders when they are created, and to the
     * dissertative holder each time it is bound.
     */
    private Boolean mFromSurveysList = false;
    private AnswerSurveyFragment.AnswerListener mAnswerListener;
    private List<Object> mObjectList;
    /**
     * Positions of alternative rows. getItemViewType adds them as a side effect, and the
     * alternative click handler walks them to clear every selection.
     */
    private List<Integer> mAlternativeItemsPosition;


    /**
     * The list is kept by reference and not copied, so the isSelected flags set on click are
     * written into the caller's objects.
     */
    public AnswerSurveyAdapter(AnswerSurveyFragment.AnswerListener answerListener,
                               List<Object> objectsList, Boolean fromSurveysList) {

        mAnswerListener = answerListener;
        mObjectList = objectsList;
        mFromSurveysList = fromSurveysList;
        mAlternativeItemsPosition=new ArrayList<>();
    }


    @Override
    public int getItemViewType(int position) {

        // The position equal to the list size is the finish row, which has no object, and the
        // guard keeps get from going out of bounds. For a list of 4 objects getItemCount is 5, so
        // position 4 leaves item null and falls through to the finish branch.
        int itemViewType=0;

        Object item=null;
        if (position != mObjectList.size())
            item = mObjectList.get(position);


        if (item instanceof Question){
            itemViewType = VIEW_TYPE_QUESTION;

        } else if (item instanceof AlternativeQuestion){
            // A position is added each time its type is asked for, so it can appear more than
            // once; the click loop then just resets that row again.
            mAlternativeItemsPosition.add(position);
            itemViewType = VIEW_TYPE_ALTERNATIVE;

        } else if (item instanceof QuestionModelDissertative){
            itemViewType = VIEW_TYPE_DISSERTATION;

        } else if (item instanceof QuestionModelStar){
            itemViewType = VIEW_TYPE_STARS;
        }
        else if (position != 0 && position == mObjectList.size()){
            itemViewType = VIEW_TYPE_FINISH;
        }

        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {

            case VIEW_TYPE_QUESTION:
                View viewQuestion = inflater.inflate(R.layout.row_question, parent, false);
                viewHolder = new QuestionViewHolder(viewQuestion,mFromSurveysList);
                break;

            case VIEW_TYPE_ALTERNATIVE:
                View viewAlternative = inflater.inflate(R.layout.row_alternative_answer, parent, false);
                viewHolder = new AlternativeViewHolder(viewAlternative);
                break;

            case VIEW_TYPE_DISSERTATION:
                View viewDissertative = inflater.inflate(R.layout.row_dissertative_answer, parent, false);
                viewHolder = new DissertationViewHolder(viewDissertative,mAnswerListener);
                break;

            case VIEW_TYPE_STARS:
                View viewEvaluation = inflater.inflate(R.layout.row_evaluation_stars, parent, false);
                viewHolder = new StarsEvaluationViewHolder(viewEvaluation,mAnswerListener,mFromSurveysList);
                break;

            case VIEW_TYPE_FINISH:
                View viewFinish = inflater.inflate(R.layout.row_finish_survey, parent, false);
                viewHolder = new FinishSurveyViewHolder(viewFinish,mFromSurveysList);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (mObjectList != null && mObjectList.size() > 0) {


            if (holder instanceof QuestionViewHolder){
                QuestionViewHolder questionViewHolder = (QuestionViewHolder) holder;
                // The cast holds because getItemViewType gives this holder type only to a
                // Question.
                questionViewHolder.bind((Question)mObjectList.get(position));

            } else if (holder instanceof AlternativeViewHolder) {
                if (mObjectList.get(position) instanceof AlternativeQuestion) {

                    AlternativeQuestion alternativeQuestion = (AlternativeQuestion) mObjectList.get(position);

                    //alternative View
                    ((AlternativeViewHolder) holder).bind(alternativeQuestion);

                    // Subscribes to the radio button's clicks on each bind. The handler reads
                    // holder.getAdapterPosition() at click time rather than the bound position.
                    RxView.clicks(((AlternativeViewHolder) holder).rbAlternative)
                            .subscribe(new Action1<Void>() {
                                @Override
                                public void call(Void aVoid) {

                                    // Clears every recorded alternative in the list, not only
                                    // those under the same question, and redraws each one before
                                    // the clicked row is marked.
                                    for (Integer i : mAlternativeItemsPosition) {
                                        ((AlternativeQuestion) mObjectList.get(i)).isSelected = false;
                                        notifyItemChanged(i);
                                    }

                                    ((AlternativeQuestion) mObjectList.get(holder.getAdapterPosition())).isSelected = true;


                                    // The question id comes from the nearest Question above this
                                    // row. The answer value is the radio button's tag, which must
                                    // hold an Integer or the cast throws.
                                    mAnswerListener.onAnswerItemSelected(getQuestionId(holder.getAdapterPosition()),
                                            (Integer) ((AlternativeViewHolder) holder).rbAlternative.getTag());

                                }
                            });

                }

            }else if (holder instanceof StarsEvaluationViewHolder){

                ((StarsEvaluationViewHolder)holder).setQuestionId(((Question)mObjectList.get(position - 1)).getId());
                ((StarsEvaluationViewHolder)holder).bind((QuestionModelStar) mObjectList.get(position));

            }else if (holder instanceof DissertationViewHolder){

                // A dissertative row is bound with the Question one position above it rather than
                // its own object, so it cannot sit at position 0.
                Question question = (Question) mObjectList.get(position - 1);
                ((DissertationViewHolder)holder).setQuestionId(question.getId());
                ((DissertationViewHolder)holder).bind(question,mFromSurveysList);

            }else if (holder instanceof FinishSurveyViewHolder){
                // The finish button only tells the listener that the survey is done; no answers
                // are passed with it.
                RxView.clicks(((FinishSurveyViewHolder)holder).finishButton)
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                mAnswerListener.onFinishSurvey();
                            }
                        });
            }
        }
    }

    @Override
    public int getItemCount() {

        // The +1 reserves the finish row. A null or empty list shows no rows at all.
        return (mObjectList != null && mObjectList.size() > 0) ? mObjectList.size() + 1 : 0;
    }


    /**
     * Walks backward from inList to the first Question and returns its id, or 0 if it runs past
     * index 0 without finding one. Example: for [Question id 7, alternative, alternative] and
     * inList 2, indexes 2 and 1 are skipped and 7 is returned.
     */
    private Long getQuestionId(int inList){

        boolean find = false;

        Long id = Long.valueOf(0);

        while(!find){
            if (inList >= 0){
                if (mObjectList.get(inList) instanceof Question){
                    id =((Question)mObjectList.get(inList)).getId();
                    find = true;
                }else{
                    inList--;
                }

            }else{
                find = true;
            }
        }

        return id;
    }

}

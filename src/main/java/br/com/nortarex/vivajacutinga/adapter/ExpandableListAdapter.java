/*
 * Shows a two-level list with the expandable RecyclerView library: ListHeader parents whose
 * children are Survey or Sorteio objects. Parent rows display the header title and rotate an arrow
 * on expand or collapse. They skip the rotation for headers with no children or while a rotation
 * is still running. Child rows display a name and share one click listener, and each carries tags
 * that listener can read: a Survey puts its id in the plain tag. A Sorteio puts itself under
 * RAFFLE_KEY and its owning ListHeader under RAFFLE_INSTITUTION_KEY, which is found by counting
 * visible rows.
 */
package br.com.nortarex.vivajacutinga.adapter;

import android.animation.Animator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.model.bean.ListHeader;
import br.com.nortarex.vivajacutinga.model.bean.Sorteio;
import br.com.nortarex.vivajacutinga.model.bean.Survey;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.List;

public class ExpandableListAdapter extends ExpandableRecyclerAdapter<ExpandableListAdapter.HeaderViewHolder,
        ExpandableListAdapter.DefaultViewHolder> {

    private View.OnClickListener mOnClickListener;
    private LayoutInflater inflater;

    /**
     * The parent list goes to the library superclass, and the child-binding code reads it back
     * through getParentItemList().
     */
    public ExpandableListAdapter(Context context, View.OnClickListener onClickListener, List<ListHeader> parentList) {
        super(parentList);
        inflater = LayoutInflater.from(context);
        mOnClickListener = onClickListener;
    }

    @Override
    public HeaderViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View headerView = inflater.inflate(R.layout.row_parent, parentViewGroup, false);
        return new HeaderViewHolder(headerView);
    }

    @Override
    public DefaultViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View childView = inflater.inflate(R.layout.row_child, childViewGroup, false);
        return new DefaultViewHolder(childView);
    }

    @Override
    public void onBindParentViewHolder(HeaderViewHolder listHeaderViewHolder, int position, ParentListItem parentListItem) {

        ListHeader header = (ListHeader) parentListItem;

        // A title that is not a String is not shown, and a recycled row keeps whatever text it had
        // before.
        if (header.getTitle() instanceof  String)
            listHeaderViewHolder.tvHeader.setText((String)header.getTitle());
    }

    @Override
    public void onBindChildViewHolder(DefaultViewHolder defaultViewHolder, int position, Object childListObject) {
        // All child rows share one listener, so it has to tell rows apart by the tags set below.
        defaultViewHolder.itemView.setOnClickListener(mOnClickListener);

        if (childListObject instanceof Survey) {
            defaultViewHolder.tvTitle.setText(((Survey) childListObject).getNome());
            defaultViewHolder.itemView.setTag(((Survey) childListObject).getId());
            // A row recycled from a raffle would otherwise keep the raffle's keyed tag.
            defaultViewHolder.itemView.setTag(R.integer.RAFFLE_KEY, null);

        }else if (childListObject instanceof Sorteio){
            defaultViewHolder.tvTitle.setText(((Sorteio) childListObject).getNome());
            defaultViewHolder.itemView.setTag(R.integer.RAFFLE_KEY,childListObject);

            /*Calcula a posição na lista para saber a qual item pai o sorteio pertence*/

            int i=0;
            int child=0;

            // Counts one row per parent plus the children of an expanded one (the rows shown),
            // then stops at the first parent whose running total passes position. With expanded
            // parents of 2 and 3 children the totals are 3 and then 7, so position 4 belongs to
            // the second parent.
            for (i=0;i < getParentItemList().size();i++){
                child=child+1;
                // child - 1 is the flat index of the parent row just counted, since child holds
                // the rows before it plus one. That parent's wrapper tells whether its children
                // are on screen and so count as rows.
                if (((ParentWrapper) mItemList.get(child - 1)).isExpanded())
                    child=child + getParentItemList().get(i).getChildItemList().size();

                if (position < child){
                    // Only the first parent whose total passes position is tagged. If the loop
                    // ends without a match, the institution tag is left as it was.
                    defaultViewHolder.itemView.setTag(R.integer.RAFFLE_INSTITUTION_KEY,getParentItemList().get(i));
                    return;
                }
            }
        }
    }

    /**
     * Implements AnimatorListener to know when its arrow rotation starts and ends.
     */
    class HeaderViewHolder extends ParentViewHolder implements Animator.AnimatorListener {

        TextView tvHeader;
        ImageView imgArrow;
        private boolean isAnimationRunning;

        HeaderViewHolder(View itemView) {
            super(itemView);
            tvHeader = (TextView) itemView.findViewById(R.id.row_parent_header);
            imgArrow = (ImageView) itemView.findViewById(R.id.img_drop_down);
        }


        /**
         * Finds this row's header by comparing each ListHeader's title with the text on screen,
         * and with duplicate titles the last match wins. The arrow turns -90 degrees on expand and
         * +90 on collapse.
         */
        @Override
        public void setExpanded(boolean expanded) {
            super.setExpanded(expanded);

            //Pega os filhos para ver se tem algum... se não conter não executa animação

            List filhos = getParentItemList();
            List childList = null;


            for (int i = 0;i < filhos.size(); i++){
                if (((ListHeader)filhos.get(i)).getTitle().equals(tvHeader.getText())){
                    childList = ((ListHeader)filhos.get(i)).getChildItemList();
                }
            }

            // While a rotation is running, a second toggle still changes the expanded state but
            // leaves the arrow where it is.
            if((childList != null) && (!childList.isEmpty()) && (!isAnimationRunning)) {
                Log.i("Rotation","Current rotation "+imgArrow.getRotation());
                if (expanded) {
                    imgArrow.animate().rotationBy(-90f).setListener(this);
                }
                else {
                    imgArrow.animate().rotationBy(90f).setListener(this);
                }
            }
        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            super.onExpansionToggled(expanded);
        }

        @Override
        public void onAnimationStart(Animator animator) {
            isAnimationRunning = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            isAnimationRunning = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

    }

    /**
     * Child row holder; it looks up only the title view.
     */
    class DefaultViewHolder extends ChildViewHolder{

        TextView tvTitle;
        DefaultViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.row_child_title);
        }
    }
}

/*
 * Base class for fragments that show a vertical RecyclerView reloaded by pull-to-refresh. A
 * subclass calls init once its views exist. A pull then hides the spinner straight away and calls
 * the subclass's onUpdate, which does the actual reload.
 */
package br.com.nortarex.vivajacutinga.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.nortarex.vivajacutinga.R;

public abstract class DefaultListFragment extends DefaultFragment{

    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    protected abstract void onUpdate();

    public void init(View rootView, final RecyclerView recyclerView){
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        mRecyclerView = recyclerView;
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // A layout without a swipe_refresh view still gets its list set up, only without the pull
        // gesture.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        }
    }

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner is stopped before the reload starts, so it does not stay on screen while
            // the request runs.
            mSwipeRefreshLayout.setRefreshing(false);
            onUpdate();
        }
    };

}

/*
 * Lists the user's speak-well and speak-badly inboxes and opens them. Loading starts in
 * onCreateView through InboxChatController, and the result arrives in onResultService, which fills
 * the list with an InboxAdapter. Pull-to-refresh, DefaultFragment.changeToolbar and doPushUpdate
 * all reload through onUpdate. Tapping an inbox opens its chat, and the two buttons open the
 * screen for writing a new speak-badly or speak-well entry. A failure with the no-inbox message
 * switches to the empty view.
 */
package br.com.nortarex.vivajacutinga.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.nortarex.vivajacutinga.App;
import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.activity.HomeActivity;
import br.com.nortarex.vivajacutinga.adapter.InboxAdapter;
import br.com.nortarex.vivajacutinga.connection.controller.CacheController;
import br.com.nortarex.vivajacutinga.connection.controller.InboxChatController;
import br.com.nortarex.vivajacutinga.model.bean.Inbox;
import br.com.nortarex.vivajacutinga.util.UtilsFragment;

import com.jakewharton.rxbinding.view.RxView;

import java.util.List;

import rx.functions.Action1;

public class ListSpokeWellOrBadFragment extends DefaultListFragment implements CacheController.ShowServiceResultListener, View.OnClickListener {

    private View mRootView;
    private InboxChatController mInboxChatController;
    private RecyclerView mRecyclerView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_spoke_well_or_bad, container, false);
        mInboxChatController = new InboxChatController(getActivity(), this);
        // The first load passes true and the reloads in onUpdate pass false.
        mInboxChatController.fetchInboxList(App.getCurrentLoggedUser(getContext()).getId(), true);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.rv_spoke_well_or_bad);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Wires pull-to-refresh from DefaultListFragment so that a pull calls onUpdate. It also
        // sets up the list again, the same way as the lines above.
        init(mRootView, mRecyclerView);

        // The speak-bad button passes true to NewSpeakWellOrBadFragment.newInstance, and the
        // speak-well button below passes false.
        RxView.clicks(mRootView.findViewById(R.id.btn_speak_bad)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(getFragmentManager(), R.id.main_container), NewSpeakWellOrBadFragment.newInstance(true), R.id.main_container);
            }
        });

        RxView.clicks(mRootView.findViewById(R.id.btn_speak_well)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(getFragmentManager(), R.id.main_container), NewSpeakWellOrBadFragment.newInstance(false), R.id.main_container);
            }
        });

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        // Handles clicks on views whose tag is an Inbox and opens that inbox's chat over the
        // current fragment in main_container. Any other view is ignored.
        if(v.getTag() != null && v.getTag() instanceof Inbox){
            UtilsFragment.callNextFragment(UtilsFragment.getCurrentDisplayedFragment(getFragmentManager(), R.id.main_container), InboxChatFragment.newInstance((Inbox) v.getTag()), R.id.main_container);
        }
    }

    @Override
    protected void onUpdate() {
        mInboxChatController.fetchInboxList(App.getCurrentLoggedUser(getContext()).getId(), false);
    }

    /**
     * Lets code outside this fragment trigger the same reload as a pull-to-refresh.
     */
    public void doPushUpdate(){
        onUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((HomeActivity) getActivity()).showBackButton(false);
        // The header title is set only once the view exists. mTitle keeps it so that changeToolbar
        // can put it back later.
        if(mRootView != null) {
            ((HomeActivity) getActivity()).setHeaderTitle(getString(R.string.menu_spoke_well_or_bad));
            mTitle = getString(R.string.menu_spoke_well_or_bad);
        }
        if(((HomeActivity) getActivity()).getMSpeakWellSpeakBadlyButton() != null){
            ((HomeActivity) getActivity()).setSelected(((HomeActivity) getActivity()).getMSpeakWellSpeakBadlyButton());
        }
    }

    @Override
    public void onResultService(Object defaultResponse) {
        // Treats the result as a list of inboxes. Each result replaces the adapter and switches
        // from the empty view back to the list.
        List<Inbox> inboxList = (List<Inbox>) defaultResponse;

        mRecyclerView.setAdapter(new InboxAdapter(this, inboxList));
        mRootView.findViewById(R.id.no_inbox).setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onServiceFailure(String action, String response, CacheController.CacheType cache) {
        boolean rExit = false;

        // Only this exact server message counts as the empty case. It shows the no-inbox view and
        // reports the failure as handled, while any other message returns false.
        if(response.equals("Não existem inbox")){
            mRootView.findViewById(R.id.no_inbox).setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            rExit = true;
        }

        return rExit;
    }
}

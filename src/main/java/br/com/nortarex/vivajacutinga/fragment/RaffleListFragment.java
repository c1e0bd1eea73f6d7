/*
 * Shows the logged user's raffle list in a RecyclerView prepared by DefaultListFragment.init and
 * opens ModalRaffleActivity for a tapped raffle. onCreateView starts the first fetch with its
 * second flag true, while onUpdate, overridden from DefaultListFragment, fetches again with false.
 * onClick expects the tapped view to carry the raffle and its institution header as tags.
 */
package br.com.nortarex.vivajacutinga.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.nortarex.vivajacutinga.App;
import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.activity.HomeActivity;
import br.com.nortarex.vivajacutinga.activity.ModalRaffleActivity;
import br.com.nortarex.vivajacutinga.connection.controller.CacheController;
import br.com.nortarex.vivajacutinga.connection.controller.RaffleController;
import br.com.nortarex.vivajacutinga.model.bean.ListHeader;
import br.com.nortarex.vivajacutinga.model.bean.Sorteio;

import com.google.gson.Gson;

public class RaffleListFragment extends DefaultListFragment
		implements View.OnClickListener, CacheController.ShowServiceResultListener {

	private RaffleController mRaffleController;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.fragment_raffle_list, container, false);
		RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.raffle_list);
		init(mRootView, recyclerView);
		// The fragment is the controller's result listener, so it must exist before
		// fetchRaffleList is called just below.
		mRaffleController = new RaffleController(getActivity(), this);
		mRaffleController
				.fetchRaffleList(App.getCurrentLoggedUser(getContext()).getId(), true);

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((HomeActivity) getActivity()).setHeaderTitle(getString(R.string.raffle_list));
		// Unlike the header title, the back button is shown by finding the toolbar view directly
		// in the activity.
		getActivity().findViewById(R.id.toolbar_back).setVisibility(View.VISIBLE);
		mTitle = getString(R.string.raffle_list);
	}

	@Override
	public void onClick(View view) {
		// Both tags must be present and of the expected types; a view missing either is ignored.
		// Only the Sorteio goes on, as JSON under sorteioJSONString, and the ListHeader is only
		// checked.
		if (view.getTag(R.integer.RAFFLE_KEY) != null && view
				.getTag(R.integer.RAFFLE_KEY) instanceof Sorteio &&
				view.getTag(R.integer.RAFFLE_INSTITUTION_KEY) != null && view
				.getTag(R.integer.RAFFLE_INSTITUTION_KEY) instanceof ListHeader) {
			Intent intent = new Intent(getContext(), ModalRaffleActivity.class);
			intent.putExtra("sorteioJSONString", new Gson().toJson(view.getTag(R.integer.RAFFLE_KEY)));
			startActivity(intent);
		}
	}

	@Override
	protected void onUpdate() {
		// Same request as in onCreateView, but with the flag false.
		mRaffleController.fetchRaffleList(App.getCurrentLoggedUser(getContext()).getId(), false);
	}

	@Override
	public void onResultService(Object defaultResponse) {

	}

	@Override
	public boolean onServiceFailure(String action, String response, CacheController.CacheType cacheType) {
		return false;
	}
}

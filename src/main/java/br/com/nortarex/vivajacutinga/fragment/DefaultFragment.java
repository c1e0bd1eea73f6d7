/*
 * Base class for the app's fragments. A subclass sets mTitle, and changeToolbar copies it to the
 * host activity's header and shows the notification button, unless the title is null or the
 * fragment is a NotificationListFragment. It then refreshes the fragment through onUpdate if it is
 * one of five listed list or admin fragments. The host must be a DefaultActivity, or the casts
 * fail.
 */
package br.com.nortarex.vivajacutinga.fragment;

import android.support.v4.app.Fragment;

import br.com.nortarex.vivajacutinga.activity.DefaultActivity;

public abstract class DefaultFragment extends Fragment {

    public String mTitle = null;

    @Override
    public void onResume() {
        super.onResume();
    }

	public void changeToolbar(){
		if(mTitle != null && !(this instanceof NotificationListFragment)) {
			((DefaultActivity) getActivity()).setHeaderTitle(mTitle);
            ((DefaultActivity) getActivity()).showNotificationButton();
		}

        if(this instanceof ListSpokeWellOrBadFragment){
            ((ListSpokeWellOrBadFragment) this).onUpdate();
        }else if(this instanceof ListSurveysFragment){
            ((ListSurveysFragment) this).onUpdate();
        }else if(this instanceof EventListFragment){
            ((EventListFragment) this).onUpdate();
        }else if(this instanceof LocalListFragment){
            ((LocalListFragment) this).onUpdate();
        }else if(this instanceof AdmActivitiesFragment){
            ((AdmActivitiesFragment) this).onUpdate();
        }
	}

}

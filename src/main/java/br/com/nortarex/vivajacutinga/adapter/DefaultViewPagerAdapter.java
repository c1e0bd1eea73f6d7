package br.com.nortarex.vivajacutinga.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import br.com.nortarex.vivajacutinga.fragment.AdFragment;
import br.com.nortarex.vivajacutinga.model.bean.Advertisement;

import java.util.List;

/**
 * Pages of the home carousel: fragment i shows advertisement i, and the ad's name is the title of
 * its tab.
 */
public class DefaultViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments;
    private final List<Advertisement> mAdvertisements;

    public DefaultViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments,
                                   List<Advertisement> advertisements) {
        super(fragmentManager);
        mFragments = fragments;
        mAdvertisements = advertisements;
    }

    /**
     * An AdFragment gets its ad's image url and description as arguments here, before the pager
     * attaches it.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mFragments.get(position);

        if (fragment instanceof AdFragment && fragment.getArguments() == null) {
            Advertisement advertisement = mAdvertisements.get(position);
            Bundle arguments = new Bundle();
            arguments.putString(AdFragment.Companion.getARG_IMAGE(),
                    advertisement.getMidia() != null ? advertisement.getMidia().getUrl() : null);
            arguments.putString(AdFragment.Companion.getARG_DESCRIPTION(), advertisement.getDescricao());
            fragment.setArguments(arguments);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mAdvertisements.get(position).getNome();
    }
}

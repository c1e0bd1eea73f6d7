/*
 * Feeds a spinner whose first entry is a "Selecione" placeholder, followed by the filters sorted
 * by their natural order. Every position past 0 maps to filter position - 1, alike in getView,
 * getItem and getCount, and the drop-down rows reuse getView.
 */
package br.com.nortarex.vivajacutinga.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.model.bean.Filter;

import java.util.Collections;
import java.util.List;

public class SpinnerAdapter extends ArrayAdapter {
    private int resource;
    private LayoutInflater layoutInflater;
    private List<Filter> mList;

    private Context context;

    public SpinnerAdapter(Context c, int resource, List<Filter> list) {
        super(c, resource, list);
        this.resource = resource;
        // The caller's list is reordered, since the sort works on that same object.
        Collections.sort(list);
        mList = list;
        layoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = c;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view;
        if (convertView == null) {
            // The resource must inflate to a TextView, or these casts fail.
            view = (TextView) layoutInflater.inflate(resource, parent, false);
        } else {
            view = (TextView) convertView;
        }

        if (position == 0) {
            view.setText("Selecione");
            view.setTextColor(ContextCompat.getColor(context, R.color.headerTextBlack));
        } else if(mList != null) {
            view.setText(mList.get(position - 1).getDescricao());
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        // Shifted like getView: position 0 is the placeholder, which holds no filter.
        return position == 0 ? null : mList.get(position - 1);
    }

    @Override
    public int getCount() {
        // One more than the filters, for the placeholder. For example, 3 filters give 4 rows, with
        // position 3 showing filter 2.
        return mList.size() + 1;
    }
}

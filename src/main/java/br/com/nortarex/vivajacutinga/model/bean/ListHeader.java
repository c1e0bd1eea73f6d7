/*
 * Adapts a title of type Z and a list of children of type T to the expandable RecyclerView
 * library's ParentListItem, so a list shows the title as a parent row over its children.
 * isInitiallyExpanded returns false, so each header starts collapsed.
 */
package br.com.nortarex.vivajacutinga.model.bean;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class ListHeader<Z, T> implements ParentListItem {

    private Z title;
    private List<T> child;

    public ListHeader(Z title, List<T> children) {
        this.title = title;
        this.child = children;
    }

    public Z getTitle() {
        return title;
    }

    public void setTitle(Z title) {
        this.title = title;
    }

    @Override
    public List<T> getChildItemList() {
        return child;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}

package br.com.nortarex.vivajacutinga.adapter.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Row of a picture gallery. The picture is the row view itself or, when the row also holds the
 * new-photo marker and close icon, the row's first child.
 */
public class GalleryViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;

    public GalleryViewHolder(View itemView) {
        super(itemView);
        imageView = itemView instanceof ImageView
                ? (ImageView) itemView
                : (ImageView) ((ViewGroup) itemView).getChildAt(0);
    }
}

/*
 * Shows a list of images whose items may be MediaBean or MediaBeanRequest; an item of any other
 * type is left unbound. A MediaBean is loaded from its URL. A MediaBeanRequest shows its bitmap if
 * it has one, else its URL, and also shows the new_photos label. Clicking a MediaBeanRequest row
 * passes its position and views to the hosting NewEventFragment or NewPlaceFragment through
 * addNewImage, then hides the label.
 */
package br.com.nortarex.vivajacutinga.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.adapter.viewHolder.GalleryViewHolder;
import br.com.nortarex.vivajacutinga.fragment.NewEventFragment;
import br.com.nortarex.vivajacutinga.fragment.NewPlaceFragment;
import br.com.nortarex.vivajacutinga.model.bean.MediaBean;
import br.com.nortarex.vivajacutinga.model.bean.MediaBeanRequest;
import br.com.nortarex.vivajacutinga.util.ImageLoader;

import java.util.List;

/**
 * T is unbounded, so the kind of each item is decided per position with instanceof.
 */
public class GalleryAdapter<T> extends RecyclerView.Adapter<GalleryViewHolder> {

    private List<T> mImages;
    private Fragment mFragment;

    public GalleryAdapter(Fragment fragment, List<T> images) {
        mImages = images;
        mFragment = fragment;

    }


    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_gallery_image, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, int position) {

        if (mImages.get(position) instanceof MediaBean) {

            MediaBean mediaBean = (MediaBean) mImages.get(position);

            ImageLoader.loadImage(mediaBean.getUrl(),holder.imageView);
        }
        else if (mImages.get(position) instanceof MediaBeanRequest){

            // A bitmap takes priority over a URL; with neither, the image view keeps what the
            // recycled row showed before.
            if (((MediaBeanRequest) mImages.get(position)).getmBitmap() != null){
                holder.imageView.setImageBitmap(((MediaBeanRequest) mImages.get(position)).getmBitmap());
            }else if (((MediaBeanRequest) mImages.get(position)).getUrl() != null){
                ImageLoader.loadImage(((MediaBeanRequest) mImages.get(position)).getUrl(),holder.imageView);
            }

            // Shown on each bind of a request row, so a label hidden by an earlier click comes
            // back when the row is rebound.
            holder.itemView.findViewById(R.id.new_photos).setVisibility(View.VISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // With a null fragment, or a host of any other type, the click does nothing.
                    if (mFragment != null) {
                        if (mFragment instanceof NewEventFragment) {
                            ((NewEventFragment) mFragment).addNewImage(holder.getAdapterPosition(),holder.imageView,
                                    (ImageView)holder.itemView.findViewById(R.id.img_close_white),
                                    (TextView)holder.itemView.findViewById(R.id.new_photos));

                            // The label is hidden only after addNewImage returns.
                            holder.itemView.findViewById(R.id.new_photos).setVisibility(View.GONE);
                        } else if (mFragment instanceof NewPlaceFragment) {
                            ((NewPlaceFragment) mFragment).addNewImage(holder.getAdapterPosition(),holder.imageView,
                                    (ImageView)holder.itemView.findViewById(R.id.img_close_white),
                                    (TextView)holder.itemView.findViewById(R.id.new_photos));

                            holder.itemView.findViewById(R.id.new_photos).setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // mImages must not be null here, unlike in the null-checking adapters.
        return mImages.size();
    }
}

/*
 * Looks up the widgets of a feed post row once per row view and exposes them as public fields. An
 * adapter can then fill them and attach listeners without calling findViewById again. It holds no
 * post data or listeners of its own.
 */
package br.com.nortarex.vivajacutinga.adapter.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.nortarex.vivajacutinga.R;

public class FeedViewHolder extends RecyclerView.ViewHolder {

    /**
     * imgUserPicture is the author's picture and image is the post's picture, following their
     * layout ids.
     */
    public ImageView imgUserPicture, image;

    public TextView txtUsername, usersLikes, comment1, comment2, comment3, commentMore,
                    tvPostText, postDetailsTime;

    public ImageButton btnLike, btnComment;

    /**
     * Plain View references, so the layout may use any view type for these two containers.
     */
    public View btnLikesContainer, btnCommentsContainer;


    public FeedViewHolder(View itemView) {
        super(itemView);
        txtUsername        =  (TextView) itemView.findViewById(R.id.row_feed_username);
        imgUserPicture     =  (ImageView) itemView.findViewById(R.id.row_feed_user_picture);

        tvPostText         = (TextView) itemView.findViewById(R.id.row_feed_description);
        image              = (ImageView) itemView.findViewById(R.id.row_feed_image);
        usersLikes         = (TextView) itemView.findViewById(R.id.row_feed_users_likes);

        // Three fixed comment slots plus a separate commentMore view; the slots are not created
        // per comment.
        comment1           = (TextView) itemView.findViewById(R.id.row_feed_comment_1);
        comment2           = (TextView) itemView.findViewById(R.id.row_feed_comment_2);
        comment3           = (TextView) itemView.findViewById(R.id.row_feed_comment_3);
        commentMore        = (TextView) itemView.findViewById(R.id.row_feed_comments_more);

        // findViewById returns null when an id is missing, so the row layout must include the
        // footer with these button ids.
        btnLike            = (ImageButton) itemView.findViewById(R.id.footer_btn_like);
        btnComment         = (ImageButton) itemView.findViewById(R.id.footer_btn_comment);

        btnLikesContainer  = itemView.findViewById(R.id.row_feed_users_likes_container);
        btnCommentsContainer = itemView.findViewById(R.id.row_feed_comments_container);

        // This id comes from the post details naming rather than row_feed, so the row layout must
        // contain it as well.
        postDetailsTime = (TextView) itemView.findViewById(R.id.post_details_time);

    }
}

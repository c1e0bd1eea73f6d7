/*
 * Binds each post of a fixed list into a feed row: author name and picture, text, time, first
 * post-type image, like state and summary, and up to three comment previews. Every bind resets
 * each part and its visibility, because recycled rows would otherwise keep the previous post's
 * state. The like click changes the Post in place, and only then is the FeedHandler told; comment
 * and row taps go straight to the handler. updateLikes is shared by binding and the like click, so
 * both paths produce the same likes summary.
 */
package br.com.nortarex.vivajacutinga.adapter

import android.os.Build
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.adapter.viewHolder.FeedViewHolder
import br.com.nortarex.vivajacutinga.fragment.FeedHandler
import br.com.nortarex.vivajacutinga.model.bean.MediaBean
import br.com.nortarex.vivajacutinga.model.bean.Post
import br.com.nortarex.vivajacutinga.util.ImageLoader
import br.com.nortarex.vivajacutinga.util.UtilsString

import com.bumptech.glide.Glide

/**
 * feed adapter. is used on a recycler view, to display post feeds
 *
 * @param mPostList this is a loaded list of posts
 * @param mFeedHandler this is a handler for the current feed fragment
 */
class FeedAdapter(val mPostList: List<Post>, val mFeedHandler: FeedHandler) : RecyclerView.Adapter<FeedViewHolder>() {

    /**
     * Every row uses the same image-row layout whatever the view type; attachToRoot is false
     * because the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        var view = LayoutInflater.from(parent!!.context)
                .inflate(R.layout.row_feed_image, parent, false)

        return FeedViewHolder(view)
    }

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
        val post = mPostList[position]


        // likes
        holder.btnLike.isSelected = post.isLiked(App.getCurrentLoggedUser(holder.itemView.context).id)
        // The logged-in user is read from App on each click, and the click does nothing when that
        // user wrote the post, so authors cannot like their own posts; the toggle mutates the Post
        // held in the list, so it survives rebinding.
        holder.btnLike.setOnClickListener {
            if (post.user.id != App.getCurrentLoggedUser(holder.itemView.context).id) {
                val liked = post.isLiked(App.getCurrentLoggedUser(holder.itemView.context).id)
                if (liked) {
                    post.removeLike(App.getCurrentLoggedUser(holder.itemView.context))
                    holder.btnLike.isSelected = false
                } else {
                    post.addLike(App.getCurrentLoggedUser(holder.itemView.context))
                    holder.btnLike.isSelected = true
                }
                // The likes summary is refreshed before the handler is notified, so the row
                // already shows the new state whatever the handler then does.
                updateLikes(holder, post)
                mFeedHandler.onLikePost(post)
            }
        }

        // post text
        holder.tvPostText.visibility = if(TextUtils.isEmpty(post.postText)) View.GONE else View.VISIBLE
        holder.tvPostText.text = post.postText

        // user picture and name; a recycled row drops the previous author's picture first
        Glide.clear(holder.imgUserPicture)
        holder.imgUserPicture.setImageResource(R.drawable.placeholder_image)
        // Posts by an administrative team member show the team's name and, if it has media, its
        // picture; other posts show the user's name and keep the placeholder picture.
        if (post.user.equipeAdministrativa != null) {

            holder.txtUsername.text = post.user.equipeAdministrativa.nome
            if (post.user.equipeAdministrativa.midia != null) {
                val media = post.user.equipeAdministrativa.midia
                ImageLoader.loadImage(media?.url, holder.imgUserPicture)
            }
        } else {
            holder.txtUsername.text = post.user.name
        }

        // post details, date
        holder.postDetailsTime.text = post.formattedTime


        // post picture
        if (post.medias == null || post.medias.none { it.type == MediaBean.MediaType.POST.code }) {
            (holder.image.parent.parent as View).visibility = View.GONE
        } else {
            (holder.image.parent.parent as View).visibility = View.VISIBLE
            // Only POST-type media are shown, and only the first of them; the none check above
            // guarantees that first() finds one.
            val medias = post.medias.filter { mediaBean -> mediaBean.type == MediaBean.MediaType.POST.code }
            ImageLoader.loadImage(medias.first().url, holder.image)

        }

        // The handler receives the post at the position this row was bound with.
        holder.itemView.setOnClickListener {
            mFeedHandler.onViewPostDetails(mPostList[position])
        }

        // comments
        holder.btnComment.setOnClickListener {
            mFeedHandler.onCommentPost(post)
        }

        // Runs on every bind, so a row whose post has no likes hides a likes container left
        // visible by a recycled row.
        updateLikes(holder, post)

        // first 3 comments; a recycled row first hides those of the post it showed before
        val comments = post.comments
        listOf(holder.btnCommentsContainer, holder.comment1, holder.comment2, holder.comment3, holder.commentMore).forEach { it.visibility = View.GONE }
        if (comments != null && comments.size > 0) {

            holder.btnCommentsContainer.visibility = View.VISIBLE


            // currentCommentIndex counts the filled previews and caps them at three, while i walks
            // the comments; both advance together, so with five comments i runs 0, 1, 2 and fills
            // comment1 to comment3.
            var currentCommentIndex = 0
            var currentCommentTextView: TextView? = null

            var i = currentCommentIndex
            while( i < comments.size && currentCommentIndex < 3) {

                currentCommentTextView = when (i) {
                    0 -> holder.comment1
                    1 -> holder.comment2
                    2 -> holder.comment3
                    else -> currentCommentTextView
                }

                currentCommentTextView!!.visibility = View.VISIBLE
                currentCommentTextView.tag = position
                // text coloring

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and later the flags overload of Html.fromHtml is used; both
                    // branches build the same markup: the author name, or the team name when set,
                    // in a colored font tag, then a space and the comment text.
                    if (post.comments[i].user.equipeAdministrativa != null) {
                        currentCommentTextView.text = Html.fromHtml("<font color=\"#22ACB1\">" + post.comments[i].user.equipeAdministrativa.nome + "</font> " + post.comments[i].commentText, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        currentCommentTextView.text = Html.fromHtml("<font color=\"#22ACB1\">" + post.comments[i].user.name + "</font> " + post.comments[i].commentText, Html.FROM_HTML_MODE_LEGACY)
                    }
                } else {
                    if (post.comments[i].user.equipeAdministrativa != null) {
                        currentCommentTextView.text = Html.fromHtml("<font color=\"#22ACB1\">" + post.comments[i].user.equipeAdministrativa.nome + "</font> " + post.comments[i].commentText)
                    } else {
                        currentCommentTextView.text = Html.fromHtml("<font color=\"#22ACB1\">" + post.comments[i].user.name + "</font> " + post.comments[i].commentText)
                    }
                }

                currentCommentIndex++
                ++i

            }

            // The "more" label shows only beyond three comments; {1} in the feed_more_comments
            // string is replaced by the total, so seven comments put "7" in its place.
            if (post.comments.size > 3) {
                holder.commentMore.visibility = View.VISIBLE
                holder.commentMore.text = UtilsString.getStringLiteral(holder.itemView.context, R.string.feed_more_comments).replace("{1}", post.comments.size.toString())
                holder.commentMore.tag = position
            }


        }

    }

    override fun getItemCount(): Int {
        return mPostList.size
    }




    /**
     * A null or empty likes list hides the container; otherwise the text comes from
     * Post.getLikesString, given the logged-in user's id and the localized likes and "me" strings.
     */
    fun updateLikes ( holder: FeedViewHolder, post: Post ) {

        if ( post.likes != null && post.likes.size > 0) {
            holder.btnLikesContainer.visibility = View.VISIBLE
            holder.usersLikes.text = post.getLikesString(App.getCurrentLoggedUser(holder.itemView.context).id, holder.itemView.context.getString(R.string.feed_likes), holder.itemView.context.getString(R.string.feed_me))
        } else {
            holder.btnLikesContainer.visibility = View.GONE
        }
    }


}

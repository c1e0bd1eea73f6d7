/*
 * Declares click actions on a feed post: open details, like, comment.
 */
package br.com.nortarex.vivajacutinga.fragment

import br.com.nortarex.vivajacutinga.model.bean.Post

interface FeedHandler {
    fun onViewPostDetails(post:Post)
    fun onLikePost(post:Post)
    fun onCommentPost (post:Post)
}

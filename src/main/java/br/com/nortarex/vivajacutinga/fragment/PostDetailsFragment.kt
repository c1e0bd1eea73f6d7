/*
 * Shows one feed post with its author, text, first image, likes and comments, and lets the
 * logged-in user like it or add a comment. The post comes either from a Post passed in, which is
 * drawn at once, or from an id, which FeedController fetches before onResultService draws it. With
 * neither, the fragment removes itself. initialize binds the fixed views and listeners and must
 * run before initializeLikeAndComments, which rebuilds the like line and comment rows from mPost.
 * A like or comment changes mPost locally, sends the change through FeedController, and redraws; a
 * failed comment removes the comment with id -1 again.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.connection.WebServicesUrl
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.FeedController
import br.com.nortarex.vivajacutinga.model.User
import br.com.nortarex.vivajacutinga.model.bean.Comment
import br.com.nortarex.vivajacutinga.model.bean.Post
import br.com.nortarex.vivajacutinga.util.ImageLoader

/**
 * Acts as FeedController's result listener and as the single click listener for every button,
 * telling them apart by view id in onClick.
 */
class PostDetailsFragment : DefaultFragment(), CacheController.ShowServiceResultListener, View.OnClickListener {

    /**
     * The factories set only one of mPost or mPostId, and onCreateView picks the loading path from
     * whichever is set.
     */
    private var mPost: Post? = null
    private var mPostId: Long? = null

    /**
     * When true, initializeLikeAndComments opens the new-comment box at the end of each run.
     */
    private var mShowComment = false

    private var mRootView: View? = null

    var imgUserPicture: ImageView? = null
    var imgUserPictureContainer: View? = null
    private var usersLikes: TextView? = null

    private var btnLike: ImageButton? = null
    private var btnLikesContainer: View? = null
    private var btnCommentsContainer: LinearLayout? = null
    private var newCommentContainer: View? = null
    private var editTextNewComment: EditText? = null

    private var mFeedController: FeedController? = null

    companion object {

        /**
         * The fragment keeps this exact Post object and edits it in place on likes and comments.
         */
        fun newInstance(post: Post, showComment: Boolean): PostDetailsFragment {
            val instance = PostDetailsFragment()
            instance.mPost = post
            instance.mShowComment = showComment
            return instance
        }

        /**
         * A null id reaches onCreateView with nothing to show, and the fragment then removes
         * itself.
         */
        fun newInstance(id: Long?): PostDetailsFragment {
            val instance = PostDetailsFragment()
            instance.mPostId = id
            return instance
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater!!.inflate(R.layout.fragment_post_details, container, false)

        // Passing this as listener routes server results to onResultService and onServiceFailure.
        mFeedController = FeedController(activity, this)
        if (mPost != null) {
            initialize()
            initializeLikeAndComments()
        }
        else if (mPostId != null) {
            // Nothing is bound yet; initialize runs only when the fetched Post arrives in
            // onResultService.
            mFeedController!!.getPostDetails(mPostId)
        }
        else
            activity.supportFragmentManager.beginTransaction().remove(this).commit()

        return mRootView
    }

    /**
     * Assumes the host is HomeActivity with a non-null mAdmTeam; otherwise the cast or !! throws.
     */
    override fun onResume() {
        super.onResume()

        (activity as HomeActivity).setSelected((activity as HomeActivity).mAdmTeam!!)
        (activity as HomeActivity).setHeaderTitle(getString(R.string.adm_title))
        mTitle = getString(R.string.adm_title)
    }

    /**
     * Needs mRootView and mPost set; it runs again on every fetched Post, looking up views and
     * setting listeners anew.
     */
    fun initialize() {

        val txtUsername = mRootView!!.findViewById<TextView>(R.id.post_details_username)
        imgUserPicture = mRootView!!.findViewById<ImageView>(R.id.post_details_user_picture)
        imgUserPictureContainer = mRootView!!.findViewById(R.id.post_details_user_picture_container)
        val txtDescription = mRootView!!.findViewById<TextView>(R.id.post_details_description)
        val txtTime = mRootView!!.findViewById<TextView>(R.id.post_details_time)
        val postImage = mRootView!!.findViewById<ImageView>(R.id.post_details_image)

        usersLikes = mRootView!!.findViewById<TextView>(R.id.post_details_users_likes)
        btnLike = mRootView!!.findViewById<ImageButton>(R.id.footer_btn_like)
        val btnComment = mRootView!!.findViewById<ImageButton>(R.id.footer_btn_comment)
        btnLikesContainer = mRootView!!.findViewById(R.id.post_details_users_likes_container)
        btnCommentsContainer = mRootView!!.findViewById<LinearLayout>(R.id.post_details_comments_container)
        newCommentContainer = mRootView!!.findViewById(R.id.post_details_new_comment_container)
        editTextNewComment = mRootView!!.findViewById<EditText>(R.id.post_details_new_comment_editext)
        val addNewCommentBtn = mRootView!!.findViewById<View>(R.id.post_details_new_comment_btn)

        // Optional sections start hidden and are shown below or in initializeLikeAndComments only
        // when data exists.
        btnLikesContainer!!.visibility = View.GONE
        btnLikesContainer!!.setOnClickListener(this@PostDetailsFragment)
        btnCommentsContainer!!.visibility = View.GONE
        postImage.visibility = View.GONE
        txtDescription.visibility = View.GONE

        // image
        if (mPost!!.user.equipeAdministrativa.midia != null) {
            // The author picture is loaded only when the admin team has media; otherwise the view
            // keeps its layout default.
            val midia = mPost!!.user.equipeAdministrativa.midia
            ImageLoader.loadImage(midia?.url, imgUserPicture)
        }
        txtUsername.text = mPost!!.getUser().equipeAdministrativa.nome
        txtTime.text = mPost!!.formattedTime

        // The description is shown only for non-null, non-empty postText.
        if (mPost!!.postText != null && !mPost!!.postText.equals("")) {
            txtDescription.visibility = View.VISIBLE
            txtDescription.text = mPost!!.text
        }

        // Only the first media item is shown; a post with three media shows medias[0] alone.
        if (mPost!!.medias != null && mPost!!.medias.firstOrNull() != null) {
            postImage.visibility = View.VISIBLE
            ImageLoader.loadImage(mPost!!.medias.get(0).url, postImage)
        }
        else
            postImage.visibility = View.GONE

        btnLike!!.setOnClickListener(this)
        imgUserPictureContainer?.setOnClickListener(this)
        txtUsername.setOnClickListener(this)
        usersLikes!!.setOnClickListener(this)

        // The post is kept on the button's tag.
        btnComment.setTag(mPost)
        btnComment.setOnClickListener(this)

        addNewCommentBtn.setOnClickListener(this)

        // Leaving the comment field hides the whole new-comment box.
        editTextNewComment!!.setOnFocusChangeListener(object : View.OnFocusChangeListener {

            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus)
                    newCommentContainer!!.visibility = View.GONE
            }
        })
    }

    fun initializeLikeAndComments() {

        // isLiked returns a nullable Boolean; the !! throws if it is null.
        btnLike!!.isSelected = mPost!!.isLiked(App.getCurrentLoggedUser(context).id)!!
        btnLike!!.tag = mPost

        // Shows the like line when there is at least one like, but never hides it; updateLikes
        // handles the empty case.
        if (mPost!!.likes != null && mPost!!.likes.size > 0) {
            btnLikesContainer!!.visibility = View.VISIBLE
            usersLikes!!.text = mPost!!.getLikesString(App.getCurrentLoggedUser(context).id, getString(R.string.feed_likes), getString(R.string.feed_me))
        }

        // This method runs again after every like or comment, so old rows are cleared first to
        // avoid duplicates, and so that a removed last comment leaves no row behind.
        btnCommentsContainer!!.removeAllViews()

        // Rows are built only for a non-empty comment list.
        if (mPost!!.comments != null && mPost!!.comments.size > 0) {

            btnCommentsContainer!!.visibility = View.VISIBLE

            val inflater = LayoutInflater.from(context)

            // One row per comment, in list order.
            for (i in 0..mPost!!.comments.size - 1) {

                val comment = mPost!!.comments.get(i)
                val rowComment = inflater.inflate(R.layout.row_comment_details, btnCommentsContainer, false)
                val userImage = rowComment.findViewById<ImageView>(R.id.row_comment_user_image)

                // Picture source order: admin team media, then the user's own media, else none.
                if (comment.user.equipeAdministrativa?.midia != null) {
                    val midia = comment.user.equipeAdministrativa.midia
                    ImageLoader.loadImage(midia?.url, userImage)
                }
                else if (comment.user.media != null) {
                    ImageLoader.loadImage(comment.user.media.url, userImage)
                }

                val userImageContainer = rowComment.findViewById<View>(R.id.row_comment_user_image_container)
                // The comment's author is stored on the tag of both the picture and the name view.
                userImageContainer.tag = comment.user
                userImageContainer.setOnClickListener(this@PostDetailsFragment)

                val username = rowComment.findViewById<TextView>(R.id.row_comment_username)
                username.tag = comment.user
                username.setOnClickListener(this@PostDetailsFragment)

                val commentText = rowComment.findViewById<TextView>(R.id.row_comment_text)
                val time = rowComment.findViewById<TextView>(R.id.row_comment_time)

                // Admin team members show the team name; other users show their own name.
                if (comment.user.equipeAdministrativa != null)
                    username.text = comment.user.equipeAdministrativa.nome
                else
                    username.text = comment.user.name

                commentText.setText(comment.commentText, TextView.BufferType.SPANNABLE)

                // When the post text was added as the first comment, that row's time is hidden;
                // INVISIBLE keeps its space in the layout.
                if (i == 0 && mPost!!.isPostTextAddedAsComment)
                    time.visibility = View.INVISIBLE
                else
                    time.text = comment.formattedTime

                btnCommentsContainer!!.addView(rowComment)
            }
        }

        if (mShowComment)
            showNewCommentContainer()
    }

    /**
     * Ids without a branch here, such as the author picture, username and like text, do nothing
     * when clicked.
     */
    override fun onClick(view: View) {

        when (view.id) {
            R.id.footer_btn_like -> {

                // Liking is ignored when the post's author equals the logged-in user.
                if (mPost?.user != App.getCurrentLoggedUser(context)) {

                    // The like is toggled locally first, then isLiked gives the new state to send:
                    // a liked post becomes unliked and like(id, userId, false) is sent.
                    if (mPost!!.isLiked(App.getCurrentLoggedUser(context).id)!!) {
                        // It was liked
                        mPost!!.removeLike(App.getCurrentLoggedUser(context))
                        mFeedController!!.like(mPost!!.id, App.getCurrentLoggedUser(context).id, mPost!!.isLiked(App.getCurrentLoggedUser(context).id))
                        updateLikes()
                    } else {
                        // It was not liked
                        mPost!!.addLike(App.getCurrentLoggedUser(context))
                        mFeedController!!.like(mPost!!.id, App.getCurrentLoggedUser(context).id, mPost!!.isLiked(App.getCurrentLoggedUser(context).id))
                        updateLikes()
                    }

                    // Update likes after value changed
                    initializeLikeAndComments()
                }
            }

            // Opens the comment box without sending anything.
            R.id.footer_btn_comment -> showNewCommentContainer()

            R.id.post_details_new_comment_btn -> {

                val newCommentText = editTextNewComment!!.text.toString()

                // Empty text is ignored and the box stays open.
                if (!TextUtils.isEmpty(newCommentText)) {

                    // The request object carries only the text and the ids of post and user.
                    val comment = Comment()
                    comment.text = newCommentText
                    comment.post = Post(mPost!!.id)
                    comment.user = User(App.getCurrentLoggedUser(context).id)
                    // The comment is also added to mPost so it is drawn before the server answers.
                    mPost!!.addComment(App.getCurrentLoggedUser(context), newCommentText)

                    mFeedController!!.addComment(comment)

                    // The field is cleared before redrawing so the text is not posted twice by
                    // another tap.
                    editTextNewComment!!.setText("")
                    initializeLikeAndComments()
                    closeNewCommentContainer()
                }
            }
        }
    }

    /**
     * After 100 ms on the current thread's Handler, a synthetic tap (down then up at 0,0) is sent
     * to the field, focusing it as a user tap would.
     */
    private fun showNewCommentContainer() {
        newCommentContainer!!.visibility = View.VISIBLE

        Handler().postDelayed({
            editTextNewComment!!.dispatchTouchEvent(
                    MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN, 0f, 0f, 0
                    )
            )
            editTextNewComment!!.dispatchTouchEvent(
                    MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, 0f, 0f, 0
                    )
            )
        }, 100)
    }

    /**
     * Hides the box and the soft keyboard bound to the root view's window.
     */
    private fun closeNewCommentContainer() {
        newCommentContainer!!.visibility = View.GONE

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mRootView!!.windowToken, 0)
    }

    /**
     * A "Comment" string means the comment was stored, so the post is fetched again; a Post
     * replaces mPost and is fully redrawn; any other value is ignored.
     */
    override fun onResultService(defaultResponse: Any) {
        when (defaultResponse) {
            "Comment" -> {
                // Comment sent successfully
                mFeedController!!.getPostDetails(mPost!!.id)
            }
            is Post -> {
                // Post details
                mPost = defaultResponse

                initialize()
                initializeLikeAndComments()
            }
        }
    }

    /**
     * Only failures whose action contains the comment URL are handled; the result is always false.
     */
    override fun onServiceFailure(action: String, response: String, cache: CacheController.CacheType?): Boolean {
        if (action.contains(WebServicesUrl.COMMENT)) {

            // Throws if the comment list is null; a comment whose id is -1 is taken as the unsent
            // one.
            val tempComment = mPost!!.comments!!.filter { it.id == -1 }
            if (tempComment.isNotEmpty()) {
                // Removes the first comment with id -1, then redraws the rows.
                mPost?.removeComment(mPost?.comments?.filter { it.id == -1 }?.first())
                initializeLikeAndComments()
            }
        }

        return false
    }

    /**
     * Unlike initializeLikeAndComments, this hides the like line when no likes remain: removing
     * the only like empties the list and sets GONE.
     */
    fun updateLikes() {
        if (mPost!!.likes != null && mPost!!.likes.size > 0) {
            btnLikesContainer!!.visibility = View.VISIBLE
            usersLikes!!.text = mPost!!.getLikesString(App.getCurrentLoggedUser(context).id, context.getString(R.string.feed_likes), context.getString(R.string.feed_me))
        }
        else
            btnLikesContainer!!.visibility = View.GONE
    }
}

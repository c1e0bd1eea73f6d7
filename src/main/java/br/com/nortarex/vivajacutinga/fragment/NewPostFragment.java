/*
 * Screen for writing a feed post with optional photo for the team passed in as the EQUIPE
 * argument. Views and the draft Post are set up only once UtilsPermissionsNewPost reports its
 * permissions, either straight away or through onRequestPermissionsResult. If they are still
 * missing after the request, the fragment removes itself. The photo comes back through
 * onActivityResult and is kept as a bitmap. On send it is uploaded with AWSUploader first, and the
 * returned media is attached before FeedController.addPost. Any result from addPost closes the
 * screen through the back action.
 */
package br.com.nortarex.vivajacutinga.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.nortarex.vivajacutinga.App;
import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.activity.HomeActivity;
import br.com.nortarex.vivajacutinga.connection.controller.CacheController;
import br.com.nortarex.vivajacutinga.connection.controller.FeedController;
import br.com.nortarex.vivajacutinga.dialog.CustomAlertDialog;
import br.com.nortarex.vivajacutinga.dialog.CustomLoadingDialog;
import br.com.nortarex.vivajacutinga.model.User;
import br.com.nortarex.vivajacutinga.model.bean.Adm;
import br.com.nortarex.vivajacutinga.model.bean.MediaBean;
import br.com.nortarex.vivajacutinga.model.bean.MediaBeanRequest;
import br.com.nortarex.vivajacutinga.model.bean.Post;
import br.com.nortarex.vivajacutinga.util.AWSUploader;
import br.com.nortarex.vivajacutinga.util.ImageLoader;
import br.com.nortarex.vivajacutinga.util.ImagePicker;
import br.com.nortarex.vivajacutinga.util.LogHandler;
import br.com.nortarex.vivajacutinga.util.UtilsPermissionsNewPost;
import br.com.nortarex.vivajacutinga.util.UtilsString;

import java.util.Collections;

public class NewPostFragment extends DefaultFragment implements View.OnClickListener, CacheController.ShowServiceResultListener {

	/**
	 * Request code for the image chooser, checked in onActivityResult.
	 */
	private static final int ACTION_LOAD_PHOTO = 1;
    private View mainView;

    private EditText mNewPostText;
    private ImageView imgPreview;
    private Bitmap loadedBitmap;

    private Post mPost;
    private FeedController mFeedController;
    private Adm mAdm;
    private CustomLoadingDialog mCustomLoadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_new_post, container, false);
        // The fragment must be created with arguments holding the team under EQUIPE. The value is
        // attached to the post in initialize.
        mAdm = (Adm) getArguments().getSerializable("EQUIPE");

        // Without the permissions, initialize is delayed until onRequestPermissionsResult. Until
        // then no click listeners are set and mPost stays null.
        if (UtilsPermissionsNewPost.checkAndResquestPermission(this)) {
            initialize();
        }


		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
        if(((HomeActivity) getActivity()).getMAdmTeam() != null){
            ((HomeActivity) getActivity()).setSelected(((HomeActivity) getActivity()).getMAdmTeam());
        }
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only UtilsPermissionsNewPost.REQUEST_CODE is handled. If permissions are still missing,
        // the fragment removes itself in a transaction posted 1 ms later instead of committing
        // inside this callback.
        if (UtilsPermissionsNewPost.REQUEST_CODE == requestCode) {
            if (!UtilsPermissionsNewPost.checkPermissions(this)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(NewPostFragment.this).commit();
                    }
                }, 1);
            }
            else {
                initialize();
            }
        }
    }

    /**
     * Binds the views and click handlers and starts a draft post owned by the logged-in user and
     * tied to the team. The loading dialog is prepared here and shown while a photo uploads.
     */
    public void initialize() {
        mNewPostText = (EditText) mainView.findViewById(R.id.new_post_edt_description);
        imgPreview = (ImageView) mainView.findViewById(R.id.new_post_img_preview);
        ImageView btnDiscardPicture = (ImageView) mainView.findViewById(R.id.new_post_btn_discart_photo);

        btnDiscardPicture.setOnClickListener(this);
        mainView.findViewById(R.id.new_post_btn_photo).setOnClickListener(this);
        mainView.findViewById(R.id.new_post_btn_send).setOnClickListener(this);

        mFeedController = new FeedController(getActivity(), this);
        mPost = new Post();
        mPost.setUser(new User(App.getCurrentLoggedUser(getContext()).getId()));
        mPost.setEquipe(mAdm);

        mCustomLoadingDialog = CustomLoadingDialog.getInstance(getActivity(), "Enviando sua Foto");
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
            case R.id.new_post_btn_discart_photo:
                // Discarding clears both the preview and the bitmap, so the next send goes out
                // without a photo.
                imgPreview.setImageDrawable(null);
                loadedBitmap = null;
                mainView.findViewById(R.id.image_preview_container).setVisibility(View.GONE);
                break;
            case R.id.new_post_btn_photo:
                openImageIntent();
                break;
            case R.id.new_post_btn_send:
                sendNewPost();
                break;
            default:
                break;
		}
	}

    /**
     * A post needs text or a photo, otherwise only the minimum-content alert appears. With a
     * photo, the post is sent only after the upload succeeds. Without one, it is sent at once.
     */
    private void sendNewPost()  {
        mPost.setText(mNewPostText.getText().toString());

        if (loadedBitmap == null && TextUtils.isEmpty(mPost.getText())) {
            new CustomAlertDialog(getActivity(), CustomAlertDialog.Type.CONTINUE,
                    UtilsString.getStringHtml(getActivity(),
                            R.string.feed_minimum_post))
                    .show();
        } else {
            if (loadedBitmap != null) {
                AWSUploader.create(getActivity(), new AWSUploader.OnS3ResultListener() {

                    @Override
                    public void onError() {
                        // On upload failure the dialog is closed and the post is not sent. The
                        // draft keeps its text, so the user can tap send again.
                        mCustomLoadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(MediaBeanRequest mediaBean) {
                        // Height and width come from the bitmap in memory once the upload
                        // succeeds; null if the photo was discarded while uploading.
                        mediaBean.setAltura(loadedBitmap != null ? loadedBitmap.getHeight() : null);
                        mediaBean.setLargura(loadedBitmap != null ? loadedBitmap.getWidth() : null);
                        mPost.setMedias(Collections.singletonList(mediaBean));
                        mCustomLoadingDialog.dismiss();
                        mFeedController.addPost(mPost);
                    }

                }).uploadUserImage(loadedBitmap, MediaBean.MediaType.POST);

                // The dialog is shown after the upload has started, and is closed in onError or
                // onSuccess.
                mCustomLoadingDialog.show();
            }
            else {
                mFeedController.addPost(mPost);
            }
        }
    }

    @Override
    public void onResultService(Object defaultResponse) {
        // Any successful result, whatever its content, leaves this screen as if back were pressed.
        getActivity().onBackPressed();
    }

    @Override
    public boolean onServiceFailure(String action, String response, CacheController.CacheType cache) {
        // Failures are not handled here and are reported back as not consumed.
        return false;
    }

    private void openImageIntent() {
        // Create Intent
        try {
            // Chooser errors are logged and the screen is left unchanged.
            Intent chooseImageIntent = ImagePicker.getPickImageIntent(getContext());
            startActivityForResult(chooseImageIntent, ACTION_LOAD_PHOTO);
        }
        catch(Exception e) {
            LogHandler.e("ERROR", "ERROR OPEN IMAGE CHOOSER", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled picks are ignored, so an earlier photo stays attached.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTION_LOAD_PHOTO:
                    Pair<Uri, Bitmap> result = ImagePicker.getImageFromResult(getContext(), resultCode, data);
                    // A new pick replaces the kept bitmap even when it is null.
                    loadedBitmap = result.second;

                    if (loadedBitmap != null && mainView != null ) {
                        mainView.findViewById(R.id.image_preview_container).setVisibility(View.VISIBLE);
                        // The preview is loaded from the image's Uri, while the bitmap is what
                        // gets uploaded.
                        ImageLoader.loadImage(result.first, imgPreview);
                    } else if (mainView != null) {
                        // No photo is attached any more, so the old preview goes too.
                        mainView.findViewById(R.id.image_preview_container).setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}

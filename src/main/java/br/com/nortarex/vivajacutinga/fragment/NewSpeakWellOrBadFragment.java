/*
 * Lets the user write a praise or complaint message, optionally with one picked image, and sends
 * it through InboxChatController. The send button routes three ways: nothing to send shows an
 * error dialog, a held bitmap is first uploaded with AWSUploader, whose success listener then
 * calls sendMessage with the returned media bean, and text alone goes straight to sendMessage. The
 * picked image arrives in onActivityResult and is kept in mLoadedBitmap, the field shared by the
 * click handlers, the close icon and the upload listener. When the controller reports success,
 * onResultService shows a notice and opens ListSpokeWellOrBadFragment.
 */
package br.com.nortarex.vivajacutinga.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import br.com.nortarex.vivajacutinga.connection.controller.InboxChatController;
import br.com.nortarex.vivajacutinga.connection.request.NewMessage;
import br.com.nortarex.vivajacutinga.dialog.CustomAlertDialog;
import br.com.nortarex.vivajacutinga.model.bean.MediaBean;
import br.com.nortarex.vivajacutinga.model.bean.MediaBeanRequest;
import br.com.nortarex.vivajacutinga.util.AWSUploader;
import br.com.nortarex.vivajacutinga.util.ImagePicker;
import br.com.nortarex.vivajacutinga.util.LogHandler;
import br.com.nortarex.vivajacutinga.util.UtilsDialog;
import br.com.nortarex.vivajacutinga.util.UtilsFragment;
import br.com.nortarex.vivajacutinga.util.UtilsString;

import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding.view.RxView;

import rx.functions.Action1;

public class NewSpeakWellOrBadFragment extends DefaultFragment implements
        CacheController.ShowServiceResultListener {
    /**
     * Request code passed to startActivityForResult, so onActivityResult can tell the picker's
     * reply from any other.
     */
    private int sACTION_LOAD_PHOTO = 1;
    private InboxChatController mInboxChatController;
    private View mRootView;
    private EditText mText;
    /**
     * Image waiting to be sent; null means text only, which is the test the send handler uses to
     * choose between uploading and sending directly.
     */
    private Bitmap mLoadedBitmap;
    /**
     * Chooses the message type and the header title and hint texts.
     */
    private boolean isBad = false;

    /**
     * Sets isBad on the new instance and in its arguments, which onCreateView reads back when the
     * system recreates the fragment. It decides between FALE_MAL and FALE_BEM when the message is
     * sent.
     */
    public static NewSpeakWellOrBadFragment newInstance(boolean isBad) {
        NewSpeakWellOrBadFragment fragment = new NewSpeakWellOrBadFragment();
        fragment.isBad = isBad;
        Bundle args = new Bundle();
        args.putBoolean("isBad", isBad);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_new_speak_well_or_bad, container, false);
        // Missing arguments give false, so a fragment built without newInstance acts as the
        // FALE_BEM variant.
        isBad = getArguments() != null && getArguments().getBoolean("isBad");
        // The fragment is its own result listener, so onResultService runs once the controller
        // reports the message as sent.
        mInboxChatController = new InboxChatController(getActivity(), this);
        mText = (EditText) mRootView.findViewById(R.id.new_speak_well_or_bad_text);
        RxView.clicks(mRootView.findViewById(R.id.img_new_image)).subscribe(new Action1<Void>() {
            @Override public void call(Void aVoid) {
                // The held bitmap is dropped before the picker opens, so a cancelled pick leaves
                // the next send as text only.
                mLoadedBitmap = null;

                openImageIntent();
            }
        });
        RxView.clicks(mRootView.findViewById(R.id.btn_send)).subscribe(new Action1<Void>() {
            @Override public void call(Void aVoid) {
                // Whitespace counts as empty: text of only spaces and no image shows the error
                // dialog and sends nothing.
                if (TextUtils.isEmpty(mText.getText().toString().trim())
                        && mLoadedBitmap == null) {
                    new CustomAlertDialog(getActivity(),
                            CustomAlertDialog.Type.CONTINUE,
                            UtilsString.getStringHtml(getActivity(), R.string.new_speak_well_or_bad_error)).show();
                } else if (mLoadedBitmap != null) {
                    // With an image, sending waits for the upload; onS3ResultListener.onSuccess
                    // calls sendMessage later, and the text box is read at that time, not at the
                    // click.
                    AWSUploader.create(getActivity(), onS3ResultListener)
                            .uploadUserImage(mLoadedBitmap, MediaBean.MediaType.FALE_BEM_FALE_MAL);

                } else {
                    // Text only: no media bean is attached.
                    sendMessage(null, false);
                }
            }
        });
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so that coming back to this fragment restores the shared
        // HomeActivity header and the hint.
        setTitle();
        ((HomeActivity) getActivity()).showBackButton(true);
        // MyGcmListenerService shows a system notification only while this flag is null or true.
        App.setShouldShowNotification(true);
        // The button can be null, so it is highlighted only when HomeActivity has it.
        if (((HomeActivity) getActivity()).getMSpeakWellSpeakBadlyButton() != null) {
            ((HomeActivity) getActivity()).setSelected(((HomeActivity) getActivity())
                    .getMSpeakWellSpeakBadlyButton());
        }
    }

    /**
     * Any exception while building or starting the picker intent is logged and no picker opens.
     */
    public void openImageIntent() {
        try {
            Intent chooseImageIntent = ImagePicker.getPickImageIntent(getActivity());

            startActivityForResult(chooseImageIntent, sACTION_LOAD_PHOTO);
            mLoadedBitmap = null;

        } catch (Exception e) {
            LogHandler.e("ERROR", "ERROR OPEN IMAGE CHOOSER", e);
        }
    }

    /**
     * Builds a NewMessage from the trimmed text and the logged user's id, tags it FALE_MAL or
     * FALE_BEM from isBad, attaches the media bean (null for text only) and hands it to the
     * controller; the text box is emptied right away, before any reply.
     */
    public void sendMessage(@Nullable MediaBeanRequest mediaBean,
                            boolean there_is_multiple_institutions) {
        NewMessage message;
        if (there_is_multiple_institutions) {
            message = new NewMessage(null, mText.getText().toString().trim(), App
                    .getCurrentLoggedUser(getContext()).getId());
        } else {
            message = new NewMessage(null, mText.getText().toString().trim(), App
                    .getCurrentLoggedUser(getContext()).getId());
        }
        message.setType(isBad ? "FALE_MAL" : "FALE_BEM");
        message.setMedia(mediaBean);
        mInboxChatController.sendNewMessage(message);
        mText.setText("");
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful reply to this fragment's own request code is handled; a cancelled pick
        // leaves the preview as it was.
        if (requestCode == sACTION_LOAD_PHOTO && resultCode == Activity.RESULT_OK) {
            // The uri drives the Glide preview, while the bitmap is kept for the upload on send.
            Pair<Uri, Bitmap> pair = ImagePicker.getImageFromResult(getContext(), resultCode, data);
            mLoadedBitmap = pair.second;
            Glide.with(getActivity()).load(pair.first)
                    .into((ImageView) mRootView.findViewById(R.id.img_speak_well_or_bad));
            mRootView.findViewById(R.id.img_speak_well_or_bad).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.img_close_white).setVisibility(View.VISIBLE);
            // Clearing the bitmap here turns the next send back into a text-only one, since the
            // send handler tests mLoadedBitmap.
            mRootView.findViewById(R.id.img_close_white).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    mLoadedBitmap = null;
                    mRootView.findViewById(R.id.img_speak_well_or_bad).setVisibility(View.GONE);
                    mRootView.findViewById(R.id.img_close_white).setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Called after a successful send: shows a notice, then opens the list of sent messages in
     * main_container.
     */
    @Override public void onResultService(Object defaultResponse) {
        UtilsDialog.showAlertDialog(getContext(), R.string.application_label_warning,
                R.string.new_speak_well_or_bad_sent);
        UtilsFragment.callNextFragment(this, new ListSpokeWellOrBadFragment(), R.id.main_container);
    }

    @Override
    public boolean onServiceFailure(String action, String response, CacheController.CacheType cacheType) {
        return false;
    }

    /**
     * Sets the header title, the stored mTitle and the text hint from isBad; it uses mText, so
     * onCreateView must have run first.
     */
    public void setTitle() {
        ((HomeActivity) getActivity()).setHeaderTitle(getString(isBad ? R.string.speak_bad : R.string.speak_well));
        mTitle = getString(isBad ? R.string.speak_bad : R.string.speak_well);
        mText.setHint(getString(isBad ? R.string.new_speak_bad : R.string.new_speak_well));
    }

    /**
     * On upload success, the held bitmap's height and width are stamped onto the media bean before
     * the message is sent with it. They stay null if the bitmap was dropped while uploading.
     */
    private AWSUploader.OnS3ResultListener onS3ResultListener = new AWSUploader.OnS3ResultListener() {
        @Override public void onSuccess(MediaBeanRequest mediaBean) {
            mediaBean.setAltura(mLoadedBitmap != null ? mLoadedBitmap.getHeight() : null);
            mediaBean.setLargura(mLoadedBitmap != null ? mLoadedBitmap.getWidth() : null);
            sendMessage(mediaBean, false);
        }

        @Override public void onError() {

        }
    };
}

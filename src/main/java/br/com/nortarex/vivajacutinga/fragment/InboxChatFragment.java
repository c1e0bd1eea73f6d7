/*
 * Shows one inbox conversation as a chat list and sends new messages into it. InboxChatController
 * does the network work and reports back through onResultService. The first result builds the
 * adapter, and later results either update it in place or replace it. The inbox comes from
 * newInstance, or from the JSON argument after the fragment is recreated, and its type sets the
 * header title. While the fragment is resumed, the app-wide flag that lets notifications show is
 * off; pausing or detaching turns it back on.
 */
package br.com.nortarex.vivajacutinga.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.com.nortarex.vivajacutinga.App;
import br.com.nortarex.vivajacutinga.R;
import br.com.nortarex.vivajacutinga.activity.HomeActivity;
import br.com.nortarex.vivajacutinga.adapter.InboxChatAdapter;
import br.com.nortarex.vivajacutinga.connection.controller.CacheController;
import br.com.nortarex.vivajacutinga.connection.controller.InboxChatController;
import br.com.nortarex.vivajacutinga.connection.request.NewMessage;
import br.com.nortarex.vivajacutinga.dialog.CustomAlertDialog;
import br.com.nortarex.vivajacutinga.model.bean.Inbox;
import br.com.nortarex.vivajacutinga.util.UtilsString;

import com.google.gson.Gson;
import com.jakewharton.rxbinding.view.RxView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class InboxChatFragment extends DefaultFragment implements CacheController.ShowServiceResultListener{

    /**
     * Key and value that startUpdate passes as the action tag. onResultService looks for both in a
     * response's action to tell a refresh from the first load.
     */
    public static String WS_UPDATE_TAG = "tag";
    public static String WS_UPDATE_VALUE = "update";
    private View mRootView;
    private Inbox mInbox;
    private RecyclerView mRecyclerView;
    private InboxChatAdapter mInboxChatAdapter;
    private InboxChatController mInboxChatController;
    private EditText mNewMessageEditText;

    /**
     * The inbox is kept in a field and, as JSON, in the arguments, from which onCreateView reads it
     * back after the system recreates the fragment. Without it, onCreateView neither fetches
     * messages nor wires the send button.
     */
    public static InboxChatFragment newInstance(Inbox inbox){
        InboxChatFragment rInboxChatFragment = new InboxChatFragment();
        rInboxChatFragment.mInbox = inbox;
        Bundle args = new Bundle();
        args.putString("inbox", new Gson().toJson(inbox));
        rInboxChatFragment.setArguments(args);
        return rInboxChatFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_evaluation_chat, container, false);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.rv_messages);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The controller reports to this fragment, so results reach onResultService and
        // onServiceFailure.
        mInboxChatController = new InboxChatController(getActivity(), this);
        if (mInbox == null) {
            // Reached when the system recreated the fragment and the field was lost. The arguments
            // written by newInstance still hold the inbox as JSON.
            mInbox = new Gson().fromJson(getArguments().getString("inbox"), Inbox.class);
        }
        if (mInbox != null) {
            // This first fetch carries no action tag, so its result builds a fresh adapter.
            mInboxChatController.fetchInboxMessages(mInbox.getId(), true, null);
            init();
        }

        mRecyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();

        ((HomeActivity) getActivity()).showBackButton(true);
        // Notifications stay off while this chat is on screen. onPause and onDetach turn them back
        // on.
        App.setShouldShowNotification(false);

        // Marks the speak-well/speak-badly item as selected in the host's navigation, when the
        // host has that button.
        if(((HomeActivity) getActivity()).getMSpeakWellSpeakBadlyButton() != null){
            ((HomeActivity) getActivity()).setSelected(((HomeActivity) getActivity()).getMSpeakWellSpeakBadlyButton());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        App.setShouldShowNotification(true);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        App.setShouldShowNotification(true);
    }

    public void loadNextPage() {
    }

    /**
     * Refetches the messages with the update tag. onResultService then merges them into the
     * current adapter if it holds more than one item.
     */
    public void startUpdate() {
        if (mInbox != null) {
            mInboxChatController.fetchInboxMessages(mInbox.getId(), false, new String[]{WS_UPDATE_TAG, WS_UPDATE_VALUE});
        }
    }

    public void init(){
        mNewMessageEditText = (EditText) mRootView.findViewById(R.id.evaluation_new_message);
        View mBtnSendNewMessage =  mRootView.findViewById(R.id.btn_send);

        // Send handler. It needs text in the box, or it shows the empty-message alert. It also
        // needs the inbox, the controller and an adapter. Until the first fetch has built the
        // adapter, a tap with text does nothing.
        RxView.clicks(mBtnSendNewMessage).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if(!TextUtils.isEmpty(mNewMessageEditText.getText().toString())) {
                    String mewMessageToSend = mNewMessageEditText.getText().toString();
                    if(mInbox != null && mInboxChatController != null && mInboxChatAdapter != null) {
                        // The message carries the inbox id, the typed text and the id of the
                        // logged-in user.
                        NewMessage newMessage = new NewMessage(mInbox.getId(), mewMessageToSend, App.getCurrentLoggedUser(getContext()).getId());
                        mInboxChatController.sendNewMessage(newMessage);
                    }
                }else{
                    new CustomAlertDialog(getActivity(), CustomAlertDialog.Type.CONTINUE,
                            UtilsString.getStringHtml(getActivity(),
                                R.string.empty_message))
                        .show();
                }
            }
        });

    }

    @Override
    public void onResultService(Object defaultResponse) {
        // Two kinds of result reach this method: an Inbox from a fetch, and the confirmation
        // string after a send.
        if(defaultResponse != null){
            if(defaultResponse instanceof Inbox) {
                if (mInboxChatAdapter != null){
                    // The list is updated in place only for tagged refreshes and only when the
                    // adapter holds more than one item. Otherwise the adapter is replaced. Both keep
                    // the server's order, oldest first.
                    if(((Inbox) defaultResponse).getAction().contains(WS_UPDATE_TAG) && ((Inbox) defaultResponse).getAction().contains(WS_UPDATE_VALUE) && mInboxChatAdapter.getItemCount() > 1){
                        mInboxChatAdapter.updateList(((Inbox) defaultResponse).getMessages());
                    }else{
                        mInboxChatAdapter = new InboxChatAdapter(this, ((Inbox) defaultResponse).getMessages());
                        mRecyclerView.setAdapter(mInboxChatAdapter);
                    }
                }else{
                    // First result, when no adapter exists yet. It builds the adapter, scrolls it
                    // one millisecond later so the list is laid out first, then stores the
                    // returned inbox and sets the title from its type.
                    mInboxChatAdapter = new InboxChatAdapter(this, ((Inbox) defaultResponse).getMessages());
                    mRecyclerView.setAdapter(mInboxChatAdapter);

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mInboxChatAdapter.scroll();
                        }
                    }, 1);
                    // The inbox loaded from the server replaces the one passed in, so later
                    // fetches, sends and the title use it.
                    mInbox = (Inbox) defaultResponse;
                    setTitle();
                }

            }else if(defaultResponse == "Mensagem enviada"){
                // After the send is confirmed, the text still in the box is added to the list
                // locally, then the box is cleared.
                mInboxChatAdapter.addNewMessage(mNewMessageEditText.getText().toString());
                mNewMessageEditText.setText("");
            }
        }
    }

    @Override
    public boolean onServiceFailure(String action, String response, CacheController.CacheType cache) {
        // Failures get no handling here and are reported back as not consumed.
        return false;
    }

    /**
     * A type equal to FALE_BEM gives the speak-well title, and any other non-null type gives the
     * speak-bad title. The result goes both to the header and to mTitle, so changeToolbar can set
     * it again later.
     */
    public void setTitle(){
        if(mInbox != null && mInbox.getType() != null){
            ((HomeActivity) getActivity()).setHeaderTitle(getString(mInbox.getType().equals("FALE_BEM")?R.string.speak_well:R.string.speak_bad));
            mTitle = getString(mInbox.getType().equals("FALE_BEM")?R.string.speak_well:R.string.speak_bad);
        }
    }


}

/*
 * Shows one chat thread with another user and lets the user send, retry and delete messages in it.
 * onCreate reads the starting message, action and push flag from the arguments; onActivityCreated
 * then fetches the full message first (push case), loads the thread directly, or starts empty for
 * a new message, and separately fetches the linked ad. Outgoing messages are added to the adapter
 * at once with a sending flag and updated when the server answers; long-pressing a row opens a
 * retry or delete dialog. The message and ad fields are shared by these callbacks and decide
 * whether the view-ad and call menu items are visible.
 */
package com.sellano.android.racingjunk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.adapter.MessageAdapter;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Message;
import com.sellano.android.racingjunk.dialog.MessageOptionsListDialogFragment;
import com.sellano.android.racingjunk.util.Navigator;

import java.util.List;

public class ConversationFragment extends RacingJunkFragment implements AdapterView.OnItemLongClickListener{
    private ListView listView;
    private MessageAdapter adapter;
    private ImageButton buttonSend;
    private EditText textMessage;
    /**
     * Reference message for the thread: its from-user is the other party and the recipient of
     * replies, and its ad id drives the ad lookup. doViewMessage replaces it with the server copy.
     */
    private Message message;
    /**
     * Starts as an empty placeholder from onCreate and is replaced when doViewAd succeeds; its
     * phone number decides whether the call item shows.
     */
    private Ad ad;
    /**
     * When this equals "create_new_message", onActivityCreated loads no thread.
     */
    private String action;
    private MenuItem menuViewAd,menuCall;
    /**
     * Cleared after the first successful thread load, so later loads do not fetch the ad again.
     */
    private boolean isFromPushNotification = false;

    /**
     * Keeps the send button enabled only while the field has text, and scrolls to the newest
     * message on every edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before each edit, including the setText("") in sendMessage, so the list is at
            // the bottom when the field is cleared.
            focusLastMessage();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field disables send; sendMessage also disables the button directly, and its
            // clearing of the field keeps it disabled.
            if (textMessage.getText().length() > 0) {
                buttonSend.setEnabled(true);
            } else {
                buttonSend.setEnabled(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no message is passed, an empty Message is used so later getFromUserId and getAdId
        // calls still have an object.
        message = (Message) getArguments().getSerializable("message");
        action = getArguments().getString("action");
        isFromPushNotification = (getArguments()!=null)?getArguments().getBoolean("FromPushNotification"):false;
        if (message == null) {
            message = new Message();
        }

        // On a fresh instance ad is null here, so this makes a placeholder that stays until
        // doViewAd returns.
        if(ad == null){
            ad = new Ad();
        }
        setupScreenForGoogleAnalytics("Chat");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, null);
        listView = (ListView) view.findViewById(android.R.id.list);
        buttonSend = (ImageButton) view.findViewById(R.id.imgSend);
        textMessage = (EditText) view.findViewById(R.id.edtextMessage);
        // The watcher is attached here, before onActivityCreated creates the adapter that
        // focusLastMessage reads.
        textMessage.addTextChangedListener(textWatcher);

        return view;
    }

    private void focusLastMessage() {
        // Selects the last row; with 5 messages this is position 4.
        listView.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built with the other party's user id taken from message.
        adapter = new MessageAdapter(getActivity(), message.getFromUserId());
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        // Push case: fetch the full message, then the thread. New-message action: load nothing.
        // Otherwise load the thread straight away.
        if(isFromPushNotification){
            doViewMessage();
        }else if (!"create_new_message".equals(action)) {
            doLoadMessages();
        }
        // The ad is looked up only when the starting message carries an ad id above 0.
        if(message.getAdId() > 0){
            doViewAd();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, even for items not handled here.
        switch (item.getItemId()) {
            case R.id.action_call:
                // Calling is offered only once the fetched ad has a phone number.
                if(!TextUtils.isEmpty(ad.getPhoneNumber()))
                    showConfirmCallNumberDialog(ad.getPhoneNumber());
                break;
            case R.id.action_view_ad:
                // Opens ad details with an Ad built only from the message's ad id.
                if(message.getAdId()>0)
                    Navigator.showAdDetailsView(getActivity(), 0, new Ad(message.getAdId()));
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Stores the menu items and syncs their visibility; the update methods ignore null items, so
     * calls made before this are harmless.
     */
    public boolean onOptionsMenuCreated(Menu menu) {
        menuViewAd = menu.findItem(R.id.action_view_ad);
        menuCall = menu.findItem(R.id.action_call);
        updateViewAdMenuButton();
        updateCallMenuButton();
        return true;
    }

    /**
     * Replaces all rows, then scrolls so the last message is visible.
     */
    private void setListItems(final List<Message> items) {
        adapter.setItems(items);
        focusLastMessage();
    }

    @Override
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.imgSend:
                sendMessage();
                break;
            default:
                break;
        }
    }

    /**
     * Optimistic send: the message is shown first as sending, and its row is updated when the
     * request answers.
     */
    private void sendMessage() {
        hideKeyboard(textMessage);
        buttonSend.setEnabled(false);
        String body = textMessage.getText().toString();
        textMessage.setText("");
        // create the outgoing message
        final Message message = new Message();
        message.setDateTime(System.currentTimeMillis());
        // The timestamp serves as a temporary id, e.g. 1700000000000; doSendMessage swaps in the
        // server id on success, and deleteById uses whichever id is current.
        message.setId(message.getDateTime()); // use the date time as the temporary message id
        message.setBody(body);
        message.setSending(true);
        message.setSendingFailed(false);
        // The reply goes to the other party, the from-user of the reference message.
        message.setToUserId(this.message.getFromUserId());
        message.setToUsername(this.message.getFromUsername());
        message.setAdId(this.message.getAdId());
        // The thread subject is preferred; otherwise the ad title is used, which is the
        // placeholder's until doViewAd succeeds.
        if(!TextUtils.isEmpty(this.message.getSubject())){
            message.setSubject(this.message.getSubject());
        }
        else if(this.ad!=null){
            message.setSubject(this.ad.getTitle());
        }
        // Added before the request so the row appears immediately with its sending state.
        adapter.add(message);
        adapter.notifyDataSetChanged();
        focusLastMessage();
        doSendMessage(message);
    }

    /**
     * Both outcomes clear the sending flag; only failure sets sendingFailed, which makes
     * long-press offer retry and delete.
     */
    private void onSendComplete(Message message, boolean isSendSuccess) {
        if (isSendSuccess) {
            message.setSending(false);
            adapter.notifyDataSetChanged();
        } else {
            message.setSending(false);
            message.setSendingFailed(true);
            adapter.notifyDataSetChanged();
        }
    }

    private void doSendMessage(final Message message) {
        ServerRequestFactory requestFactory = new ServerRequestFactory();
        // User and ad ids are narrowed to int by cast for the request.
        ServerRequest<Message> params = requestFactory.makeSendMessageRequest((int) message.getToUserId(), message.getSubject(), message.getBody(), (int)message.getAdId());
        doApiCall(new Callback<Message>() {
            @Override
            public void onSuccess(String requestId, ServerResponse<Message> response) {
                Message newMessage = response.getResultData();
                // The server id is copied onto the local object even when the fragment is no
                // longer active; only the UI update is guarded.
                message.setId(newMessage.getId());
                if (isActive()) {
                    onSendComplete(message, true);
                }
            }

            @Override
            public void onError(String requestId, List<ServerResponse.ResultError> errors) {
                // Unlike onSuccess, this path updates the row and shows the toast without checking
                // isActive.
                onSendComplete(message, false);
                StringBuilder builder = new StringBuilder();
                // Joins every error message, one per line, into a single toast.
                for (ServerResponse.ResultError resultError : errors) {
                    builder.append(resultError.getErrorMessage()).append("\n");
                }
                showToastMessage(builder.toString());
            }
        }, params, false);
    }

    private void doLoadMessages() {
        ServerRequestFactory requestFactory = new ServerRequestFactory();
        // Fetches the thread with the reference message's from-user, passing 0, 100 and "asc" to
        // the request factory.
        ServerRequest<List<Message>> request = requestFactory.makeListMessageThreadByUserRequest(message.getFromUserId(), 0, 100, "asc");
        doApiCall(new Callback<List<Message>>() {
            @Override
            public void onSuccess(String requestId, ServerResponse<List<Message>> response) {
                if (isActive()) {
                    List<Message> messages = response.getResultData();

                    setListItems(messages);
                    // In the push case the ad is fetched here, once the full message from
                    // doViewMessage is known.
                    if (isFromPushNotification && message.getAdId() > 0) {
                        doViewAd();
                    }
                    isFromPushNotification = false;
                }
            }

            @Override
            public void onError(String requestId, List<ServerResponse.ResultError> errors) {
                showResponseErrorsDialog(errors);
            }
        }, request, true);
    }

    private void  doViewMessage(){
        ServerRequestFactory requestFactory = new ServerRequestFactory();
        ServerRequest<Message> request = requestFactory.makeViewMessageRequest(message.getId());

        doApiCall(new Callback<Message>() {
            @Override
            public void onSuccess(String requestId, ServerResponse<Message> response) {
                if (isActive()) {
                    // The partial message from the arguments is replaced, and the adapter is
                    // rebuilt because its user id came from that partial message.
                    message = response.getResultData();
                    updateViewAdMenuButton();
                    adapter = new MessageAdapter(getActivity(), message.getFromUserId());
                    listView.setAdapter(adapter);
                    // The thread is loaded only after the full message arrives, so its from-user
                    // id is the right one.
                    doLoadMessages();
                }
            }

            @Override
            public void onError(String requestId, List<ServerResponse.ResultError> errors) {
                showResponseErrorsDialog(errors);
            }
        }, request, true);
    }

    private void doViewAd(){
        ServerRequestFactory requestFactory = new ServerRequestFactory();
        ServerRequest<Ad> request = requestFactory.makeViewAdRequest(message.getAdId());

        doApiCall(new Callback<Ad>() {
            @Override
            public void onSuccess(String requestId, ServerResponse<Ad> response) {
                // The ad is stored even when inactive; only the menu update needs the fragment
                // active.
                ad = response.getResultData();
                if (isActive()) {
                    updateCallMenuButton();
                }
            }

            @Override
            public void onError(String requestId, List<ServerResponse.ResultError> errors) {
                if (isActive()) {
                    // A failed ad lookup sets the ad id to 0, which hides view-ad and makes later
                    // sends carry ad id 0.
                    message.setAdId(0);
                    updateViewAdMenuButton();
                }
            }
        }, request, true);
    }

    /**
     * The deleting flag is cleared either way; only a successful delete removes the row.
     */
    private void onDeleteComplete(Message message,boolean isDeletedSuccessful){
        if(isDeletedSuccessful){
            message.setDeleting(false);
            adapter.deleteById(message.getId());
            adapter.notifyDataSetChanged();
        }
        else{
            message.setDeleting(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes false as the last doApiCall argument, as doSendMessage does, while the load and view
     * calls pass true.
     */
    private void doDeleteMessage(final Message message){
        ServerRequestFactory requestFactory = new ServerRequestFactory();
        ServerRequest<Boolean> params = requestFactory.makeDeleteMessageRequest(message.getId());
        doApiCall(new Callback<Boolean>() {
            @Override
            public void onSuccess(String requestId, ServerResponse<Boolean> response) {
                if(isActive()){
                    onDeleteComplete(message, true);
                }
            }

            @Override
            public void onError(String requestId, List<ServerResponse.ResultError> errors) {
                if(isActive()){
                    onDeleteComplete(message, false);
                    showResponseErrorsDialog(errors);
                }
            }
        }, params, false);
    }


    /**
     * dialogListId picks the option array, and the clicked index is its position: failed messages
     * map 0 to retry and 1 to delete, sent messages map 0 to delete.
     */
    private void showMessageOptionDialog(final Message message,int dialogListId,final boolean isSendingFailed){
        MessageOptionsListDialogFragment dialog = MessageOptionsListDialogFragment.newInstance(dialogListId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                if(isSendingFailed){
                    switch(item){
                        case 0: //Retry
                            // Retry resends the same object, so the existing row changes state
                            // instead of a new row being added.
                            message.setSending(true);
                            message.setSendingFailed(false);
                            adapter.notifyDataSetChanged();
                            doSendMessage(message);
                            break;
                        case 1: //Delete
                            // A failed message is removed locally only; no delete request is sent.
                            adapter.deleteById(message.getId());
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
                else{
                    hideKeyboard(textMessage);
                    switch(item){
                        case 0:
                           // The row shows the deleting state until doDeleteMessage answers.
                           message.setDeleting(true);
                            adapter.notifyDataSetChanged();
                            doDeleteMessage(message);
                            break;
                    }
                }
            }
        }, false);
        dialog.show(getActivity()
                .getSupportFragmentManager(), "message_options_dialog");
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The sendingFailed flag chooses between the two option lists.
        Message message = (Message) adapterView.getItemAtPosition(position);
        //menu options if the message sending fails
        if(message.isSendingFailed()){
            showMessageOptionDialog(message, R.array.arrayFailedMessageOptions,true);
        }
        //menu options if the message is successfully sent
        else{
            showMessageOptionDialog(message, R.array.arrayMessageOptions,false);
        }

        // Returns false, so the long press is reported as not consumed.
        return false;
    }

    /**
     * View-ad shows only while the current message has an ad id above 0.
     */
    private void updateViewAdMenuButton(){
        if(menuViewAd!=null){
            if(message != null && message.getAdId()>0){
                menuViewAd.setVisible(true);
            }
            else{
                menuViewAd.setVisible(false);
            }
        }
    }

    /**
     * Call shows only after a fetched ad has a non-empty phone number.
     */
    private void updateCallMenuButton(){
        if(menuCall!=null){
            if(ad != null && !TextUtils.isEmpty(ad.getPhoneNumber())){
                menuCall.setVisible(true);
            }
            else{
                menuCall.setVisible(false);
            }
        }
    }
}

/*
 * Hosts one ConversationFragment in the activity's content area and builds its arguments from the
 * launching intent: the intent action, an optional serialized Message and a push-notification
 * flag. The other party's name is taken from the message (sender first, recipient if the sender is
 * empty), or else from a "username" extra, and is shown upper-cased as the title. Button clicks,
 * menu creation and any menu item other than Up are forwarded to the fragment, so those calls rely
 * on onCreate having created it first.
 */
package com.sellano.android.racingjunk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.Message;
import com.sellano.android.racingjunk.fragment.ConversationFragment;
import com.sellano.android.racingjunk.util.Navigator;

/**
 * This is a fragment container to show message history (AKA Conversation) between current user and other user
 *
 */

public class Conversation extends FragmentActivity {

	private Message message;
	private String username;
	private String action;
	private ConversationFragment fragment;
	private boolean isFromPushNotification = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        getActionBar().setDisplayHomeAsUpEnabled(true);
		
		action = getIntent().getAction();
		
		message = (Message)getIntent().getSerializableExtra("message");
		
		if(message != null){
			
			// Get the username of the message conversation
			if(!TextUtils.isEmpty(message.getFromUsername())) {
				// Example: a message with an empty sender and recipient "bob" gives the title
				// "BOB".
				username = message.getFromUsername();
			}else {
				username = message.getToUsername();
			}

		}else{
			// With no message, the name comes only from the extra; if that is also missing,
			// username stays null and the title is left unchanged.
			username = getIntent().getStringExtra("username");
		}
		
		// Check if user came from Push Notification
		isFromPushNotification = getIntent().getBooleanExtra("FromPushNotification", false);
		
		
		if(username != null) {
			getActionBar().setTitle(username.toUpperCase());
		}
		
		// A fragment restored after a recreation is kept, so only a first start adds a new one.
		fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if(fragment == null) {
			fragment = new ConversationFragment();
			
			Bundle args = new Bundle();
			args.putString("action", action);
			// The message can be null here when the conversation was opened by username alone; the
			// fragment receives the null as is.
			args.putSerializable("message", message);
			args.putBoolean("FromPushNotification", isFromPushNotification);
			
			fragment.setArguments(args);
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, fragment);
			ft.commit();
		}
	}

	public void onClickView(View view) {
		fragment.onClickView(view);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.conversation, menu);
		fragment.onOptionsMenuCreated(menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled;
		
		switch(item.getItemId()){
		case android.R.id.home:
			// When opened from a push notification, the home view is started before this activity
			// finishes, so Up leads there; the flag is cleared first.
			if(isFromPushNotification){
				isFromPushNotification = false;
				Navigator.showHomeView(this);
			}
			finish();
			handled = true;
			break;
			
		default:
			// The fragment's return value becomes this method's result for every item other than
			// Up.
			handled = fragment.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	
	} // end of onOptionsItemSelected()

	
}

/*
 * Routes a tapped push notification to the right screen and then closes without showing a layout.
 * The type and ids come from static getters on GcmIntentService, not from this activity's intent.
 * An "ad" type opens AdDetails for a signed-in user and Login otherwise, and a "message" type
 * opens Conversation or Login. Each target receives the item plus a FromPushNotification flag. Any
 * other type starts nothing, and the activity simply finishes.
 */
package com.sellano.android.racingjunk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Message;
import com.sellano.android.racingjunk.gcm.GcmIntentService;
import com.sellano.android.racingjunk.util.PersistenceManager;

public class PushNotification extends Activity {
	
	private static final String AD_TYPE = "ad";
	private static final String MESSAGE_TYPE = "message";
	private Ad ad;
	private Message message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String type = GcmIntentService.getType();
		long adId = GcmIntentService.getAdId();
		long messageId = GcmIntentService.getMessageId();
		Intent activityIntent = null;

		PersistenceManager preferenceManager = PersistenceManager.getInstance();

		if (type.equals(AD_TYPE)) {
			// Only the id is set on the Ad; the target screen receives nothing else about it.
			ad = new Ad(adId);
			if (preferenceManager.isLoggedIn()) {
				activityIntent = new Intent(this, AdDetails.class);
				activityIntent.putExtra("ad", ad);
				activityIntent.putExtra("FromPushNotification", true);
			} else {
				activityIntent = new Intent(this, Login.class);
				activityIntent.putExtra("ad", ad);
				activityIntent.putExtra("FromPushNotification", true);
			}
			// CLEAR_TOP reuses an existing instance of the target in the task and removes the
			// activities above it.
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(activityIntent);

		} else if (type.equals(MESSAGE_TYPE)) {
			message = new Message();
			message.setId(messageId);

			if (preferenceManager.isLoggedIn()) {
				activityIntent = new Intent(this, Conversation.class);
				activityIntent.setAction("view_conversation");
				activityIntent.putExtra("message", message);
				activityIntent.putExtra("FromPushNotification", true);
			} else {
				activityIntent = new Intent(this, Login.class);
				activityIntent.putExtra("message", message);
				activityIntent.putExtra("FromPushNotification", true);
			}
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(activityIntent);
		}

		finish();

	}

}

/*
 * Robolectric tests for messaging: the inbox in Home's messages section, the Conversation screen
 * with sending, retry and delete, system messages shown in WebContent, and a GCM push carried
 * through GcmIntentService, its notification and PushNotification. Accounts and messages are
 * seeded through rpc calls, the inbox is opened from drawer row 4, and results are checked both in
 * the adapters and in the stub server's store. The private helpers pick Message rows by predicate,
 * type and send replies, and choose from the long-press options dialog.
 */
package com.sellano.android.racingjunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellano.android.racingjunk.activity.AdDetails;
import com.sellano.android.racingjunk.activity.Conversation;
import com.sellano.android.racingjunk.activity.Home;
import com.sellano.android.racingjunk.activity.Login;
import com.sellano.android.racingjunk.activity.PushNotification;
import com.sellano.android.racingjunk.activity.WebContent;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Amobee;
import com.sellano.android.racingjunk.data.Message;
import com.sellano.android.racingjunk.data.RjIntent;
import com.sellano.android.racingjunk.gcm.GcmIntentService;
import com.sellano.android.racingjunk.util.PersistenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stub.Store;

/** Inbox, send, system message, push. */
public class MessagesTest extends AppTestCase {

	@Test
	public void inboxLoadsMoreWithoutRepeatsAndOpeningAThreadMarksItRead() {
		signup("reader", "secret99");
		int myId = server.store.userByName("reader").id;
		// Each of 22 peers sends one message, and the returned ids are kept to compare with what
		// the inbox ends up listing.
		Set<Long> sent = new HashSet<>();
		for (int i = 0; i < 22; i++) {
			String peer = signup("peer" + i, "secret99");
			sent.add(rpc("RJApi.send_message", peer, "to_user_id", myId, "subject", "Part " + i, "body", "Hi " + i,
					"ad_id", 0).getAsJsonObject().get("id").getAsLong());
		}
		ListView inbox = openInbox(loginThroughApp("reader", "secret99"));
		// The first page holds 20 of the 22.
		waitUntil(() -> messages(inbox).size() == 20);

		// The footer sits after the rows, at the adapter's last position; the click goes through
		// the list's item listener with no view.
		inbox.performItemClick(null, inbox.getAdapter().getCount() - 1, 0); // the load-more footer
		// Waiting for at least 22 and then asserting exactly 22 makes an over-long list show up as
		// a count mismatch.
		waitUntil(() -> messages(inbox).size() >= 22);
		assertEquals(22, messages(inbox).size());
		// Equal id sets together with the exact count mean the second page added the two missing
		// messages and repeated none.
		assertEquals(sent, messages(inbox).stream().map(Message::getId).collect(Collectors.toSet()));

		// The top row's name is drawn with one StyleSpan while it is unread, per the assert below.
		Message first = messages(inbox).get(0);
		TextView name = inbox.getAdapter().getView(0, null, inbox).findViewById(R.id.text_username);
		assertEquals(1, ((Spanned) name.getText()).getSpans(0, name.length(), StyleSpan.class).length); // unread: bold
		// Matched by identity, so the click lands on the row read above.
		clickRow(inbox, m -> m == first);
		// Opening the thread marks the message read in the store.
		waitUntil(() -> server.store.messages.get(first.getId()).read);
		// The inbox list's context is the Home activity, which started the Conversation.
		Conversation conversation = startNext((Home) inbox.getContext(), Conversation.class);
		ListView thread = conversation.findViewById(android.R.id.list);
		waitUntil(() -> thread.getAdapter().getCount() == 1);
		// The thread shows the one message, with the same body.
		assertEquals(first.getBody(), ((Message) thread.getAdapter().getItem(0)).getBody());
	}

	@Test
	public void theInboxAdRowRecycledForAnAdHoldsOnePlaceholder() {
		signup("reader", "secret99");
		String peer = signup("peer", "secret99");
		rpc("RJApi.send_message", peer, "to_user_id", server.store.userByName("reader").id, "subject", "Part",
				"body", "Hi", "ad_id", 0);
		ListView inbox = openInbox(loginThroughApp("reader", "secret99"));
		waitUntil(() -> messages(inbox).size() == 1);
		// Position 1, right after the only message, holds the ad placeholder item rather than a
		// message.
		assertTrue(inbox.getAdapter().getItem(1) instanceof Amobee);
		ViewGroup row = (ViewGroup) inbox.getAdapter().getView(1, null, inbox);
		// Passing the row back as convert view returns the same view, so it is reused.
		assertEquals(row, inbox.getAdapter().getView(1, row, inbox));
		// Reuse must not add a second child: the row still holds just one.
		assertEquals(1, row.getChildCount());
	}

	@Test
	public void replyReachesTheOtherAccountAndADeletedReplyIsGone() {
		String buyer = signup("buyer", "secret99");
		signup("seller", "secret99");
		int sellerId = server.store.userByName("seller").id;
		rpc("RJApi.send_message", buyer, "to_user_id", sellerId, "subject", "Frame", "body", "Still for sale?", "ad_id", 0);
		ListView inbox = openInbox(loginThroughApp("seller", "secret99"));
		waitUntil(() -> messages(inbox).size() == 1);
		clickRow(inbox, m -> true);
		Conversation conversation = startNext((Home) inbox.getContext(), Conversation.class);
		ListView thread = conversation.findViewById(android.R.id.list);
		waitUntil(() -> thread.getAdapter().getCount() == 1);

		// send() returns the row it appended; isSending turns false when the send completes.
		Message reply = send(conversation, "Yes it is");
		waitUntil(() -> !reply.isSending());
		assertFalse(reply.isSendingFailed());
		Store.Message stored = server.store.messages.get(reply.getId());
		// Listed by the buyer in ascending order, the thread's first entry is the original and the
		// second the reply.
		assertEquals("Yes it is", array(rpc("RJApi.list_message_thread_by_user", buyer, "user_id", sellerId,
				"offset", 0, "limit", 100, "ordering", "asc")).get(1).getAsJsonObject().get("body").getAsString());

		// Row 1 is the reply and option 0 deletes it; the thread falls back to its one message.
		chooseOption(conversation, thread, 1, 0); // long-press the reply: delete
		waitUntil(() -> thread.getAdapter().getCount() == 1);
		// The record fetched before the delete is no longer visible to the seller.
		assertFalse(stored.visibleTo(sellerId));
	}

	@Test
	public void aRestoredConversationShowsOneThreadAndSends() {
		String buyer = signup("buyer", "secret99");
		signup("seller", "secret99");
		rpc("RJApi.send_message", buyer, "to_user_id", server.store.userByName("seller").id, "subject", "Frame",
				"body", "Still for sale?", "ad_id", 0);
		ListView inbox = openInbox(loginThroughApp("seller", "secret99"));
		waitUntil(() -> messages(inbox).size() == 1);
		clickRow(inbox, m -> true);
		Conversation conversation = restore(startNext((Home) inbox.getContext(), Conversation.class));
		// getFragments may hold null entries, so nulls are filtered before counting; exactly one
		// fragment must remain after restore().
		assertEquals(1, conversation.getSupportFragmentManager().getFragments().stream().filter(f -> f != null).count());
		// Sending from the restored screen still succeeds.
		Message reply = send(conversation, "Yes it is");
		waitUntil(() -> !reply.isSending());
		assertFalse(reply.isSendingFailed());
	}

	@Test
	public void sendMessageFromAnAdGoesToTheSellerAndAFailedSendCanBeRetried() {
		String seller = signup("seller", "secret99");
		long adId = postAd(seller, 2, "Race trailer", 4500, "93650");
		signup("buyer", "secret99");
		Home home = loginThroughApp("buyer", "secret99");
		// AdDetails gets only the ad id wrapped in an Ad; the wait below holds until the details
		// are loaded and the title is shown.
		Intent intent = new Intent(home, AdDetails.class).putExtra(RjIntent.EXTRA_AD, new Ad(adId));
		AdDetails details = start(AdDetails.class, intent);
		waitUntil(() -> ((TextView) details.findViewById(R.id.textDetailsTitle)).getText().toString().contains("Race trailer"));
		// Send message starts a Conversation from the details screen.
		click(details, R.id.buttonSendMessage);
		Conversation conversation = startNext(details, Conversation.class);
		ListView thread = conversation.findViewById(android.R.id.list);

		Store.User sellerUser = server.store.userByName("seller");
		// Edits to the store are made while holding its lock, so they do not interleave with other
		// code that synchronizes on it.
		synchronized (server.store) {
			server.store.users.remove(sellerUser.id); // the seller is gone while the first try is sent
		}
		Message message = send(conversation, "Is the trailer still there?");
		waitUntil(() -> message.isSendingFailed());
		// The failed try left nothing in the store.
		assertTrue(server.store.messages.isEmpty());
		synchronized (server.store) {
			server.store.users.put(sellerUser.id, sellerUser);
		}

		// Row 0 is the failed message; option 0 retries it, and the same Message object then
		// reports success.
		chooseOption(conversation, thread, 0, 0); // long-press the failed message: retry
		waitUntil(() -> !message.isSending());
		assertFalse(message.isSendingFailed());
		Store.Message stored = server.store.messages.get(message.getId());
		// The retried message reaches the seller, carries the ad's id and takes the ad title as
		// its subject.
		assertEquals(sellerUser.id, stored.toUserId);
		assertEquals(adId, stored.adId);
		assertEquals("Race trailer", stored.subject);
	}

	@Test
	public void systemMessageIsMarkedReadAndOpensItsText() {
		signup("reader", "secret99");
		// The system message is stored for the reader with a title and HTML body; the final
		// argument is passed as it stands.
		Store.SystemMessage system = server.store.addSystemMessage(server.store.userByName("reader").id,
				"Welcome", "<p>Read the rules</p>", true);
		ListView inbox = openInbox(loginThroughApp("reader", "secret99"));
		waitUntil(() -> messages(inbox).size() == 1);
		// Picks the row whose Message reports itself as a system message.
		clickRow(inbox, Message::isSystemMessage);
		waitUntil(() -> system.read);

		WebContent screen = startNext((Home) inbox.getContext(), WebContent.class);
		WebView webView = screen.findViewById(R.id.webview);
		// The HTML body is loaded into the WebView as data, unchanged.
		assertEquals("<p>Read the rules</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
		assertEquals(screen.getString(R.string.title_system_message), screen.getActionBar().getTitle());
	}

	@Test
	public void loginRegistersTheDeviceAndAPushOpensTheConversation() {
		PersistenceManager persistence = PersistenceManager.getInstance();
		// Pushes are allowed before login, and the test expects login to register the device.
		persistence.setAllowPushNotifications(true);
		signup("reader", "secret99");
		int myId = server.store.userByName("reader").id;
		loginThroughApp("reader", "secret99");
		// A device id above 0 means the registration was stored; the store's row ties the device
		// to the reader and to the registration id saved on the phone.
		waitUntil(() -> persistence.getGcmDeviceId() > 0);
		Store.GcmDevice device = server.store.gcmDevices.get(persistence.getGcmDeviceId());
		assertEquals(myId, device.userId);
		assertEquals(persistence.getRegistrationId(), device.registrationId);

		long id = messageFromPeer(myId);
		// PushNotification is built from the notification's own content intent; it finishes at
		// once and starts Conversation for the message.
		PushNotification push = Robolectric.buildActivity(PushNotification.class, pushAbout(id)).setup().get();
		assertTrue(push.isFinishing());
		showsThread(startNext(push, Conversation.class), id);
	}

	@Test
	public void aPushOpenedWhileLoggedOutOpensTheConversationAfterLogin() {
		signup("reader", "secret99");
		// The reader is signed up but never logged in, so PushNotification starts Login.
		long id = messageFromPeer(server.store.userByName("reader").id);
		PushNotification push = Robolectric.buildActivity(PushNotification.class, pushAbout(id)).setup().get();
		Login login = startNext(push, Login.class);
		type(login, R.id.text_username, "reader");
		type(login, R.id.text_password, "secret99");
		click(login, R.id.button_login);
		// After login, Login finishes and starts the Conversation the push asked for.
		waitUntil(() -> login.isFinishing());
		showsThread(startNext(login, Conversation.class), id);
	}

	private long messageFromPeer(int toUserId) {
		// Signs up a sender named peer and returns the id of its message to toUserId; the body is
		// what showsThread expects. Each test calls this at most once.
		String peer = signup("peer", "secret99");
		return rpc("RJApi.send_message", peer, "to_user_id", toUserId, "subject", "Wheels", "body", "Offer: 300",
				"ad_id", 0).getAsJsonObject().get("id").getAsLong();
	}

	/** Delivers a push about the message as GCM would; returns the notification's content intent. */
	private Intent pushAbout(long messageId) {
		Application context = RuntimeEnvironment.getApplication();
		// The intent carries the app's package as both package and category, and message_id as a
		// string.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
				.addCategory(context.getPackageName()).putExtra("type", "message")
				.putExtra("message_id", String.valueOf(messageId)).putExtra("message", "peer sent you a message");
		// The app is granted the GCM send permission so the ordered broadcast reaches the receiver
		// that requires it.
		shadowOf(context).grantPermissions("com.google.android.c2dm.permission.SEND");
		context.sendOrderedBroadcast(gcm, null); // as GCM sends it, holding the receiver's permission
		idle();
		// The receiver must hand the intent on to GcmIntentService; its started-service intent is
		// popped here.
		Intent service = shadowOf(context).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		// The service is built and handleIntent is called directly, so the notification is posted
		// before the lines below read it.
		Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under the service's fixed id.
		Notification notification = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertNotNull(notification);
		assertEquals("peer sent you a message", shadowOf(notification).getContentText().toString());
		// The content intent's saved intent is what a tap would launch; it must target
		// PushNotification.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PushNotification.class.getName(), tap.getComponent().getClassName());
		return tap;
	}

	private void showsThread(Conversation conversation, long messageId) {
		// A Conversation opened from a push carries ACTION_VIEW_CONVERSATION; the thread must show
		// the one message with messageFromPeer's body, and the store must mark it read.
		assertEquals(RjIntent.ACTION_VIEW_CONVERSATION, conversation.getIntent().getAction());
		ListView thread = conversation.findViewById(android.R.id.list);
		waitUntil(() -> thread.getAdapter().getCount() == 1);
		assertEquals("Offer: 300", ((Message) thread.getAdapter().getItem(0)).getBody());
		assertTrue(server.store.messages.get(messageId).read); // view_message
	}

	/** The drawer's messages section. */
	private ListView openInbox(Home home) {
		// Drawer row 4 is messages; the list is found in the fragment now in content_frame.
		drawerRow(home, 4);
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(android.R.id.list);
	}

	private static List<Message> messages(ListView list) {
		List<Message> messages = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// Footer views are subtracted, so the load-more footer at the end is not counted; a null
		// adapter gives an empty list, so polls before loading see zero. Non-message items, such
		// as the ad placeholder, are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			if (adapter.getItem(i) instanceof Message) {
				messages.add((Message) adapter.getItem(i));
			}
		}
		return messages;
	}

	private static void clickRow(ListView list, Predicate<Message> which) {
		// Only Message items are tested; the click passes no view and id 0, and a miss throws
		// AssertionError.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Message && which.test((Message) item)) {
				list.performItemClick(null, i, 0);
				idle();
				return;
			}
		}
		throw new AssertionError("no such row");
	}

	/** Types and sends a reply; returns the row it added. */
	private static Message send(Conversation conversation, String text) {
		ListView thread = conversation.findViewById(android.R.id.list);
		type(conversation, R.id.edtextMessage, text);
		click(conversation, R.id.imgSend);
		// The last adapter row is read right after the send tap and must already hold the text;
		// its sending state is left for the caller to wait on.
		Message row = (Message) thread.getAdapter().getItem(thread.getAdapter().getCount() - 1);
		assertEquals(text, row.getBody());
		return row;
	}

	/** Long-presses a row and picks an entry of its options list. */
	private static void chooseOption(FragmentActivity activity, ListView list, int row, int option) {
		// The long-click listener is called directly with no view and id 0; the choice is then
		// made through the dialog tagged message_options_dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
		idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message_options_dialog");
		shadowOf((AlertDialog) dialog.getDialog()).clickOnItem(option);
		idle();
	}
}

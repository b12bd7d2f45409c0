package com.sellano.android.racingjunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sellano.android.racingjunk.activity.Home;
import com.sellano.android.racingjunk.activity.Login;
import com.sellano.android.racingjunk.util.PersistenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * Runs the app under Robolectric against the replacement server, started on this machine for
 * each test. Helpers make data on the server through its own RJApi calls and drive the app's
 * screens from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	private static final Map<Activity, ActivityController<?>> shown = new HashMap<>();
	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
		System.setProperty("rj.server.url", server.url());
		// The push question of the first start is StartTest's; the other tests start from a later run.
		PersistenceManager.getInstance().setAppFirstRun(false);
	}

	@After
	public void stopServer() {
		server.stop();
		shown.clear();
	}

	/** Calls the server as another client would; returns "result", or fails on an error. */
	protected JsonElement rpc(String method, String accessKey, Object... namedParams) {
		JsonObject answer = rpcAnswer(method, accessKey, namedParams);
		if (answer.has("error") && !answer.get("error").isJsonNull()) {
			fail(method + ": " + answer.get("error"));
		}
		return answer.get("result");
	}

	protected JsonObject rpcAnswer(String method, String accessKey, Object... namedParams) {
		Map<String, Object> params = new LinkedHashMap<>();
		for (int i = 0; i < namedParams.length; i += 2) {
			params.put((String) namedParams[i], namedParams[i + 1]);
		}
		if (accessKey != null) {
			params.put("access_key", accessKey);
		}
		Map<String, Object> request = new LinkedHashMap<>();
		request.put("jsonrpc", "2.0");
		request.put("method", method);
		request.put("params", new Object[] { params });
		request.put("id", method);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(server.url()).openConnection();
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(new Gson().toJson(request).getBytes(StandardCharsets.UTF_8));
			}
			try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
				return JsonParser.parseString(in.useDelimiter("\\A").next()).getAsJsonObject();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Makes an account on the server and returns its access key. */
	protected String signup(String username, String password) {
		rpc("RJApi.signup_buyer", null, "username", username, "email", username + "@mail.example",
				"password", password, "newsletter", false, "third_party", false);
		return rpc("RJApi.get_access_key", null, "username", username, "password", password)
				.getAsJsonObject().get("access_key").getAsString();
	}

	/** Posts an active ad for the account and returns its id. */
	protected long postAd(String accessKey, int categoryId, String title, double price, String zip) {
		return rpc("RJApi.post_ad", accessKey, "category_id", categoryId, "title", title, "subtitle", "",
				"description", title + " for sale", "price", price, "zipcode", zip, "state", "CA", "city", "Fresno",
				"country", "US", "address", "1 Main St", "phone1", "5551234567", "is_trade", false,
				"trade_text", "", "is_new", false, "notes", "", "payment_methods", new int[] { 4 }, "image", null,
				"year", 0, "make_id", 0, "model_id", 0, "submodel_id", 0, "duration", 12)
				.getAsJsonObject().get("ad_id").getAsLong();
	}

	/** Makes the account a club member, through a billing that pays every charge. */
	protected void makeClubMember(String accessKey) {
		server.setBilling((userId, amount, description) -> true);
		rpc("RJApi.upgrade_account_cc", accessKey, "product_id", 1, "credit_card_number", "4111111111111111",
				"card_code", "123", "expiration_date", "2099-01");
	}

	/** Opens the launcher and logs in through the Login screen; returns the Home screen. */
	protected Home loginThroughApp(String username, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.text_username, username);
		type(login, R.id.text_password, password);
		click(login, R.id.button_login);
		waitUntil(() -> login.isFinishing());
		return startNext(login, Home.class);
	}

	/** Taps a row of Home's drawer (0 home, 1 browse, 2 sell, 3 account, 4 messages, last log out). */
	protected static void drawerRow(Home home, int position) {
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// The drawer's rows are set in a posted runnable.
		waitUntil(() -> drawer.getAdapter() != null);
		drawer.performItemClick(null, position, drawer.getAdapter().getItemId(position));
		idle();
	}

	protected static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	protected static DialogFragment dialog(FragmentActivity activity, String tag) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	protected static String message(DialogFragment dialog) {
		return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
	}

	protected static void type(Activity activity, int viewId, String text) {
		((EditText) activity.findViewById(viewId)).setText(text);
		idle();
	}

	protected static void click(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		assertNotNull(view);
		view.performClick();
		idle();
	}

	/** Builds and shows the activity that the given one started last. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		shown.put(controller.get(), controller);
		return controller.get();
	}

	/**
	 * Saves a screen that start showed, destroys it and shows a new one from the saved state, as
	 * Android does when it brings the screen back after stopping the app in the background.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T restore(T activity) {
		Bundle state = new Bundle();
		shown.remove(activity).pause().saveInstanceState(state).stop().destroy();
		ActivityController<T> controller = Robolectric.buildActivity((Class<T>) activity.getClass(),
				activity.getIntent()).setup(state);
		idle();
		shown.put(controller.get(), controller);
		return controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background calls to the server finish and their results reach the main thread. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Moves the clock on too, so that posted layout passes (e.g. a spinner's selection) run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Taps a row twice before the first tap's answer is handled, and lets both answers arrive. */
	protected static void tapTwice(ListView list, int position) {
		// The calls to the server run at once on this thread; their answers wait in the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			list.performItemClick(null, position, list.getItemIdAtPosition(position));
			list.performItemClick(null, position, list.getItemIdAtPosition(position));
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		idle();
	}

	protected static JsonArray array(JsonElement element) {
		return element.getAsJsonArray();
	}
}

/*
 * One instance over one SharedPreferences file: plain values are kept as preferences, and objects
 * such as the user, ads, categories and products as Gson JSON strings under their keys.
 */
package com.sellano.android.racingjunk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Category;
import com.sellano.android.racingjunk.data.Upgrade;
import com.sellano.android.racingjunk.data.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the session, the user's data, the dashboard counts and the app's settings in the shared
 * preferences. init must be called once with the application context before getInstance.
 */
public class PersistenceManager {
	/**
	 * Every instance reads and writes this one preferences file.
	 */
	private static final String PREFERENCES_NAME = "racingjunk";
	/**
	 * The number of recently viewed ads that are kept, newest first.
	 */
	private static final int MAX_RECENTLY_VIEWED_ADS = 10;
	/**
	 * Keys with this prefix belong to the logged in user and are removed by doLogout.
	 */
	private static final String SESSION = "session_";

	/**
	 * This stays null until init runs, and each later init call replaces it.
	 */
	private static PersistenceManager instance;
	private final SharedPreferences preferences;
	private final Gson gson = new Gson();

	private PersistenceManager(Context context) {
		// MODE_PRIVATE keeps the file readable by this app only.
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized void init(Context context) {
		// The application context is stored rather than the caller's, so the singleton does not
		// hold on to an activity.
		instance = new PersistenceManager(context.getApplicationContext());
	}

	public static PersistenceManager getInstance() {
		return instance;
	}

	public boolean isAppFirstRun() {
		// The default of true means a fresh install reports a first run until
		// setAppFirstRun(false) is committed.
		return preferences.getBoolean("app_first_run", true);
	}

	public void setAppFirstRun(boolean firstRun) {
		// Every setter here uses commit, which writes synchronously on the calling thread. Its
		// boolean result is ignored throughout.
		preferences.edit().putBoolean("app_first_run", firstRun).commit();
	}

	public boolean isAllowPushNotifications() {
		return preferences.getBoolean("allow_push_notifications", false);
	}

	public void setAllowPushNotifications(boolean allow) {
		preferences.edit().putBoolean("allow_push_notifications", allow).commit();
	}

	public void doLogin(String accessKey, String userId, String displayName) {
		// The three keys are written in one commit, all with the session prefix so that doLogout
		// clears them. The user id is stored as text and parsed back in getLoggedInUserId.
		preferences.edit().putString(SESSION + "access_key", accessKey)
				.putString(SESSION + "user_id", userId)
				.putString(SESSION + "display_name", displayName).commit();
	}

	public void doLogout() {
		SharedPreferences.Editor editor = preferences.edit();
		// Only keys starting with "session_" are removed. First-run, notifications, location, main
		// categories, top category, sub-category marks and product lists survive logout.
		for (String key : preferences.getAll().keySet()) {
			if (key.startsWith(SESSION)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	public boolean isLoggedIn() {
		// Being logged in depends only on an access key being present, not on the user object or
		// the user id.
		return getAccessKey() != null;
	}

	public String getAccessKey() {
		return preferences.getString(SESSION + "access_key", null);
	}

	public long getLoggedInUserId() {
		String userId = preferences.getString(SESSION + "user_id", null);
		// For example, "42" gives 42, and no stored id gives 0. A non-numeric string makes
		// Long.parseLong throw NumberFormatException.
		return userId == null ? 0 : Long.parseLong(userId);
	}

	public User getLoggedInUser() {
		// This is null until saveUserData runs after login, and null again after doLogout.
		return fromJson(SESSION + "user", User.class);
	}

	public void saveUserData(User user) {
		toJson(SESSION + "user", user);
	}

	public void saveUserGamTargetingInfo(Map<String, String> targetingInfo) {
		toJson(SESSION + "gam_targeting_info", targetingInfo);
	}

	public String getRegistrationId() {
		// When no id is stored the result is an empty string, not null, so callers test for
		// emptiness.
		return preferences.getString(SESSION + "registration_id", "");
	}

	public void setRegistrationId(String registrationId) {
		preferences.edit().putString(SESSION + "registration_id", registrationId).commit();
	}

	public int getGcmDeviceId() {
		return preferences.getInt(SESSION + "gcm_device_id", 0);
	}

	public void setGcmDeviceId(int gcmDeviceId) {
		preferences.edit().putInt(SESSION + "gcm_device_id", gcmDeviceId).commit();
	}

	public int getUnreadMessagesCount() {
		// The dashboard counters default to 0 and, being session keys, reset to 0 on logout.
		return preferences.getInt(SESSION + "unread_messages_count", 0);
	}

	public void setUnreadMessagesCount(int count) {
		preferences.edit().putInt(SESSION + "unread_messages_count", count).commit();
	}

	public int getSavedSearchesCount() {
		return preferences.getInt(SESSION + "saved_searches_count", 0);
	}

	public void setSavedSearchesCount(int count) {
		preferences.edit().putInt(SESSION + "saved_searches_count", count).commit();
	}

	public int getFavoriteAdsCount() {
		return preferences.getInt(SESSION + "favorite_ads_count", 0);
	}

	public void setFavoriteAdsCount(int count) {
		preferences.edit().putInt(SESSION + "favorite_ads_count", count).commit();
	}

	public int getCurrentSellingAdsCount() {
		return preferences.getInt(SESSION + "selling_ads_count", 0);
	}

	public void setCurrentSellingAdsCount(int count) {
		preferences.edit().putInt(SESSION + "selling_ads_count", count).commit();
	}

	public float getLatitude() {
		// The location is not a session key, so it outlives logout; it reads 0 when it was never
		// set.
		return preferences.getFloat("latitude", 0);
	}

	public void setLatitude(float latitude) {
		preferences.edit().putFloat("latitude", latitude).commit();
	}

	public float getLongitude() {
		return preferences.getFloat("longitude", 0);
	}

	public void setLongitude(float longitude) {
		preferences.edit().putFloat("longitude", longitude).commit();
	}

	/**
	 * The ads last opened in the details screen, newest first.
	 */
	public List<Ad> getRecentlyViewedAds() {
		// The anonymous TypeToken subclass carries the generic List<Ad> type, so Gson builds Ad
		// objects rather than maps.
		List<Ad> ads = fromJson(SESSION + "recently_viewed_ads", new TypeToken<List<Ad>>() {}.getType());
		// The result is never null, so addToRecentlyViewedAds can modify it directly.
		return ads == null ? new ArrayList<Ad>() : ads;
	}

	public void addToRecentlyViewedAds(Ad ad) {
		List<Ad> ads = getRecentlyViewedAds();
		// The loop walks backwards so that removing an entry does not skip the next one, and it
		// drops every earlier copy of the same id.
		for (int i = ads.size() - 1; i >= 0; i--) {
			if (ads.get(i).getId() == ad.getId()) {
				ads.remove(i);
			}
		}
		// The ad is inserted at index 0, which keeps the newest first.
		ads.add(0, ad);
		// For example, nine stored ads plus a new id makes ten and nothing is dropped. Ten stored
		// ads plus a new id makes eleven, and the oldest is removed. Reopening an ad already in
		// the list keeps the count unchanged.
		while (ads.size() > MAX_RECENTLY_VIEWED_ADS) {
			ads.remove(ads.size() - 1);
		}
		// The whole list is re-serialized and overwritten on each add.
		toJson(SESSION + "recently_viewed_ads", ads);
	}

	public List<Category> getMainCategories() {
		// Categories are not a session key, so they are kept across logins; the result is empty
		// rather than null when none were saved.
		List<Category> categories = fromJson("main_categories", new TypeToken<List<Category>>() {}.getType());
		return categories == null ? new ArrayList<Category>() : categories;
	}

	public void saveMainCategories(List<Category> categories) {
		toJson("main_categories", categories);
	}

	public void setTopCategoryId(long categoryId) {
		preferences.edit().putLong("top_category_id", categoryId).commit();
	}

	public long getTopCategoryId() {
		return preferences.getLong("top_category_id", 0);
	}

	/**
	 * A category has sub-categories until setHasNoSubCategories marks it.
	 */
	public boolean hasSubCategories(long categoryId) {
		// There is one key per category id, such as "no_sub_categories_7"; when that key is absent
		// the category counts as having sub-categories.
		return !preferences.getBoolean("no_sub_categories_" + categoryId, false);
	}

	public void setHasNoSubCategories(long categoryId) {
		preferences.edit().putBoolean("no_sub_categories_" + categoryId, true).commit();
	}

	public void saveMembershipProducts(List<Upgrade> products) {
		toJson("membership_products", products);
	}

	public Upgrade getMembershipProductBySku(String sku) {
		// This is a linear scan and returns null when no list was saved or no SKU matches. sku
		// must be non-null, since equals is called on it.
		List<Upgrade> products = fromJson("membership_products", new TypeToken<List<Upgrade>>() {}.getType());
		if (products != null) {
			for (Upgrade product : products) {
				if (sku.equals(product.getSku())) {
					return product;
				}
			}
		}
		return null;
	}

	/**
	 * The upgrade products are kept per ad, since an existing ad is offered more of them.
	 */
	public List<Upgrade> getAdUpgradeProducts(Ad ad) {
		// Unlike the other list getters, this one returns null when nothing was saved for the ad.
		return fromJson("ad_upgrade_products_" + ad.getId(), new TypeToken<List<Upgrade>>() {}.getType());
	}

	public void saveAdUpgradeProducts(List<Upgrade> products, Ad ad) {
		toJson("ad_upgrade_products_" + ad.getId(), products);
	}

	private void toJson(String key, Object value) {
		// Gson writes a null value as the JSON text null, which fromJson reads back as null.
		preferences.edit().putString(key, gson.toJson(value)).commit();
	}

	private <T> T fromJson(String key, Type type) {
		String json = preferences.getString(key, null);
		// The result is cast to whatever T the caller expects. Stored text that Gson cannot parse
		// makes it throw rather than return null.
		return json == null ? null : gson.<T>fromJson(json, type);
	}
}

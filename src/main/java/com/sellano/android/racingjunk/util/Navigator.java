/*
 * Static helpers that open each screen of the app with the intent extras its activity reads:
 * the ad, category, query, message or photos that it is to show.
 */
package com.sellano.android.racingjunk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.activity.AdDetails;
import com.sellano.android.racingjunk.activity.Conversation;
import com.sellano.android.racingjunk.activity.Gallery;
import com.sellano.android.racingjunk.activity.Home;
import com.sellano.android.racingjunk.activity.Login;
import com.sellano.android.racingjunk.activity.PhotosFullView;
import com.sellano.android.racingjunk.activity.Register;
import com.sellano.android.racingjunk.activity.SavedSearches;
import com.sellano.android.racingjunk.activity.Search;
import com.sellano.android.racingjunk.activity.SearchResults;
import com.sellano.android.racingjunk.activity.SubCategories;
import com.sellano.android.racingjunk.activity.WebContent;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Category;
import com.sellano.android.racingjunk.data.Image;
import com.sellano.android.racingjunk.data.Message;
import com.sellano.android.racingjunk.data.RjIntent;
import com.sellano.android.racingjunk.data.SearchQuery;

import java.util.ArrayList;

/**
 * Opens the app's screens with the extras that each of them reads.
 */
public class Navigator {
	/**
	 * The radius in miles of an "ads near me" search.
	 */
	private static final int ADS_NEAR_ME_RADIUS = 50;

	/**
	 * Any Context is accepted, and Home is started with no extras.
	 */
	public static void showHomeView(Context context) {
		context.startActivity(new Intent(context, Home.class));
	}

	public static void showLoginView(Activity activity) {
		activity.startActivity(new Intent(activity, Login.class));
	}

	public static void showRegisterView(Activity activity) {
		activity.startActivity(new Intent(activity, Register.class));
	}

	public static void showForgotPasswordView(Activity activity) {
		// The forgot-password page is not shown in the app's WebContent screen; it is a URL from
		// the string resources, opened by whatever app handles ACTION_VIEW for it.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_forgot_password))));
	}

	public static void showBrowseAdsView(Activity activity) {
		// No category extra is sent, unlike showSubCategoriesView, so SubCategories gets neither a
		// category nor an action.
		activity.startActivity(new Intent(activity, SubCategories.class));
	}

	public static void showSubCategoriesView(Activity activity, Category category) {
		Intent intent = new Intent(activity, SubCategories.class);
		intent.putExtra(RjIntent.EXTRA_CATEGORY, category);
		activity.startActivity(intent);
	}

	/**
	 * A category other than the top category that was chosen last is a subcategory.
	 */
	public static void showSubCategoryAdsView(Activity activity, Category category) {
		// This uses the same activity as showSubCategoriesView; setting ACTION_SHOW_ADS is the
		// only difference in the intent, apart from the flag below.
		Intent intent = new Intent(activity, SubCategories.class);
		intent.setAction(SubCategories.ACTION_SHOW_ADS);
		intent.putExtra(RjIntent.EXTRA_CATEGORY, category);
		// The flag compares against the stored top category id. For example, with top id 5,
		// category 5 gives false and category 12 gives true. When no top category was ever saved,
		// getTopCategoryId returns 0, so every category with a non-zero id counts as a
		// subcategory.
		intent.putExtra(RjIntent.EXTRA_IS_SUBCATEGORY, category.getId() != PersistenceManager.getInstance().getTopCategoryId());
		activity.startActivity(intent);
	}

	public static void showAdDetailsView(Activity activity, int requestCode, Ad ad) {
		Intent intent = new Intent(activity, AdDetails.class);
		intent.putExtra(RjIntent.EXTRA_AD, ad);
		// The result comes back to this activity's onActivityResult under the caller's
		// requestCode, so the caller must pick a code it does not use elsewhere.
		activity.startActivityForResult(intent, requestCode);
	}

	public static void showAdPhotosVideosView(Activity activity, Ad ad) {
		Intent intent = new Intent(activity, Gallery.class);
		intent.putExtra(RjIntent.EXTRA_AD, ad);
		activity.startActivity(intent);
	}

	public static void showPhotosFullView(Activity activity, ArrayList<Image> photos, int selectedPosition) {
		Intent intent = new Intent(activity, PhotosFullView.class);
		// The whole photo list and the index to start at travel as two separate extras.
		intent.putExtra(RjIntent.EXTRA_PHOTO_URLS, photos);
		intent.putExtra(RjIntent.EXTRA_SELECTED_POSITION, selectedPosition);
		activity.startActivity(intent);
	}

	/**
	 * Shows a video embed code or page in the in-app web view.
	 */
	public static void showVideoFullView(Fragment fragment, String videoUrl) {
		// The intent is built from the fragment's activity, so the fragment must be attached; it
		// is then started through the fragment itself.
		Intent intent = new Intent(fragment.getActivity(), WebContent.class);
		// The video URL goes in the same HTML-data extra that showSystemMessageView fills with
		// message text.
		intent.putExtra(RjIntent.EXTRA_HTML_DATA, videoUrl);
		fragment.startActivity(intent);
	}

	public static void showSearchView(Activity activity) {
		activity.startActivity(new Intent(activity, Search.class));
	}

	public static void showSearchResultsView(Context context, String queryString) {
		Intent intent = new Intent(context, SearchResults.class);
		// The free-text query is put under the literal key "query", not under EXTRA_SEARCH_QUERY
		// as in the overload below.
		intent.putExtra("query", queryString);
		context.startActivity(intent);
	}

	public static void showSearchResultsView(Context context, SearchQuery searchQuery) {
		Intent intent = new Intent(context, SearchResults.class);
		intent.putExtra(RjIntent.EXTRA_SEARCH_QUERY, searchQuery);
		context.startActivity(intent);
	}

	public static void showAdsNearMeView(Activity activity, String zipCode) {
		// Only the zip code and the 50-mile radius are set; every other filter keeps its
		// SearchQuery default.
		SearchQuery searchQuery = new SearchQuery();
		searchQuery.setFilterZipCode(zipCode);
		searchQuery.setFilterRadius(ADS_NEAR_ME_RADIUS);
		showSearchResultsView(activity, searchQuery);
	}

	public static void showAdsNearMeView(Activity activity, float latitude, float longitude) {
		SearchQuery searchQuery = new SearchQuery();
		// This is the same 50-mile search, centred on coordinates instead of a zip code.
		searchQuery.setLatitude(latitude);
		searchQuery.setLongitude(longitude);
		searchQuery.setFilterRadius(ADS_NEAR_ME_RADIUS);
		showSearchResultsView(activity, searchQuery);
	}

	public static void showSavedSearchesView(Activity activity, int listSize) {
		Intent intent = new Intent(activity, SavedSearches.class);
		// The caller passes the current number of saved searches along as an extra.
		intent.putExtra(RjIntent.EXTRA_LIST_SIZE, listSize);
		activity.startActivity(intent);
	}

	public static void showConversationView(Activity activity, Message message) {
		// An existing message is opened with the action that marks a conversation to view, not a
		// new one.
		showConversation(activity, RjIntent.ACTION_VIEW_CONVERSATION, message);
	}

	/**
	 * Starts a conversation with the seller about the ad.
	 */
	public static void showSendMessageView(Activity activity, Ad ad) {
		Message message = new Message();
		// The seller goes in the "from" fields, so the ad's owner becomes the other party. The ad
		// id and title tie the new thread to the ad.
		message.setFromUserId(ad.getUserId());
		message.setFromUsername(ad.getUsername());
		message.setAdId(ad.getId());
		message.setSubject(ad.getTitle());
		showConversation(activity, RjIntent.ACTION_NEW_MESSAGE, message);
	}

	public static void showCreateNewMessageView(Activity activity, String username, long userId) {
		Message message = new Message();
		// Unlike showSendMessageView, no ad id or subject is set; only the recipient is known.
		message.setFromUserId(userId);
		message.setFromUsername(username);
		showConversation(activity, RjIntent.ACTION_NEW_MESSAGE, message);
	}

	/**
	 * Opens the conversation with the message's other party; the action tells Conversation
	 * whether to load the thread or start a new one.
	 */
	private static void showConversation(Activity activity, String action, Message message) {
		Intent intent = new Intent(activity, Conversation.class);
		intent.setAction(action);
		// The message goes along whole, and Conversation reads the other party and any ad from it.
		intent.putExtra(RjIntent.EXTRA_MESSAGE, message);
		activity.startActivity(intent);
	}

	public static void showSystemMessageView(Activity activity, Message message) {
		Intent intent = new Intent(activity, WebContent.class);
		// The message body is shown as HTML in WebContent under a fixed system-message title.
		intent.putExtra(RjIntent.EXTRA_HTML_DATA, message.getMessage());
		intent.putExtra(RjIntent.EXTRA_ACTIONBAR_TITLE, activity.getString(R.string.title_system_message));
		activity.startActivity(intent);
	}
}

/*
 * Collects string keys for Intent extras, integer request codes and action names as shared
 * constants, plus a static factory for a speech-recognition Intent. The class extends Intent, but
 * here it serves only as a holder for static members.
 */
package com.sellano.android.racingjunk.data;

import android.content.Intent;
import android.speech.RecognizerIntent;

public class RjIntent extends Intent {
	/**
	 * Extra keys are plain strings, and the sender and receiver must use the same constant.
	 * EXTRA_FROM_PUSH_NOTIFICATION is mixed case with no underscore, unlike the rest, so its
	 * literal value must be kept exactly as is.
	 */
	public static final String EXTRA_USERNAME = "username";
	public static final String EXTRA_USERID = "userid";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_AD_ID = "ad_id";
	public static final String EXTRA_AD = "ad";
	public static final String EXTRA_USER = "user";
	public static final String EXTRA_PHOTO = "photo";
	public static final String EXTRA_PHOTOS = "photos";
	public static final String EXTRA_VIDEO_URLS = "video_urls";
	public static final String EXTRA_PHOTO_URLS = "photo_urls";
	public static final String EXTRA_FOLDER_TYPE = "folder_type";
	public static final String EXTRA_LIST_SIZE = "list_size";
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_IS_SUBCATEGORY = "is_subcategory";
	public static final String EXTRA_SELECTED_POSITION = "selected_position";
	public static final String EXTRA_PAYMENT_PROFILE_ID = "payment_profile_id";
	public static final String EXTRA_CARD_PAYMENT_DATA = "card_payment_data";
	public static final String EXTRA_ACTIONBAR_TITLE = "actionbar_title";
	public static final String EXTRA_MESSAGE_ON_EMPTY = "message_on_empty";
	public static final String EXTRA_SEARCH_QUERY = "search_query";
	public static final String EXTRA_HTML_DATA = "html_data";
	public static final String EXTRA_BUTTON_LABEL = "button_label";
	public static final String EXTRA_BUTTON_IMAGE = "button_image";
	public static final String EXTRA_FROM_PUSH_NOTIFICATION = "FromPushNotification";
	public static final String EXTRA_ACTION = "action";
	/**
	 * The six request codes are all distinct. REQUEST_EDIT_PROFILE_CODE is 100 rather than part of
	 * the 1000 to 1004 run, so any new code must avoid all six values.
	 */
	public static final int REQUEST_POST_ON_FACEBOOK = 1000;
	public static final int REQUEST_POST_ON_TWITTER = 1001;
	public static final int REQUEST_PICK_PAYMENT_PROFILE_ID = 1002;
	public static final int REQUEST_CREATE_PAYMENT_PROFILE = 1003;
	public static final int REQUEST_EDIT_PROFILE_CODE = 100;
	public static final int REQUEST_GET_CARD_PAYMENT_DATA = 1004;
	/**
	 * Action names are short unprefixed strings, unlike the platform's package-qualified actions.
	 */
	public static final String ACTION_GET_CARD_PAYMENT_DATA = "get_card_payment_data";
	public static final String ACTION_NEW_MESSAGE = "create_new_message";
	public static final String ACTION_VIEW_CONVERSATION = "view_conversation";

	/**
	 * Builds a speech-recognition intent for free-form speech in the language "en-US".
	 */
	public static Intent createLanguageRecognizerIntent() {
		// Returns a plain Intent, not an RjIntent. The free-form model means the recognizer is not
		// limited to a fixed grammar.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");

		return intent;
	}
}

/*
 * Base class for API calls. A subclass builds a ServerRequest in makeServerRequest, and once the
 * response body is in, checkErrors turns the raw text into a JSONObject and records any problem on
 * the ServerResponse instead of throwing. The protected parse helpers then map JSON objects onto
 * the data classes. parseAd hands its nested arrays to parseImages, parsePaymentMethods,
 * parseReposts and parseDescriptionEdits, and parseAds runs parseAd over an array and filters the
 * results by ad type. Every field copy is guarded by isNull, which is true for both a missing key
 * and a JSON null, so fields the server leaves out keep the target object's defaults.
 * convertToSimpleJsonString goes the other way and writes ads out as a compact JSON array. The
 * class has no instance fields, so the helpers share no state between calls.
 */
package com.sellano.android.racingjunk.api.method;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.DescriptionEdit;
import com.sellano.android.racingjunk.data.Image;
import com.sellano.android.racingjunk.data.Message;
import com.sellano.android.racingjunk.data.Reposts;
import com.sellano.android.racingjunk.data.SearchQuery;
import com.sellano.android.racingjunk.data.Upgrade;
import com.sellano.android.racingjunk.data.User;
import com.sellano.android.racingjunk.util.JsonHelper;
import com.sellano.android.racingjunk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the result type carried by the ServerRequest and ServerResponse pair. A subclass supplies
 * makeServerRequest and uses the helpers below to check and decode the response.
 */
public abstract class RjApiMethod<T> {

	/**
	 * Negative codes for problems found on the client side, reported through
	 * ServerResponse.ResultError. -1 marks an empty body or a Gson syntax error. -2 marks any
	 * JSONException raised while reading the body.
	 */
	public static final int ERROR_PARSING_JSON_OBJECT = -2;
	public static final int ERROR_INVALID_JSON_RESPONSE = -1;
	/**
	 * Values compared against Ad.getType(). parseAds uses only the sold, deleted and expired
	 * strings, to drop those ads.
	 */
	public static final String AD_TYPE_LIFETIME = "lifetime";
	public static final String AD_TYPE_SOLD = "sold";
	public static final String AD_TYPE_DELETED = "deleted";
	public static final String AD_TYPE_UNFINISHED = "unfinished";
	public static final String AD_TYPE_EXPIRED = "expired";
	public static final String AD_TYPE_ACTIVE = "active";

	public abstract ServerRequest<T> makeServerRequest();

	/**
	 * Returns the parsed root object, or null when the body is empty or the constructor fails. The
	 * result can be non-null even though an error was added: a server "error" object, or a
	 * malformed one, is recorded after jo is assigned. Callers must therefore check the response's
	 * errors and not only test for null.
	 */
	protected JSONObject checkErrors(ServerRequest<T> request) {
		ServerResponse<T> response = request.getResponse();
		String rawJSON = response.getRawResponse();

		JSONObject jo = null;
		// TextUtils.isEmpty is true for both null and "", so a missing body and a blank body both
		// get error -1.
		if (TextUtils.isEmpty(rawJSON)) {
			response.addError(new ServerResponse.ResultError(ERROR_INVALID_JSON_RESPONSE,
					"Invalid JSON response. null"));
		} else {
			try {
				jo = new JSONObject(rawJSON);

				// A mismatched id is only logged. Parsing goes on and no error is added to the
				// response.
				if (jo.has("id")) {
					String id = jo.getString("id");
					if (!id.equals(request.getId())) {
						Logger.e(this, "Request and response IDs do not match! " + id + "/" + request.getId());
					}
				}

				JSONObject errors = null;
				// isNull treats "error": null the same as a missing key, so a body like
				// {"id":"7","error":null} counts as success.
				if (!jo.isNull("error")) {
					errors = jo.getJSONObject("error");
				}

				// If "error" is not an object, or it lacks "code" or "message", getJSONObject,
				// getInt or getString throws. That lands in the JSONException branch as error -2,
				// while jo is still returned non-null.
				if (errors != null) {
					int code = errors.getInt("code");
					String message = errors.getString("message");
					response.addError(new ServerResponse.ResultError(code, message));
				}

			} catch (JsonSyntaxException e) {
				response.addError(new ServerResponse.ResultError(ERROR_INVALID_JSON_RESPONSE, "Invalid JSON response. "
						+ e.getMessage()));
			} catch (JSONException e) {
				addParseException(response, e);
			}
		}

		return jo;
	}

	/**
	 * Logs the full exception but stores only a generic message under code -2. Any exception type
	 * can be passed in.
	 */
	protected void addParseException(ServerResponse<?> response, Exception e) {
		Logger.e(this, e);
		response.addError(new ServerResponse.ResultError(ERROR_PARSING_JSON_OBJECT, "Error parsing JSON object"));
	}

	/**
	 * Builds a User from each key that is present and non-null. A value of the wrong type makes
	 * getInt or getBoolean throw JSONException, and that aborts the whole parse. org.json coerces
	 * where it can: getInt accepts "42", and getString turns 42 into "42".
	 */
	protected User parseUser(JSONObject userJson) throws JSONException {
		User user = new User();

		if (!userJson.isNull("id")) {
			user.setId(userJson.getInt("id"));
		}
		if (!userJson.isNull("username")) {
			user.setUsername(userJson.getString("username"));
		}
		if (!userJson.isNull("email")) {
			user.setEmailAddress(userJson.getString("email"));
		}
		if (!userJson.isNull("first_name")) {
			user.setFirstname(userJson.getString("first_name"));
		}
		if (!userJson.isNull("last_name")) {
			user.setLastname(userJson.getString("last_name"));
		}
		if (!userJson.isNull("address")) {
			user.setAddress1(userJson.getString("address"));
		}
		if (!userJson.isNull("address2")) {
			user.setAddress2(userJson.getString("address2"));
		}
		if (!userJson.isNull("city")) {
			user.setCity(userJson.getString("city"));
		}
		if (!userJson.isNull("state")) {
			user.setState(userJson.getString("state"));
		}
		if (!userJson.isNull("country")) {
			user.setCountry(userJson.getString("country"));
		}
		if (!userJson.isNull("zip_code")) {
			user.setZipCode(userJson.getString("zip_code"));
		}
		if (!userJson.isNull("phone")) {
			user.setPhoneNumber(userJson.getString("phone"));
		}
		if (!userJson.isNull("get_first_party_emails")) {
			user.setGetFirstPartyEmails(userJson.getBoolean("get_first_party_emails"));
		}
		if (!userJson.isNull("get_third_party_emails")) {
			user.setGetThirdPartyEmails(userJson.getBoolean("get_third_party_emails"));
		}
		if (!userJson.isNull("membership_level_id")) {
			user.setMembershipLevelId(userJson.getInt("membership_level_id"));
		}
		if (!userJson.isNull("membership_level_type")) {
			user.setMembershipLevelType(userJson.getString("membership_level_type"));
		}
		if (!userJson.isNull("membership_expire_date")) {
			// The date string is handed to JsonHelper.parseDate as is. The format is whatever that
			// helper accepts.
			user.setMembershipExpiryDate(JsonHelper.parseDate(userJson.getString("membership_expire_date")));
		}

		if (!userJson.isNull("ad_limit")) {
			user.setAdLimit(userJson.getInt("ad_limit"));
		}
		if (!userJson.isNull("ads_remaining")) {
			user.setAdsRemaining(userJson.getInt("ads_remaining"));
		}

		return user;
	}

	/**
	 * Accepts two overlapping key sets for the same Message fields. Because later assignments
	 * overwrite earlier ones, precedence follows line order. For example, with both user_id=3 and
	 * from_user_id=5, fromUserId ends up as 5.
	 */
	protected List<Message> parseMessages(JSONArray messagesJson) throws JSONException {
		List<Message> messages = new ArrayList<Message>();
		for (int i = 0; i < messagesJson.length(); i++) {
			// Null array entries are skipped, so the list can be shorter than the array. [msg,
			// null, msg] yields 2 messages.
			if (messagesJson.isNull(i)) {
				continue;
			}
			JSONObject messageObj = messagesJson.getJSONObject(i);

			Message message = new Message();

			if (!messageObj.isNull("id")) {
				message.setId(messageObj.getLong("id"));
			}
			if (!messageObj.isNull("user_id")) {
				message.setFromUserId(messageObj.getInt("user_id"));
			}
			if (!messageObj.isNull("username")) {
				message.setFromUsername(messageObj.getString("username"));
			}
			if (!messageObj.isNull("subject")) {
				message.setSubject(messageObj.getString("subject"));
			}
			if (!messageObj.isNull("body")) {
				message.setBody(messageObj.getString("body"));
			}
			if (!messageObj.isNull("from_user_id")) {
				message.setFromUserId(messageObj.getInt("from_user_id"));
			}
			if (!messageObj.isNull("from_user_username")) {
				message.setFromUsername(messageObj.getString("from_user_username"));
			}
			if (!messageObj.isNull("to_user_id")) {
				message.setToUserId(messageObj.getInt("to_user_id"));
			}
			if (!messageObj.isNull("to_user_username")) {
				message.setToUsername(messageObj.getString("to_user_username"));
			}
			// hasToUserRead can be set from three keys: to_user_has_read, then unread, then
			// has_to_user_read. Whichever present key comes last wins.
			if (!messageObj.isNull("to_user_has_read")) {
				message.setHasToUserRead(messageObj.getBoolean("to_user_has_read"));
			}
			if (!messageObj.isNull("creation_date")) {
				message.setDateTime(JsonHelper.parseDate(messageObj.getString("creation_date")));
			}
			if (!messageObj.isNull("start_date")) {
				message.setStartDate(JsonHelper.parseDate(messageObj.getString("start_date")));
			}
			if (!messageObj.isNull("end_date")) {
				message.setEndDate(JsonHelper.parseDate(messageObj.getString("end_date")));
			}
			if (!messageObj.isNull("message")) {
				message.setMessage(messageObj.getString("message"));
			}
			// message_ad_id and member_ad_id both feed adId. member_ad_id is applied later, so it
			// wins when both are present.
			if (!messageObj.isNull("message_ad_id")) {
				message.setAdId(messageObj.getInt("message_ad_id"));
			}
			if (!messageObj.isNull("unread")) {
				message.setHasToUserRead(messageObj.getBoolean("unread"));
			}
			if (!messageObj.isNull("has_to_user_read")) {
				message.setHasToUserRead(messageObj.getBoolean("has_to_user_read"));
			}
			if (!messageObj.isNull("has_html")) {
				message.setHasHtml(messageObj.getBoolean("has_html"));
			}
			if (!messageObj.isNull("member_ad_id")) {
				message.setAdId(messageObj.getInt("member_ad_id"));
			}
			if (!messageObj.isNull("system_message")) {
				message.setSystemMessage(messageObj.getBoolean("system_message"));
			}
			if (!messageObj.isNull("system_message_id")) {
				message.setSystemMessageId(messageObj.getInt("system_message_id"));
			}

			messages.add(message);
		}
		return messages;
	}

	/**
	 * Keeps every ad whose type is not expired, deleted or sold. That includes ads with no type,
	 * because equals on the constant with a null argument is false. Example: entries typed active,
	 * sold, null (the entry itself) and unfinished give 2 ads, active and unfinished.
	 */
	public List<Ad> parseAds(JSONArray adsJson) throws JSONException {
		List<Ad> ads = new ArrayList<Ad>();
		for (int i = 0; i < adsJson.length(); i++) {
			if (adsJson.isNull(i)) {
				continue;
			}
			JSONObject adJson = adsJson.getJSONObject(i);
			Ad ad = parseAd(adJson);
			if (!AD_TYPE_EXPIRED.equals(ad.getType())) {
				if (!AD_TYPE_DELETED.equals(ad.getType())) {
					if (!AD_TYPE_SOLD.equals(ad.getType())) {
						ads.add(ad);
					}
				}
			}
		}
		return ads;
	}

	/**
	 * Emits one map per ad holding id, title, image_url, thumbnail_url, description, user_id and
	 * username, then serializes the list with Gson. An empty list gives "[]". Key order inside
	 * each object follows HashMap iteration, which is unspecified.
	 */
	public static String convertToSimpleJsonString(List<Ad> ads) {
		List<Map<String, String>> productList = new ArrayList<Map<String, String>>();
		for (Ad ad : ads) {
			// raw map: values are a mix of strings and numbers
			Map product = new HashMap();
			product.put("id", ad.getId());
			product.put("title", ad.getTitle());
			product.put("image_url", ad.getImageUrl());
			product.put("thumbnail_url", ad.getThumbnailUrl());
			product.put("description", ad.getDescription());
			product.put("user_id", ad.getUserId());
			product.put("username", ad.getUsername());
			productList.add(product);
		}
		return new Gson().toJson(productList);
	}

	/**
	 * Copies each present, non-null key onto a new Ad. It throws JSONException on the first value
	 * of the wrong type, so one bad field rejects the whole ad, and inside parseAds the whole
	 * array.
	 */
	protected Ad parseAd(JSONObject jo) throws JSONException {
		Ad ad = new Ad();

		if (!jo.isNull("id")) {
			ad.setId(jo.getLong("id"));
		}
		if (!jo.isNull("super_size_image_url")) {
			ad.setSuperSizeImageUrl(jo.getString("super_size_image_url"));
		}
		if (!jo.isNull("thumbnail_url")) {
			ad.setThumbnailUrl(jo.getString("thumbnail_url"));
		}
		if (!jo.isNull("bigger_thumbnail_url")) {
			ad.setBiggerThumbnailUrl(jo.getString("bigger_thumbnail_url"));
		}
		if (!jo.isNull("image_url")) {
			ad.setImageUrl(jo.getString("image_url"));
		}
		if (!jo.isNull("title")) {
			ad.setTitle(jo.getString("title"));
		}
		if (!jo.isNull("subtitle")) {
			ad.setSubtitle(jo.getString("subtitle"));
		}
		if (!jo.isNull("description")) {
			ad.setDescription(jo.getString("description"));
		}
		if (!jo.isNull("type")) {
			ad.setType(jo.getString("type"));
		}
		if (!jo.isNull("address")) {
			ad.setAddress1(jo.getString("address"));
		}
		if (!jo.isNull("state")) {
			ad.setState(jo.getString("state"));
		}
		if (!jo.isNull("city")) {
			ad.setCity(jo.getString("city"));
		}
		if (!jo.isNull("zipcode")) {
			ad.setZipCode(jo.getString("zipcode"));
		}
		if (!jo.isNull("country")) {
			ad.setCountry(jo.getString("country"));
		}
		if (!jo.isNull("category_id")) {
			ad.setCategoryId(jo.getInt("category_id"));
		}
		if (!jo.isNull("category_name")) {
			ad.setCategory(jo.getString("category_name"));
		}
		if (!jo.isNull("is_premiered")) {
			ad.setPremium(jo.getBoolean("is_premiered"));
		}
		if (!jo.isNull("is_featured")) {
			ad.setFeatured(jo.getBoolean("is_featured"));
		}
		if (!jo.isNull("has_movie")) {
			ad.setHasMovie(jo.getBoolean("has_movie"));
		}
		if (!jo.isNull("has_gallery")) {
			ad.setHasGallery(jo.getBoolean("has_gallery"));
		}
		if (!jo.isNull("has_rts")) {
			ad.setHasRunItTillSells(jo.getBoolean("has_rts"));
		}
		if (!jo.isNull("is_bigger")) {
			ad.setBigger(jo.getBoolean("is_bigger"));
		}
		if (!jo.isNull("has_super_size")) {
			ad.setHasSuperSizeImage(jo.getBoolean("has_super_size"));
		}
		if (!jo.isNull("price")) {
			ad.setPrice(jo.getDouble("price"));
		}
		if (!jo.isNull("longitude")) {
			ad.setLongitude(jo.getDouble("longitude"));
		}
		if (!jo.isNull("latitude")) {
			ad.setLatitude(jo.getDouble("latitude"));
		}
		if (!jo.isNull("posted_date")) {
			ad.setDatePosted(JsonHelper.parseDate(jo.getString("posted_date")));
		}
		if (!jo.isNull("bigger_expiration_date")) {
			ad.setBiggerExpiryDate(JsonHelper.parseDate(jo.getString("bigger_expiration_date")));
		}
		if (!jo.isNull("premier_expiration_date")) {
			ad.setPremierExpiryDate(JsonHelper.parseDate(jo.getString("premier_expiration_date")));
		}
		if (!jo.isNull("featured_expiration_date")) {
			ad.setFeaturedExpiryDate(JsonHelper.parseDate(jo.getString("featured_expiration_date")));
		}
		if (!jo.isNull("expiration_date")) {
			ad.setExpiryDate(JsonHelper.parseDate(jo.getString("expiration_date")));
		}
		if (!jo.isNull("image_id")) {
			ad.setImageId(jo.getInt("image_id"));
		}

		// "images" takes priority over "gallery_images". When both are present, gallery_images is
		// ignored.
		if (!jo.isNull("images")) {
			ad.setImageGallery(parseImages(jo.getJSONArray("images")));
		} else if (!jo.isNull("gallery_images")) {
			ad.setImageGallery(parseImages(jo.getJSONArray("gallery_images")));
		}

		if (!jo.isNull("user_id")) {
			ad.setUserId(jo.getInt("user_id"));
		}

		if (!jo.isNull("username")) {
			ad.setUsername(jo.getString("username"));
		}

		if (!jo.isNull("phone1")) {
			ad.setPhoneNumber(jo.getString("phone1"));
		}

		if (!jo.isNull("video_embed")) {
			ad.setVideoUrl(jo.getString("video_embed"));
		}

		// Reads "description" a second time with the same getter, so the value set at the earlier
		// line is simply written again.
		if (!jo.isNull("description")) {
			ad.setDescription(jo.getString("description"));
		}

		if (!jo.isNull("is_trade")) {
			ad.setTradesAccepted(jo.getBoolean("is_trade"));
		}

		if (!jo.isNull("trade_text")) {
			ad.setTradeDetails(jo.getString("trade_text"));
		}

		if (!jo.isNull("is_new")) {
			ad.setNew(jo.getBoolean("is_new"));
		}

		// Stored as a Set, so duplicate method ids in the array collapse.
		if (!jo.isNull("payment_methods")) {
			ad.setPaymentMethods(parsePaymentMethods(jo.getJSONArray("payment_methods")));
		}

		if (!jo.isNull("reposts")) {
			ad.setReposts(parseReposts(jo.getJSONArray("reposts")));
		}
		if (!jo.isNull("description_edits")) {
			ad.setDescriptionEdits(parseDescriptionEdits(jo.getJSONArray("description_edits")));
		}

		if (!jo.isNull("notes")) {
			ad.setBuyerInstructions(jo.getString("notes"));
		}

		return ad;
	}

	/**
	 * Unlike the other list parsers, this one does not skip null entries. A null element makes
	 * getJSONObject throw, and that propagates out of parseAd. Each non-null entry becomes one
	 * DescriptionEdit, and missing keys leave its text or time unset.
	 */
	private List<DescriptionEdit> parseDescriptionEdits(JSONArray desc) throws JSONException {
		List<DescriptionEdit> desceditList = new ArrayList<DescriptionEdit>();
		if (desceditList != null) {
			for (int i = 0; i < desc.length(); i++) {
				DescriptionEdit de = new DescriptionEdit();
				JSONObject jo = desc.getJSONObject(i);
				if (!jo.isNull("edit_text")) {
					de.setText(jo.getString("edit_text"));
				}
				if (!jo.isNull("edit_time")) {
					de.setTime(JsonHelper.parseDate(jo.getString("edit_time")));
				}
				desceditList.add(de);
			}
		}
		return desceditList;

	}

	/**
	 * Null entries are skipped. reposts_remaining is read with getString, so a numeric value such
	 * as 3 is stored as "3".
	 */
	private List<Reposts> parseReposts(JSONArray reposts) throws JSONException {
		List<Reposts> repostList = new ArrayList<Reposts>();
		for (int i = 0; i < reposts.length(); i++) {
			if (!reposts.isNull(i)) {
				JSONObject jo = reposts.getJSONObject(i);
				Reposts repost = new Reposts();
				if (!jo.isNull("type")) {
					repost.setType(jo.getString("type"));
				}
				if (!jo.isNull("day_of_week")) {
					repost.setDayOfWeek(jo.getString("day_of_week"));
				}
				if (!jo.isNull("day_of_month")) {
					repost.setDayOfMonth(jo.getString("day_of_month"));
				}
				if (!jo.isNull("time_of_day")) {
					repost.setTimeOfDay(jo.getString("time_of_day"));
				}
				if (!jo.isNull("reposts_remaining")) {
					repost.setRepostRemaining(jo.getString("reposts_remaining"));
				}
				if (!jo.isNull("last_post_date")) {
					repost.setLastPostDate(JsonHelper.parseDate(jo.getString("last_post_date")));
				}
				repostList.add(repost);
			}
		}
		return repostList;
	}

	/**
	 * Each element must be readable as an int, or getInt throws JSONException. The array [1, 2, 2]
	 * gives {1, 2}, and the original order is not kept.
	 */
	private Set<Integer> parsePaymentMethods(JSONArray paymentMethods) throws NumberFormatException, JSONException {
		Set<Integer> paymentSet = new HashSet<Integer>();
		for (int i = 0; i < paymentMethods.length(); i++) {

			paymentSet.add(paymentMethods.getInt(i));
		}

		return paymentSet;
	}

	/**
	 * Skips null entries and builds one Image per object, with unset fields left at their
	 * defaults.
	 */
	protected List<Image> parseImages(JSONArray imagesJson) throws JSONException {
		List<Image> images = new ArrayList<Image>();
		for (int i = 0; i < imagesJson.length(); i++) {
			if (imagesJson.isNull(i)) {
				continue;
			}
			JSONObject jo = imagesJson.getJSONObject(i);

			Image image = new Image();

			if (!jo.isNull("thumbnail_url")) {
				image.setThumbnailUrl(jo.getString("thumbnail_url"));
			}
			if (!jo.isNull("bigger_thumbnail_url")) {
				image.setBiggerThumbnailUrl(jo.getString("bigger_thumbnail_url"));
			}
			if (!jo.isNull("image_url")) {
				image.setImageUrl(jo.getString("image_url"));
			}
			if (!jo.isNull("image_id")) {
				image.setImageId(jo.getInt("image_id"));
			}
			if (!jo.isNull("super_size_image_url")) {
				image.setSuperSizeImageUrl(jo.getString("super_size_image_url"));
			}
			images.add(image);
		}
		return images;
	}

	/**
	 * Returns null for an empty array, because the loop body never runs to allocate the result.
	 * Otherwise it returns an array of the same length as the input, with null slots where entries
	 * were null. For example, ["CA", null, "TX"] gives {"CA", null, "TX"}.
	 */
	protected String[] parseStates(JSONArray statesJson) throws JSONException {
		String[] states = null;
		for (int i = 0; i < statesJson.length(); i++) {
			if (states == null) {
				// Allocated on the first pass so that an empty input keeps the null result.
				// Indices line up one-to-one with the JSON array.
				states = new String[statesJson.length()];
			}
			if (statesJson.isNull(i)) {
				continue;
			}
			states[i] = statesJson.getString(i);
		}
		return states;
	}

	/**
	 * Maps a saved search onto SearchQuery field by field. The server key names differ from the
	 * setters: "name" becomes the title, "keywords" the query string, and "for_trade" the
	 * payment-type filter.
	 */
	protected SearchQuery parseSearchQuery(JSONObject jo) throws JSONException {
		SearchQuery searchQuery = new SearchQuery();

		if (!jo.isNull("id")) {
			searchQuery.setId(jo.getLong("id"));
		}
		if (!jo.isNull("name")) {
			searchQuery.setTitle(jo.getString("name"));
		}
		if (!jo.isNull("keywords")) {
			searchQuery.setQueryString(jo.getString("keywords"));
		}
		if (!jo.isNull("exclude_keywords")) {
			searchQuery.setExclusionTerms(jo.getString("exclude_keywords"));
		}
		if (!jo.isNull("search_body")) {
			searchQuery.setSearchAllFields(jo.getBoolean("search_body"));
		}
		if (!jo.isNull("photo_only")) {
			searchQuery.setFilterPhotoAdsOnly(jo.getBoolean("photo_only"));
		}
		if (!jo.isNull("gallery_only")) {
			searchQuery.setFilterGalleryAdsOnly(jo.getBoolean("gallery_only"));
		}
		if (!jo.isNull("category_id")) {
			searchQuery.setFilterCategoryId(jo.getInt("category_id"));
		}
		if (!jo.isNull("condition")) {
			searchQuery.setFilterCondition(jo.getString("condition"));
		}
		if (!jo.isNull("for_trade")) {
			searchQuery.setFilterPaymentType(jo.getString("for_trade"));
		}
		if (!jo.isNull("min_price")) {
			// The price bounds are narrowed from double to float, so very large or very precise
			// values lose precision.
			searchQuery.setFilterMinPrice((float) jo.getDouble("min_price"));
		}
		if (!jo.isNull("max_price")) {
			searchQuery.setFilterMaxPrice((float) jo.getDouble("max_price"));
		}
		if (!jo.isNull("zip_code")) {
			searchQuery.setFilterZipCode(jo.getString("zip_code"));
		}
		if (!jo.isNull("distance")) {
			searchQuery.setFilterRadius(jo.getInt("distance"));
		}
		if (!jo.isNull("states")) {
			// Through parseStates, an empty "states" array sets the filter to null rather than to
			// an empty array.
			searchQuery.setFilterStates(parseStates(jo.getJSONArray("states")));
		}
		if (!jo.isNull("country")) {
			searchQuery.setFilterCountry(jo.getString("country"));
		}
		if (!jo.isNull("sort_by")) {
			searchQuery.setSortCriteria(jo.getString("sort_by"));
		}
		if (!jo.isNull("ordering")) {
			searchQuery.setSortOrdering(jo.getString("ordering"));
		}
		if (!jo.isNull("frequency")) {
			searchQuery.setFrequency(jo.getString("frequency"));
		}

		return searchQuery;
	}

	/**
	 * Parses a single message using a smaller key set than parseMessages. Only the adId key pair
	 * overlaps, and member_ad_id overrides ad_id when both are present.
	 */
	protected Message parseMessage(JSONObject jo) throws JSONException {
		Message message = new Message();

		if (!jo.isNull("id")) {
			message.setId(jo.getLong("id"));
		}
		if (!jo.isNull("subject")) {
			message.setSubject(jo.getString("subject"));
		}
		if (!jo.isNull("body")) {
			message.setBody(jo.getString("body"));
		}
		if (!jo.isNull("ad_id")) {
			message.setAdId(jo.getInt("ad_id"));
		}
		if (!jo.isNull("from_user_id")) {
			message.setFromUserId(jo.getInt("from_user_id"));
		}
		if (!jo.isNull("from_user_username")) {
			message.setFromUsername(jo.getString("from_user_username"));
		}
		if (!jo.isNull("to_user_id")) {
			message.setToUserId(jo.getInt("to_user_id"));
		}
		if (!jo.isNull("to_user_username")) {
			message.setToUsername(jo.getString("to_user_username"));
		}
		if (!jo.isNull("has_to_user_read")) {
			message.setHasToUserRead(jo.getBoolean("has_to_user_read"));
		}
		if (!jo.isNull("creation_date")) {
			message.setDateTime(JsonHelper.parseDate(jo.getString("creation_date")));
		}
		if (!jo.isNull("member_ad_id")) {
			message.setAdId(jo.getInt("member_ad_id"));
		}

		return message;
	}

	/**
	 * Skips null entries and builds one Upgrade per object. product_id must be an int and price a
	 * number, or JSONException ends the whole parse.
	 */
	protected List<Upgrade> parseProductUpgrades(JSONArray upgradesJson) throws JSONException {
		List<Upgrade> upgradeProducts = new ArrayList<Upgrade>();
		for (int i = 0; i < upgradesJson.length(); i++) {
			if (!upgradesJson.isNull(i)) {
				JSONObject jo = upgradesJson.getJSONObject(i);
				Upgrade upgradeProduct = new Upgrade();
				if (!jo.isNull("product_id")) {
					upgradeProduct.setId(jo.getInt("product_id"));
				}
				if (!jo.isNull("price")) {
					upgradeProduct.setPrice(jo.getDouble("price"));
				}
				if (!jo.isNull("sku")) {
					upgradeProduct.setSku(jo.getString("sku"));
				}
				if (!jo.isNull("description")) {
					upgradeProduct.setDescription(jo.getString("description"));
				}
				if (!jo.isNull("type")) {
					upgradeProduct.setType(jo.getString("type"));
				}
				upgradeProducts.add(upgradeProduct);
			}
		}
		return upgradeProducts;
	}
}

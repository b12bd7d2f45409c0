/*
 * Turns each API call the app makes into a typed ServerRequest. It builds the matching method
 * object from the api.method package with the caller's arguments and returns what that object's
 * makeServerRequest() builds. The factory holds no fields, so every call creates a fresh method
 * object, and requests share no state through the factory. The generic parameter of each returned
 * ServerRequest fixes the type of result data that the matching ServerResponse carries, such as a
 * list of ads, a count, a Long or a boolean outcome.
 */
package com.sellano.android.racingjunk.api;

import com.sellano.android.racingjunk.api.method.AddToFavorites;
import com.sellano.android.racingjunk.api.method.CIMActive;
import com.sellano.android.racingjunk.api.method.CountFavoriteAds;
import com.sellano.android.racingjunk.api.method.CountMessages;
import com.sellano.android.racingjunk.api.method.CountMyAds;
import com.sellano.android.racingjunk.api.method.CountSavedSearches;
import com.sellano.android.racingjunk.api.method.CreateGcmDevice;
import com.sellano.android.racingjunk.api.method.CreatePaymentProfile;
import com.sellano.android.racingjunk.api.method.CreateSavedSearch;
import com.sellano.android.racingjunk.api.method.DeleteAd;
import com.sellano.android.racingjunk.api.method.DeleteFavoriteAd;
import com.sellano.android.racingjunk.api.method.DeleteMessage;
import com.sellano.android.racingjunk.api.method.DeleteSavedSearch;
import com.sellano.android.racingjunk.api.method.EditAccount;
import com.sellano.android.racingjunk.api.method.EditAd;
import com.sellano.android.racingjunk.api.method.EditSavedSearch;
import com.sellano.android.racingjunk.api.method.EnableGcmPushNotifications;
import com.sellano.android.racingjunk.api.method.GetAccessKey;
import com.sellano.android.racingjunk.api.method.GetFacebookAdInfo;
import com.sellano.android.racingjunk.api.method.GetPaymentProfiles;
import com.sellano.android.racingjunk.api.method.GetUserGamTargetingInfo;
import com.sellano.android.racingjunk.api.method.ListAcesMakes;
import com.sellano.android.racingjunk.api.method.ListAcesModels;
import com.sellano.android.racingjunk.api.method.ListAcesSubmodels;
import com.sellano.android.racingjunk.api.method.ListAcesYears;
import com.sellano.android.racingjunk.api.method.ListAds;
import com.sellano.android.racingjunk.api.method.ListCategories;
import com.sellano.android.racingjunk.api.method.ListFavoriteAds;
import com.sellano.android.racingjunk.api.method.ListFeaturedAds;
import com.sellano.android.racingjunk.api.method.ListMembershipProducts;
import com.sellano.android.racingjunk.api.method.ListMessageThreadByUser;
import com.sellano.android.racingjunk.api.method.ListMessageThreads;
import com.sellano.android.racingjunk.api.method.ListMessages;
import com.sellano.android.racingjunk.api.method.ListMyAds;
import com.sellano.android.racingjunk.api.method.ListSavedSearches;
import com.sellano.android.racingjunk.api.method.ListSystemMessages;
import com.sellano.android.racingjunk.api.method.ListUpgradeAdProducts;
import com.sellano.android.racingjunk.api.method.MarkMessageRead;
import com.sellano.android.racingjunk.api.method.MarkSystemMessageRead;
import com.sellano.android.racingjunk.api.method.PostAd;
import com.sellano.android.racingjunk.api.method.SearchAds;
import com.sellano.android.racingjunk.api.method.SendMessage;
import com.sellano.android.racingjunk.api.method.SignupBuyer;
import com.sellano.android.racingjunk.api.method.SignupSeller;
import com.sellano.android.racingjunk.api.method.UpdateGcmDevice;
import com.sellano.android.racingjunk.api.method.UpgradeAccountCc;
import com.sellano.android.racingjunk.api.method.UpgradeAdCc;
import com.sellano.android.racingjunk.api.method.ViewAccount;
import com.sellano.android.racingjunk.api.method.ViewAd;
import com.sellano.android.racingjunk.api.method.ViewMessage;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Category;
import com.sellano.android.racingjunk.data.Make;
import com.sellano.android.racingjunk.data.Message;
import com.sellano.android.racingjunk.data.Model;
import com.sellano.android.racingjunk.data.PaymentProfile;
import com.sellano.android.racingjunk.data.PhotoVideo;
import com.sellano.android.racingjunk.data.SearchQuery;
import com.sellano.android.racingjunk.data.SubModel;
import com.sellano.android.racingjunk.data.Upgrade;
import com.sellano.android.racingjunk.data.User;
import com.sellano.android.racingjunk.data.Year;

import java.util.List;
import java.util.Map;

/**
 * With no fields, instances are interchangeable. The methods do no checking of their own, so null,
 * negative or zero arguments reach the method objects unchanged.
 */
public class ServerRequestFactory {

    /**
     * Takes the credentials as plain strings and returns a request typed to a string map; the
     * map's keys are decided by GetAccessKey, not here.
     */
    public ServerRequest<Map<String, String>> makeGetAccessKeyRequest(String username, String password) {
        return new GetAccessKey(username, password).makeServerRequest();
    }
    /**
     * Offset and limit are passed through as given. This pair recurs in every paged list call
     * below, so any paging rules live in the method classes rather than in the factory.
     */
    public ServerRequest<List<Ad>> makeListFavoriteAdsRequest(int offset, int limit) {
        return new ListFavoriteAds(offset, limit).makeServerRequest();
    }
    public ServerRequest<Boolean> makeDeleteFavoriteAdRequest(long adId) {
        return new DeleteFavoriteAd(adId).makeServerRequest();
    }
    public ServerRequest<Boolean> makeAddToFavoritesRequest(long adId) {
        return new AddToFavorites(adId).makeServerRequest();
    }
    /**
     * Count calls take no arguments and yield an Integer; what gets counted is decided inside the
     * method class.
     */
    public ServerRequest<Integer> makeCountFavoriteAdsRequest() {
        return new CountFavoriteAds().makeServerRequest();
    }
    public ServerRequest<Boolean> makeDeleteAdRequest(long adId) {
        return new DeleteAd(adId).makeServerRequest();
    }
    public ServerRequest<List<Ad>> makeListFeaturedAdsRequest(int offset, int limit) {
        return new ListFeaturedAds(offset, limit).makeServerRequest();
    }
    /**
     * Works like makeListFeaturedAdsRequest plus a category. The method object is built first, and
     * the category is set on it before makeServerRequest is called, so the request is made from an
     * object that already carries it. This is the only factory method that configures a method
     * object through a setter rather than its constructor.
     */
    public ServerRequest<List<Ad>> makeListCategoryFeaturedAdsRequest(int offset, int limit, int categoryId) {
        ListFeaturedAds method = new ListFeaturedAds(offset, limit);
        method.setCategoryId(categoryId);
        return method.makeServerRequest();
    }
    public ServerRequest<Ad> makeViewAdRequest(long adId) {
        return new ViewAd(adId).makeServerRequest();
    }
    /**
     * The two booleans are forwarded in the order newsletter then third_party. Swapping them at a
     * call site would compile without complaint, since both are boolean.
     */
    public ServerRequest<Map<String, String>> makeSignupBuyerRequest(String username, String email, String password, boolean newsletter, boolean third_party) {
        return new SignupBuyer(username, email, password, newsletter, third_party).makeServerRequest();
    }
    /**
     * All nine fields are strings passed by position to SignupSeller, so the order here must match
     * that constructor; a swapped city and state would compile silently.
     */
    public ServerRequest<Boolean> makeSignupSellerRequest(String firstname, String lastname, String address, String address2,
                                                          String country, String city, String state, String zipcode, String phone) {
        return new SignupSeller(firstname, lastname, address, address2, country, city, state, zipcode, phone).makeServerRequest();
    }
    public ServerRequest<User> makeViewAccountRequest() {
        return new ViewAccount().makeServerRequest();
    }
    /**
     * Takes an open-ended map of fields rather than typed arguments, so which keys are accepted is
     * decided by EditAccount.
     */
    public ServerRequest<User> makeEditAccountRequest(Map<String, Object> params) {
        return new EditAccount(params).makeServerRequest();
    }
    /**
     * The folder is a free-form string here, while the unread count below passes the literal
     * "inbox".
     */
    public ServerRequest<List<Message>> makeListMessagesRequest(String folder, int offset, int limit, boolean onlyUnread) {
        return new ListMessages(folder, offset, limit, onlyUnread).makeServerRequest();
    }
    /**
     * The type argument is an array, so several type values can be passed in one call.
     */
    public ServerRequest<List<Ad>> makeListMyAdsRequest(String[] type, int offset, int limit) {
        return new ListMyAds(type, offset, limit).makeServerRequest();
    }
    /**
     * Unlike the list call, this fixes both arguments, the folder "inbox" and the flag true, so
     * callers cannot choose another folder or flag through this method.
     */
    public ServerRequest<Integer> makeCountUnreadMessagesRequest() {
        return new CountMessages("inbox", true).makeServerRequest();
    }
    public ServerRequest<Integer> makeCountMyAdsRequest() {
        return new CountMyAds().makeServerRequest();
    }
    public ServerRequest<Integer> makeCountSavedSearchesRequest() {
        return new CountSavedSearches().makeServerRequest();
    }
    public  ServerRequest<List<Message>> makeListSystemMessagesRequest (int offset, int limit) {
        return new ListSystemMessages(offset, limit).makeServerRequest();
    }
    public ServerRequest<List<Ad>> makeListAdsRequest (int categoryId, int offset, int limit) {
        return new ListAds(categoryId, offset, limit).makeServerRequest();
    }
    /**
     * The parentId is a long, while the categoryId taken elsewhere in this factory is an int, so a
     * value passed from one to the other must be narrowed.
     */
    public ServerRequest<List<Category>> makeListCategoriesRequest(long parentId) {
        return new ListCategories(parentId).makeServerRequest();
    }
    public ServerRequest<List<SearchQuery>> makeListSavedSearchesRequest(int offset, int limit) {
        return new ListSavedSearches(offset, limit).makeServerRequest();
    }
    public ServerRequest<Boolean> makeDeleteSavedSearchRequest(long searchQueryId) {
        return new DeleteSavedSearch(searchQueryId).makeServerRequest();
    }
    /**
     * The gcmDeviceId is the same int device id taken by makeCreateSavedSearchRequest and
     * makeEnableGcmPushNotificationsRequest.
     */
    public ServerRequest<SearchQuery> makeEditSavedSearchesRequest(long searchQueryId, String name, String frequency, int gcmDeviceId) {
        return new EditSavedSearch(searchQueryId, name, frequency, gcmDeviceId).makeServerRequest();
    }
    /**
     * Takes the whole SearchQuery plus paging, so SearchQuery objects returned by
     * makeListSavedSearchesRequest can be passed here as they are.
     */
    public ServerRequest<List<Ad>> makeSearchAdsRequest(SearchQuery searchQuery, int offset, int limit) {
        return new SearchAds(searchQuery, offset, limit).makeServerRequest();
    }
    public ServerRequest<SearchQuery> makeCreateSavedSearchRequest(SearchQuery searchQuery, int gcmDeviceId) {
        return new CreateSavedSearch(searchQuery, gcmDeviceId).makeServerRequest();
    }
    public ServerRequest<Boolean> makeEnableGcmPushNotificationsRequest(int gcmDeviceId) {
        return new EnableGcmPushNotifications(gcmDeviceId).makeServerRequest();
    }
    public ServerRequest<List<Message>> makeListMessageThreadsRequest(String folder, int offset, int limit) {
        return new ListMessageThreads(folder, offset, limit).makeServerRequest();
    }
    public ServerRequest<Message> makeSendMessageRequest(int toUserId, String subject, String body, int adId) {
        return new SendMessage(toUserId, subject, body, adId).makeServerRequest();
    }
    public ServerRequest<Boolean> makeDeleteMessageRequest(long messageId) {
        return new DeleteMessage(messageId).makeServerRequest();
    }
    /**
     * The ordering string is forwarded to ListMessageThreadByUser without any check of its value
     * here.
     */
    public ServerRequest<List<Message>> makeListMessageThreadByUserRequest(long user_id, int offset, int limit, String ordering) {
        return new ListMessageThreadByUser(user_id, offset, limit, ordering).makeServerRequest();
    }
    /**
     * Yields an Integer, the same numeric type as the gcmDeviceId that the update, push and
     * saved-search calls take.
     */
    public ServerRequest<Integer> makeCreateGcmDeviceRequest(String deviceToken) {
        return new CreateGcmDevice(deviceToken).makeServerRequest();
    }
    /**
     * Sends the ad with a single PhotoVideo and yields a Long, unlike the edit calls, which yield
     * an Ad.
     */
    public ServerRequest<Long> makePostAdRequest(Ad ad, PhotoVideo image) {
        return new PostAd(ad, image).makeServerRequest();
    }
    public ServerRequest<List<PaymentProfile>> makeGetPaymentProfileRequest() {
        return new GetPaymentProfiles().makeServerRequest();
    }
    /**
     * The four Aces lookups form a chain in which each takes the arguments of the one before plus
     * one more. Years need categoryId, makes add year, models add makeId and submodels add
     * modelId, so a caller fills them in that order.
     */
    public ServerRequest<List<Year>> makeListAcesYearsRequest(int categoryId) {
        return new ListAcesYears(categoryId).makeServerRequest();
    }
    public ServerRequest<List<Make>> makeListAcesMakesRequest(int categoryId, int year) {
        return new ListAcesMakes(categoryId, year).makeServerRequest();
    }
    public ServerRequest<List<Model>> makeListAcesModelsRequest(int categoryId, int year, int makeId) {
        return new ListAcesModels(categoryId, year, makeId).makeServerRequest();
    }
    public ServerRequest<List<SubModel>> makeListAcesSubModelsRequest(int categoryId, int year, int makeId, int modelId) {
        return new ListAcesSubmodels(categoryId, year, makeId, modelId).makeServerRequest();
    }
    /**
     * Three EditAd calls share one constructor name and are chosen by the static type of the
     * second argument: a PhotoVideo here, a boolean in makeEditAdRequest and an int in
     * makeDeleteAdPhotoRequest. Because each factory method fixes that type, the right constructor
     * is bound at compile time.
     */
    public ServerRequest<Ad> makeEditAdUploadPhotoRequest(Ad ad, com.sellano.android.racingjunk.data.PhotoVideo photo) {
        return new EditAd(ad, photo).makeServerRequest();
    }
    /**
     * Passing the boolean binds EditAd's boolean constructor.
     */
    public ServerRequest<Ad> makeEditAdRequest(Ad ad, boolean isDeleteVideo) {
        return new EditAd(ad, isDeleteVideo).makeServerRequest();
    }
    /**
     * The deleteImageId is an int, which binds EditAd's int constructor; a long id would need
     * narrowing before the call.
     */
    public ServerRequest<Ad> makeDeleteAdPhotoRequest(Ad ad, int deleteImageId) {
        return new EditAd(ad, deleteImageId).makeServerRequest();
    }
    public ServerRequest<List<Upgrade>> makeListUpgradeAdProductsRequest(long adId) {
        return new ListUpgradeAdProducts(adId).makeServerRequest();
    }
    /**
     * The two overloads of this call differ only in the payment argument: a long paymentProfileId
     * here and a whole PaymentProfile in the next one. Both build UpgradeAdCc.
     */
    public ServerRequest<Boolean> makeUpgradeAdRequest(Ad ad, List<Upgrade> upgradesToPay, long paymentProfileId) {
        return new UpgradeAdCc(ad,upgradesToPay,paymentProfileId).makeServerRequest();
    }
    public ServerRequest<Boolean> makeUpgradeAdRequest(Ad ad, List<Upgrade> upgradesToPay, PaymentProfile paymentProfile) {
        return new UpgradeAdCc(ad,upgradesToPay,paymentProfile).makeServerRequest();
    }
    public ServerRequest<List<Upgrade>> makeListMembershipUpgradeProductsRequest() {
        return new ListMembershipProducts().makeServerRequest();
    }
    /**
     * Uses the same split as the ad upgrade: the productId goes with a profile id here, or with a
     * PaymentProfile object in the overload below.
     */
    public ServerRequest<Boolean> makeUpgradeAccountRequest(long productId, long paymentProfileId) {
        return new UpgradeAccountCc(productId,paymentProfileId).makeServerRequest();
    }
    public ServerRequest<Boolean> makeUpgradeAccountRequest(long productId, PaymentProfile paymentProfile) {
        return new UpgradeAccountCc(productId,paymentProfile).makeServerRequest();
    }
    public ServerRequest<Map<String, String>> makeGetFacebookAdInfoRequest(long adId) {
        return new GetFacebookAdInfo(adId).makeServerRequest();
    }
    public ServerRequest<Boolean> makeUpdateGcmDeviceRequest(int gcmDeviceId, String registrationId) {
        return new UpdateGcmDevice(gcmDeviceId,registrationId).makeServerRequest();
    }
    public ServerRequest<Map<String, String>> makeGetUserGamTargetingInfoRequest() {
        return new GetUserGamTargetingInfo().makeServerRequest();
    }
    public ServerRequest<Boolean> makeCIMActiveRequest() {
        return new CIMActive().makeServerRequest();
    }
    /**
     * Takes a PaymentProfile and yields an Integer, while the upgrade calls take the profile id as
     * a long.
     */
    public ServerRequest<Integer> makeCreatePaymentProfileRequest(PaymentProfile paymentInfo) {
        return new CreatePaymentProfile(paymentInfo).makeServerRequest();
    }
    /**
     * The threadId is passed as is to ViewMessage; the two mark-read calls below take the same
     * kind of long id.
     */
    public ServerRequest<Message> makeViewMessageRequest(long threadId) {
        return new ViewMessage(threadId).makeServerRequest();
    }
    public ServerRequest<Boolean> makeMarkMessageReadRequest(long threadId) {
        return new MarkMessageRead(threadId).makeServerRequest();
    }
    /**
     * Uses the system-message variant, matching messages listed by makeListSystemMessagesRequest
     * rather than makeListMessagesRequest.
     */
    public ServerRequest<Boolean> makeMarkSystemMessageReadRequest(long threadId) {
        return new MarkSystemMessageRead(threadId).makeServerRequest();
    }
}

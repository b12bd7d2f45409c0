/*
 * Builds the home screen as a list of shortcut cards, a carousel of recently viewed ads and one
 * featured ad, with a banner ad as the list footer. onCreate configures the shared AdManager.
 * onCreateView adds the footer. onActivityCreated creates the adapters and calls doLoadData, which
 * sends seven server requests through one task pool. Each successful response is written into
 * PersistenceManager or featuredAds, and reloadContents then rebuilds the list from those stored
 * values, so the list fills in as responses arrive. Taps go through onItemClickListener, and
 * returning from any screen it launches reloads everything.
 */
package com.sellano.android.racingjunk.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amobee.adsdk.AdManager;
import com.amobee.adsdk.AmobeeAdPlaceholder;
import com.amobee.adsdk.IAmobeeListener;
import com.amobee.adsdk.Parameters;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.RacingJunkApplication;
import com.sellano.android.racingjunk.activity.CreateNewAd;
import com.sellano.android.racingjunk.activity.FavoriteAds;
import com.sellano.android.racingjunk.activity.Home;
import com.sellano.android.racingjunk.activity.SavedSearches;
import com.sellano.android.racingjunk.activity.Selling;
import com.sellano.android.racingjunk.adapter.ComplexViewAdapter;
import com.sellano.android.racingjunk.adapter.SimpleAdapter;
import com.sellano.android.racingjunk.api.ApiCallAsyncTaskPool;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.TextCard;
import com.sellano.android.racingjunk.data.TextHeader;
import com.sellano.android.racingjunk.data.User;
import com.sellano.android.racingjunk.data.Widget;
import com.sellano.android.racingjunk.dialog.ProgressDialogFragment;
import com.sellano.android.racingjunk.styler.AdStyler;
import com.sellano.android.racingjunk.util.Navigator;
import com.sellano.android.racingjunk.util.PersistenceManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HomeFragment extends RacingJunkFragment {
	/**
	 * Ids for cards and widgets; FAVORITE_ADS, SAVED_SEARCHES, CURRENTLY_SELLING and CREATE_NEW_AD
	 * also serve as startActivityForResult request codes, and RECENTLY_VIEWED_ADS keys the
	 * carousel row in ComplexViewAdapter.
	 */
	private final int FAVORITE_ADS = 1;
	private final int SAVED_SEARCHES = 2;
	private final int CURRENTLY_SELLING = 3;
	private final int CREATE_NEW_AD = 4;
	private final int SEARCH_ADS = 10;
	private final int RECENTLY_VIEWED_ADS = 11;
	private final int ADS_NEAR_ME = 21;

	/**
	 * Bundle key under which queryString is written in onSaveInstanceState and read back in
	 * onActivityCreated.
	 */
	private final String STATE_QUERY_STRING = "query_string";

	private ListView listView;
	private ComplexViewAdapter adapter;
	private SimpleAdapter<Ad> recentAdsAdapter;
	private RacingJunkApplication application;

	private PersistenceManager persistenceManager;

	private String queryString;

	/**
	 * Replaced wholesale by the featured-ads response; it starts empty, so reloadContents shows no
	 * featured section until that response arrives.
	 */
	private List<Ad> featuredAds = new ArrayList<Ad>();
	
	// Variables to setup the ams.amobee.com ad network
	private AdManager adManager;
	private Location location;
	private Address address;
	private PublisherAdView adView;
	/**
	 * Set in initAdManager and used by setupBottomAd to turn dp sizes into pixels, e.g. density
	 * 2.0 turns the 270 footer height into 540 pixels.
	 */
	private float density;

	/**
	 * Dispatches on the tapped item's class. For a TextCard it dispatches on the row id. An Ad
	 * opens its details. A Widget acts only when it is CREATE_NEW_AD, so the SEARCH_ADS and
	 * carousel widgets do nothing here.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object item = parent.getItemAtPosition(position);
			if (item instanceof TextCard) {
				TextCard card = (TextCard) item;
				// The adapter's row id, not a field of the card, selects the action; an id with no
				// case falls through without effect.
				switch ((int) id) {
				case FAVORITE_ADS:
					Intent i1 = new Intent(getActivity(), FavoriteAds.class);
					// Passes the count shown on the card to the opened screen as the list_size
					// extra.
					i1.putExtra("list_size", card.getCount());
					i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(i1, FAVORITE_ADS);
					break;
				case SAVED_SEARCHES:
					Intent i2 = new Intent(getActivity(), SavedSearches.class);
					i2.putExtra("list_size", card.getCount());
					startActivityForResult(i2, SAVED_SEARCHES);
					break;
				case CURRENTLY_SELLING:
					Intent i3 = new Intent(getActivity(), Selling.class);
					i3.putExtra("list_size", card.getCount());
					startActivityForResult(i3, CURRENTLY_SELLING);
					break;
				// A logged-in user's non-empty zip code takes priority; otherwise the latitude and
				// longitude last stored by reloadContents are used.
				case ADS_NEAR_ME:
					String zipCode = null;
					User user = persistenceManager.getLoggedInUser();
					if (user != null) {
						zipCode = user.getZipCode();
					}
					if (!TextUtils.isEmpty(zipCode)) {
						Navigator.showAdsNearMeView(getActivity(), zipCode);
					} else {
						Navigator.showAdsNearMeView(getActivity(),
								persistenceManager.getLatitude(),
								persistenceManager.getLongitude());
					}
					break;
				}
			} else if (item instanceof Ad) {
				Ad ad = (Ad) item;
				Navigator.showAdDetailsView(getActivity(), 0, ad);
			} else if (item instanceof Widget) {
				Widget widget = (Widget) item;
				if (widget.getId() == CREATE_NEW_AD) {
					createNewAd();
				}
			}
		}

	};

	public HomeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		persistenceManager = PersistenceManager.getInstance();
		application = (RacingJunkApplication) getActivity().getApplication();
		// Must run before onCreateView, because setupBottomAd relies on the adManager and density
		// set here.
		this.initAdManager();
		this.setupScreenForGoogleAnalytics("Home");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		listView = (ListView) view.findViewById(android.R.id.list);

		// Ad shown at the bottom of the listing
		listView.addFooterView(setupBottomAd(), null,false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only queryString is restored; the list itself is always rebuilt from PersistenceManager.
		if (savedInstanceState != null) {
			queryString = savedInstanceState.getString(STATE_QUERY_STRING);
		}

		// The adapters are created here, before onResume, which calls reloadContents and needs
		// both of them.
		adapter = new ComplexViewAdapter(getActivity());

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);

		AdStyler styler = new AdStyler(getActivity(),
				R.layout.listitem_recent_ad, R.id.list_recent_ad);
		// Carousel adapter for recently viewed ads, filled in reloadContents and bound to the
		// RECENTLY_VIEWED_ADS row.
		recentAdsAdapter = new SimpleAdapter<Ad>(getActivity(), styler,
				12);

		doLoadData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning screen, whatever its request or result code, triggers a full reload so the
		// shortcut counts are fetched again.
		doLoadData();
	}
	
	// Ad support for ams.amobee
	@Override
	public void onResume() {
		super.onResume();
		// Turns on the footer ad's periodic refresh while visible. It rebuilds the list at once
		// from stored values without waiting for the network.
		adManager.setRefreshInterval(30);
		reloadContents();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The interval is set to 0 while paused, mirroring the 30 set in onResume.
		adManager.setRefreshInterval(0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The shared AdManager would otherwise keep the footer's listener, and with it this activity.
		adManager.setAmobeeListener(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(STATE_QUERY_STRING, queryString);
	}

	/**
	 * Builds the item list in display order: favorites, saved searches, ads near me, selling,
	 * recent ads, featured ad. A negative stored count leaves its card out.
	 */
	private void reloadContents() {
		List<Object> items = new ArrayList<Object>();

		int faveAdsCount = persistenceManager.getFavoriteAdsCount();
		if (faveAdsCount >= 0) {
			TextCard button = new TextCard(FAVORITE_ADS,
					getString(R.string.title_favorite_ads), faveAdsCount);
			items.add(button);
		}

		int savedSearchesCount = persistenceManager.getSavedSearchesCount();
		if (savedSearchesCount >= 0) {
			TextCard button = new TextCard(SAVED_SEARCHES,
					getString(R.string.title_saved_searches), savedSearchesCount);
			items.add(button);
		}

		// Stores the current location so the ADS_NEAR_ME tap can fall back to it; with a null
		// location the previously stored coordinates remain.
		location = application.getCurrentLocation();
		if (location != null) {
			persistenceManager.setLatitude((float) location.getLatitude());
			persistenceManager.setLongitude((float) location.getLongitude());
		}

		String zipCode = null;
		User user = persistenceManager.getLoggedInUser();
		if (user != null) {
			zipCode = user.getZipCode();
		}
		// The card appears when either a zip code or a location is available, matching the two
		// branches in the click handler.
		if (!TextUtils.isEmpty(zipCode) || location != null) {
			TextCard button = new TextCard(ADS_NEAR_ME,
					getString(R.string.title_ads_near_me), 0);
			items.add(button);
		}

		int sellingCount = persistenceManager.getCurrentSellingAdsCount();
		// For example, a count of 3 shows the CURRENTLY_SELLING card with 3, a count of 0 shows
		// the plus widget for creating an ad, and -1 shows neither.
		if (sellingCount >= 0) {
			if (persistenceManager.getCurrentSellingAdsCount() == 0) {
				Widget widgetMyAds = new Widget(CREATE_NEW_AD, 1,
						getString(R.string.button_create_new_ad));
				widgetMyAds.setIconResId(R.drawable.ic_plus);
				items.add(widgetMyAds);
			} else {
				TextCard button = new TextCard(CURRENTLY_SELLING,
						getString(R.string.title_current_selling),
						persistenceManager.getCurrentSellingAdsCount());
				items.add(button);
			}
		}

		List<Ad> recentAds = persistenceManager.getRecentlyViewedAds();

		// With no history a SEARCH_ADS widget stands in. Otherwise a header is added, plus one
		// widget row whose content is the horizontal carousel bound through setViewItemAdapter.
		if (recentAds.isEmpty()) {
			items.add(new Widget(SEARCH_ADS, 2, getString(R.string.title_no_viewing_history)));
		} else {
			items.add(new TextHeader(-2,
					getString(R.string.title_recently_viewed)));
			items.add(new Widget(RECENTLY_VIEWED_ADS,
					300, ""));
			recentAdsAdapter.setItems(recentAds);
			adapter.setViewItemAdapter(RECENTLY_VIEWED_ADS,
					R.id.listitem_horizontal_listview, recentAdsAdapter,
					onItemClickListener);
		}

		// One featured ad is picked at random on each rebuild, e.g. five ads give an index from 0
		// to 4. With exactly one ad, index 0 is used without drawing.
		if (!featuredAds.isEmpty()) {
			int featuredAdPosition = 0;

			items.add(new TextHeader(-1, getString(R.string.title_featured_ad)));
			
			if (featuredAds.size() > 1) {
				Random random = new Random();
				featuredAdPosition = random.nextInt(featuredAds.size());
			}
			items.add(featuredAds.get(featuredAdPosition));
		}

		adapter.setItems(items);
	}

	/**
	 * Queues seven requests into one ApiCallAsyncTaskPool behind a progress dialog; onSuccess
	 * tells responses apart by comparing each request's id with the returned requestId.
	 */
	private void doLoadData() {
		ServerRequestFactory factory = new ServerRequestFactory();

		LinkedList<ServerRequest> requests = new LinkedList<ServerRequest>();

		final ServerRequest viewAccount = factory.makeViewAccountRequest();
		requests.add(viewAccount);

		final ServerRequest getUserGamTargetingInfo = factory
				.makeGetUserGamTargetingInfoRequest();
		requests.add(getUserGamTargetingInfo);

		final ServerRequest countFavoriteAds = factory
				.makeCountFavoriteAdsRequest();
		requests.add(countFavoriteAds);

		final ServerRequest countSavedSearches = factory
				.makeCountSavedSearchesRequest();
		requests.add(countSavedSearches);

		final ServerRequest countMyAds = factory.makeCountMyAdsRequest();
		requests.add(countMyAds);

		final ServerRequest countUnreadMessages = factory
				.makeCountUnreadMessagesRequest();
		requests.add(countUnreadMessages);

		final ServerRequest listFeaturedAds = factory.makeListFeaturedAdsRequest(0, 20);
		requests.add(listFeaturedAds);
		
		final ProgressDialogFragment progressDialog = ProgressDialogFragment
				.newInstance();

		ApiCallAsyncTaskPool taskPool = new ApiCallAsyncTaskPool(getActivity(),
				new ApiCallAsyncTaskPool.RequestQueueCallback() {

					@Override
					public void onSuccess(String requestId,
							ServerResponse response) {
						// Ids are compared in turn; the result data is cast unchecked, so each
						// branch relies on its request returning the matching type.
						if (viewAccount.getId().equals(requestId)) {
							persistenceManager.saveUserData((User) response
									.getResultData());
						} else if (getUserGamTargetingInfo.getId().equals(
								requestId)) {
							persistenceManager
									.saveUserGamTargetingInfo((Map<String, String>) response
											.getResultData());
						} else if (countFavoriteAds.getId().equals(requestId)) {
							persistenceManager
									.setFavoriteAdsCount((Integer) response
											.getResultData());
						} else if (countSavedSearches.getId().equals(requestId)) {
							persistenceManager
									.setSavedSearchesCount((Integer) response
											.getResultData());
						} else if (countMyAds.getId().equals(requestId)) {
							persistenceManager
									.setCurrentSellingAdsCount((Integer) response
											.getResultData());
						} else if (countUnreadMessages.getId().equals(requestId)) {
							persistenceManager
									.setUnreadMessagesCount((Integer) response
											.getResultData());
						} else if (listFeaturedAds.getId().equals(requestId)) {
							// The only result kept in this fragment rather than in
							// PersistenceManager.
							featuredAds = (List<Ad>) response.getResultData();
						}

						// The list is rebuilt after every single response, not once at the end.
						// isActive skips this for a detached fragment. The cast means the host
						// activity must be Home.
						if (isActive()) {
							reloadContents();
							((Home) getActivity()).updateMessagesCount();
						}
					}

					@Override
					public void onPreExecute() {
						// Shown before the requests run and dismissed in onPostExecute.
						progressDialog.show(getActivity()
								.getSupportFragmentManager(), "progress_dialog");
					}

					@Override
					public void onPostExecute() {
						// The state-loss variant lets the dialog close even after the activity has
						// saved its state.
						if (progressDialog.isShowing()) {
							progressDialog.dismissAllowingStateLoss();
						}
					}

					@Override
					public void onFail(String requestId, ServerResponse response) {
						// Shows the server's reason phrase only while the fragment is active;
						// onError below shows the error list without that check.
						if (isActive()) {
							showErrorDialog(getString(
									R.string.error_server_request,
									response.getReasonPhrase()));
						}
					}

					@Override
					public void onError(String requestId,
							ServerResponse response) {
						showResponseErrorsDialog(response
								.getErrors());
					}
				}, true);

		// Registered before execute, so the dialog shown in onPreExecute already reports its
		// dismissal to the pool.
		progressDialog.setOnDismissListener(taskPool);

		taskPool.execute(requests);
	}

	private void createNewAd() {
		Intent intent = new Intent(getActivity(), CreateNewAd.class);
		// This request code brings control back to onActivityResult, which reloads the counts.
		startActivityForResult(intent, CREATE_NEW_AD);
	}

	@Override
	public void onClickView(View view) {

	}

	/**
	 * Reads the display density first, since setupBottomAd scales with it. Then it sets the ad
	 * space, fixed targeting, and the region and location the application currently holds.
	 */
	private void initAdManager() {
		// Get screen density
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getRealSize(size);
		display.getMetrics(metrics);
		density = metrics.density;

		// Initialize adManager
		adManager = AdManager.getInstance(getActivity());
		adManager.setServerURL("http://ads.example/upsteed/wap/adrequest");
		adManager.parameters().setAdSpace("YOUR_AD_SPACE_ID");
		adManager.parameters().setGender(Parameters.Gender.Male);

		// Set location paramaters
		address = application.getCurrentAddress();
		if (address != null) {
			adManager.parameters().setCountryCode(address.getCountryCode());
			adManager.parameters().setStateCode(address.getAdminArea());
			adManager.parameters().setZip(address.getPostalCode());
		}

		// Set actual physical location
		location = application.getCurrentLocation();
		if (location != null) {
			adManager.parameters().setLocation(location);
		}
		
		adManager.parameters().setPartner("Example Partner"); // Application identifier
	}

	/**
	 * Builds the footer, a vertical layout 270 dp tall holding a placeholder of 300x250 dp. It
	 * registers a listener on the shared AdManager that shows or hides this layout. With density
	 * 1.5 the footer is 405 pixels and the ad view 450x375 pixels; the padding is in raw pixels
	 * and is not scaled.
	 */
	private View setupBottomAd() {
		final LinearLayout adLayout = new LinearLayout(getActivity());
		adLayout.setOrientation(LinearLayout.VERTICAL);

		// Creates the add placeholder
		final AmobeeAdPlaceholder amobeeAdPlaceholder = new AmobeeAdPlaceholder(
				getActivity());
		amobeeAdPlaceholder.setAdSpace("YOUR_AD_SPACE_ID");

		// Set layout for ad container / and ad itself
		adLayout.setGravity(Gravity.CENTER);
		adLayout.setPadding(10, 20, 10, 10);
		int height = (int) (density * 270.0f);
		// A ListView footer needs AbsListView.LayoutParams; other layout param types are not
		// accepted by the list.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height);

		adLayout.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		adLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		amobeeAdPlaceholder.setLayoutParams(adLayoutParams);
		// The banner is requested at 300x250 unscaled, while the view holding it is sized in
		// pixels from density below.
		amobeeAdPlaceholder.setBannerSize(300, 250);

		adManager.setAmobeeListener(new IAmobeeListener() {
			public void amobeeOnOverlayDismissed(AmobeeAdPlaceholder arg0) {
			}

			public void amobeeOnOverlay(AmobeeAdPlaceholder arg0) {
			}

			public void amobeeOnLeavingApplication(AmobeeAdPlaceholder arg0) {
			}

			public void amobeeOnError() {
			}

			public void amobeeOnAdRecieved(AmobeeAdPlaceholder arg0) {
				adLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void amobeeOnAdFailed(AmobeeAdPlaceholder arg0) {
				// Hide the ad container when no ad could be loaded
				adLayout.setVisibility(View.GONE);
			}
		});

		adLayout.addView(amobeeAdPlaceholder, (int) (density * 300.0f),
				(int) (density * 250.0f));
		// The request starts immediately, which is why the listener above is set first.
		adManager.getAd(amobeeAdPlaceholder);
		return adLayout;
	}

}

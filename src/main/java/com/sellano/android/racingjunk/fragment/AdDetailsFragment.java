/*
 * Shows the details of one classified ad. The ad arrives as a serialized Ad in the fragment
 * arguments. fillData puts it on screen at once, and doLoadData then fetches the server copy and
 * refills the views when the reply arrives. The favorite and edit menu items follow the ad's
 * favorite flag and whether the logged-in user owns it. Toggling a favorite goes through server
 * calls whose callbacks update the shared ad field, the menu icon and the host activity's result.
 * A bottom banner ad is configured in onCreate and attached in onCreateView; it is fetched with
 * refresh in onResume, and refreshing is stopped in onPause.
 */
package com.sellano.android.racingjunk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amobee.adsdk.AdManager;
import com.amobee.adsdk.AmobeeAdPlaceholder;
import com.amobee.adsdk.IAmobeeListener;
import com.amobee.adsdk.Parameters;
import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.RacingJunkApplication;
import com.sellano.android.racingjunk.activity.CreateNewAd;
import com.sellano.android.racingjunk.adapter.ImageAdapter;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.api.method.AddToFavorites;
import com.sellano.android.racingjunk.api.method.DeleteFavoriteAd;
import com.sellano.android.racingjunk.api.method.ViewAd;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Image;
import com.sellano.android.racingjunk.util.DeviceHelper;
import com.sellano.android.racingjunk.util.Formatter;
import com.sellano.android.racingjunk.util.Navigator;
import com.sellano.android.racingjunk.util.PersistenceManager;

import java.util.List;

public class AdDetailsFragment extends RacingJunkFragment implements View.OnClickListener {

    /**
     * Request code for the edit screen; onActivityResult accepts an edited ad only when the result
     * carries this code.
     */
    private static final int EDIT_AD_REQUEST = 1;

    private ViewPager imagesPager;
    private TextView textAdTitle;
    private TextView textAdNumber;
    private TextView textAdPrice;
    private TextView textPostedDate;
    private TextView textMaterials;
    private TextView textLocation;
    private TextView textDescription;
    private TextView textCondition;
    private TextView textTradesAccepted;
    private TextView textBuyerInstructions;
    private Button buttonCallSeller;
    private Button buttonSendMessage;
    private MenuItem menuFavorite;
    private MenuItem menuEdit;
	private TextView textPhotosVideos;
	private RelativeLayout rlLytAdDetailsCard;
	private ImageView imgPaypal;
	private ImageView imgCheque;
	private ImageView imgCredit;
	private ImageView imgCash;
	private ImageView imgDownArrow;
	/**
	 * The description starts limited to maxCollapsedLines; each down-arrow click flips this flag
	 * and reapplies setMaxLines, with Integer.MAX_VALUE meaning no limit.
	 */
	private boolean collapsed = true;
	private int maxCollapsedLines = 2;

	private TextView textTradesAcceptedTitle;

	// Amobee related variables
	private AmobeeAdPlaceholder amobeeAdPlaceholder;
	private AdManager adManager;
	private RacingJunkApplication application;
	/**
	 * Read from the application in initAdManager; it may be null, and then location targeting is
	 * simply not set.
	 */
	private Location location;
	private Address address;
	/**
	 * Filled from the display metrics in initAdManager and used by setupBottomAd to turn dp sizes
	 * into pixels, so initAdManager must run before onCreateView.
	 */
	private float density;
    
    /**
     * Shared by every callback. It starts as the argument copy and is replaced by an edited ad or
     * by the server reply in doLoadData.
     */
    private Ad ad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Get the application
    	this.application = (RacingJunkApplication)getActivity().getApplication();
    			
        // The arguments must hold a Serializable Ad under "ad"; onActivityCreated calls ad.getId()
        // without a null check.
        ad = (Ad) getArguments().getSerializable("ad");

        // Runs here in onCreate so that adManager and density are ready when onCreateView calls
        // setupBottomAd.
        initAdManager();
    	setupScreenForGoogleAnalytics("AdDetail");
        
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ad_details, null);
        
        imagesPager = (ViewPager) view.findViewById(R.id.photoViewPager);
        textAdTitle = (TextView) view.findViewById(R.id.textDetailsTitle);
        textAdNumber = (TextView) view.findViewById(R.id.textDetailsAdNumber);
        textAdPrice = (TextView) view.findViewById(R.id.textDetailsAdPrice);
        textPostedDate = (TextView) view.findViewById(R.id.textAdDetailsPosted);
        textMaterials = (TextView) view.findViewById(R.id.textAdDetailsMaterials);
        textLocation = (TextView) view.findViewById(R.id.textAdDetailsPlace);
        textDescription = (TextView) view.findViewById(R.id.textAdDetailsDescription);
        textCondition=(TextView) view.findViewById(R.id.textAdDetailsCondition);
        textTradesAcceptedTitle=(TextView) view.findViewById(R.id.textTradesAcceptedTiltle);
        textTradesAccepted=(TextView) view.findViewById(R.id.textTradesAcceptedDescription);
        textBuyerInstructions=(TextView) view.findViewById(R.id.textBuyerInstructionsDescription);
        rlLytAdDetailsCard=(RelativeLayout) view.findViewById(R.id.relLytAdDetailsCard);
        textPhotosVideos=(TextView)view.findViewById(R.id.textPhotosVideos);
        
        buttonCallSeller = (Button) view.findViewById(R.id.buttonCallSeller);
        buttonSendMessage = (Button) view.findViewById(R.id.buttonSendMessage);

        imgDownArrow = (ImageView) view.findViewById(R.id.img_down_arrow);
        imgCredit=(ImageView) view.findViewById(R.id.imgCredit);
        imgPaypal=(ImageView) view.findViewById(R.id.imgPaypal);
        imgCash=(ImageView) view.findViewById(R.id.imgCash);
        imgCheque=(ImageView) view.findViewById(R.id.imgCheque);
        // Applies the starting collapsed state with the same expression that the down-arrow click
        // uses later.
        textDescription.setMaxLines(collapsed?maxCollapsedLines:Integer.MAX_VALUE);
        buttonCallSeller.setOnClickListener(this);
        buttonSendMessage.setOnClickListener(this);
        // A card click opens the photos and videos screen; fillData makes the card unclickable
        // when the ad has no images and no video.
        rlLytAdDetailsCard.setOnClickListener(this);
        imgDownArrow.setOnClickListener(this);

    	// Amobee
        amobeeAdPlaceholder=setupBottomAd(view);
        
        return view;
	}
    
    /**
     * Menu items are null until this runs. updateMenuButtons checks for that, so a server response
     * arriving before the menu exists skips the update, and the items are updated here instead.
     */
    public boolean onOptionsMenuCreated(Menu menu) {
        menuFavorite = menu.findItem(R.id.action_favorite);
        menuEdit = menu.findItem(R.id.action_edit);  
        updateMenuButtons();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with an "ad" extra replaces the ad. The views are refilled from the
        // edited copy at once, and the ad is then reloaded from the server.
        if (requestCode == EDIT_AD_REQUEST) {
            if (Activity.RESULT_OK == resultCode && data != null && data.hasExtra("ad")) {
                ad = (Ad) data.getSerializableExtra("ad");
                fillData();
                doLoadData(ad.getId());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        
        // Returns true only for the favorite toggle; the edit branch and unknown items return
        // false after their work.
        switch (item.getItemId()) {
            case R.id.action_edit:
                Intent intent = new Intent(getActivity(), CreateNewAd.class);
                intent.putExtra("ad", ad);
                startActivityForResult(intent, EDIT_AD_REQUEST);
                res = false;
                break;
            case R.id.action_favorite:
                // The choice uses the local favorite flag, which changes only inside the
                // callbacks, so a second tap before the reply sends the same request again.
                if (ad.isFavorite()) {
                    doRemoveFromFavorites(ad.getId());
                } else {
                    doAddToFavorites(ad.getId());
                }
                
                break;
            default:
                res = false;
                break;
        }
        
        return res;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The views exist by now because onCreateView has run. The argument data is shown first,
        // and the full ad is then requested.
        fillData();
        doLoadData(ad.getId());
    }

    /**
     * Shows a yellow star when the ad is a favorite, and shows the edit item only when the ad's
     * user id equals the logged-in user id. Each item is touched only once onOptionsMenuCreated
     * has found it.
     */
    private void updateMenuButtons() {
        if (ad == null) {
            return;
        }
        
        long userId = PersistenceManager.getInstance().getLoggedInUserId();
        boolean isUsersAd = ad.getUserId() == userId;
        
        if (menuFavorite != null) {
            int resId = ad.isFavorite() ? R.drawable.ic_star_ylw : R.drawable.ic_star;
            menuFavorite.setIcon(resId);
        }
        
        if (menuEdit != null) {
            menuEdit.setVisible(isUsersAd);
        }
    }

    /**
     * Hands the current ad back as RESULT_OK with an "ad" extra, so the caller gets the latest
     * favorite flag and data when this screen closes. Each call overwrites the previous result.
     */
    private void updateResultData() {
        Intent data = new Intent();
        data.putExtra("ad", ad);
        
        getActivity().setResult(Activity.RESULT_OK, data);
    }
    
    private void doAddToFavorites(long adId) {
        ServerRequestFactory requestFactory = new ServerRequestFactory();
        ServerRequest<Boolean> request = requestFactory.makeAddToFavoritesRequest(adId);
        Callback<Boolean> callback = new Callback<Boolean>() {
            
            @Override
            public void onSuccess(String tag, ServerResponse<Boolean> response) {
                // The reply can come after the fragment is gone, so views and the activity are
                // touched only while isActive holds. A false result changes nothing.
                if (isActive()) {
                    Boolean result = response.getResultData();
                    if (result.booleanValue()) {
                        ad.setFavorite(true);
                        updateMenuButtons();
                        updateResultData();
                    }
                }
            }
            
            @Override
            public void onError(String tag, List<ServerResponse.ResultError> errors) {
                if (isActive()) {
                    // A lone "already favorite" error counts as success: the flag is set to true
                    // and no dialog is shown. Any other error set clears the flag and shows the
                    // errors.
                    if (errors.size() == 1 && errors.get(0).getErrorCode() == AddToFavorites.ERROR_AD_ALREADY_FAVORITE) {
                        // Already is a favorite.
                        ad.setFavorite(true);
                        updateMenuButtons();
                    } else {
                        ad.setFavorite(false);
                        updateMenuButtons();
                        
                        showResponseErrorsDialog(errors);
                    }
                }
            }
        };
        
        doApiCall(callback, request, true);
    }
    
    private void doRemoveFromFavorites(long adId) {
        ServerRequestFactory requestFactory = new ServerRequestFactory();
        ServerRequest<Boolean> request = requestFactory.makeDeleteFavoriteAdRequest(adId);
        Callback<Boolean> callback = new Callback<Boolean>() {
            
            @Override
            public void onSuccess(String tag, ServerResponse<Boolean> response) {
                // The flag is cleared before the isActive check, so the shared ad changes even
                // when the fragment is inactive; only the menu and result updates are skipped
                // then.
                Boolean success = response.getResultData();
                if (success) {
                    ad.setFavorite(false);
                    if (isActive()) {
                        updateMenuButtons();
                        updateResultData();
                    }
                }
            }
            
            @Override
            public void onError(String tag, List<ServerResponse.ResultError> errors) {
                if (isActive()) {
                    // A lone "not a favorite" error counts as a successful removal. Other errors
                    // restore the flag to true and show a dialog.
                    if (errors.size() == 1 && errors.get(0).getErrorCode() == DeleteFavoriteAd.ERROR_AD_NOT_FAVORITE) {
                        // It's not already a favorite ad.
                        ad.setFavorite(false);
                        updateMenuButtons();
                    } else {
                        ad.setFavorite(true);
                        updateMenuButtons();
                        
                        showResponseErrorsDialog(errors);
                    }
                }
            }
        };
        
        doApiCall(callback, request, true);
    }
    
    /**
     * Picks a fallback URL in this order: the image URL, the bigger thumbnail, the super-size
     * image, then the first gallery image. For example, with no image URL but a bigger thumbnail
     * set, the thumbnail is chosen. The fallback is used only when getAllImages is empty; it is
     * then added as one Image, possibly with a null URL, so the pager is never empty.
     */
    private void setAdImages() {

    	// first lets find out if there is any at least one image
    	String imageUrl = null;

    	if(ad.getImageUrl()!=null) {
    		imageUrl = ad.getImageUrl();
    	} else if(TextUtils.isEmpty(imageUrl) && ad.getBiggerThumbnailUrl()!=null) {
    		imageUrl = ad.getBiggerThumbnailUrl();
    	} else if(TextUtils.isEmpty(imageUrl) && ad.getSuperSizeImageUrl()!=null) {
    		imageUrl = ad.getSuperSizeImageUrl();
    	} else if(ad.getImageGallery()!=null && ad.getImageGallery().size()>0) {
    		imageUrl = ad.getImageGallery().get(0).getImageUrl();
    	} 

    	// If there is no images associated with the ad at all lets create a temp image so that this wont't be empty
    	List<Image> images = ad.getAllImages();
    	
    	if(images.isEmpty()) {
    		Image image = new Image(imageUrl);
    		images.add(image);
    	}

		// A new adapter is built on each fill, so a refill replaces the pager contents rather than
		// adding to them.
		ImageAdapter imagesAdapter = new ImageAdapter(getActivity(), images);
        imagesPager.setAdapter(imagesAdapter);
    }

    private void fillData() {
        setAdImages();
        textAdTitle.setText(ad.getTitle());
        textAdNumber.setText(getString(R.string.label_ad_number, ad.getId()));
        textAdPrice.setText(Formatter.formatPrice(ad.getPrice()));

        long currentDate = System.currentTimeMillis();
        String text;
        // A positive compareDates result means the expiry is already past, and only the posting
        // date is shown. Otherwise the days left until expiry are added. The chosen string is
        // passed through Html.fromHtml, so markup in these string resources is rendered.
        if(Formatter.compareDates(currentDate, ad.getExpiryDate()) > 0){
        	text = getString(R.string.label_ad_details_date_posted_expired, Formatter.formatDateAsMonthDate(ad.getDatePosted()));
        } else {
        	String daysUntilExpirationText = Formatter.getFormattedDaysDifference(currentDate, ad.getExpiryDate());
        	text = getString(R.string.label_ad_details_date_posted, Formatter.formatDateAsMonthDate(ad.getDatePosted()) + "", daysUntilExpirationText + "");
        }
        textPostedDate.setText(Html.fromHtml(text));
        
        textMaterials.setText(ad.getMaterials());
        textLocation.setText(ad.getFormattedLocation());
        textDescription.setText(Formatter.formatAdDescription(ad));
        
        if(ad.isNew()){
        	textCondition.setText(getResources().getString(R.string.text_notUsed));
        }
        else{
        	textCondition.setText(getResources().getString(R.string.text_used));
        }
        	
        // When trades are accepted but getTradeDetails is null, both trade views keep whatever
        // visibility they already had.
        if(ad.isTradesAccepted()){
            if(ad.getTradeDetails()!=null){
            	textTradesAcceptedTitle.setVisibility(View.VISIBLE);
            	textTradesAccepted.setVisibility(View.VISIBLE);
            	textTradesAccepted.setText(ad.getTradeDetails());
            }
        }
        else{
        	textTradesAcceptedTitle.setVisibility(View.GONE);
        	textTradesAccepted.setVisibility(View.GONE);
        }
        textBuyerInstructions.setText((ad.getBuyerInstructions()));
        
        // Each payment code in getPaymentMethods toggles one icon: 3 imgCredit, 1 imgPaypal, 4
        // imgCash, 2 imgCheque. An icon whose code is absent is set to GONE.
        if(ad.getPaymentMethods().contains(3))
        	imgCredit.setVisibility(View.VISIBLE);
        else
        	imgCredit.setVisibility(View.GONE);
        
        if(ad.getPaymentMethods().contains(1))
        	imgPaypal.setVisibility(View.VISIBLE);
        else
        	imgPaypal.setVisibility(View.GONE);
        
        
        
        if(ad.getPaymentMethods().contains(4))
        	imgCash.setVisibility(View.VISIBLE);
        else
        	imgCash.setVisibility(View.GONE);
        
        
        if(ad.getPaymentMethods().contains(2))
        	imgCheque.setVisibility(View.VISIBLE);
        else
        	imgCheque.setVisibility(View.GONE);
        
        // The video count is 0 or 1, based only on whether getVideoUrl is empty. For example, 3
        // images and a video URL give "3" and "1" in the label, and a clickable card. With 0
        // images and no URL the sum is 0, so the card is not clickable.
        int numImages = ad.getAllImages().size();
		int numVideos = TextUtils.isEmpty(ad.getVideoUrl())?0:1;

		textPhotosVideos.setText(getString(R.string.label_nphotos_nvideos, numImages+"", numVideos+""));
		
		rlLytAdDetailsCard.setClickable((numImages+numVideos)>0?true:false);

        // On devices that cannot place calls, the button loses its icon and padding and is
        // disabled. It then just shows the seller's number, formatted by PhoneNumberUtils.
        if (!DeviceHelper.canDeviceMakeCalls(getActivity())) {
        	
            buttonCallSeller.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            buttonCallSeller.setPadding(0, 0, 0, 0);
            buttonCallSeller.setEnabled(false);

            String formattedNumber = PhoneNumberUtils.formatNumber(ad.getPhoneNumber());
        	buttonCallSeller.setText(formattedNumber);
        }
        
        // Runs after the call-capability branch, so the user's own ad always ends with both
        // contact buttons disabled.
        if (ad.getUserId() == PersistenceManager.getInstance().getLoggedInUserId()) {
            // Disable call and message seller for user's own ads.
            buttonCallSeller.setEnabled(false);
            buttonSendMessage.setEnabled(false);
        }
    }
    
    /**
     * The request is built from the current ad field's id, the same id that every caller passes.
     */
    private void doLoadData(long adId) {
        ServerRequestFactory requestFactory = new ServerRequestFactory();
        ServerRequest<Ad> request = requestFactory.makeViewAdRequest(ad.getId());
        Callback<Ad> callback = new Callback<Ad>() {
            
            @Override
            public void onSuccess(String tag, ServerResponse<Ad> response) {
            	if (isActive()) {
	                // The reply replaces the whole ad, so the local favorite flag is carried over
	                // to keep the star state. The new ad is then stored as recently viewed, and
	                // the menu, views and activity result are refreshed.
	                boolean isFavorite = ad.isFavorite();
	                ad = response.getResultData();
	                ad.setFavorite(isFavorite);
	                
	                // Persist locally.
	                PersistenceManager.getInstance().addToRecentlyViewedAds(ad);
	                
	                updateMenuButtons();
	                fillData();
	                updateResultData();
            	}
            }
            
            @Override
            public void onError(String tag, List<ServerResponse.ResultError> errors) {
                // Only a lone "ad not active" error makes the screen close when the dialog is
                // dismissed; any other errors are just shown. This callback has no isActive check.
                boolean exitWhenDialogCloses = false;
                if (errors.size() == 1 && errors.get(0).getErrorCode() == ViewAd.ERROR_AD_NOT_ACTIVE) {
                    exitWhenDialogCloses = true;
                }
                
                showResponseErrorsDialog(errors, exitWhenDialogCloses);
            }
        };
        
        doApiCall(callback, request, true);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
	      case R.id.buttonSendMessage:
	        Navigator.showSendMessageView(getActivity(), ad);
	        break;
	      case R.id.buttonCallSeller:
	        // just double check (!!)
	        if (DeviceHelper.canDeviceMakeCalls(getActivity())){
            	showConfirmCallNumberDialog(ad.getPhoneNumber());
	        }

	        break;
	        
	      case R.id.relLytAdDetailsCard:
	        	Navigator.showAdPhotosVideosView(getActivity(), ad);

		        break;
		    case R.id.img_down_arrow:
				// Flips between the collapsed limit of maxCollapsedLines (2) and no limit.
				collapsed=!collapsed;
			    textDescription.setMaxLines(collapsed?maxCollapsedLines:Integer.MAX_VALUE);
		        break;
        }
		
	}
	      
    /*
     * Amobee starts 
     * */
    private void initAdManager() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		   Display display = wm.getDefaultDisplay();
		   Point size = new Point();
		   DisplayMetrics metrics = new DisplayMetrics();
		   display.getRealSize(size);
		   display.getMetrics(metrics);

		   // For example, a density of 2.0 later turns the 270 dp banner height into 540 px.
		   density = metrics.density;
		    		    
		    // The manager comes from AdManager.getInstance, and the server URL, ad space, gender
		    // and partner are set on its parameters.
		    adManager = AdManager.getInstance(getActivity());
		    adManager.setServerURL("http://adserver.example/upsteed/wap/adrequest");
		    adManager.parameters().setAdSpace("YOUR_AD_SPACE_ID"); // Ad space code

		   adManager.parameters().setGender(Parameters.Gender.Male );
		   
		   
		   address = this.application.getCurrentAddress();
		   
		   // Address targeting is set only when the application has an address: its country code,
		   // its admin area as the state, and its postal code.
		   if(address!=null){
			   	adManager.parameters().setCountryCode(address.getCountryCode());
			    adManager.parameters().setStateCode(address.getAdminArea());
			    adManager.parameters().setZip(address.getPostalCode());
		   }

			// If there is a location, use it
		   location = this.application.getCurrentLocation(); 
			if(location!=null) {
				adManager.parameters().setLocation(location);
			}
		   adManager.parameters().setPartner("YOUR_PARTNER_ID");
	   }
    
    
	
	   private AmobeeAdPlaceholder setupBottomAd(View view) {
			// The container stays hidden until an ad is received. The listener below shows it on
			// receipt and hides it on failure; the other callbacks do nothing.
			final LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.amobee_bottom_ad);
			
			// In case it is still visible...
			adLayout.setVisibility(View.GONE);
			
			AmobeeAdPlaceholder amobeeAdPlaceholder = new AmobeeAdPlaceholder(getActivity());
			amobeeAdPlaceholder.setAdSpace("YOUR_AD_SPACE_ID");

	        adLayout.setGravity(Gravity.CENTER);
			adLayout.setPadding(10, 20, 10, 10);
			
			// The wrapper is 270 dp tall, which leaves room above the 250 dp banner for the 20 px
			// top and 10 px bottom padding. At density 1.5 it is 405 px.
			int adHeight = (int) (270 * density);			

			LinearLayout.LayoutParams adLoWrapperParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					adHeight);
			adLayout.setLayoutParams(adLoWrapperParam);
			
			// wrap
			LinearLayout.LayoutParams adParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			adParam.gravity = Gravity.CENTER_HORIZONTAL;

			amobeeAdPlaceholder.setLayoutParams(adParam);
			amobeeAdPlaceholder.setBannerSize(300, 250);
			
			// The listener is registered on the manager, not on the placeholder, so it reacts to
			// whatever ad the manager delivers.
			adManager.setAmobeeListener(new IAmobeeListener() {
					@Override
					public void amobeeOnError() {
					}

					@Override
					public void amobeeOnAdRecieved(AmobeeAdPlaceholder adPlaceholder) {
						adLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void amobeeOnAdFailed(AmobeeAdPlaceholder adPlaceholder) {
						// remove the ad space
						adLayout.setVisibility(View.GONE);
					}

					@Override
					public void amobeeOnOverlay(AmobeeAdPlaceholder adPlaceholder) {
					}

					@Override
					public void amobeeOnOverlayDismissed(AmobeeAdPlaceholder adPlaceholder) {
					}

					@Override
					public void amobeeOnLeavingApplication(AmobeeAdPlaceholder adPlaceholder) {
					}

				});

			// The placeholder is added at 300 by 250 dp in pixels, matching setBannerSize; at
			// density 2.0 that is 600 by 500 px.
			adLayout.addView(amobeeAdPlaceholder,(int) (density * 300),(int) (density * 250));

			return amobeeAdPlaceholder;
		}
	   
    @Override
	public void onClickView(View view) {
	}
    
	@Override
	public void onResume() {

		super.onResume();
		// Amobee: fetch ADs
		adManager.setRefreshInterval(30);

		if (amobeeAdPlaceholder != null) {
			adManager.getAd(amobeeAdPlaceholder);
		}
		
	}
	
	@Override
	public void onPause() {

		super.onPause();
		
		// Amobee: no refreshing
		adManager.setRefreshInterval(0);

	}

}

/*
 * Shows the ad being created as a buyer-style detail preview and lets the seller pick paid
 * upgrades for it: run till it sells, a newsletter listing, a weekly repost, and a daily or weekly
 * repost schedule. onCreateView binds the views and spinner adapters. onActivityCreated then calls
 * fillData to copy the ad into the preview and restore earlier upgrade choices, and only after
 * that calls updateUpgradesPrices, which builds the per-position price tables and decides which
 * upgrade rows are visible. Those tables are the state shared with onItemSelected, which turns
 * each spinner change into a select or unselect of an upgrade SKU on the ad and updates its price
 * label.
 */
package com.sellano.android.racingjunk.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.RacingJunkApplication;
import com.sellano.android.racingjunk.RjConstants;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.PhotoVideo;
import com.sellano.android.racingjunk.data.Upgrade;
import com.sellano.android.racingjunk.util.Formatter;
import com.sellano.android.racingjunk.util.Navigator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click and spinner-selection listener, so onClick and onItemSelected tell the
 * sources apart by view id.
 */
public class CreateAdStep3Fragment extends CreateAdStepFragment implements RjConstants, View.OnClickListener, AdapterView.OnItemSelectedListener {

	private ImageView imageAdMain;
	private  TextView textAdTitle;
	private TextView  textAdNumber;
	private TextView textAdPrice;
	private TextView textPostedDate;
	private TextView textCategories;
	private TextView textLocation;
	private TextView textDescription;
	private TextView textIsUsed;
	private RelativeLayout rlLytAdDetailsCard;
	private TextView textPhotosVideos;
	private TextView textTradesAccepted;
	private TextView textTradesAcceptedTitle;
	private TextView textBuyerInstructions;
	private TextView textExpirationDate;
	private Button buttonCallSeller;
	private Button buttonSendMessage;
	private ImageView imgCredit;
	private ImageView imgPaypal;
	private ImageView imgCash;
	private ImageView imgCheque;
	private ImageView imgDown;
	private Spinner spinnerAdRepost;
	private CheckBox chkBoxRunTillItSells;
	private Spinner spinnerNewsPaperListing;
	private TextView textAdRepostPrice;
	private TextView textNewsPaperListingPrice;
	private Spinner spinnerRepostDaily;
	private Spinner spinnerRepostDailyFor;
	private Spinner spinnerRepostWeekly;
	private Spinner spinnerRepostWeeklyFor;
	private RelativeLayout rlLytRepostDailyFor;
	private RelativeLayout rlLytRepostWeeklyFor;
	private TextView textRepostDailyForPrice;
	private TextView textRepostWeeklyForPrice;
	private TextView textRunItTillSellsPrice;
	private RelativeLayout rlLytAdRepost;
	private RelativeLayout rlLytRunTillItSells;
	private RelativeLayout rlLytNewsPaperListing;
	private RelativeLayout rlLytRepostDaily;
	private RelativeLayout rlLytRepostWeekly;
	private LinearLayout lytUpgradesSection;
	/**
	 * Null until updateUpgradesPrices runs. After that it is empty when no REPOST SKU exists,
	 * otherwise a placeholder at index 0 followed only by the offered REPOST upgrades, so list
	 * index and spinner position can differ and lookups go by SKU.
	 */
	private List<Upgrade> adRepostUpgradeValues;
	/**
	 * Each of these tables holds one upgrade per spinner position, indexed by position, and stays
	 * null when the store did not return that SKU, which makes the matching spinner case do
	 * nothing.
	 */
	private Upgrade[] newsletterUpgradeValues;
	private Upgrade[] dailyRepostUpgradeValues;
	private Upgrade[] weeklyRepostUpgradeValues;
	private Switch switchPostOnFacebook;
	private Switch switchPostOnTwitter;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Starts collapsed and is flipped by the down arrow; while collapsed the description shows at
	 * most maxCollapsedLines lines.
	 */
	private boolean isDescriptionCollapsed = true;
	private int maxCollapsedLines = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		options = RacingJunkApplication.createDisplayImageOptions(R.drawable.img_default, R.drawable.img_default);
		setupScreenForGoogleAnalytics("AdDetail");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout_ attributes are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.fragment_create_ad_step3, null);
		imageAdMain = (ImageView) view.findViewById(R.id.image_ad_main);
		textAdTitle = (TextView) view.findViewById(R.id.textDetailsTitle);
		textAdNumber = (TextView) view.findViewById(R.id.textDetailsAdNumber);
		textAdPrice = (TextView) view.findViewById(R.id.textDetailsAdPrice);
		textPostedDate = (TextView) view.findViewById(R.id.textAdDetailsPosted);
		textCategories = (TextView) view.findViewById(R.id.textAdDetailsMaterials);
		textLocation = (TextView) view.findViewById(R.id.textAdDetailsPlace);
		textDescription = (TextView) view.findViewById(R.id.textAdDetailsDescription);
		textIsUsed = (TextView) view.findViewById(R.id.textAdDetailsCondition);
		rlLytAdDetailsCard = (RelativeLayout) view.findViewById(R.id.relLytAdDetailsCard);
		textPhotosVideos = (TextView) view.findViewById(R.id.textPhotosVideos);
		textTradesAccepted = (TextView) view.findViewById(R.id.textTradesAcceptedDescription);
		textTradesAcceptedTitle = (TextView) view.findViewById(R.id.textTradesAcceptedTiltle);
		textBuyerInstructions = (TextView) view.findViewById(R.id.textBuyerInstructionsDescription);
		textExpirationDate = (TextView) view.findViewById(R.id.textExpirationDateValue);
		buttonCallSeller = (Button) view.findViewById(R.id.buttonCallSeller);
		buttonSendMessage = (Button) view.findViewById(R.id.buttonSendMessage);
		imgCredit = (ImageView) view.findViewById(R.id.imgCredit);
		imgPaypal = (ImageView) view.findViewById(R.id.imgPaypal);
		imgCash = (ImageView) view.findViewById(R.id.imgCash);
		imgCheque = (ImageView) view.findViewById(R.id.imgCheque);
		imgDown = (ImageView) view.findViewById(R.id.img_down_arrow);
		spinnerAdRepost = (Spinner) view.findViewById(R.id.spinnerAdRepost);		
		chkBoxRunTillItSells = (CheckBox) view.findViewById(R.id.chboxRunItTillSells);
		spinnerNewsPaperListing = (Spinner) view.findViewById(R.id.spinnerNewsPaperListing);
		textAdRepostPrice = (TextView) view.findViewById(R.id.textAdRepostPrice);
		textNewsPaperListingPrice = (TextView) view.findViewById(R.id.textNewsPaperListingPrice);
		spinnerRepostDaily = (Spinner) view.findViewById(R.id.spinnerRepostDaily);
		spinnerRepostDailyFor = (Spinner) view.findViewById(R.id.spinnerRepostDailyFor);
		spinnerRepostWeekly = (Spinner) view.findViewById(R.id.spinnerRepostWeekly);
		spinnerRepostWeeklyFor = (Spinner) view.findViewById(R.id.spinnerRepostWeeklyFor);
		rlLytRepostDailyFor = (RelativeLayout) view.findViewById(R.id.relytRepostDailyForDetails);
		rlLytRepostWeeklyFor = (RelativeLayout) view.findViewById(R.id.relytRepostWeeklyForDetails);
		textRepostDailyForPrice = (TextView) view.findViewById(R.id.textRepostDailyForPrice);
		textRepostWeeklyForPrice = (TextView) view.findViewById(R.id.textRepostWeeklyForPrice);
		textRunItTillSellsPrice = (TextView) view.findViewById(R.id.textRunItTillSellsPrice);
		rlLytAdRepost = (RelativeLayout) view.findViewById(R.id.relytAdRepost);
		rlLytRunTillItSells = (RelativeLayout) view.findViewById(R.id.relytRunItTillSells);
		rlLytNewsPaperListing = (RelativeLayout) view.findViewById(R.id.relytNewsPaperListing);
		rlLytRepostDaily = (RelativeLayout) view.findViewById(R.id.relytRepostDaily);
		rlLytRepostWeekly = (RelativeLayout) view.findViewById(R.id.relytRepostWeekly);
		lytUpgradesSection  = (LinearLayout) view.findViewById(R.id.lytUpgradesSection);	

		// Both schedule-length rows start hidden; updateUpgradesPrices shows them when their SKU
		// exists, and the schedule spinners hide or show them as the choice changes.
		rlLytRepostDailyFor.setVisibility(View.GONE);
		rlLytRepostWeeklyFor.setVisibility(View.GONE);
		
		switchPostOnFacebook = (Switch) view.findViewById(R.id.switchPostOnFacebook);
		switchPostOnTwitter = (Switch) view.findViewById(R.id.switchPostOnTwitter);
		
		// Make the description collapsed
		textDescription.setMaxLines(isDescriptionCollapsed ? maxCollapsedLines : Integer.MAX_VALUE);
		
		imgDown.setOnClickListener(this);
		// The repost spinner's positions map to REPOST SKU numbers, not to a table index, so this
		// label array must line up with arrayRepostWeekValues.
		ArrayAdapter<CharSequence> adRepostAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.arrayRepostWeekLists, R.layout.spinner_item);
		adRepostAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAdRepost.setAdapter(adRepostAdapter);
		
		ArrayAdapter<CharSequence> adNewsPaperAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.arrayAdWeekLists, R.layout.spinner_item);
		adNewsPaperAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerNewsPaperListing.setAdapter(adNewsPaperAdapter);
		
		ArrayAdapter<CharSequence> repostDailyAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.arrayRepostDaily, R.layout.spinner_item);
		repostDailyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRepostDaily.setAdapter(repostDailyAdapter);
		
		// Daily and weekly schedule lengths share the same labels, matching the single value array
		// array12MonthsOptionValues used for both tables.
		ArrayAdapter<CharSequence> repostDailyForAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.array12MonthsOptions, R.layout.spinner_item);
		repostDailyForAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRepostDailyFor.setAdapter(repostDailyForAdapter);
		
		ArrayAdapter<CharSequence> repostWeeklyAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.arrayRepostWeekly, R.layout.spinner_item);
		repostWeeklyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRepostWeekly.setAdapter(repostWeeklyAdapter);
		
		ArrayAdapter<CharSequence> repostWeeklyForAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.array12MonthsOptions, R.layout.spinner_item);
		repostWeeklyForAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRepostWeeklyFor.setAdapter(repostWeeklyForAdapter);
		
		
		// All six spinners share this listener. Calls to setSelection that change the position
		// also reach onItemSelected, so restoring a spinner in fillData re-applies that position's
		// upgrade choice.
		spinnerAdRepost.setOnItemSelectedListener(this);
		spinnerNewsPaperListing.setOnItemSelectedListener(this);
		spinnerRepostDaily.setOnItemSelectedListener(this);
		spinnerRepostDailyFor.setOnItemSelectedListener(this);
		spinnerRepostWeekly.setOnItemSelectedListener(this);
		spinnerRepostWeeklyFor.setOnItemSelectedListener(this);
		
		// The buyer-contact buttons stay disabled and get no click listener on this screen.
		buttonCallSeller.setEnabled(false);
		buttonSendMessage.setEnabled(false);
		// setOnClickListener makes the card clickable, so fillData must run after this line for
		// its setClickable call to take effect; onActivityCreated provides that order.
		rlLytAdDetailsCard.setOnClickListener(this);
		// A click listener rather than a checked-change listener, so setChecked in fillData does
		// not select or unselect the upgrade; only a user tap does.
		chkBoxRunTillItSells.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// fillData runs first, so on this pass its repost block sees adRepostUpgradeValues still
		// null and hides the repost row; updateUpgradesPrices then builds the tables and sets the
		// final visibility of every upgrade row.
		fillData();
		Ad ad = getAd();
		List<Upgrade> upgrades = getPersistenceManager().getAdUpgradeProducts(ad);
		updateUpgradesPrices(upgrades);
	}

	/**
	 * Copies the ad into the preview views, then restores the checkbox, spinners and price labels
	 * from the upgrades already chosen on the ad.
	 */
	@Override
	public void fillData(){
		Ad ad = getAd();

		String imageUrl = null;
		// The first source that is not null wins: the parent's default image, then the ad's image
		// URL, bigger thumbnail, super-size image, and finally the first gallery image. A default
		// image whose URL is null still ends the search with a null URL.
		if(parentActivity.getDefaultImage() != null){
			PhotoVideo photo = parentActivity.getDefaultImage();
			imageUrl = photo.getUrl();
		}
		else if(ad.getImageUrl() != null)
			imageUrl = ad.getImageUrl();
		else if (TextUtils.isEmpty(imageUrl) && ad.getBiggerThumbnailUrl() != null) {
			imageUrl = ad.getBiggerThumbnailUrl();
		} 
		else if (TextUtils.isEmpty(imageUrl) && ad.getSuperSizeImageUrl() != null) {
			imageUrl = ad.getSuperSizeImageUrl();
		} 
		else if (ad.getImageGallery() != null && ad.getImageGallery().size() > 0) {
			imageUrl = ad.getImageGallery().get(0).getImageUrl();
		}
		
		imageLoader.displayImage(imageUrl, imageAdMain, options);
		textAdTitle.setText(ad.getTitle());

		textAdNumber.setText(getString(R.string.label_ad_number, ad.getId()));

		textAdPrice.setText(Formatter.formatPriceDisplayAsBlankIfZero(ad.getPrice()));
		long today = System.currentTimeMillis();
		String postedDate;
		// A positive compare means today is past the expiry date, so only the posted date is shown
		// with the expired wording; otherwise the text also carries the time left until expiry.
		if (Formatter.compareDates(today, ad.getExpiryDate()) > 0) {
			postedDate = getString(R.string.label_ad_details_date_posted_expired,
					Formatter.formatDateAsMonthDate(ad.getDatePosted()));
		} else  {
			String expiryDate = Formatter.getFormattedDaysDifference(today,  ad.getExpiryDate());
			postedDate = getString(R.string.label_ad_details_date_posted,
					Formatter.formatDateAsMonthDate(ad.getDatePosted()), expiryDate);
		}
		// The string is parsed as HTML, so markup in the resource is rendered rather than shown as
		// text.
		textPostedDate.setText(Html.fromHtml(postedDate));

		textCategories.setText(ad.getCategory());

		textLocation.setText(ad.getFormattedLocation());
		textExpirationDate.setText(Formatter.formatFullDate(ad.getExpiryDate()));

		String description = ad.getDescription();
		// A new ad shows its raw description, or an empty string for null. An existing ad shows
		// the formatted description, prefixed by an edit note stamped with the current time when
		// additional text is present.
		if (parentActivity.isNewAd()) {
			if (ad.getDescription() != null) {
				description = ad.getDescription();
			} else {
				description = "";
			}
		} else {
			description = Formatter.formatAdDescription(ad);
			if (!TextUtils.isEmpty(ad.getAdditionalText())) {
				description = Formatter.formatDescriptionEdit(System.currentTimeMillis(), ad.getAdditionalText()) + description;
			}
		}

		textDescription.setText(description);
		
		// The trades title and text are shown or hidden together; a null trade detail is shown as
		// empty text.
		if (ad.isTradesAccepted()) {
			textTradesAcceptedTitle.setVisibility(View.VISIBLE);
			textTradesAccepted.setVisibility(View.VISIBLE);
			
			if (ad.getTradeDetails() != null) {
				textTradesAccepted.setText(ad.getTradeDetails());
			} else {
				textTradesAccepted.setText("");
			}
		} else {
			textTradesAcceptedTitle.setVisibility(View.GONE);
			textTradesAccepted.setVisibility(View.GONE);
		}
		
		
		if (ad.getBuyerInstructions() != null) {
			textBuyerInstructions.setText(ad.getBuyerInstructions());
		} else {
			textBuyerInstructions.setText("");
		}
		
		if (ad.isNew()) {
			textIsUsed.setText(getResources().getString(R.string.text_notUsed));
		} else {
			textIsUsed.setText(getResources().getString(R.string.text_used));
		}

		// The gallery is used here without a null check, so it must be non-null by this point; the
		// video count is at most one.
		int countPhotos = ad.getImageGallery().size();
		int countVideos = parentActivity.getVideo() != null ? 1 : 0;

		textPhotosVideos.setText(getString(R.string.label_nphotos_nvideos,
				String.valueOf(countPhotos),
				String.valueOf(countVideos)));

		// With no photos and no video, for example 0 and 0, taps on the card are ignored.
		rlLytAdDetailsCard.setClickable(countPhotos > 0 || countVideos > 0);
		
		// Payment method ids: 1 PayPal, 2 cheque, 3 credit card, 4 cash
		if (ad.getPaymentMethods().contains(3)) {
			imgCredit.setVisibility(View.VISIBLE);
		} else {
			imgCredit.setVisibility(View.GONE);
		}
		
		if (ad.getPaymentMethods().contains(1)) {
			imgPaypal.setVisibility(View.VISIBLE);
		} else {
			imgPaypal.setVisibility(View.GONE);
		}
		
		if (ad.getPaymentMethods().contains(4)) {
			imgCash.setVisibility(View.VISIBLE);
		} else {
			imgCash.setVisibility(View.GONE);
		}

		if (ad.getPaymentMethods().contains(2)) {
			imgCheque.setVisibility(View.VISIBLE);
		} else {
			imgCheque.setVisibility(View.GONE);
		}
		
		// An ad that already owns run till it sells gets a checked, disabled box, so the upgrade
		// cannot be removed; otherwise the box reflects whether the upgrade was picked earlier.
		chkBoxRunTillItSells.setEnabled(!ad.isHasRunItTillSells());
		chkBoxRunTillItSells.setChecked(ad.isHasRunItTillSells() || hasAdUpgrade("CLAD-RTS"));
		// The upgrades currently chosen on the ad; each block below restores one spinner from them
		// by SKU.
		List<Upgrade> upgrades = getAdUpgrades();
		
		// The repost row needs an ad with a positive id and a built repost table. Only REPOST1 to
		// REPOST12 are searched, and the first match restores the spinner through its option
		// index.
		if (ad.getId() > 0 && adRepostUpgradeValues!=null && !adRepostUpgradeValues.isEmpty()) {
			rlLytAdRepost.setVisibility(View.VISIBLE);
			// Update the spinner and price
			boolean hasAdRepost = false;
			for (int i = 1; i <= 12; i++) {
				Upgrade repostUpgrade = findUpgradeBySku(upgrades, "REPOST" + i);
				if (repostUpgrade != null) {
					textAdRepostPrice.setText(Formatter.formatPriceDisplayAsBlankIfZero(repostUpgrade.getTotalPrice()));
					spinnerAdRepost.setSelection(repostUpgrade.getOptionIndex());
					hasAdRepost = true;
					break;
				}
			}
			
			// With no repost chosen, position 0 is the placeholder and the price stays blank.
			if (!hasAdRepost) {
				textAdRepostPrice.setText("");
				spinnerAdRepost.setSelection(0);
			}
		} else {
			rlLytAdRepost.setVisibility(View.GONE);
		}
		// newsletter
		Upgrade upgradeNewsletter = findUpgradeBySku(upgrades, "NEWSLETTER");
		// A chosen upgrade's option index is the spinner position it was picked at, so it restores
		// the same row and total price.
		if (upgradeNewsletter != null) {
			textNewsPaperListingPrice.setText(Formatter.formatPriceDisplayAsBlankIfZero(upgradeNewsletter.getTotalPrice()));
			spinnerNewsPaperListing.setSelection(upgradeNewsletter.getOptionIndex());
		} else {
			textNewsPaperListingPrice.setText("");
			spinnerNewsPaperListing.setSelection(0);
		}
		
		// Repost daily
		Upgrade upgradeRepostDaily = findUpgradeBySku(upgrades, "CLAD-RE-D");
		if (upgradeRepostDaily != null) {
			textRepostDailyForPrice.setText(Formatter.formatPriceDisplayAsBlankIfZero(upgradeRepostDaily.getTotalPrice()));
			spinnerRepostDailyFor.setSelection(upgradeRepostDaily.getOptionIndex());
		} else {
			textRepostDailyForPrice.setText("");
			spinnerRepostDailyFor.setSelection(0);
			spinnerRepostDaily.setSelection(0);
		}
		// Repost weekly
		Upgrade upgradeRepostWeekly = findUpgradeBySku(upgrades, "CLAD-RE-W");
		if (upgradeRepostWeekly != null) {
			textRepostWeeklyForPrice.setText(Formatter.formatPriceDisplayAsBlankIfZero(upgradeRepostWeekly.getTotalPrice()));
			spinnerRepostWeeklyFor.setSelection(upgradeRepostWeekly.getOptionIndex());
		} else {
			textRepostWeeklyForPrice.setText("");
			spinnerRepostWeeklyFor.setSelection(0);
			spinnerRepostWeekly.setSelection(0);
		}
		
	}
	/**
	 * Writes only the two social posting switches onto the ad; upgrade choices are applied to the
	 * ad as each spinner changes.
	 */
	@Override
	public void fillAdData() {
		Ad ad = getAd();
		ad.setTwitterSelected(switchPostOnTwitter.isChecked());
		ad.setFacebookSelected(switchPostOnFacebook.isChecked());
	}
	/**
	 * Routes clicks by view id: the details card opens the photo and video view, the arrow toggles
	 * the description, and the checkbox adds or removes run till it sells.
	 */
	@Override
	public void onClick(View view) {
		Ad ad = getAd();

		switch (view.getId()) {
		case R.id.relLytAdDetailsCard: {
			Navigator.showAdPhotosVideosView(getActivity(), ad);
			break;
		}
		// Click on the arrow
		case R.id.img_down_arrow: {
			// Unlimited lines when expanded; for example, with maxCollapsedLines at 2, a ten-line
			// description shows 2 lines, then all 10 after a tap.
			isDescriptionCollapsed = !isDescriptionCollapsed;
			textDescription.setMaxLines(isDescriptionCollapsed ? maxCollapsedLines : Integer.MAX_VALUE);
			
			break;
		}
		case R.id.chboxRunItTillSells: {
			// A CheckBox toggles before its click listener runs, so isChecked already holds the
			// new state.
			CheckBox chkRunTillItSells = (CheckBox) view;
			if (chkRunTillItSells.isChecked()) {
				selectAdUpgrade("CLAD-RTS");
			} else {
				unSelectAdUpgrade("CLAD-RTS");
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Keeps each price label and the ad's chosen upgrades in step with the spinner that changed,
	 * keyed by the spinner's id.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		Ad ad = getAd();
		switch (parent.getId()) {
		case R.id.spinnerAdRepost:
			
			// A size above 1 means at least one real option exists beside the placeholder. Every
			// repost SKU, including the placeholder, is unselected first, so at most one repost
			// upgrade is ever active. Label N is SKU REPOSTN, which the store may not offer.
			if (adRepostUpgradeValues!=null && adRepostUpgradeValues.size() > 1) {
				Upgrade repostUpgrade = findUpgradeBySku(adRepostUpgradeValues, "REPOST" + position);
				textAdRepostPrice.setText(repostUpgrade != null ? Formatter.formatPriceDisplayAsBlankIfZero(repostUpgrade.getTotalPrice()) : "");
				for (Upgrade upgrade : adRepostUpgradeValues) {
					unSelectAdUpgrade(upgrade.getSku());
				}
				// Position 0, the placeholder, and a label not offered leave no repost selected.
				if (position > 0) {
					selectAdUpgrade(repostUpgrade);
				}
			}
			
			break;
		case R.id.spinnerNewsPaperListing:
			if (newsletterUpgradeValues!=null) {
				// The position indexes the table directly, so the label array may not be longer
				// than arrayAdWeekValues. Position 0 only removes the upgrade; any other position
				// selects that row's quantity and total.
				textNewsPaperListingPrice.setText(Formatter.formatPriceDisplayAsBlankIfZero(newsletterUpgradeValues[position].getTotalPrice()));
				if (position == 0) {
					unSelectAdUpgrade("NEWSLETTER");
				} else {
					selectAdUpgrade(newsletterUpgradeValues[position]);
				}
			}
			break;
		case R.id.spinnerRepostDaily:
			// Position N stores N - 1, so position 0 (none) stores -1 and position 1 stores 0. The
			// day of week is cleared because only one schedule, daily or weekly, can be set at a
			// time.
			ad.setHourOfDay(position - 1);
			ad.setDayOfWeek(-1);
			
			// Choosing a daily schedule disables both weekly spinners, so the two schedules cannot
			// both be picked; choosing none undoes that.
			if (position != 0) {
				rlLytRepostDailyFor.setVisibility(View.VISIBLE);
				spinnerRepostWeekly.setEnabled(false);
				spinnerRepostWeeklyFor.setEnabled(false);
			} else {
				// none was selected
				unSelectAdUpgrade("CLAD-RE-D");
				rlLytRepostDailyFor.setVisibility(View.GONE);
				// Resetting the length spinner also clears its price label through its own case
				// below.
				spinnerRepostDailyFor.setSelection(0);
				spinnerRepostWeekly.setEnabled(true);
				spinnerRepostWeeklyFor.setEnabled(true);
			}
			break;
		case R.id.spinnerRepostDailyFor:
			if (dailyRepostUpgradeValues!=null) {
				// Same position-to-table rule as the newsletter; position 0 removes CLAD-RE-D
				// while any other position selects that number of periods.
				textRepostDailyForPrice.setText(Formatter.formatPriceDisplayAsBlankIfZero(dailyRepostUpgradeValues[position].getTotalPrice()));
				if (position == 0) {
					unSelectAdUpgrade("CLAD-RE-D");
				} else {
					selectAdUpgrade(dailyRepostUpgradeValues[position]);
				}
			}
			break;
		case R.id.spinnerRepostWeekly:
			// Mirror of the daily case: the hour is cleared, position N stores day N - 1, and the
			// daily spinners are locked while a weekly schedule is chosen.
			ad.setHourOfDay(-1);
			ad.setDayOfWeek(position - 1);
			
			if (position != 0) {
				rlLytRepostWeeklyFor.setVisibility(View.VISIBLE);
				spinnerRepostDaily.setEnabled(false);
				spinnerRepostDailyFor.setEnabled(false);
			} else {
				// none was selected
				unSelectAdUpgrade("CLAD-RE-W");
				rlLytRepostWeeklyFor.setVisibility(View.GONE);
				spinnerRepostWeeklyFor.setSelection(0);
				spinnerRepostDaily.setEnabled(true);
				spinnerRepostDailyFor.setEnabled(true);
			}
			break;
		case R.id.spinnerRepostWeeklyFor:
			if (weeklyRepostUpgradeValues!=null) {
				// Same indexing as the daily length spinner, against the weekly table built from
				// the same value array.
				textRepostWeeklyForPrice.setText(Formatter.formatPriceDisplayAsBlankIfZero(weeklyRepostUpgradeValues[position].getTotalPrice()));
				if (position == 0) {
					unSelectAdUpgrade("CLAD-RE-W");
				} else {
					selectAdUpgrade(weeklyRepostUpgradeValues[position]);
				}
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Left empty, so an emptied spinner leaves the ad's upgrades as they were.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * Builds the per-option upgrade tables that back the upgrade spinners and shows or hides each
	 * upgrade row, depending on which SKUs the store returned for this ad. Spinner position N maps
	 * to element N of each table, so the resource value arrays must line up with the spinner label
	 * arrays; the repost spinner's position N maps to SKU REPOSTN instead.
	 */
	private void updateUpgradesPrices(List<Upgrade> upgrades) {
		Upgrade upgrade;
		Ad ad = getAd();
		
		// Edit Ad - Run it till it sells
		upgrade = findUpgradeBySku(upgrades, "CLAD-RTS");
		// Run till it sells is a single checkbox, so it shows the unit price and needs no table.
		if (upgrade != null) {
			rlLytRunTillItSells.setVisibility(View.VISIBLE);
		
			String upgradePrice  = Formatter.formatPriceDisplayAsBlankIfZero(upgrade.getPrice());
			textRunItTillSellsPrice.setText(upgradePrice);
		} else {
			rlLytRunTillItSells.setVisibility(View.GONE);
		}

		// news paper listing
		upgrade = findUpgradeBySku(upgrades, "NEWSLETTER");
		if (upgrade != null) {
			rlLytNewsPaperListing.setVisibility(View.VISIBLE);
			// Each row's total is its quantity times the unit price. For example, a value of 4
			// with a unit price of 2.5 gives quantity 4 and total 10.0.
			int [] upgradeValues = getResources().getIntArray(R.array.arrayAdWeekValues);
			newsletterUpgradeValues = new Upgrade[upgradeValues.length];
			for (int i = 0; i < upgradeValues.length; i++) {
				newsletterUpgradeValues[i] = upgrade.copy();
				newsletterUpgradeValues[i].setOptionIndex(i);
				newsletterUpgradeValues[i].setQuantity(upgradeValues[i]);
				newsletterUpgradeValues[i].setTotalPrice(upgradeValues[i] * upgrade.getPrice());
			}
		} else {
			rlLytNewsPaperListing.setVisibility(View.GONE);
		}
		
		// repost daily
		upgrade = findUpgradeBySku(upgrades, "CLAD-RE-D");
		if (upgrade != null) {
			rlLytRepostDaily.setVisibility(View.VISIBLE);
			// Shows the length row even though onCreateView hid it; the schedule spinner's
			// position 0 hides it again.
			rlLytRepostDailyFor.setVisibility(View.VISIBLE);
			int [] upgradeValues = getResources().getIntArray(R.array.array12MonthsOptionValues);
			dailyRepostUpgradeValues = new Upgrade[upgradeValues.length];
			for (int i = 0; i < upgradeValues.length; i++) {
				dailyRepostUpgradeValues[i] = upgrade.copy();
				dailyRepostUpgradeValues[i].setOptionIndex(i);
				dailyRepostUpgradeValues[i].setQuantity(upgradeValues[i]);
				dailyRepostUpgradeValues[i].setTotalPrice(upgradeValues[i] * upgrade.getPrice());
			}
		} else {
			rlLytRepostDaily.setVisibility(View.GONE);
			rlLytRepostDailyFor.setVisibility(View.GONE);
		}
				
		// repost weekly
		upgrade = findUpgradeBySku(upgrades, "CLAD-RE-W");
		
		if (upgrade != null) {
			rlLytRepostWeekly.setVisibility(View.VISIBLE);
			rlLytRepostWeeklyFor.setVisibility(View.VISIBLE);
			int [] upgradeValues = getResources().getIntArray(R.array.array12MonthsOptionValues);
			weeklyRepostUpgradeValues = new Upgrade[upgradeValues.length];
			for (int i = 0; i < upgradeValues.length; i++) {
				weeklyRepostUpgradeValues[i] = upgrade.copy();
				weeklyRepostUpgradeValues[i].setOptionIndex(i);
				weeklyRepostUpgradeValues[i].setQuantity(upgradeValues[i]);
				weeklyRepostUpgradeValues[i].setTotalPrice(upgradeValues[i] * upgrade.getPrice());
			}
		} else {
			rlLytRepostWeekly.setVisibility(View.GONE);
			rlLytRepostWeeklyFor.setVisibility(View.GONE);
		}
		
		// For how many weeks the ad is reposted
		int [] adWeekValues = getResources().getIntArray(R.array.arrayRepostWeekValues);
		adRepostUpgradeValues = new ArrayList<Upgrade>();
		ArrayList<String> sources = new ArrayList<String>();
		// Only REPOST SKUs that exist get an entry, and each option index is its label's position.
		// For example, if only REPOST1 and REPOST3 exist, the list becomes
		// [none, REPOST1 (option 1), REPOST3 (option 3)].
		for ( int i = 0; i < adWeekValues.length; i++) {
			String skuName = "REPOST" + i;
			upgrade = findUpgradeBySku(upgrades, skuName);
			if (upgrade != null) {
				Upgrade repostUpgrade = upgrade.copy();				
				repostUpgrade.setOptionIndex(i);
				repostUpgrade.setTotalPrice(upgrade.getPrice());
				repostUpgrade.setQuantity(adWeekValues[i]);
				adRepostUpgradeValues.add(repostUpgrade);
			}
		}
		// The zero-price placeholder is added only when a real repost exists, so an empty list
		// stays empty and keeps the row hidden.
		if (!adRepostUpgradeValues.isEmpty()) {
			Upgrade noUpgrade = new Upgrade(0L, "REPOST", "", "", 0.0);
			noUpgrade.setOptionIndex(0);
			adRepostUpgradeValues.add(0, noUpgrade);
			sources.add(0, "");
		}
		
		// The repost row is shown only for an ad with a positive id.
		if (ad.getId() > 0) {
			if (adRepostUpgradeValues!=null && !adRepostUpgradeValues.isEmpty()) {
				rlLytAdRepost.setVisibility(View.VISIBLE);
			} else {
				rlLytAdRepost.setVisibility(View.GONE);
			}
		} else {			
			rlLytAdRepost.setVisibility(View.GONE);
		}
		
		// The upgrades section stays visible if any of the four upgrade SKUs exists, or if a
		// repost is offered for an ad with a positive id; otherwise the whole section is hidden.
		if (findUpgradeBySku(upgrades, "CLAD-RTS") != null
			|| findUpgradeBySku(upgrades, "NEWSLETTER") != null
			|| findUpgradeBySku(upgrades, "CLAD-RE-D") != null
			|| findUpgradeBySku(upgrades, "CLAD-RE-W") != null)
		{
			lytUpgradesSection.setVisibility(View.VISIBLE);
		} else if (ad.getId() > 0 && !adRepostUpgradeValues.isEmpty()){
			lytUpgradesSection.setVisibility(View.VISIBLE);
		} else {
			lytUpgradesSection.setVisibility(View.GONE);
		}
		
		
	}
	
	
	/**
	 * Left empty; this fragment handles its clicks in onClick.
	 */
	@Override
	public void onClickView(View view) {
		
	}
}

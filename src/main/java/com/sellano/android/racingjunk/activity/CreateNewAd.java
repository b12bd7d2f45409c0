/*
 * Runs ad creation and editing as a ViewPager of step fragments, whose adapter exposes only as
 * many steps as have been unlocked, starting with one. The Continue, Preview and Checkout buttons
 * copy the current step's input into the shared ad before unlocking the next step and moving to
 * it. The activity owns the ad, its photos, optional video, selected upgrades and progress flags,
 * and the step fragments read and change these through its public methods. All of this state goes
 * into the saved-instance bundle and is restored in onCreate, so the flow survives recreation.
 * Other clicks and back presses are handed to the step fragment currently shown.
 */
package com.sellano.android.racingjunk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.Session;
import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Image;
import com.sellano.android.racingjunk.data.PhotoVideo;
import com.sellano.android.racingjunk.data.Upgrade;
import com.sellano.android.racingjunk.data.User;
import com.sellano.android.racingjunk.fragment.CreateAdStep1Fragment;
import com.sellano.android.racingjunk.fragment.CreateAdStep2Fragment;
import com.sellano.android.racingjunk.fragment.CreateAdStep3Fragment;
import com.sellano.android.racingjunk.fragment.CreateAdStep4Fragment;
import com.sellano.android.racingjunk.fragment.CreateAdStepFragment;
import com.sellano.android.racingjunk.util.Logger;
import com.sellano.android.racingjunk.util.PersistenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * This is a fragment container to show ad creation steps
 * 
 */

public class CreateNewAd extends  FragmentActivity {

	private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	
	private ViewPager mViewPager;
	
	private CreateAdStep1Fragment step1Fragment;
	private CreateAdStep2Fragment step2Fragment;
	private CreateAdStep3Fragment step3Fragment;
	private CreateAdStep4Fragment step4Fragment;
	
	
	private Ad ad;
	private PhotoVideo video;
	
	private boolean isNewAd = true;
	/**
	 * True for new ads; set false for edits of an existing ad until a step calls setEditDone.
	 */
	private boolean isEditDone = true;
	private boolean isPostOnTwitterDone = false;
	private boolean isPostOnFacebookDone = false;
	private boolean isUpgradeAdDone = false;
	private boolean isPaymentProcessFailed = false;
	private boolean isAdPostingProcessStarted = false;
	
	/**
	 * Video URL the ad had when editing began; set only for edits with a positive id, and kept
	 * unchanged while the video field is replaced.
	 */
	private String originalVideo = null;
	
	// Keep the list of selected upgrades
	private ArrayList<Upgrade> adUpgrades = new ArrayList<Upgrade>();
	
	// Keep the list of selected photos
	private ArrayList<PhotoVideo> adPhotos = new ArrayList<PhotoVideo>();


	/**
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_create_ad);
		
		// Defaults mean the first page, with only one step unlocked; the restore branch overwrites
		// both.
		int currentPage = 0, activePages = 1;
		
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
		
		if(savedInstanceState == null){
			ad = (Ad)getIntent().getSerializableExtra("ad");
		
			// New ad: posted now and expiring 12 weeks later, so a post made at time T expires 84
			// days after T.
			if(ad == null) {
				ad = new Ad();
				Calendar cal = Calendar.getInstance();
				
				// Set date posted to current date
				ad.setDatePosted(cal.getTimeInMillis());
				
				// Set default expiry date to 12 weeks from the date posted
				cal.add(Calendar.WEEK_OF_YEAR, 12);
				
				ad.setExpiryDate(cal.getTimeInMillis());
				
				isEditDone = true;
				isNewAd = true;
			} else { // This is edit ad operation, so we must have a valid ad id
				// An ad passed without a positive id keeps isNewAd and isEditDone true and is
				// handled like a new ad.
				if(ad.getId() > 0){
					originalVideo = ad.getVideoUrl();
					isEditDone = false;
					isNewAd = false;
				}
			}
			
			// Clear the saved upgrade products for this ad
			PersistenceManager.getInstance().saveAdUpgradeProducts(new ArrayList<>(), ad);
			
			// Must run after the ad is settled, because it reads the ad's gallery and video URL.
			initPhotosAndVideos();
			
			if(ad.getId() > 0){
				getActionBar().setTitle(R.string.title_edit_ad);
			} else {
				// New ads are prefilled with the logged-in user's address and phone; this expects
				// getLoggedInUser to return a user.
				User user = PersistenceManager.getInstance().getLoggedInUser();
				ad.setAddress1(user.getAddress1());
            	ad.setAddress2(user.getAddress2());
            	ad.setCity(user.getCity());
            	ad.setState(user.getState());
            	ad.setCountry(user.getCountry());
            	ad.setZipCode(user.getZipCode());
            	ad.setPhoneNumber(user.getPhoneNumber());
			}
			
		}else{
			
			// Restore branch; every key here matches one written in onSaveInstanceState.
			ad = (Ad) savedInstanceState.getSerializable("ad");
			adUpgrades = (ArrayList<Upgrade>)savedInstanceState.getSerializable("adUpgrades");
			adPhotos = (ArrayList<PhotoVideo>)savedInstanceState.getSerializable("adPhotos");
			video = (PhotoVideo)savedInstanceState.getSerializable("video");
			originalVideo = savedInstanceState.getString("originalVideo", null);
			
			isEditDone = savedInstanceState.getBoolean("isEditDone", true);
			// The fallback is the field's initial value, true.
			isNewAd = savedInstanceState.getBoolean("isNewAd", isNewAd);
			isPostOnTwitterDone = savedInstanceState.getBoolean("isPostOnTwitterDone", false);
			isPostOnFacebookDone = savedInstanceState.getBoolean("isPostOnFacebookDone", false);
			isUpgradeAdDone = savedInstanceState.getBoolean("isUpgradeAdDone", false);
			isPaymentProcessFailed = savedInstanceState.getBoolean("isPaymentProcessFailed", false);
			isAdPostingProcessStarted = savedInstanceState.getBoolean("isAdPostingProcessStarted", false);
			
			currentPage = savedInstanceState.getInt("currentPage", 0);
			activePages = savedInstanceState.getInt("activePages", 1);
		}
		
		// The result stays canceled unless some step sets another result before the activity
		// finishes.
		setResult(Activity.RESULT_CANCELED);
		
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		
		// Each time a page becomes selected, its step fragment refreshes its views from the shared
		// state, but only if it has been created and is attached.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				if((position == 0) && step1Fragment!=null && step1Fragment.isAdded()){ 
					step1Fragment.fillData();
				}
				
				if((position == 1) && step2Fragment!=null && step2Fragment.isAdded()){
					step2Fragment.fillData();
				}
				
				if((position == 2) && step3Fragment!=null && step3Fragment.isAdded()){ 
					step3Fragment.fillData();
				}
				
				if((position == 3) && step4Fragment!=null && step4Fragment.isAdded()){ 
					step4Fragment.fillData();
				}
				
			}
		});
		
		// The unlocked page count is restored before the current page, because ViewPager limits
		// setCurrentItem to the adapter's count.
		mAppSectionsPagerAdapter.setActivePages(activePages);
		
		if(currentPage > 0){
			mViewPager.setCurrentItem(currentPage);
		}
		
	} // end of onCreate()
	
	
	
	/**
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		outState.putSerializable("ad", ad);
		outState.putSerializable("adUpgrades", adUpgrades);
		outState.putSerializable("adPhotos", adPhotos);
		outState.putSerializable("video", video);
		outState.putString("originalVideo", originalVideo);

		outState.putBoolean("isEditDone", isEditDone);
		outState.putBoolean("isNewAd", isNewAd);
		
		outState.putBoolean("isPostOnTwitterDone", isPostOnTwitterDone);
		outState.putBoolean("isPostOnFacebookDone", isPostOnFacebookDone);
		outState.putBoolean("isUpgradeAdDone", isUpgradeAdDone);
		outState.putBoolean("isPaymentProcessFailed", isPaymentProcessFailed);
		outState.putBoolean("isAdPostingProcessStarted", isAdPostingProcessStarted);
		
		// The current page and unlocked count are saved so onCreate can rebuild the pager at the
		// same step.
		outState.putInt("currentPage", mViewPager.getCurrentItem());
		outState.putInt("activePages", mAppSectionsPagerAdapter.getActivePages());
		
		super.onSaveInstanceState(outState);
		
	} // end of onSaveInstanceState()
	
	

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
        	break;
        }

        // Every item is reported as handled, including items this switch ignores.
        return true;
	}

	
	
	public void onClickView(View view) {
		
		switch(view.getId()){
		case R.id.buttonContinue : 
        	if(step1Fragment != null && step1Fragment.isAdded()){
        		step1Fragment.fillAdData();
        	}
        	
        	// The step-1 input is copied into the ad first so this check sees it; if a mandatory
        	// field is empty, the user stays on step 1 with the fields highlighted.
        	if(ad.isMandatoryFieldEmpty()){
        		Toast.makeText(getApplicationContext(), getString(R.string.error_fill_out_mandatory_fields), Toast.LENGTH_LONG).show();
        		step1Fragment.updateMandatoryField(true);
        		break;
        	}
        
        	// Two pages are unlocked before moving to index 1; in the reverse order the pager
        	// would stay on page 0.
        	mAppSectionsPagerAdapter.setActivePages(2);
        	mViewPager.setCurrentItem(1, true);
        	step1Fragment.updateMandatoryField(false);
        	
			break;
			
		case R.id.buttonPreview :
			
        	if(step2Fragment != null && step2Fragment.isAdded()){
        		step2Fragment.fillAdData();
        	}
        	
			// Same pattern: step 2's input is saved, then three pages are unlocked and the pager
			// moves to index 2.
			mAppSectionsPagerAdapter.setActivePages(3);
			mViewPager.setCurrentItem(2, true);
			break;
			
		case R.id.buttonCheckout:
			
        	if(step3Fragment != null && step3Fragment.isAdded()){
        		step3Fragment.fillAdData();
        	}
        	
			// Step 3's input is saved, then all four pages are unlocked and the pager moves to
			// index 3.
			mAppSectionsPagerAdapter.setActivePages(4);
			mViewPager.setCurrentItem(3, true);
			break;
			
        default:
			/*
			 * Forward the click action to the current active fragment 
			 * in the viewpager
			 */
			CreateAdStepFragment fragment = mAppSectionsPagerAdapter.getItem(mViewPager.getCurrentItem());
			fragment.onClickView(view);
			break;
		
		};
	} // end of onClickView()
	
	
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		
		// Back moves to the previous step only while posting has not started; on the first step,
		// or once posting started, the current step decides what back does.
		boolean canShowPrevious = mViewPager.getCurrentItem() > 0;
		
		if(canShowPrevious && !isAdPostingProcessStarted()){
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
		}else{
			/*
			 * Forward the back press to the current active fragment 
			 * in the viewpager
			 */
			CreateAdStepFragment fragment = mAppSectionsPagerAdapter.getItem(mViewPager.getCurrentItem());
			// The step gets this activity before handling back, so it can act on it.
			fragment.setActivity(this);
			fragment.onBackPressed();
		}
	} // end of onBackPressed()
	
	
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the active Facebook session first so its login flow can finish; super
		// then passes it on to the fragments.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	public List<Upgrade> getAdUpgrades(){
		return adUpgrades;
	}
	
	/**
	 * Replaces by SKU: any selected upgrade with the same SKU is removed, then the new one is
	 * appended, so each SKU appears at most once. Example: [A, B] plus a new B gives [A, B'].
	 */
	public void selectAdUpgrade(Upgrade up){
		Iterator<Upgrade> iterator = adUpgrades.iterator();
		
		while(iterator.hasNext()) {
			Upgrade obj = iterator.next();
			
			if(up.getSku().equals(obj.getSku())){
				iterator.remove();
				break;
			}	
		}
		
		adUpgrades.add(up);
		Logger.d(this, "Adding upgrade " + up.getSku());
	}

	/**
	 * Removes only the first upgrade with this SKU; if there is none, the list is unchanged.
	 */
	public void unSelectAdUpgrade(String sku){
		Iterator<Upgrade> iterator = adUpgrades.iterator();
		
		while(iterator.hasNext()) {
			Upgrade obj = iterator.next();
			
			if(sku.equals(obj.getSku())){
				iterator.remove();
				Logger.d(this, "Removing upgrade " + obj.getSku());
				break;
			}	
		}
	}
	
	public Ad getAd(){
		return ad;
	}
	
	public List<PhotoVideo> getAdPhotos(){
		return adPhotos;
	}
	
	/**
	 * Linear search by SKU; false for an empty list.
	 */
	public boolean hasAdUpgrade(String sku) {
		
		for(Upgrade upgrade : adUpgrades) {
			if(upgrade.getSku().equals(sku)){
				return true;
			} 
		}
		
		return false;
		
	} // end of hasAdUpgrade()
	
	

	/**
	 * Builds the photo list from the ad's gallery, using the thumbnail URL when present and the
	 * full image URL otherwise, then wraps any video URL as the video item.
	 */
	private void initPhotosAndVideos() {
		
		if(ad.getImageGallery() != null && ad.getImageGallery().size() > 0){
			List<Image> gallery = ad.getImageGallery();

			for(int i = 0; i < gallery.size(); i++){
				if(!TextUtils.isEmpty(gallery.get(i).getThumbnailUrl())){
					addPhoto(new PhotoVideo(gallery.get(i).getImageId(), gallery.get(i).getThumbnailUrl(), 0));
				}else{
					addPhoto(new PhotoVideo(gallery.get(i).getImageId(), gallery.get(i).getImageUrl(), 0));
				}
			}
		}
		
		// Init video
		if(!TextUtils.isEmpty(ad.getVideoUrl())){
			PhotoVideo video = new PhotoVideo(0);
			video.setVideo(true);
			video.setContentUrl(ad.getVideoUrl());
			setVideo(video);
		}
		
	} // end of initPhotosAndVideos()
	
	
	
	public void addPhoto(PhotoVideo photo) {
		adPhotos.add(photo);
	}
	
	
	
	public void removePhoto(PhotoVideo photo) {
		adPhotos.remove(photo);
	} // end of removePhoto()
	
	
	
	/**
	 * Returns the first photo flagged as default, or the first photo if none is flagged, or null
	 * when there are no photos.
	 */
	public PhotoVideo getDefaultImage() {
		
		if(!adPhotos.isEmpty()){
			
			// Find the default image if any
			for(PhotoVideo photo : adPhotos){
				if(photo.isDefaultImage()){
					return photo;
				}
			}
			
			// If no default image is set, return the first photo
			return adPhotos.get(0);
		}
		
		return null;
		
	} // end of getDefaultImage()
	
	
	
	/**
	 * Clears every default flag, then moves the chosen photo to the end and flags it. Example: [A,
	 * B, C] with B gives [A, C, B]; a photo not yet in the list is appended.
	 */
	public void setDefaultImage(PhotoVideo photoVideo) {
		
		// Uncheck all photos
		for(PhotoVideo photo : adPhotos) {
			photo.setDefaultImage(false);
		}
		
		/*
		 * Move this photo to the end of the list and mark it as the 
		 * default image
		 */
		adPhotos.remove(photoVideo);
		adPhotos.add(photoVideo);
		photoVideo.setDefaultImage(true);
		
	} // end of setDefaultImage()
	
	
	public boolean isNewAd() {
		return isNewAd;
	}

	public boolean isEditDone() {
		return isEditDone;
	}



	/**
	 * @param isEditDone the isEditDone to set
	 */
	public void setEditDone(boolean isEditDone) {
		this.isEditDone = isEditDone;
	}



	/**
	 * @return the isPostOnTwitterDone
	 */
	public boolean isPostOnTwitterDone() {
		return isPostOnTwitterDone;
	}



	/**
	 * @param isPostOnTwitterDone the isPostOnTwitterDone to set
	 */
	public void setPostOnTwitterDone(boolean isPostOnTwitterDone) {
		this.isPostOnTwitterDone = isPostOnTwitterDone;
	}



	/**
	 * @return the isPostOnFacebookDone
	 */
	public boolean isPostOnFacebookDone() {
		return isPostOnFacebookDone;
	}



	/**
	 * @param isPostOnFacebookDone the isPostOnFacebookDone to set
	 */
	public void setPostOnFacebookDone(boolean isPostOnFacebookDone) {
		this.isPostOnFacebookDone = isPostOnFacebookDone;
	}



	/**
	 * @return the isUpgradeAdDone
	 */
	public boolean isUpgradeAdDone() {
		return isUpgradeAdDone;
	}



	/**
	 * @param isUpgradeAdDone the isUpgradeAdDone to set
	 */
	public void setUpgradeAdDone(boolean isUpgradeAdDone) {
		this.isUpgradeAdDone = isUpgradeAdDone;
	}



	/**
	 * @return the video
	 */
	public PhotoVideo getVideo() {
		return video;
	}



	/**
	 * @param video the video to set
	 */
	public void setVideo(PhotoVideo video) {
		// Any non-null value is marked as a video before it is stored; null clears the video.
		if(video != null) video.setVideo(true);
		this.video = video;
	}



	/**
	 * @return the originalVideo
	 */
	public String getOriginalVideo() {
		return originalVideo;
	}



	public boolean isAdPostingProcessStarted() {
		return isAdPostingProcessStarted;
	}



	/**
	 * One-way switch: nothing shown clears it, and once it is set, back presses always go to the
	 * current step.
	 */
	public void setAdPostingProcessStarted() {
		this.isAdPostingProcessStarted = true;
	}



	public boolean isPaymentProcessFailed() {
		return isPaymentProcessFailed;
	}



	public void setPaymentProcessFailed(boolean isPaymentProcessFailed) {
		this.isPaymentProcessFailed = isPaymentProcessFailed;
	}



	/**
	 * This is the custom pager adapter to show the steps of ad creation 
	 */
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		// This is the number of pages to show, initially there is only a single edit page
		private int activePages = 1;
		
		/**
		 * Constructor
		 */
		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		
		
		/**
		 * @return the activePages
		 */
		public int getActivePages() {
			return activePages;
		}



		/**
		 * Positions 0 to 2 map to steps 1 to 3, and any other position to step 4; each step is
		 * created once and cached in the activity's fields.
		 */
		@Override
		public CreateAdStepFragment getItem(int i) {
			
			CreateAdStepFragment fragment = null;
			switch (i) {
			case 0:
				if(step1Fragment == null){
					step1Fragment = new CreateAdStep1Fragment();
				}
				
				fragment = step1Fragment;
				break;
			
			case 1:
				if(step2Fragment == null){
					step2Fragment = new CreateAdStep2Fragment();
				}
				
				fragment = step2Fragment;
				break;
				
			case 2:
				if(step3Fragment == null){
					step3Fragment = new CreateAdStep3Fragment();
				}
				
				fragment = step3Fragment;
				break;
			
			default:
				if(step4Fragment == null){
					step4Fragment = new CreateAdStep4Fragment();
				}
				
				fragment = step4Fragment;
				break;
			}
			
			return fragment;
		}

		
		
		/**
		 * A step restored after a recreation comes back from the fragment manager without getItem,
		 * so it is cached in its field here as getItem would.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			if (fragment instanceof CreateAdStep1Fragment) step1Fragment = (CreateAdStep1Fragment) fragment;
			if (fragment instanceof CreateAdStep2Fragment) step2Fragment = (CreateAdStep2Fragment) fragment;
			if (fragment instanceof CreateAdStep3Fragment) step3Fragment = (CreateAdStep3Fragment) fragment;
			if (fragment instanceof CreateAdStep4Fragment) step4Fragment = (CreateAdStep4Fragment) fragment;
			return fragment;
		}

		@Override
		public int getCount() {
			// The pager shows only the unlocked steps, so steps beyond activePages can't be swiped
			// to.
			return activePages;
		}

		
		
		public void setActivePages(int pages) {
			// The pager is notified only when the count actually changes, so repeated calls with
			// the same value do nothing.
			if(activePages != pages){
				activePages = pages;
				notifyDataSetChanged();
			}
		}
		
	}

}

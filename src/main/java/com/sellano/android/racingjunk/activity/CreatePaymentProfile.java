/*
 * Runs a two-step payment profile form in a ViewPager that starts with only step 1 unlocked;
 * showStep2Fragment unlocks and moves to step 2. Both step fragments are given the same
 * PaymentProfile object, taken from the "card_payment_data" extra or newly created, so each step
 * fills in one shared profile. Button clicks and the back key are passed to the matching step
 * fragment after the keyboard is hidden. The intent action decides the title:
 * "get_card_payment_data" shows the get-payment-data title, any other action the
 * add-payment-method title.
 */
package com.sellano.android.racingjunk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.PaymentProfile;
import com.sellano.android.racingjunk.fragment.CreatePaymentStep1Fragment;
import com.sellano.android.racingjunk.fragment.CreatePaymentStep2Fragment;
import com.sellano.android.racingjunk.fragment.RacingJunkFragment;

public class CreatePaymentProfile extends FragmentActivity {

    
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;

    private ViewPager mViewPager;
    
    private CreatePaymentStep1Fragment step1Fragment;
    private CreatePaymentStep2Fragment step2Fragment;
    
    private PaymentProfile paymentProfile;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
		// A missing extra gives an empty profile, so the steps always receive a non-null object.
		paymentProfile = (PaymentProfile)getIntent().getSerializableExtra("card_payment_data");
		
		if(paymentProfile == null){
			paymentProfile = new PaymentProfile();
		}
		
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
        	
            @Override
            public void onPageSelected(int position) {
            }
        });
        
        // The result stays canceled unless a step sets another result before the activity
        // finishes.
        setResult(Activity.RESULT_CANCELED);
        
        getActionBar().setTitle(getActivityTitle());
    }
    
    
    
    private String getActivityTitle() {
    	// Both titles are upper-cased; the same string is also used as every page title.
    	return isGetPaymentDataAction() ? getString(R.string.title_get_payment_data).toUpperCase() : 
			getString(R.string.title_add_payment_method).toUpperCase();
    } // end of getActivityTitle()

   

	/**
     * Called when an action bar navigation is pressed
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

        return true;
    }

    
    
    /**
     * Shows the second step of the payment profile creation
     */
    public void showStep2Fragment() {
    	// Two pages are unlocked before moving to index 1, because the pager won't select a page
    	// beyond the adapter's count.
    	mAppSectionsPagerAdapter.setActivePages(2);
    	mViewPager.setCurrentItem(1, true);
    }
    

    
	public void onClickView(View view) {
	    
    	// The keyboard is hidden for every click, before any step handles it.
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    	
		switch(view.getId()) {
			case R.id.buttonContinue:
				// The step fragments are the ones created by the adapter's getItem; each click
				// first copies the form into the shared profile, then runs that step's action.
				step1Fragment.fillPaymentProfileData();
				step1Fragment.doButtonContinue();
				break;
			
			case R.id.button_save:
				step2Fragment.fillPaymentProfileData();
				step2Fragment.doSaveProfileData();
				break;
		}
	} // end of onClickView()
	
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key goes to step 2 while it is shown and to step 1 otherwise.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		if(mViewPager.getCurrentItem() == 1){
    			step2Fragment.myOnKeyDown(keyCode);
    		}else{
    			step1Fragment.myOnKeyDown(keyCode);
    		}
    	}
    	
		// False is returned for every key, so the event is reported as not handled here.
		return false;
    } // end of onKeyDown()
   
    
    
    
    public boolean isGetPaymentDataAction() {
    	// Exact string match; a null action gives false.
    	return "get_card_payment_data".equals(getIntent().getAction());
    }
    
    
    
	/**
	 * This is the custom pager adapter to show the steps of payment profile creation
	 *
	 */
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		// This is the number of pages to show, initially there is only a single page
		private int activePages = 1;
		
		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}


		// Step1 + Step 2 will have 2 active views
		@Override
		public int getCount() {
			return activePages;
		}		
		
		
		/**
		 * Position 0 is step 1 and any other position is step 2; each is created once and given
		 * the same profile object.
		 */
		@Override
		public Fragment getItem(int i) {
			
			RacingJunkFragment fragment = null;
			
			switch (i) {
			case 0:
				if(step1Fragment == null){
					step1Fragment = new CreatePaymentStep1Fragment();
					step1Fragment.setPaymentProfileData(paymentProfile);
				}
			
				fragment = step1Fragment;
				break;
			
			default:
				if(step2Fragment == null){
					step2Fragment = new CreatePaymentStep2Fragment();
					step2Fragment.setPaymentProfileData(paymentProfile);
				}
			
				fragment = step2Fragment;
				break;
			}
			
			return fragment;
		}

		
		/**
		 * A step restored after a recreation comes back from the fragment manager without getItem,
		 * so it is cached and given the profile here as getItem would.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			if (fragment instanceof CreatePaymentStep1Fragment && fragment != step1Fragment) {
				step1Fragment = (CreatePaymentStep1Fragment) fragment;
				step1Fragment.setPaymentProfileData(paymentProfile);
			}
			if (fragment instanceof CreatePaymentStep2Fragment && fragment != step2Fragment) {
				step2Fragment = (CreatePaymentStep2Fragment) fragment;
				step2Fragment.setPaymentProfileData(paymentProfile);
			}
			return fragment;
		}

		
		public void setActivePages(int pages){
			if(activePages != pages){
				activePages = pages;
				notifyDataSetChanged();
			}
		}
		
		
		@Override
		public CharSequence getPageTitle(int position) {
			return getActivityTitle();
		}
		
	}
	
}

/*
 * Runs sign-up as three fragment steps in a ViewPager, all sharing one User object. The pager
 * starts with only step 1. showStep2Fragment and showStep3Fragment raise the page count and scroll
 * forward, so a step cannot be reached by swiping before it is unlocked. Back on step 2 or step 1
 * goes to that fragment's own handler, while on step 3 it moves back one page.
 */
package com.sellano.android.racingjunk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.User;
import com.sellano.android.racingjunk.fragment.RegisterStep1Fragment;
import com.sellano.android.racingjunk.fragment.RegisterStep2Fragment;
import com.sellano.android.racingjunk.fragment.RegisterStep3Fragment;

public class Register extends FragmentActivity {

	/**
	 * Passed to every step fragment, so data entered on one step is seen by the later ones.
	 */
	private User user = new User();

	private RegisterStep1Fragment step1Fragment;
	private RegisterStep2Fragment step2Fragment;
	private RegisterStep3Fragment step3Fragment;

	private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
			}
		});
	}

	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Number of pages the pager may show, from 1 to 3; the pager asks getItem only for indexes
		 * below it.
		 */
		private int activePages = 1;

		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			switch (i) {
			case 0:
				// Each fragment is created once with the shared user and kept in an activity field
				// so that onBackPressed can reach it.
				if(step1Fragment == null){
					step1Fragment = new RegisterStep1Fragment();
					step1Fragment.setUserData(user);
				}
				return step1Fragment;
			case 1:
				if(step2Fragment == null){
					step2Fragment = new RegisterStep2Fragment();
					step2Fragment.setUserData(user);
				}
				return step2Fragment;
			// Every index from 2 upward returns step 3.
			default:
				if(step3Fragment == null){
					step3Fragment = new RegisterStep3Fragment();
					step3Fragment.setUserData(user);
				}
				return step3Fragment;
			}
		}

		/**
		 * A step restored after a recreation comes back from the fragment manager without getItem,
		 * so it is kept in its field and given the shared user here as getItem would.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			if (fragment instanceof RegisterStep1Fragment && fragment != step1Fragment) {
				step1Fragment = (RegisterStep1Fragment) fragment;
				step1Fragment.setUserData(user);
			}
			if (fragment instanceof RegisterStep2Fragment && fragment != step2Fragment) {
				step2Fragment = (RegisterStep2Fragment) fragment;
				step2Fragment.setUserData(user);
			}
			if (fragment instanceof RegisterStep3Fragment && fragment != step3Fragment) {
				step3Fragment = (RegisterStep3Fragment) fragment;
				step3Fragment.setUserData(user);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return activePages;
		}

		public void setActivePages(int pagesShown){
			// The refresh runs only on a real change, so calling setActivePages(2) twice notifies
			// the pager once.
			if(activePages != pagesShown){
				activePages = pagesShown;
				notifyDataSetChanged();
			}			
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(R.string.title_register).toUpperCase();
		}
	}

	public void showStep2Fragment(){
		mAppSectionsPagerAdapter.setActivePages(2);
		mViewPager.setCurrentItem(1, true);
	}

	public void showStep3Fragment(){
		mAppSectionsPagerAdapter.setActivePages(3);
		mViewPager.setCurrentItem(2, true);
	}

	public void onBackPressed(){

		// This override never calls super, so on steps 1 and 2 the fragments decide what back
		// does; on step 3 (index 2) it pages back to step 2.
		if(mViewPager.getCurrentItem() > 0){
			if(mViewPager.getCurrentItem() == 1){				
				step2Fragment.onBackPressed();
			}
			else{
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
			}
		}
		else{	
			step1Fragment.onBackPressed();
		}
	}
}

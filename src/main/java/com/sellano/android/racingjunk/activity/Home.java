/*
 * Main screen with a navigation drawer. Picking a drawer entry swaps the fragment in the content
 * frame, sets the action bar title and shows only the action items that fit that section; the
 * logout entry instead clears the session and opens the login view. The drawer adapter is built
 * after the first layout pass, once the usable height is known, so that a transparent gap row can
 * sit before logout. The selected index, current fragment and inflated menu are shared by the
 * drawer handler, switchView and the action bar handlers. updateMessagesCount rebuilds the drawer
 * and draws the unread count as a badge on the action bar logo.
 */
package com.sellano.android.racingjunk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.adapter.NavMenuAdapter;
import com.sellano.android.racingjunk.data.NavDrawerItem;
import com.sellano.android.racingjunk.fragment.CategoriesFragment;
import com.sellano.android.racingjunk.fragment.HomeFragment;
import com.sellano.android.racingjunk.fragment.MessagesFragment;
import com.sellano.android.racingjunk.fragment.ProfileFragment;
import com.sellano.android.racingjunk.fragment.RacingJunkFragment;
import com.sellano.android.racingjunk.fragment.SellingFragment;
import com.sellano.android.racingjunk.styler.NavDrawerItemStyler;
import com.sellano.android.racingjunk.util.Navigator;
import com.sellano.android.racingjunk.util.PersistenceManager;

import java.util.ArrayList;
import java.util.List;

public class Home extends FragmentActivity {
	/**
	 * These ids are stored on the NavDrawerItem rows and compared in switchView and selectItem.
	 * For home through messages the id equals the row position, which lets mMenuSelected be passed
	 * to setItemChecked as a position.
	 */
	private static final int MENU_HOME_ID = 0;
	private static final int MENU_BROWSE_ID = 1;
	private static final int MENU_SELL_ID = 2;
	private static final int MENU_ACCOUNT_ID = 3;
	private static final int MENU_MESSAGES_ID = 4;
	private static final int MENU_LOGOUT_ID = 5;
	/**
	 * Id of the empty spacer row, outside the 0 to 5 range of the real entries.
	 */
	public static final int MENU_GAP_ID = 500;

	/**
	 * Section last shown by switchView, also used as the drawer row to check.
	 */
	private int mMenuSelected = MENU_HOME_ID;

	private DrawerLayout menuDrawer;
	private ListView menuDrawerList;
	private PersistenceManager persistenceManager;
	private ActionBarDrawerToggle navDrawerToggle;
	private RacingJunkFragment fragment;

	private DisplayMetrics metrics;
	/**
	 * Stays 1 until onCreate reads the display density.
	 */
	private float screenDensity = 1.0f;
	/**
	 * Starts as the full screen height in pixels and is later reduced by the status and title bars
	 * in the posted runnable.
	 */
	private int layoutHeight;

	/**
	 * Null until onCreateOptionsMenu runs, so switchView skips the action item changes before
	 * then.
	 */
	private Menu homeMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		persistenceManager = PersistenceManager.getInstance();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// fragment is null in a fresh instance, so the home section is shown on every creation.
		if (fragment == null) {
			switchView(MENU_HOME_ID);
		}
		menuDrawer = (DrawerLayout) findViewById(R.id.menu_drawer);
		menuDrawerList = (ListView) findViewById(R.id.left_drawer);
		navDrawerToggle = new ActionBarDrawerToggle(this, menuDrawer, R.drawable.ic_nav,
				R.string.label_drawer_open, R.string.label_drawer_close) {
			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		// Drawer slides are reported to the toggle so that the up icon follows the drawer state.
		menuDrawer.setDrawerListener(navDrawerToggle);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenDensity = metrics.density;
		layoutHeight = metrics.heightPixels;

		menuDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		menuDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		// Runs after layout, when the window frame and content view top are known. Example: screen
		// 1920 px, status bar 50 and content top 218 give a title bar of 168 and a layoutHeight of
		// 1920 - 218 = 1702.
		menuDrawerList.post(new Runnable() {

			// deferring the nav drawer adapter building as we dont know the
			// drawer height yet.
			@Override
			public void run() {
				android.graphics.Rect rect = new android.graphics.Rect();
				Window win = getWindow();
				win.getDecorView().getWindowVisibleDisplayFrame(rect);
				int statusBarHeight = rect.top;
				int contentViewTop = win.findViewById(Window.ID_ANDROID_CONTENT).getTop();
				int titleBarHeight = contentViewTop - statusBarHeight;
				int screenHeight = metrics.heightPixels;
				layoutHeight = screenHeight - (titleBarHeight + statusBarHeight);

				menuDrawerList.setAdapter(reloadNavDrawerAdapter());
				// Works because ids 0 to 4 equal their row positions.
				menuDrawerList.setItemChecked(mMenuSelected, true);
			}
		});
	}

	/**
	 * Records the section, picks its fragment, updates the action items and title, then replaces
	 * the content frame. Ids with no branch, such as the gap or logout, leave fragment unchanged
	 * and commit it again.
	 */
	private void switchView(int menuItemId) {
		mMenuSelected = menuItemId;

		Bundle arguments = new Bundle();

		if (menuItemId == MENU_HOME_ID) {
			fragment = new HomeFragment();
		}
		else if (menuItemId == MENU_BROWSE_ID) {
			fragment = new CategoriesFragment();
		}
		else if (menuItemId == MENU_ACCOUNT_ID) {
			fragment = new ProfileFragment();
		}
		else if (menuItemId == MENU_SELL_ID) {
			fragment = new SellingFragment();
		}
		else if (menuItemId == MENU_MESSAGES_ID) {
			fragment = new MessagesFragment();
		}

		// Home and browse show search, and sell shows only create-new-ad. Account and messages
		// show none, and create-message is hidden in every section.
		if (homeMenu != null) {
			if (menuItemId == MENU_HOME_ID) {
				homeMenu.findItem(R.id.action_create_message).setVisible(false);
				homeMenu.findItem(R.id.action_create_new_ad).setVisible(false);
				homeMenu.findItem(R.id.action_search).setVisible(true);
			}
			else if (menuItemId == MENU_BROWSE_ID) {
				homeMenu.findItem(R.id.action_create_message).setVisible(false);
				homeMenu.findItem(R.id.action_create_new_ad).setVisible(false);
				homeMenu.findItem(R.id.action_search).setVisible(true);
			}
			else if (menuItemId == MENU_ACCOUNT_ID) {
				homeMenu.findItem(R.id.action_create_message).setVisible(false);
				homeMenu.findItem(R.id.action_create_new_ad).setVisible(false);
				homeMenu.findItem(R.id.action_search).setVisible(false);
			}
			else if (menuItemId == MENU_MESSAGES_ID) {
				homeMenu.findItem(R.id.action_create_message).setVisible(false);
				homeMenu.findItem(R.id.action_create_new_ad).setVisible(false);
				homeMenu.findItem(R.id.action_search).setVisible(false);
			}
			else if (menuItemId == MENU_SELL_ID) {
				homeMenu.findItem(R.id.action_create_message).setVisible(false);
				homeMenu.findItem(R.id.action_create_new_ad).setVisible(true);
				homeMenu.findItem(R.id.action_search).setVisible(false);
			}
		}

		if (menuItemId == MENU_SELL_ID) {
			getActionBar().setTitle(R.string.title_sell);
		}
		else if (menuItemId == MENU_MESSAGES_ID) {
			getActionBar().setTitle(R.string.title_messages);
		}
		else if (menuItemId == MENU_ACCOUNT_ID) {
			getActionBar().setTitle(R.string.title_account);
		}
		else {
			getActionBar().setTitle("");
		}

		// The bundle is always empty here.
		fragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
				.commit();
	}

	protected void onResume() {
		super.onResume();
		// Re-checks the drawer row on return, using mMenuSelected as the row position.
		menuDrawerList.setItemChecked(mMenuSelected, true);
	}

	// builds nav drawer adapter
	private NavMenuAdapter reloadNavDrawerAdapter() {
		// Rows are built in fixed id order, so positions 0 to 4 match their ids.
		NavDrawerItemStyler styler = new NavDrawerItemStyler(this, layoutHeight, screenDensity);

		List<NavDrawerItem> items = new ArrayList<NavDrawerItem>();
		items.add(new NavDrawerItem(MENU_HOME_ID, getString(R.string.menu_home),
				R.drawable.ic_menu_home, 0));
		items.add(new NavDrawerItem(MENU_BROWSE_ID, getString(R.string.menu_browse),
				R.drawable.ic_menu_browse, 0));
		items.add(new NavDrawerItem(MENU_SELL_ID, getString(R.string.menu_sell),
				R.drawable.ic_menu_sell, 0));
		items.add(new NavDrawerItem(MENU_ACCOUNT_ID, getString(R.string.menu_account),
				R.drawable.ic_menu_acct, 0));
		items.add(new NavDrawerItem(MENU_MESSAGES_ID, getString(R.string.menu_messages),
				R.drawable.ic_menu_msg, persistenceManager.getUnreadMessagesCount()));

		// Check if the rows itemSize is less than the height of the device.
		if (styler.computeTotalRowsHeight(6, screenDensity) < layoutHeight) {
			items.add(new NavDrawerItem(MENU_GAP_ID, "", android.R.color.transparent, 0));
			// Remaining items should be shown at the bottom of the view.
		}
		items.add(new NavDrawerItem(MENU_LOGOUT_ID, getString(R.string.menu_logout),
				R.drawable.ic_menu_out, 0));

		NavMenuAdapter adapter = new NavMenuAdapter(this, styler);
		adapter.setItems(items);
		return adapter;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		// Kept so that switchView can change action item visibility later.
		homeMenu = menu;
		return true;
	}

	/** Swaps fragments in the main content view */
	private void selectItem(int position, int id) {
		// close the drawer, then log out or switch the view
		menuDrawer.closeDrawer(menuDrawerList);
		// position is unused; the row's adapter id alone picks logout or a section.
		if (id == MENU_LOGOUT_ID) {
			// The session is cleared before the login view opens, and finish removes this screen
			// from the back stack.
			PersistenceManager.getInstance().doLogout();
			Navigator.showLoginView(this);
			finish();
		}
		else {
			switchView(id);
		}
	}

	public void setTitle(CharSequence title) {
		// Overrides Activity.setTitle to write straight to the action bar.
		getActionBar().setTitle(title);
	}

	/**
	 * When using the nav toggle, delegate the configuration changes to the drawer nav toggle.
	 * Any custom actions should be handled here.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		navDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		navDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * When using the nav toggle, delegate the click actions to the drawer nav toggle.
	 * Any custom actions should be handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toggle on and off the drawer
		if (navDrawerToggle.onOptionsItemSelected(item)) {
			// Checked first so that taps on the home icon toggle the drawer instead of reaching
			// the switch below.
			return true;
		}

		boolean isActionHandled = true;
		switch (item.getItemId()) {
			case R.id.action_create_new_ad: {
				createNewAd();
			}
				break;

			case R.id.action_create_message: {
				Navigator.showCreateNewMessageView(this, "", 0L);
			}
				break;

			case R.id.action_search: {
				Navigator.showSearchView(this);
			}
				break;

			default:
				// Unknown ids fall to the framework, whose answer is returned.
				isActionHandled = super.onOptionsItemSelected(item);
				break;
		}

		return isActionHandled;
	}

	// / Called when the user clicks the Create New Ad icon on the Action bar ///
	private void createNewAd() {
		Intent intent = new Intent(this, CreateNewAd.class);
		// Launched with request code 1.
		startActivityForResult(intent, 1);
	}

	// depending upon the situation we update the actionbar icon to display the
	// messages count.
	public void updateMessagesCount() {
		// update drawer view
		menuDrawerList.setAdapter(reloadNavDrawerAdapter());

		int count = persistenceManager.getUnreadMessagesCount();
		// A count of zero or less draws no badge: the plain logo replaces any earlier badged one.
		if (count <= 0) {
			getActionBar().setLogo(R.drawable.img_smlogo_raw);
			return;
		}

		String text = String.valueOf(count);

		// A mutable ARGB_8888 copy is needed because Canvas can only draw into a mutable bitmap.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.img_smlogo_raw).copy(
				Bitmap.Config.ARGB_8888, true);
		float myDensity = metrics.density;
		// Sizes are dp values scaled by density. At density 2: dx 90, height 24, radius 4 and text
		// size 20, and the badge spans x 90 to 116, or 90 to 130 above 99.
		float dx = 45 * myDensity;
		int _99upWidth = 20;
		int width = 13;
		float height = 12 * metrics.density;
		float fRadius = 2 * metrics.density;

		float textSize = 10 * metrics.density;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.messagecount_background));
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		if (count > 99)
			width = _99upWidth;

		Canvas c = new Canvas(bm);

		// Creating Rect and drawing it on canvas which is the Actionbar Icon
		RectF badgeRect = new RectF(dx, 0F, dx + width * metrics.density, height + 0F);

		Rect textBounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		// Centres the text in the badge. For example, at density 2 with width 13 and text bounds
		// 10 px wide: 90 + 13 - 5 = 98.
		float textX = dx + width * myDensity / 2 - textBounds.width() / 2f;

		// Above 99 the badge widens to 20 dp and the text is centred again over the wider box.
		if (count > 99) {
			badgeRect.right = dx + _99upWidth * myDensity;
			textX = dx + _99upWidth * myDensity / 2 - textBounds.width() / 2f;
		}

		// Drop Shadow
		RectF shadowRect = new RectF(badgeRect);
		paint.setColor(getResources().getColor(R.color.count_dropshadow));
		// The shadow is the badge box extended downward by density pixels and is drawn first, so
		// the yellow badge covers all but its lower edge.
		shadowRect.bottom += metrics.density;
		c.drawRoundRect(shadowRect, fRadius, fRadius, paint);

		paint.setColor(Color.YELLOW);

		c.drawRoundRect(badgeRect, fRadius, fRadius, paint);

		paint.setColor(getResources().getColor(R.color.messagecount_textcolor));

		// The baseline sits textSize pixels below the top of the logo.
		c.drawText(text, textX, 0F + textSize, paint);

		BitmapDrawable dLogo = new BitmapDrawable(getResources(), bm);
		// The badged copy replaces the logo; the drawable resource itself is not modified.
		getActionBar().setLogo(dLogo);
	}

	public void onClickView(View view) {
		// Forwards to whichever section fragment is current.
		fragment.onClickView(view);
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// The adapter's row id is used as the menu id.
			selectItem(position, (int) id);
		}
	}
}

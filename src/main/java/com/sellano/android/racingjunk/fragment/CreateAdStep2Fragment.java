/*
 * Step 2 of the ad wizard, where the user edits an ad's description, condition, payment methods,
 * trade details, buyer instructions and paid upgrades. onCreateView binds the widgets and
 * registers this fragment as listener for every switch, checkbox and spinner. onActivityCreated
 * then calls fillData to copy the shared Ad from getAd() into the widgets, and afterwards
 * updateUpgradesPrices to build the priced choices for each upgrade spinner. From then on,
 * switches and checkboxes write into the Ad at once and spinner picks select or unselect upgrades.
 * Free text is copied back only when fillAdData runs. parentActivity.isNewAd() decides whether the
 * text box edits the description or the additional text.
 */
package com.sellano.android.racingjunk.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.RjConstants;
import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.Upgrade;
import com.sellano.android.racingjunk.util.Formatter;

import java.util.List;

/**
 * Step 2 in the Create Ad wizard. This screen allows the user to input the main details and upgrades of their ad.
 * 
 * @see CreateAdStepFragment
 */
public class CreateAdStep2Fragment extends CreateAdStepFragment
        implements RjConstants, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * One priced Upgrade copy per spinner position, indexed by that position. Each stays null
	 * until updateUpgradesPrices finds its SKU in the products.
	 */
	private Upgrade[] featuredAdUpgradeValues;
	private Upgrade[] premierAdUpgradeValues;
	private Upgrade[] biggerAdUpgradeValues;
	private TextView textAdTitle;
	private EditText textDescription;
	private TextView textDescriptionEdits;
	private Switch switchItemUsed;
	private CheckBox chkboxCredit;
	private CheckBox chkboxPaypal;
	private CheckBox chkboxCash;
	private CheckBox chkboxCheque;
	private Switch switchAcceptTrades;
	private EditText textTradeDescription;
	private EditText textBuyerInstructions;
	private Spinner spinnerFeaturedAd;
	private Spinner spinnerPremierAd;
	private Spinner spinnerBiggerAd;
	private TextView textFeaturedAdPrice;
	private TextView textPremiumAdPrice;
	private TextView textBiggerAdPrice;

	private Button buttonPreview;

	/**
	 * Upgrade rows are shown or hidden by updateUpgradesPrices, depending on whether the matching
	 * product is offered for this ad.
	 */
	private RelativeLayout relytFeaturedAd;

	private RelativeLayout relytPremiumAd;

	private RelativeLayout relytBiggerAd;

	private LinearLayout lytUpgradesSection;
	private View viewTradeDescription;

	private TextView textTradeDescriptionTitle;

	/**
	 * Registers the screen name used for analytics before any view is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupScreenForGoogleAnalytics("CreateAdDetailed");
	}

	/**
	 * Binds the widgets and wires listeners, but sets no values from the ad; fillData does that
	 * later in onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_create_ad_step2, null);
		textAdTitle = (TextView) v.findViewById(R.id.textAdTitle);

		textDescription = (EditText) v.findViewById(R.id.edtxtDescription);
		textDescriptionEdits = (TextView) v.findViewById(R.id.textDescriptionEdits);
		switchItemUsed = (Switch) v.findViewById(R.id.switchItemUsed);

		chkboxCredit = (CheckBox) v.findViewById(R.id.chkboxCredit);
		chkboxPaypal = (CheckBox) v.findViewById(R.id.chkboxPaypal);
		chkboxCash = (CheckBox) v.findViewById(R.id.chkboxCash);
		chkboxCheque = (CheckBox) v.findViewById(R.id.chkboxCheque);

		chkboxCredit.setOnCheckedChangeListener(this);
		chkboxPaypal.setOnCheckedChangeListener(this);
		chkboxCash.setOnCheckedChangeListener(this);
		chkboxCheque.setOnCheckedChangeListener(this);

		switchAcceptTrades = (Switch) v.findViewById(R.id.switchAcceptTrades);
		textTradeDescription = (EditText) v.findViewById(R.id.edtxtTradeDescription);
		textBuyerInstructions = (EditText) v.findViewById(R.id.edtxtBuyerInstruction);
		spinnerFeaturedAd = (Spinner) v.findViewById(R.id.spinnerFeaturedAd);
		spinnerPremierAd = (Spinner) v.findViewById(R.id.spinnerPremiumdAd);
		spinnerBiggerAd = (Spinner) v.findViewById(R.id.spinnerBiggerAd);
		textFeaturedAdPrice = (TextView) v.findViewById(R.id.textFeaturedAdPrice);
		textPremiumAdPrice = (TextView) v.findViewById(R.id.textPremiumAdPrice);
		textBiggerAdPrice = (TextView) v.findViewById(R.id.textBiggerAdPrice);

		buttonPreview = (Button) v.findViewById(R.id.buttonPreview);
		textTradeDescriptionTitle = (TextView) v.findViewById(R.id.textTradeDescription);
		viewTradeDescription = v.findViewById(R.id.viewTradeDescription);
		relytFeaturedAd = (RelativeLayout) v.findViewById(R.id.relytFeatureAd);
		relytPremiumAd = (RelativeLayout) v.findViewById(R.id.relytPremiumAd);
		relytBiggerAd = (RelativeLayout) v.findViewById(R.id.relytBiggerAd);
		lytUpgradesSection = (LinearLayout) v.findViewById(R.id.lytUpgradesSection);

		// disable preview button for new ads until description text entered
		buttonPreview.setEnabled(!parentActivity.isNewAd());
		// The watcher re-enables preview as soon as the description has text, and disables it
		// again if a new ad's box is emptied.
		textDescription.addTextChangedListener(textWatcher);

		switchAcceptTrades.setOnCheckedChangeListener(this);
		switchItemUsed.setOnCheckedChangeListener(this);

		// for featured ad combo box
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.arrayAdWeekLists,
		        R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerFeaturedAd.setAdapter(adapter);

		// for premier ad combo box
		int arrayPremierAdOptionsId = R.array.arrayAdWeekLists;
		// Club members get a different list of premier options. This reads the logged-in user, so
		// one must exist when the view is built.
		if ("club".equalsIgnoreCase(getPersistenceManager().getLoggedInUser().getMembershipLevelType())) {
			arrayPremierAdOptionsId = R.array.arrayPremierClubOptions;
		}
		adapter = ArrayAdapter.createFromResource(getActivity(), arrayPremierAdOptionsId, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPremierAd.setAdapter(adapter);

		// for bigger ad combo box
		adapter = ArrayAdapter.createFromResource(getActivity(), R.array.arrayAdWeekLists, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerBiggerAd.setAdapter(adapter);

		spinnerFeaturedAd.setOnItemSelectedListener(this);
		spinnerPremierAd.setOnItemSelectedListener(this);
		spinnerBiggerAd.setOnItemSelectedListener(this);

		return v;
	}

	/**
	 * fillData runs before the prices are built, so the upgrade arrays are still null while it
	 * restores spinner positions.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		fillData(); // sets textbox fields from ad's fields

		Ad ad = getAd();
		// The upgrade products offered are looked up for this specific ad.
		List<Upgrade> upgradeProducts = getPersistenceManager().getAdUpgradeProducts(ad);
		updateUpgradesPrices(upgradeProducts);
	}

	/**
	 * Copies only the free-text fields into the ad. Switches and checkboxes have already written
	 * their values through onCheckedChanged.
	 */
	@Override
	public void fillAdData() {
		Ad ad = getAd();

		textAdTitle.setText(ad.getTitle());

		// copy text to Ad if entered
		if (textDescription.getText().length() > 0) {
            // The same box holds the description for a new ad and the additional text for an
            // existing one, matching how fillData loaded it.
            if (parentActivity.isNewAd()) {
                ad.setDescription(textDescription.getText().toString());
            } else {
                ad.setAdditionalText(textDescription.getText().toString());
            }
        } else if (!parentActivity.isNewAd()) {
            // An existing ad's emptied box drops the additional text entered before.
            ad.setAdditionalText(null);
        }

		// An empty box stores null rather than an empty string; the same holds for buyer
		// instructions below.
		if (textTradeDescription.getText().length() > 0) {
			ad.setTradeDetails(textTradeDescription.getText().toString());
		} else {
			ad.setTradeDetails(null);
		}

		if (textBuyerInstructions.getText().length() > 0) {
			ad.setBuyerInstructions(textBuyerInstructions.getText().toString());
		} else {
			ad.setBuyerInstructions(null);
		}
	}

	/**
	 * All checkboxes and switches are onCheckedChanged events, and all spinner boxes are a single onItemSelected event.
	 */
	@Override
	public void onClickView(View view) {

	}

	/**
	 * Loads every widget from the ad. Because the listeners are already attached, setChecked calls
	 * that change a state also fire onCheckedChanged, which writes the same value back to the ad.
	 */
	@Override
	public void fillData() {
		Ad ad = getAd();
		textAdTitle.setText(ad.getTitle());

        // For an existing ad the box edits only the additional text. The formatted full
        // description is shown read-only above it in textDescriptionEdits.
        if (parentActivity.isNewAd()) {
            textDescription.setText(ad.getDescription());
            textDescriptionEdits.setVisibility(View.GONE);
        } else {
            textDescription.setHint(R.string.hint_additional_description);
            textDescription.setText(ad.getAdditionalText());

            textDescriptionEdits.setText(Formatter.formatAdDescription(ad));
            textDescriptionEdits.setVisibility(View.VISIBLE);
        }

		// Checked means used, so an ad that is not new turns the switch on.
		if (ad.isNew()) {
			switchItemUsed.setChecked(false);
		} else {
			switchItemUsed.setChecked(true);
		}

		// payment method codes: 3 = credit, 1 = PayPal, 4 = cash, 2 = cheque
		if (ad.getPaymentMethods().contains(3)) {
			chkboxCredit.setChecked(true);
			chkboxCredit.setVisibility(View.VISIBLE);
		} else {
			chkboxCredit.setChecked(false);
		}

		if (ad.getPaymentMethods().contains(1)) {
			chkboxPaypal.setChecked(true);
			chkboxPaypal.setVisibility(View.VISIBLE);
		} else {
			chkboxPaypal.setChecked(false);
		}

		if (ad.getPaymentMethods().contains(4)) {
			chkboxCash.setChecked(true);
			chkboxCash.setVisibility(View.VISIBLE);
		} else {
			chkboxCash.setChecked(false);
		}

		if (ad.getPaymentMethods().contains(2)) {
			chkboxCheque.setChecked(true);
			chkboxCheque.setVisibility(View.VISIBLE);
		} else {
			chkboxCheque.setChecked(false);
		}

		if (ad.isTradesAccepted()) {
			switchAcceptTrades.setChecked(true);
		} else {
			switchAcceptTrades.setChecked(false);
		}

		textTradeDescription.setText(ad.getTradeDetails());
		textBuyerInstructions.setText(ad.getBuyerInstructions());

		// Uses the same visibility rule as the trade switch in onCheckedChanged, so the trade
		// fields appear only while trades are accepted.
		if (ad.isTradesAccepted()) {
			textTradeDescriptionTitle.setVisibility(View.VISIBLE);
			viewTradeDescription.setVisibility(View.VISIBLE);
			textTradeDescription.setVisibility(View.VISIBLE);
		} else {
			textTradeDescriptionTitle.setVisibility(View.GONE);
			viewTradeDescription.setVisibility(View.GONE);
			textTradeDescription.setVisibility(View.GONE);
		}

		// Upgrades already chosen for the ad are matched by SKU. Their optionIndex, set when
		// updateUpgradesPrices built the copies, restores the spinner to the position picked
		// before.
		List<Upgrade> adUpgrades = getAdUpgrades();

		Upgrade featuredAdUpgrade = findUpgradeBySku(adUpgrades, "CLAD-F");
		if (featuredAdUpgrade != null) {
			textFeaturedAdPrice.setText(Formatter.formatPriceDisplayAsBlankIfZero(featuredAdUpgrade.getTotalPrice()));
			spinnerFeaturedAd.setSelection(featuredAdUpgrade.getOptionIndex());
		} else {
			// With no chosen upgrade, the price is cleared and the spinner goes back to position
			// 0, which onItemSelected treats as no upgrade.
			textFeaturedAdPrice.setText("");
			spinnerFeaturedAd.setSelection(0);
		}

		Upgrade premierAdUpgrade = findUpgradeBySku(adUpgrades, "CLAD-P");
		if (premierAdUpgrade != null) {
			textPremiumAdPrice.setText(Formatter.formatPriceDisplayAsBlankIfZero(premierAdUpgrade.getTotalPrice()));
			spinnerPremierAd.setSelection(premierAdUpgrade.getOptionIndex());
		} else {
			textPremiumAdPrice.setText("");
			spinnerPremierAd.setSelection(0);
		}

		Upgrade biggerAdUpgrade = findUpgradeBySku(adUpgrades, "CLAD-BIG");
		if (biggerAdUpgrade != null) {
			textBiggerAdPrice.setText(Formatter.formatPriceDisplayAsBlankIfZero(biggerAdUpgrade.getTotalPrice()));
			spinnerBiggerAd.setSelection(biggerAdUpgrade.getOptionIndex());
		} else {
			textBiggerAdPrice.setText("");
			spinnerBiggerAd.setSelection(0);
		}
	}

	/**
	 * Hides and shows upgrades as needed and builds the priced options for each. This is called from onActivityCreated right after fillData.
	 */
	private void updateUpgradesPrices(List<Upgrade> upgradeProducts) {
		// Each upgrade follows the same pattern: if its SKU is offered, the row is shown and one
		// copy is built per entry of a values array. Each copy records its position, a quantity
		// and a total price. If the SKU is not offered, the row is hidden and its array stays as
		// it was.
		Upgrade featuredAdUpgrade = findUpgradeBySku(upgradeProducts, "CLAD-F");
		if (featuredAdUpgrade != null) {
			relytFeaturedAd.setVisibility(View.VISIBLE);

			// Quantity is the week value, and total is that value times the unit price. For
			// example, a unit price of 5 and a week value of 3 give a total of 15.
			int[] adWeekValues = getResources().getIntArray(R.array.arrayAdWeekValues);
			featuredAdUpgradeValues = new Upgrade[adWeekValues.length];

			for (int i = 0; i < adWeekValues.length; i++) {
				featuredAdUpgradeValues[i] = featuredAdUpgrade.copy();

				featuredAdUpgradeValues[i].setOptionIndex(i);
				featuredAdUpgradeValues[i].setQuantity(adWeekValues[i]);

				// calculations for total price
				featuredAdUpgradeValues[i].setTotalPrice(adWeekValues[i] * featuredAdUpgrade.getPrice());
			}
		} else {
			relytFeaturedAd.setVisibility(View.GONE);
		}

		Upgrade premierAdUpgrade = findUpgradeBySku(upgradeProducts, "CLAD-P");
		if (premierAdUpgrade != null) {
			relytPremiumAd.setVisibility(View.VISIBLE);

			int[] adWeekValues = getResources().getIntArray(R.array.arrayAdWeekValues);
			// Premier pricing differs from the other two: the total is a per-option multiplier
			// times the unit price, not the week count times it. Club members swap in both their
			// own values and their own multipliers, and the multiplier array needs at least as
			// many entries as the values array.
			int[] adWeekPricesMultipliers = getResources().getIntArray(R.array.arrayPremierBasicAndBusinessPriceMultipliers);

			if ("club".equalsIgnoreCase(getPersistenceManager().getLoggedInUser().getMembershipLevelType())) {
				adWeekValues = getResources().getIntArray(R.array.arrayPremierClubValues);
				adWeekPricesMultipliers = getResources().getIntArray(R.array.arrayPremierClubPriceMultipliers);
			}

			premierAdUpgradeValues = new Upgrade[adWeekValues.length];
			for (int i = 0; i < adWeekValues.length; i++) {
				premierAdUpgradeValues[i] = premierAdUpgrade.copy();
				premierAdUpgradeValues[i].setOptionIndex(i);
				premierAdUpgradeValues[i].setQuantity(adWeekValues[i]);
				// For example, a unit price of 10 and a multiplier of 2 give a total of 20,
				// whatever the quantity.
				premierAdUpgradeValues[i].setTotalPrice(adWeekPricesMultipliers[i] * premierAdUpgrade.getPrice());
			}
		} else {
			relytPremiumAd.setVisibility(View.GONE);
		}

		Upgrade biggerAdUpgrade = findUpgradeBySku(upgradeProducts, "CLAD-BIG");
		if (biggerAdUpgrade != null) {
			relytBiggerAd.setVisibility(View.VISIBLE);

			int[] adWeekValues = getResources().getIntArray(R.array.arrayAdWeekValues);
			biggerAdUpgradeValues = new Upgrade[adWeekValues.length];

			for (int i = 0; i < adWeekValues.length; i++) {
				biggerAdUpgradeValues[i] = biggerAdUpgrade.copy();
				biggerAdUpgradeValues[i].setOptionIndex(i);
				biggerAdUpgradeValues[i].setQuantity(adWeekValues[i]);

				// calculations for total price
				biggerAdUpgradeValues[i].setTotalPrice(adWeekValues[i] * biggerAdUpgrade.getPrice());
			}
		} else {
			relytBiggerAd.setVisibility(View.GONE);
		}

		// if none of the ads have values, hide this section
		if (featuredAdUpgrade == null && premierAdUpgrade == null && biggerAdUpgrade == null) {
			lytUpgradesSection.setVisibility(View.GONE);
		} else {
			lytUpgradesSection.setVisibility(View.VISIBLE);
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// for a new ad, activate the preview only if the user has entered something into the description box
            if (parentActivity.isNewAd() && textDescription.getText().toString().length() <= 0) {
				buttonPreview.setEnabled(false);
			} else {
				buttonPreview.setEnabled(true);
			}
		}
	};

	// onItemSelected for all combo boxes
	@Override
	public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
		// Dispatches on the spinner's id. Position indexes the matching priced array directly, so
		// each spinner's options array must have no more entries than its values array.
		switch (parentView.getId()) {
		case R.id.spinnerFeaturedAd:
			// A null array means this upgrade is not offered, its row is hidden, and the pick is
			// ignored.
			if (featuredAdUpgradeValues != null) {
				textFeaturedAdPrice.setText(Formatter.formatPriceDisplayAsBlankIfZero(featuredAdUpgradeValues[position].getTotalPrice()));
				// the first option means no upgrade
				if (position == 0) {
                    unSelectAdUpgrade("CLAD-F");
                } else {
                    // Passes the precomputed copy for this position, carrying its quantity, total
                    // price and option index.
                    selectAdUpgrade(featuredAdUpgradeValues[position]);
                }
			}
			break;
		case R.id.spinnerPremiumdAd:
			if (premierAdUpgradeValues != null) {
				textPremiumAdPrice.setText(Formatter.formatPriceDisplayAsBlankIfZero(premierAdUpgradeValues[position].getTotalPrice()));
				if (position == 0) {
					// Unselecting by SKU removes the premier upgrade whatever option had been
					// chosen before.
					unSelectAdUpgrade("CLAD-P");
				} else {
					selectAdUpgrade(premierAdUpgradeValues[position]);
				}
			}
			break;
		case R.id.spinnerBiggerAd:
			if (biggerAdUpgradeValues != null) {
				textBiggerAdPrice.setText(Formatter.formatPriceDisplayAsBlankIfZero(biggerAdUpgradeValues[position].getTotalPrice()));
                if (position == 0) {
                    unSelectAdUpgrade("CLAD-BIG");
                } else {
                    selectAdUpgrade(biggerAdUpgradeValues[position]);
                }
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Leaves the ad's upgrades as they are.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * An event handler for both switches and all payment checkboxes. Switches return either true or false, familiar boolean values of if they are checked or not.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every toggle is written straight into the shared ad, so later steps see it without a
		// call to fillAdData.
		Ad ad = getAd();

		if (buttonView == switchItemUsed) {
			// inverted, switch on means used
			ad.setNew(!isChecked);
		} else if (buttonView == switchAcceptTrades) {
			ad.setTradesAccepted(isChecked);

			// The switch's current state equals isChecked inside this callback, so the ad and the
			// field visibility always agree.
			if (switchAcceptTrades.isChecked()) {
				textTradeDescriptionTitle.setVisibility(View.VISIBLE);
				viewTradeDescription.setVisibility(View.VISIBLE);
				textTradeDescription.setVisibility(View.VISIBLE);
			} else {
				textTradeDescriptionTitle.setVisibility(View.GONE);
				viewTradeDescription.setVisibility(View.GONE);
				textTradeDescription.setVisibility(View.GONE);
			}
		} else if (buttonView == chkboxCredit) {
			// Both branches pass isChecked through, so the ad's flag simply mirrors the checkbox.
			// The three checkboxes below work the same way.
			if (isChecked) {
				ad.setCreditSelected(isChecked);
			} else {
				ad.setCreditSelected(isChecked);
			}
		} else if (buttonView == chkboxPaypal) {
			if (isChecked) {
				ad.setPaypalSelected(isChecked);
			} else {
				ad.setPaypalSelected(isChecked);
			}
		} else if (buttonView == chkboxCash) {
			if (isChecked) {
				ad.setCashSelected(isChecked);
			} else {
				ad.setCashSelected(isChecked);
			}
		} else if (buttonView == chkboxCheque) {
			if (isChecked) {
				ad.setChequeSelected(isChecked);
			} else {
				ad.setChequeSelected(isChecked);
			}
		}

	}

}

/*
 * Edits a saved search: the query passed under "search_query" is loaded into text fields,
 * checkboxes and spinners, and on OK a new query rebuilt from those widgets goes back to the
 * activity as its result. Categories come from the persistence cache or from a server request, and
 * either path ends in fillData. fillData then stores a string snapshot of the query as the widgets
 * show it. The back key compares the form with that snapshot to decide whether to ask before
 * leaving. One listener links the country, state and zip-code inputs, and GetZipCode fills the zip
 * code by geocoding the device's current location.
 */
package com.sellano.android.racingjunk.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.RacingJunkApplication;
import com.sellano.android.racingjunk.adapter.CategoryAdapter;
import com.sellano.android.racingjunk.adapter.CountryAdapter;
import com.sellano.android.racingjunk.adapter.StateSpinnerAdapter;
import com.sellano.android.racingjunk.api.Callback;
import com.sellano.android.racingjunk.api.ServerRequest;
import com.sellano.android.racingjunk.api.ServerRequestFactory;
import com.sellano.android.racingjunk.api.ServerResponse;
import com.sellano.android.racingjunk.api.method.SearchAds;
import com.sellano.android.racingjunk.data.Category;
import com.sellano.android.racingjunk.data.LookUpList;
import com.sellano.android.racingjunk.data.SearchQuery;
import com.sellano.android.racingjunk.dialog.ConfirmDialogFragment;
import com.sellano.android.racingjunk.util.Logger;
import com.sellano.android.racingjunk.view.EditBar;

import java.util.ArrayList;
import java.util.List;

public class RefineSearchFragment extends RacingJunkFragment implements EditBar.OnClickListener {
	
	/**
	 * Compared with the lowercased criteria label in doSave: sorting by distance is refused unless
	 * a zip code is entered.
	 */
	private static final String CRITERIA_DISTANCE = "distance";
	
	private CategoryAdapter categoryAdapter;
	private ArrayAdapter<CharSequence> criteriaAdapter;
	private ArrayAdapter<CharSequence> orderAdapter;
	private ArrayAdapter<CharSequence> conditionAdapter;
	private ArrayAdapter<CharSequence> withinAdapter;
	private ArrayAdapter<CharSequence> paymentAdapter;
	private CountryAdapter countryAdapter;
	private StateSpinnerAdapter stateAdapter;
	
	private EditText textSearchedTerms;
	private EditText textExclusionTerms;
	private EditText textMin;
	private EditText textMax;
	private EditText textZipcode;
	private CheckBox chkBoxSearchAllFields;
	private CheckBox chkBoxPhotoAdsOnly;
	private CheckBox chkBoxGalleryAdsOnly;
	private Spinner spinnerCriteria;
	private Spinner spinnerOrder;
	private Spinner spinnerCategory;
	private Spinner spinnerCondition;
	private Spinner spinnerPayment;
	private Spinner spinnerCountry;
	private Spinner spinnerState;
	private Spinner spinnerWithin;
	
	private EditBar buttonEditBar;
	
	private SearchQuery searchQuery;
	/**
	 * Blank entry placed at position 0 of the country list. formSearchQuery sets a country only
	 * for positions above 0, so this entry means no country filter.
	 */
	private final LookUpList.Country All_COUNTRIES = new LookUpList.Country("", "");
	/**
	 * Blank entry at position 0 of the state list. Its empty code also matches a query with no
	 * state in the state listener, so selecting it there never clears the zip code.
	 */
	private final LookUpList.State All_STATES = new LookUpList.State("", "");
	
	private ImageView imgGeo;
	
	private RacingJunkApplication application;
	private ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so GetZipCode can read the current location from the application object.
		application = (RacingJunkApplication) getActivity().getApplication();
		
		setupScreenForGoogleAnalytics("RefineSearch");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_refine_search, null);
		
		textSearchedTerms = (EditText) view.findViewById(R.id.edtxtSearchedTerms);
		textExclusionTerms = (EditText) view.findViewById(R.id.edtxtExclusionTerms);
		textMin = (EditText) view.findViewById(R.id.edtxtMin);
		textMax = (EditText) view.findViewById(R.id.edtxtMax);
		textZipcode = (EditText) view.findViewById(R.id.edtxtZipcode);
		
		chkBoxSearchAllFields = (CheckBox) view.findViewById(R.id.chboxSearchAllFields);
		chkBoxPhotoAdsOnly = (CheckBox) view.findViewById(R.id.chboxPhotoAdsOnly);
		chkBoxGalleryAdsOnly = (CheckBox) view.findViewById(R.id.chboxGalleryAdsOnly);
		
		spinnerCriteria = (Spinner) view.findViewById(R.id.spinnerCriteria);
		spinnerOrder = (Spinner) view.findViewById(R.id.spinnerOrder);
		spinnerCategory = (Spinner) view.findViewById(R.id.spinnerCategory);
		spinnerCondition = (Spinner) view.findViewById(R.id.spinnerCondition);
		spinnerPayment = (Spinner) view.findViewById(R.id.spinnerPayment);
		spinnerCountry = (Spinner) view.findViewById(R.id.spinnerCountry);
		spinnerState = (Spinner) view.findViewById(R.id.spinnerState);
		spinnerWithin = (Spinner) view.findViewById(R.id.spinnerWithin);
		
		imgGeo = (ImageView) view.findViewById(R.id.imgGeo);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		
		buttonEditBar = (EditBar) view.findViewById(R.id.edit_bar);
		buttonEditBar.setOnClickListener(this);
		
		// Entries from resource arrays are matched by exact text in fillData, using query values
		// with the first letter capitalised, and read back lowercased in formSearchQuery. The
		// array labels and the query values must therefore differ only in letter case.
		criteriaAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.arrayCriteria, android.R.layout.simple_spinner_item);
		criteriaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCriteria.setAdapter(criteriaAdapter);
		
		// Position 0 of this spinner stands for descending and position 1 for ascending; fillData
		// and formSearchQuery both depend on that order.
		orderAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.arrayOrder, android.R.layout.simple_spinner_item);
		orderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerOrder.setAdapter(orderAdapter);
		
		conditionAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.arrayCondition, android.R.layout.simple_spinner_item);
		conditionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCondition.setAdapter(conditionAdapter);
		
		paymentAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.arrayPayment, android.R.layout.simple_spinner_item);
		paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPayment.setAdapter(paymentAdapter);
		
		// The blank sentinel goes first so that position 0 always means any country, followed by
		// the shared lookup list.
		List<LookUpList.Country> countries = new ArrayList<LookUpList.Country>();
		countries.add(All_COUNTRIES);
		countries.addAll(LookUpList.COUNTRIES);
		countryAdapter = new CountryAdapter(getActivity(), android.R.layout.simple_spinner_item, countries);
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCountry.setAdapter(countryAdapter);
		spinnerCountry.setOnItemSelectedListener(itemSelectedListener);
		spinnerCountry.setSelection(countryAdapter.getPositionByCode("ALL"));
		
		List<LookUpList.State> states = new ArrayList<LookUpList.State>();
		states.add(All_STATES);
		states.addAll(LookUpList.STATES);
		stateAdapter = new StateSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, states);
		stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerState.setAdapter(stateAdapter);
				
		withinAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.arrayWithin, android.R.layout.simple_spinner_item);
		withinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerWithin.setAdapter(withinAdapter);
		
		// Hides the locate icon while the zip field has focus and shows it again when focus
		// leaves.
		textZipcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imgGeo.setVisibility(View.GONE);
				} else {
					imgGeo.setVisibility(View.VISIBLE);
				}
			}
		});
		
		spinnerCountry.setOnItemSelectedListener(itemSelectedListener);
		spinnerState.setOnItemSelectedListener(itemSelectedListener);
		
		// Arguments must hold a SearchQuery under this key, because fillData reads its fields
		// directly.
		searchQuery = (SearchQuery) getArguments().getSerializable("search_query");
		
		// With an empty cache the categories are fetched, and fillData runs when the request
		// returns. Otherwise the spinner is built at once and fillData runs straight away.
		List<Category> categories = getPersistenceManager().getMainCategories();
		if(categories.isEmpty()) {
            doLoadCategories();
        } else {
            populateCategoriesSpinner(categories);
        }
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Copies each field of the given query onto its widget. It then rebuilds a query from the
	 * widgets and stores its string copy, the baseline that isDirty compares against. Because the
	 * snapshot is taken from the widgets, it holds values as the form shows them: an unset price
	 * shown as "0.0" parses back to 0.0.
	 */
	private void fillData(SearchQuery searchQueryObj) {
		textSearchedTerms.setText(searchQueryObj.getQueryString());
		textExclusionTerms.setText(searchQueryObj.getExclusionTerms());
		
		if(searchQueryObj.isSearchAllFields())
			chkBoxSearchAllFields.setChecked(true);
		else
			chkBoxSearchAllFields.setChecked(false);
		
		// Only the localised descending text selects position 0; any other non-null ordering
		// selects ascending.
		if(searchQueryObj.getSortOrdering()!=null) {
			if(searchQueryObj.getSortOrdering().equals(getString(R.string.text_descending))) {
				spinnerOrder.setSelection(0);
			} else {
				spinnerOrder.setSelection(1);
			}
		}
		
		if(searchQueryObj.getSortCriteria() != null) {
			// Example: criteria "price" becomes "Price", which must match a label in the criteria
			// array exactly. The value must be non-empty, because its first character is read.
			String criteria = Character.toUpperCase(searchQueryObj.getSortCriteria().charAt(0)) + searchQueryObj.getSortCriteria().substring(1);
			spinnerCriteria.setSelection(criteriaAdapter.getPosition(criteria));
		} 
		
		// Skipped while categories are missing, that is, when the list is empty or the request
		// failed. Id 0 also means no filter, like the blank category at position 0.
		if(searchQueryObj.getFilterCategoryId() != 0 && categoryAdapter != null) {
			spinnerCategory.setSelection(categoryAdapter.getPositionById(searchQueryObj.getFilterCategoryId()));
		}
		
		if(searchQueryObj.getFilterCondition() != null) {
			String condition = Character.toUpperCase(searchQueryObj.getFilterCondition().charAt(0)) + searchQueryObj.getFilterCondition().substring(1);
			spinnerCondition.setSelection(conditionAdapter.getPosition(condition));
		}
		
		if(searchQueryObj.getFilterPaymentType() != null) {
			String paymentType = Character.toUpperCase(searchQueryObj.getFilterPaymentType().charAt(0)) + searchQueryObj.getFilterPaymentType().substring(1);
			spinnerPayment.setSelection(paymentAdapter.getPosition(paymentType));
		}
		
		if(searchQueryObj.getFilterCountry() != null) {
			spinnerCountry.setSelection(countryAdapter.getPositionByCode(searchQueryObj.getFilterCountry()));
		}
		
		// Reads the country actually selected after setSelection, and enables the state spinner
		// and restores the state only for the code "US".
		LookUpList.Country country = (LookUpList.Country) spinnerCountry.getSelectedItem();
		if(country != null && "US".equals(country.getCode())) {
			spinnerState.setEnabled(true);
			if(searchQueryObj.getFilterState()!= null) {
				spinnerState.setSelection(stateAdapter.getPositionByCode(searchQueryObj.getFilterState()));
			}
		} else {
			spinnerState.setEnabled(false);
		}
		
		// A radius of 25 becomes the label "25 miles". formSearchQuery reverses this by taking the
		// text before the first space.
		if(searchQueryObj.getFilterRadius() != 0) {
			String radius = searchQueryObj.getFilterRadius() + " miles";
			spinnerWithin.setSelection(withinAdapter.getPosition(radius));
		}
				
		// An unset price shows as "0.0", and formSearchQuery parses that back, so an untouched
		// form does not count as a change.
		textMin.setText(Float.toString(searchQueryObj.getFilterMinPrice()));
		textMax.setText(Float.toString(searchQueryObj.getFilterMaxPrice()));
				
		textZipcode.setText(searchQueryObj.getFilterZipCode());
		
		if(searchQueryObj.isFilterPhotoAdsOnly())
			chkBoxPhotoAdsOnly.setChecked(true);
		else
			chkBoxPhotoAdsOnly.setChecked(false);
		
		if(searchQueryObj.isFilterGalleryAdsOnly())
			chkBoxGalleryAdsOnly.setChecked(true);
		else
			chkBoxGalleryAdsOnly.setChecked(false);
		
		// Stored as a string copy for isDirty. This assumes fillData runs before the user can
		// press back.
		searchQuery = formSearchQuery();
		searchQuery.saveCopy();
		Logger.d(this, "Search Query: " + searchQuery.toString());
	}
	
	
	/**
	 * Checks run in order, SearchAds validation first and then the distance-needs-zip rule. Any
	 * failure shows a dialog and keeps the screen open. Only a query that passes both is returned
	 * with RESULT_OK before the activity finishes.
	 */
	private void doSave() {
		
		searchQuery = formSearchQuery();
		String errorMessage = SearchAds.validateSearchParams(searchQuery);
		if(errorMessage != null) {
			showErrorDialog(errorMessage);
			return;
		}
		
		if (CRITERIA_DISTANCE.equals(searchQuery.getSortCriteria()) && TextUtils.isEmpty(searchQuery.getFilterZipCode())) {
			showErrorDialog(getString(R.string.message_enter_zip_code));
			return;
		}
		
		Intent data = new Intent();
		data.putExtra("search_query", searchQuery);
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
		
	}
	
	/**
	 * Builds a new SearchQuery from the current widget states. Fields left unset keep
	 * SearchQuery's own defaults, and position 0 of criteria, condition and payment means that
	 * filter is omitted.
	 */
	private SearchQuery formSearchQuery() {
		SearchQuery searchQuery = new SearchQuery();
		
		// Queries
		if(textSearchedTerms.getText().toString().length() > 0) {
			searchQuery.setQueryString(textSearchedTerms.getText().toString());
		}
		if(chkBoxSearchAllFields.isChecked()) {
			searchQuery.setSearchAllFields(true);
		} else {
			searchQuery.setSearchAllFields(false);
		}
		if(textExclusionTerms.getText().toString().length() > 0) {
			searchQuery.setExclusionTerms(textExclusionTerms.getText().toString());
		}
		
		// Returns
		if(spinnerCriteria.getSelectedItemPosition() != 0) {
			// Labels are lowercased for the query. For example "Distance" becomes "distance",
			// which doSave compares with CRITERIA_DISTANCE.
			searchQuery.setSortCriteria(spinnerCriteria.getSelectedItem().toString().toLowerCase());
		}
		
		if(spinnerOrder.getSelectedItemPosition() == 0) {
			searchQuery.setSortOrdering(getString(R.string.text_descending));
		} else {
			searchQuery.setSortOrdering(getString(R.string.text_ascending));
		}
		
		
		// Filters. A price that does not parse (a lone ".") is left unset, as an empty field is.
		if(textMin.getText().toString().length() > 0) { 
			try {
				searchQuery.setFilterMinPrice(Float.parseFloat(textMin.getText().toString()));
			} catch (NumberFormatException e) {}
		}
		if(textMax.getText().toString().length() > 0) { 
			try {
				searchQuery.setFilterMaxPrice(Float.parseFloat(textMax.getText().toString()));
			} catch (NumberFormatException e) {}
		}
		// The blank category gives id 0. The long id is narrowed to int for the query.
		if(spinnerCategory.getSelectedItem() != null) {
			searchQuery.setFilterCategoryId((int) ((Category) spinnerCategory.getSelectedItem()).getId());
		}
		
		if (spinnerCondition.getSelectedItemPosition() != 0) {
			searchQuery.setFilterCondition(spinnerCondition.getSelectedItem().toString().toLowerCase());
		}
		if(spinnerPayment.getSelectedItemPosition() != 0) {
			searchQuery.setFilterPaymentType(spinnerPayment.getSelectedItem().toString().toLowerCase());
		}
		// Position 0 is the blank sentinel, so no country code is sent for it.
		if(spinnerCountry.getSelectedItemPosition() > 0) {
			searchQuery.setFilterCountry(((LookUpList.Country) spinnerCountry.getSelectedItem()).getCode());
		}
		// The state is read even while the spinner is disabled. Choosing a non-US country resets
		// it to the blank entry, so no state is sent then.
		if(spinnerState.getSelectedItemPosition() > 0) {
			searchQuery.setFilterState(((LookUpList.State) spinnerState.getSelectedItem()).getCode());
		}
		// The zip code and radius are set together, so a radius is only sent along with a zip
		// code.
		if(!TextUtils.isEmpty(textZipcode.getText().toString())){
			searchQuery.setFilterZipCode(textZipcode.getText().toString());
			// The radius comes from the first token of the label, so "50 miles" gives 50. This
			// depends on every "within" label starting with an integer.
			searchQuery.setFilterRadius(Integer.parseInt(spinnerWithin.getSelectedItem().toString().split(" ")[0]));
		}
		if(chkBoxPhotoAdsOnly.isChecked()) {
			searchQuery.setFilterPhotoAdsOnly(true);
		} else {
			searchQuery.setFilterPhotoAdsOnly(false);
		}
		if(chkBoxGalleryAdsOnly.isChecked()) { 
			searchQuery.setFilterGalleryAdsOnly(true);
		} else {
			searchQuery.setFilterGalleryAdsOnly(false);
		}
		return searchQuery;
	}

	@Override
	public void onClickView(View view) {
		switch(view.getId()) {
		// Tapping the locate icon starts a geocoding task that fills the zip field when it
		// finishes.
		case R.id.imgGeo:
			new GetZipCode().execute();
			break;
		}
	}

	
	@Override
	public void onClickOk() {
		// The keyboard is hidden before either saving or leaving, so it does not stay open over
		// the next screen.
		hideKeyboard(textExclusionTerms);
		doSave();
		
	}

	@Override
	public void onClickCancel() {
		hideKeyboard(textExclusionTerms);
		getActivity().finish();
	}
		
	/**
	 * The positive button finishes the activity and drops the edits; any other button only closes
	 * the dialog and keeps the form.
	 */
	private void showConfirmUnsavedChangesDialog() {
		ConfirmDialogFragment dialogFragment =  ConfirmDialogFragment.newInstance(R.string.confirmExitWithUnsavedChanges, R.string.button_ok, R.string.button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					// Leave the screen, discarding the changes
					getActivity().finish();
					break;
				default:
					break;
				}
			}
		}, false);
		dialogFragment.show(getActivity().getSupportFragmentManager(), "no_confirmation_dialog");
		
	}
	
	/**
	 * For the back key, leaves at once when the form matches the snapshot and otherwise asks for
	 * confirmation first; other key codes do nothing.
	 */
	public void myOnKeyDown(int keyCode) {
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(isDirty()) {
				showConfirmUnsavedChangesDialog();
			} else {
				getActivity().finish();
			}
		}      
	}
		
	}
	
	/**
	 * The form counts as changed when the string form of a freshly built query differs from the
	 * copy stored by fillData. This depends on SearchQuery.toString reflecting every field that
	 * can be edited.
	 */
	private boolean isDirty() {
		SearchQuery searchQuery = formSearchQuery();
		if(!searchQuery.toString().equals(this.searchQuery.getStringCopy())) {
			return true;
		}
		return false;
	}
	
	/**
     * Load Categories from API and populate Spinner
     */
    private void doLoadCategories() {
        ServerRequest<List<Category>> serverRequest = new ServerRequestFactory().makeListCategoriesRequest(0);
        // The final true argument is passed to doApiCall unchanged; its meaning is defined there.
        doApiCall(new Callback<List<Category>>() {
            @Override
            public void onError(String requestId, List<ServerResponse.ResultError> errors) {
                showResponseErrorsDialog(errors);
                // On failure the form is still filled, without categories. categoryAdapter stays
                // null, so fillData skips the category.
                fillData(searchQuery);
            }

            @Override
            public void onSuccess(String requestId, ServerResponse<List<Category>> response) {
                final List<Category> items = response.getResultData();                
                // The result is cached before the isAdded check, so a later visit can use it even
                // if this fragment has been detached.
                getPersistenceManager().saveMainCategories(items);
                // The spinner and its adapter need an attached activity, so the UI is only updated
                // while the fragment is still added.
                if(isAdded()){
                    populateCategoriesSpinner(items);
                }
            }
        }, serverRequest, true);
    }

    /**
     * For an empty list the spinner is hidden and gets no adapter, so its selected item is null
     * and formSearchQuery leaves the category unset. Either branch ends by filling the form.
     */
    private void populateCategoriesSpinner(List<Category> items) {
        if (items.isEmpty()) {
            spinnerCategory.setVisibility(View.GONE);
        } else {
            spinnerCategory.setVisibility(View.VISIBLE);
            List<Category> categories = new ArrayList<Category>();
            // The blank category has id 0 and sits at position 0, meaning no category filter.
            categories.add(new Category(0, "", 0, 0));
            categories.addAll(items);
            categoryAdapter = new CategoryAdapter(getActivity(), android.R.layout.simple_spinner_item, categories);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCategory.setAdapter(categoryAdapter);
        }
        fillData(searchQuery);
        
    }
	
	/**
	 * Shared by the country and state spinners; the spinner's view id selects which rule applies.
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			switch(adapterView.getId()) {
			case R.id.spinnerCountry:
				LookUpList.Country country = (LookUpList.Country) adapterView.getItemAtPosition(position);
				// Only the US has states. For any other country the state is reset to the blank
				// entry before the spinner is disabled, so no stale state stays selected.
				if("US".equals(country.getCode())) {
					spinnerState.setEnabled(true);
				} else {
					spinnerState.setSelection(0);
					spinnerState.setEnabled(false);
				}
				// Choosing a real country other than the loaded query's clears the zip code. The
				// blank entry at position 0 never clears it.
				if(position > 0 && !country.getCode().equals(searchQuery.getFilterCountry())) {
					textZipcode.setText("");
				}
				break;
				
			case R.id.spinnerState:
				LookUpList.State state = (LookUpList.State) adapterView.getItemAtPosition(position);
				// A state other than the loaded query's clears the zip code. If the query has no
				// state, the blank entry is its state, so the first selection made when fillData
				// runs leaves the zip.
				if(!state.getCode().equals(searchQuery.getFilterState() == null ? "" : searchQuery.getFilterState())) {
					textZipcode.setText("");
				}
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	};

	
	/**
	 * onPreExecute reads the location on the UI thread, doInBackground asks the Geocoder for at
	 * most one address, and onPostExecute shows the zip code or a message.
	 */
	private class GetZipCode extends AsyncTask<Void, Void, Address> {

		/**
		 * Set in the background when geocoding throws, and read in onPostExecute to choose the
		 * message shown.
		 */
		private Exception exception;
		private Location location;
		
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			imgGeo.setVisibility(View.GONE);
			// Read before the background step. A null location skips geocoding, and onPostExecute
			// then reports that no location was found.
			location = application.getCurrentLocation();
		}
		
		@Override
		protected Address doInBackground(Void... params) {
			Address address = null;
			Geocoder geocoder = new Geocoder(getActivity());
			List<Address> addressesValues = null;
			try {
				if(location != null) {
					addressesValues = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				}
				if(addressesValues != null && !addressesValues.isEmpty()) {
					address = addressesValues.get(0);
				}
			} catch (Exception e) {
				Logger.e(this, e.getMessage(), e);
				this.exception = e;
			}
			return address;
		}
		
		@Override
		protected void onPostExecute(Address address) {
			// When isActive() is false the task returns before touching any views, leaving the
			// progress bar state as it was.
			if(!isActive()) {
                return;
            }
		    
			progressBar.setVisibility(View.GONE);
			imgGeo.setVisibility(View.VISIBLE);
			// Messages are chosen in order: missing location, then an address (its zip or a no-zip
			// message), then the exception's message, then a generic failure.
			if(location == null) {
				showToastMessage(getString(R.string.error_unable_to_get_current_location));
			} else if(address != null) {
				String zipcode = address.getPostalCode();
				if(zipcode != null) {
					textZipcode.setText(zipcode);
				} else {
					showToastMessage(getString(R.string.error_unable_to_get_zipcode_of_current_location));
				}
				Logger.d(this,"Geocoded zipcode: " + zipcode);
				Logger.d(this, "Geocoded address: " + address.toString());
			} else if(exception != null){
				showToastMessage(exception.getMessage());
			} else {
				showToastMessage(getString(R.string.error_unable_to_get_zipcode_of_current_location));
			}
		}
	}
}

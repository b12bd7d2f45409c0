/*
 * Lists the vehicles of the User passed in the arguments and lets rows be deleted through the
 * styler's delete callback. On OK it returns that User with the remaining vehicles as the "user"
 * result extra. onCreate records the starting vehicle count and onCreateView snapshots each
 * vehicle; isDirty uses both to decide whether the back key asks before discarding changes.
 * Nothing is sent to a server here.
 */
package com.sellano.android.racingjunk.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.adapter.SimpleAdapter;
import com.sellano.android.racingjunk.data.User;
import com.sellano.android.racingjunk.data.Vehicle;
import com.sellano.android.racingjunk.dialog.ConfirmDialogFragment;
import com.sellano.android.racingjunk.styler.VehicleStyler;
import com.sellano.android.racingjunk.view.EditBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Vehicle Edit Fragment
 */
public class EditVehicleFragment extends RacingJunkFragment implements EditBar.OnClickListener {

	private EditBar buttonEditBar;
	private ListView listView;
	private SimpleAdapter<Vehicle> vehicleAdapter;
	private List<Vehicle> vehiclesData = new ArrayList<Vehicle>();
	private User user;
	/**
	 * Number of vehicles when the screen opened; if the adapter count differs later, that counts
	 * as unsaved changes.
	 */
	private int vehicleCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		user = new User();
		// If the arguments hold no user, the vehicle list stays empty and the count stays 0.
		if (bundle != null) {
			user = (User) getArguments().getSerializable("user");
			if (user != null) {
				vehiclesData = user.getVehicles();
				vehicleCount = vehiclesData.size();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_vehicle, null);
		
		buttonEditBar = (EditBar) view.findViewById(R.id.edit_bar);

		listView = (ListView) view.findViewById(android.R.id.list);
		VehicleStyler styler = new VehicleStyler(getActivity());
		vehicleAdapter = new SimpleAdapter<Vehicle>(getActivity(), styler);

		styler.setOnDeleteItemListener(new VehicleStyler.OnDeleteItemListener() {

			@Override
			public void onDeleteItem(Vehicle data) {
				// Removal changes only the adapter; the user's list is rebuilt from the adapter in
				// onClickOk.
				vehicleAdapter.removeItem(data);
				vehicleAdapter.notifyDataSetChanged();

			}
		});

		// Each vehicle's copy is taken before binding, so isDirty can detect edits to a single
		// row.
		for (Vehicle vehicle : vehiclesData) {
			vehicle.saveCopy();
		}

		vehicleAdapter.setItems(vehiclesData);
		listView.setAdapter(vehicleAdapter);

		buttonEditBar.setOnClickListener(this);
		return view;
	}



	@Override
	public void onClickOk() {

		List<Vehicle> vehicles = new ArrayList<Vehicle>();

		// Collects the adapter's current rows in display order, after any deletions.
		for (int i = 0; i < vehicleAdapter.getCount(); i++) {

			Vehicle vehicle = vehicleAdapter.getItem(i);

			vehicles.add(vehicle);

		}

		user.setVehicles(vehicles);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("user", user);
		getActivity().setResult(Activity.RESULT_OK, returnIntent);
		getActivity().finish();
	}

	
	@Override
	public void onClickView(View view) {
		
	}
	
	@Override
	public void onClickCancel() {
		getActivity().finish();
	}
	
	private void showConfirmUnsavedChangesDialog() {
    	ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(
    			R.string.confirmExitWithUnsavedChanges, R.string.button_ok, R.string.button_cancel,
    			new DialogInterface.OnClickListener() {

    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					// Only the positive button closes the activity; other buttons just dismiss
    					// the dialog.
    					switch (which) {
    					case DialogInterface.BUTTON_POSITIVE:
    						getActivity().finish();
    					default:
    						break;
    					}
    				}
    			}, false);
    	dialogFragment.show(getActivity().getSupportFragmentManager(),
    			"no_confirmation_dialog");
    }
	
	/**
	 * callback for back key
	 */
	public void myOnKeyDown(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isDirty()) {
				showConfirmUnsavedChangesDialog();
			} else {
				getActivity().finish();
			}
		}
	}
	
	private boolean isDirty() {
		List <Vehicle> vehicles = vehicleAdapter.getItems();
		// Equal counts still need a check of each vehicle; any difference in count is dirty at
		// once.
		if (vehicleCount == vehicles.size()) { 
			for (Vehicle vehicle : vehicles) {
				// compare each vehicle with the copy saved when the view was created
				if (!vehicle.toString().equals(vehicle.getStringCopy()))
					return true;
			}
		} else {
			return true;
		}
	    return false;
	}
}

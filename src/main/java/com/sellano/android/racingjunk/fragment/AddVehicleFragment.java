/*
 * Shows a form for adding one vehicle to a user passed in the fragment arguments and returns the
 * updated user to the calling activity. onCreateView fills the year spinner from LookUpList, gives
 * make, model and trim a single empty entry each, and snapshots the starting selection in a
 * Vehicle. OK appends a Vehicle built from the spinners to the user's list and finishes with
 * RESULT_OK. The back key compares the current selection with the snapshot and asks for
 * confirmation before leaving when they differ.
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
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.LookUpList;
import com.sellano.android.racingjunk.data.User;
import com.sellano.android.racingjunk.data.Vehicle;
import com.sellano.android.racingjunk.dialog.ConfirmDialogFragment;
import com.sellano.android.racingjunk.view.EditBar;

import java.util.ArrayList;
import java.util.List;

public class AddVehicleFragment extends RacingJunkFragment implements EditBar.OnClickListener {

    private Spinner spinnerYear;
    private Spinner spinnerMake;
    private Spinner spinnerModel;
    private Spinner spinnerTrim;
    private EditBar buttonEditBar;
    private User user;
    private TextView textVehicle;
    /**
     * Snapshot of the selection at view creation; isDirty compares against it, so it must be set
     * before any back key is handled.
     */
    private Vehicle vehicle;
    private ArrayAdapter<String> yearAdapter;
    private ArrayAdapter<String> makeAdapter;
    private ArrayAdapter<String> modelAdapter;
    private ArrayAdapter<String> trimAdapter;

    // ----------------- LIFECYCLE STUFF -------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // A bundle without a "user" entry makes this null, which is why later code checks user for
        // null again.
        user = new User();
        if (bundle != null) {
            user = (User) getArguments().getSerializable("user");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_vehicle, null);

        textVehicle = (TextView) view.findViewById(R.id.textVehicle);
        spinnerYear = (Spinner) view.findViewById(R.id.spinnerYear);
        spinnerMake = (Spinner) view.findViewById(R.id.spinnerMake);
        spinnerModel = (Spinner) view.findViewById(R.id.spinnerModel);
        spinnerTrim = (Spinner) view.findViewById(R.id.spinnerTrim);

        buttonEditBar = (EditBar) view.findViewById(R.id.edit_bar);
        buttonEditBar.setOnClickListener(this);

        // Every selected value is later passed to Integer.parseInt, so the year options must be
        // numeric strings or OK and back throw NumberFormatException.
        yearAdapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                LookUpList.getVehicleYearsOptions());
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(yearAdapter);

        makeAdapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                new String[]{""});
        makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMake.setAdapter(makeAdapter);

        modelAdapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                new String[]{""});
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModel.setAdapter(modelAdapter);

        trimAdapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                new String[]{""});
        trimAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTrim.setAdapter(trimAdapter);

        if (user != null) {
            // number of current vehicles + 1
            int noOfVehicles = 0;
            if (user.getVehicles() != null) {
                noOfVehicles = user.getVehicles().size();
            }
            // The label shows the number the new vehicle will get; with two existing vehicles the
            // pre-increment turns 2 into 3.
            textVehicle.setText(getString(R.string.text_vehicle, String.valueOf(++noOfVehicles)));
        }

        // store a copy of the initial user vehicle data
        vehicle = new Vehicle(Integer.parseInt(spinnerYear.getSelectedItem().toString()),
                spinnerMake.getSelectedItem().toString(),
                spinnerModel.getSelectedItem().toString(),
                spinnerTrim.getSelectedItem().toString());
        // A spinner with a non-empty adapter selects position 0 by default, so this snapshot
        // records the first year and the empty make, model and trim entries.
        vehicle.saveCopy();

        return view;
    }

    /**
     * Builds a new Vehicle from the current spinners rather than reusing the snapshot field, which
     * a local of the same name hides here.
     */
    @Override
    public void onClickOk() {
        List<Vehicle> vehiclesData = new ArrayList<Vehicle>();
        Vehicle vehicle = new Vehicle();
        vehicle.setYear(Integer.parseInt(spinnerYear.getSelectedItem().toString()));
        vehicle.setMake(spinnerMake.getSelectedItem().toString());
        vehicle.setModel(spinnerModel.getSelectedItem().toString());
        vehicle.setTrim(spinnerTrim.getSelectedItem().toString());

        // A null user is replaced and a null vehicle list is replaced by a new list, so the new
        // vehicle always lands in a list that is set back on the user.
        if (user == null) {
            user = new User();
        } else if (user.getVehicles() != null) {
            vehiclesData = user.getVehicles();
        }
        vehiclesData.add(vehicle);
        user.setVehicles(vehiclesData);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("user", user);
        // The caller receives the whole user under the "user" key, not just the added vehicle.
        getActivity().setResult(Activity.RESULT_OK, returnIntent);

        getActivity().finish();
    }

    /**
     * Finishes without setting a result here and without the unsaved-changes check the back key
     * performs.
     */
    @Override
    public void onClickCancel() {
        getActivity().finish();
    }

    @Override
    public void onClickView(View v) {
    }

    /**
     * Displays a dialog box asking the user to confirm leaving this Fragment
     * with unsaved changes.
     */
    private void showConfirmUnsavedChangesDialog() {
        // build the alert
        ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(R.string.confirmExitWithUnsavedChanges,
                R.string.button_ok, R.string.button_cancel,
                new DialogInterface.OnClickListener() {

                    // The dialog is dismissed first; only the positive button then closes the
                    // activity, and any other button keeps the form open.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {

                            case DialogInterface.BUTTON_POSITIVE:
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
     * Called to handle the back key
     *
     * @param keyCode The KeyEvent keycode for the event.
     */
    public void myOnKeyDown(int keyCode) {

        // Only KEYCODE_BACK is acted on; any other key code falls through and does nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isDirty()) {
                    showConfirmUnsavedChangesDialog();
                } else {
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * Rebuilds a Vehicle from the spinners in the same field order as the snapshot so that both
     * toString results are comparable.
     */
    private boolean isDirty() {
        Vehicle vehicleData = new Vehicle();
        vehicleData.setYear(Integer.parseInt(spinnerYear.getSelectedItem().toString()));
        vehicleData.setMake(spinnerMake.getSelectedItem().toString());
        vehicleData.setModel(spinnerModel.getSelectedItem().toString());
        vehicleData.setTrim(spinnerTrim.getSelectedItem().toString());

        // Dirty means the text differs; choosing another year and then switching back to the first
        // year counts as clean again.
        return !vehicleData.toString().equals(vehicle.getStringCopy());
    }
}

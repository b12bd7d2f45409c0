/*
 * Builds and binds list rows that each edit one Vehicle through year, make, model and trim
 * spinners plus a trash icon. getView runs setupSpinners only for a new row, which gives it
 * adapters, the shared selection listener and the delete handler. bindView then stores the vehicle
 * in the row's ViewHolder, selects the matching spinner entries and tags the spinners and trash
 * icon with that holder. The listeners read the holder back from those tags, so spinner picks
 * write into the bound Vehicle and a trash click passes that vehicle to the OnDeleteItemListener.
 */
package com.sellano.android.racingjunk.styler;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.sellano.android.racingjunk.R;
import com.sellano.android.racingjunk.data.LookUpList;
import com.sellano.android.racingjunk.data.Vehicle;

public class VehicleStyler extends BaseStyler implements ListItemStyler<Vehicle> {

    /**
     * Ids returned by getViewIds; ViewHolder finds views through a map keyed by id, so an id that
     * was never extracted into the holder gives null.
     */
    private final int[] ViewResIds = new int[] {R.id.textVehicle, R.id.imgTrash, R.id.spinnerYear, R.id.spinnerMake, R.id.spinnerModel, R.id.spinnerTrim};
    /**
     * Optional: while it is null, trash clicks do nothing.
     */
    private OnDeleteItemListener onDeleteItemListener;

    public VehicleStyler(Context context) {
        super(context, R.layout.listitem_vehicle, R.id.listVehicles);
    }

    public void setOnDeleteItemListener(OnDeleteItemListener onDeleteItemListener) {
        this.onDeleteItemListener = onDeleteItemListener;
    }

    @Override
    public void bindView(int position, View view, Vehicle vehicle) {
        // The row's tag must already hold its ViewHolder, and the holder stays with the row across
        // rebinds, so setData changes which vehicle it points to.
        ViewHolder<Vehicle> viewHolder = (ViewHolder<Vehicle>)view.getTag();
        viewHolder.setData(vehicle);
        // Rows are numbered from 1, so position 0 formats R.string.text_vehicle with "1".
        viewHolder.setText(R.id.textVehicle,
                getContext().getString(R.string.text_vehicle, new StringBuilder(String.valueOf(position + 1)).toString()));

        // Entries are matched by string in each spinner's ArrayAdapter, so year 2010 is looked up
        // as "2010".
        viewHolder.setSpinnerSelection(R.id.spinnerYear, Integer.toString(vehicle.getYear()));
        viewHolder.setSpinnerSelection(R.id.spinnerMake, vehicle.getMake());
        viewHolder.setSpinnerSelection(R.id.spinnerModel, vehicle.getModel());
        viewHolder.setSpinnerSelection(R.id.spinnerTrim, vehicle.getTrim());

        // These tags let the single shared itemSelectedListener find the holder, and so the
        // vehicle, through parent.getTag().
        viewHolder.setSelfAsViewTag(R.id.spinnerYear);
        viewHolder.setSelfAsViewTag(R.id.spinnerMake);
        viewHolder.setSelfAsViewTag(R.id.spinnerModel);
        viewHolder.setSelfAsViewTag(R.id.spinnerTrim);

        // The delete handler reads the current vehicle through this tag rather than keeping the
        // vehicle it was created with, so it stays correct after the row is rebound.
        viewHolder.setSelfAsViewTag(R.id.imgTrash);
    }

    @Override
    public int[] getViewIds() {
        return ViewResIds;
    }

    @Override
    public View getView(View convertView, ViewParent viewParent, Vehicle data) {

        // A reused convertView already has its adapters and listeners, so setup runs only when
        // convertView is null.
        View view = getView(convertView, viewParent);
        ViewHolder<Vehicle> viewHolder = (ViewHolder<Vehicle>)view.getTag();

        if (convertView == null) {
            setupSpinners(viewHolder, data);
        }

        return view;
    }

    /**
     * Only the year spinner gets choices here; make, model and trim start with empty arrays.
     */
    private void setupSpinners(ViewHolder<Vehicle> viewHolder, Vehicle vehicle) {
        // Create an ArrayAdapter from the year options and a default spinner layout
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_spinner_item, LookUpList.getVehicleYearsOptions());

        // Specify the layout to use when the list of choices appears
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> makeAdapter = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_spinner_item, new String[] {});

        // Specify the layout to use when the list of choices appears
        makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> modelAdapter = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_spinner_item, new String[] {});

        // Specify the layout to use when the list of choices appears
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> trimAdapter = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_spinner_item, new String[] {});

        // Specify the layout to use when the list of choices appears
        trimAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinnerYear = (Spinner)viewHolder.getView(R.id.spinnerYear);
        Spinner spinnerMake = (Spinner)viewHolder.getView(R.id.spinnerMake);
        Spinner spinnerModel = (Spinner)viewHolder.getView(R.id.spinnerModel);
        Spinner spinnerTrim = (Spinner)viewHolder.getView(R.id.spinnerTrim);

        // One listener serves all four spinners and tells them apart by view id. The field is set
        // when the styler is constructed, so it is not null by the time this runs.
        spinnerYear.setOnItemSelectedListener(itemSelectedListener);
        spinnerMake.setOnItemSelectedListener(itemSelectedListener);
        spinnerModel.setOnItemSelectedListener(itemSelectedListener);
        spinnerTrim.setOnItemSelectedListener(itemSelectedListener);

        // Apply the adapter to the spinner
        spinnerYear.setAdapter(yearAdapter);
        spinnerMake.setAdapter(makeAdapter);
        spinnerModel.setAdapter(modelAdapter);
        spinnerTrim.setAdapter(trimAdapter);

        viewHolder.setOnClickListener(R.id.imgTrash, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteItemListener != null) {
                    ViewHolder<Vehicle> viewHolder = (ViewHolder<Vehicle>)v.getTag();
                    onDeleteItemListener.onDeleteItem(viewHolder.getData());
                }
            }
        });
    }

    /**
     * Copies the picked item into the vehicle bound to the spinner's row. Year entries go through
     * Integer.parseInt, so the year options must be numeric strings.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            ViewHolder<Vehicle> viewHolder = (ViewHolder<Vehicle>)parent.getTag();
            Vehicle vehicle = viewHolder.getData();

            int spinnerId = parent.getId();
            switch (spinnerId){
                case R.id.spinnerYear:{
                    vehicle.setYear(Integer.parseInt(parent.getItemAtPosition(pos).toString()));
                    break;
                }
                case R.id.spinnerMake:{
                    vehicle.setMake(parent.getItemAtPosition(pos).toString());
                    break;
                }
                case R.id.spinnerModel:{
                    vehicle.setModel(parent.getItemAtPosition(pos).toString());
                    break;
                }
                case R.id.spinnerTrim:{
                    vehicle.setTrim(parent.getItemAtPosition(pos).toString());
                    break;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Called with the row's vehicle when its trash icon is clicked.
     */
    public interface OnDeleteItemListener {
        public void onDeleteItem(Vehicle vehicle);
    }
}

/*
 * Shows a titled list dialog whose rows pair a string from a string-array resource with an icon
 * resource, and reports the tapped row to a DialogInterface.OnClickListener. newInstance stores
 * the title, array and icon ids in the arguments. onCreateDialog resolves the strings, builds a
 * ListView with the inner ListAdapter and wraps it in an AlertDialog, keeping that dialog in a
 * field so onItemClick can pass it to the listener. Unlike the other dialogs here, it extends the
 * framework android.app.DialogFragment rather than the support library one.
 */
package com.sellano.android.racingjunk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;

public class ListDialogFragment extends DialogFragment implements
        AdapterView.OnItemClickListener {

    private ListView listView;
    private DialogInterface.OnClickListener onClickListener;
    private Dialog dialog;

    /**
     * The listener goes only to the private constructor, not into the Bundle, so it belongs to
     * this instance alone.
     */
    public static ListDialogFragment newInstance(int titleId, int itemsId,
            int[] itemsIcons, DialogInterface.OnClickListener onClickListener,
            boolean cancelable) {
        ListDialogFragment frag = new ListDialogFragment(onClickListener);
        Bundle args = new Bundle();
        args.putInt("titleId", titleId);
        args.putInt("itemsId", itemsId);
        args.putIntArray("itemsIconsId", itemsIcons);
        frag.setArguments(args);
        return frag;
    }

    public ListDialogFragment() {
        super();
    }

    /**
     * Because this constructor is private, outside code can attach a listener only through
     * newInstance.
     */
    private ListDialogFragment(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its listener across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int titleId = getArguments().getInt("titleId");
        int itemsId = getArguments().getInt("itemsId");
        int[] itemsIconsId = getArguments().getIntArray("itemsIconsId");
        // itemsId must name a string-array resource, and its length decides how many rows the list
        // has.
        String[] values = getResources().getStringArray(itemsId);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(
                R.layout.view_upload_list, null);

        listView = (ListView) view.findViewById(R.id.listUpload);
        ListAdapter adapter = new ListAdapter(getActivity(), values,
                itemsIconsId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The list is the dialog's whole content, and no buttons are added. A tapped row leaves
        // the dialog open unless the listener closes the DialogInterface it receives.
        builder.setTitle(titleId).setView(view);
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Position is zero-based in the list, so listeners get 0 for the first item, not a BUTTON_
        // constant.
        // Guarded because the no-argument constructor leaves the listener null.
        if (onClickListener != null) {
            onClickListener.onClick(dialog, position);
        }
    }

    /**
     * Row adapter that pairs values[i] with icons[i]. The icon array must have at least as many
     * entries as values, or getView throws ArrayIndexOutOfBoundsException for the extra rows.
     */
    private class ListAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] values;
        private final int[] icons;

        public ListAdapter(Context context, String[] values, int[] icons) {
            super(context, R.layout.listitem_upload, values);
            this.context = context;
            this.values = values;
            this.icons = icons;
        }

        /**
         * Inflates a fresh row for every position instead of reusing convertView, then fills its
         * label and icon. For example, position 2 shows values[2] with icons[2].
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listitem_upload, parent,
                    false);
            ImageView imageView = (ImageView) rowView
                    .findViewById(R.id.imageView);
            TextView textView = (TextView) rowView
                    .findViewById(R.id.textLabel);
            textView.setText(values[position]);
            imageView.setImageResource(icons[position]);
            return rowView;
        }
    }

}

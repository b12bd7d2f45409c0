/*
 * Shows a top-anchored list of price strings under a title and reports the tapped row's index to a
 * DialogInterface.OnClickListener. newInstance stores the title text under "titleId" and the
 * strings under "values". onCreateDialog strips colons from the title, fills a ListView through
 * the inner PriceAdapter and keeps the created Dialog in a field. onItemClick hands that same
 * Dialog and the row index to the listener. Nothing in this class dismisses the dialog after a
 * tap, so the listener decides whether to close it.
 */
package com.sellano.android.racingjunk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellano.android.racingjunk.R;

public class UpgradeDialogListFragment extends DialogFragment implements
        AdapterView.OnItemClickListener {

    private ListView priceList;
    private DialogInterface.OnClickListener onClickListener;
    private Dialog dialog;

    /**
     * The values array sets both the rows and the indexes the listener will receive. The listener
     * is held only in a field, not in the Bundle.
     */
    public static UpgradeDialogListFragment newInstance(String titleText,
            String[] values, DialogInterface.OnClickListener onClickListener, boolean cancelable) {
        UpgradeDialogListFragment frag = new UpgradeDialogListFragment(onClickListener);
        Bundle args = new Bundle();
        args.putString("titleId", titleText);
        args.putStringArray("values", values);
        frag.setArguments(args);
        return frag;
    }

    public UpgradeDialogListFragment() {
        super();
    }

    public UpgradeDialogListFragment(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the listener across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

    	// Every colon is removed, so "Choose a plan:" becomes "Choose a plan". The stored title
    	// must be non-null, or replace throws NullPointerException.
    	String titleText = getArguments().getString("titleId").replace(":", "");
        boolean cancelable = getArguments().getBoolean("cancelable");
        String[] values = getArguments().getStringArray("values");

        LayoutInflater factory = getActivity().getLayoutInflater();
        View view = factory.inflate(
                R.layout.dialog_upgrade_options, null);
      
        TextView title = (TextView) view.findViewById(R.id.textTitle);
        title.setText(titleText);
        
        priceList = (ListView) view.findViewById(R.id.priceList);
        // values must be non-null, and its length gives the row count.
        PriceAdapter adapter = new PriceAdapter(getActivity(), values);
        priceList.setAdapter(adapter);
        priceList.setOnItemClickListener(this);
				
		// Stored in a field because onItemClick passes it to the listener.
		dialog = new Dialog(getActivity(), R.style.AlertDialog_NoTitlebarFull);
		dialog.setContentView(view);
		// Full width, content height, at the top of the screen with the standard dialog animation.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.TOP);
		dialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);

        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Position is the zero-based row index, not a BUTTON_ constant. Guarded because the
        // no-argument constructor leaves the listener null.
        if (onClickListener != null) {
            onClickListener.onClick(dialog, position);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // only show when no fragment with this tag is already added
        if (manager.findFragmentByTag(tag)==null) {
            super.show(manager, tag);
        }
    }

    /**
     * Draws each string in its own listitem_upgrade_option row, in array order.
     */
    private class PriceAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] values;

        public PriceAdapter(Context context, String[] values) {
            super(context, R.layout.listitem_upgrade_option, values);
            this.context = context;
            this.values = values;
        }

        /**
         * A new row is inflated on every call, ignoring convertView. Position 0 shows values[0],
         * and that same 0 is what onItemClick reports.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listitem_upgrade_option, parent,
                    false);
            TextView textView = (TextView) rowView
                    .findViewById(R.id.textPrice);
            textView.setText(values[position]);
            return rowView;
        }
    }

}

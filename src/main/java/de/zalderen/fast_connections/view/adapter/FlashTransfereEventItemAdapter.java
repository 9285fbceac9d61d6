package de.zalderen.fast_connections.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.zalderen.fast_connections.model.firmware.FlashTransferEventItem;

import java.util.ArrayList;

/**
 * Adapter for flash transfer event items
 *
 */

public class FlashTransfereEventItemAdapter extends BaseAdapter {
    /**
     * Each row shows the item's toString() in one text view.
     */
    private LayoutInflater layoutInflater;
    private ArrayList<FlashTransferEventItem> eventItemArrayList;
    private int layoutResourceID;
    private int textViewResourceID;

    /**
     * ViewHolder for flash transfer event items
     */
    private static class ViewHolder {
        public TextView textView1;
    }

    /**
     * Create a new flash transfer event items
     * @param eventItemArrayList @NonNull event items list
     * @param layoutInflater @NonNull layout inflater
     * @param layoutResourceID resource id of the layout
     * @param textViewResourceID resource id of the text view
     */
    public FlashTransfereEventItemAdapter(ArrayList<FlashTransferEventItem> eventItemArrayList, LayoutInflater layoutInflater, int layoutResourceID, int textViewResourceID) {
        // The list is kept by reference, not copied. The caller's changes show after
        // notifyDataSetChanged.
        this.eventItemArrayList = eventItemArrayList;
        this.layoutInflater = layoutInflater;
        this.layoutResourceID = layoutResourceID;
        this.textViewResourceID = textViewResourceID;
    }

    /**
     * Get the size of that adapter
     * @return Size of the adapter
     */
    @Override
    public int getCount() {
        // A null list counts as empty.
        if(eventItemArrayList != null) {
            return this.eventItemArrayList.size();
        }
        return 0;
    }

    /**
     * Get a item from the adapter
     * @param position position in the list
     * @return Flash transfer event item
     */
    @Override
    public Object getItem(int position) {
        if(eventItemArrayList != null) {
            return eventItemArrayList.get(position);
        }
        return 0;
    }

    /**
     * Get the id of item from the list
     * @param position position of the item
     * @return ID of the item
     */
    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable when the list changes.
        return position;
    }

    /**
     * Get a view of the item
     * @param position Position of the item
     * @param convertView Converted view
     * @param parent parent view group
     * @return the item view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        view = convertView;
        // Create the view
        if (view == null) {
            // With a null parent the layout params of the layout root are not applied.
            view = layoutInflater.inflate(layoutResourceID, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView1 = view.findViewById(textViewResourceID);

            view.setTag(viewHolder);
        }
        // The tag is always a ViewHolder because it is set on every view this adapter inflates.
        bindView((ViewHolder) view.getTag(), position);
        return view;
    }

    /**
     * Bind the item data to the view
     * @param viewHolder holder of the item view
     * @param position position of the item
     */
    private void bindView(ViewHolder viewHolder, int position) {
        // Only reached while getCount() > 0, so the list is non-null here. The position must be in
        // range.
        FlashTransferEventItem item = eventItemArrayList.get(position);
        String value = item.toString();
        viewHolder.textView1.setText(value);
    }
}

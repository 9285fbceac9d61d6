package de.zalderen.fast_connections.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.zalderen.fast_connections.R;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloEkmParameter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows each ekm parameter set with its start time, end time and min and max pressure limits,
 * using one fixed layout.
 */
public class DruloEkmItemAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;            // used to create a new item view

    /**
     * The layout is fixed rather than passed in, so every view id used in getView must exist in
     * this layout.
     */
    private int viewResourceID = R.layout.list_view_item_measurement; //Layout-Datei of the item view;

    private ArrayList<DruloEkmParameter> druloEkmDataSets; //The data set of the adapter
    private String minPressureLimitLable;
    private String maxPressureLimitLable;

    /**
     * Constructor
     * @param context               The context of the process
     * @param minPressureLimitLable The label of the min pressure limit
     * @param maxPressureLimitLable The label of the max pressure limit
     */
    public DruloEkmItemAdapter(@NonNull Context context, String minPressureLimitLable, String maxPressureLimitLable) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        druloEkmDataSets = new ArrayList<>();
        this.minPressureLimitLable = minPressureLimitLable;
        this.maxPressureLimitLable = maxPressureLimitLable;
    }

    /**
     * remove all items and clear the data set
     */
    public void clear() {
        druloEkmDataSets.clear();
        notifyDataSetChanged();
    }

    /**
     * To remove a ekm data set.
     * @param index the index of the data set
     */
    public void removeDruloEkmDataSet(int index) {
        // The index must be a valid list index, otherwise ArrayList throws
        // IndexOutOfBoundsException.
        druloEkmDataSets.remove(index);
        notifyDataSetChanged();
    }

    /**
     * to add a ekm data set.
     * @param druloEkmDataSet the data set to add
     * @return true if the data set has been added
     */
    public boolean add(DruloEkmParameter druloEkmDataSet) {
        boolean successfullyAdded = false;
        // Entries equal by DruloEkmParameter.equals() are rejected and return false without a
        // redraw. New items are appended at the end; call sortItems() to order them.
        if(!druloEkmDataSets.contains(druloEkmDataSet)) {
            successfullyAdded = druloEkmDataSets.add(druloEkmDataSet);
            notifyDataSetChanged();
        }
        return successfullyAdded;
    }

    /**
     * Sort the ekm parameters in increasing order inside the arrayList
     *
     */
    public void sortItems() {
        // A list with zero or one item is already in order, so it is neither sorted nor redrawn.
        if (druloEkmDataSets.size() > 1) {
            // Uses the natural ordering of DruloEkmParameter.
            Collections.sort(druloEkmDataSets);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the count of items, which should display in the list.
     *
     * @return returns the count of items, which should display in the list.
     */
    @Override
    public int getCount() {
        return druloEkmDataSets.size();
    }

    /**
     * Returns the ekm parameter, which depends to the index of the current item.
     *
     * @param position the index of the item
     * @return ekm parameter which depends to the index of the current item
     */
    @Nullable
    @Override
    public DruloEkmParameter getItem(int position) {
        // Throws for an out-of-range position. Returns null only when a null entry was added,
        // which getView shows as "?".
        return druloEkmDataSets.get(position);
    }

    /**
     * Returns the index of the current item, because the item list does not support a item id.
     *
     * @param position the index of the item
     * @return the index of the current item in the data set
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the view of the current item based on the
     *
     * @param position    Index of the item
     * @param convertView previously filled view or null
     * @param parent      the parent view
     * @return The inflated view of the item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            //getView view from resource if view=null
            view = layoutInflater.inflate(viewResourceID, null);
            //setOnLongClickListener(null) and setLongClickable(false) to avoid that the system sets
            //      view as a long clickable view.
            view.setOnLongClickListener(null);
            view.setLongClickable(false);
            viewHolder = new ViewHolder();
            viewHolder.startTimeTextView = (TextView) view.findViewById(R.id.tv_list_view_item_start_time);
            viewHolder.endTimeTextView = (TextView) view.findViewById(R.id.tv_list_view_item_end_time);
            // The layout's interval-time view shows the min pressure limit, and its
            // measuring-values view shows the max limit.
            viewHolder.minPressureLimitTextView = (TextView) view.findViewById(R.id.tv_list_view_item_interval_time);
            TextView tv_min_limit_label = (TextView) view.findViewById(R.id.tv_list_view_item_interval_time_label);
            // The labels are the same for every row, so they are set once at inflation rather than
            // on each bind.
            if (tv_min_limit_label != null) {
                tv_min_limit_label.setText(minPressureLimitLable);
            }
            TextView tv_max_limit_label = (TextView) view.findViewById(R.id.tv_list_view_item_measuring_values_label);
            if (tv_max_limit_label != null) {
                tv_max_limit_label.setText(maxPressureLimitLable);
            }
            viewHolder.maxPressureLimitTextView = (TextView) view.findViewById(R.id.tv_list_view_item_measuring_values);

            view.setTag(viewHolder); //store viewHolder at the tag to restore the holder later
        } else {
            view = convertView;
        }

        // Every field is set in both branches, so a recycled row never keeps another item's
        // values.
        DruloEkmParameter druloEkmParameter = getItem(position);
        viewHolder = (ViewHolder) view.getTag(); //get the holder to set the values
        if (druloEkmParameter != null) {
            //setting the time and pressure limit texts
            viewHolder.startTimeTextView.setText(DateUtils.getInstance().formatDateTime(druloEkmParameter.getRealStartingTime().getTime()));
            viewHolder.endTimeTextView.setText(DateUtils.getInstance().formatDateTime(druloEkmParameter.getRealEndingTime().getTime()));
            viewHolder.minPressureLimitTextView.setText(Integer.toString(druloEkmParameter.getMinPressureLimit()));
            viewHolder.maxPressureLimitTextView.setText(Integer.toString(druloEkmParameter.getMaxPressureLimit()));
        } else {
            viewHolder.startTimeTextView.setText("?");
            viewHolder.endTimeTextView.setText("?");
            viewHolder.minPressureLimitTextView.setText("?");
            viewHolder.maxPressureLimitTextView.setText("?");
        }

        return view;
    }

    private static class ViewHolder {
        TextView startTimeTextView;
        TextView endTimeTextView;
        TextView minPressureLimitTextView;
        TextView maxPressureLimitTextView;
    }
}

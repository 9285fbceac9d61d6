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
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloZkmDataSet;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloZkmParameter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter for Drulo ZKM measuring results
 *
 */

public class DruloZkmItemAdapter extends BaseAdapter {

    /**
     * Rows show start time, end time, interval and number of values of each ZKM data set, in list
     * order.
     */
    private LayoutInflater layoutInflater;
    private ArrayList<DruloZkmDataSet> druloZkmDataSets;
    private int viewResourceID = R.layout.list_view_item_measurement;

    public DruloZkmItemAdapter(@NonNull Context context) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        druloZkmDataSets = new ArrayList<>();
    }

    /**
     * Add the ZKM measuring values to the list.
     */
    public void setDruloZkmParameters(@NonNull DruloZkmParameter druloZkmParameter) {
        // Only the first getValidMeasurements() entries are read, and null entries are skipped. A
        // count of zero or less adds nothing but still refreshes the list.
        int valid = druloZkmParameter.getValidMeasurements();
        // extract the measuring values
        for(int i = 0; i < valid; i++) {
            DruloZkmDataSet buffer = druloZkmParameter.getDruloZkmDataSet(i);
            if(buffer != null) {
                // Entries are appended to the current items without a duplicate check, so call
                // clear() first to replace them.
                druloZkmDataSets.add(buffer);
            }
        }
        // A single refresh after the loop instead of one per added entry.
        notifyDataSetChanged();
    }

    /**
     * Clear the items
     */
    public void clear() {
        druloZkmDataSets.clear();
        notifyDataSetChanged();
    }

    /**
     * Delete a item from the list
     * @param location location of the data set
     */
    public void removeDruloZkmDataSet(int location) {
        // ArrayList.remove throws IndexOutOfBoundsException when location is outside
        // 0..getCount()-1.
        druloZkmDataSets.remove(location);
        notifyDataSetChanged();
    }

    /**
     * Add a DruloZkmDataSet.
     * @param druloZkmDataSet the ZKM dataset
     * @return <code>true</code> if the ZKMDataSet was added to the list
     */
    public boolean add(DruloZkmDataSet druloZkmDataSet) {
        // contains and indexOf use DruloZkmDataSet.equals, so an equal data set already in the
        // list is updated in place instead of being added twice.
        if(!druloZkmDataSets.contains(druloZkmDataSet)) {
            boolean result = druloZkmDataSets.add(druloZkmDataSet);
            notifyDataSetChanged();
            return result;
        }

        // set the new values
        int location = druloZkmDataSets.indexOf(druloZkmDataSet);
        // The listed object is kept, so any other reference to it sees the copied values.
        DruloZkmDataSet buffer = druloZkmDataSets.get(location);
        if(buffer != null) {
            // Only interval, temperature, number of values, starting time and info text are
            // copied. Other fields keep their old values.
            buffer.setIntervallTime(druloZkmDataSet.getIntervalTime());
            buffer.setTemperatureValue(druloZkmDataSet.getTemperatureValue());
            buffer.setNumberOfMeasuredValue(druloZkmDataSet.getNumberOfMeasuredValue());
            buffer.setStartingTime(druloZkmDataSet.getRealStartingTime());
            buffer.setInfoText(druloZkmDataSet.getInfoText());
            notifyDataSetChanged();
        }

        // False means an existing entry was updated or left alone, not added.
        return false;
    }

    /**
     * Sorts the measuring values
     */
    public void sortItems() {
        if(druloZkmDataSets.size() > 1) {
            // Uses the natural ordering of DruloZkmDataSet. With zero or one item the sort and the
            // refresh are skipped.
            Collections.sort(druloZkmDataSets);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the item count
     * @return item count
     */
    @Override
    public int getCount() {
        return druloZkmDataSets.size();
    }

    /**
     * Returns a measuring value
     * @param i item index
     * @return DruloZkmDataSet at the given index
     */
    @Nullable
    @Override
    public DruloZkmDataSet getItem(int i) {
        // Throws for an index out of range. It can return null only if null was stored through
        // add().
        return druloZkmDataSets.get(i);
    }

    /**
     * Holds the text views of a list item
     *
     */
    private static class ViewHolder {
        /**
         * Caches the row's text views so findViewById runs only when a row is inflated, not on
         * every bind.
         */
        TextView startTimeTextView;
        TextView endTimeTextView;
        TextView intervalTimeTextView;
        TextView valuesTextView;

        ViewHolder() {
        }
    }

    /**
     * Creates or reuses the view of a measuring value and fills it.
     * @param i item index
     * @param view view to reuse or <code>null</code>
     * @param viewGroup parent view group
     * @return the item view
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View _view = view;
        if (_view == null) {
            // With a null parent the layout params of the layout root are not applied.
            _view = layoutInflater.inflate(viewResourceID, null);
            // Rows in this list do not react to long clicks.
            _view.setOnLongClickListener(null);
            _view.setLongClickable(false);

            viewHolder = new ViewHolder();
            viewHolder.startTimeTextView = _view.findViewById(R.id.tv_list_view_item_start_time);
            viewHolder.endTimeTextView = _view.findViewById(R.id.tv_list_view_item_end_time);
            viewHolder.intervalTimeTextView = _view.findViewById(R.id.tv_list_view_item_interval_time);
            viewHolder.valuesTextView = _view.findViewById(R.id.tv_list_view_item_measuring_values);

            _view.setTag(viewHolder);
        }
        DruloZkmDataSet druloZkmDataSet = getItem(i);
        // The tag is set on every view this adapter inflates, so a recycled view always carries a
        // ViewHolder.
        viewHolder = (ViewHolder) _view.getTag();
        // Every field is written in both branches so a recycled row never keeps text from its
        // previous item.
        if(druloZkmDataSet != null) {
            viewHolder.startTimeTextView.setText(DateUtils.getInstance().formatDateTime(druloZkmDataSet.getRealStartingTime().getTime()));
            viewHolder.endTimeTextView.setText(DateUtils.getInstance().formatDateTime(druloZkmDataSet.getRealEndingTime().getTime()));
            // Interval and count are shown as plain decimal numbers without a unit.
            viewHolder.intervalTimeTextView.setText(Integer.toString(druloZkmDataSet.getIntervalTime()));
            viewHolder.valuesTextView.setText(Integer.toString(druloZkmDataSet.getNumberOfMeasuredValue()));
        } else {
            viewHolder.startTimeTextView.setText("?");
            viewHolder.endTimeTextView.setText("?");
            viewHolder.intervalTimeTextView.setText("?");
            viewHolder.valuesTextView.setText("?");
        }

        return _view;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids change after remove or sort.
        return i;
    }
}

package de.zalderen.fast_connections.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.zalderen.fast_connections.R;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.bidi.summertime.DayLightSavingTime;

import java.util.ArrayList;

/**
 * Adapter to use in a ListView for displaying a list of daylight saving times.
 *
 */
public class DayLightSavingTimeAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;        // to create an item view
    private Context context;
    private int viewResourceID; // Layout-Datei of the item view for th list view
    private int textViewResourceID; // Layout-Datei of the text view for th list view
    private String errorString; // The error string
    private ArrayList<DayLightSavingTime> zoneList; // the list of DayLightSavingTime

    /**
     * Constructor of the class.
     *
     * @param context The context of the process
     * @param zoneList The array list of time zones
     * @param viewResourceID The ID of the layout of the item view
     * @param textViewResourceID The ID of the text view inside the item view
     */
    public DayLightSavingTimeAdapter(Context context, ArrayList<DayLightSavingTime> zoneList, int viewResourceID, int textViewResourceID) {
        this.context = context;
        // A null list is replaced by an empty one. A given list is used as is, so later changes to
        // it by the caller show only after notifyDataSetChanged().
        if (zoneList != null) {
            this.zoneList = zoneList;
        } else {
            this.zoneList = new ArrayList<DayLightSavingTime>();
        }
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.viewResourceID = viewResourceID;
        this.textViewResourceID = textViewResourceID;
        // The error text is looked up once here and reused for every null entry.
        this.errorString = Utility.getStringValue(this.context, R.string.pc_dialog_titel_error);
    }

    /**
     * @return the number of items in the list
     */
    @Override
    public int getCount() {
        return this.zoneList.size();
    }

    /**
     * Get the data item associated with the specified position in the list.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 list.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        return this.zoneList.get(position);
    }

    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout params defined in the XML file.
     *
     * @param position    The position of the item which values to display
     * @param convertView The old view to reuse of possible.
     * @param parent      The parent that this view will eventually be attached to
     * @return a View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View v;

        if (convertView == null) {
            //getView view from resource if view=null
            v = layoutInflater.inflate(viewResourceID, null);

            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) v.findViewById(textViewResourceID);
            v.setTag(viewHolder); //store viewHolder at the tag to restore the holder later
        } else {
            v = convertView;
        }
        // Recycled views already carry the holder that was set when they were first inflated.
        viewHolder = (ViewHolder) v.getTag();
        bindView(viewHolder, position);

        return v;
    }

    /**
     * Bind the values of the data at position on the text views of the view holder
     *
     * @param holder   the view holder of the item view
     * @param position the position of the item in the list
     */
    private void bindView(ViewHolder holder, int position) {
        // A position beyond the list leaves the view untouched, so a recycled row keeps its old
        // text.
        if (this.zoneList.size() > position) {
            DayLightSavingTime day = this.zoneList.get(position);
            if (day != null) {
                String text = day.getDescription(context);
                // A missing description is shown as "?" rather than as an empty row.
                if (text == null) {
                    text = "?";
                }
                holder.textView.setText(text);
            } else {
                // if the day is null print only the error string
                holder.textView.setText(this.errorString);
            }
        }
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's list whose id we want
     * @return The id of the item at the specified position
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    private static class ViewHolder {
        public TextView textView;
    }
}

/*
 * Lists logger entries, each row showing a serial number, an optional icon and a delete icon that
 * is visible only for items flagged for deletion. The add, insert and clear methods change the
 * in-memory list and call notifyDataSetChanged, while remove notifies only on request. getView
 * writes the row position into the delete icon's tag, so tapping that icon lets onClick remove
 * exactly that item, refresh the list and then hand the removed item to the registered
 * OnItemRemoveEventListener. contains relies on LoggerListAdapterItem equality, which compares the
 * serial number and both network IDs.
 */
package de.zalderen.fast_connections.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LoggerListAdapter extends BaseAdapter implements View.OnClickListener {

    private ArrayList<LoggerListAdapterItem> loggerListItems;

    private LayoutInflater layoutInflater;
    /**
     * Optional; when null, deletion through the delete icon still happens but nobody is told.
     */
    private LoggerListAdapter.OnItemRemoveEventListener onItemRemoveEventListener;

    private int viewResourceID;
    private int textViewID;
    /**
     * The three view IDs must name a TextView and two ImageViews inside the inflated layout,
     * matching the casts in getView.
     */
    private int iconImageViewID;
    private int deleteImageViewID;

    public LoggerListAdapter(Context context, int viewResourceID, int textViewID, int iconImageViewID, int deleteImageViewID) {
        this.viewResourceID = viewResourceID;
        this.textViewID = textViewID;
        this.iconImageViewID = iconImageViewID;
        this.deleteImageViewID = deleteImageViewID;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loggerListItems = new ArrayList<>();
    }

    /**
     * Appends; a null item is ignored, returns false and triggers no refresh.
     */
    public synchronized boolean addItem(LoggerListAdapterItem loggerListAdapterItem){
        boolean result = false;

        if (loggerListItems != null && loggerListAdapterItem != null) {
            result = loggerListItems.add(loggerListAdapterItem);
            notifyDataSetChanged();
        }

        return result;
    }

    /**
     * Inserts at index and shifts later entries; an index outside 0 to size throws
     * IndexOutOfBoundsException.
     */
    public synchronized boolean addItem(int index, LoggerListAdapterItem loggerListAdapterItem) {
        boolean result = false;

        if (loggerListItems != null && loggerListAdapterItem != null) {
            loggerListItems.add(index, loggerListAdapterItem);
            result = true;
            notifyDataSetChanged();
        }
        return result;
    }

    /**
     * Returns null on an empty list, otherwise removes at index and throws for an out-of-range
     * index. Unlike onClick, it never informs the remove listener.
     */
    public LoggerListAdapterItem remove(int index, boolean notifyDataSetChanged) {
        LoggerListAdapterItem loggerListAdapterItem = null;

        if (loggerListItems != null && loggerListItems.size() > 0) {
            loggerListAdapterItem = loggerListItems.remove(index);
            if (notifyDataSetChanged){
                notifyDataSetChanged();
            }
        }

        return loggerListAdapterItem;
    }

    /**
     * Returns the live list, not a copy; changes made through it bypass notifyDataSetChanged, so
     * the caller must refresh the list afterwards.
     */
    public ArrayList<LoggerListAdapterItem> getLoggerListItems() {
        return loggerListItems;
    }

    public synchronized void clearAdapterItem() {
        if (loggerListItems != null && loggerListItems.size() > 0) {
            loggerListItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Uses LoggerListAdapterItem.equals, so a different object with the same serial number and
     * network IDs counts as contained.
     */
    public boolean contains(LoggerListAdapterItem loggerListAdapterItem){

        return loggerListItems != null && loggerListItems.contains(loggerListAdapterItem);
    }

    public void setOnItemRemoveEventListener(LoggerListAdapter.OnItemRemoveEventListener onItemRemoveEventListener) {
        this.onItemRemoveEventListener = onItemRemoveEventListener;
    }

    @Override
    public void onClick(View v) {
        // Only the delete icon uses this listener, and getView always sets its tag to the row
        // position as an Integer.
        int i = (int) v.getTag();

        LoggerListAdapterItem loggerListAdapterItem;

        if (loggerListItems != null) {
            // A tag at or beyond the current size, e.g. one left on a stale row after removals, is
            // ignored.
            if (loggerListItems.size() > i) {
                loggerListAdapterItem = loggerListItems.remove(i);

                // The list is refreshed before the listener runs, so the listener already sees the
                // list without the removed item.
                notifyDataSetChanged();

                if (onItemRemoveEventListener != null) {
                    onItemRemoveEventListener.onItemRemoveEvent(loggerListAdapterItem);
                }
            }
        }
    }

    @Override
    public int getCount() {
        if (loggerListItems == null) {
            return 0;
        }else{
            return loggerListItems.size();
        }
    }

    @Override
    public Object getItem(int i) {
        if(loggerListItems == null) {
            return null;
        }else{
            return loggerListItems.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Views are inflated once and then recycled; the holder caches the three looked-up
        // children, and the delete icon gets this adapter as its click listener only once.
        if (view == null) {
            view = layoutInflater.inflate(viewResourceID, null);
            view.setOnLongClickListener(null);
            view.setLongClickable(false);

            ViewHolder holder = new ViewHolder();
            holder.serialNumberTextView = (TextView) view.findViewById(textViewID);
            holder.loggerImageView = (ImageView) view.findViewById(iconImageViewID);
            holder.deleteImageView = (ImageView) view.findViewById(deleteImageViewID);
            holder.deleteImageView.setOnClickListener(this);

            view.setTag(holder);
        }

        //prepare layout
        LoggerListAdapterItem adapterItem = loggerListItems.get(i);
        ViewHolder tag = (ViewHolder) view.getTag();

        // set the serial number
        String serialNumber = Integer.toString(adapterItem.getSerialNumber());

        tag.serialNumberTextView.setText(serialNumber);

        // set logger icon
        if(adapterItem.getIcon() != null) {
            tag.loggerImageView.setImageBitmap(adapterItem.getIcon());
        } else {
            // Clearing the image keeps a recycled row from showing the previous item's icon.
            tag.loggerImageView.setImageDrawable(null);
        }
        // set the delete icon
        if (adapterItem.isDelete()) {
            tag.deleteImageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            tag.deleteImageView.setVisibility(View.INVISIBLE);
        }

        // Rebinds the current position on every call, since recycled rows move between positions
        // and onClick reads the index from here.
        tag.deleteImageView.setTag(i);

        return view;
    }

    /**
     * Called after an item was removed through its delete icon and the list was refreshed.
     */
    public interface OnItemRemoveEventListener{
        public void onItemRemoveEvent(LoggerListAdapterItem loggerListAdapterItem);
    }

    private static class ViewHolder {
        TextView serialNumberTextView;
        ImageView loggerImageView;
        ImageView deleteImageView;
    }
}

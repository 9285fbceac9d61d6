/*
 * Feeds a list of firmware updates into a spinner or list, with one text row per update that shows
 * its version string and description. getView inflates a row only when no recycled view is passed
 * in, caches the row's text view in a ViewHolder tag and hands binding to bindView. bindView tints
 * the row by update state. The list reference is stored as given, and setUpdateList swaps it
 * without notifying observers, so the caller must call notifyDataSetChanged afterwards.
 */
package de.zalderen.fast_connections.view.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.zalderen.fast_connections.model.firmware.FirmwareUpdate;

import java.util.ArrayList;

/**
 * The firmware update adapter displays a taken list of online updates.
 */

public class FirmwareUpdateAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<FirmwareUpdate> updateList;
    private int spinnerResourceID;
    private int textViewResourceID;
    /**
     * Background colour that the row text view had when a row was inflated. It is shared by all
     * rows and restored for updates whose state is neither DEPRECATED nor TEST.
     */
    private int oldBackgroundColor;

    /**
     * ViewHolder
     */
    private static class ViewHolder {
        public TextView textView1;
    }


    public FirmwareUpdateAdapter(ArrayList<FirmwareUpdate> updateList, LayoutInflater layoutInflater, int spinnerResourceID, int textViewResourceID) {
        this.updateList = updateList;
        this.layoutInflater = layoutInflater;
        this.spinnerResourceID = spinnerResourceID;
        this.textViewResourceID = textViewResourceID;
    }

    public void setUpdateList(ArrayList<FirmwareUpdate> updateList) {
        this.updateList = updateList;
    }

    @Override
    public int getCount() {
        if(updateList != null) {
            return this.updateList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(updateList != null) {
            return updateList.get(position);
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        view = convertView;
        if (view == null) {
            view = layoutInflater.inflate(spinnerResourceID, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView1 = view.findViewById(textViewResourceID);

            view.setTag(viewHolder);

            // The text view's background must be a ColorDrawable or null, or this cast throws.
            // With no background at all, the saved colour falls back to white.
            ColorDrawable cd = (ColorDrawable) viewHolder.textView1.getBackground();
            if(cd != null) {
                oldBackgroundColor = cd.getColor();
            } else {
                oldBackgroundColor = Color.WHITE;
            }
        }
        bindView((ViewHolder) view.getTag(), position);
        return view;
    }

    private void bindView(ViewHolder viewHolder, int position) {
        FirmwareUpdate item = updateList.get(position);
        // set text
        String value = item.getVersionString() + " -- " + item.getDescription();
        viewHolder.textView1.setText(value);
        // set background color
        String type = item.getUpdateState();
        // getUpdateState must not return null, because equals is called on it. Every branch sets
        // the background, so a recycled row never keeps the tint of the update it showed before.
        if(type.equals("DEPRECATED")) {
            viewHolder.textView1.setBackgroundColor(Color.argb(0xFF, 0xFF, 0xDC, 0x6B));
        } else if(type.equals("TEST")) {
            viewHolder.textView1.setBackgroundColor(Color.argb(0xFF, 0xFF, 0x2B, 0x39));
        } else {
            viewHolder.textView1.setBackgroundColor(oldBackgroundColor);
        }

    }
}

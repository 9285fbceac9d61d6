package de.zalderen.drulo.model.firmware;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.zalderen.drulo.R;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.firmware.UpdateDeviceDrulo;

import java.util.ArrayList;

/**
 * <h1> The custom adapter for list view component</h1> This class represents the custom adapter for specially update list.
 */
public class UpdateDeviceAdapter extends BaseAdapter {

    private static final int TYPE_SEPARATOR = 0;
    private static final int TYPE_ITEM = 1;
    private final LayoutInflater mInflater;

    /**
     * These bitmaps are static and shared by all instances. Each is loaded only once, by the first
     * constructor that finds it null.
     */
    private static Bitmap notBitmap;
    private static Bitmap yesBitmap;
    private static Bitmap exceptionBitmap;

    private ArrayList<UpdateDeviceDrulo> updateDeviceArrayList;

    /**
     * Constructor
     *
     * @param context Context -> the current application context
     */
    public UpdateDeviceAdapter(Context context) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        updateDeviceArrayList = new ArrayList<>();

        DateUtils.getInstance().setContext(context);

        if (yesBitmap == null) {
            yesBitmap = Utility.loadBitmap(context, R.drawable.ic_check_ok);
        }
        if (notBitmap == null) {
            notBitmap = Utility.loadBitmap(context, R.drawable.ic_chancel);
        }
        if (exceptionBitmap == null) {
            exceptionBitmap = Utility.loadBitmap(context, R.drawable.ic_ab_warning_black);
        }
    }

    /**
     * This method adds a new item of type UpdateDeviceDrulo.
     *
     * @param sUpdateDevice UpdateDeviceDrulo -> the data container
     * @return boolean -> true when success else false
     */
    public boolean addItem(UpdateDeviceDrulo sUpdateDevice) {
        boolean result = false;
        // Duplicates, as judged by equals, are rejected, and the list is announced as changed only
        // on a real add.
        if (!updateDeviceArrayList.contains(sUpdateDevice)) {
            result = updateDeviceArrayList.add(sUpdateDevice);
            notifyDataSetChanged();
        }

        return result;
    }

    /**
     * This method removs the item of type UpdateDeviceDrulo.
     *
     * @param sUpdateDevice UpdateDeviceDrulo -> the data container
     * @return boolean -> true when success else false
     */
    public boolean removeItem(UpdateDeviceDrulo sUpdateDevice) {
        boolean result = false;
        if (updateDeviceArrayList.contains(sUpdateDevice)) {
            result = updateDeviceArrayList.remove(sUpdateDevice);
        }
        // The change is announced whether or not the item was present.
        notifyDataSetChanged();

        return result;
    }

    /**
     * This method returns the current item type.
     *
     * @param position int -> the list entry position
     * @return int -> the type of the list item
     */
    @Override
    public int getItemViewType(int position) {
        // The returned value must stay between 0 and getViewTypeCount() - 1.
        return updateDeviceArrayList.get(position).isSection() ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return updateDeviceArrayList.size();
    }

    @Override
    public
    @Nullable
    UpdateDeviceDrulo getItem(int position) {
        // An out-of-range position returns null instead of throwing. getItemViewType and getView
        // still throw for such a position.
        try {
            return updateDeviceArrayList.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position is the ID, so the IDs of later rows shift when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        // A recycled view always has the same type as this position, so only the holder fields of
        // its own layout are set.
        if (view == null) {
            final int type = getItemViewType(position);

            // Now we know if our item is a normal item or a separator
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    // Inflate the correct layout
                    view = mInflater.inflate(R.layout.list_view_firmware_item_update_entry, null);
                    holder.deviceTypeTextView = view.findViewById(R.id.tv_list_view_firmware_item_update_entry_device_type);
                    holder.deviceIDTextView = view.findViewById(R.id.tv_list_view_firmware_item_update_entry_device_ID);
                    holder.hardwareVersionTextView = view.findViewById(R.id.tv_list_view_firmware_item_update_entry_hardware_version);
                    holder.oldSoftwareVersionTextView = view.findViewById(R.id.tv_list_view_firmware_item_update_entry_old_sw_version);
                    holder.newSoftwareVersionTextView = view.findViewById(R.id.tv_list_view_firmware_item_update_entry_new_sw_version);
                    holder.awakenImageView = view.findViewById(R.id.iv_list_view_firmware_item_update_entry_connection_state);
                    holder.updatedImageView = view.findViewById(R.id.iv_list_view_firmware_item_update_entry_entry_state);

                    break;
                case TYPE_SEPARATOR:
                    // Inflate the correct layout
                    view = mInflater.inflate(R.layout.list_view_firmware_item_section, null);
                    holder.descriptionTextView = view.findViewById(R.id.tv_list_view_firmware_item_section_titel);
                    break;
            }
            // Set the tag
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Get the data from your dataset
        UpdateDeviceDrulo updateDevice = updateDeviceArrayList.get(position);

        if (!updateDevice.isSection()) {
            // Fill the View for list items

            //Special information
            holder.deviceTypeTextView.setText("");

            // General information
            holder.deviceIDTextView.setText(updateDevice.getDeviceName());
            holder.hardwareVersionTextView.setText(updateDevice.getHardwareVersionAsString());
            holder.oldSoftwareVersionTextView.setText(updateDevice.getOldSoftwareVersionAsString());
            holder.newSoftwareVersionTextView.setText(updateDevice.getNewSoftwareVersionAsString());

            // Both image views are set in every branch so a recycled row never keeps the state of
            // the row it last showed.
            if (updateDevice.isUpdated()) {
                holder.updatedImageView.setImageBitmap(yesBitmap);
            } else {
                holder.updatedImageView.setImageBitmap(notBitmap);
            }

            if (updateDevice.isDeviceWakeup()) {
                holder.awakenImageView.setImageBitmap(yesBitmap);
            } else {
                holder.awakenImageView.setImageBitmap(notBitmap);
            }

            // The warning drawable goes above the text. The else branch removes it, because a
            // recycled view may still carry it from an earlier row.
            if (updateDevice.isAttention()) {
                Drawable drawable = Utility.getDrawableFromBitmap(holder.deviceTypeTextView.getResources(), exceptionBitmap);
                holder.deviceTypeTextView.setCompoundDrawables(null, drawable, null, null);
            } else {
                holder.deviceTypeTextView.setCompoundDrawables(null, null, null, null);
            }

        } else {
            // Fill the View for separator items
            holder.descriptionTextView.setText(updateDevice.getDescription());
        }
        return view;
    }

    /**
     * Caches the child views of one row so findViewById runs only at inflation.
     */
    private static class ViewHolder {
        // Prepare all View objects
        ImageView updatedImageView;
        ImageView awakenImageView;
        TextView descriptionTextView;
        TextView deviceTypeTextView;
        TextView deviceIDTextView;
        TextView hardwareVersionTextView;
        TextView oldSoftwareVersionTextView;
        TextView newSoftwareVersionTextView;
    }
}

package de.zalderen.drulo.model.firmware;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.zalderen.drulo.R;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.firmware.FirmwareUpdateAdapterV2Interface;

import java.util.ArrayList;

/**
 * <h1> The custom adapter for list view component</h1> This class represents the custom adapter for the firmware update list.
 */
public class FirmwareUpdateAdapterV2 extends BaseAdapter {

    /**
     * These bitmaps are static, so every adapter instance shares them. Each is loaded only by the
     * first constructor that finds it null, and later contexts never reload it.
     */
    private static Bitmap loadingBitmap;
    private static Bitmap evaluatedBitmap;
    private static Bitmap notEvaluatedBitmap;
    private static Bitmap saveBitmap;
    /**
     * One animation instance is shared by every row that currently shows the loading icon.
     */
    private static RotateAnimation rotateAnimation;
    private static final int TYPE_SEPARATOR = 0;
    private static final int TYPE_ITEM = 1;
    private final LayoutInflater mInflater;
    private ArrayList<FirmwareUpdateAdapterV2Interface> fullFirmwareUpdates;

    /**
     * Constructor
     *
     * @param context Context -> the current application context
     */
    public FirmwareUpdateAdapterV2(Context context) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        fullFirmwareUpdates = new ArrayList<>();

        DateUtils.getInstance().setContext(context);

        if (loadingBitmap == null) {
            loadingBitmap = Utility.loadBitmap(context, R.drawable.ic_ab_zahnrad_black);
        }
        if (evaluatedBitmap == null) {
            evaluatedBitmap = Utility.loadBitmap(context, R.drawable.ic_check_ok);
        }
        if (notEvaluatedBitmap == null) {
            notEvaluatedBitmap = Utility.loadBitmap(context, R.drawable.ic_chancel);
        }
        if (saveBitmap == null) {
            saveBitmap = Utility.loadBitmap(context, R.drawable.ic_ab_save_white);
        }
        if (rotateAnimation == null) {
            // The pivot is 0.5/0.5 relative to the view itself, so the icon spins around its own
            // centre. It makes one full turn every 2500 ms at constant speed and repeats until
            // cleared.
            rotateAnimation = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(2500);
        }
    }

    /**
     * This method adds a new item of type FirmwareUpdateAdapterV2Interface.
     *
     * @param fuavi FirmwareUpdateAdapterV2Interface -> the data container
     * @return boolean -> true when success else false
     */
    public boolean addItem(FirmwareUpdateAdapterV2Interface fuavi) {
        boolean result = false;
        // Duplicates, as judged by equals, are rejected. The list is announced as changed only
        // when an item was really added.
        if (!fullFirmwareUpdates.contains(fuavi)) {
            result = fullFirmwareUpdates.add(fuavi);
            notifyDataSetChanged();
        }

        return result;
    }

    /**
     * This method removs the item of type FirmwareUpdateAdapterV2Interface.
     *
     * @param fuavi FirmwareUpdateAdapterV2Interface -> the data container
     * @return boolean -> true when success else false
     */
    public boolean removeItem(FirmwareUpdateAdapterV2Interface fuavi) {
        boolean result = false;
        if (fullFirmwareUpdates.contains(fuavi)) {
            result = fullFirmwareUpdates.remove(fuavi);
        }
        // The change is announced whether or not the item was present.
        notifyDataSetChanged();

        return result;
    }

    /**
     * This method removs all data of the custom list.
     */
    public void clear() {
        // On an empty list this does nothing and sends no change notification.
        if (fullFirmwareUpdates.size() > 0) {
            fullFirmwareUpdates.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * This method return a FirmwareUpdateAdapterV2Interface when firmwareID match.
     *
     * @param firmwareID int -> the firmware ID
     * @return firmwareUpdateAdapterV2Interface -> the data container
     */
    public FirmwareUpdateAdapterV2Interface getItemForFirmwareID(int firmwareID) {
        // Returns the first match in list order, or null when no entry has this ID.
        FirmwareUpdateAdapterV2Interface firmwareUpdateAdapterV2Interface = null;
        for (FirmwareUpdateAdapterV2Interface fuavi : fullFirmwareUpdates) {
            if (fuavi.getFirmwareID() == firmwareID) {
                firmwareUpdateAdapterV2Interface = fuavi;
                break;
            }
        }

        return firmwareUpdateAdapterV2Interface;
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
        return fullFirmwareUpdates.get(position).isSection() ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return fullFirmwareUpdates.size();
    }

    @Override
    public Object getItem(int position) {
        return fullFirmwareUpdates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the ID, so the IDs of later rows shift when an item is inserted or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are used: the separator (0) and the item (1).
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        // ListView hands back only a recycled view of the same view type. So the holder fields
        // that belong to the other layout stay null and are never read.
        if (view == null) {
            final int type = getItemViewType(position);

            // Now we know if our item is a normal item or a separator
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    // Inflate the correct layout
                    view = mInflater.inflate(R.layout.list_view_firmware_item_entry, null);
                    holder.loadingStateImageView = view.findViewById(R.id.iv_list_view_firmware_item_entry_state);
                    holder.titelTextView = view.findViewById(R.id.tv_list_view_firmware_item_entry_titel);
                    holder.description = view.findViewById(R.id.tv_list_view_firmware_item_entry_description);
                    holder.updateState = view.findViewById(R.id.tv_list_view_firmware_item_entry_time);
                    break;
                case TYPE_SEPARATOR:
                    // Inflate the correct layout
                    view = mInflater.inflate(R.layout.list_view_firmware_item_section, null);
                    holder.titelTextView = view.findViewById(R.id.tv_list_view_firmware_item_section_titel);

                    // The separator icon and the hidden date icon never vary per row, so they are
                    // set once at inflation.
                    ImageView loadingStateImageView = view.findViewById(R.id.iv_list_view_firmware_item_section_state);
                    loadingStateImageView.setImageBitmap(saveBitmap);

                    ImageView dateImageView = view.findViewById(R.id.iv_list_view_firmware_item_section_date);
                    // INVISIBLE keeps the icon's space in the layout, unlike GONE.
                    dateImageView.setVisibility(View.INVISIBLE);

                    break;
            }
            // Set the tag
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Get the data from your dataset
        FirmwareUpdateAdapterV2Interface fuavi = fullFirmwareUpdates.get(position);

        if (!fuavi.isSection()) {
            // Fill the View for list items
            holder.titelTextView.setText(fuavi.getTitle());
            holder.description.setText(DateUtils.getInstance().formatDateTime(fuavi.getUpdateDate()));

            String updateStateText = fuavi.getUpdateState();
            holder.updateState.setText(updateStateText);

            // The background is set again on every bind because a recycled view keeps the colour
            // of the row it last showed. The selected colour overrides the state colours.
            if (!view.isSelected()) {
                // getUpdateState() must not return null here, or equals throws.
                if (updateStateText.equals("DEPRECATED")) {
                    view.setBackgroundColor(Color.argb(255, 255, 212, 128));
                } else if (updateStateText.equals("TEST")) {
                    view.setBackgroundColor(Color.argb(255, 255, 112, 77));
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                view.setBackgroundColor(Color.argb(255, 51, 153, 255));
            }

            // Set the icon
            if (fuavi.getLoadingException() == null) {
                if (!fuavi.isLoading()) {
                    holder.loadingStateImageView.clearAnimation();
                    holder.loadingStateImageView.setImageBitmap(evaluatedBitmap);
                } else {
                    holder.loadingStateImageView.setImageBitmap(loadingBitmap);
                    holder.loadingStateImageView.startAnimation(rotateAnimation);
                }
            } else {
                holder.loadingStateImageView.clearAnimation();
                holder.loadingStateImageView.setImageBitmap(notEvaluatedBitmap);
            }

        } else {
            // Fill the View for separator items
            holder.titelTextView.setText(fuavi.getTitle());
        }
        return view;
    }

    /**
     * Caches the child views of one row so findViewById runs only at inflation.
     */
    private static class ViewHolder {
        // Prepare all View objects
        ImageView loadingStateImageView;
        TextView titelTextView;
        TextView description;
        TextView updateState;
    }

}

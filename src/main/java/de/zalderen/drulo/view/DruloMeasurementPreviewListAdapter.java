/*
 * Shows measurement previews in a ListView, building each row in one of three forms chosen by the
 * selection mode: the plain inflated item layout, or a LinearLayout that puts a CheckBox or
 * RadioButton in front of that same layout. The checked state is kept on the preview objects
 * through setChecked and isChecked, and getSelectedItems collects it from there. Rows and their
 * controls all send clicks to this adapter's onClick, which finds the item through the position
 * that getView stored in the control's tag. The four icons are static, so they are loaded once and
 * shared by every adapter instance.
 */
package de.zalderen.drulo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.db.DruloMeasurementPreview;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.Utility;

import java.util.ArrayList;

/**
 *
 * a listView adapter that show information about a measurement.<br>
 * With the constructor you can choose how many measurements it can select
 * <ul>
 *  <li>NONE - no selection possible</li>
 *  <li>SINGLE - only one selection possible</li>
 *  <li>MULTI - more than one selection possible</li>
 * </ul>
 *
 */
public class DruloMeasurementPreviewListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener
{
    /**
     * this show that no selection is possible
     */
    public static final int SELECTION_MODE_NONE = 1;

    /**
     * this show that only one selection is possible
     */
    public static final int SELECTION_MODE_SINGLE = 2;

    /**
     * this show that more selections are possible
     */
    public static final int SELECTION_MODE_MULTI = 3;

    private final LayoutInflater mInflater;
    /**
     * Positions used by getView, the control tags and lastSelection are all indexes into this
     * list, so they stay valid only while it is unchanged.
     */
    private ArrayList<DruloMeasurementPreview> druloMeasurementPreviews;
    /**
     * Set only in the constructor; any value other than SINGLE or MULTI is built as a plain row by
     * getView and makes getSelectedItems return null.
     */
    private int selectionMode;
    /**
     * ekmBitmap and zkmBitmap are used for plain rows, exceptionBitmap and savedBitmap for MULTI
     * rows.
     */
    private static Bitmap ekmBitmap;
    private static Bitmap zkmBitmap;
    private static Bitmap exceptionBitmap;
    private static Bitmap savedBitmap;
    /**
     * Index of the item picked in SINGLE mode, or -1 when none is recorded; removeItem and clear
     * move or reset it so it keeps pointing at the same item.
     */
    private int lastSelection;

    /**
     * create the adapter with the selection mode. You can choose a selection mode of
     * <ul>
     *  <li>NONE - no selection possible</li>
     *  <li>SINGLE - only one selection possible</li>
     *  <li>MULTI - more than one selection possible</li>
     * </ul>
     *
     * @param context the context of the activity
     * @param selectionMode the selection mode (NONE, SINGLE, MULTI)
     */
    public DruloMeasurementPreviewListAdapter(Context context, int selectionMode)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.druloMeasurementPreviews = new ArrayList<>();
        this.selectionMode = selectionMode;
        lastSelection = -1;

        // Each icon is loaded only while its static field is still null, so the first adapter
        // created loads them with its own context and later adapters reuse them.
        if (exceptionBitmap == null)
        {
            exceptionBitmap = Utility.loadBitmap(context, R.drawable.ic_ab_warning_black);
        }
        if (savedBitmap == null)
        {
            savedBitmap = Utility.loadBitmap(context, R.drawable.ic_ab_save_black);
        }
        if (zkmBitmap == null)
        {
            zkmBitmap = Utility.loadBitmap(context, R.drawable.ic_ab_access_time_black);
        }
        if (ekmBitmap == null)
        {
            ekmBitmap = Utility.loadBitmap(context, R.drawable.ic_ab_show_chart_black);
        }
    }

    /**
     * add a new Item to this adapter
     *
     * @param druloMeasurementPreview item to add
     * @return if the item has been added successfully
     */
    public boolean addItem(@NonNull DruloMeasurementPreview druloMeasurementPreview)
    {
        boolean added = false;
        // A preview that is already in the list, as decided by equals, is not added again; the
        // method then returns false and does not notify.
        if (!this.druloMeasurementPreviews.contains(druloMeasurementPreview))
        {
            added = this.druloMeasurementPreviews.add(druloMeasurementPreview);
            this.notifyDataSetChanged();
        }
        return added;
    }

    /**
     *  remove a item from the adapter
     *
     * @param druloMeasurementPreview item to remove
     * @return if the item has been removed successfully
     */
    public boolean removeItem(@NonNull DruloMeasurementPreview druloMeasurementPreview)
    {
        boolean removed = false;
        if (this.druloMeasurementPreviews.contains(druloMeasurementPreview))
        {
            // The index is read before removal so lastSelection can follow the list: removing the
            // picked item clears it, and removing an earlier one shifts it down, e.g.
            // lastSelection 3 and index 1 gives 2.
            int index = this.druloMeasurementPreviews.indexOf(druloMeasurementPreview);
            removed = this.druloMeasurementPreviews.remove(druloMeasurementPreview);
            if (index == lastSelection)
            {
                lastSelection = -1;
            } else if (index < lastSelection)
            {
                lastSelection--;
            }
        }
        // Listeners are notified even when nothing was removed.
        this.notifyDataSetChanged();
        return removed;
    }

    /**
     * remove all item from this adapter
     */
    public void clear()
    {
        this.druloMeasurementPreviews.clear();
        lastSelection = -1;
        this.notifyDataSetChanged();
    }

    /**
     * if you chose the selection mode <b>SINGLE</b> or <b>MULTI</b> (see constructor) you get with this method the selected measurementPreviews.
     *
     * @return measurementPreviews, null if nothing has selected
     */
    @Nullable
    public DruloMeasurementPreview[] getSelectedItems()
    {
        // In NONE mode or with an empty list this returns null straight away, and it also returns
        // null when nothing is checked, so callers get null rather than an empty array.
        if((selectionMode == SELECTION_MODE_MULTI || selectionMode == SELECTION_MODE_SINGLE)&&
                druloMeasurementPreviews !=null && druloMeasurementPreviews.size()>0)
        {
            ArrayList<DruloMeasurementPreview> selection = new ArrayList<>();
            // Checked items come back in list order.
            for (DruloMeasurementPreview druloMeasurementPreview : druloMeasurementPreviews)
            {
                if (druloMeasurementPreview.isChecked())
                {
                    selection.add(druloMeasurementPreview);
                }
            }
            if (selection.size() > 0)
            {
                return selection.toArray(new DruloMeasurementPreview[selection.size()]);
            }
        }
        return null;
    }

    @Override
    public void onClick(View v)
    {
        int position;
        // Four click sources are told apart: a MULTI row (tag MultiViewHolder), a SINGLE row (tag
        // SingleViewHolder), and the CheckBox or RadioButton itself, whose tag is its row
        // position.
        if (v.getTag() instanceof MultiViewHolder)
        {
            MultiViewHolder h = (MultiViewHolder) v.getTag();
            // The control's tag is set again on each bind in getView, so a recycled row resolves
            // to the item it shows now.
            position = (Integer) h.checkBox1.getTag();
            DruloMeasurementPreview m = druloMeasurementPreviews.get(position);
            boolean newCheckedValue;
            // A click on the row toggles the item; notifyDataSetChanged then redraws the CheckBox
            // from the model.
            newCheckedValue = !m.isChecked();
            m.setChecked(newCheckedValue);
            this.notifyDataSetChanged();
        } else if (v.getTag() instanceof SingleViewHolder)
        {
            SingleViewHolder h = (SingleViewHolder) v.getTag();
            position = (Integer) h.radioButton1.getTag();

            // The previous choice is unchecked before the clicked item is tested, so clicking the
            // row that is already picked unchecks it and at once checks it again, leaving it
            // selected.
            if (lastSelection > -1)
            {
                druloMeasurementPreviews.get(lastSelection).setChecked(false);
            }
            if (!druloMeasurementPreviews.get(position).isChecked())
            {
                druloMeasurementPreviews.get(position).setChecked(true);
                lastSelection = position;
            }
            this.notifyDataSetChanged();
        } else if (v instanceof CheckBox && v.getTag() instanceof Integer)
        {
            // The CheckBox has already toggled itself, so its new state is copied into the item;
            // the view already shows that state, so no notify follows.
            Integer position2 = (Integer) v.getTag();
            DruloMeasurementPreview m = druloMeasurementPreviews.get(position2);
            m.setChecked(((CheckBox) v).isChecked());
        } else if (v instanceof RadioButton && v.getTag() instanceof Integer)
        {
            // A direct RadioButton click always ends with its item checked and recorded as
            // lastSelection, after the previous choice is unchecked.
            if (lastSelection > -1)
            {
                druloMeasurementPreviews.get(lastSelection).setChecked(false);
            }
            position = (Integer) v.getTag();
            druloMeasurementPreviews.get(position).setChecked(true);
            lastSelection = position;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onLongClick(View v)
    {

        // Returning false reports the long click as not handled.
        return false;
    }

    @Override
    public int getCount()
    {
        return this.druloMeasurementPreviews.size();
    }

    @Override
    public DruloMeasurementPreview getItem(int position)
    {
        return druloMeasurementPreviews.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so an item's id changes when earlier items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        View view;

        ViewHolder holder;
        // A new row is built to match selectionMode; a recycled row reuses the holder in its tag,
        // and this works because the mode never changes after construction.
        if (convertView == null)
        {
            if (this.selectionMode == SELECTION_MODE_MULTI)
            {
                LinearLayout ll = new LinearLayout(parent.getContext());
                view = ll;
                holder = createMultiSelectionListView(ll);
            } else if (this.selectionMode == SELECTION_MODE_SINGLE)
            {
                LinearLayout ll = new LinearLayout(parent.getContext());
                view = ll;
                holder = createSingleSelectionListView(ll);
            } else
            {
                holder = new ViewHolder();
                // Plain rows are inflated with no parent, and this branch creates no selection
                // control and sets no click listener.
                view = mInflater.inflate(R.layout.list_view_item_drulo_measurement_preview, null);
                holder.measurementTypImageView = (ImageView) view.findViewById(R.id.iv_list_view_item_drulo_measurement_preview_state);
                holder.titelTextView = (TextView) view.findViewById(R.id.tv_list_view_item_drulo_measurement_preview_titel);
                holder.description = (TextView) view.findViewById(R.id.tv_list_view_item_drulo_measurement_preview_description);
                holder.updateState = (TextView) view.findViewById(R.id.tv_list_view_item_drulo_measurement_preview_time);
            }
            view.setTag(holder);
        } else
        {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        DruloMeasurementPreview currentMeasurementPreview = druloMeasurementPreviews.get(position);

        // The control's checked state and position tag are set on every bind because a recycled
        // row may now show a different item.
        if (holder instanceof SingleViewHolder)
        {
            SingleViewHolder h = (SingleViewHolder) holder;
            h.radioButton1.setChecked(currentMeasurementPreview.isChecked());
            h.radioButton1.setTag(position);
        } else if (holder instanceof MultiViewHolder)
        {
            MultiViewHolder h = (MultiViewHolder) holder;
            h.checkBox1.setChecked(currentMeasurementPreview.isChecked());
            h.checkBox1.setTag(position);
            // The MULTI icon shows the server save state: an exception takes priority over a
            // saving time above zero, and with neither the icon is hidden but still takes up its
            // space.
            if(currentMeasurementPreview.getExceptionServerSave()!=null)
            {
                h.measurementTypImageView.setImageBitmap(exceptionBitmap);
                h.measurementTypImageView.setVisibility(View.VISIBLE);
            }
            else if(currentMeasurementPreview.getServerSavingTime()>0)
            {
                h.measurementTypImageView.setImageBitmap(savedBitmap);
                h.measurementTypImageView.setVisibility(View.VISIBLE);
            }
            else
            {
                h.measurementTypImageView.setVisibility(View.INVISIBLE);
            }
        } else
        {
            // measurement type 0: time based icon, 1: chart icon
            if (currentMeasurementPreview.getMeasurementType() == 0)
            {
                holder.measurementTypImageView.setImageBitmap(zkmBitmap);
            } else if (currentMeasurementPreview.getMeasurementType() == 1)
            {
                holder.measurementTypImageView.setImageBitmap(ekmBitmap);
            }
        }
        // Title, start time formatted by DateUtils and device name are filled in for every mode.
        holder.titelTextView.setText(currentMeasurementPreview.getMeasurementName());
        holder.description.setText(DateUtils.getInstance().formatDateTime(currentMeasurementPreview.getStartTime()));
        holder.updateState.setText(currentMeasurementPreview.getDeviceName());

        return view;
    }

    /**
     * Builds a MULTI row: the LinearLayout gets this adapter as click and long-click listener, and
     * the CheckBox is added before the item layout, so the findViewById calls below search the
     * inflated children.
     */
    private MultiViewHolder createMultiSelectionListView(View ll)
    {
        ll.setOnClickListener(this);
        ll.setOnLongClickListener(this);

        // The CheckBox sends its own clicks to this adapter and has long clicks turned off, so
        // holding it does not reach the row's long-click listener.
        CheckBox checkbox = new CheckBox(ll.getContext());
        checkbox.setOnLongClickListener(null);
        checkbox.setLongClickable(false);
        checkbox.setOnClickListener(this);
        ((LinearLayout) ll).addView(checkbox);
        ((LinearLayout) ll).addView(mInflater.inflate(R.layout.list_view_item_drulo_measurement_preview, null));

        ((LinearLayout) ll).setGravity(Gravity.CENTER_VERTICAL);

        MultiViewHolder multiViewHolder = new MultiViewHolder();
        multiViewHolder.checkBox1 = checkbox;
        multiViewHolder.measurementTypImageView = (ImageView) ll.findViewById(R.id.iv_list_view_item_drulo_measurement_preview_state);
        // The icon starts hidden; getView shows it only when there is a save state to display.
        multiViewHolder.measurementTypImageView.setVisibility(View.INVISIBLE);
        multiViewHolder.titelTextView = (TextView) ll.findViewById(R.id.tv_list_view_item_drulo_measurement_preview_titel);
        multiViewHolder.description = (TextView) ll.findViewById(R.id.tv_list_view_item_drulo_measurement_preview_description);
        multiViewHolder.updateState = (TextView) ll.findViewById(R.id.tv_list_view_item_drulo_measurement_preview_time);
        return multiViewHolder;
    }

    /**
     * Builds a SINGLE row the same way as the MULTI row, but with a RadioButton, and leaves the
     * icon at its layout default.
     */
    private SingleViewHolder createSingleSelectionListView(View ll)
    {

        ll.setOnClickListener(this);
        ll.setOnLongClickListener(this);

        RadioButton radioButton = new RadioButton(ll.getContext());
        radioButton.setOnLongClickListener(null);
        radioButton.setLongClickable(false);
        radioButton.setOnClickListener(this);
        ((LinearLayout) ll).addView(radioButton);
        ((LinearLayout) ll).addView(mInflater.inflate(R.layout.list_view_item_drulo_measurement_preview, null));

        ((LinearLayout) ll).setGravity(Gravity.CENTER_VERTICAL);

        SingleViewHolder singleViewHolder = new SingleViewHolder();
        singleViewHolder.radioButton1 = radioButton;
        singleViewHolder.measurementTypImageView = (ImageView) ll.findViewById(R.id.iv_list_view_item_drulo_measurement_preview_state);
        singleViewHolder.titelTextView = (TextView) ll.findViewById(R.id.tv_list_view_item_drulo_measurement_preview_titel);
        singleViewHolder.description = (TextView) ll.findViewById(R.id.tv_list_view_item_drulo_measurement_preview_description);
        singleViewHolder.updateState = (TextView) ll.findViewById(R.id.tv_list_view_item_drulo_measurement_preview_time);
        return singleViewHolder;
    }

    /**
     * Caches the four views of the shared item layout so getView avoids repeated lookups; the
     * subclasses add the selection control, and getView tells the modes apart by which subclass it
     * finds.
     */
    private static class ViewHolder
    {
        TextView titelTextView;
        ImageView measurementTypImageView;
        TextView description;
        TextView updateState;
    }

    private static class SingleViewHolder extends ViewHolder
    {
        RadioButton radioButton1;
    }

    private static class MultiViewHolder extends ViewHolder
    {
        CheckBox checkBox1;
    }
}

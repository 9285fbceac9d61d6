/*
 * A compound LinearLayout that inflates a layout with a network-number text field and a device-id
 * Spinner, and converts between ints and their text. Every constructor calls initView, which finds
 * the child views and gives the spinner a private StringsAdapter preloaded with "1" to "50".
 * setSelectableItems later replaces that list. The int getters return -1 instead of throwing when
 * the text cannot be read or parsed.
 */
package de.zalderen.fast_connections.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.zalderen.fast_connections.R;
import de.zalderen.fast_connections.model.Utility;

import java.util.ArrayList;

public class DeviceSelectorView extends LinearLayout {

    /**
     * These are set in initView. They stay null if the context was null or the layout lacks the
     * id.
     */
    TextView networkNumberTextView;
    EditText networkNumberEditText;
    TextView deviceIdTextView;
    Spinner deviceIdSpinner;
    View rootView;

    public DeviceSelectorView(Context context) {
        super(context);
        initView(context);
    }

    public DeviceSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        if (context != null) {
            // Padding is 5 dp converted with the screen's scaledDensity through Utility. If no
            // metrics are available, a fixed 10 px is used instead.
            DisplayMetrics displayMetrics = Utility.getDisplayMetrics(context);
            if (displayMetrics != null) {
                int padding = Utility.getPixelValueFromDPIValue(5.0F, displayMetrics.scaledDensity);
                this.setPadding(padding, padding, padding, padding);
            } else {
                this.setPadding(10, 10, 10, 10);
            }

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            this.setLayoutParams(layoutParams);

            // Because this view is passed as the root, the layout's children are attached to this
            // LinearLayout, and the returned rootView is this view itself.
            rootView = inflate(context, R.layout.device_selector_view, this);

            networkNumberTextView = rootView.findViewById(R.id.tv_device_selector_view_net_num);
            networkNumberEditText = rootView.findViewById(R.id.et_device_selector_view_net_num);
            deviceIdTextView = rootView.findViewById(R.id.tv_device_selector_view_device_id);
            deviceIdSpinner = rootView.findViewById(R.id.sp_device_selector_view_device_id);

            if (deviceIdSpinner != null) {
                StringsAdapter stringsAdapter = new StringsAdapter();
                stringsAdapter.inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                stringsAdapter.updateList = new ArrayList<>();

                // The pre-increment adds the value after raising i, so the pass with i=0 adds "1"
                // and the last pass, with i=49, adds "50": fifty entries in all.
                int i = 0;
                while (i < 50) {
                    stringsAdapter.updateList.add(Integer.toString(++i));
                }
                deviceIdSpinner.setAdapter(stringsAdapter);
            }
        }
    }

    /**
     * Replaces the spinner entries with the given ids, in order and with duplicates kept. A null
     * or empty array only clears the list. Unlike the other setters, this does not check
     * deviceIdSpinner for null, so it needs initView to have found the spinner.
     */
    public void setSelectableItems(int[] itemsID) {
        if (itemsID != null) {
            if (itemsID.length > 0) {
                StringsAdapter stringsAdapter = (StringsAdapter) deviceIdSpinner.getAdapter();
                // BaseAdapter.isEmpty is true when getCount() is 0. clear() already calls
                // notifyDataSetChanged, and the new items trigger a second notify.
                if (!stringsAdapter.isEmpty()) {
                    stringsAdapter.clear();
                }
                for (int i : itemsID) {
                    stringsAdapter.updateList.add(Integer.toString(i));
                }
                stringsAdapter.notifyDataSetChanged();
            } else {
                StringsAdapter stringsAdapter = (StringsAdapter) deviceIdSpinner.getAdapter();
                if (!stringsAdapter.isEmpty()) {
                    stringsAdapter.clear();
                }

            }
        } else {
            StringsAdapter stringsAdapter = (StringsAdapter) deviceIdSpinner.getAdapter();
            if (!stringsAdapter.isEmpty()) {
                stringsAdapter.clear();
            }
        }
    }

    public void setDeviceIdSpinnerEnabled(boolean enable) {
        if (deviceIdSpinner != null) {
            deviceIdSpinner.setEnabled(enable);
        }
    }

    /**
     * Focusability is switched along with enabled, so a disabled field also cannot take focus.
     */
    public void setNetworkNumberEnabled(boolean enable) {
        if (networkNumberEditText != null) {
            networkNumberEditText.setEnabled(enable);
            networkNumberEditText.setFocusable(enable);
        }
    }

    public void setSelectedSpinnerItem(int index) {
        // An index outside 0..count-1 is ignored silently. For example, with 50 entries, index 50
        // leaves the selection unchanged.
        if (deviceIdSpinner != null && deviceIdSpinner.getCount() > index && index > -1) {
            deviceIdSpinner.setSelection(index);
        }
    }

    /**
     * Empty or non-numeric text throws NumberFormatException, which is mapped to -1. A text of
     * "-1" gives the same result.
     */
    public int getNetworkNumber() {
        int netnum;
        try {
            netnum = Integer.valueOf(networkNumberEditText.getText().toString());
            return netnum;
        } catch (Exception exception) {
            return -1;
        }
    }

    public void setNetworkNumber(int netnum) {
        try {
            networkNumberEditText.setText(String.valueOf(netnum));
        } catch (Exception exception) {
            networkNumberEditText.setText("");
        }
    }

    /**
     * With nothing selected, or an entry that does not parse, the exception is caught and -1 is
     * returned. Otherwise the result is the entry's text as an int. The entry's position is not
     * returned.
     */
    public int getSelectedDeviceID() {
        try {
            return Integer.valueOf(deviceIdSpinner.getItemAtPosition(
                    deviceIdSpinner.getSelectedItemPosition()
            ).toString());
        } catch (Exception exception) {
            return -1;

        }

    }

    public int getSelectedIndex() {
        try {
            return deviceIdSpinner.getSelectedItemPosition();
        } catch (Exception exception) {
            return -1;
        }
    }

    /**
     * A null listener is ignored, so this method cannot remove a listener that is already set.
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        if (deviceIdSpinner != null && onItemSelectedListener != null) {
            deviceIdSpinner.setOnItemSelectedListener(onItemSelectedListener);
        }
    }

    /**
     * Caches the row's TextView in the view's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView textView1;
    }

    /**
     * The list and the inflater are assigned directly by initView after construction. getView
     * dereferences both, so they must be set before the spinner draws.
     */
    private class StringsAdapter extends BaseAdapter {

        private ArrayList<String> updateList;
        private LayoutInflater inflate;

        @Override
        public int getCount() {
            if (updateList != null) {
                return updateList.size();
            } else {
                return 0;
            }
        }

        /**
         * Notifies the spinner only when a list exists. A null list is left alone.
         */
        private void clear() {
            if (updateList != null) {
                updateList.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public Object getItem(int i) {
            // Returns "" only when no list exists. An index out of range still throws from
            // ArrayList.get.
            if (updateList != null) {
                return updateList.get(i);
            } else {
                return "";
            }
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the position, so ids change whenever the list is replaced.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Inflates a row only when the spinner has no recycled view to offer. BaseAdapter's
            // default dropdown view also comes through this method.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.spinner_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textView1 = convertView.findViewById(R.id.sp_list_item);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.textView1.setText(updateList.get(position));

            return convertView;
        }

    }
}

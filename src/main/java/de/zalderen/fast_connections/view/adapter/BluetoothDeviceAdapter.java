package de.zalderen.fast_connections.view.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps its devices sorted by name, which serves as the deviceID, so rows appear in alphabetical
 * order. add() relies on this order for its binary search.
 */
public class BluetoothDeviceAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;            // used to create a new item view

    private int viewResourceID; //Layout-Datei of the item view;
    private int headlineTextViewID;
    private int subLineTextViewID;
    private int pairingStateImageViewID;

    //The data set of the adapter
    private ArrayList<AdapterBluetoothDevice> bluetoothDevices;

    /**
     * Constructor of the class. Creates the layout inflater and the data set.
     *
     * @param context                 The context of the process
     * @param viewResourceID          The ID of the layout of the item view.
     * @param headlineTextViewID      The id of the text view in the resource view,
     *                                which should display the headline text of the list.
     * @param subLineTextViewID       The id of the text view in the resource view,
     *                                which should display the sub line text of the list.
     * @param pairingStateImageViewID The id of the image view in the resource view,
     *                                which indicates a paired device.
     */
    public BluetoothDeviceAdapter(Context context, int viewResourceID, int headlineTextViewID,
                                  int subLineTextViewID, int pairingStateImageViewID) {
        this.viewResourceID = viewResourceID;
        this.headlineTextViewID = headlineTextViewID;
        this.subLineTextViewID = subLineTextViewID;
        this.pairingStateImageViewID = pairingStateImageViewID;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        bluetoothDevices = new ArrayList<>();
    }

    /**
     * Returns the count of items, which should display in the list.
     *
     * @return returns the count of items, which should display in the list.
     */
    @Override
    public int getCount() {
        return bluetoothDevices == null ? 0 : bluetoothDevices.size();
    }

    /**
     * Returns the Bluetooth device, which depends to the index of the current item.
     *
     * @param index the index of the item
     * @return BluetoothDevice which depends to the index of the current item
     */
    @Nullable
    @Override
    public BluetoothDevice getItem(int index) {
        return bluetoothDevices == null ? null : bluetoothDevices.get(index).bluetoothDevice;
    }

    /**
     * Returns the index of the current item.
     *
     * @param index the index of the item
     * @return the index of the current item in the data set
     */
    @Override
    public long getItemId(int index) {
        // The id is the position, so it changes whenever add() inserts ahead of an item or
        // remove() drops one.
        return index;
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
            viewHolder.headlineTextView = (TextView) view.findViewById(headlineTextViewID);
            viewHolder.subLineTextView = (TextView) view.findViewById(subLineTextViewID);
            viewHolder.pairingStateImageView = (ImageView) view.findViewById(pairingStateImageViewID);

            view.setTag(viewHolder); //store viewHolder at the tag to restore the holder later
        } else {
            view = convertView;
        }

        viewHolder = (ViewHolder) view.getTag(); //get the holder to set the values
        final BluetoothDevice bluetoothDevice = bluetoothDevices.get(position).bluetoothDevice;
        //setting the headline text
        viewHolder.headlineTextView.setText(bluetoothDevice.getName());
        //setting the sub line
        viewHolder.subLineTextView.setText(bluetoothDevice.getAddress());

        //set the visibility of the paired image view, if the device is bonded the view should be visible
        boolean paired = bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED;
        // Both branches set the visibility, because a recycled row may still show the icon of the
        // device it held before.
        if (paired) {
            viewHolder.pairingStateImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.pairingStateImageView.setVisibility(View.GONE);
        }

        // set the row back ground color depending to the connection state
        if (BluetoothConnection.getInstance().getRemoteDeviceAddress().equalsIgnoreCase(bluetoothDevice.getAddress())) {
            // A row is highlighted when its address matches the connection's remote address,
            // compared ignoring case.
            view.setBackgroundResource(android.R.color.holo_blue_light);
        } else {
            view.setBackgroundResource(android.R.color.background_light);
        }

        return view;
    }

    /**
     * add new item to the adapter
     *
     * @param bluetoothDevice new BluetoothDevice which adds to the data set
     * @return true if the device has been added
     */
    public boolean add(@NonNull BluetoothDevice bluetoothDevice) {
        // The name becomes both the sort key and the deviceID. The same device under another name
        // counts as a different entry.
        AdapterBluetoothDevice objectToAdd = new AdapterBluetoothDevice(bluetoothDevice, bluetoothDevice.getName());

        // contains() uses equals(), which requires both the device and the name to match.
        if(bluetoothDevices.contains(objectToAdd)) {
            return false;
        }

        //performs a binary search for specified element in the specified list.
        int foundIndex = Collections.binarySearch(bluetoothDevices, objectToAdd);
        // A non-negative result means an entry with the same name is already listed, so a
        // different device with an equal name is not added. Example: with names [A, C], adding B
        // gives -2, so B is inserted at index 1.
        if (foundIndex < 0){
            // add the device to data set based on the alphabetical order
            bluetoothDevices.add((-foundIndex - 1), objectToAdd);
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * remove item from the array adapter
     *
     * @param bluetoothDevice BluetoothDevice which removes from the data set
     * @return true if removing the item succeeds
     */
    public boolean remove(@NonNull BluetoothDevice bluetoothDevice) {
        //use the ID of device rather then the equals function because in case of
        //      registrated new scan items the device object has changed
        for (int i = 0; i < bluetoothDevices.size(); i++) {
            AdapterBluetoothDevice adapterBluetoothDevice = bluetoothDevices.get(i);
            // Matching is by name only, so the first entry with this name is removed even if it
            // wraps another device object.
            String deviceID = bluetoothDevice.getName();
            if (deviceID == null ? adapterBluetoothDevice.deviceID == null : deviceID.equals(adapterBluetoothDevice.deviceID)) {
                // Returning straight after the removal keeps the loop index from going stale.
                bluetoothDevices.remove(adapterBluetoothDevice);
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * @return size of the data set
     */
    public int size() {
        return bluetoothDevices.size();
    }

    /**
     * @return true if data set is empty
     */
    @Override
    public boolean isEmpty() {
        return bluetoothDevices.isEmpty();
    }

    /**
     * remove all items and clear the data set
     */
    public void clear() {
        bluetoothDevices.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the connected Bluetooth device, if exists
     *
     * @return connected Bluetooth device
     */
    @Nullable
    public BluetoothDevice getConnectedBluetoothDevice() {
        // Returns the first device whose address equals the remote address, ignoring case. Returns
        // null when nothing matches or the list is empty.
        if (bluetoothDevices.size() > 0) {
            String remoteAddress = BluetoothConnection.getInstance().getRemoteDeviceAddress();
            for (int i = 0; i < bluetoothDevices.size(); i++) {
                BluetoothDevice bluetoothDevice = bluetoothDevices.get(i).bluetoothDevice;
                if (bluetoothDevice.getAddress().equalsIgnoreCase(remoteAddress)) {
                    return bluetoothDevice;
                }
            }
        }
        return null;
    }

    private static class ViewHolder {
        TextView headlineTextView;
        TextView subLineTextView;
        ImageView pairingStateImageView;
    }

    /**
     * Equality uses both device and name, while ordering uses the name alone. Two entries can
     * therefore compare as 0 without being equal.
     */
    private class AdapterBluetoothDevice implements Comparable<AdapterBluetoothDevice> {
        private BluetoothDevice bluetoothDevice;
        private String deviceID;

        /**
         * Constructor
         *
         * @param bluetoothDevice the BluetoothDevice
         * @param deviceID the ID of the Bluetooth device.
         */
        public AdapterBluetoothDevice(@NonNull BluetoothDevice bluetoothDevice, @NonNull String deviceID) {
            this.bluetoothDevice = bluetoothDevice;
            this.deviceID = deviceID;
        }

        @Override
        public int compareTo(@NonNull AdapterBluetoothDevice adapterBluetoothDevice) {
            if (deviceID != null && adapterBluetoothDevice.deviceID != null) {
                return deviceID.compareTo(adapterBluetoothDevice.deviceID);
            }
            // When either name is null, the entries compare as equal, so such an entry matches
            // whichever entry it is compared with.
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            AdapterBluetoothDevice that = (AdapterBluetoothDevice) obj;

            if(!bluetoothDevice.equals(that.bluetoothDevice)) {
                return false;
            }
            return deviceID == null ? that.deviceID == null : deviceID.equals(that.deviceID);
        }

        @Override
        public int hashCode() {
            int result = bluetoothDevice.hashCode();
            // Combines the same two fields that equals() compares, so equal entries always have
            // equal hash codes.
            result = 31 * result + deviceID.hashCode();
            return result;
        }
    }
}

package de.zalderen.fast_connections.model.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import de.zalderen.fast_connections.model.Utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This Class provides general methods and Constants to all derived network connection classes.
 */
public abstract class NetworkConnection extends AsyncTask<Void, Void, Object> {

    public static final int NETWORK_CONNECTION_STATE_UNKNOWN = 0;
    public static final int NETWORK_CONNECTION_STATE_NOT_CONNECTED = 1;
    public static final int NETWORK_CONNECTION_STATE_WIFI = 2;
    public static final int NETWORK_CONNECTION_STATE_MOBILE = 3;

    public static final int DEFAULT_READ_TIMEOUT = 10000; // in ms

    public static final int DEFAULT_CONNECT_TIMEOUT = 10000; // in ms

    public static final int DEFAULT_PROCESS_ID = 0;

    public static final String SERVER_ANSWER_OK = "INSERT_OK";
    public static final String SERVER_ANSWER_NOT_OK = "INSERT_NOT_OK";
    public static final String SERVER_ANSWER_OK_ENTRY_EXISTS = "INSERT_OK_ENTRY_EXISTS";

    /**
     * Constant for receiving transaction with binary code
     */
    public static final int CONNECTION_CODING_BINARY = 0x11;
    /**
     * Constant for receiving transaction with RS4 code
     */
    public static final int CONNECTION_CODING_RS4 = 0x22;
    /**
     * Constant for receiving transaction with AES code
     */
    public static final int CONNECTION_CODING_AES = 0x44;

    public static final String RESULT_SET_START_TAG = "<rsSet>";

    public static final String RESULT_SET_END_TAG = "</rsSet>";

    ////////////////////////////////////////////////////////////////////////////////
    // Attributes
    ////////////////////////////////////////////////////////////////////////////////

    protected int readTimeout = DEFAULT_READ_TIMEOUT;
    protected int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    protected int processID = DEFAULT_PROCESS_ID;

    protected String uriString = "";

    protected OnPostExecuteListener onPostExecuteListener;

    ////////////////////////////////////////////////////////////////////////////////
    // Interfaces / Listener
    ////////////////////////////////////////////////////////////////////////////////

    public interface OnPostExecuteListener {

        void onPostExecute(NetworkConnection networkConnection, Object object);
    }

    public interface OnNetworkConnectionEventListener {

        void onNetworkConnectionFailEvent(int processID, Exception e);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * @return return the connection timeout in ms
     */
    public int getConnectTimeout() {

        return connectTimeout;
    }

    /**
     * @param	connectTimeout	set the connection timeout in ms
     *
     * Connection timeout defines the maximal waiting time to create a connection
     */
    public void setConnectTimeout(int connectTimeout) {

        this.connectTimeout = connectTimeout;
    }

    /**
     * @return return the read timeout in ms
     */
    public int getReadTimeout() {

        return readTimeout;
    }

    /**
     * @param	readTimeout	Set the timeout in ms
     *
     * This timeout defines the maximal waiting Time to read the server answer.
     */
    public void setReadTimeout(int readTimeout) {

        this.readTimeout = readTimeout;
    }

    /**
     * @param	processID	set the processID
     *
     * ProcessID is used to identify the author of the callback
     */
    public void setProcessID(int processID) {

        this.processID = processID;
    }

    /**
     * @return return the URI String!
     *
     */
    public String getUriString() {

        return uriString;
    }

    /**
     * @param	uriString	set the URI String!
     *
     * This method is necessary to fill the URI String. It will be used to create
     * a URiConnection.
     */
    public void setUriString(String uriString) {

        this.uriString = uriString;
    }

    public void setOnPostExecuteListener(OnPostExecuteListener onPostExecuteListener) {

        this.onPostExecuteListener = onPostExecuteListener;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Overridden Methods
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onPostExecute(final Object object) {

        if (onPostExecuteListener != null) {

            onPostExecuteListener.onPostExecute(this, object);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Static Methods
    ////////////////////////////////////////////////////////////////////////////////

    public static int checkNetworkConnectionState(final Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {

            return NETWORK_CONNECTION_STATE_NOT_CONNECTED;
        }

        final boolean isWifiType;
        final boolean isMobileType;

        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

            isWifiType = true;

        } else {

            isWifiType = false;
        }

        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

            isMobileType = true;

        } else {

            isMobileType = false;
        }

        if (isWifiType) {

            return NETWORK_CONNECTION_STATE_WIFI;

        } else if (isMobileType) {

            return NETWORK_CONNECTION_STATE_MOBILE;

        } else {

            return NETWORK_CONNECTION_STATE_UNKNOWN;
        }
    }

    public static boolean isNetworkConnected(final Context context) {

        final int networkConnectionState = checkNetworkConnectionState(context);

        boolean networkConnected = (networkConnectionState == NETWORK_CONNECTION_STATE_MOBILE
            || networkConnectionState == NETWORK_CONNECTION_STATE_WIFI);

        return networkConnected;
    }

    public static String computeSha1OfByteArray(final byte[] bytes) {

        try {

            MessageDigest md = MessageDigest.getInstance("SHA-1");

            md.update(bytes);

            return Utility.bytesToHexString(md.digest());

        } catch (NoSuchAlgorithmException e) {

            throw new UnsupportedOperationException(e);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Default Background Task
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected Object doInBackground(Void... params) {

        return null;
    }
}

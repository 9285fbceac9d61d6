/*
 * Fetches the body at uriString with an HTTP GET on the AsyncTask background thread and hands the
 * result to a listener. doInBackground returns either the raw response bytes or the Exception that
 * stopped it. onPostExecute, which AsyncTask runs afterwards, tells the two apart by type: bytes
 * go to onNetworkConnectionFinishedEvent and an Exception goes to onNetworkConnectionFailEvent,
 * both tagged with processID. The inherited OnPostExecuteListener is called first with the same
 * object.
 */
package de.zalderen.fast_connections.model.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This Class provides functionality to read and create simple GET network connection.
 */
public class NetworkConnectionGet extends NetworkConnection {

    ////////////////////////////////////////////////////////////////////////////////
    // Interfaces / Listener
    ////////////////////////////////////////////////////////////////////////////////

    public interface OnNetworkConnectionEventListener extends NetworkConnection.OnNetworkConnectionEventListener {

        /**
         * Receives the whole response body, unchanged, when the server answered with status 200.
         */
        void onNetworkConnectionFinishedEvent(int processID, byte[] bytes);
    }

    /**
     * May be null, in which case only the inherited OnPostExecuteListener learns the result.
     */
    private OnNetworkConnectionEventListener onNetworkConnectionEventListener;

    ////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////

    public NetworkConnectionGet(final OnNetworkConnectionEventListener onNetworkConnectionEventListener) {

        this.onNetworkConnectionEventListener = onNetworkConnectionEventListener;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Private Methods
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * reads Bytes from the given input stream
     */
    private byte[] readBytesFromStream(final InputStream inputStream) throws IOException {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        //create a buffer...
        byte[] buffer = new byte[1024];
        // Reads chunks of up to 1024 bytes until read returns -1 at end of stream; a 2500-byte
        // body arrives as 1024, 1024 and 452 bytes, appended in order. An empty body yields an
        // empty array.
        int len;

        //read bytes from incoming stream
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {

            byteArrayOutputStream.write(buffer, 0, len);
        }

        byteArrayOutputStream.flush();

        return byteArrayOutputStream.toByteArray();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Overridden Methods
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected Object doInBackground(final Void... params) {

        HttpURLConnection httpURLConnection = null;

        try {

            URL url = new URL(getUriString());

            httpURLConnection = (HttpURLConnection) url.openConnection();

            // set timeout for reading InputStream
            httpURLConnection.setReadTimeout(readTimeout);

            // set timeout for connection
            httpURLConnection.setConnectTimeout(connectTimeout);

            // set HTTP method to GET
            httpURLConnection.setRequestMethod("GET");

            // set connection
            // no additional parameters necessary

            // get response
            int responseCode = httpURLConnection.getResponseCode();

            // Any code but 200, including 204 or a redirect left unfollowed, is turned into an
            // exception so the catch block returns it as a failure.
            if (responseCode != HttpURLConnection.HTTP_OK) {

                httpURLConnection.disconnect();

                throw new Exception("HTTP Error, code: " + responseCode);
            }

            byte[] bytes = readBytesFromStream(httpURLConnection.getInputStream());

            httpURLConnection.disconnect();

            return bytes;

        } catch (final Exception e) {

            if (httpURLConnection != null) {

                httpURLConnection.disconnect();
            }

            // Returning the exception instead of throwing it lets onPostExecute report it to the
            // listener; this path also covers a malformed uriString.
            return e;
        }
    }

    @Override
    protected void onPostExecute(final Object object) {

        super.onPostExecute(object);

        if (onNetworkConnectionEventListener != null) {

            // A null result matches neither branch and raises no event.
            if (object instanceof byte[]) {

                onNetworkConnectionEventListener.onNetworkConnectionFinishedEvent(processID, (byte[]) object);

            } else if (object instanceof Exception) {

                onNetworkConnectionEventListener.onNetworkConnectionFailEvent(processID, (Exception) object);
            }
        }
    }
}

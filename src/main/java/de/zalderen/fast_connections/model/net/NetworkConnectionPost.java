/*
 * Sends the key/value pairs gathered with putParameter as a form-style POST body to uriString and
 * reports the server's answer to a listener. Each value is encoded by the sending coding chosen in
 * the constructor. The answer is read on the background thread as one string and is decoded by the
 * receiving coding in onPostExecute. Only answers containing SERVER_ANSWER_OK or
 * SERVER_ANSWER_NOT_OK count as finished; anything else, and any exception, ends in
 * onNetworkConnectionFailEvent with processID. Pairs stay in the map until clearParameter is
 * called.
 */
package de.zalderen.fast_connections.model.net;

import android.util.Base64;

import de.zalderen.fast_connections.model.crypto.AESCrypto;
import de.zalderen.fast_connections.model.crypto.Rc4;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * This is an Network Connection IO Device.
 *
 * It provides a modifiable mechanism to send and receive data via HTTP Url connection.
 */
public class NetworkConnectionPost extends NetworkConnection {

    ////////////////////////////////////////////////////////////////////////////////
    // Interfaces / Listener
    ////////////////////////////////////////////////////////////////////////////////

    public interface OnNetworkConnectionEventListener extends NetworkConnection.OnNetworkConnectionEventListener {

        /**
         * Gets the decoded answer, which may be an OK or a NOT_OK answer, so the receiver still
         * has to inspect the text.
         */
        void onNetworkConnectionFinishedEvent(int processID, String string);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////////////////////////

    private HashMap<String, String> parameters;
    private OnNetworkConnectionEventListener onNetworkConnectionEventListener;

    /**
     * Expected to be one of the CONNECTION_CODING_ constants; with any other value, sending writes
     * each key with an empty value, and receiving decodes the answer to "", which then ends as a
     * fail event.
     */
    private int connectionCodingSending;
    private int connectionCodingReceiving;

    ////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////

    public NetworkConnectionPost(final int connectionCodingSending, final int connectionCodingReceiving) {

        this.connectionCodingSending = connectionCodingSending;
        this.connectionCodingReceiving = connectionCodingReceiving;

        parameters = new HashMap<>();
    }

    public NetworkConnectionPost(final int connectionCodingSending,
                                 final int connectionCodingReceiving,
                                 final OnNetworkConnectionEventListener onNetworkConnectionEventListener) {

        this.onNetworkConnectionEventListener = onNetworkConnectionEventListener;
        this.connectionCodingSending = connectionCodingSending;
        this.connectionCodingReceiving = connectionCodingReceiving;

        parameters = new HashMap<>();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////////////

    public void setOnNetworkConnectionEventListener(final OnNetworkConnectionEventListener onNetworkConnectionEventListener) {

        this.onNetworkConnectionEventListener = onNetworkConnectionEventListener;
    }
    public void putParameter(final String key, final String value) {

        parameters.put(key, value);
    }

    /**
     * Empties the parameter Hashmap
     */
    public void clearParameter() {

        parameters.clear();
    }

    private String encodeDataForSending(final HashMap<String, String> parameters) throws UnsupportedEncodingException {

        StringBuilder result = new StringBuilder();
        // True only until the first pair is written, so "&" goes between pairs and never in front;
        // two pairs give "a=1&b=2". HashMap fixes no order, so the pairs may appear in any order.
        boolean addSeparator = true;

        for (Map.Entry<String, String> currentParameter : parameters.entrySet()) {

            if (addSeparator) {

                addSeparator = false;

            } else {

                result.append("&");
            }

            result.append(URLEncoder.encode(currentParameter.getKey(), "UTF-8"));

            result.append("=");

            switch (connectionCodingSending) {

                case CONNECTION_CODING_BINARY:

                    result.append(URLEncoder.encode(currentParameter.getValue(), "UTF-8"));

                    break;

                case CONNECTION_CODING_RS4:

                    // Passes the value through Rc4.getEncodedString and Base64-encodes the bytes
                    // of that string. The result is then URL-encoded, because Base64 output can
                    // hold "+", "/", "=" and, with Base64.DEFAULT, line breaks.
                    result.append(URLEncoder.encode(Base64.encodeToString(Rc4.getEncodedString(currentParameter.getValue()).getBytes(), Base64.DEFAULT), "UTF-8"));

                    break;

                case CONNECTION_CODING_AES:

                    try {

                        // The AESCrypto output is appended as returned; if that call throws, the
                        // exception message takes the place of the value.
                        result.append(AESCrypto.getEncodedString(currentParameter.getValue()));

                    } catch (Exception e) {

                        result.append(e.getMessage());
                    }

                    break;
            }
        }

        return result.toString();
    }

    /**
     * Reverses the receiving coding on the server answer; the binary coding returns the answer
     * untouched.
     */
    private String decodeDataForSending(final String data) {

        switch (connectionCodingReceiving) {

            case CONNECTION_CODING_BINARY:
                return data;

            case CONNECTION_CODING_RS4:

                // The answer is Base64 text; its decoded bytes, read as a string, are passed to
                // Rc4.getDecodedString.
                byte[] bytes = Base64.decode(data, Base64.DEFAULT);

                final String decodedString = Rc4.getDecodedString(new String(bytes));

                // Strips a short prefix that ends at the first "|", but only when that bar is
                // among the first ten characters and something follows it. For "3|INSERT_OK", pos
                // becomes 2 and the result is "INSERT_OK". "abc|" has nothing after the bar and is
                // returned whole, as is any string whose first bar is at index 10 or later.
                if (decodedString.contains("|")) {

                    int pos = decodedString.indexOf("|");

                    if (pos > -1 && pos < 10) {

                        pos = pos + 1;

                        if (pos  < decodedString.length()) {

                            return decodedString.substring(pos);
                        }
                    }
                }

                return decodedString;

            case CONNECTION_CODING_AES:

                try {

                    return AESCrypto.getDecodedString(data);

                } catch (Exception e) {

                    return e.getMessage();
                }
        };

        // Reached only for a receiving coding that matches no case.
        return "";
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
            httpURLConnection.setReadTimeout(getReadTimeout());

            // set timeout for connection
            httpURLConnection.setConnectTimeout(getConnectTimeout());

            // set HTTP method to POST
            httpURLConnection.setRequestMethod("POST");

            // Allow Inputs & Outputs
            httpURLConnection.setDoInput(true);
            // Output must be enabled before getOutputStream is called, or the body cannot be
            // written.
            httpURLConnection.setDoOutput(true);

            // open output stream
            OutputStream outputStream = httpURLConnection.getOutputStream();

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(encodeDataForSending(parameters));
            bufferedWriter.flush();
            // The body is written and closed before getResponseCode, which completes the request
            // and waits for the answer.
            bufferedWriter.close();

            outputStream.close();

            // get response
            int responseCode = httpURLConnection.getResponseCode();

            // Any status other than 200 becomes an exception that the catch block returns as a
            // failure.
            if (responseCode != HttpURLConnection.HTTP_OK) {

                httpURLConnection.disconnect();

                throw new Exception("HTTP Error, code: " + responseCode);
            }

            String inputLine;
            String result = "";

            BufferedReader in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

            // readLine drops line breaks, so a multi-line answer is joined into one string; "a\nb"
            // becomes "ab".
            while ((inputLine = in.readLine()) != null) {

                result += inputLine;
            }

            httpURLConnection.disconnect();

            return result;

        } catch (final Exception e) {

            if (httpURLConnection != null) {

                httpURLConnection.disconnect();
            }

            return e;
        }
    }

    @Override
    protected void onPostExecute(final Object object) {

        // Runs the inherited OnPostExecuteListener first, with the raw, undecoded string or
        // exception.
        super.onPostExecute(object);

        if (onNetworkConnectionEventListener != null) {

            if (object instanceof String) {

                try {

                    String answer = decodeDataForSending((String) object);

                    // SERVER_ANSWER_OK_ENTRY_EXISTS also contains SERVER_ANSWER_OK, so it lands
                    // here; "INSERT_NOT_OK" does not contain "INSERT_OK" and needs the next check.
                    if (answer.contains(SERVER_ANSWER_OK)) {

                        onNetworkConnectionEventListener.onNetworkConnectionFinishedEvent(processID, answer);

                    } else if (answer.contains(SERVER_ANSWER_NOT_OK)) {

                        onNetworkConnectionEventListener.onNetworkConnectionFinishedEvent(processID, answer);

                    } else {

                        // The message carries the raw received string, not the decoded answer.
                        onNetworkConnectionEventListener.onNetworkConnectionFailEvent(processID, new Exception("Server answer is not OK! \n" + object.toString()));
                    }

                } catch (Exception e) {

                    // Catches failures while decoding, such as malformed Base64, which
                    // Base64.decode rejects with an IllegalArgumentException, and appends the raw
                    // answer to the message.
                    onNetworkConnectionEventListener.onNetworkConnectionFailEvent(processID, new Exception(e.getMessage() + " \n" + object.toString()));
                }

            } else if (object instanceof Exception) {

                onNetworkConnectionEventListener.onNetworkConnectionFailEvent(processID, (Exception) object);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Static Methods
    ////////////////////////////////////////////////////////////////////////////////

    public static ArrayList<String> getParesedDataFromString(final String input, final String separator, final String startTag, final String stopTag) {

        // Stays null when input is null, lacks either tag, or the enclosed text splits into
        // nothing.
        ArrayList<String> arrayList = null;

        if (input != null && input.contains(startTag) && input.contains(stopTag)) {

            // Takes the text after the first startTag and cuts it at the first stopTag that
            // follows; "x<rsSet>a;b</rsSet>" with separator ";" yields ["a", "b"].
            String dataSet = input.substring(input.indexOf(startTag) + startTag.length());

            dataSet = dataSet.substring(0, dataSet.indexOf(stopTag));

            // String.split treats separator as a regular expression and drops trailing empty
            // strings, so a body of only separators, such as ";;", gives an empty array and null
            // is returned. An empty body gives one empty element.
            String[] split = dataSet.split(separator);

            if (split.length > 0) {

                arrayList = new ArrayList<String>(Arrays.asList(split));
            }
        }

        return arrayList;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Getter / Setter
    ////////////////////////////////////////////////////////////////////////////////

    public int getConnectionCodingReceiving() {

        return connectionCodingReceiving;
    }

    public int getConnectionCodingSending() {

        return connectionCodingSending;
    }
}

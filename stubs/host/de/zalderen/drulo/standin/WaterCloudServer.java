package de.zalderen.drulo.standin;

import android.util.Base64;

import de.zalderen.fast_connections.model.WaterCloudAccount;
import de.zalderen.fast_connections.model.crypto.AESCrypto;
import de.zalderen.fast_connections.model.crypto.Rc4;

import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the WaterCloud server's device validation script
 * (POST http://{hostName}{hostPath}/{testScript}.php, body "param=..."), served by
 * {@link LocalHttpServer}. It decodes the parameter with the project's own Rc4 / AESCrypto
 * classes (coding 68 AES, 34 RC4 + Base64, 17 URL-encoded plain text), reads
 * "superUserID|userID|deviceID|deviceName|epochMillis" and answers in the same coding with
 * INSERT_OK / INSERT_NOT_OK and "&lt;rsSet&gt;CODE|deviceID&lt;/rsSet&gt;":
 * 0 server error, 1 registered now, 2 already registered to this user, 3 device of another user.
 * It also makes the account texts the QR codes carry (RC4 form and AES form).
 */
public class WaterCloudServer {

    public static final String HOST_PATH = "/watercloud";
    /** Validation script of RC4 accounts (the AES form always uses validateConnection_AES). */
    public static final String RC4_TEST_SCRIPT = "validateConnection";
    public static final String RC4_INSERT_SCRIPT = "insertData";

    private final LocalHttpServer http;
    private final Map<String, Integer> deviceOwners = new ConcurrentHashMap<>();
    private volatile boolean serverError;

    public WaterCloudServer(LocalHttpServer http) {
        this.http = http;
        http.route(HOST_PATH + "/" + RC4_TEST_SCRIPT + ".php", this::validate);
        http.route(HOST_PATH + "/" + WaterCloudAccount.DEFAULT_AES_VALIDATE_CONNECTION_SCRIPT + ".php", this::validate);
    }

    /** The host name an account carries: this server on 127.0.0.1. */
    public String getHostName() {
        return http.getHost();
    }

    /** Registers a device to a user, as if done earlier (e.g. by another user's phone). */
    public void registerDevice(String deviceID, int userID) {
        deviceOwners.put(deviceID.toUpperCase(), userID);
    }

    /** The user a device is registered to, or null. */
    public Integer getDeviceOwner(String deviceID) {
        return deviceOwners.get(deviceID.toUpperCase());
    }

    /** While set, every validation answers code 0 (the server could not process the data). */
    public void setServerError(boolean serverError) {
        this.serverError = serverError;
    }

    /** QR text of an account in the RC4 form (8 fields, device ID first). */
    public String rc4AccountCode(String deviceID, int superUserID, int userID) {
        return Rc4.getEncodedString("<rsSet>" + deviceID + "|" + superUserID + "|" + userID + "|"
                + RC4_INSERT_SCRIPT + "|" + RC4_TEST_SCRIPT + "|" + HOST_PATH + "|" + getHostName()
                + "|127.0.0.1</rsSet>");
    }

    /** QR text of an account in the AES form (6 fields, integer marker first). */
    public String aesAccountCode(String deviceID, int superUserID, int userID) throws Exception {
        return AESCrypto.getEncodedString("<rsSet>1|" + deviceID + "|" + superUserID + "|" + userID + "|"
                + HOST_PATH + "|" + getHostName() + "</rsSet>");
    }

    private LocalHttpServer.Response validate(LocalHttpServer.Request request) throws Exception {
        String body = request.bodyText();
        int start = body.indexOf("param=");
        if (start < 0) return LocalHttpServer.Response.status(400);
        String value = body.substring(start + "param=".length());

        // Tries each coding; the first one giving a well-formed parameter is the account's.
        int[] codings = {68, 34, 17};
        for (int coding : codings) {
            String plain;
            try {
                plain = decode(value, coding);
            } catch (Exception e) {
                continue;
            }
            if (plain != null && plain.matches("\\d+\\|\\d+\\|[^|]+\\|[^|]*\\|\\d+")) {
                return LocalHttpServer.Response.text(encode(answer(plain.split("\\|")), coding));
            }
        }
        return LocalHttpServer.Response.status(400);
    }

    private String answer(String[] fields) {
        int userID = Integer.parseInt(fields[1]);
        String deviceID = fields[2];
        if (serverError) {
            return "INSERT_NOT_OK<rsSet>0|" + deviceID + "</rsSet>";
        }
        Integer owner = deviceOwners.putIfAbsent(deviceID.toUpperCase(), userID);
        if (owner == null) {
            return "INSERT_OK<rsSet>1|" + deviceID + "</rsSet>";
        } else if (owner == userID) {
            return "INSERT_OK_ENTRY_EXISTS<rsSet>2|" + deviceID + "</rsSet>";
        }
        return "INSERT_NOT_OK<rsSet>3|" + deviceID + "</rsSet>";
    }

    private static String decode(String value, int coding) throws Exception {
        switch (coding) {
            case 68:
                return AESCrypto.getDecodedString(value);
            case 34:
                byte[] bytes = Base64.decode(URLDecoder.decode(value, "UTF-8"), Base64.DEFAULT);
                String decoded = Rc4.getDecodedString(new String(bytes));
                // Rc4.getEncodedString puts 4 random characters and "|" in front.
                return decoded.length() > 5 ? decoded.substring(5) : null;
            default:
                return URLDecoder.decode(value, "UTF-8");
        }
    }

    private static String encode(String answer, int coding) throws Exception {
        switch (coding) {
            case 68:
                return AESCrypto.getEncodedString(answer);
            case 34:
                return Base64.encodeToString(Rc4.getEncodedString(answer).getBytes(), Base64.DEFAULT);
            default:
                return answer;
        }
    }
}

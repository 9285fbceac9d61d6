package de.zalderen.fast_connections.view.camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The ZXing hints the camera views decode with: QR codes only.
 */
public class MultiFormatReaderConfiguration {

    private static MultiFormatReaderConfiguration instance;

    private final Map<DecodeHintType, Object> readerConfiguration;

    public static synchronized MultiFormatReaderConfiguration getInstance() {
        if (instance == null) {
            instance = new MultiFormatReaderConfiguration();
        }
        return instance;
    }

    private MultiFormatReaderConfiguration() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // The RC4 account text carries one byte per character, so bytes map 1:1 to characters.
        hints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
        readerConfiguration = Collections.unmodifiableMap(hints);
    }

    public Map<DecodeHintType, Object> getReaderConfiguration() {
        return readerConfiguration;
    }
}

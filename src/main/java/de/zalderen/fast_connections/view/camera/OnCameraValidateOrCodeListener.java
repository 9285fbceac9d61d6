package de.zalderen.fast_connections.view.camera;

/**
 * Receives the text of a code the camera view has read.
 */
public interface OnCameraValidateOrCodeListener {

    /**
     * Called on the UI thread with the decoded text. The view has stopped decoding until its
     * preview is started again.
     */
    void onQrCodeReaded(String codeString);
}

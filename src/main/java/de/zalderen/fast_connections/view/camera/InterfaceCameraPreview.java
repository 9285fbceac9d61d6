package de.zalderen.fast_connections.view.camera;

/**
 * A camera view whose preview can be paused while a read code is processed and resumed
 * afterwards.
 */
public interface InterfaceCameraPreview {

    /**
     * Resumes the preview and the code recognition.
     */
    void startPreview() throws Exception;

    /**
     * Pauses the preview; no code is reported until startPreview is called again.
     */
    void stopPreview();
}

/*
 * Declares an empty class, marked deprecated and targeting API level 21.
 */
package de.zalderen.fast_connections.view.camera;

import android.annotation.TargetApi;

@Deprecated
@TargetApi(21)
public class CameraView2 {
}

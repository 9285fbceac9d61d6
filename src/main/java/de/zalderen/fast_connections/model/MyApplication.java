/*
 * Stores the running application object in a static field when it is created, so the static
 * helpers can reach a context without one being passed in; none of them works before onCreate has
 * run. Measurement and media folders live under the internal files directory and are kept in
 * fields. Email and image folders are resolved under a cache directory. Clearing a folder deletes
 * it with all its contents and then resolves it again, which recreates it empty. getDeviceID
 * builds a colon-separated identifier from a DRM device ID, the Android ID or build strings, in
 * that order of preference.
 */
package de.zalderen.fast_connections.model;

import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.media.MediaDrm;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

public class MyApplication extends MultiDexApplication {
	private static MyApplication instance;

	@Override
	public void onCreate() {
		// Every static helper builds its context from this field.
		instance = this;
		super.onCreate();
	}

	private static final String EMAILS_FOLDER = "emails";
	private static final String MEASUREMENT_FOLDER = "measurements";
	private static final String MEDIA_FOLDER = "media";
    private static final String IMAGE_FOLDER = "images";

    private static File emailFolder;
    private static File measurementFolder;

    private static File mediaFolder;

    private static File imageFolder;

    @Nullable
    public static File getEmailFolder() {
        // getCacheFolder never writes to the field passed here, so the path is resolved and
        // checked on disk on each call.
        return getCacheFolder(emailFolder, EMAILS_FOLDER);
    }

    public static void clearEmailFolder() {
        clearCacheFolder(emailFolder, EMAILS_FOLDER);
    }

    @Nullable
    public static File getImageFolder() {
        return getCacheFolder(imageFolder, IMAGE_FOLDER);
    }

    public static void clearImageFolder() {
        clearCacheFolder(imageFolder, IMAGE_FOLDER);
    }

    @Nullable
	public static File getMeasurementFolder() {
		// The stored folder is reused only while it still exists on disk. After it is deleted, the
		// next call rebuilds the path and creates the folder again.
		if (measurementFolder != null && measurementFolder.exists()) {
			return measurementFolder;
		} else {
			ContextWrapper cw = new ContextWrapper(instance);
			String rootName = cw.getFilesDir().getPath();
			String folderName = rootName + File.separator + MEASUREMENT_FOLDER;
			File newFolder = new File(folderName);
			if (!newFolder.exists()) {
				// mkdir creates only the last level, which the existing files directory allows. On
				// failure the field is reset and null returned, so callers must handle null.
				if (newFolder.mkdir()) {
					measurementFolder = newFolder;
					return measurementFolder;
				} else {
					measurementFolder = null;
					return null;
				}
			} else {
				measurementFolder = newFolder;
				return measurementFolder;
			}
		}
	}

	@Nullable
	public static File getMediaFolder() {
		if (mediaFolder != null && mediaFolder.exists()) {
			return mediaFolder;
		} else {
			ContextWrapper cw = new ContextWrapper(instance);
			String rootName = cw.getFilesDir().getPath();
			String folderName = rootName + File.separator + MEDIA_FOLDER;
			File newFolder = new File(folderName);
			if (!newFolder.exists()) {
				if (newFolder.mkdir()) {
					mediaFolder = newFolder;
					return mediaFolder;
				} else {
					mediaFolder = null;
					return null;
				}
			} else {
				mediaFolder = newFolder;
				return mediaFolder;
			}
		}
	}

	public static void clearMeasurementFolder() {
		File folder = getMeasurementFolder();
		if (folder != null) {
			deleteRecursive(folder);
			// deleteRecursive also removes the folder itself. The field still points at the
			// deleted folder, so its exists check fails and this call recreates the folder empty.
			getMeasurementFolder(); // ReCreate the folder
		}
	}

	public static void clearMediaFolder() {
		File folder = getMediaFolder();
		if (folder != null) {
			deleteRecursive(folder);
			getMediaFolder(); // ReCreate the folder
		}
	}

	/**
	 * Builds the path directly and does not create the folder. Returns true when the file is
	 * absent or was deleted, and false for a directory or a failed delete.
	 */
	public static boolean deleteMeasurementFile(String pFileName) {
        ContextWrapper cw = new ContextWrapper(instance);
        String rootName = cw.getFilesDir().getPath();
        String filePath = rootName + File.separator + MEASUREMENT_FOLDER + File.separator + pFileName;
        File file = new File(filePath);
        return (!file.exists() || (file.isFile() && file.delete()));
    }

    public static boolean deleteMediaFile(String pFileName) {
        ContextWrapper cw = new ContextWrapper(instance);
        String rootName = cw.getFilesDir().getPath();
        String filePath = rootName + File.separator + MEDIA_FOLDER + File.separator + pFileName;
        File file = new File(filePath);
        return (!file.exists() || (file.isFile() && file.delete()));
    }

	@Nullable
    public static PackageInfo getPackageInfo() {
	    try {
            // Any exception during the lookup yields null.
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDeviceID() {
        // API 18 and newer try the DRM device ID first; older versions go straight to the Android
        // ID.
        if (android.os.Build.VERSION.SDK_INT >= 18) {
            byte[] deviceUniqueIdentifier = null;
            try {
                UUID widevineUuid = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
                MediaDrm mediaDrm = new MediaDrm(widevineUuid);
                MediaDrm mediaDrm1 = null;
                byte[] serverProvided;
                try {
                    mediaDrm1 = new MediaDrm(widevineUuid);
                    // Both objects are released in the finally block even when this query throws;
                    // the exception then reaches the outer catch.
                    serverProvided = mediaDrm1.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                } finally {
                    mediaDrm.release();
                    if (mediaDrm1 != null) {
                        mediaDrm1.release();
                    }
                }
                // Only the last 12 bytes are kept. An array of 12 bytes or fewer leaves the
                // identifier null, so the code falls through to the Android ID.
                if (serverProvided.length > 12) {
                    deviceUniqueIdentifier = Arrays.copyOfRange(serverProvided, serverProvided.length - 12, serverProvided.length);
                }
            } catch (Exception e) {
                // Fallback on Android ID if unique ID does not exist on device.
            }

            if (deviceUniqueIdentifier != null) {
                for (int index = 0; index < deviceUniqueIdentifier.length; index++) {
                    // Maps each byte to an ASCII digit. The remainder by 10 can be negative, so
                    // its absolute value is taken before adding 48: byte -17 gives -7, then 7,
                    // then the character '7'.
                    deviceUniqueIdentifier[index] =  (byte) ((Math.abs(deviceUniqueIdentifier[index] % 10) + 48));
                }
                String deviceID = new String(deviceUniqueIdentifier);
                // Every insert index is computed from the original length and they run from
                // highest to lowest, so earlier colons never shift later positions. Twelve digits
                // become six pairs in the shape dd:dd:dd:dd:dd:dd, 17 characters.
                deviceID = new StringBuilder(deviceID)
                        .insert(deviceID.length() - 2, ":")
                        .insert(deviceID.length() - 4, ":")
                        .insert(deviceID.length() - 6, ":")
                        .insert(deviceID.length() - 8, ":")
                        .insert(deviceID.length() - 10, ":")
                        .toString();
                // Keeps the last 17 characters, that is six pairs. For 12 digits nothing is cut.
                if (deviceID.length() > 17) {
                    int index = deviceID.length() - 17;
                    deviceID = deviceID.substring(index);
                }
                return deviceID;
            } else {
                // Use Android ID
                String deviceID = android.provider.Settings.Secure.getString(
                        instance.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID
                );
                if ((deviceID != null) && !deviceID.trim().equals("")) {
                    // With a 16-character ID, colons go before positions 14, 12, 10, 8 and 6,
                    // giving 21 characters. The trim below keeps the last 17, so the first four
                    // characters are dropped.
                    deviceID = new StringBuilder(deviceID)
                            .insert(deviceID.length() - 2, ":")
                            .insert(deviceID.length() - 4, ":")
                            .insert(deviceID.length() - 6, ":")
                            .insert(deviceID.length() - 8, ":")
                            .insert(deviceID.length() - 10, ":")
                            .toString();
                    if (deviceID.length() > 17) {
                        int index = deviceID.length() - 17;
                        deviceID = deviceID.substring(index);
                    }
                    return deviceID;
                }
            }
        } else {
            // Use Android ID
            String deviceID = Settings.Secure.getString(
                    instance.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );

            if ((deviceID != null) && !deviceID.trim().equals("")) {
                deviceID = new StringBuilder(deviceID)
                        .insert(deviceID.length() - 2, ":")
                        .insert(deviceID.length() - 4, ":")
                        .insert(deviceID.length() - 6, ":")
                        .insert(deviceID.length() - 8, ":")
                        .insert(deviceID.length() - 10, ":")
                        .toString();
                if (deviceID.length() > 17) {
                    int index = deviceID.length() - 17;
                    deviceID = deviceID.substring(index);
                }
                return deviceID;
            }
        }
        // Use String of a couple of system informations as device id
        String deviceID = "FA:0";
        // Reached only when neither a DRM ID nor a non-blank Android ID is available. Each digit
        // is a build string length modulo 10, giving the 17-character form FA:0d:0d:0d:dd:dd like
        // the other paths.
        deviceID += "" + android.os.Build.BOARD.length() % 10 + ":0";
        deviceID += "" + android.os.Build.BRAND.length() % 10 + ":0";
        deviceID += "" + android.os.Build.CPU_ABI.length() % 10 + ":";
        deviceID += "" + android.os.Build.DEVICE.length() % 10;
        deviceID += "" + android.os.Build.MANUFACTURER.length() % 10 + ":";
        deviceID += "" + android.os.Build.MODEL.length() % 10;
        deviceID += "" + android.os.Build.PRODUCT.length() % 10;
        return deviceID;
    }

	/**
	 * Recursive delete to remove a folder.
	 *
	 * @param pFileOrDirectory The file or directory to be deleted.
	 */
    private static void deleteRecursive(@NonNull File pFileOrDirectory) {
		if (pFileOrDirectory.isDirectory()) {
			// Children are removed first because File.delete fails on a directory that still has
			// contents. The result of each delete is not checked.
			for (File child : pFileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
		}
		pFileOrDirectory.delete();
	}

	@Nullable
	private static File getCacheFolder(final File pCurrentFolder, @NonNull final String pFolderName)
	{
		// A folder resolved below is returned but not stored, so reuse happens only when the
		// caller passes an existing folder.
		if (pCurrentFolder != null && pCurrentFolder.exists()) {
			return pCurrentFolder;
		} else {
			ContextWrapper cw = new ContextWrapper(instance);
			String rootName = cw.getCacheDir().getPath();
			// The external cache directory is used when storage is mounted and the directory is
			// available; otherwise the internal cache directory stays the root.
			String externalStorageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
				ContextWrapper cw2 = new ContextWrapper(instance);
				File externalCacheDir = cw2.getExternalCacheDir();
				if (externalCacheDir != null) {
					rootName = externalCacheDir.getPath();
				}
			}
			String folderName = rootName + File.separator + pFolderName;
			File newFolder = new File(folderName);
			if (!newFolder.exists()) {
				// mkdirs also creates missing parent directories; null is returned when creation
				// fails.
				if (newFolder.mkdirs()) {
					return newFolder;
				} else {
					return null;
				}
			} else {
				return newFolder;
			}
		}
	}

	/**
	 * Recursive clear a cache folder
	 *
	 * @param pCurrentFolder The current folder.
	 * @param pFolderName The folder name.
	 */
	private static void clearCacheFolder(final File pCurrentFolder, @NonNull final String pFolderName) {
		File folder = getCacheFolder(pCurrentFolder, pFolderName);
		if (folder != null) {
			deleteRecursive(folder);
			// Resolving again after the delete finds no folder on disk, so getCacheFolder creates
			// it empty.
			getCacheFolder(pCurrentFolder, pFolderName); // ReCreate the folder
		}
	}
}

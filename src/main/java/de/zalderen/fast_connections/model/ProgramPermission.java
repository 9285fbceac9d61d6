package de.zalderen.fast_connections.model;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Hilfsklasse für Berechtigungen und Hardwareeigenschaften des Gerätes.
 */
public class ProgramPermission {

	
	/** Permissionsidentifiers */
	public static final int PERMS_REQUEST_CODE_STORAGE = 200;
	/**
	 * These request codes derive from the storage code, giving 200, 220, 230 and 240. Results come
	 * back to the activity's onRequestPermissionsResult with these codes, so the codes must stay
	 * distinct.
	 */
	public static final int PERMS_REQUEST_CODE_CAMERA = PERMS_REQUEST_CODE_STORAGE + 20;
	public static final int PERMS_REQUEST_CODE_READ_CONTACTS = PERMS_REQUEST_CODE_CAMERA + 10;
	public static final int PERMS_REQUEST_CODE_LOCATION = PERMS_REQUEST_CODE_READ_CONTACTS + 10;
	
	
	private Activity activity;
	
	private boolean bluetoothSupported;
	private boolean cameraSupported;
	private boolean locationSupported;
	private boolean ethernetSupported;
	private boolean wifiSupported;
	
	
	/**
	 * Konstruktor.
	 * @param activity Activity
	 */
	public ProgramPermission(@NonNull Activity activity) {
		
		this.activity = activity;
		// Hardware features are read once here, and the getters return these cached flags. If
		// getPackageManager returns null, every flag stays false.
		this.readSystemSettings(this.activity.getPackageManager());
	}

	
	/**
	 * Liefert, ob das Android Version required API (>= M) verwendet.
	 * @return Boolean.
	 */
	private boolean isRightAndroidVersion(){
		
		// From API 23 (M), dangerous permissions are granted at runtime. Below that they come with
		// the install, so the request and has methods treat them as granted.
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
	}
	
	/**
	 * Liest die Systemeinstellungen des Geräts, um zu bestimmen, ob Bluetooth, Wifi, oder Kamera hardware verfügbar sind.
	 * @param pm Der PackageManager
	 */
	private void readSystemSettings(PackageManager pm) {
		
		// Untersucht die Systemeigenschaften des Smartphones.
		if (pm != null) {
			
			// Soll Bluetooth unterstützt werden
			this.bluetoothSupported = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);

			
			// Soll die Kamera verwendet werden
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
				// FEATURE_CAMERA_ANY exists only from API 17. Older versions check FEATURE_CAMERA
				// instead, which covers only a rear-facing camera.
				this.cameraSupported = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
			} else {
				this.cameraSupported = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
			}

			// Soll der Standort unterstützt werden
			this.locationSupported = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION);

			// Soll die Ethernet benutzt werden
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				// FEATURE_ETHERNET exists only from API 24; below that, ethernetSupported stays
				// false.
				this.ethernetSupported = pm.hasSystemFeature(PackageManager.FEATURE_ETHERNET);
			}

			// Soll Wifi unterstützt werden
			this.wifiSupported = pm.hasSystemFeature(PackageManager.FEATURE_WIFI);
		}
	}
	
	/**
	 * Behelfsmethode, welches das Anforderung aktiviert, um den Permissionsfensterdialog zu öffnen.
	 * @return Boolean
	 */
	public boolean requestStoragePermissions() {
		
		if (this.isRightAndroidVersion()) {
			
			String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
			// Wenn nicht ersten mal gefragt wird, dann beenden.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) || 
				ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				// A rationale is due when the user has denied the permission before. In that case
				// no dialog opens, and false tells the caller to explain the need or to use
				// openApplicationSettings. On the first request, and after "don't ask again", the
				// rationale check is false and the request is sent.
				return false;
			}
			// The result arrives asynchronously. Returning true only means the dialog was
			// requested, not that the permission was granted.
			ActivityCompat.requestPermissions(this.activity, storagePermissions, PERMS_REQUEST_CODE_STORAGE);
		}
		
		return true;
	}
	
	/**
	 * Anforderung um den Permissionsfensterdialog zu öffnen.
	 * @return Boolean
	 */
	public boolean requestCameraPermissions() {
		
		if (this.isRightAndroidVersion()) {

			String[] cameraPermissions = {Manifest.permission.CAMERA};

			// Wenn nicht ersten mal gefragt wird, dann beenden.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.CAMERA)) {
				return false;
			}

			ActivityCompat.requestPermissions(this.activity, cameraPermissions, PERMS_REQUEST_CODE_CAMERA);

			return true;
		}
		
		return true;
	}
	
	
	/**
	 * Anforderung um den Permissionsfensterdialog zu öffnen.
	 * @return Boolean
	 */
	public boolean requestReadContactsPermissions() {
		
		if (this.isRightAndroidVersion()) {

			String[] contactsPermissions = {Manifest.permission.READ_CONTACTS};

			// Wenn nicht ersten mal gefragt wird, dann beenden.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.READ_CONTACTS)) {
				return false;
			}

			ActivityCompat.requestPermissions(this.activity, contactsPermissions, PERMS_REQUEST_CODE_READ_CONTACTS);

			return true;
		}
		
		return true;
	}
	
	/**
	 * Fordert das Standortpermissions an.
	 * @return Boolean ( True = Anforderung gesendet oder nicht nötig, False = Begründung sollte angezeigt werden)
	 */
	public boolean requestLocationPermissions() {

		if (this.isRightAndroidVersion()) {

			String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

			if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.ACCESS_FINE_LOCATION) || 
				ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				return false;
			}
			
			ActivityCompat.requestPermissions(this.activity, locationPermissions, PERMS_REQUEST_CODE_LOCATION);
		}
		
		return true;
	}

	public boolean isBluetoothSupported() {
		return bluetoothSupported;
	}

	public boolean isCameraSupported() {
		return cameraSupported;
	}

	public boolean isEthernetSupported() {
		return ethernetSupported;
	}

	public boolean isLocationSupported() {
		return locationSupported;
	}

	public boolean isWifiSupported() {
		return wifiSupported;
	}
	
	/**
	 * Liefert die Information, ob die App die Permission zum Lesen der Kontaktdaten existiert.
	 * @return Boolean TRUE, wenn Permission zum Lesen der Kontakdaten existiert.
	 */
	public boolean hasReadContactPermission(){
		
		if (this.isRightAndroidVersion()) {
			return ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
		}
		
		return true;
	}
	
	/**
	 * Liefert die Information, ob die App die Permission zum Lesen von Daten aus dem Dateisystem oder
	 * Schreiben auf dem Dateisystem existiert.
	 * @return Boolean TRUE, wenn Permission zum Lesen und Schreiben im Dateisystem existiert
	 */
	public boolean hasStoragePermission() {
		
		if (this.isRightAndroidVersion()) {
			// Only WRITE_EXTERNAL_STORAGE is checked, although both storage permissions are
			// requested together.
			return ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		}
		
		return true;
	}
	
	
	/**
	 * Liefert die Information, ob die Anwendung die Berechtigung besitzt Videos und Bilder aufzunehmen.
	 * @return Boolean TRUE, wenn Permission zum Aufnehmen von Bildern und Videos existiert
	 */
	public boolean hasCameraPermission() {
		
		if (this.isRightAndroidVersion()) {
			return ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		}
		
		return true;
	}

	
	
	/**
	 * Liefert die Information, ob die Anwendung die Berechtigung besitzt die Standortangaben des Nutzers zu lesen.
	 * @return Boolean TRUE, wenn Permission zum Lesen der Standortangaben existiert
	 */
	public boolean hasLocationPermission() {
		
		if (this.isRightAndroidVersion()) {
			// Only fine location is checked, so a grant of coarse location alone counts as not
			// granted.
			return ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		}
		
		return true;
	}
	
	/**
	 * Behelfsmethode, welches die zuständige Systemeinstellungen(Applicationseinstellungen) öffnet
	 */
	public void openApplicationSettings() {
	
		if (this.isRightAndroidVersion()) {
			
			// A failure to open the settings screen is ignored, and below API 23 nothing opens.
			try {

				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// NEW_TASK lets the settings screen start outside the app's task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.fromParts("package", this.activity.getPackageName(), null);
				intent.setData(uri);
				this.activity.startActivity(intent);
			} catch (Exception ex) {

			}
		}
	}
}

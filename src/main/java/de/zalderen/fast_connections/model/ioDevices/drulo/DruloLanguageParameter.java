package de.zalderen.fast_connections.model.ioDevices.drulo;

import android.support.annotation.NonNull;

/**
 * class to handle language parameters. The drulo device can handle a number of languages and it also has a currently active language.
 */
public class DruloLanguageParameter {
    int[] installedLanguages;
    int activeLanguage;

    /**
     * Class constructor
     * @param installedLanguages list of the installed languages on the device
     * @param activeLanguage the currently active language on the device
     */
    public DruloLanguageParameter(@NonNull int[] installedLanguages, int activeLanguage) {
        // The array is kept by reference, and getInstalledLanguages returns that same array, so
        // changes made by the caller show through here.
        this.installedLanguages = installedLanguages;
        this.activeLanguage = activeLanguage;
    }

    /**
     * get the installed languages
     * @return installed languages as list
     */
    public int[] getInstalledLanguages() {
        return installedLanguages;
    }

    /**
     * get the active (currently used) language
     * @return active language
     */
    public int getActiveLanguage() {
        return activeLanguage;
    }
}

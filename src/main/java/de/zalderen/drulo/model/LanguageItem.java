/*
 * Pairs a language's display name with an index and a resource id; toString returns the name, so
 * any widget that draws items through toString shows it.
 */
package de.zalderen.drulo.model;

public class LanguageItem {

    private String languageName;
    private int recourseID;
    private int languageIndex;

    /**
     * The arguments are ordered name, index, resource id, which is not the order the fields are
     * declared in.
     */
    public LanguageItem(String languageName, int languageIndex, int recourseID) {
        this.languageName = languageName;
        this.languageIndex = languageIndex;
        this.recourseID = recourseID;
    }

    public int getRecourseID() {
        return recourseID;
    }

    public int getLanguageIndex() {
        return languageIndex;
    }

    @Override
    public String toString() {
        return languageName;
    }
}

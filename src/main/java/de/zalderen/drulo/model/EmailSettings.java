/*
 * Holds e-mail addresses, a subject and two flags for an Excel and a PDF attachment, and carries
 * them between components as a Parcelable. The parcel holds an address count, the addresses, the
 * subject and then both flags in one boolean array. writeToParcel and readFromParcel use this same
 * order, so they must always change together.
 */
package de.zalderen.drulo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public class EmailSettings implements Parcelable {

    @Nullable
    private String[] emailAddresses;
    @Nullable
    private String emailSubject;
    private boolean createExcel, createPDF;

    public EmailSettings(String[] emailAddresses, String emailSubject, boolean createExcel, boolean createPDF) {
        this.emailAddresses = emailAddresses;
        this.emailSubject = emailSubject;
        this.createExcel = createExcel;
        this.createPDF = createPDF;
    }

    @Nullable
    public String[] getEmailAddresses() {
        return emailAddresses;
    }

    @Nullable
    public String getEmailSubject() {
        return emailSubject;
    }

    public boolean isCreateExcel() {
        return createExcel;
    }

    public boolean isCreatePDF() {
        return createPDF;
    }

    public EmailSettings(Parcel parcel) {

        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // the array is only written when readFromParcel will read it back
        if (emailAddresses != null && emailAddresses.length > 0) {
            // The count lets the reader allocate an array of the right size before readStringArray
            // fills it.
            dest.writeInt(emailAddresses.length);
            dest.writeStringArray(emailAddresses);
        } else {
            // A null array and an empty array are both written as 0, so either one comes back as
            // null.
            dest.writeInt(0);
        }

        dest.writeString(emailSubject);
        // The reader expects exactly two booleans, in the order createExcel, createPDF.
        dest.writeBooleanArray(new boolean[]{createExcel, createPDF});
    }

    public void readFromParcel(Parcel src) {
        int length = src.readInt();
        // With a count of 0 nothing else is read for the addresses, and emailAddresses stays null.
        if (length > 0) {
            emailAddresses = new String[length];
            src.readStringArray(emailAddresses);
        }

        emailSubject = src.readString();

        boolean[] tmpArray = new boolean[2];
        src.readBooleanArray(tmpArray);
        createExcel = tmpArray[0];
        createPDF = tmpArray[1];
    }

    public static final Parcelable.Creator<EmailSettings> CREATOR = new Parcelable.Creator<EmailSettings>() {

        @Override
        public EmailSettings createFromParcel(Parcel source) {

            return new EmailSettings(source);
        }

        @Override
        public EmailSettings[] newArray(int size) {

            return new EmailSettings[size];
        }
    };
}

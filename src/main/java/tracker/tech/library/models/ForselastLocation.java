/*
 * Carries a user id, a name and a latitude/longitude pair that Android can pass between components
 * as a Parcel. writeToParcel writes the four values in a fixed order, and the Parcel constructor
 * reads them back in that same order. CREATOR calls that constructor to rebuild each instance.
 */
package tracker.tech.library.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ForselastLocation implements Parcelable {
    private String userId;
    private String name;
    private double longitude,latitude;

    public ForselastLocation(String id,String name, double lati, double longi){
        userId = id;
        this.name = name;
        latitude = lati;
        longitude = longi;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parcel reads are positional, so this order must match the reads in the Parcel
        // constructor. Swapping two writes would silently swap the values, for example latitude
        // and longitude.
        parcel.writeString(userId);
        parcel.writeString(name);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
    }

    protected  ForselastLocation(Parcel parcel)
    {
        userId = parcel.readString();
        name = parcel.readString();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
    }
    public static final Creator<ForselastLocation> CREATOR = new Creator<ForselastLocation>() {
        @Override
        public ForselastLocation createFromParcel(Parcel parcel) {
            return new ForselastLocation(parcel);
        }

        @Override
        public ForselastLocation[] newArray(int i) {
            return new ForselastLocation[i];
        }
    };
}

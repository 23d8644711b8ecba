/*
 * Declares lifecycle hooks for start, stop, permission results, activity results and destroy, plus
 * a Builder that creates a LocationClient from a Context, hands it an Activity and keeps
 * LocationOptions. Every lifecycle method throws a NullPointerException through throw null, and
 * build() ends in an IllegalStateException on either branch.
 */
package location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import p9.LocationCallback;
import q9.LocationOptions;
import r9.LocationClient;

public class LocationBase {

    public void onStart(){throw null;}
    public void onStop(){throw null;}
    public void onRequestPermissionsResult(int requestCode,String [] permissions,int[] grantResults){throw null;}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       throw null;
    }

    public void onDestroy(){throw  null;}
public static class Builder {

       private LocationClient locationClient;

       private LocationOptions config;

       public Builder(Context context) {
           locationClient = new LocationClient(context);
       }

       public Builder withCallback(LocationCallback callback) {
           return this;
       }

       public Builder withActivity(Activity activity){
          // The activity goes straight to the client instead of being kept in the builder.
          locationClient.setActivity(activity);
           return this;
       }

       public Builder withOptions(LocationOptions config) {
           this.config = config;
           return this;
       }


       public LocationBase build() {
           if (locationClient instanceof LocationClient) {
               throw new IllegalStateException("You must set a configuration object.");
           } else {
               throw new IllegalStateException("You must set a context to LocationManager.");
           }

       }

   }
}

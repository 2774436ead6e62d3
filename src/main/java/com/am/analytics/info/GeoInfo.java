/*
 * Reads the device's last known network location on a worker thread, reverse-geocodes it into
 * country and address fields, and stores everything as strings in a map for logging or JSON
 * export. One shared instance is handed out by getGeoInfo. A call to getLastLocation starts the
 * worker, which sets the coordinate and address fields, fills the map, then notifies the optional
 * GeoListener and releases the optional Semaphore. If a semaphore is set, the calling thread
 * blocks after starting the worker until that release, so the map can be read as soon as
 * getLastLocation returns.
 */
package com.am.analytics.info;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.am.analytics.ANLogging;
import com.am.analytics.ANStorage;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoInfo {

    private static GeoInfo geoInfo;

    private Context context;
    private Semaphore semaphore;
    private GeoListener geoListener;

    private boolean haveLastLocation;
    private String countryCode;
    private String countryName;
    private String adminArea;
    private String locality;
    private String postalCode;
    private String fullAddress;
    private double latitude;
    private double longitude;
    private float accuracy;

    /**
     * Holds the string form of every field after a worker run, keyed by the JSON names; an empty
     * string stands for an unknown value. The worker thread writes it, and print and getJSONInfo
     * read it from other threads.
     */
    private Map<String, String> map;

    private GeoInfo(Context context) {

        this.context = context;
        map = new ConcurrentHashMap<>();
    }

    /**
     * Lazy singleton: the Context given on the first call is kept, and contexts passed on later
     * calls are ignored.
     */
    public static GeoInfo getGeoInfo(Context context) {
        if (geoInfo == null) {
            geoInfo = new GeoInfo(context);
        }
        return geoInfo;
    }

    public void setGeoListener(GeoListener geoListener) {
        this.geoListener = geoListener;
    }

    public void setSemaphore(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    public GeoListener getGeoListener() {
        return geoListener;
    }

    public Semaphore getSemaphore() {
        return semaphore;
    }

    public void getLastLocation() {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    LocationManager locationManager =
                            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // Only the network provider's cached fix is read and no new fix is requested,
                    // so with no cached network location this is null and the coordinate and
                    // address fields keep their earlier values.
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (location != null) {

                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        accuracy = location.getAccuracy();

                        // Runs after latitude and longitude are stored because getGeoData
                        // reverse-geocodes from those fields.
                        getGeoData();

                        String localCountry = ANStorage.getCountry(context);

                        // A geocoded code that is missing or not two characters is replaced by the
                        // stored country. A valid code is saved only when nothing is stored yet.
                        // For example, geocoder "US" with stored "" saves "US", and geocoder null
                        // with stored "DE" gives countryCode "DE".
                        if (countryCode == null || countryCode.length() != 2) {
                            countryCode = localCountry;
                        } else if (localCountry.length() == 0) {
                            ANStorage.putCountry(context, countryCode);
                        }
                    }

                    // Set whenever the lookup finishes without an exception, even when no location
                    // was cached. An exception skips it, but the map, listener and semaphore steps
                    // below still run.
                    haveLastLocation = true;

                } catch (Exception e) {
                    ANLogging.err(e);
                }

                // A value of exactly 0.0 is treated as unknown and written as an empty string,
                // while 51.5 becomes "51.5". The string getters already turn null fields into "".
                map.put("latitude",      (getLatitude() != 0.0 ? getLatitude() + "" : ""));
                map.put("longitude",     (getLongitude() != 0.0 ? getLongitude() + "" : ""));
                map.put("accuracy",      (getAccuracy() != 0.0 ? getAccuracy() + "" : ""));
                map.put("country_code",  getCountryCode());
                map.put("country_name",  getCountryName());
                map.put("admin_area",    getAdminArea());
                map.put("postal_code",   getPostalCode());
                map.put("locality",      getLocality());
                map.put("full_address",  getFullAddress());

                if (geoListener != null) {
                    geoListener.onGotLastLocation();
                }

                // Released only after the map and listener are done, so a caller blocked in
                // acquire below sees the filled map.
                if (semaphore != null) {
                    semaphore.release();
                }
            }
        }, "GetLastLocationThread");

        thread.start();

        // With a semaphore created with zero permits, this call waits here until the worker's
        // release. Without a semaphore it returns at once, and callers must wait for the
        // GeoListener instead.
        if (semaphore != null) {

            try {
                semaphore.acquire();
            } catch (Exception e) {
                ANLogging.err(e);
            }
        }
    }

    public boolean haveLastLocation() {
        return haveLastLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getAdminArea() {
        return adminArea != null ? adminArea : "";
    }

    public String getCountryCode() {
        return countryCode != null ? countryCode : "";
    }

    public String getCountryName() {
        return countryName != null ? countryName : "";
    }

    public String getFullAddress() {
        return fullAddress != null ? fullAddress : "";
    }

    public String getLocality() {
        return locality != null ? locality : "";
    }

    public String getPostalCode() {
        return postalCode != null ? postalCode : "";
    }

    public void print() {

        for (Map.Entry<String, String> entry : map.entrySet()) {

            String key = entry.getKey();
            String value = entry.getValue();

            ANLogging.trace(key + ": " + value, false);
        }
    }

    /**
     * The map is a hash map, so key order in the result is not insertion order. Before the worker
     * has run, the map and the returned object are empty.
     */
    public JSONObject getJSONInfo() {

        JSONObject json = new JSONObject();

        for (Map.Entry<String, String> entry : map.entrySet()) {

            String key = entry.getKey();
            String value = entry.getValue();

            try {
                json.put(key, value);
            } catch (JSONException e) {
                ANLogging.err("Couldn't put '" + value + "' to '" + key + "'", e);
            }
        }

        return json;
    }

    private void getGeoData() {

        try {

            Geocoder geocoder = new Geocoder(context, Locale.US);
            // Asks for at most one result. An empty list makes get(0) throw, and so does a
            // geocoder failure; both are caught below and leave the address fields at their
            // earlier values.
            Address address = geocoder.getFromLocation(latitude, longitude, 1).get(0);

            adminArea = address.getAdminArea();
            countryCode = address.getCountryCode();
            countryName = address.getCountryName();
            locality = address.getLocality();
            postalCode = address.getPostalCode();

            StringBuilder sb = new StringBuilder();

            // getMaxAddressLineIndex() is the last valid index, not a count
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                // Lines are joined with one space each and keep a trailing space, so "1 Main St"
                // and "Springfield" give "1 Main St Springfield ".
                sb.append(address.getAddressLine(i)).append(" ");
            }

            fullAddress = sb.toString();

        } catch (Exception e) {
            ANLogging.err(e);
        }
    }

    public interface GeoListener {
        void onGotLastLocation();
    }
}

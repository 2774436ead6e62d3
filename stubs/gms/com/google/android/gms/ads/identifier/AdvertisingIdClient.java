/*
 * Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier), which is
 * served only as an AAR and asks a device service that this host doesn't have. It is compiled for
 * the build and kept out of the library's jar; an app gets the real one from Google Play services.
 * It answers with one random UUID kept for the process, as the device's advertising id.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final Info INFO = new Info(UUID.randomUUID().toString());

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        return INFO;
    }

    public static final class Info {

        private final String id;

        private Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}

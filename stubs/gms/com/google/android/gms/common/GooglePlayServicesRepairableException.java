/*
 * Stand-in for Google Play services' exception of the same name (see AdvertisingIdClient's stand-in);
 * kept out of the library's jar.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}

/*
 * Stand-in for Google Play services' ConnectionResult (not our code): the type that
 * GoogleApiClient.OnConnectionFailedListener receives. This stand-in never fails to connect.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}

// Stand-in for Play services' ConnectionResult (a device service, plain): the stand-in client never fails, so none is made.
package com.google.android.gms.common;

public class ConnectionResult {
}

// Stand-in for Play services' Api (a device service, plain): a token for an API a client adds.
package com.google.android.gms.common.api;

public final class Api<O> {
}

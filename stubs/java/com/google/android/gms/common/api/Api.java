// Stand-in for Play services' Api (a device service, plain): a name for an API a client adds.
package com.google.android.gms.common.api;

public final class Api<O> {
  private final String fName;

  public Api(String name) {
    fName = name;
  }

  @Override
  public String toString() {
    return fName;
  }
}

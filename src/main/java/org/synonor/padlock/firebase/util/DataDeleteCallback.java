/*
 * Receives the result of deleting one record; error is null when the removal succeeded.
 */
package org.synonor.padlock.firebase.util;

import com.google.firebase.database.DatabaseError;

public interface DataDeleteCallback {

  void onDataDeleteComplete(String id, DatabaseError error);

}

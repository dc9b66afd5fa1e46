/*
 * Receives the id and wrapper of a finished write, with a null error on success.
 */
package org.synonor.padlock.firebase.util;

import com.google.firebase.database.DatabaseError;

public interface DataSaveCallback<T> {

  void onDataSaveComplete(String id, T data, DatabaseError error);

}

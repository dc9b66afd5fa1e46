/*
 * Receives read results: a converted record, a report that the node is absent, or a cancellation
 * error.
 */
package org.synonor.padlock.firebase.util;

import com.google.firebase.database.DatabaseError;

public interface DataLoadCallback<T> { 

  void onDataLoadingCanceled(String id, DatabaseError error);
  
  void onDataChanged(String id, T data);
  
  void onDataUnknown(String id);

}

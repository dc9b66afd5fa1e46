/*
 * Maps records under one database location to wrapper objects of type W, with subclasses
 * converting between W and the stored bean B. This class routes reads, live subscriptions, writes
 * and deletes through listener bridges that call back with the record id. Each operation resolves
 * its target as the root or a child keyed by id, passes it through adjustChildReference, then
 * registers a bridge with the database. Live subscriptions are tracked by id so they can be
 * detached later. Only the latest one-shot read is tracked, and detaching it just mutes its
 * bridge.
 */
package org.synonor.padlock.firebase.util;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public abstract class AbstractDataService<W,B> {

  private final DatabaseReference fRootRef;
  /**
   * Exactly one of fBeanClass and fBeanType is non-null, depending on the constructor used; the
   * load bridge picks its deserialization path by testing fBeanClass.
   */
  private final Class<B> fBeanClass;
  private final GenericTypeIndicator<B> fBeanType;
  /**
   * Keyed by id; a second attach with the same id removes the earlier listener.
   */
  private HashMap<String, LoadCompletionListener> fBridges = new HashMap<>();
  /**
   * Bridge of the most recent peak; each new peak replaces it, so detachPeak reaches only that
   * one.
   */
  private LoadCompletionListener fPeakListener;

  public AbstractDataService(GenericTypeIndicator<B> beanType, DatabaseReference root) {
    fRootRef = root;
    fBeanClass = null;
    fBeanType = beanType;
  }

  public AbstractDataService(Class<B> beanClass, DatabaseReference root) {
    fRootRef = root;
    fBeanClass = beanClass;
    fBeanType = null;
  }

  public AbstractDataService(Class<B> beanClass, String root) {
    this(beanClass, FirebaseDatabase.getInstance().getReference(root));
  }

  public AbstractDataService(GenericTypeIndicator<B> beanType, String root) {
    this (beanType, FirebaseDatabase.getInstance().getReference(root));
  }

  /**
   * Generates a new unique key locally through push without writing anything, so the key can be
   * handed to save later.
   */
  public String createId() {
    DatabaseReference newChildRef = fRootRef.push();
    return newChildRef.getKey();
  }

  /**
   * One-shot read where a null id reads the whole root; the result arrives once through the bridge
   * as onDataChanged, onDataUnknown or onDataLoadingCanceled.
   */
  public void peak(String id, final DataLoadCallback<W> callback) {

    // Update child reference
    DatabaseReference childRef;
    if (id == null) {
      childRef = fRootRef;
    } else {
      childRef = fRootRef.child(id);
    }

    childRef = adjustChildReference(childRef);

    LoadCompletionListener bridge = new LoadCompletionListener(id, callback, childRef);
    childRef.addListenerForSingleValueEvent(bridge);
    fPeakListener = bridge;
  }

  /**
   * Hook applied to every target reference before use, and the default returns it unchanged; save
   * with a null id takes the pushed key before this runs.
   */
  protected DatabaseReference adjustChildReference(DatabaseReference childRef) {
    return childRef;
  }

  public void attach(String id, final DataLoadCallback<W> callback) {

    // Update child reference
    DatabaseReference childRef;
    if (id == null) {
      childRef = fRootRef;
    } else {
      childRef = fRootRef.child(id);
    }

    childRef = adjustChildReference(childRef);

    LoadCompletionListener bridge = new LoadCompletionListener(id, callback, childRef);
    childRef.addValueEventListener(bridge);
    // A null id is a valid HashMap key, so root subscriptions are tracked under null like any
    // other.
    LoadCompletionListener earlier = fBridges.put(id, bridge);
    if (earlier != null) {
      earlier.fChildRef.removeEventListener(earlier);
    }
  }

  public void detach(String id) {
    LoadCompletionListener bridge = fBridges.remove(id);
    if (bridge != null) {
      bridge.fChildRef.removeEventListener(bridge);
    }
  }

  /**
   * Mutes the peak bridge, unregisters every live listener and empties the map, so later detach
   * calls find nothing to remove.
   */
  public void detachAll() {
    detachPeak();
    for (LoadCompletionListener bridge: fBridges.values()) {
      bridge.fChildRef.removeEventListener(bridge);
    }
    fBridges.clear();
  }

  public void detachPeak() {
    if (fPeakListener != null) {
      // The single-value listener is not unregistered here; disabling turns its pending callback
      // into a no-op.
      fPeakListener.setEnabled(false);
      fPeakListener = null;
    }
  }
  
  public void delete(String id, final DataDeleteCallback callback) {
    DatabaseReference childRef = fRootRef.child(id);
    childRef = adjustChildReference(childRef);

    DeleteCompletionListener bridgeListener = new DeleteCompletionListener(id, callback);
    childRef.removeValue(bridgeListener);
  }

  public void save(String id, W dataAccess) {
    save(id, dataAccess, null);
  }

  /**
   * With a null id a new key is pushed, and that generated id is the one the callback receives.
   * The callback may be null, in which case the write still happens and its completion is ignored.
   */
  public void save(String id, W dataAccess, final DataSaveCallback<W> callback) {

    // Update child reference
    DatabaseReference childRef;
    if (id == null) {
      childRef = fRootRef.push();
      id = childRef.getKey();
    } else {
      childRef = fRootRef.child(id);
    }

    childRef = adjustChildReference(childRef);
    
    SaveCompletionListener bridgeListener = new SaveCompletionListener(id, dataAccess, callback);
    B bean = getBean(dataAccess);
    childRef.setValue(bean, bridgeListener);
  }

  protected abstract W createAccess(B bean);

  protected abstract B getBean(W dataAccess);

  private class LoadCompletionListener implements ValueEventListener {

    private final String fId;
    private final DataLoadCallback<W> fCallback;

    private boolean fEnabled = true;

    private final DatabaseReference fChildRef;

    public LoadCompletionListener(String id, DataLoadCallback<W> callback, DatabaseReference childRef) {
      fId = id;
      fCallback = callback;
      fChildRef = childRef;
    }

    /**
     * Events are ignored once the bridge is disabled, and an absent node reports onDataUnknown
     * instead of passing a converted null bean.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

      if (fEnabled) {

        if (dataSnapshot.exists()) {

          if (fBeanClass != null) {
            B bean = dataSnapshot.getValue(fBeanClass);
            W access = createAccess(bean);
            fCallback.onDataChanged(fId, access);
          } else {
            B bean = dataSnapshot.getValue(fBeanType);
            W access = createAccess(bean);
            fCallback.onDataChanged(fId, access);
          }

        } else {
          fCallback.onDataUnknown(fId);
        }

      }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

      if (fEnabled) {
        fCallback.onDataLoadingCanceled(fId, databaseError);
      }
    }

    public void setEnabled(boolean enabled) {
      fEnabled = enabled;
    }
  }

  private class SaveCompletionListener implements DatabaseReference.CompletionListener {

    private final String fId;
    private final W fDataAccess;
    private final DataSaveCallback<W> fCallback;

    public SaveCompletionListener(String id, W dataAccess, DataSaveCallback<W> callback) {
      fId = id;
      fDataAccess = dataAccess;
      fCallback = callback;
    }

    @Override
    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

      if (fCallback != null) {
        fCallback.onDataSaveComplete(fId, fDataAccess, databaseError);
      }
    }
  }

  private class DeleteCompletionListener implements DatabaseReference.CompletionListener {

    private final String fId;
    private final DataDeleteCallback fCallback;

    public DeleteCompletionListener(String id, DataDeleteCallback callback) {
      fId = id;
      fCallback = callback;
    }

    @Override
    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

      if (fCallback != null) {
        fCallback.onDataDeleteComplete(fId, databaseError);
      }
    }
  }
}

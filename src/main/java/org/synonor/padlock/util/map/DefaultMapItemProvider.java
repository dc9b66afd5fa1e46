package org.synonor.padlock.util.map;

import android.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;

import java.util.HashSet;

import org.synonor.padlock.SynoNorConstants;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsAccess;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsListAccess;
import org.synonor.padlock.firebase.model.users.seals.UsersSealsListService;
import org.synonor.padlock.firebase.util.DataLoadCallback;
import org.synonor.padlock.firebase.util.StringUtils;
import org.synonor.padlock.ui.main.SynoNorApplication;
import org.synonor.padlock.ui.map.PadlockMapItem;

/**
 * Reports the signed-in user's own seals (users/{uid}/seals, readable, hidden ones left out) and,
 * while "show all locks" is on, the other seals around from GeoFire (not readable); each seal is
 * reported once.
 */
public class DefaultMapItemProvider implements MapItemProvider, DataLoadCallback<UsersSealsListAccess>
{
  private final MapItemConsumer fConsumer;
  private final UsersSealsListService fOwnSealsService = new UsersSealsListService();
  /**
   * Every own seal id, hidden ones included; GeoFire's reports of these are dropped.
   */
  private HashSet<String> fOwnIds = new HashSet<>();
  private HashSet<String> fShownOwnIds = new HashSet<>();
  private GeofireMapItemProvider fGeofireProvider;
  private String fUserId;
  private boolean fRunning;
  /**
   * GeoFire starts only once the own seals are known, so it never reports one of them first.
   */
  private boolean fOwnSealsLoaded;
  private double fLat;
  private double fLng;
  private double fRadius;

  public DefaultMapItemProvider(MapItemConsumer consumer)
  {
    fConsumer = consumer;
  }

  @Override
  public void startProvidingMapItems(double lat, double lng, double radiusInMeter)
  {
    fLat = lat;
    fLng = lng;
    fRadius = radiusInMeter;
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    String userId = user == null ? null : user.getUid();
    // Checked on every call, so a sign-in or sign-out shows at the next camera move or start.
    if (!StringUtils.areEqual(userId, fUserId))
    {
      // Another user (or nobody) is signed in: the previous user's items go.
      stopProvidingMapItems();
      stopGeofire();
      // Empty sets remove every own seal still shown.
      showOwnSeals(new HashSet<String>(), new HashSet<String>());
      fUserId = userId;
      // With nobody signed in there are no own seals to wait for, so GeoFire may start at once.
      fOwnSealsLoaded = userId == null;
    }
    // The own seals are attached once per run. Later calls only move the GeoFire area.
    if (!fRunning)
    {
      fRunning = true;
      if (userId != null)
      {
        fOwnSealsService.attach(userId, this);
      }
    }
    updateGeofire();
  }

  @Override
  public void stopProvidingMapItems()
  {
    // Clears fRunning, so the next start attaches again.
    fOwnSealsService.detachAll();
    fRunning = false;
    if (fGeofireProvider != null)
    {
      fGeofireProvider.stopProvidingMapItems();
    }
  }

  private void updateGeofire()
  {
    boolean showAll = PreferenceManager.getDefaultSharedPreferences(SynoNorApplication.getInstance())
      .getBoolean(SynoNorConstants.PREFKEY_SHOW_ALL_LOCKS, false);
    if (!showAll)
    {
      stopGeofire();
    }
    else if (fRunning && fOwnSealsLoaded)
    {
      // This branch waits for the own seals. onDataChanged and onDataLoadingCanceled call this
      // method again once they are settled.
      if (fGeofireProvider == null)
      {
        fGeofireProvider = new GeofireMapItemProvider(new OthersConsumer());
      }
      fGeofireProvider.startProvidingMapItems(fLat, fLng, fRadius);
    }
  }

  private void stopGeofire()
  {
    if (fGeofireProvider != null)
    {
      fGeofireProvider.stopProvidingMapItems();
      // Own seals among GeoFire's reports are shown by showOwnSeals and must stay.
      for (String id : fGeofireProvider.getReportedIds())
      {
        if (!fOwnIds.contains(id))
        {
          fConsumer.onRemoveMapItem(id);
        }
      }
      // Dropped so that a later start builds a provider with no reported ids.
      fGeofireProvider = null;
      fConsumer.onConsolidate();
    }
  }

  /**
   * Reports the own seals that came and removes the ones that went.
   */
  private void showOwnSeals(HashSet<String> ownIds, HashSet<String> shownIds)
  {
    // Compared against the previous sets, which are replaced only after both loops.
    for (String id : fShownOwnIds)
    {
      if (!shownIds.contains(id))
      {
        fConsumer.onRemoveMapItem(id);
      }
    }
    for (String id : shownIds)
    {
      if (!fShownOwnIds.contains(id))
      {
        // A seal GeoFire reported as another's before it became an own one is replaced.
        if (fGeofireProvider != null && fGeofireProvider.getReportedIds().contains(id) && !fOwnIds.contains(id))
        {
          fConsumer.onRemoveMapItem(id);
        }
        PadlockMapItem item = new PadlockMapItem(id);
        item.setReadable(true);
        fConsumer.onAddMapItem(item);
      }
    }
    fOwnIds = ownIds;
    fShownOwnIds = shownIds;
    fConsumer.onConsolidate();
  }

  @Override
  public void onDataChanged(String id, UsersSealsListAccess data)
  {
    HashSet<String> ownIds = new HashSet<>();
    HashSet<String> shownIds = new HashSet<>();
    for (UsersSealsAccess seal : data.getList())
    {
      ownIds.add(seal.getSealId());
      if (!seal.isHidden())
      {
        shownIds.add(seal.getSealId());
      }
    }
    showOwnSeals(ownIds, shownIds);
    // Set after showOwnSeals, so GeoFire never starts before the own seals are shown.
    fOwnSealsLoaded = true;
    updateGeofire();
  }

  @Override
  public void onDataUnknown(String id)
  {
    // A missing list counts as no own seals, so every shown own seal is removed.
    onDataChanged(id, new UsersSealsListAccess());
  }

  @Override
  public void onDataLoadingCanceled(String id, DatabaseError error)
  {
    // On a failed load GeoFire starts anyway, and fOwnIds keep whatever they held.
    fOwnSealsLoaded = true;
    updateGeofire();
  }

  /**
   * Passes GeoFire's reports on, but for the own seals, which are reported as readable already.
   */
  private class OthersConsumer implements MapItemConsumer
  {
    @Override
    public void onAddMapItem(PadlockMapItem item)
    {
      // fOwnIds is read when the report arrives. A seal that becomes own later is swapped by
      // showOwnSeals.
      if (!fOwnIds.contains(item.getSealId()))
      {
        fConsumer.onAddMapItem(item);
      }
    }

    @Override
    public void onRemoveMapItem(String id)
    {
      if (!fOwnIds.contains(id))
      {
        fConsumer.onRemoveMapItem(id);
      }
    }

    @Override
    public void onConsolidate()
    {
      fConsumer.onConsolidate();
    }
  }
}

/*
 * Binds a padlock's host and engraving data to an ImageView: findViews must run before updateUI,
 * which reuses the PadlockDrawable while the lock id stays the same and otherwise creates a
 * closed-size one. updateUI then decides from the current location whether the engraving is
 * readable and passes the result to the drawable as its no-access text.
 */
package org.synonor.padlock.resources.padlock;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;

import org.synonor.padlock.R;
import org.synonor.padlock.SynoNorConstants;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostAccess;
import org.synonor.padlock.util.DistanceHelper;
import org.synonor.padlock.util.LocationProvider;
import org.synonor.padlock.util.LocationTracker;

public class PadlockHolder {
  private final Context fContext;
  private ImageView fImageView;
  private PadlockDrawable fPadlockDrawable;

  public PadlockHolder(Context context) {
    fContext = context;
  }

  public void findViews(View parent) {
    fImageView = (ImageView) parent.findViewById(R.id.imv_lock);
    initImageView();
  }

  private void initImageView() {
    fImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    fImageView.setAdjustViewBounds(true);
  }

  /**
   * The hint is null (readable) when isAlwaysReadable is set or the device is in range; a mock
   * location or no location gives an empty, non-null hint, and a real location too far away gives
   * a distance and bearing text.
   */
  public void updateUI(PadlockAccess padlockAccess, LocationProvider provider, boolean isAlwaysReadable) {
    HostAccess hostAccess = padlockAccess.getHostAccess();

    // A new drawable is only built for a different lock, since building reloads all bitmaps.
    if (fPadlockDrawable == null || fPadlockDrawable.getLockId() != hostAccess.getPadlockId()) {
      fPadlockDrawable = new PadlockDrawable(fContext, hostAccess.getPadlockId());
      fPadlockDrawable.setUseClosedSize(true);
      fImageView.setImageDrawable(fPadlockDrawable);
    }
    Resources resources = fContext.getResources();
    Location currentLocation = provider.getLocation();

    String noAccessHint;
    if (isAlwaysReadable) {
      noAccessHint = null;
    } else if (currentLocation != null) {
      if (LocationTracker.isFromMockProvider(currentLocation)) {
        noAccessHint = "";
      } else {
        //we have a location
        Location sealLocation = new Location("");
        sealLocation.setLatitude(hostAccess.getLat());
        sealLocation.setLongitude(hostAccess.getLng());
        float distanceInMeters = sealLocation.distanceTo(currentLocation);
        // The extra metre makes the check stricter: with a limit of 50, a distance of 49.2 fails
        // because 50.2 exceeds it.
        if (distanceInMeters + 1 <= SynoNorConstants.READ_DISTANCE_IN_METER) {
          noAccessHint = null;
        } else {
          noAccessHint = DistanceHelper.convertToDistanceAndBearing(resources, currentLocation, sealLocation);
        }
      }
    } else {
      noAccessHint = "";
    }
    fPadlockDrawable.setNoAccessText(noAccessHint);
    // Applied after the hint, so the template built by setFormalAccess is created with the hint
    // already stored.
    fPadlockDrawable.setFormalAccess(padlockAccess.getEngravingAccess().getFormalAccess());
  }
}

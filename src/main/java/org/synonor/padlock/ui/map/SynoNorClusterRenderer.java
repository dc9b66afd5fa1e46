/*
 * Picks the marker icon and anchor for each padlock item when the cluster library renders it. A
 * per-padlock thumbnail in the "locks" folder under the app files directory is used when it exists
 * and its cached metadata is not marked corrupt. Otherwise a bundled drawable is used, with the
 * metadata looked up for id -1. Each rendered marker is tagged with its item, and the map
 * fragment's info window adapter reads that tag back.
 */
package org.synonor.padlock.ui.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.io.File;

import org.synonor.padlock.R;
import org.synonor.padlock.resources.padlock.PadlockMetaData;
import org.synonor.padlock.resources.padlock.PadlockMetaDataCache;

public class SynoNorClusterRenderer extends DefaultClusterRenderer<PadlockMapItem>
{
	private final Context fContext;
	private final File fResourceRoot;
	private final PadlockMetaDataCache fPadlockMetadataCache;

	public SynoNorClusterRenderer(Context context, GoogleMap map, ClusterManager<PadlockMapItem> clusterManager)
	{
		super(context, map, clusterManager);
		fContext = context;
		fResourceRoot = new File(fContext.getFilesDir(), "locks");
		fPadlockMetadataCache = PadlockMetaDataCache.getInstance(fContext);
	}

	@Override
	protected void onBeforeClusterItemRendered(PadlockMapItem item, MarkerOptions markerOptions)
	{
		// The item must already carry padlock access; the consumer sets it on an item before
		// adding that item to the cluster manager.
		int padlockId = item.getPadlockAccess().getHostAccess().getPadlockId();

		// The thumbnail path is <files>/locks/<padlockId>/lockthumb.png, so padlock id 42 reads
		// locks/42/lockthumb.png.
		File resourceDir = new File(fResourceRoot, Integer.toString(padlockId));
		File localFile = new File(resourceDir, "lockthumb.png");
		if (!localFile.exists())
		{
			renderFallback(item, markerOptions);
		}
		else
		{
			PadlockMetaData metaData = fPadlockMetadataCache.getLockMetaData(padlockId);
			// An existing file with corrupt metadata also falls back, so neither this padlock's
			// thumbnail nor its anchor is used.
			if (metaData.isCorrupt())
			{
				renderFallback(item, markerOptions);
			}
			else
			{
				markerOptions.icon(BitmapDescriptorFactory.fromPath(localFile.getAbsolutePath()));
				float[] anchor = metaData.getThumbAnchor();
				// The anchor array holds the horizontal fraction first and the vertical fraction
				// second, the order MarkerOptions.anchor takes.
				markerOptions.anchor(anchor[0], anchor[1]);
			}
		}
	}

	/**
	 * Uses the bundled default thumbnail and the default lock's anchor.
	 */
	private void renderFallback(PadlockMapItem item, MarkerOptions markerOptions)
	{
		PadlockMetaData metaData = fPadlockMetadataCache.getLockMetaData(-1);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.lockthumb));
		float[] anchor = metaData.getThumbAnchor();
		markerOptions.anchor(anchor[0], anchor[1]);
	}

	@Override
	protected void onClusterItemRendered(PadlockMapItem item, Marker marker)
	{
		// The tag is how SynoNorMapFragment's info window adapter finds the PadlockMapItem behind
		// a tapped marker.
		marker.setTag(item);
	}
}

/*
 * Feeds seal ids from the map item provider into the cluster manager once their padlock data has
 * loaded. An added item waits in a pending map while the padlock service loads its data. The data
 * callbacks then add it to the cluster manager, drop it, or add it carrying an error. Removal
 * forgets pending items and takes shown ones off the map. Re-clustering is batched: it runs when
 * an update is consolidated and nothing is pending, or early once more than 50 changes pile up.
 */
package org.synonor.padlock.ui.map;

import com.google.firebase.database.DatabaseError;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;

import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockService;
import org.synonor.padlock.firebase.util.DataLoadCallback;
import org.synonor.padlock.util.map.MapItemConsumer;

public class SynoNorMapItemConsumer
	implements MapItemConsumer, DataLoadCallback<PadlockAccess>
{
	private final PadlockService fPadlockService;
	private final ClusterManager<PadlockMapItem> fClusterManager;
	private final HashMap<String, PadlockMapItem> fPendingItems;
	/**
	 * Number of adds and removals since the last cluster() call.
	 */
	private int fChangeCount;
	/**
	 * Set by each add or remove and cleared by onConsolidate; while it is set, data callbacks do
	 * not re-cluster.
	 */
	private boolean fUpdateRunning;

	public SynoNorMapItemConsumer(ClusterManager<PadlockMapItem> clusterManager)
	{
		fClusterManager = clusterManager;
		fPendingItems = new HashMap<>();
		fPadlockService = new PadlockService();
	}

	@Override
	public void onAddMapItem(PadlockMapItem item)
	{
		fUpdateRunning = true;
		String id = item.getSealId();
		// Adding the same id again replaces the pending item and requests the data again.
		fPendingItems.put(item.getSealId(), item);
		fPadlockService.peak(id, this);
	}

	@Override
	public void onRemoveMapItem(String id)
	{
		fUpdateRunning = true;
		// A still-pending item was never added, so it is only forgotten; its late data then finds
		// no pending entry and is skipped.
		if (fPendingItems.remove(id) == null)
		{
			// A bare template is enough because PadlockMapItem equality uses only the seal id.
			PadlockMapItem itemTemplate = new PadlockMapItem(id);
			fClusterManager.removeItem(itemTemplate);
			incrementChangeCount();
		}
	}

	@Override
	public void onConsolidate()
	{
		fUpdateRunning = false;
		// If loads are still pending, the callback that empties the pending map does the
		// clustering instead.
		if (fPendingItems.size() == 0)
		{
			maybeCalculateCluster();
		}
	}

	/**
	 * Forces a re-cluster once more than 50 changes have piled up.
	 */
	private void incrementChangeCount()
	{
		fChangeCount++;
		// For example, the 51st change triggers cluster() and resets the count to 0.
		if (fChangeCount > 50)
		{
			maybeCalculateCluster();
		}
	}

	private void maybeCalculateCluster()
	{
		if (fChangeCount > 0)
		{
			fChangeCount = 0;
			fClusterManager.cluster();
		}
	}

	@Override
	public void onDataChanged(String sealId, PadlockAccess padlockAccess)
	{
		PadlockMapItem item = fPendingItems.remove(sealId);
		// Data for an id that is not pending, whether removed or a repeated update, is not added
		// again.
		if (item != null)
		{
			item.setPadlockAccess(padlockAccess);
			fClusterManager.addItem(item);
			incrementChangeCount();
		}
		if (!fUpdateRunning && fPendingItems.size() == 0)
		{
			maybeCalculateCluster();
		}
	}

	@Override
	public void onDataUnknown(String sealId)
	{
		// An unknown seal is dropped; if it was the last one pending, the batch is clustered now.
		fPendingItems.remove(sealId);
		if (!fUpdateRunning && fPendingItems.size() == 0)
		{
			maybeCalculateCluster();
		}
	}

	/**
	 * Adds the item anyway, carrying the database error.
	 */
	@Override
	public void onDataLoadingCanceled(String sealId, DatabaseError databaseError)
	{
		PadlockAccess access = new PadlockAccess();
		access.setDatabaseError(databaseError);
		onDataChanged(sealId, access);
	}
}

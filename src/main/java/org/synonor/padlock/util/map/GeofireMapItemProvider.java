/*
 * Turns a GeoFire radius query on the "geofire" database node into add and remove calls on a
 * MapItemConsumer. The first start creates the query and attaches the listener, later starts only
 * move or resize it, and stop detaches it and withdraws every reported item. The listener keeps
 * fReportedIds in step with keys entering and leaving, and calls onConsolidate once pending query
 * changes have reported ready.
 */
package org.synonor.padlock.util.map;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashSet;

import org.synonor.padlock.ui.map.PadlockMapItem;

public class GeofireMapItemProvider implements MapItemProvider
{

	private final MapItemConsumer fConsumer;
	/**
	 * Keys already passed to onAddMapItem and not yet removed; this blocks duplicate adds and
	 * removals of keys never reported.
	 */
	private HashSet<String> fReportedIds = new HashSet<>();
	private GeoQuery fGeoQuery;
	private GeofireListener fGeoListener;
	private double fLat;
	private double fLng;
	private double fRadius;
	private GeoFire fGeoFire;
	/**
	 * Query setups and changes still awaiting onGeoQueryReady; while above zero, single key events
	 * leave consolidation to the ready event.
	 */
	private int fQueryChangeCount;


	public GeofireMapItemProvider(MapItemConsumer consumer)
	{
		DatabaseReference ref = FirebaseDatabase.getInstance().getReference("geofire");
		fGeoFire = new GeoFire(ref);
		fConsumer = consumer;
	}

	@Override
	public void startProvidingMapItems(double lat, double lng, double radiusInMeter)
	{
		GeoLocation queryCenter = new GeoLocation(lat, lng);
		if (fGeoQuery == null)
		{
			// GeoFire takes the radius in km.
			fGeoQuery = fGeoFire.queryAtLocation(queryCenter, radiusInMeter / 1000);
			fGeoListener = new GeofireListener();
			fQueryChangeCount = 1;
			fGeoQuery.addGeoQueryEventListener(fGeoListener);
		}
		else
		{
			// Each changed property counts separately, so moving and resizing in one call expects
			// two ready events.
			if (fLat != lat || fLng != lng)
			{
				fQueryChangeCount++;
				fGeoQuery.setCenter(queryCenter);
			}
			if (fRadius != radiusInMeter)
			{
				fQueryChangeCount++;
				fGeoQuery.setRadius(radiusInMeter / 1000);
			}
		}
		// Stored after the comparisons so the next call can detect what changed.
		fLat = lat;
		fLng = lng;
		fRadius = radiusInMeter;
	}

	@Override
	public void stopProvidingMapItems()
	{
		if (fGeoQuery != null)
		{
			// The query is dropped and rebuilt on the next start, which reports the keys then in
			// range anew, so the ones reported so far are removed; else those that left meanwhile
			// would stay.
			fGeoQuery.removeGeoQueryEventListener(fGeoListener);
			fGeoQuery = null;
			for (String id : fReportedIds)
			{
				fConsumer.onRemoveMapItem(id);
			}
			fReportedIds.clear();
		}
	}

	public HashSet<String> getReportedIds()
	{
		return fReportedIds;
	}

	private class GeofireListener implements GeoQueryEventListener
    {
		@Override
		public void onKeyEntered(String key, GeoLocation location)
		{
			if (!fReportedIds.contains(key))
			{
				PadlockMapItem item = new PadlockMapItem(key);
				item.setReadable(false);
				fReportedIds.add(key);
				fConsumer.onAddMapItem(item);
				if (fQueryChangeCount == 0)
				{
					fConsumer.onConsolidate();
				}
			}
		}

		@Override
		public void onKeyExited(String id)
		{
			if (fReportedIds.contains(id))
			{
				fReportedIds.remove(id);
				fConsumer.onRemoveMapItem(id);
				if (fQueryChangeCount == 0)
				{
					fConsumer.onConsolidate();
				}
			}
		}

		@Override
		public void onKeyMoved(String key, GeoLocation location)
		{

		}

		@Override
		public void onGeoQueryReady()
		{
			// The counter is clamped at zero so extra ready events still consolidate and never
			// push it negative.
			fQueryChangeCount--;
			if (fQueryChangeCount <= 0)
			{
				fQueryChangeCount = 0;
				fConsumer.onConsolidate();
			}
		}

		@Override
		public void onGeoQueryError(DatabaseError error)
		{

		}
	}
}

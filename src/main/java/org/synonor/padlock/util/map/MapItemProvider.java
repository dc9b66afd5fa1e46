/*
 * Starts and stops feeding map items around a point within a radius in meters.
 */
package org.synonor.padlock.util.map;

public interface MapItemProvider
{
	void startProvidingMapItems(double lat, double lng, double radiusInMeter);
	void stopProvidingMapItems();
}

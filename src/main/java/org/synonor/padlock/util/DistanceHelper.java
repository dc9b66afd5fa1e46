/*
 * Turns a distance, and optionally a compass direction, into display text. Distances under 1 km
 * show in meters, those from 1 to 10 km with one decimal, and larger ones in whole grouped
 * kilometers. The bearing variants map an azimuth to one of eight direction strings and put it on
 * a second line below the distance.
 */
package org.synonor.padlock.util;

import android.content.res.Resources;
import android.location.Location;

import java.text.DecimalFormat;

import org.synonor.padlock.R;

public final class DistanceHelper {

	/**
	 * DecimalFormat takes the grouping size from the last separator, so digits are grouped in
	 * threes, e.g. 12345 km becomes "12,345 km" with the default locale's symbols.
	 */
	private static final DecimalFormat DISTANCE_FORMAT = new DecimalFormat(
			"#,#,##0");

	public static String convertToDistance(float distanceInMeter) {
		String text;
		if(distanceInMeter >= 1000) {
			float distanceInKm = distanceInMeter / 1000;
			if(distanceInKm >= 10) {
				// Truncates, so 10.9 km shows as "10 km".
				int distInKm = (int)distanceInKm;
				text = DISTANCE_FORMAT.format(distInKm) + " km";
			}
			else {
				// Uses the default locale, so the decimal separator may be a comma; 1500 m gives
				// "1.5 km".
				text = String.format("%1$.1f km", distanceInKm);
			}
		}
		else {
			// Truncates, so 999.9 m shows as "999 m".
			int distInt = (int)distanceInMeter;
			text = Integer.toString(distInt) + " m";
		}
		return text;
	}

	/**
	 * Order runs clockwise from north in 45-degree steps, because the index is the azimuth divided
	 * by 45.
	 */
	private final static int[] DIRECTION_IDS = {
		R.string.txt_dir_north,
		R.string.txt_dir_northeast,
		R.string.txt_dir_east,
		R.string.txt_dir_southeast,
		R.string.txt_dir_south,
		R.string.txt_dir_southwest,
		R.string.txt_dir_west,
		R.string.txt_dir_northwest,
	};

	public static String convertToDistanceAndBearing(Resources r,
			float distanceInMeter, float bearingAzimut) {

		String result;

		// Brings the bearing into 0..360 one turn at a time; Location.bearingTo returns -180..180,
		// so -90 becomes 270, which reads as west.
		if (bearingAzimut < 0) {
			result = convertToDistanceAndBearing(r, distanceInMeter,
					bearingAzimut + 360);
		}
		else if(bearingAzimut > 360) {
			result = convertToDistanceAndBearing(r, distanceInMeter,
					bearingAzimut - 360);
		}
		else {

			// 45° = 360°/8 ( 0=N  45=NE  90=E  135=SE  180=S  225=SW  270=W  315=NW  360=N)
			bearingAzimut /= 45f;

			// Each sector is centred on its direction, so 40° reads northeast and 359° north; %8
			// maps 360° back to north.
			int index = Math.round(bearingAzimut);
			index %= 8;
			int resourceId = DIRECTION_IDS[index];

			StringBuffer sb = new StringBuffer();
			sb.append(convertToDistance(distanceInMeter));
			sb.append("\n");
			sb.append(r.getString(resourceId));

			result = sb.toString();
		}
		return result;
	}

	public static String convertToDistanceAndBearing(Resources r,
			Location myLocation, Location targetLocation) {

		String result;

		// Returns null instead of text when either location is missing.
		if(myLocation != null && targetLocation != null) {

			float bearing = myLocation.bearingTo(targetLocation);
			float distance = myLocation.distanceTo(targetLocation);

			result = DistanceHelper.convertToDistanceAndBearing(r,
					distance, bearing);
		}
		else {
			result = null;
		}
		return result;
	}
}

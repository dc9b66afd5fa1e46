/*
 * Receives items from a map item provider as they come, go and settle.
 */
package org.synonor.padlock.util.map;

import org.synonor.padlock.ui.map.PadlockMapItem;

public interface MapItemConsumer
{
	void onAddMapItem(PadlockMapItem item);
	void onRemoveMapItem(String id);
	void onConsolidate();
}

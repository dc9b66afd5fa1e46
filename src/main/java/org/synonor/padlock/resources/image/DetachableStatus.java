/*
 * A status handle that stops reporting to its owner after detach.
 */
package org.synonor.padlock.resources.image;

public interface DetachableStatus {
	public void detach();
}

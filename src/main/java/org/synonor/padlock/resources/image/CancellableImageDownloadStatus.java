/*
 * A load status whose download can be cancelled, reporting whether it was.
 */
package org.synonor.padlock.resources.image;

public interface CancellableImageDownloadStatus extends ImageLoadStatus {
	public boolean cancelDownload();
}

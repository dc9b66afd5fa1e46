/*
 * Shows one stored attachment image full screen. start passes the storage path and image id as
 * extras, and onCreate reads them and prepares the holder and a downloader for the attachments
 * cache. Each onStart loads the image, and onStop detaches the holder again.
 */
package org.synonor.padlock.ui.attach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import org.synonor.padlock.R;
import org.synonor.padlock.resources.image.CachedImageDownloader;
import org.synonor.padlock.util.ActivityHelper;
import org.synonor.padlock.util.activity.CustomizedActivity;

public class ShowImageActivity extends CustomizedActivity {

	private static final String PARAM_IMAGE_PATH = "PARAM_IMAGE_PATH";
	private static final String PARAM_IMAGE_ID = "PARAM_IMAGE_ID";

	public static void start(Activity parent, @NonNull String[] path, @NonNull String imageId) {
		Intent i = new Intent(parent, ShowImageActivity.class);
		i.putExtra(PARAM_IMAGE_PATH, path);
		i.putExtra(PARAM_IMAGE_ID, imageId);
		parent.startActivityForResult(i, 0);
	}

	private DownloadableImageHolder fImageHolder;
	private String[] fPath;
	private String fImageId;
	private CachedImageDownloader fImageDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle params = getIntent().getExtras();
		fPath = params.getStringArray(PARAM_IMAGE_PATH);
		fImageId = params.getString(PARAM_IMAGE_ID);

		ActivityHelper.makeFullScreen(this);
		setContentView(R.layout.activity_show_image);

		fImageHolder = new DownloadableImageHolder(this);
		fImageHolder.findViews(this);
		fImageDownloader = new CachedImageDownloader("attachments");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart instead of onCreate reloads the image whenever the activity returns
		// to the foreground, matching the detach in onStop.
		fImageHolder.loadImage(fPath, fImageId,
				1, fImageDownloader);
	}

	@Override
	protected void onStop() {
		fImageHolder.detach();
		super.onStop();
	}
}

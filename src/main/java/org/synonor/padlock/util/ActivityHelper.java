/*
 * Switches an activity to full screen. It removes the title bar and sets the window's fullscreen
 * flag, then on API 16 and later hides the status and navigation bars through system UI flags.
 */
package org.synonor.padlock.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ActivityHelper {

	@SuppressLint({"NewApi", "AppCompatMethod"})
	public static void makeFullScreen(AppCompatActivity activity) {

		// requestWindowFeature must run before the content view is set, so callers must invoke
		// this before setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window w = activity.getWindow();

		w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			View view = w.getDecorView();

			int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;

			// From API 19, sticky immersive mode lets a swipe show the bars for a moment while
			// they stay hidden otherwise.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

				flags |= View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}

			flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

			view.setSystemUiVisibility(flags);
		}
	}
}

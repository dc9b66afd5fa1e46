package org.synonor.padlock.ui.padlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import org.synonor.padlock.R;
import org.synonor.padlock.firebase.model.seals.padlock.PadlockAccess;
import org.synonor.padlock.resources.padlock.PadlockDrawable;
import org.synonor.padlock.util.activity.CustomizedActivity;

/**
 * Shows a seal's padlock large, closed and with its engraving. The caller only opens it for a
 * seal the user may read, so the engraving is always shown.
 */
public class ShowPadlockActivity extends CustomizedActivity {

  private static final String KEY_PADLOCK_ACCESS = "KEY_PADLOCK_ACCESS";

  public static void start(Activity parent, PadlockAccess access) {
    Intent i = new Intent(parent, ShowPadlockActivity.class);
    i.putExtra(KEY_PADLOCK_ACCESS, access);
    parent.startActivityForResult(i, 0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    PadlockAccess access = (PadlockAccess) getIntent().getSerializableExtra(KEY_PADLOCK_ACCESS);

    setContentView(R.layout.activity_show_padlock);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    PadlockDrawable drawable = PadlockDrawable.fromPadlockAccess(this, access);
    drawable.setUseClosedSize(true);
    ImageView imageView = findViewById(R.id.imv_lock);
    imageView.setImageDrawable(drawable);
  }
}

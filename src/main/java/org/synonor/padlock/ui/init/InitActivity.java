package org.synonor.padlock.ui.init;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.synonor.padlock.R;
import org.synonor.padlock.resources.init.ResourceInitializer;
import org.synonor.padlock.ui.ResultCodes;
import org.synonor.padlock.util.activity.CustomizedActivity;

/**
 * Downloads and unpacks the resources with ResourceInitializer, showing its progress, and returns
 * RESULT_CODE_INIT_DONE with the outcome.
 */
public class InitActivity extends CustomizedActivity implements ResourceInitializer.ResourceInitializerCallback {

  private static final String KEY_FORCE_DOWNLOAD = "forceDownload";

  private TextView fStageText;
  private ProgressBar fProgressBar;
  private TextView fMessageText;

  /**
   * Started for a result with request code 0; forceDownload loads the zip even if it is unchanged.
   */
  public static void start(Activity parent, boolean forceDownload) {
    Intent intent = new Intent(parent, InitActivity.class);
    intent.putExtra(KEY_FORCE_DOWNLOAD, forceDownload);
    parent.startActivityForResult(intent, 0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_init);
    fStageText = findViewById(R.id.txv_init_stage);
    fProgressBar = findViewById(R.id.prb_init_progress);
    fMessageText = findViewById(R.id.txv_init_message);

    ResourceInitializer initializer = new ResourceInitializer(this);
    initializer.setForceDownload(getIntent().getBooleanExtra(KEY_FORCE_DOWNLOAD, false));
    initializer.load(this);
  }

  @Override
  public void onResourceLoadProgress(String stage, int percentComplete, String msg) {
    // The stage is "downloading" or "extracting".
    fStageText.setText("downloading".equals(stage) ? R.string.txt_init_downloading : R.string.txt_init_extracting);
    fProgressBar.setProgress(percentComplete);
    fMessageText.setText(msg);
  }

  @Override
  public void onResourcesLoaded(Throwable throwable) {
    setResult(ResultCodes.RESULT_CODE_INIT_DONE, ResultCodes.createInitDoneData(throwable == null));
    finish();
  }
}

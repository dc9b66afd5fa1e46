package org.synonor.padlock.ui.main;

import android.app.Application;

import java.util.Map;

public class SynoNorApplication extends Application {

  public interface DummyMessageConsumer {
    void onDummyMessageArrived(Map<String, String> data);
  }

  private static SynoNorApplication sInstance;

  private DummyMessageConsumer fDummyMessageConsumer;

  public static SynoNorApplication getInstance() {
    return sInstance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    sInstance = this;
  }

  public void setDummyMessageConsumer(DummyMessageConsumer consumer) {
    fDummyMessageConsumer = consumer;
  }

  /**
   * Hands a dummy (health check) message to the consumer that is set; called on the main thread.
   */
  public void onDeliverDummyMessage(Map<String, String> data) {
    if (fDummyMessageConsumer != null) {
      fDummyMessageConsumer.onDummyMessageArrived(data);
    }
  }
}

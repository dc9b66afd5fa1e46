/*
 * Follows a first start. With no user, MainActivity launches sign-in; a faked login-done result
 * then makes it launch InitActivity. That activity runs until it finishes, and the test checks its
 * result, the unpacked lock file and the resource counts.
 */
package org.synonor.padlock.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.synonor.padlock.AppRun;
import org.synonor.padlock.resources.init.ResourceData;
import org.synonor.padlock.ui.ResultCodes;
import org.synonor.padlock.ui.auth.SignInActivity;
import org.synonor.padlock.ui.init.InitActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void firstStartSignsInThenUnpacksTheResources() throws Exception {
    // Signing out first makes sign-in the first activity MainActivity starts.
    FirebaseAuth.getInstance().signOut();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    Intent signIn = shadowOf(main).getNextStartedActivity();
    assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());

    AppRun.signIn("start");
    // The user is really signed in first; receiveResult then delivers the login-done result as if
    // SignInActivity had returned it.
    shadowOf(main).receiveResult(signIn, ResultCodes.RESULT_CODE_LOGIN_DONE, ResultCodes.createLoginDoneData(true));
    Intent init = shadowOf(main).getNextStartedActivity();
    assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());

    InitActivity initActivity = Robolectric.buildActivity(InitActivity.class, init).setup().get();
    // Polls at most 500 times with 10 ms sleeps, about five seconds in all, and stops once
    // InitActivity finishes. The sleep gives work outside the main looper time to run; if the loop
    // times out, the result checks below fail.
    for (int i = 0; i < 500 && !initActivity.isFinishing(); i++) {
      AppRun.idle();
      Thread.sleep(10);
    }
    assertEquals(ResultCodes.RESULT_CODE_INIT_DONE, shadowOf(initActivity).getResultCode());
    assertTrue(ResultCodes.extractInitDoneData(shadowOf(initActivity).getResultIntent()));
    assertTrue(new File(main.getFilesDir(), "locks/1/lock.json").exists());
    ResourceData data = new ResourceData(main);
    // ResourceData reads back what the init step unpacked, and each of the three kinds must count
    // two.
    assertEquals(2, data.getLockCount());
    assertEquals(2, data.getFontCount());
    assertEquals(2, data.getTemplateCount());
  }
}

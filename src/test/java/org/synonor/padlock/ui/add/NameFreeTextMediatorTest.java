/*
 * Checks that the mediator keeps two name fields and one free-text field in step in both
 * directions, using real EditText views built on the Robolectric application. Going from names to
 * free text trims each name and puts "&" on its own line. Going back, the text is split at "&",
 * and newlines inside each part become spaces.
 */
package org.synonor.padlock.ui.add;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NameFreeTextMediatorTest {

  /**
   * The three views are shared by every mediator this test builds, so each conversion starts from
   * whatever text the previous step left in them.
   */
  private final EditText fName1 = new EditText(RuntimeEnvironment.getApplication());
  private final EditText fName2 = new EditText(RuntimeEnvironment.getApplication());
  private final EditText fFreeText = new EditText(RuntimeEnvironment.getApplication());

  /**
   * A fresh mediator is built for each call, so the flag given here applies only to that one
   * conversion.
   */
  private NameFreeTextMediator mediator(boolean amp) {
    NameFreeTextMediator mediator = new NameFreeTextMediator(amp);
    mediator.setFields(fName1, fName2, fFreeText);
    return mediator;
  }

  @Test
  public void namesAndFreeTextStayInStep() {
    fName1.setText(" Ann ");
    fName2.setText("Bob");
    // " Ann " is trimmed to "Ann", and the "&" sits on a line of its own between the two names.
    mediator(true).namesToFreeText();
    assertEquals("Ann\n&\nBob", fFreeText.getText().toString());

    fFreeText.setText("Ann Lee & Bob\nKing");
    // Worked: "Ann Lee & Bob\nKing" is split at "&" into "Ann Lee" and "Bob\nKing", and the
    // newline in the second part becomes a space, giving "Bob King".
    mediator(true).freeTextToNames();
    assertEquals("Ann Lee", fName1.getText().toString());
    assertEquals("Bob King", fName2.getText().toString());

    // without "&" the free text splits at the newline nearest the middle
    fFreeText.setText("Ann\nMarie\nBob");
    // Worked: "Ann\nMarie\nBob" is 13 characters long, so its middle is 6.5; the newlines sit at 3
    // and 9, and 9 is nearer, which leaves "Ann\nMarie" joined as "Ann Marie".
    mediator(false).freeTextToNames();
    assertEquals("Ann Marie", fName1.getText().toString());
    assertEquals("Bob", fName2.getText().toString());
    // With a null third argument, the title puts both names on one line joined by " & ".
    assertEquals("Ann & Bob", mediator(true).toTitle("Ann", "Bob", null));
  }
}

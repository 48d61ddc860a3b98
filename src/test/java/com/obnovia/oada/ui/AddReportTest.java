/*
 * Robolectric tests of AddReport with the login flag set before the screen is built. One test
 * fills every field, picking the date through the date picker dialog, then chooses a gender,
 * presses next and checks the stored body and that Ligature opens. Another checks which message
 * comes first and that nothing is saved. A third checks that both Up and Back lead to Home.
 */
package com.obnovia.oada.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obnovia.oada.R;
import com.obnovia.oada.services.DatabaseHandler;
import com.obnovia.oada.services.SessionManager;

import fr.ganfra.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AddReportTest {

  private AddReport report;

  @Before
  public void open() {
    // The flag is set before building, so the activity is created as it would be for a signed-in
    // user.
    new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
    report = Robolectric.buildActivity(AddReport.class).setup().visible().get();
  }

  private void type(int id, String text) {
    ((EditText) report.findViewById(id)).setText(text);
  }

  /**
   * Gender is left out so that one test can add it and the other can check the missing-gender
   * message.
   */
  private void fillAllButGender() {
    type(R.id.rep_firstname, "Asha");
    type(R.id.rep_lastname, "Rao");
    type(R.id.rep_age, "34");
    type(R.id.rep_length, "160");
    type(R.id.rep_weight, "52");
    type(R.id.rep_pmr, "PMR-7");
    // Focusing the date field opens the DatePickerDialog, which is then taken as the latest
    // dialog.
    report.findViewById(R.id.rep_date).requestFocus();
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // DatePicker months start at zero, so (2021, 2, 2) is stored as "2021-03-02".
    picker.updateDate(2021, 2, 2);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the work posted by the button click, so the date is set before the next fields are
    // filled.
    shadowOf(Looper.getMainLooper()).idle();
    report.findViewById(R.id.rep_lig_yes).performClick();
    type(R.id.rep_ligature_value, "Nylon rope");
    // Choosing the other-history option is what makes rep_history_others visible, as checked in
    // the test.
    report.findViewById(R.id.rep_hist_other).performClick();
    type(R.id.rep_history_value, "Found at dawn");
    report.findViewById(R.id.rep_home).performClick();
    report.findViewById(R.id.rep_fan).performClick();
  }

  @Test
  public void fullFormSavesTheBodyAndOpensLigature() {
    fillAllButGender();
    assertEquals(View.VISIBLE, report.findViewById(R.id.rep_history_others).getVisibility());
    ((MaterialSpinner) report.findViewById(R.id.rep_gender)).setSelection(2);
    report.findViewById(R.id.next_details_body).performClick();

    // A new handler reads the same database the activity wrote to. With one body saved,
    // getBodyDetails returns that body.
    HashMap<String, String> body = new DatabaseHandler(report).getBodyDetails();
    assertEquals("Asha", body.get("firstname"));
    assertEquals("Female", body.get("gender"));
    assertEquals("2021-03-02", body.get("date"));
    assertEquals("Nylon rope", body.get("ligature_material"));
    assertEquals("Found at dawn", body.get("history"));
    assertEquals("Home", body.get("place_occurrence"));
    assertEquals("Fan", body.get("hanged"));
    assertEquals(Ligature.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void emptyFieldOrNoGenderShowsItsMessageAndSavesNothing() {
    // With an empty form the general message comes first. Once every field except gender is
    // filled, the gender message appears instead. Neither click stores a row, so getBodyDetails
    // returns an empty map.
    report.findViewById(R.id.next_details_body).performClick();
    assertTrue(Screens.shows(report, "Please fill in all the fields"));

    fillAllButGender();
    report.findViewById(R.id.next_details_body).performClick();
    assertTrue(Screens.shows(report, "Please select gender of the body"));
    assertTrue(new DatabaseHandler(report).getBodyDetails().isEmpty());
  }

  @Test
  public void upAndBackGoToHome() {
    // Up must start Home with FLAG_ACTIVITY_CLEAR_TOP set. Back must also start Home and finish
    // this screen.
    shadowOf(report).clickMenuItem(android.R.id.home);
    Intent up = shadowOf(report).getNextStartedActivity();
    assertEquals(Home.class.getName(), up.getComponent().getClassName());
    assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

    report.onBackPressed();
    assertEquals(Home.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    assertTrue(report.isFinishing());
  }
}

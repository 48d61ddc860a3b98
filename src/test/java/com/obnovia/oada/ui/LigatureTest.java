/*
 * Tests Ligature against a database holding two bodies, with the newer body added last.
 * Measurements must be saved for that latest body, blank fields become "0", and saving again for
 * the same body replaces the earlier values. The diagram opens the help dialog, and Up and Back
 * lead to AddReport.
 */
package com.obnovia.oada.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obnovia.oada.R;
import com.obnovia.oada.services.DatabaseHandler;
import com.obnovia.oada.services.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LigatureTest {

  private DatabaseHandler db;
  private Ligature ligature;

  @Before
  public void open() {
    new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
    db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    // The second, older-looking body is added after this one, so saving under the wrong body would
    // fail the id lookups below.
    db.addBody("Old", "Case", "50", "Male", "170", "70", "P1", "2020-01-01", "No", "Typical", "Home", "Fan");
    db.addBody("Asha", "Rao", "34", "Female", "160", "52", "P2", "2021-03-02", "No", "Typical", "Home", "Fan");
    ligature = Robolectric.buildActivity(Ligature.class).setup().visible().get();
  }

  @Test
  public void nextSavesBlankMeasurementsAsZeroForTheLatestBodyAndOpensResults() {
    ((EditText) ligature.findViewById(R.id.t_r_1)).setText("12");
    ((EditText) ligature.findViewById(R.id.t_r_6)).setText("25");
    // t_r_1 is saved under A1L1 and t_r_6 under CL. The fields left blank come back as "0".
    ligature.findViewById(R.id.next_ligature).performClick();

    // getBodyDetails returns the latest body, and its id keys the ligature row.
    HashMap<String, String> saved = db.getLigatureDetails(db.getBodyDetails().get("id"));
    assertEquals("12", saved.get("A1L1"));
    assertEquals("0", saved.get("A2L2"));
    assertEquals("0", saved.get("CAA"));
    assertEquals("25", saved.get("CL"));
    assertEquals("0", saved.get("B2L2"));
    assertEquals(Results.class.getName(), shadowOf(ligature).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void measurementsSavedAgainForTheSameBodyReplaceTheEarlierOnes() {
    ((EditText) ligature.findViewById(R.id.t_r_1)).setText("12");
    ligature.findViewById(R.id.next_ligature).performClick();
    // Back from Results opens a new Ligature screen for the same body.
    Ligature again = Robolectric.buildActivity(Ligature.class).setup().visible().get();
    ((EditText) again.findViewById(R.id.t_r_1)).setText("15");
    // The same body is saved a second time. Reading 15 instead of 12 shows that the new values
    // replaced the old ones.
    again.findViewById(R.id.next_ligature).performClick();

    assertEquals("15", db.getLigatureDetails(db.getBodyDetails().get("id")).get("A1L1"));
  }

  @Test
  public void diagramOpensTheMeasurementsDialog() {
    ligature.findViewById(R.id.diagram).performClick();
    // The latest dialog is the one the diagram click just opened.
    MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals(ligature.getString(R.string.table_title), dialog.getTitleView().getText().toString());
    // Screens.find searches the custom view's tree for a text view showing exactly the help
    // string.
    assertTrue(Screens.find(dialog.getCustomView(), ligature.getString(R.string.ligature_help)) != null);
  }

  @Test
  public void upAndBackGoToAddReport() {
    // Both Up and Back must start AddReport, and Back must also finish this screen.
    shadowOf(ligature).clickMenuItem(android.R.id.home);
    assertEquals(AddReport.class.getName(), shadowOf(ligature).getNextStartedActivity().getComponent().getClassName());
    ligature.onBackPressed();
    assertEquals(AddReport.class.getName(), shadowOf(ligature).getNextStartedActivity().getComponent().getClassName());
    assertTrue(ligature.isFinishing());
  }
}

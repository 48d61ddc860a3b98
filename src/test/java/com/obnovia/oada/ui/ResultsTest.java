/*
 * Tests Results for a signed-in user. It checks the body, measurement and inference lists, the
 * inference for several measurement sets, and the PDF export with no network, with permission
 * granted and with permission denied. Each open call stores a fresh body with its eight
 * measurements and builds a new Results screen, which shows the latest body.
 */
package com.obnovia.oada.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

  private DatabaseHandler db;

  @Before
  public void signIn() {
    new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
    db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    // The user record supplies the doctor's name that the exported PDF must contain.
    db.addUser("Meera", "Iyer", "9000000000", "Female", "meera@example.org", "Forensic medicine", "City Hospital",
        "1980-05-01", "uid-1", "2026-01-01 10:00:00");
  }

  /** Stores a body with the eight measurements, in Ligature's order, and opens Results. */
  private Results open(String... measurements) {
    // Each call adds another body. When open is called several times in one test, each new Results
    // screen shows the newest body.
    db.addBody("Asha", "Rao", "34", "Female", "160", "52", "PMR-7", "2021-03-02", "Nylon rope", "Typical", "Home",
        "Fan");
    String[] m = measurements;
    // The eight values go in Ligature's order, keyed by the id of the body just added.
    db.addLigature(m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], db.getBodyDetails().get("id"));
    return Robolectric.buildActivity(Results.class).setup().visible().get();
  }

  /**
   * Reads the value text of each child the RecyclerView has laid out, which is why the screen is
   * made visible.
   */
  private static List<String> values(Results results, int list) {
    RecyclerView view = (RecyclerView) results.findViewById(list);
    List<String> values = new ArrayList<>();
    for (int i = 0; i < view.getChildCount(); i++) {
      values.add(((TextView) view.getChildAt(i).findViewById(R.id.value)).getText().toString());
    }
    return values;
  }

  @Test
  public void showsTheBodyTheMeasurementsAndTheInference() {
    Results results = open("10", "20", "30", "20", "0", "0", "0", "0");
    List<String> body = values(results, R.id.recycler_view);
    // Twelve rows are expected, but only rows 1 to 11 are compared. The first name and last name
    // are joined, and height and weight get cm and kg.
    assertEquals(12, body.size());
    assertEquals(Arrays.asList("Asha Rao", "34", "Female", "160 cm", "52 kg", "PMR-7", "2021-03-02", "Nylon rope",
        "Typical", "Home", "Fan"), body.subList(1, 12));
    // A "0" shows as "-" and any other value gets " mm".
    assertEquals(Arrays.asList("10 mm", "20 mm", "30 mm", "20 mm", "-", "-", "-", "-"),
        values(results, R.id.recycler_lig_view));
    // Here m[2]=30 exceeds m[3]=20 and no Strangulation line appears. The second case below swaps
    // them (20, 30) and Strangulation is added. Swapping m[0] and m[1] (10,20 against 20,10) moves
    // the suspension point from right to left.
    assertEquals(Arrays.asList("Hanging", "Obliquity", "Suspension Point on right"),
        values(results, R.id.recycler_inf_view));
  }

  @Test
  public void inferenceFollowsTheFirstRuleThatMatches() {
    // Lower A1L1, CL above CAA: hanging with strangulation, suspended on the left.
    assertEquals(Arrays.asList("Hanging", "Obliquity", "Suspension Point on left", "Strangulation"),
        values(open("20", "10", "20", "30", "0", "0", "0", "0"), R.id.recycler_inf_view));
    // Equal LL1 and LL2, CL above CAA: occipital.
    assertEquals(Arrays.asList("Hanging", "Suspension Point on occipital", "Strangulation"),
        values(open("0", "0", "20", "30", "5", "5", "0", "0"), R.id.recycler_inf_view));
    // Nothing measured.
    assertEquals(Arrays.asList("Hanging"), values(open("0", "0", "0", "0", "0", "0", "0", "0"), R.id.recycler_inf_view));
    // Both pairs measured, LL1 above LL2.
    assertEquals(Arrays.asList("Suspension Point on left"),
        values(open("0", "0", "0", "0", "6", "4", "5", "5"), R.id.recycler_inf_view));
    // Both pairs measured and equal.
    assertEquals(Arrays.asList("Unable to find the reason"),
        values(open("0", "0", "0", "0", "5", "5", "5", "5"), R.id.recycler_inf_view));
  }

  @Test
  public void exportWithoutNetworkShowsItsMessage() {
    Results results = open("10", "20", "30", "20", "0", "0", "0", "0");
    ConnectivityManager network = (ConnectivityManager) results.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network stands for having no connection.
    shadowOf(network).setActiveNetworkInfo(null);
    results.findViewById(R.id.gen_rep).performClick();
    assertTrue(Screens.shows(results, "No internet connection!"));
  }

  /** Clicks gen_rep without the permission, accepts the dialog and answers the request. */
  private Results export(int answer) {
    // The first click, made while the permission is missing, must show an AlertDialog. Accepting
    // it must lead to a request for the write-storage permission.
    Results results = open("10", "20", "30", "20", "0", "0", "0", "0");
    results.findViewById(R.id.gen_rep).performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(results).getLastRequestedPermission()
        .requestedPermissions[0]);
    if (answer == PackageManager.PERMISSION_GRANTED) {
      // Granted is also set on the app, so its permission state agrees with the result passed in
      // next.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    // The request code is read from the recorded request, so it matches whatever code Results
    // used.
    results.onRequestPermissionsResult(shadowOf(results).getLastRequestedPermission().requestCode,
        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {answer});
    return results;
  }

  @Test
  public void grantedPermissionWritesTheReport() throws Exception {
    export(PackageManager.PERMISSION_GRANTED);
    // The report's path is under external storage in the OADA Forensic folder, named after the
    // body's first and last names.
    File report = new File(Environment.getExternalStorageDirectory(), "OADA Forensic/Asha Rao.pdf");
    assertEquals("PDF report saved at " + report.getPath(), ShadowToast.getTextOfLatestToast());
    PdfReader reader = new PdfReader(report.getPath());
    String text = PdfTextExtractor.getTextFromPage(reader, 1);
    reader.close();
    // Page 1 must carry the doctor's name with "Dr." in front, the body's name and the inference
    // lines starting with "- ".
    assertTrue(text, text.contains("Dr. Meera Iyer") && text.contains("Asha Rao"));
    assertTrue(text, text.contains("- Suspension Point on right"));
  }

  @Test
  public void deniedPermissionShowsItsMessage() {
    export(PackageManager.PERMISSION_DENIED);
    assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    // A denial must leave no file behind.
    assertTrue(!new File(Environment.getExternalStorageDirectory(), "OADA Forensic/Asha Rao.pdf").exists());
  }
}

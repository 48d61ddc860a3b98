/*
 * A single test loops over four screens. On each pass it seeds a user and the login flag, builds
 * the screen and checks that the overflow icon has a colour filter. It then clicks logout and
 * expects the flag cleared, the user table empty and Login started. A body with all-zero
 * measurements is stored first for the screens that read them.
 */
package com.obnovia.oada.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.obnovia.oada.R;
import com.obnovia.oada.services.DatabaseHandler;
import com.obnovia.oada.services.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

  @Test
  public void everyScreenColoursItsOverflowAndSignsOut() {
    DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
    db.addBody("Asha", "Rao", "34", "Female", "160", "52", "PMR-7", "2021-03-02", "No", "Typical", "Home", "Fan");
    // All eight measurements are "0" and are tied to the id of the body just added.
    db.addLigature("0", "0", "0", "0", "0", "0", "0", "0", db.getBodyDetails().get("id"));

    for (Class<? extends Activity> screen : Arrays.asList(Home.class, AddReport.class, Ligature.class, Results.class)) {
      // The user and the flag are added again on every pass because the previous pass's logout
      // removed them.
      db.addUser("Meera", "Iyer", "9000000000", "Female", "meera@example.org", "Forensic medicine", "City Hospital",
          "1980-05-01", "uid-1", "2026-01-01 10:00:00");
      session.setLogin(true);
      Activity activity = Robolectric.buildActivity(screen).setup().visible().get();
      // Runs the work posted during setup before the overflow icon is looked up.
      shadowOf(Looper.getMainLooper()).idle();

      ArrayList<View> overflow = new ArrayList<>();
      // The overflow button has no id of its own here, so it is found by the library's content
      // description string.
      activity.getWindow().getDecorView().findViewsWithText(overflow,
          activity.getString(R.string.abc_action_menu_overflow_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
      // The screen's name is the assertion message, so a failure says which screen lacked the
      // filter.
      assertNotNull(screen.getSimpleName(), ((ImageView) overflow.get(0)).getColorFilter());

      shadowOf(activity).clickMenuItem(R.id.action_logout);
      assertFalse(session.isLoggedIn());
      assertTrue(db.getUserDetails().isEmpty());
      assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
  }
}

/*
 * Checks that the launcher entry in the package resolves to Home, and that Home with no login flag
 * starts Login and finishes. When signed in, tapping the placeholder image animates the add button
 * instead of navigating, and the add button opens AddReport.
 */
package com.obnovia.oada.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.obnovia.oada.R;
import com.obnovia.oada.services.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

  @Test
  public void launcherStartsHomeWhichSendsASignedOutUserToLogin() throws Exception {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage("com.obnovia.oada");
    List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(launcher, 0);
    // Takes the first activity that matches MAIN plus LAUNCHER in this package.
    assertEquals(Home.class.getName(), found.get(0).activityInfo.name);

    // This test never sets the login flag, so Home treats the user as signed out.
    Home home = Robolectric.buildActivity(Home.class).setup().get();
    assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    assertTrue(home.isFinishing());
  }

  @Test
  public void addButtonOpensAddReportAndThePlaceholderShakesIt() {
    new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
    Home home = Robolectric.buildActivity(Home.class).setup().visible().get();

    home.findViewById(R.id.note_add_image).performClick();
    // The check only asks for an animation to be attached, not for any particular kind.
    assertTrue(home.findViewById(R.id.add).getAnimation() != null);

    home.findViewById(R.id.add).performClick();
    assertEquals(AddReport.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
  }
}

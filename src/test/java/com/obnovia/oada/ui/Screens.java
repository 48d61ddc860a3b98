package com.obnovia.oada.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnovia.oada.R;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

/**
 * Test helpers: what a screen shows, and waiting for answers that come from another thread.
 */
final class Screens {

  private Screens() {
  }

  /** The message that a check saw last on each screen. */
  private static final Map<Activity, String> SEEN = new WeakHashMap<>();

  /**
   * Whether a text view of the activity's window, a Snackbar's included, shows the text. The clock
   * moves on enough for a Snackbar to come in. Once seen, a Snackbar is let run out, its 3000 ms and
   * its slides in and out, so that the next one is shown at once: one that waits behind another is
   * held only weakly and may be collected, and one left current at the end of a test would hold up
   * the next test's. A later check for it holds while no other Snackbar has come on that screen.
   */
  static boolean shows(Activity activity, String text) {
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    looper.idleFor(Duration.ofMillis(600));
    View window = activity.getWindow().getDecorView();
    if (find(window, text) != null) {
      SEEN.put(activity, text);
      looper.idleFor(Duration.ofMillis(4000));
      return true;
    }
    return text.equals(SEEN.get(activity)) && window.findViewById(R.id.snackbar_text) == null;
  }

  static TextView find(View view, String text) {
    // contentEquals compares any CharSequence, so styled text matches too.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Runs the main looper until done holds, for at most five seconds. */
  static void waitFor(Callable<Boolean> done) throws Exception {
    // 200 rounds of 25 ms make the five seconds. The real sleep lets the request thread run, and
    // idling then delivers its posted answer.
    for (int i = 0; i < 200 && !done.call(); i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}

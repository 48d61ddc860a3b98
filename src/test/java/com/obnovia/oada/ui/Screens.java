package com.obnovia.oada.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helpers: what a screen shows, and waiting for answers that come from another thread.
 */
final class Screens {

  private Screens() {
  }

  /**
   * Whether a text view of the activity's window, a Snackbar's included, shows the text. The clock
   * moves on enough for one Snackbar to slide away and the next to come in.
   */
  static boolean shows(Activity activity, String text) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    return find(activity.getWindow().getDecorView(), text) != null;
  }

  static TextView find(View view, String text) {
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
    for (int i = 0; i < 200 && !done.call(); i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}

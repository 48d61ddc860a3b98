/*
 * End-to-end tests of Login and Register against a local sign-in HTTP server, started before each
 * test on a port the system picks. The config URLs are pointed at that server. Replies arrive on a
 * background thread and are posted to the main looper. The tests therefore use Screens.waitFor,
 * which sleeps and idles the looper, before they look at started activities or messages.
 */
package com.obnovia.oada.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.obnovia.oada.R;
import com.obnovia.oada.config.Config;
import com.obnovia.oada.services.DatabaseHandler;
import com.obnovia.oada.services.SessionManager;
import com.sun.net.httpserver.HttpServer;

import fr.ganfra.materialspinner.MaterialSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import signin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

  private HttpServer server;
  private DatabaseHandler db;
  private SessionManager session;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system choose a free port, which is read back from the server's address.
    server = SignInServer.start(0);
    String address = "http://127.0.0.1:" + server.getAddress().getPort();
    // The URLs are static and tests reassign them, so each @Before sets them again and undoes any
    // change made by an earlier test.
    Config.URL_LOGIN = address + "/login";
    Config.URL_REGISTER = address + "/register";
    db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    session = new SessionManager(RuntimeEnvironment.getApplication());
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  private static String next(Activity activity) throws Exception {
    // Peeking does not consume the intent. getNextStartedActivity then removes it, so a later call
    // waits for a newly started screen.
    Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
  }

  private Login signIn(String email, String password) {
    Login login = Robolectric.buildActivity(Login.class).setup().visible().get();
    type(login, R.id.login_email, email);
    type(login, R.id.login_password, password);
    login.findViewById(R.id.btn_login).performClick();
    return login;
  }

  private Register register(String email) {
    Register register = Robolectric.buildActivity(Register.class).setup().visible().get();
    type(register, R.id.reg_firstname, "Meera");
    type(register, R.id.reg_lastname, "Iyer");
    type(register, R.id.reg_mobile, "9000000000");
    ((MaterialSpinner) register.findViewById(R.id.reg_gender)).setSelection(2);
    type(register, R.id.reg_email, email);
    type(register, R.id.reg_dob, "1980-05-01");
    type(register, R.id.reg_specialty, "Forensic medicine");
    type(register, R.id.reg_hospital, "City Hospital");
    type(register, R.id.reg_password, "s3cret");
    register.findViewById(R.id.btn_register).performClick();
    return register;
  }

  @Test
  public void registerThenSignInStoresTheUserAndOpensHome() throws Exception {
    // The expected Toast text is the server's own success message, which Register displays as it
    // is.
    assertEquals(Login.class.getName(), next(register("meera@example.org")));
    assertTrue(ShadowToast.showedToast("Registered. Please sign in."));

    Login login = signIn("meera@example.org", "s3cret");
    assertEquals(Home.class.getName(), next(login));
    HashMap<String, String> user = db.getUserDetails();
    assertEquals("Meera", user.get("firstname"));
    assertEquals("Female", user.get("gender"));
    assertEquals("1980-05-01", user.get("dob"));
    assertEquals("City Hospital", user.get("hospital"));
    // The uid is assigned by the server, so only its presence is checked.
    assertFalse(user.get("uid").isEmpty());
    assertTrue(session.isLoggedIn());
  }

  private static void assertShown(Activity activity, String message) throws Exception {
    // The first check may see the Snackbar and then let it run out. The second check then passes
    // through Screens' record of the last message seen on that screen. isFinishing must stay false
    // because an error keeps the screen open.
    Screens.waitFor(() -> Screens.shows(activity, message));
    assertTrue(message, Screens.shows(activity, message));
    assertFalse(activity.isFinishing());
  }

  @Test
  public void errorAnswersOrNoAnswerShowAMessageAndStay() throws Exception {
    // The first registration must complete, and next consumes its Login intent, so the second
    // registration below is a duplicate.
    next(register("meera@example.org"));
    assertShown(register("meera@example.org"), "A user is already registered with meera@example.org");
    assertShown(signIn("meera@example.org", "wrong"), "Wrong email or password");
    // Nothing is expected to listen on port 1, so the connection fails and ServerRequest reports
    // the unreachable-server message.
    Config.URL_LOGIN = "http://127.0.0.1:1/login";
    assertShown(signIn("meera@example.org", "s3cret"), "Could not reach the server");
    // After every failure, no user may be stored and the login flag must still be off.
    assertTrue(db.getUserDetails().isEmpty());
    assertFalse(session.isLoggedIn());
  }

  @Test
  public void emptyFieldsShowTheirMessageWithoutACall() throws Exception {
    // Any request would fail against port 1 and show its own message, which the check below
    // expects not to see.
    Config.URL_LOGIN = "http://127.0.0.1:1/login";
    Config.URL_REGISTER = "http://127.0.0.1:1/register";
    Login login = signIn("meera@example.org", "");
    assertTrue(Screens.shows(login, "Please enter your email and password"));
    Register register = Robolectric.buildActivity(Register.class).setup().visible().get();
    type(register, R.id.reg_firstname, "Meera");
    // Only the first name is typed, so the blank-field message is expected.
    register.findViewById(R.id.btn_register).performClick();
    assertTrue(Screens.shows(register, "Please fill in all the fields"));

    // A call would have been refused by now and said so.
    Thread.sleep(300);
    // After 300 ms, a refused call would already have posted its message; its absence shows no
    // request was sent. The register screen still passes through the record of the message seen
    // last, with no newer Snackbar on that screen.
    assertFalse(Screens.shows(login, "Could not reach the server"));
    assertTrue(Screens.shows(register, "Please fill in all the fields"));
  }
}

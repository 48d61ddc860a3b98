/*
 * Reads the trimmed email and password and refuses blank ones locally with a Snackbar, so no
 * request is sent. Otherwise it posts them through ServerRequest. On success it copies ten string
 * fields of the reply's user object into the local database, sets the login flag and replaces
 * itself with Home. Server and network errors appear in the same Snackbar, and the screen stays
 * open.
 */
package com.obnovia.oada.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obnovia.oada.R;
import com.obnovia.oada.config.Config;
import com.obnovia.oada.services.DatabaseHandler;
import com.obnovia.oada.services.ServerRequest;
import com.obnovia.oada.services.SessionManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs a doctor in against Config.URL_LOGIN, stores the answer's user with db.addUser, sets the
 * login flag and opens Home.
 */
public class Login extends AppCompatActivity {

  /**
   * Both are created in onCreate from the application context and used later by the listener
   * callbacks, which run on the main thread.
   */
  private DatabaseHandler db;
  private SessionManager session;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login);

    db = new DatabaseHandler(getApplicationContext());
    session = new SessionManager(getApplicationContext());

    final EditText inputEmail = (EditText) findViewById(R.id.login_email);
    final EditText inputPassword = (EditText) findViewById(R.id.login_password);
    Button btnLogin = (Button) findViewById(R.id.btn_login);
    Button btnLinkRegister = (Button) findViewById(R.id.btn_link_register);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(Html.fromHtml("<font color='#039388'>Login</font>"));
    }

    btnLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String email = inputEmail.getText().toString().trim();
        String password = inputPassword.getText().toString().trim();

        // The check runs after trim, so an input of only spaces counts as empty.
        if (email.isEmpty() || password.isEmpty()) {
          showMessage("Please enter your email and password");
          return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        ServerRequest.post(Login.this, Config.URL_LOGIN, params, new ServerRequest.Listener() {
          @Override
          public void onSuccess(JSONObject answer) {
            JSONObject user = answer.optJSONObject("user");
            // The arguments must follow addUser's parameter order: firstname, lastname, mobile,
            // gender, email, specialty, hospital, dob, uid, created_at. Because optString is used,
            // a key missing from the reply is stored as "".
            db.addUser(user.optString("firstname"), user.optString("lastname"), user.optString("mobile"),
                user.optString("gender"), user.optString("email"), user.optString("specialty"),
                user.optString("hospital"), user.optString("dob"), user.optString("uid"),
                user.optString("created_at"));
            // The flag is set only after the user row is written, so Home finds both.
            session.setLogin(true);
            startActivity(new Intent(Login.this, Home.class));
            // Finishing takes Login off the back stack, so Back from Home does not return here.
            finish();
          }

          @Override
          public void onError(String message) {
            showMessage(message);
          }
        });
      }
    });

    btnLinkRegister.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(Login.this, Register.class));
        finish();
      }
    });
  }

  private void showMessage(String message) {
    // setDuration(3000) overrides LENGTH_LONG. Screens.shows in the tests waits out exactly this
    // length.
    Snackbar.make(findViewById(R.id.login_layout), message, Snackbar.LENGTH_LONG).setDuration(3000).show();
  }
}

/*
 * Collects eight text fields and a gender choice and sends nothing while any field is blank or no
 * gender is chosen. Otherwise it posts them, with gender added, to the register URL. A success
 * shows the server's message and replaces this screen with Login. A failure shows the message in a
 * Snackbar and the screen stays.
 */
package com.obnovia.oada.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnovia.oada.R;
import com.obnovia.oada.config.Config;
import com.obnovia.oada.services.ServerRequest;

import fr.ganfra.materialspinner.MaterialSpinner;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a doctor at Config.URL_REGISTER with the fields that DatabaseHandler.addUser stores,
 * then goes back to Login.
 */
public class Register extends AppCompatActivity {

  /**
   * The server's name for each text field, in the order of FIELD_IDS.
   */
  private static final String[] FIELDS = {"firstname", "lastname", "mobile", "email", "dob", "specialty",
      "hospital", "password"};
  /**
   * This array runs parallel to FIELDS: the view at index i is sent under the name at index i. For
   * example, R.id.reg_dob at index 4 goes out as "dob". Both arrays must keep the same length and
   * order.
   */
  private static final int[] FIELD_IDS = {R.id.reg_firstname, R.id.reg_lastname, R.id.reg_mobile, R.id.reg_email,
      R.id.reg_dob, R.id.reg_specialty, R.id.reg_hospital, R.id.reg_password};

  MaterialSpinner regGender;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.register);

    regGender = (MaterialSpinner) findViewById(R.id.reg_gender);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
        this, android.R.layout.simple_spinner_item, Config.GENDER);
    adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
    regGender.setAdapter(adapter);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(Html.fromHtml("<font color='#039388'>Register</font>"));
    }

    Button btnRegister = (Button) findViewById(R.id.btn_register);
    btnRegister.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < FIELDS.length; i++) {
          String value = ((EditText) findViewById(FIELD_IDS[i])).getText().toString().trim();
          // The gender check sits inside the loop, so a missing gender stops the click at the
          // first field with the same message as a blank field. Either way it returns before any
          // request is made.
          if (value.isEmpty() || regGender.getSelectedItem() == null) {
            showMessage("Please fill in all the fields");
            return;
          }
          params.put(FIELDS[i], value);
        }
        // The loop has already rejected a null selection, so this is non-null here. The item's
        // text is sent, not its position; the tests select position 2 and expect "Female".
        params.put("gender", regGender.getSelectedItem().toString());
        ServerRequest.post(Register.this, Config.URL_REGISTER, params, new ServerRequest.Listener() {
          @Override
          public void onSuccess(JSONObject answer) {
            // A Toast is used because this screen finishes right after; a Snackbar on
            // register_layout would go with it.
            Toast.makeText(Register.this, answer.optString("message"), Toast.LENGTH_LONG).show();
            startActivity(new Intent(Register.this, Login.class));
            finish();
          }

          @Override
          public void onError(String message) {
            showMessage(message);
          }
        });
      }
    });
  }

  private void showMessage(String message) {
    // Same 3000 ms length as in Login, which the tests' Snackbar handling waits out.
    Snackbar.make(findViewById(R.id.register_layout), message, Snackbar.LENGTH_LONG).setDuration(3000).show();
  }
}

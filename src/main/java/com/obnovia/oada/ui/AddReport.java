/*
 * Collects the identity and scene details of a body, checks that every field and each radio group
 * has a value, saves them through db.addBody and moves on to the Ligature screen. Each radio group
 * either records the label of the chosen button or, for its "other"/"yes" option, shows a
 * free-text field. The submit handler uses the visibility of those fields to decide which source
 * wins. The date field cannot be typed into and is filled only by a picker dialog, through
 * myCalendar and updateLabel. A missing login sends the user to Login through logoutUser.
 */
package com.obnovia.oada.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obnovia.oada.R;
import com.obnovia.oada.config.Config;
import com.obnovia.oada.services.DatabaseHandler;
import com.obnovia.oada.services.SessionManager;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AddReport extends AppCompatActivity {

  Menu menu;

  MaterialSpinner repGender;
  EditText repDate;
  RadioGroup rad_lig, rad_hist, rep_place, rep_hang;
  /**
   * Answer for each of the four radio groups, in the order ligature, history, place and hang; set
   * from a button label by the listeners, or from the matching detail field on submit.
   */
  String rep_ligt_text, rep_hist_text, rep_plac_text, rep_hang_text;

  private DatabaseHandler db;
  private SessionManager session;

  /**
   * Date shared by the picker listener, the dialog's starting values and updateLabel; it starts at
   * the current time, so the first dialog opens on today and later dialogs reopen on the last
   * picked date.
   */
  Calendar myCalendar = Calendar.getInstance();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.add_report);

    db = new DatabaseHandler(getApplicationContext());
    session = new SessionManager(getApplicationContext());

    final EditText repFirst = (EditText) findViewById(R.id.rep_firstname);
    final EditText repLast = (EditText) findViewById(R.id.rep_lastname);
    final EditText repAge = (EditText) findViewById(R.id.rep_age);
    final EditText repLength = (EditText) findViewById(R.id.rep_length);
    final EditText repWeight = (EditText) findViewById(R.id.rep_weight);
    final EditText repPmr = (EditText) findViewById(R.id.rep_pmr);
    repDate = (EditText) findViewById(R.id.rep_date);
    // With no key listener the field takes no typed input, so its text comes only from
    // updateLabel.
    repDate.setKeyListener(null);
    rad_hist = (RadioGroup) findViewById(R.id.rep_history);
    rad_lig = (RadioGroup) findViewById(R.id.rep_ligature);
    rep_place = (RadioGroup) findViewById(R.id.rep_place);
    rep_hang = (RadioGroup) findViewById(R.id.rep_hang);
    Button next_details_body = (Button) findViewById(R.id.next_details_body);

    final TextInputLayout yes_lig_details = (TextInputLayout) findViewById(R.id.rep_yes_detail);
    final EditText rep_ligature_value = (EditText) findViewById(R.id.rep_ligature_value);
    // Each detail field starts hidden and is shown only while its group's "yes" or "other" button
    // is checked; the submit handler reads a detail field only while it is visible.
    yes_lig_details.setVisibility(View.GONE);

    final TextInputLayout yes_hist_details = (TextInputLayout) findViewById(R.id.rep_history_others);
    final EditText rep_history_value = (EditText) findViewById(R.id.rep_history_value);
    yes_hist_details.setVisibility(View.GONE);

    final TextInputLayout rep_place_others = (TextInputLayout) findViewById(R.id.rep_place_others);
    final EditText rep_place_value = (EditText) findViewById(R.id.rep_place_value);
    rep_place_others.setVisibility(View.GONE);

    final TextInputLayout rep_hang_others = (TextInputLayout) findViewById(R.id.rep_hang_others);
    final EditText rep_hang_value = (EditText) findViewById(R.id.rep_hang_value);
    rep_hang_others.setVisibility(View.GONE);

    repGender = (MaterialSpinner) findViewById(R.id.rep_gender);

    // Spinner entries come from Config.GENDER; the dropdown uses the one-line platform row layout.
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
        this, android.R.layout.simple_spinner_item, Config.GENDER);
    adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
    repGender.setAdapter(adapter);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(Html.fromHtml("<font color='#039388'>Details of the Body</font>"));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_back));
    }

    // logoutUser starts Login and finishes this activity, but onCreate still runs to its end and
    // wires the listeners below.
    if (!session.isLoggedIn()) {
      logoutUser();
    }

    // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored without
    // adjustment before the label is rebuilt.
    final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateLabel();
      }

    };
    // The dialog opens each time the read-only field gains focus.
    repDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          new DatePickerDialog(AddReport.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
              myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        } else {
          new DatePickerDialog(AddReport.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
              myCalendar.get(Calendar.DAY_OF_MONTH)).hide();
        }
      }
    });


    // "No" stores its label at once; "yes" only reveals the detail field, and its typed text is
    // copied into rep_ligt_text in the submit handler.
    rad_lig.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
          case R.id.rep_lig_no:
            RadioButton rb_lig_no = (RadioButton) findViewById(checkedId);
            rep_ligt_text = rb_lig_no.getText().toString();
            yes_lig_details.setVisibility(View.GONE);
            break;
          // rep_ligt_text keeps its previous value here. Checking "no" and then "yes" leaves the
          // "no" label in place until submit, where the visible detail field replaces it; an empty
          // detail field then fails validation.
          case R.id.rep_lig_yes:
            yes_lig_details.setVisibility(View.VISIBLE);
            break;
        }
      }
    });

    // The three fixed history options each store their own label and hide the detail field; the
    // "other" option defers to the typed text on submit.
    rad_hist.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
          case R.id.rep_typical:
            RadioButton rb_typical = (RadioButton) findViewById(checkedId);
            rep_hist_text = rb_typical.getText().toString();
            yes_hist_details.setVisibility(View.GONE);
            break;
          case R.id.rep_atypical:
            RadioButton rb_atypical = (RadioButton) findViewById(checkedId);
            rep_hist_text = rb_atypical.getText().toString();
            yes_hist_details.setVisibility(View.GONE);
            break;
          case R.id.rep_strang:
            RadioButton rb_strang = (RadioButton) findViewById(checkedId);
            rep_hist_text = rb_strang.getText().toString();
            yes_hist_details.setVisibility(View.GONE);
            break;
          case R.id.rep_hist_other:
            yes_hist_details.setVisibility(View.VISIBLE);
            break;
        }
      }
    });

    // Same pattern for the place group: home and office store their labels, while "other" shows
    // rep_place_others.
    rep_place.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
          case R.id.rep_home:
            RadioButton rb_home = (RadioButton) findViewById(checkedId);
            rep_plac_text = rb_home.getText().toString();
            rep_place_others.setVisibility(View.GONE);
            break;
          case R.id.rep_office:
            RadioButton rb_office = (RadioButton) findViewById(checkedId);
            rep_plac_text = rb_office.getText().toString();
            rep_place_others.setVisibility(View.GONE);
            break;
          case R.id.rep_place_other:
            rep_place_others.setVisibility(View.VISIBLE);
            break;
        }
      }
    });

    // Same pattern for the hang group: fan and roof store their labels, while "other" shows its
    // detail field.
    rep_hang.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
          case R.id.rep_fan:
            RadioButton rb_fan = (RadioButton) findViewById(checkedId);
            rep_hang_text = rb_fan.getText().toString();
            rep_hang_others.setVisibility(View.GONE);
            break;
          case R.id.rep_roof:
            RadioButton rb_roof = (RadioButton) findViewById(checkedId);
            rep_hang_text = rb_roof.getText().toString();
            rep_hang_others.setVisibility(View.GONE);
            break;
          case R.id.rep_hang_other:
            rep_hang_others.setVisibility(View.VISIBLE);
            break;
        }
      }
    });

    next_details_body.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // A visible detail field means "yes"/"other" is the checked option, so its text overrides
        // the stored label. Typing "rope" under ligature "yes" gives ligt = "rope".
        if (yes_lig_details.getVisibility() == View.VISIBLE) {
          rep_ligt_text = rep_ligature_value.getText().toString();
        }
        if (yes_hist_details.getVisibility() == View.VISIBLE) {
          rep_hist_text = rep_history_value.getText().toString();
        }
        if (rep_place_others.getVisibility() == View.VISIBLE) {
          rep_plac_text = rep_place_value.getText().toString();
        }
        if (rep_hang_others.getVisibility() == View.VISIBLE) {
          rep_hang_text = rep_hang_value.getText().toString();
        }


        // Trimming makes whitespace-only input count as empty in the check below.
        String firstName = repFirst.getText().toString().trim();
        String lastName = repLast.getText().toString().trim();
        String age = repAge.getText().toString().trim();
        String length = repLength.getText().toString().trim();
        String weight = repWeight.getText().toString().trim();
        String pmr = repPmr.getText().toString().trim();
        String date = repDate.getText().toString().trim();
        String hist = rep_hist_text;
        String ligt = rep_ligt_text;
        String plac = rep_plac_text;
        String hang = rep_hang_text;

        // radio texts stay null until an option of that group is chosen
        if (!firstName.isEmpty() && !lastName.isEmpty() && !age.isEmpty() && !length.isEmpty() && !weight.isEmpty() &&
            !pmr.isEmpty() && !date.isEmpty() && ligt != null && !ligt.isEmpty() && hist != null && !hist.isEmpty() &&
            plac != null && !plac.isEmpty() && hang != null && !hang.isEmpty()) {
          // Gender is checked separately so that a missing selection gets its own message; its
          // text is trimmed like the other fields.
          if (repGender != null && repGender.getSelectedItem() != null) {
            String gender = repGender.getSelectedItem().toString().trim();
            // Arguments follow addBody's parameter order, with gender fourth and the four radio
            // answers last.
            db.addBody(firstName, lastName, age, gender, length, weight, pmr, date, ligt, hist, plac, hang);
            Intent intent = new Intent(getApplicationContext(), Ligature.class);
            startActivity(intent);
            // This form is finished, so the back and up actions in Ligature start a new, empty
            // AddReport.
            finish();
          }
          else {
            // setDuration(3000) replaces the LENGTH_LONG duration given to make.
            Snackbar.make(findViewById(R.id.add_report_layout), "Please select gender of the body", Snackbar.LENGTH_LONG)
                .setDuration(3000).show();
          }
        }
        else {
          Snackbar.make(findViewById(R.id.add_report_layout), "Please fill in all the fields", Snackbar.LENGTH_LONG)
              .setDuration(3000).show();
        }
      }
    });
  }

  /**
   * Clears the login flag, deletes the stored users through db, then opens Login and finishes this
   * screen.
   */
  private void logoutUser() {
    session.setLogin(false);
    db.deleteUsers();

    Intent intent = new Intent(AddReport.this, Login.class);
    startActivity(intent);
    finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    this.menu = menu;
    // Config.setOverflowButtonColor tints the overflow icon after menu_main is inflated; returning
    // true shows the menu.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    Config.setOverflowButtonColor(this, getResources().getColor(R.color.colorAccent));
    return true;
  }

  /**
   * Listens taps when overflow buttons or actionbar items are pressed
   *
   * @param item menu item
   * @return true if item pressed.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        Intent upIntent = new Intent(this, Home.class);
        // With CLEAR_TOP, an existing Home in the task is brought forward and the screens above
        // it are closed.
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Up leads to Home, and logout runs logoutUser; other items go to the superclass.
        startActivity(upIntent);
        break;
      case R.id.action_logout:
        logoutUser();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  private void updateLabel() {

    final String myFormat = "yyyy-MM-dd";
    // Locale.US fixes the digits and separators regardless of the device locale; a zero-based
    // month of 0 prints as "01".
    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

    repDate.setText(sdf.format(myCalendar.getTime()));
  }

  @Override
  public void onBackPressed() {
    // Back opens Home without CLEAR_TOP and finishes this form, so the entered values are
    // discarded.
    Intent upIntent = new Intent(this, Home.class);
    startActivity(upIntent);
    finish();
  }


}

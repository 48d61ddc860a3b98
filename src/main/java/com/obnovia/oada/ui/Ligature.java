/*
 * Screen for entering eight ligature measurements for the current body record. Tapping the diagram
 * opens a dialog with a reference table. On Next, each blank field is set to "0", the body id is
 * read through db.getBodyDetails, and the eight values plus that id are saved through
 * db.addLigature before Results opens. Back and up return to a fresh AddReport, and the menu
 * offers logout.
 */
package com.obnovia.oada.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obnovia.oada.R;
import com.obnovia.oada.config.Config;
import com.obnovia.oada.services.DatabaseHandler;
import com.obnovia.oada.services.SessionManager;

public class Ligature extends AppCompatActivity {

  Menu menu;

  private DatabaseHandler db;
  private SessionManager session;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ligature);

    db = new DatabaseHandler(getApplicationContext());
    session = new SessionManager(getApplicationContext());

    ImageView diagram = (ImageView) findViewById(R.id.diagram);
    Button nextLigature = (Button) findViewById(R.id.next_ligature);

    // Field variable names and view ids differ (t_r_1, t_r_2, then t_r_5 to t_r_10); the order of
    // the addLigature arguments follows the variables.
    final EditText a1l1 = (EditText) findViewById(R.id.t_r_1);
    final EditText a2l2 = (EditText) findViewById(R.id.t_r_2);
    final EditText caa = (EditText) findViewById(R.id.t_r_5);
    final EditText cl = (EditText) findViewById(R.id.t_r_6);
    final EditText ll1 = (EditText) findViewById(R.id.t_r_7);
    final EditText ll2 = (EditText) findViewById(R.id.t_r_8);
    final EditText b1l1 = (EditText) findViewById(R.id.t_r_9);
    final EditText b2l2 = (EditText) findViewById(R.id.t_r_10);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(Html.fromHtml("<font color='#039388'>Ligature</font>"));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_back));
    }

    if (!session.isLoggedIn()) {
      logoutUser();
    }

    diagram.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The ligature_details layout is shown as the dialog body; the true flag wraps it in a
        // scroll view, and "Close" only dismisses.
        new MaterialDialog.Builder(Ligature.this)
            .title(R.string.table_title)
            .customView(R.layout.ligature_details, true)
            .positiveText("Close")
            .show();
      }
    });

    nextLigature.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The id links the saved measurements to the body row that getBodyDetails returns, and is
        // passed as the last addLigature argument.
        String id = db.getBodyDetails().get("id");
        String a1l1_text = a1l1.getText().toString().trim();
        String a2l2_text = a2l2.getText().toString().trim();
        String caa_text = caa.getText().toString().trim();
        String cl_text = cl.getText().toString().trim();
        String ll1_text = ll1.getText().toString().trim();
        String ll2_text = ll2.getText().toString().trim();
        String b1l1_text = b1l1.getText().toString().trim();
        String b2l2_text = b2l2.getText().toString().trim();

        // A blank field is written back as "0" and read again, so the user sees the stored value.
        // A blank cl is saved as "0". Non-blank text is passed on unchecked.
        if (a1l1_text.isEmpty()) {
          a1l1.setText("0");
          a1l1_text = a1l1.getText().toString().trim();
        }
        if (a2l2_text.isEmpty()) {
          a2l2.setText("0");
          a2l2_text = a2l2.getText().toString().trim();
        }
        if (caa_text.isEmpty()) {
          caa.setText("0");
          caa_text = caa.getText().toString().trim();
        }
        if (cl_text.isEmpty()) {
          cl.setText("0");
          cl_text = cl.getText().toString().trim();
        }
        if (ll1_text.isEmpty()) {
          ll1.setText("0");
          ll1_text = ll1.getText().toString().trim();
        }
        if (ll2_text.isEmpty()) {
          ll2.setText("0");
          ll2_text = ll2.getText().toString().trim();
        }
        if (b1l1_text.isEmpty()) {
          b1l1.setText("0");
          b1l1_text = b1l1.getText().toString().trim();
        }
        if (b2l2_text.isEmpty()) {
          b2l2.setText("0");
          b2l2_text = b2l2.getText().toString().trim();
        }

        // Values are passed in the same order as the fields above, with the body id last.
        db.addLigature(a1l1_text, a2l2_text, caa_text, cl_text, ll1_text, ll2_text, b1l1_text, b2l2_text, id);
        Intent intent = new Intent(getApplicationContext(), Results.class);
        startActivity(intent);
        // Finishing here keeps this screen out of the back stack behind Results.
        finish();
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

    Intent intent = new Intent(Ligature.this, Login.class);
    startActivity(intent);
    finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    this.menu = menu;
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
        // When this screen was opened from AddReport, that activity had already finished, so
        // CLEAR_TOP finds no instance to bring forward and an empty AddReport starts. This screen
        // is not finished on up.
        Intent upIntent = new Intent(this, AddReport.class);
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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

  @Override
  public void onBackPressed() {
    // Back starts a new AddReport and finishes this screen, so any measurements typed here are
    // discarded.
    Intent upIntent = new Intent(this, AddReport.class);
    startActivity(upIntent);
    finish();
  }

}

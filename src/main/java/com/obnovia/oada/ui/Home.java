/*
 * Start screen shown after login: it inflates an empty-state layout into a stub, checks the
 * session and offers a floating button that opens AddReport. The button finishes Home, and
 * AddReport's back and up actions bring it back. The menu offers only logout. Taps on the
 * empty-state image or text call shakeAnim, which shakes the button to point at it.
 */
package com.obnovia.oada.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obnovia.oada.R;
import com.obnovia.oada.config.Config;
import com.obnovia.oada.services.DatabaseHandler;
import com.obnovia.oada.services.SessionManager;

public class Home extends AppCompatActivity {

  Menu menu;
  FloatingActionButton fab;

  private DatabaseHandler db;
  private SessionManager session;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.home);

    ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
    stub.setLayoutResource(R.layout.home_no_content);
    // The stub is always replaced by the empty-state layout, which holds the views that call
    // shakeAnim.
    stub.inflate();

    db = new DatabaseHandler(getApplicationContext());
    session = new SessionManager(getApplicationContext());

    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(Html.fromHtml("<font color='#039388'>" + getText(R.string.app_name) + "</font>"));
    }

    if (!session.isLoggedIn()) {
      logoutUser();
    }
    // fab must be set here before any shakeAnim call, since shakeAnim loads its animation through
    // fab's context.
    fab = (FloatingActionButton) findViewById(R.id.add);


      fab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(Home.this, AddReport.class);
          startActivity(intent);
          finish();
        }
      });
  }


  /**
   * Clears the login flag, deletes the stored users through db, then opens Login and finishes
   * Home.
   */
  private void logoutUser() {
    session.setLogin(false);
    db.deleteUsers();
    Intent intent = new Intent(Home.this, Login.class);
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

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home enables no up arrow, so logout is the only item handled here.
    switch (item.getItemId()) {
      case R.id.action_logout:
        logoutUser();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  /**
   * Click handler, wired in home_no_content with android:onClick, that shakes the add button for
   * 200 ms when the image or text is tapped. Other views do nothing.
   */
  public void shakeAnim(View view) {
    // A new Animation is loaded on each tap, so setting its duration affects only this shake.
    Animation shake = AnimationUtils.loadAnimation(fab.getContext(), R.anim.shake);
    switch (view.getId()) {
      case R.id.note_add_image:
        shake.setDuration(200);
        fab.startAnimation(shake);
        break;
      case R.id.note_add_text:
        shake.setDuration(200);
        fab.startAnimation(shake);
        break;
    }
  }
}

/*
 * Shows a results screen for the current body record. On creation it reads the logged-in user, the
 * body details and eight ligature measurements from the local database, derives inference labels
 * from the measurements through an ordered chain of comparisons, and fills three RecyclerViews
 * with label/value rows. The body fields, the raw measurement strings and the inference strings
 * are activity state shared by the list builders and by the PDF export. Pressing the generate
 * button checks connectivity, then storage permission, then writes an A4 PDF with iText to
 * external storage; a granted permission result re-enters that same path.
 */
package com.obnovia.oada.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.DottedLineSeparator;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.obnovia.oada.R;
import com.obnovia.oada.config.Config;
import com.obnovia.oada.services.BodyData;
import com.obnovia.oada.services.DatabaseHandler;
import com.obnovia.oada.services.SessionManager;
import com.obnovia.oada.services.ViewAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Activity whose state is filled once in onCreate and then read by the list builders, the button
 * listener and createPdf. Nothing recomputes it later, so the PDF reflects the values loaded when
 * the screen was created.
 */
public class Results extends AppCompatActivity {
    private ViewAdapter adapter;
    /**
     * Rows for the body details list. addData replaces this field with a new list, so it must run
     * before the adapter is built from it.
     */
    private ArrayList<BodyData> BodyArrayList;
    private RecyclerView recyclerView;

    /**
     * The logged-in user's first and last name joined by a space; the PDF prints it after a "Dr. "
     * prefix.
     */
    String user_name;
    /**
     * Body fields copied as strings from getBodyDetails. body_name also becomes the PDF file name,
     * and body_date must be in yyyy-MM-dd form for parseBodyDate to succeed.
     */
    String body_id;
    String body_name;
    String body_age;
    String body_gender;
    String body_length;
    String body_weight;
    String body_pmr;
    String body_date;
    String body_ligature_material;
    String body_history;
    String body_place_occurrence;
    String body_hanged;

    /**
     * Report button; its click listener is attached inside addInference.
     */
    Button btnGen;

    /**
     * Raw measurement strings for keys A1L1, A2L2, CAA, CL, LL1, LL2, B1L1 and B2L2, in that
     * order; the numbering skips 3 and 4. They feed the integer comparisons in onCreate, the
     * display rows in addLigData and the PDF. The PDF prints them unchanged with " mm" appended,
     * so a zero shows as "0 mm" there but as "-" on screen.
     */
    String lig_1;
    String lig_2;
    String lig_5;
    String lig_6;
    String lig_7;
    String lig_8;
    String lig_9;
    String lig_10;

    private ArrayList<BodyData> LigArrayList;
    private RecyclerView LigView;
    private ViewAdapter LigAdapter;

    /**
     * Inference labels, where an empty string means the label does not apply. addInference and
     * createPdf emit only the non-empty ones, in the order hang, obliq, susp_r, susp_l, susp_o,
     * strang.
     */
    String hang;
    String obliq;
    String susp_r;
    String susp_l;
    String susp_o;
    String strang;


    private ArrayList<BodyData> InfArrayList;
    private RecyclerView InfView;
    private ViewAdapter InfAdapter;

    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult; any other code falls through to the superclass.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;

    private DatabaseHandler db;
    private SessionManager session;

    Menu menu;
    /**
     * Target of the last createPdf run. previewPdf builds its file URI from this field, so it only
     * holds a file after createPdf has assigned it.
     */
    private File pdfFile;

    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.results_data);
        // The database and session helpers must exist before the login check and the reads below,
        // because logoutUser uses both.
        db = new DatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        btnGen = (Button) findViewById(R.id.gen_rep);
        // logoutUser starts the Login screen and calls finish(), but that does not return from
        // this method, so the rest of onCreate still runs afterwards.
        if (!session.isLoggedIn()) {
            logoutUser();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#039388'>Results</font>"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_back));
        }

        // The name parts are concatenated directly, so a missing part appears as the text "null"
        // in the name.
        HashMap<String, String> user = db.getUserDetails();
        String name = user.get("firstname");
        String last = user.get("lastname");
        user_name = name + " " + last;

        // The id of the body row returned here selects which ligature row is loaded below.
        HashMap<String, String> body = db.getBodyDetails();
        body_id = body.get("id");
        String first_name = body.get("firstname");
        String second_name = body.get("lastname");
        body_name = first_name + " " + second_name;

        body_age = body.get("age");
        body_gender = body.get("gender");
        body_length = body.get("length");
        body_weight = body.get("weight");
        body_pmr = body.get("pmr");
        body_date = body.get("date");
        body_ligature_material = body.get("ligature_material");
        body_history = body.get("history");
        body_place_occurrence = body.get("place_occurrence");
        body_hanged = body.get("hanged");

        HashMap<String, String> lig = db.getLigatureDetails(body_id);
        lig_1 = lig.get("A1L1");
        lig_2 = lig.get("A2L2");
        lig_5 = lig.get("CAA");
        lig_6 = lig.get("CL");
        lig_7 = lig.get("LL1");
        lig_8 = lig.get("LL2");
        lig_9 = lig.get("B1L1");
        lig_10 = lig.get("B2L2");

        // Integer.parseInt throws NumberFormatException for a null, empty or non-numeric value,
        // which would end onCreate with an exception. Every one of the eight stored measurements
        // must therefore be a decimal integer string. Zero is the only value the chain below
        // treats as absent.
        int lig1 = Integer.parseInt(lig_1);
        int lig2 = Integer.parseInt(lig_2);
        int lig5 = Integer.parseInt(lig_5);
        int lig6 = Integer.parseInt(lig_6);
        int lig7 = Integer.parseInt(lig_7);
        int lig8 = Integer.parseInt(lig_8);
        int lig9 = Integer.parseInt(lig_9);
        int lig10 = Integer.parseInt(lig_10);

        // Every label is reset to empty so that emptiness can mean "not inferred"; each branch
        // below sets only the labels it needs.
        susp_o = "";
        susp_l = "";
        susp_r = "";
        strang = "";
        hang = "";
        obliq = "";

        // First-match decision chain: only the earliest true condition runs, so the order of
        // branches decides the outcome. This branch needs A1L1 < A2L2, a zero among LL1, LL2, B1L1
        // and B2L2, non-zero CAA and CL, and CL < CAA. Example: A1L1=10, A2L2=20, LL1=0, CAA=30,
        // CL=15 gives Hanging, Obliquity and right suspension.
        if (lig1 != lig2 && lig1 < lig2 && (lig7 == 0 || lig8 == 0 || lig9 == 0 || lig10 == 0)
                && lig5 != 0 && lig6 != 0 && lig6 < lig5) {
            hang = "Hanging";
            obliq = "Obliquity";
            susp_r = "Suspension Point on right";
        } else if (lig1 != lig2 && lig1 > lig2
                && (lig7 == 0 || lig8 == 0 || lig9 == 0 || lig10 == 0)
                && lig5 != 0 && lig6 != 0 && lig6 < lig5) {
            hang = "Hanging";
            obliq = "Obliquity";
            susp_r = "Suspension Point on left";
        } else if (lig1 != lig2 && lig1 > lig2
                && (lig7 == 0 || lig8 == 0 || lig9 == 0 || lig10 == 0)
                && lig5 != 0 && lig6 != 0 && lig6 > lig5) {
            strang = "Strangulation";
            hang = "Hanging";
            obliq = "Obliquity";
            susp_r = "Suspension Point on left";
        } else if (lig1 != lig2 && lig1 < lig2
                && (lig7 == 0 || lig8 == 0 || lig9 == 0 || lig10 == 0)
                && lig5 != 0 && lig6 != 0 && lig6 > lig5) {
            strang = "Strangulation";
            hang = "Hanging";
            obliq = "Obliquity";
            susp_r = "Suspension Point on right";
        } else if ((lig1 != lig2 && lig1 < lig2 && (lig7 == 0 || lig8 == 0 || lig9 == 0 || lig10 == 0))
                || (lig5 != 0 && lig6 != 0 && lig6 < lig5 && lig1 != lig2
                && lig1 < lig2 && (lig7 == 0 || lig8 == 0 || lig9 == 0 || lig10 == 0))) {
            hang = "Hanging";
            obliq = "Obliquity";
            susp_r = "Suspension Point on right";
        } else if ((lig1 != lig2 && lig1 > lig2 && (lig7 == 0 || lig8 == 0 || lig9 == 0 || lig10 == 0))
                || (lig5 != 0 && lig6 != 0 && lig6 < lig5 && lig1 != lig2
                && lig1 > lig2 && (lig7 == 0 || lig8 == 0 || lig9 == 0 || lig10 == 0))) {
            hang = "Hanging";
            obliq = "Obliquity";
            susp_r = "Suspension Point on left";
        } else if (lig5 != 0 && lig6 != 0 && lig6 > lig5 && lig7 != 0 && lig8 != 0
                && lig7 == lig8 && (lig9 == 0 || lig10 == 0)) {
            hang = "Hanging";
            strang = "Strangulation";
            susp_o = "Suspension Point on occipital";
        } else if (lig5 != 0 && lig6 != 0 && lig6 > lig5 && lig7 != 0 && lig8 != 0
                && lig7 < lig8 && (lig9 == 0 || lig10 == 0) || lig5 != 0
                && lig6 != 0 && lig6 > lig5 && (lig8 == 0 || lig7 == 0) && lig9 < lig10) {
            hang = "Hanging";
            strang = "Strangulation";
            susp_o = "Suspension Point on right";
        } else if (lig5 != 0 && lig6 != 0 && lig6 > lig5 && lig7 != 0 && lig8 != 0
                && lig7 > lig8 && (lig9 == 0 || lig10 == 0) || (lig5 != 0
                && lig6 != 0 && lig6 > lig5 && (lig8 == 0 || lig7 == 0) && lig9 > lig10)) {
            hang = "Hanging";
            strang = "Strangulation";
            susp_o = "Suspension Point on left";
        } else if (lig5 != 0 && lig6 != 0 && lig6 < lig5 &&
                lig7 != 0 && lig8 != 0 && lig7 == lig8 && (lig9 == 0 || lig10 == 0)) {
            hang = "Hanging";
            susp_o = "Suspension Point on occipital";
        } else if (lig5 != 0 && lig6 != 0 && lig6 < lig5
                && lig7 != 0 && lig8 !=0 && lig7 < lig8 && (lig9 == 0 || lig10 == 0)
                || (lig9 < lig10 || lig7 < lig8)
                && (lig7 == 0 || lig8 == 0 || lig9 == 0 || lig10 == 0)
                || ((lig7 == 0 || lig8 == 0) && lig9 < lig10) && lig5 != 0
                && lig6 != 0 && lig6 < lig5) {
            hang = "Hanging";
            susp_o = "Suspension Point on right";
        } else if (lig5 != 0 && lig6 != 0 && lig6 < lig5
                && lig7 != 0 && lig8 !=0 && lig7 > lig8 && (lig9 == 0 || lig10 == 0)
                || (lig9 > lig10 || lig7 > lig8)
                && (lig7 == 0 || lig8 == 0 || lig9 == 0 || lig10 == 0)
                || ((lig7 == 0 || lig8 == 0) && lig9 > lig10) && lig5 != 0
                && lig6 !=0 && lig6<lig5) {
            hang = "Hanging";
            susp_o = "Suspension Point on left";
        } else if (lig5 != 0 && lig6 != 0 && lig6 > lig5 && (lig7 == 0 || lig8 == 0
                || lig9 == 0 || lig10 == 0)) {
            hang = "Hanging";
            strang = "Strangulation";
        } else if (lig5 != 0 && lig6 != 0 && lig6 < lig5 && (lig7 == 0 || lig8 == 0
                || lig9 == 0 || lig10 == 0)) {
            hang = "Hanging";
        } else if (lig7 != 0 && lig8 != 0 || lig9 != 0 && lig10 != 0) {
            if (lig9 > lig10 || lig7 > lig8) {
                susp_l = "Suspension Point on left";
            } else if (lig9 < lig10 || lig7 < lig8) {
                susp_r = "Suspension Point on right";
            } else if (lig7 == lig8 && (lig9 ==0 || lig10 == 0) || ((lig5 != 0
                    && lig6 != 0 && lig6 < lig5 && lig7 != 0 && lig8 !=0 && lig7 == lig8))) {
                hang = "Hanging";
                susp_o = "Suspension Point on occipital";
            }
            else if (lig5 != 0 && lig6 != 0 && lig6 < lig5) {
                hang = "Hanging";
                susp_o = "Suspension Point on right";
            }
            else {
                hang = "Unable to find the reason";
            }
        } else {
            hang = "Hanging";
        }

        // Each list must be built before its adapter, because the adapter receives the list field
        // as it stands at that moment, and the builders replace the field with a new list.
        addData(body_id, body_name, body_age, body_gender, body_length, body_weight,
                body_pmr, body_date, body_ligature_material, body_history,
                body_place_occurrence, body_hanged);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ViewAdapter(BodyArrayList);
        recyclerView.setAdapter(adapter);

        addLigData(lig_1, lig_2, lig_5, lig_6, lig_7, lig_8, lig_9, lig_10);
        LigView = (RecyclerView) findViewById(R.id.recycler_lig_view);
        LigView.setNestedScrollingEnabled(false);
        // Two columns, so the eight measurement rows appear as four pairs: A1L1/A2L2, CAA/CL,
        // LL1/LL2 and B1L1/B2L2.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        LigView.setLayoutManager(mLayoutManager);
        LigAdapter = new ViewAdapter(LigArrayList);
        LigView.setAdapter(LigAdapter);

        // addInference also attaches the button listener, so btnGen, looked up near the top of
        // onCreate, must already be set.
        addInference(hang, obliq, susp_r, susp_l, susp_o, strang);
        InfView = (RecyclerView) findViewById(R.id.recycler_inf_view);
        InfView.setNestedScrollingEnabled(false);
        // A one-column grid places each inference on its own row.
        GridLayoutManager infLayoutManager = new GridLayoutManager(this, 1);
        InfView.setLayoutManager(infLayoutManager);

        InfAdapter = new ViewAdapter(InfArrayList);
        InfView.setAdapter(InfAdapter);
    }

    /**
     * Builds twelve label/value rows in display order. Length and weight get " cm" and " kg"
     * appended, so a null value would show as "null cm".
     */
    void addData(String id, String name, String age, String gender, String length, String weight,
                 String pmr, String date, String lig_mat, String history, String place, String hang){
        BodyArrayList = new ArrayList<>();

        BodyArrayList.add(new BodyData("Report ID", id));
        BodyArrayList.add(new BodyData("Name", name));
        BodyArrayList.add(new BodyData("Age", age));
        BodyArrayList.add(new BodyData("Gender", gender));
        BodyArrayList.add(new BodyData("Length", length+" cm"));
        BodyArrayList.add(new BodyData("Weight", weight+" kg"));
        BodyArrayList.add(new BodyData("PMR Number", pmr));
        BodyArrayList.add(new BodyData("Report Date", date));
        BodyArrayList.add(new BodyData("Ligature Material", lig_mat));
        BodyArrayList.add(new BodyData("History", history));
        BodyArrayList.add(new BodyData("Place of Occurrence", place));
        BodyArrayList.add(new BodyData("Hanged From", hang));
    }

    /**
     * Converts each raw measurement for display: exactly the string "0" becomes "-", and anything
     * else gets " mm" appended, so "12" becomes "12 mm" while "00" becomes "00 mm". Only the
     * parameters are reassigned, so the fields keep their raw values for the PDF. Rows are added
     * in pairs to match the two-column grid.
     */
    void addLigData(String l_1, String l_2, String l_5, String l_6, String l_7, String l_8,
                    String l_9, String l_10){
        LigArrayList = new ArrayList<>();

        String null_length = "-";
        if (l_1.equals("0")) {
            l_1 = null_length;
        } else {
            l_1 += " mm";
        }
        if (l_2.equals("0")) {
            l_2 = null_length;
        } else {
            l_2 += " mm";
        }
        if (l_5.equals("0")) {
            l_5 = null_length;
        } else {
            l_5 += " mm";
        }
        if (l_6.equals("0")) {
            l_6 = null_length;
        } else {
            l_6 += " mm";
        }
        if (l_7.equals("0")) {
            l_7 = null_length;
        } else {
            l_7 += " mm";
        }
        if (l_8.equals("0")) {
            l_8 = null_length;
        } else {
            l_8 += " mm";
        }
        if (l_9.equals("0")) {
            l_9 = null_length;
        } else {
            l_9 += " mm";
        }
        if (l_10.equals("0")) {
            l_10 = null_length;
        } else {
            l_10 += " mm";
        }


        LigArrayList.add(new BodyData("A1L1", l_1));
        LigArrayList.add(new BodyData("A2L2", l_2));

        LigArrayList.add(new BodyData("CAA", l_5));
        LigArrayList.add(new BodyData("CL", l_6));

        LigArrayList.add(new BodyData("LL1", l_7));
        LigArrayList.add(new BodyData("LL2", l_8));

        LigArrayList.add(new BodyData("B1L1", l_9));
        LigArrayList.add(new BodyData("B2L2", l_10));
    }

    /**
     * Adds one row with an empty name for each non-empty label, in a fixed order, so the list is
     * empty when all labels are empty. It also binds the report button, whose listener reads the
     * fields at click time.
     */
    void addInference(String hang, String obliq, String susp_r, String susp_l,
                      String susp_o, String strang) {
        InfArrayList = new ArrayList<>();
        if (!hang.isEmpty()) {
            InfArrayList.add(new BodyData("", hang));
        }
        if (!obliq.isEmpty()) {
            InfArrayList.add(new BodyData("", obliq));
        }
        if (!susp_r.isEmpty()) {
            InfArrayList.add(new BodyData("", susp_r));
        }
        if (!susp_l.isEmpty()) {
            InfArrayList.add(new BodyData("", susp_l));
        }
        if (!susp_o.isEmpty()) {
            InfArrayList.add(new BodyData("", susp_o));
        }
        if (!strang.isEmpty()) {
            InfArrayList.add(new BodyData("", strang));
        }

        btnGen.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                // Creation is refused unless the connectivity check passes; the snackbar is
                // anchored to the view with id login_layout.
                if (!isNetworkAvailable()) {
                    Snackbar.make(findViewById(R.id.login_layout), "No internet connection!", Snackbar.LENGTH_LONG).setDuration(3000).show();
                } else {
                    // Checked PDF exceptions from either the permission path or the writer end in
                    // a short toast; runtime exceptions are not caught here.
                    try {
                        createPdfWrapper();
                    } catch (FileNotFoundException | DocumentException e) {
                        e.printStackTrace();
                        Toast.makeText(Results.this, "PDF report could not be created", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });



    }

    /**
     * Entry point for writing the report. If storage permission is held, it writes at once;
     * otherwise it requests the permission and returns, and the write resumes from
     * onRequestPermissionsResult. Below API 23 without the permission, it returns without
     * requesting anything.
     */
    private void createPdfWrapper() throws FileNotFoundException, DocumentException{

        int hasWriteExternalStoragePermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When no rationale is due (the first request, or after the user chose not to be
                // asked again), an OK/Cancel dialog is shown first. Only OK sends the request;
                // Cancel leaves nothing pending.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showMessageOKCancel("You need to allow access to Storage",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // requestPermissions is an API 23 Activity method, so the call
                                    // is guarded again inside the listener.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_CODE_ASK_PERMISSIONS);
                                    }
                                }
                            });
                    return;
                }
                // When a rationale is due, the request is sent directly without a dialog.
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
            return;
        }

        createPdf();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    try {
                        createPdfWrapper();
                    } catch (FileNotFoundException | DocumentException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "PDF report could not be created", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Permission Denied
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * OK runs the given listener and Cancel just dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Writes the report into an "OADA Forensic" folder under external storage, with the file named
     * after the body. Elements are added in page order: title, user and date row, body details,
     * ligature table, then inference lines.
     */
    private void createPdf() throws FileNotFoundException, DocumentException {
        File docsFolder = new File(Environment.getExternalStorageDirectory() + "/OADA Forensic");
        // If the folder cannot be made, opening the stream below throws FileNotFoundException,
        // which the callers turn into a toast.
        if (!docsFolder.exists()) {
            docsFolder.mkdir();
        }

        // The body name becomes the file name, so a later report for the same name overwrites the
        // earlier file.
        String pdfName = body_name + ".pdf";
        File reportFile = new File(docsFolder.getAbsolutePath(), pdfName);
        // The file's canonical path must lie under the folder. A name such as "../x" resolves
        // outside it and is refused with FileNotFoundException, which callers report as a failed
        // report.
        if (!isInsideFolder(docsFolder, reportFile)) {
            throw new FileNotFoundException(pdfName);
        }
        pdfFile = reportFile;
        // PdfWriter binds the document to the stream; the document must be opened after this and
        // before anything is added.
        OutputStream output = new FileOutputStream(pdfFile);
        Document doc = new Document(PageSize.A4);
        PdfWriter.getInstance(doc, output);

        doc.open();

        // The generation date uses the device's default locale and time zone, formatted as day,
        // full month name, comma and year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM, yyyy");
        String generatedDate = simpleDateFormat.format(new Date());

        // The stored date is reformatted into the same style, or null if it does not parse.
        String new_body_date = parseBodyDate(body_date);

        PdfPTable top = new PdfPTable(1);
        top.setWidthPercentage(100);
        PdfPCell cell1 = getTitleCell("Forensic Report", PdfPCell.ALIGN_CENTER);
        top.addCell(cell1);

        doc.add(top);

        // A single empty-line paragraph, reused as a spacer throughout.
        Paragraph p = new Paragraph(Chunk.NEWLINE);
        doc.add(p);
        doc.add(p);


        // Two-column row with the user name on the left and the generation date on the right.
        PdfPTable tsec = new PdfPTable(2);
        tsec.setWidthPercentage(100);
        PdfPCell cell2 = getUserCell("Dr. "+user_name, PdfPCell.ALIGN_LEFT);
        tsec.addCell(cell2);
        cell2 = getDateCell(generatedDate, PdfPCell.ALIGN_RIGHT);
        tsec.addCell(cell2);

        doc.add(tsec);

        LineSeparator line = new LineSeparator();
        doc.add(new Chunk(line));
        doc.add(p);

        PdfPTable head = new PdfPTable(1);
        head.setWidthPercentage(100);
        PdfPCell cell3 = getHeadCell("Details of the Body", PdfPCell.ALIGN_LEFT);
        head.addCell(cell3);
        doc.add(head);
        doc.add(p);

        // Each detail is its own 70%-wide, left-aligned two-column table followed by a spacer, so
        // every label/value pair sits on a separate row.
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(70);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        PdfPCell cell = getNameCell("Name", PdfPCell.ALIGN_LEFT);
        table.addCell(cell);
        cell = getCell(body_name, PdfPCell.ALIGN_LEFT);
        table.addCell(cell);
        doc.add(table);
        doc.add(p);

        PdfPTable ble = new PdfPTable(2);
        ble.setWidthPercentage(70);
        ble.setHorizontalAlignment(Element.ALIGN_LEFT);
        PdfPCell bcell = getNameCell("Age", PdfPCell.ALIGN_LEFT);
        ble.addCell(bcell);
        bcell = getCell(body_age, PdfPCell.ALIGN_LEFT);
        ble.addCell(bcell);

        doc.add(ble);
        doc.add(p);

        PdfPTable cle = new PdfPTable(2);
        cle.setWidthPercentage(70);
        cle.setHorizontalAlignment(Element.ALIGN_LEFT);
        PdfPCell ccell = getNameCell("Gender", PdfPCell.ALIGN_LEFT);
        cle.addCell(ccell);
        ccell = getCell(body_gender, PdfPCell.ALIGN_LEFT);
        cle.addCell(ccell);

        doc.add(cle);
        doc.add(p);

        PdfPTable dle = new PdfPTable(2);
        dle.setWidthPercentage(70);
        dle.setHorizontalAlignment(Element.ALIGN_LEFT);
        PdfPCell dcell = getNameCell("Length", PdfPCell.ALIGN_LEFT);
        dle.addCell(dcell);
        dcell = getCell(body_length+" cm", PdfPCell.ALIGN_LEFT);
        dle.addCell(dcell);

        doc.add(dle);
        doc.add(p);

        PdfPTable ele = new PdfPTable(2);
        ele.setWidthPercentage(70);
        ele.setHorizontalAlignment(Element.ALIGN_LEFT);
        PdfPCell ecell = getNameCell("Weight", PdfPCell.ALIGN_LEFT);
        ele.addCell(ecell);
        ecell = getCell(body_weight+" kg", PdfPCell.ALIGN_LEFT);
        ele.addCell(ecell);

        doc.add(ele);
        doc.add(p);

        PdfPTable fle = new PdfPTable(2);
        fle.setWidthPercentage(70);
        fle.setHorizontalAlignment(Element.ALIGN_LEFT);
        PdfPCell fcell = getNameCell("PMR Ref", PdfPCell.ALIGN_LEFT);
        fle.addCell(fcell);
        fcell = getCell(body_pmr, PdfPCell.ALIGN_LEFT);
        fle.addCell(fcell);

        doc.add(fle);
        doc.add(p);

        PdfPTable gle = new PdfPTable(2);
        gle.setWidthPercentage(70);
        gle.setHorizontalAlignment(Element.ALIGN_LEFT);
        PdfPCell gcell = getNameCell("Reported Date", PdfPCell.ALIGN_LEFT);
        gle.addCell(gcell);
        gcell = getCell(new_body_date, PdfPCell.ALIGN_LEFT);
        gle.addCell(gcell);

        doc.add(gle);
        doc.add(p);

        PdfPTable hle = new PdfPTable(2);
        hle.setWidthPercentage(70);
        hle.setHorizontalAlignment(Element.ALIGN_LEFT);
        PdfPCell hcell = getNameCell("Ligature Material", PdfPCell.ALIGN_LEFT);
        hle.addCell(hcell);
        hcell = getCell(body_ligature_material, PdfPCell.ALIGN_LEFT);
        hle.addCell(hcell);

        doc.add(hle);
        doc.add(p);

        PdfPTable ile = new PdfPTable(2);
        ile.setWidthPercentage(70);
        ile.setHorizontalAlignment(Element.ALIGN_LEFT);
        PdfPCell icell = getNameCell("Reported Reason", PdfPCell.ALIGN_LEFT);
        ile.addCell(icell);
        icell = getCell(body_history, PdfPCell.ALIGN_LEFT);
        ile.addCell(icell);

        doc.add(ile);
        doc.add(p);

        PdfPTable jle = new PdfPTable(2);
        jle.setWidthPercentage(70);
        jle.setHorizontalAlignment(Element.ALIGN_LEFT);
        PdfPCell jcell = getNameCell("Place of Occurrence", PdfPCell.ALIGN_LEFT);
        jle.addCell(jcell);
        jcell = getCell(body_place_occurrence, PdfPCell.ALIGN_LEFT);
        jle.addCell(jcell);

        doc.add(jle);
        doc.add(p);

        PdfPTable kle = new PdfPTable(2);
        kle.setWidthPercentage(70);
        kle.setHorizontalAlignment(Element.ALIGN_LEFT);
        PdfPCell kcell = getNameCell("Hanged from", PdfPCell.ALIGN_LEFT);
        kle.addCell(kcell);
        kcell = getCell(body_hanged, PdfPCell.ALIGN_LEFT);
        kle.addCell(kcell);

        doc.add(kle);
        // The same dotted separator chunk is reused after the ligature table.
        DottedLineSeparator dotted = new DottedLineSeparator();
        Chunk linebreak = new Chunk(dotted);
        doc.add(linebreak);
        doc.add(p);

        PdfPTable bhead = new PdfPTable(1);
        bhead.setWidthPercentage(100);
        PdfPCell c1 = getHeadCell("Ligature Marks", PdfPCell.ALIGN_LEFT);
        bhead.addCell(c1);
        doc.add(bhead);
        doc.add(p);

        // The key table and the value table both have eight columns in the same order, so each
        // value falls under its key. The values are the raw strings plus " mm", without the
        // zero-to-dash replacement used on screen.
        PdfPTable lle = new PdfPTable(8);
        lle.setWidthPercentage(100);
        PdfPCell lcell = getNameCell("A1L1", PdfPCell.ALIGN_MIDDLE);
        lle.addCell(lcell);
        lcell = getNameCell("A2L2", PdfPCell.ALIGN_MIDDLE);
        lle.addCell(lcell);
        lcell = getNameCell("CAA", PdfPCell.ALIGN_MIDDLE);
        lle.addCell(lcell);
        lcell = getNameCell("CL", PdfPCell.ALIGN_MIDDLE);
        lle.addCell(lcell);
        lcell = getNameCell("LL1", PdfPCell.ALIGN_MIDDLE);
        lle.addCell(lcell);
        lcell = getNameCell("LL2", PdfPCell.ALIGN_MIDDLE);
        lle.addCell(lcell);
        lcell = getNameCell("B1L1", PdfPCell.ALIGN_MIDDLE);
        lle.addCell(lcell);
        lcell = getNameCell("B2L2", PdfPCell.ALIGN_MIDDLE);
        lle.addCell(lcell);

        doc.add(lle);

        PdfPTable lble = new PdfPTable(8);
        lble.setWidthPercentage(100);
        PdfPCell lbcell = getLigCell(lig_1+" mm", PdfPCell.ALIGN_MIDDLE);
        lble.addCell(lbcell);
        lbcell = getLigCell(lig_2+" mm", PdfPCell.ALIGN_MIDDLE);
        lble.addCell(lbcell);
        lbcell = getLigCell(lig_5+" mm", PdfPCell.ALIGN_MIDDLE);
        lble.addCell(lbcell);
        lbcell = getLigCell(lig_6+" mm", PdfPCell.ALIGN_MIDDLE);
        lble.addCell(lbcell);
        lbcell = getLigCell(lig_7+" mm", PdfPCell.ALIGN_MIDDLE);
        lble.addCell(lbcell);
        lbcell = getLigCell(lig_8+" mm", PdfPCell.ALIGN_MIDDLE);
        lble.addCell(lbcell);
        lbcell = getLigCell(lig_9+" mm", PdfPCell.ALIGN_MIDDLE);
        lble.addCell(lbcell);
        lbcell = getLigCell(lig_10+" mm", PdfPCell.ALIGN_MIDDLE);
        lble.addCell(lbcell);

        doc.add(lble);
        doc.add(linebreak);
        doc.add(p);

        PdfPTable ihead = new PdfPTable(1);
        ihead.setWidthPercentage(100);
        PdfPCell c2 = getHeadCell("Inference", PdfPCell.ALIGN_LEFT);
        ihead.addCell(c2);
        doc.add(ihead);
        doc.add(p);

        // Each non-empty label becomes a one-cell, full-width table prefixed with "- ", in the
        // same order as the on-screen list.
        if (!hang.isEmpty()) {
            PdfPTable pl = new PdfPTable(1);
            pl.setWidthPercentage(100);
            PdfPCell pcell = getCell("- "+hang, PdfPCell.ALIGN_LEFT);
            pl.addCell(pcell);
            doc.add(pl);
        }
        if (!obliq.isEmpty()) {
            PdfPTable pl = new PdfPTable(1);
            pl.setWidthPercentage(100);
            PdfPCell pcell = getCell("- "+obliq, PdfPCell.ALIGN_LEFT);
            pl.addCell(pcell);
            doc.add(pl);
        }
        if (!susp_r.isEmpty()) {
            PdfPTable pl = new PdfPTable(1);
            pl.setWidthPercentage(100);
            PdfPCell pcell = getCell("- "+susp_r, PdfPCell.ALIGN_LEFT);
            pl.addCell(pcell);
            doc.add(pl);
        }
        if (!susp_l.isEmpty()) {
            PdfPTable pl = new PdfPTable(1);
            pl.setWidthPercentage(100);
            PdfPCell pcell = getCell("- "+susp_l, PdfPCell.ALIGN_LEFT);
            pl.addCell(pcell);
            doc.add(pl);
        }
        if (!susp_o.isEmpty()) {
            PdfPTable pl = new PdfPTable(1);
            pl.setWidthPercentage(100);
            PdfPCell pcell = getCell("- "+susp_o, PdfPCell.ALIGN_LEFT);
            pl.addCell(pcell);
            doc.add(pl);
        }
        if (!strang.isEmpty()) {
            PdfPTable pl = new PdfPTable(1);
            pl.setWidthPercentage(100);
            PdfPCell pcell = getCell("- "+strang, PdfPCell.ALIGN_LEFT);
            pl.addCell(pcell);
            doc.add(pl);
        }


        // close() finalizes the PDF; the file is complete only after this returns.
        doc.close();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Toast.makeText(Results.this, "PDF report saved at "+Environment.getExternalStorageDirectory()
                    +"/OADA Forensic/"+body_name+".pdf", Toast.LENGTH_SHORT).show();
        }else{
            previewPdf();
            Toast.makeText(Results.this, "PDF report saved at "+Environment.getExternalStorageDirectory()
                    +"/OADA Forensic/"+body_name+".pdf", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. Appending the
     * separator to the base stops a sibling folder whose name merely starts with the same text
     * from passing as inside. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The cell helpers share one layout (no padding, no border, the given horizontal alignment)
     * and differ only in Helvetica size and style; this one is 13-point normal, used for ligature
     * values.
     */
    public PdfPCell getLigCell(String text, int alignment) {
        Paragraph p = new Paragraph(text, new Font(Font.FontFamily.HELVETICA, 13,
                Font.NORMAL));
        PdfPCell cell = new PdfPCell(p);
        cell.setPadding(0.0f);
        cell.setHorizontalAlignment(alignment);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    /**
     * 14-point normal, used for detail values and inference lines.
     */
    public PdfPCell getCell(String text, int alignment) {
        Paragraph p = new Paragraph(text, new Font(Font.FontFamily.HELVETICA, 14,
                Font.NORMAL));
        PdfPCell cell = new PdfPCell(p);
        cell.setPadding(0.0f);
        cell.setHorizontalAlignment(alignment);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    /**
     * 15-point normal, used for the generation date.
     */
    public PdfPCell getDateCell(String text, int alignment) {
        Paragraph p = new Paragraph(text, new Font(Font.FontFamily.HELVETICA, 15,
                Font.NORMAL));
        PdfPCell cell = new PdfPCell(p);
        cell.setPadding(0.0f);
        cell.setHorizontalAlignment(alignment);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    /**
     * 15-point bold, used for the user name.
     */
    public PdfPCell getUserCell(String text, int alignment) {
        Paragraph p = new Paragraph(text, new Font(Font.FontFamily.HELVETICA, 15,
                Font.BOLD));
        PdfPCell cell = new PdfPCell(p);
        cell.setPadding(0.0f);
        cell.setHorizontalAlignment(alignment);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    /**
     * 15-point bold underlined, used for section headings.
     */
    public PdfPCell getHeadCell(String text, int alignment) {
        Paragraph p = new Paragraph(text, new Font(Font.FontFamily.HELVETICA, 15,
                Font.BOLD | Font.UNDERLINE));
        PdfPCell cell = new PdfPCell(p);
        cell.setPadding(0.0f);
        cell.setHorizontalAlignment(alignment);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    /**
     * 14-point bold, used for detail labels and the ligature key row.
     */
    public PdfPCell getNameCell(String text, int alignment) {
        Paragraph p = new Paragraph(text, new Font(Font.FontFamily.HELVETICA, 14,
                Font.BOLD));
        PdfPCell cell = new PdfPCell(p);
        cell.setPadding(0.0f);
        cell.setHorizontalAlignment(alignment);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    /**
     * 20-point bold underlined, used for the report title.
     */
    public PdfPCell getTitleCell(String text, int alignment) {
        Paragraph p = new Paragraph(text, new Font(Font.FontFamily.HELVETICA, 20,
                Font.BOLD | Font.UNDERLINE));
        PdfPCell cell = new PdfPCell(p);
        cell.setPadding(0.0f);
        cell.setHorizontalAlignment(alignment);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    /**
     * Opens the last written PDF in an external viewer if any activity handles PDF views. The
     * probe intent carries only a type, so the check tests whether a handler exists, not this
     * particular file.
     */
    private void previewPdf() {

        PackageManager packageManager = getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = Uri.fromFile(pdfFile);
                intent.setDataAndType(uri, "application/pdf");
                startActivity(intent);

        } else {
            Toast.makeText(this, "Download a PDF Viewer to see the generated PDF", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Ligature.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);
        int color = getResources().getColor(R.color.colorAccent);
        // The overflow icon is tinted with the accent color through Config.
        Config.setOverflowButtonColor(this, color);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout clears the session. Up starts Ligature with CLEAR_TOP, so if Ligature is already
        // in the task, the activities above it, this one included, are closed. Other items go to
        // the superclass.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_logout:
                logoutUser();
                break;
            case android.R.id.home:
                Intent intent = new Intent(this, Ligature.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Parses a yyyy-MM-dd string and reformats it as day, full month name, comma and year in the
     * default locale. On ParseException the trace is printed and null is returned.
     */
    public String parseBodyDate(String inputDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM, yyyy");
        String outputDateString = null;
        try {
            outputDateString = outputFormat.format(inputFormat.parse(inputDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateString;
    }

    /**
     * The session flag is cleared and the user rows deleted before Login starts, and finish()
     * removes this screen so Back does not return to it.
     */
    private void logoutUser() {
        session.setLogin(false);
        db.deleteUsers();
        startActivity(new Intent(this, Login.class));
        finish();
    }

    /**
     * True only when an active network exists and reports connected; getActiveNetworkInfo returns
     * null when there is no default network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}

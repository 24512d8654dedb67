/*
 * Form activity that either creates a schedule or edits one. When started with a "Db_id" string
 * extra, onCreate loads that record and its repeat row into the fields and keeps the repeat key
 * and enabled flag. Without the extra, the form starts empty. The two time labels, the seven day
 * labels and the save button all route their clicks through onClick. save checks the input and
 * writes the record and its day row, inserting or updating. It then passes the record id to
 * ShowNotification, starts BackgroundService so alarms are recomputed, and finishes the activity.
 */
package com.elralia.autosilent;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elralia.autosilent.DataBase.DatabaseHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Adds a schedule or, with the extra "Db_id", edits that record and its repeat row.
 */
public class Add_New extends AppCompatActivity implements View.OnClickListener {

    private DatabaseHelper myDB;
    private EditText name;
    private TextView startTime, endTime;
    private Spinner mode;
    /**
     * Day labels run from Sunday to Saturday, in the same order as the SUNDAY..SATURDAY columns of
     * the repeat row. save reads only each label's selected state.
     */
    private TextView[] days;
    /**
     * dbId is null while adding and holds the edited record's _ID while editing. repeatId is the
     * edited record's repeat key. flag holds the loaded enabled state so an edit writes it back
     * unchanged; a new record is always inserted with "1".
     */
    private String dbId, repeatId, flag = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        myDB = new DatabaseHelper(this);
        name = findViewById(R.id.name);
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);
        mode = findViewById(R.id.mode);
        days = new TextView[]{findViewById(R.id.sunday), findViewById(R.id.monday), findViewById(R.id.tuesday),
                findViewById(R.id.wednesday), findViewById(R.id.thursday), findViewById(R.id.friday), findViewById(R.id.saturday)};
        for (TextView day : days) {
            day.setOnClickListener(this);
        }
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        // A null extra means add mode, and the loading block below is skipped.
        dbId = getIntent().getStringExtra("Db_id");
        if (dbId != null) {
            // Columns in SELECT * order: 1 NAME, 2 FROM_TIME, 3 TO_TIME, 4 ICON, 5 FLAG, 6 REPEAT_FOREIGN_KEY
            Cursor record = myDB.getOneDataRecordTable(dbId);
            if (record.moveToFirst()) {
                name.setText(record.getString(1));
                startTime.setText(record.getString(2));
                endTime.setText(record.getString(3));
                // Maps the stored mode string back to its position in R.array.modes, because save
                // stores the spinner's selected item text.
                mode.setSelection(Arrays.asList(getResources().getStringArray(R.array.modes)).indexOf(record.getString(4)));
                flag = record.getString(5);
                // save updates the repeat row through this key.
                repeatId = record.getString(6);
                Cursor repeat = myDB.getAllDataTableRepeatRecord(repeatId);
                if (repeat.moveToFirst()) {
                    // Any value other than "No" marks a day as selected. For example, Monday (i =
                    // 1) reads column 3.
                    for (int i = 0; i < days.length; i++) {
                        // SUNDAY is column 2 of Repeat_Records
                        selectDay(days[i], !repeat.getString(i + 2).equals("No"));
                    }
                }
                repeat.close();
            }
            record.close();
        }
    }

    @Override
    public void onClick(View v) {
        // Time labels are matched by identity and save is matched by id. Every other registered
        // view falls through to the day toggle.
        if (v == startTime || v == endTime) {
            pickTime((TextView) v);
        } else if (v.getId() == R.id.save) {
            save();
        } else {
            selectDay(v, !v.isSelected());
        }
    }

    /**
     * Keeps the selected flag and the background drawable in step. Only the flag is read when
     * saving.
     */
    private void selectDay(View day, boolean selected) {
        day.setSelected(selected);
        day.setBackgroundResource(selected ? R.drawable.round_button_selected : R.drawable.round_button);
    }

    // Times are kept as "h:mm AM" / "h:mm PM", the form AlarmReceiver parses.
    private void pickTime(final TextView field) {
        // The picker opens at the current time, not at the time already shown in the field.
        Calendar now = Calendar.getInstance();
        // The final false asks the picker for a 12-hour view.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Converts the 24-hour result to 12-hour text: 22:30 gives "10:30 PM", 0:05 gives
                // "12:05 AM" and 12:00 gives "12:00 PM". Locale.US fixes the digits used.
                field.setText(String.format(Locale.US, "%d:%02d %s", hourOfDay % 12 == 0 ? 12 : hourOfDay % 12, minute, hourOfDay < 12 ? "AM" : "PM"));
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show();
    }

    /**
     * Checks run in order: a name blank after trimming, then a missing start or end time, then a
     * name already in use. Each failure shows a toast and returns without writing or finishing.
     */
    private void save() {
        String title = name.getText().toString().trim();
        String from = startTime.getText().toString();
        String to = endTime.getText().toString();
        if (title.isEmpty()) {
            Toast.makeText(this, R.string.name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (from.isEmpty() || to.isEmpty()) {
            Toast.makeText(this, R.string.time_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        String icon = mode.getSelectedItem().toString();
        // Builds "Yes" or "No" for Sunday through Saturday, in column order.
        String[] d = new String[days.length];
        for (int i = 0; i < days.length; i++) {
            d[i] = days[i].isSelected() ? "Yes" : "No";
        }
        int text;
        if (dbId == null) {
            // A false return is taken to mean the name is already used. The repeat row is written
            // only after the record insert succeeds.
            if (!myDB.insertDataRecordTable(title, from, to, icon, "1")) {
                Toast.makeText(this, R.string.name_used, Toast.LENGTH_SHORT).show();
                return;
            }
            myDB.insertDataTableRepeatRecord(title, d[0], d[1], d[2], d[3], d[4], d[5], d[6]);
            // The new record's _ID is read back for the notification. The first schedule saved
            // into an empty table gets 1.
            dbId = String.valueOf(myDB.getLastIdRecordTable());
            text = R.string.created;
        } else {
            try {
                // Passes the loaded flag back, so editing neither enables nor disables the
                // schedule.
                myDB.updateDataRecordTable(dbId, title, from, to, icon, flag);
            } catch (SQLiteConstraintException e) {
                // NAME is unique in record_table
                Toast.makeText(this, R.string.name_used, Toast.LENGTH_SHORT).show();
                return;
            }
            myDB.updateDataTableRepeatRecord(repeatId, d[0], d[1], d[2], d[3], d[4], d[5], d[6]);
            text = R.string.edited;
        }
        // The text is the "created" or "edited" string, and the intent targets Home.
        new ShowNotification(this, title, getString(text), new Intent(this, Home.class), Integer.parseInt(dbId));
        // The service rebuilds today's alarms from the database, so changed times or days take
        // effect.
        startService(new Intent(this, BackgroundService.class));
        finish();
    }
}

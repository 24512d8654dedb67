/*
 * Robolectric tests that drive the schedule form as a user would. They type a name, set times
 * through the real TimePickerDialog, toggle day labels and press save, then read the database rows
 * back by column index. The three tests cover creating from Home's menu, editing through a list
 * row's edit button, and the three refusals in save. AsyncTask work runs inline, and
 * notification-policy access is granted up front.
 */
package com.elralia.autosilent;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elralia.autosilent.DataBase.DatabaseHelper;
import com.elralia.autosilent.RecyclerViewClass.MyAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddNewTest {

    private Context app;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
        // Without this, Home would open the notification policy settings first, and
        // getNextStartedActivity would return that intent instead of the form.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
    }

    /**
     * Clicking the field opens the picker; pressing OK fires onTimeSet, which writes the formatted
     * text into the field.
     */
    private void pick(Add_New add, int field, int hour, int minute) {
        add.findViewById(field).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Copies the first row into strings in column order and closes the cursor. It fails the test
     * if the cursor is empty.
     */
    private String[] row(Cursor cursor) {
        assertTrue(cursor.moveToFirst());
        String[] row = new String[cursor.getColumnCount()];
        for (int i = 0; i < row.length; i++) {
            row[i] = cursor.getString(i);
        }
        cursor.close();
        return row;
    }

    /**
     * Id 1 matches the _ID of the one record that each of these tests saves or edits.
     */
    private String notificationText() {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void addFromHome() {
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        shadowOf(home).clickMenuItem(R.id.action_add);
        ActivityController<Add_New> add = Robolectric.buildActivity(Add_New.class, shadowOf(home).getNextStartedActivity()).setup();
        // Home is paused and stopped so that restarting it later runs onRestart and swaps in a new
        // cursor.
        controller.pause().stop();
        ((EditText) add.get().findViewById(R.id.name)).setText("Night");
        // 22:30 and 0:05 exercise both ends of the 12-hour conversion, giving "10:30 PM" and
        // "12:05 AM".
        pick(add.get(), R.id.start_time, 22, 30);
        pick(add.get(), R.id.end_time, 0, 5);
        ((Spinner) add.get().findViewById(R.id.mode)).setSelection(1);
        // Spinner position 1 is stored as "Vibrate". Friday is the only day turned on.
        add.get().findViewById(R.id.friday).performClick();
        add.get().findViewById(R.id.save).performClick();

        assertTrue(add.get().isFinishing());
        // The first insert gets _ID 1. Record columns are _ID, NAME, FROM_TIME, TO_TIME, ICON,
        // FLAG and REPEAT_FOREIGN_KEY.
        String[] record = row(db.getOneDataRecordTable("1"));
        assertEquals("Night", record[1]);
        assertEquals("10:30 PM", record[2]);
        assertEquals("12:05 AM", record[3]);
        assertEquals("Vibrate", record[4]);
        assertEquals("1", record[5]);
        String[] days = row(db.getAllDataTableRepeatRecord(record[6]));
        // Repeat columns 1 to 8 hold the name and then Sunday to Saturday, so Friday is the sixth
        // day value.
        assertEquals("Night No No No No No Yes No", String.join(" ", java.util.Arrays.copyOfRange(days, 1, 9)));
        assertEquals("created", notificationText());
        assertEquals(BackgroundService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());

        add.pause().stop().destroy();
        // Restarting Home runs onRestart, and idling the looper lets the list bind its first row.
        controller.restart().resume();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertEquals("Night", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_id)).getText().toString());
    }

    @Test
    public void editThroughTheRow() {
        // The flag "0" checks that editing keeps a disabled schedule disabled.
        db.insertDataRecordTable("Work", "9:00 AM", "5:00 PM", "Silent", "0");
        db.insertDataTableRepeatRecord("Work", "No", "Yes", "No", "No", "No", "No", "No");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Clicking the row expands it, which puts its edit button in place.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView_edit).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        // The edit button passes the record _ID as a string extra.
        assertEquals("1", edit.getStringExtra("Db_id"));
        Add_New add = Robolectric.buildActivity(Add_New.class, edit).setup().get();

        EditText name = add.findViewById(R.id.name);
        assertEquals("Work", name.getText().toString());
        assertEquals("9:00 AM", ((TextView) add.findViewById(R.id.start_time)).getText().toString());
        assertEquals("5:00 PM", ((TextView) add.findViewById(R.id.end_time)).getText().toString());
        assertEquals("Silent", ((Spinner) add.findViewById(R.id.mode)).getSelectedItem());
        assertTrue(add.findViewById(R.id.monday).isSelected());
        assertFalse(add.findViewById(R.id.sunday).isSelected());

        name.setText("Office");
        // Noon must be saved as "12:00 PM".
        pick(add, R.id.end_time, 12, 0);
        // Monday is turned off and Sunday on, leaving only Sunday selected.
        add.findViewById(R.id.monday).performClick();
        add.findViewById(R.id.sunday).performClick();
        add.findViewById(R.id.save).performClick();

        String[] record = row(db.getOneDataRecordTable("1"));
        // The name and end time change, while the start time, mode, flag "0" and repeat key 1 stay
        // as they were.
        assertEquals("1 Office 9:00 AM 12:00 PM Silent 0 1", String.join(" ", record));
        String[] days = row(db.getAllDataTableRepeatRecord("1"));
        // Columns 2 to 8 are Sunday to Saturday.
        assertEquals("Yes No No No No No No", String.join(" ", java.util.Arrays.copyOfRange(days, 2, 9)));
        assertEquals("edited", notificationText());
        assertEquals(BackgroundService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertTrue(add.isFinishing());
    }

    @Test
    public void refusesAnEmptyNameMissingTimeOrUsedName() {
        db.insertDataRecordTable("Work", "9:00 AM", "5:00 PM", "Silent", "1");
        db.insertDataTableRepeatRecord("Work", "No", "Yes", "No", "No", "No", "No", "No");
        Add_New add = Robolectric.buildActivity(Add_New.class).setup().get();
        EditText name = add.findViewById(R.id.name);
        // Only the start time is set, so the second save fails the time check.
        pick(add, R.id.start_time, 9, 0);

        // A name made only of spaces trims to empty.
        name.setText("  ");
        add.findViewById(R.id.save).performClick();
        assertEquals(add.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Gym");
        add.findViewById(R.id.save).performClick();
        assertEquals(add.getString(R.string.time_missing), ShadowToast.getTextOfLatestToast());
        pick(add, R.id.end_time, 10, 0);
        // "Work" already exists, so the insert is refused.
        name.setText("Work");
        add.findViewById(R.id.save).performClick();
        assertEquals(add.getString(R.string.name_used), ShadowToast.getTextOfLatestToast());

        // None of the three attempts wrote anything: there is still one record and no repeat row
        // for "2", and the form stays open.
        assertEquals(1, db.getAllDataRecordTable().getCount());
        assertEquals(0, db.getAllDataTableRepeatRecord("2").getCount());
        assertFalse(add.isFinishing());
    }
}

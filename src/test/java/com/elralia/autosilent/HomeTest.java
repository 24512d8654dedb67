/*
 * Robolectric tests of the list screen, built over two saved schedules: Work with _ID 1 and Gym
 * with _ID 2. They check what each row shows and that the list is set up from the main thread.
 * They also check that only one row is expanded at a time, and that the switch, delete button and
 * day buttons write through to the database. row idles the main looper before looking up a holder,
 * so pending adapter changes are applied first. shows compares a view's background with a drawable
 * resource by constant state.
 */
package com.elralia.autosilent;

import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.elralia.autosilent.DataBase.DatabaseHelper;
import com.elralia.autosilent.RecyclerViewClass.MyAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private DatabaseHelper db;
    private Home home;

    @Before
    public void setUp() {
        // DatabaseAsyncTask's background part runs at once, so idling the main thread dismisses the loading dialog.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertDataRecordTable("Work", "9:00 AM", "5:00 PM", "Silent", "1");
        // Work repeats Monday to Friday; Gym repeats on Sunday and Saturday.
        db.insertDataTableRepeatRecord("Work", "No", "Yes", "Yes", "Yes", "Yes", "Yes", "No");
        db.insertDataRecordTable("Gym", "6:30 PM", "7:30 PM", "Vibrate", "1");
        db.insertDataTableRepeatRecord("Gym", "Yes", "No", "No", "No", "No", "No", "Yes");
        home = Robolectric.buildActivity(Home.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private MyAdapter.MyViewHolder row(int position) {
        shadowOf(getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        return (MyAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private boolean shows(View day, int drawable) {
        // Two drawables loaded from the same resource share a constant state, so equality means
        // the view shows that resource.
        return day.getBackground().getConstantState().equals(home.getResources().getDrawable(drawable).getConstantState());
    }

    @Test
    public void listShowsTheSavedSchedules() {
        // DatabaseAsyncTask has already closed the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View work = row(0).itemView;
        assertEquals("Work", ((TextView) work.findViewById(R.id.list_id)).getText().toString());
        // To_time holds the start time and From_time holds the end time; the end label has extra
        // spaces.
        assertEquals("Start Time: 9:00 AM", ((TextView) work.findViewById(R.id.To_time)).getText().toString());
        assertEquals("End Time:   5:00 PM", ((TextView) work.findViewById(R.id.From_time)).getText().toString());
        assertTrue(row(1).itemView.<android.widget.ImageView>findViewById(R.id.list_image).getDrawable() instanceof TextDrawable);
        assertTrue(((Switch) work.findViewById(R.id.switch_enabled)).isChecked());
        assertTrue(shows(row(0).getMonday(), R.drawable.round_button_selected));
        assertTrue(shows(row(0).getSunday(), R.drawable.round_button));
        // No policy access was granted in this class, so Home opened the settings page.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void listIsSetUpOnTheMainThread() throws InterruptedException {
        // Background work is collected instead of run, and later run on a separate thread.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Home shown = Robolectric.buildActivity(Home.class).setup().get();
        Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                background.forEach(Runnable::run);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        worker.join();
        shadowOf(getMainLooper()).idle();
        // The background part must not throw when run off the main thread. After idling, the
        // adapter still has both rows and the dialog is closed.
        assertNull(thrown[0]);
        assertEquals(2, shown.<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oneRowOpensAtATime() {
        // secondView exists only in an expanded row.
        assertNull(row(0).itemView.findViewById(R.id.secondView));
        // Arrow down expands row 0. Clicking row 1 then collapses row 0 and expands row 1. Arrow
        // up collapses row 1.
        row(0).itemView.findViewById(R.id.arrowdown).performClick();
        assertNotNull(row(0).itemView.findViewById(R.id.secondView));
        row(1).itemView.performClick();
        assertNull(row(0).itemView.findViewById(R.id.secondView));
        assertNotNull(row(1).itemView.findViewById(R.id.secondView));
        row(1).itemView.findViewById(R.id.arrowup).performClick();
        assertNull(row(1).itemView.findViewById(R.id.secondView));
    }

    @Test
    public void switchDisablesAndEnables() {
        // The switch on row 1 writes "0" to the FLAG column of _ID 2.
        row(1).itemView.findViewById(R.id.switch_enabled).performClick();
        assertEquals("0", flag("2"));
        // Scrolling binds the holder of an enabled row to a disabled one: that row stays as it is.
        home.<RecyclerView>findViewById(R.id.recyclerView).getAdapter().bindViewHolder(row(0), 1);
        assertEquals("1", flag("1"));
        // A second click writes "1" back.
        row(1).itemView.findViewById(R.id.switch_enabled).performClick();
        assertEquals("1", flag("2"));
    }

    private String flag(String id) {
        // Column 5 of the record is FLAG.
        Cursor record = db.getOneDataRecordTable(id);
        record.moveToFirst();
        String flag = record.getString(5);
        record.close();
        return flag;
    }

    @Test
    public void deleteRemovesTheScheduleAndItsDays() {
        // Work is expanded first, so its delete button is present.
        row(0).itemView.performClick();
        row(0).itemView.findViewById(R.id.imageView_delete).performClick();
        // Deleting removes the record and the repeat row for "1". Gym becomes the only row,
        // nothing is expanded, and BackgroundService is started so alarms are recomputed.
        assertEquals(0, db.getOneDataRecordTable("1").getCount());
        assertEquals(0, db.getAllDataTableRepeatRecord("1").getCount());
        assertEquals(1, home.<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount());
        assertEquals("Gym", ((TextView) row(0).itemView.findViewById(R.id.list_id)).getText().toString());
        assertNull(row(0).itemView.findViewById(R.id.secondView));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void dayButtonsToggle() {
        // The day buttons sit in the expanded part. Work starts with Sunday off, so one click
        // selects it and a second click deselects it.
        row(0).itemView.performClick();
        row(0).getSunday().performClick();
        assertTrue(shows(row(0).getSunday(), R.drawable.round_button_selected));
        row(0).getSunday().performClick();
        assertTrue(shows(row(0).getSunday(), R.drawable.round_button));
    }

    @Test
    public void helpShowsItsText() {
        // Discards the settings intent that Home started in onCreate, so the next intent read is
        // the Help activity.
        shadowOf(home).getNextStartedActivity();
        shadowOf(home).clickMenuItem(R.id.action_help);
        Intent intent = shadowOf(home).getNextStartedActivity();
        Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
        assertNotNull(help.findViewById(R.id.toolbar));
        assertEquals(help.getString(R.string.help_text), ((TextView) help.findViewById(R.id.help_text)).getText().toString());
    }
}

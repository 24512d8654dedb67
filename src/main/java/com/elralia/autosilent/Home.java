/*
 * Main screen that lists the saved schedules. onCreate gives the adapter a cursor over all records
 * and shows a loading dialog. It then hands the list, database, adapter and dialog to
 * DatabaseAsyncTask, which HomeTest expects to fill the list and dismiss the dialog. When the user
 * returns from another activity, onRestart swaps in a fresh cursor so new or edited schedules
 * appear. The menu opens Add_New or Help.
 */
package com.elralia.autosilent;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.elralia.autosilent.DataBase.DatabaseHelper;
import com.elralia.autosilent.RecyclerViewClass.MyAdapter;

public class Home extends AppCompatActivity {

    private DatabaseHelper myDB;
    private MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        myDB = new DatabaseHelper(this);
        mAdapter = new MyAdapter(myDB.getAllDataRecordTable(), this);
        // Not cancellable, so only code can close it, not the user.
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.loading).setCancelable(false).show();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        new DatabaseAsyncTask(this, recyclerView, myDB, mAdapter, dialog).execute();

        // AlarmReceiver can only turn Do Not Disturb on once the user has granted this access.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On M and later, opens the system access page on every onCreate until access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Add_New may have saved a schedule meanwhile.
        mAdapter.swapCursor(myDB.getAllDataRecordTable());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            startActivity(new Intent(this, Add_New.class));
            return true;
        } else if (item.getItemId() == R.id.action_help) {
            startActivity(new Intent(this, Help.class));
            return true;
        }
        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}

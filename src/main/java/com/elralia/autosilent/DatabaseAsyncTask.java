/*
 * Sets up the records list and connects its row actions to the database, then dismisses a dialog.
 * doInBackground does no work and returns null, so all setup runs in onPreExecute on the main
 * thread and onPostExecute only closes the dialog. The adapter listener deletes, edits or enables
 * records through DatabaseHelper and refreshes the list by swapping in a fresh cursor from
 * getAllDataRecordTable. Deleting a record also starts BackgroundService.
 */
package com.elralia.autosilent;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.elralia.autosilent.DataBase.DatabaseHelper;
import com.elralia.autosilent.RecyclerViewClass.MyAdapter;

public class DatabaseAsyncTask extends AsyncTask<Void, Integer, Long>{

    private RecyclerView recyclerView;
    private DatabaseHelper myDB;
    private MyAdapter mAdapter;
    protected Context context;
    private AlertDialog dialog;

    DatabaseAsyncTask(Context context, RecyclerView recyclerView, DatabaseHelper myDB, MyAdapter mAdapter,AlertDialog dialog) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.myDB = myDB;
        this.mAdapter = mAdapter;
        this.dialog = dialog;
    }


    @Override
    protected Long doInBackground(Void... args)
    {
        return null;
    }


    @Override
    protected void onProgressUpdate(Integer... progress){

    }


    @Override
    protected void onPostExecute(Long result) {
        // Runs as soon as the empty doInBackground returns, so the dialog closes right after
        // onPreExecute's setup; result is always null and unused.
        dialog.dismiss();

    }


    // Runs on the main thread, which alone may touch the RecyclerView.
    @Override
    protected void onPreExecute() {
        // Declares that the RecyclerView's own size does not depend on its contents, so item
        // changes need not relayout the whole view.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration itemDecoration = new DividerItemDecoration(context,DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.line_divider));
        recyclerView.addItemDecoration(itemDecoration);

        // specify an adapter

        mAdapter.setOnItemClickListener(new MyAdapter.ClickListener() {

            @Override
            public void onItemClick(int position, View v,MyAdapter.MyViewHolder holder) {
                // The row's tag holds its database key as a String; it keys every database call
                // below and is passed to Add_New as Db_id.
                String s = (String) holder.itemView.getTag();
                if (v.getId() == R.id.imageView_delete || v.getId() == R.id.textView_delete) {
                    myDB.deleteDataTableRepeatRecord(s);
                    // Resetting the expanded position to NO_POSITION stops a row from staying expanded
                    // after the list shrinks.
                    mAdapter.setmExpandedPosition(RecyclerView.NO_POSITION);
                    // Re-querying and swapping the cursor is how the list shows the deletion;
                    // BackgroundService is started only after the row is removed from the table.
                    mAdapter.swapCursor(myDB.getAllDataRecordTable());
                    Intent intent = new Intent(context, BackgroundService.class);
                    context.startService(intent);

                } else if (v.getId() == R.id.imageView_edit || v.getId() == R.id.textView_edit) {
                    Intent intent = new Intent(context, Add_New.class);
                    intent.putExtra("Db_id", s);
                    context.startActivity(intent);

                } else if (v.getId() == R.id.sunday) {
                    daySelectedFunction(v);

                } else if (v.getId() == R.id.monday) {
                    daySelectedFunction(v);

                } else if (v.getId() == R.id.tuesday) {
                    daySelectedFunction(v);

                } else if (v.getId() == R.id.wednesday) {
                    daySelectedFunction(v);

                } else if (v.getId() == R.id.thursday) {
                    daySelectedFunction(v);

                } else if (v.getId() == R.id.friday) {
                    daySelectedFunction(v);

                } else if (v.getId() == R.id.saturday) {
                    daySelectedFunction(v);
                }
            }

            @Override
            public void onCheckedChangeListener(int position, CompoundButton v, MyAdapter.MyViewHolder holder,boolean isChecked) {
                String s = (String) holder.itemView.getTag();
                // Only switch_enabled is handled. Its checked state is stored as flag "1" or "0",
                // then the cursor is swapped, and any failure of the swap is ignored.
                if (v.getId() == R.id.switch_enabled) {
                    if (v.isChecked()) {
                        myDB.updateFlagRecordTable(s, "1");

                    } else {
                        myDB.updateFlagRecordTable(s, "0");
                    }
                    try {
                        mAdapter.swapCursor(myDB.getAllDataRecordTable());

                    } catch (Exception ignored) {

                    }
                }
            }
        });

        recyclerView.setAdapter(mAdapter);
    }

    // Days selected and Unselected Function
    private void daySelectedFunction(View v) {

        // Compares drawable constant states to detect whether the view currently shows
        // round_button. A match selects it, and any other background, including
        // round_button_selected, is reset to round_button.
        final Drawable.ConstantState round_button =context.getResources().getDrawable(R.drawable.round_button).getConstantState() ;
        if((v.getBackground().getConstantState()).equals(round_button)){
            v.setBackgroundResource(R.drawable.round_button_selected);
        }else{
            v.setBackgroundResource(R.drawable.round_button);
        }
    }

}

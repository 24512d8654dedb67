/*
 * Feeds a RecyclerView from a cursor over record_table and turns each row into a list item. Each
 * item shows the title, a round letter icon colored from the title, the start and end times, an
 * enable switch, and seven weekday chips styled from the record's Repeat_Records row. At most one
 * item is expanded: mExpandedPosition names it, onBindViewHolder attaches or detaches its
 * secondView, and expandCollapse changes the position and rebinds every row. Clicks on the action
 * and day views and switch changes go, with the adapter position and holder, to one static
 * ClickListener that setOnItemClickListener must set first.
 */
package com.elralia.autosilent.RecyclerViewClass;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.elralia.autosilent.DataBase.DatabaseHelper;
import com.elralia.autosilent.DataBase.ListContract;
import com.elralia.autosilent.R;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

    /**
     * This field is static, so one listener serves all adapter instances and the latest
     * setOnItemClickListener call wins. Holders call it without a null check, so it must be set
     * before any click.
     */
    private static MyAdapter.ClickListener clickListener;
    /**
     * onBindViewHolder moves this cursor to each row in turn, and getItemCount relies on it being
     * non-null.
     */
    private Cursor mCursor;
    private Context context;
    /**
     * NO_POSITION means no item is expanded.
     */
    private int mExpandedPosition;
    /**
     * The constructor's getWritableDatabase call creates or upgrades the database when the adapter
     * is built, not on the first bind.
     */
    private DatabaseHelper myDB;
    public MyAdapter(Cursor cursor, Context context) {
        mCursor = cursor;
        this.context = context;
        myDB=new DatabaseHelper(context);
        myDB.getWritableDatabase();
        mExpandedPosition = RecyclerView.NO_POSITION;
    }

    /**
     * Finds every child view once and registers itself as the handler for the delete, edit and day
     * views and for the switch, so all of them reach the shared ClickListener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        TextView titles, startTime, endTime;
        ImageView customIcon,arrowDown,arrowUp;
        View secondView;
        TextView sunday,monday,tuesday,wednesday,thursday,friday,saturday;
        ImageView delete,edit;
        TextView delete_textView,edit_textView;
        Switch switch_Enabled;
        /**
         * These getters give code that receives the holder, such as a ClickListener, access to the
         * weekday chips.
         */
        public TextView getMonday(){
            return monday;
        }
        public TextView getTuesday(){
            return tuesday;
        }
        public TextView getWednesday(){
            return wednesday;
        }
        public TextView getThursday(){
            return thursday;
        }
        public TextView getFriday(){
            return friday;
        }
        public TextView getSaturday(){
            return saturday;
        }
        public TextView getSunday(){
            return sunday;
        }
        public MyViewHolder(@NonNull View itemView){
            super(itemView);
            titles = itemView.findViewById(R.id.list_id);
            startTime = itemView.findViewById(R.id.To_time);
            endTime = itemView.findViewById(R.id.From_time);
            switch_Enabled= itemView.findViewById(R.id.switch_enabled);
            customIcon = itemView.findViewById(R.id.list_image);
            arrowDown = itemView.findViewById(R.id.arrowdown);
            arrowUp = itemView.findViewById(R.id.arrowup);

            // secondView is kept in a field so it can be removed from the item root and added back
            // when the item collapses and expands.
            secondView = itemView.findViewById(R.id.secondView);

            sunday = itemView.findViewById(R.id.sunday);
            monday = itemView.findViewById(R.id.monday);
            tuesday = itemView.findViewById(R.id.tuesday);
            wednesday = itemView.findViewById(R.id.wednesday);
            thursday = itemView.findViewById(R.id.thursday);
            friday = itemView.findViewById(R.id.friday);
            saturday = itemView.findViewById(R.id.saturday);

            delete = itemView.findViewById(R.id.imageView_delete);
            delete_textView = itemView.findViewById(R.id.textView_delete);

            edit = itemView.findViewById(R.id.imageView_edit);
            edit_textView = itemView.findViewById(R.id.textView_edit);

            switch_Enabled.setOnCheckedChangeListener(this);
            delete.setOnClickListener(this);
            delete_textView.setOnClickListener(this);

            edit.setOnClickListener(this);
            edit_textView.setOnClickListener(this);

            sunday.setOnClickListener(this);
            monday.setOnClickListener(this);
            tuesday.setOnClickListener(this);
            wednesday.setOnClickListener(this);
            thursday.setOnClickListener(this);
            friday.setOnClickListener(this);
            saturday.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed or laid out. The view argument tells which registered control was clicked.
            clickListener.onItemClick(getAdapterPosition(), view,this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            clickListener.onCheckedChangeListener(getAdapterPosition(), compoundButton,this,b);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_items,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // When the cursor cannot reach this position, the holder keeps whatever it was last bound
        // to.
        if (!mCursor.moveToPosition(position)) {
            return;
        }
        // The click handlers below capture this value; it stays current because every toggle
        // rebinds all rows. For example, with item 2 expanded, tapping item 4 sets
        // mExpandedPosition to 4 and the rebind collapses 2; tapping 4 again sets NO_POSITION.
        final boolean isExpanded = position == mExpandedPosition;
        final ViewGroup mRootView = ((ViewGroup) holder.itemView);
        final Fade mFade = new Fade(Fade.OUT);
        // addView throws IllegalStateException when secondView already has a parent, as when an
        // expanded item is bound again; the empty catch swallows it, so the item stays expanded.
        try {
            if (isExpanded) {
                mRootView.addView(holder.secondView);
                holder.arrowDown.setVisibility(View.INVISIBLE);
            } else {
                mRootView.removeView(holder.secondView);
                holder.arrowDown.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        // The item view is marked activated while expanded, which state-based backgrounds can
        // react to.
        holder.itemView.setActivated(isExpanded);

        //first Get data from database depending on cursor
        String id = mCursor.getString(mCursor.getColumnIndex(ListContract.ListEntry._ID));
        String titles = mCursor.getString(mCursor.getColumnIndex(ListContract.ListEntry.COL_2));
        String from_time = mCursor.getString(mCursor.getColumnIndex(ListContract.ListEntry.COL_3));
        String to_time = mCursor.getString(mCursor.getColumnIndex(ListContract.ListEntry.COL_4));
        String customIcon = mCursor.getString(mCursor.getColumnIndex(ListContract.ListEntry.COL_5));
        String flag = mCursor.getString(mCursor.getColumnIndex(ListContract.ListEntry.COL_6));
        String repeat_id = mCursor.getString(mCursor.getColumnIndex(ListContract.ListEntry.COL_7));

        //second make TextDrawable with a color picked from the title
        ColorGenerator generator = ColorGenerator.MATERIAL;
        // ColorGenerator picks the color from the title's hash, so the same title gets the same
        // color on every bind.
        int color1 = generator.getColor(titles);
        // The icon shows the title's first character in upper case; the title must not be empty,
        // or charAt(0) throws.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.BLACK)
                .useFont(Typeface.DEFAULT)
                .fontSize(100)
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound(String.valueOf(titles.charAt(0)), color1);

        holder.titles.setText(titles);
        holder.startTime.setText("Start Time: "+from_time);
        holder.endTime.setText("End Time:   "+to_time);
        holder.customIcon.setImageDrawable(drawable);
        // The tag carries the record _ID as text, so handlers can map the view back to its row. It
        // is set before setChecked, which can call the switch's handler.
        holder.itemView.setTag(id);
        // Only the exact string "1" turns the switch on, and FLAG must not be null because equals
        // is called on it.
        holder.switch_Enabled.setChecked(flag.equals("1"));
        // repeat_id is the record's REPEAT_FOREIGN_KEY, so the cursor holds at most one row.
        Cursor cursor = myDB.getAllDataTableRepeatRecord(repeat_id);
        if(cursor.getCount() != 0 && cursor.moveToFirst()){
            String sunday = cursor.getString(cursor.getColumnIndex(ListContract.RepeatRecordClass.COL_3));
            String monday = cursor.getString(cursor.getColumnIndex(ListContract.RepeatRecordClass.COL_4));
            String tuesday = cursor.getString(cursor.getColumnIndex(ListContract.RepeatRecordClass.COL_5));
            String wednesday = cursor.getString(cursor.getColumnIndex(ListContract.RepeatRecordClass.COL_6));
            String thursday =  cursor.getString(cursor.getColumnIndex(ListContract.RepeatRecordClass.COL_7));
            String friday =  cursor.getString(cursor.getColumnIndex(ListContract.RepeatRecordClass.COL_8));
            String saturday =  cursor.getString(cursor.getColumnIndex(ListContract.RepeatRecordClass.COL_9));

            // Only the text "No" shows a day as unselected; any other value shows it as selected.
            holder.sunday.setBackgroundResource(sunday.equals("No") ? R.drawable.round_button :R.drawable.round_button_selected);
            holder.monday.setBackgroundResource(monday.equals("No") ? R.drawable.round_button :R.drawable.round_button_selected);
            holder.tuesday.setBackgroundResource(tuesday.equals("No") ? R.drawable.round_button :R.drawable.round_button_selected);
            holder.wednesday.setBackgroundResource(wednesday.equals("No") ? R.drawable.round_button :R.drawable.round_button_selected);
            holder.thursday.setBackgroundResource(thursday.equals("No") ? R.drawable.round_button :R.drawable.round_button_selected);
            holder.friday.setBackgroundResource(friday.equals("No") ? R.drawable.round_button :R.drawable.round_button_selected);
            holder.saturday.setBackgroundResource(saturday.equals("No") ? R.drawable.round_button :R.drawable.round_button_selected);
        }else{
            // With no repeat row, no day is selected.
            for (TextView day : new TextView[]{holder.sunday,holder.monday,holder.tuesday,holder.wednesday,holder.thursday,holder.friday,holder.saturday}) {
                day.setBackgroundResource(R.drawable.round_button);
            }
        }
        cursor.close();

        // Both arrows and the item root toggle in the same way. These listeners are replaced on
        // every bind, so each carries that bind's position and isExpanded.
        holder.arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandCollapse(mRootView, mFade, isExpanded, position);
            }
        });

        holder.arrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandCollapse(mRootView, mFade, isExpanded, position);
            }
        });
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandCollapse(mRootView, mFade, isExpanded, position);
            }
        });
    }
    /**
     * The fade covers the next layout change of mRootView. Setting NO_POSITION collapses everything; any
     * other value expands that item and collapses the one that was open before.
     */
    private void expandCollapse(final ViewGroup mRootView, Fade mFade, boolean isExpanded, int position) {
        TransitionManager.beginDelayedTransition(mRootView, mFade);
        mExpandedPosition = isExpanded ? RecyclerView.NO_POSITION : position;
        // A full refresh rebinds every visible row, so each one recomputes isExpanded from the new
        // mExpandedPosition.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCursor.getCount();
    }

    /**
     * The adapter owns its cursor: the previous one is closed even when the new one is null, and
     * null is stored without refreshing the list.
     */
    public void swapCursor(Cursor cursor) {
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = cursor;
        if (cursor != null) {
            this.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(MyAdapter.ClickListener clickListener) {
        // This writes the static field, so the listener applies to every MyAdapter instance.
        this.clickListener = clickListener;
    }

    /**
     * Receives every click and switch change from the holders, together with the adapter position,
     * which may be NO_POSITION.
     */
    public interface ClickListener {
        void onItemClick(int position, View v,MyViewHolder holder);
        void onCheckedChangeListener(int position, CompoundButton v,MyViewHolder holder,boolean isChecked);
    }
    /**
     * Does not refresh the list; the caller must notify it. NO_POSITION collapses all items.
     */
    public void setmExpandedPosition(int mExpandedPosition) {
        this.mExpandedPosition = mExpandedPosition;
    }

}

/*
 * Binds call-history rows through the favorites adapter's row binding. configureView builds a Call
 * from the row's number, writes the stored date text into subtitle3 and lets bindContact fill the
 * contact fields from the looked-up contact.
 */
package com.telbemex.mobil.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.telbemex.mobil.Db.Call;
import com.telbemex.mobil.R;

/**
 * Binds call_history_cell: the dialled number's contact as the favorites show it, and the call
 * date.
 */
public class CallHistoryCursorAdapter extends PhonebookFavoritesCursorAdapter {

    public CallHistoryCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    @Override
    protected View configureView(View row, Context ctxt, Cursor c) {
        // Every bound row makes its own contact lookup by number, through Call.getContact.
        Call call = new Call(c.getString(c.getColumnIndex("callhistory_number")));
        TextView date = (TextView) row.findViewById(R.id.subtitle3);
        date.setText(c.getString(c.getColumnIndex("callhistory_date")));
        return bindContact(row, call.getContact());
    }
}

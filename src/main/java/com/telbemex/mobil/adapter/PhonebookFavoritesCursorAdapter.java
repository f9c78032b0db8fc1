/*
 * Turns each row of a favorites cursor into a list item. configureView reads the row's number, id
 * and position into a Favorite and passes that Favorite's Contact to bindContact, which fills the
 * texts and picture and hooks a long press to the context menu. newView and bindView both take
 * this same path.
 */
package com.telbemex.mobil.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.telbemex.mobil.Db.Contact;
import com.telbemex.mobil.Db.Favorite;
import com.telbemex.mobil.R;
import com.telbemex.mobil.elements.UserImage;

public class PhonebookFavoritesCursorAdapter extends SimpleCursorAdapter implements Filterable {

    protected Cursor items;
    protected Context context;
    private int mListItemLayoutResId = 0;

    public PhonebookFavoritesCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        this.context = context;
        mListItemLayoutResId = layout;

    } 

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(mListItemLayoutResId, parent, false);
        // attachToRoot is false so the list itself adds the inflated row to the parent.
        return configureView(v, context, getCursor());
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        configureView(v, context, c);
    }


    protected View configureView(View row, Context ctxt, Cursor c) {


        // Columns are found by name; a missing one gives index -1 and the read fails, so the query
        // must select all three.
        String number = c.getString(c.getColumnIndex("favorite_number"));
        Favorite fav = new Favorite(number);
        // Numeric columns are read as text and parsed, so a null or non-numeric value throws
        // NumberFormatException.
        fav.setId(Integer.parseInt(c.getString(c.getColumnIndex("_id"))));
        fav.setPosition(Integer.parseInt(c.getString(c.getColumnIndex("favorite_position"))));
        return bindContact(row, fav.getContact());
    }

    // name or else number, number and its label, picture, and the long press for the row's menu
    protected View bindContact(View row, Contact contact) {
        String name = contact.getName();
        String subLabel = contact.getNumberLabel();

        TextView title = (TextView) row.findViewById(R.id.title);
        TextView subTitle = (TextView) row.findViewById(R.id.subtitle);
        TextView subTitle2 = (TextView) row.findViewById(R.id.subtitle2);
        ImageView contactUserImage = (ImageView) row.findViewById(R.id.contactImage);

        // Each branch sets all three texts because rows are recycled; a reused row would otherwise
        // keep an earlier contact's number or label.
        if (name != null) {
            title.setText(name);
            if (subLabel != null) {
                subTitle2.setText(subLabel);
            } else {
                subTitle2.setText("");
            }
            subTitle.setText(contact.getNumber());
        } else {
            title.setText(contact.getNumber());
            subTitle.setText("");
            subTitle2.setText("");
        }


        int contactId = Integer.parseInt(contact.getContactId());
        contactUserImage.setImageBitmap(UserImage.imageForUser(contactId));

        // The listener is replaced on every bind; it opens the parent list's context menu for this
        // row and returns true to consume the long press.
        row.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                v.getParent().showContextMenuForChild(v);
                return true;
            }

        });
        return (row);
    }

}

/*
 * Shows phone rows of the contacts provider and switches their buttons by one of three modes. Each
 * setUseFor method changes the mode and redraws the visible rows. In favorites mode, bindView
 * queries the favorites table for every row to choose between the add star and the remove star.
 * One onClick serves all buttons: it dispatches by button id and, for the save star, by the
 * current mode, and hands the clicked view to Phonebook.
 */
package com.telbemex.mobil.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.telbemex.mobil.Db.Tables.ContentDescriptor;
import com.telbemex.mobil.Phonebook;
import com.telbemex.mobil.R;
import com.telbemex.mobil.elements.UserImage;

/**
 * Binds phonebook_cell from the phone rows of the contacts. In calling mode a row offers its call
 * button, in favorites mode a star that adds or removes the favorite, in widget mode a star that
 * picks the row for the widget. The buttons sit directly in the row view.
 */
public class PhonebookCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener {

    /**
     * Values for mode. CALLING holds until a setUseFor method is called.
     */
    private static final int CALLING = 0;
    private static final int FAVORITES = 1;
    private static final int WIDGET = 2;

    protected Context context;
    private int mode = CALLING;

    public PhonebookCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        this.context = context;
    }

    public void setUseForCalling() {
        mode = CALLING;
        notifyDataSetChanged();
    }

    public void setUseForFavorites() {
        mode = FAVORITES;
        notifyDataSetChanged();
    }

    public void setUseForWidget() {
        mode = WIDGET;
        notifyDataSetChanged();
    }

    @Override
    public void bindView(View row, Context ctxt, Cursor c) {
        String number = c.getString(c.getColumnIndex(Phone.NUMBER));
        // getTypeLabel turns the numeric phone type into its localized label and uses the LABEL
        // text for the custom type.
        CharSequence label = Phone.getTypeLabel(ctxt.getResources(), c.getInt(c.getColumnIndex(Phone.TYPE)),
                c.getString(c.getColumnIndex(Phone.LABEL)));
        ((TextView) row.findViewById(R.id.title)).setText(c.getString(c.getColumnIndex(Phone.DISPLAY_NAME)));
        ((TextView) row.findViewById(R.id.subtitle)).setText(number);
        ((TextView) row.findViewById(R.id.subtitle2)).setText(label);
        ImageView contactImage = (ImageView) row.findViewById(R.id.contactImage);
        contactImage.setImageBitmap(UserImage.imageForUser(c.getInt(c.getColumnIndex(Phone.CONTACT_ID))));

        // Only FAVORITES mode queries the table. With the number stored, just removeFromFavorite
        // shows; without it, just saveToFavorite. WIDGET mode always shows saveToFavorite, and
        // CALLING mode shows only callFromPhonebook.
        boolean favorite = mode == FAVORITES && isFavorite(number);
        show(row, R.id.callFromPhonebook, mode == CALLING);
        show(row, R.id.saveToFavorite, mode == WIDGET || (mode == FAVORITES && !favorite));
        show(row, R.id.removeFromFavorite, favorite);
    }

    private void show(View row, int buttonId, boolean visible) {
        View button = row.findViewById(buttonId);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        // All three buttons of every row share this adapter as their listener, hidden or not.
        button.setOnClickListener(this);
    }

    protected boolean isFavorite(String number) {
        // The match is on the exact stored string, so the same number written another way counts
        // as not a favorite.
        Cursor c = context.getContentResolver().query(ContentDescriptor.Favorites.CONTENT_URI, null,
                "favorite_number=?", new String[] {number}, null);
        // A null cursor counts as not found, and the cursor is closed before returning.
        boolean found = c != null && c.getCount() > 0;
        if (c != null) {
            c.close();
        }
        return found;
    }

    public void onClick(View v) {
        // saveToFavorite has no branch of its own: it picks the row for the widget in WIDGET mode
        // and adds a favorite otherwise.
        if (v.getId() == R.id.callFromPhonebook) {
            Phonebook.callNumber(v);
        } else if (v.getId() == R.id.removeFromFavorite) {
            Phonebook.removeFavoriteNumber(v);
        } else if (mode == WIDGET) {
            Phonebook.setForWidget(v);
        } else {
            Phonebook.addFavoriteNumber(v);
        }
    }

    // the filter of the search field: contacts whose name holds the text
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // The text is wrapped in % for a substring LIKE, so "ann" matches any display name holding
        // "ann". Results are sorted by name with localized collation.
        return context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.DISPLAY_NAME + " LIKE ?",
                new String[] {"%" + constraint + "%"}, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }
}

/*
 * Hands out round contact pictures and keeps them for the life of the process in two static lists
 * whose entries at the same index belong together. imageForUser looks the id up first. On a miss
 * it reads the contact's photo from the contacts provider, rounds it with RoundImage and caches
 * it, or falls back to the rounded ic_contact_picture placeholder for id 0 or when no photo could
 * be read. Entries are never removed, so a later call for the same id is served from the cache.
 */
package com.telbemex.mobil.elements;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.telbemex.mobil.TelbeMexMobil;
import com.telbemex.mobil.R;

import java.io.InputStream;
import java.util.ArrayList;

public class UserImage {
    static protected ArrayList<Bitmap> images = new ArrayList<Bitmap>();
    /**
     * Holds the contact id for the bitmap at the same index in images, so both lists must always
     * grow together.
     */
    static protected ArrayList<Integer> idToIndex = new ArrayList<Integer>();

    public static void init() {
    }

    public static Bitmap imageForUser(int id) {
        Bitmap result;
        Integer iid = Integer.valueOf(id);
        Integer mindex = idToIndex.indexOf(iid);
        if (mindex != -1) { // found
            result = images.get(mindex);
        } else {
            Bitmap image, imageR;
            // iid is unboxed here, so this compares the number, not the object.
            if (iid == 0) {
                // lets create an object for such image
                image = android.graphics.BitmapFactory.decodeResource(TelbeMexMobil.getContext().getResources(), R.drawable.ic_contact_picture);
                imageR = RoundImage.getRoundImage(image);
                // add to both arrays with same index
                images.add(imageR);
                idToIndex.add(Integer.valueOf(id));
                mindex = idToIndex.indexOf(iid);
            } else {
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, iid);
                InputStream photoDataStream = null;
                try {
                    // Returns null when the contact has no photo, which leaves the cache untouched
                    // and leads to the placeholder below.
                    photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(TelbeMexMobil.getContext().getContentResolver(), uri);
                    // photoDataStream could be null, handle with error
                    if (photoDataStream != null) {
                        image = BitmapFactory.decodeStream(photoDataStream);
                        imageR = RoundImage.getRoundImage(image);
                        // add to both arrays with same index
                        images.add(imageR);
                        idToIndex.add(Integer.valueOf(id));
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        if (photoDataStream != null) photoDataStream.close();
                    } catch (Exception e) {
                    }
                }
                // it no valid image was loaded, mindex is still -1 so use empty picture
                mindex = idToIndex.indexOf(iid);
                // Reached when no photo exists or reading it threw; the placeholder is cached
                // under this id, so the provider is not asked again for it.
                if (mindex == -1) {
                    // lets create an object for such image
                    image = android.graphics.BitmapFactory.decodeResource(TelbeMexMobil.getContext().getResources(), R.drawable.ic_contact_picture);
                    imageR = RoundImage.getRoundImage(image);
                    // add to both arrays with same index
                    images.add(imageR);
                    idToIndex.add(Integer.valueOf(id));
                    mindex = idToIndex.indexOf(iid);
                }
            }
            result = images.get(mindex);
        }
        return result;
    }
}

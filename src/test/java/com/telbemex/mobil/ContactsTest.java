/*
 * Checks contact lookup by number against TestContacts, and the shape of contact pictures.
 * GraphicsMode NATIVE makes the bitmap pixels real. Lookups clean the number first, so differently
 * written numbers reach the same cached Contact. An unknown number still gives a Contact that
 * holds the searched number.
 */
package com.telbemex.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telbemex.mobil.Db.Contact;
import com.telbemex.mobil.Db.Contacts;
import com.telbemex.mobil.elements.UserImage;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Db.Contacts / Db.Contact over the phone's contacts, and the round contact pictures.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest extends AppTest {

    @Test
    public void numberIsCleanedLookedUpOnceAndGivesNameIdAndLabel() {
        TestContacts.add(81, "Berta Bach", "030800001");
        // The formatted international number must find the contact stored as 030800001. So
        // cleaning turns the +49 prefix into a leading 0 and drops spaces, brackets and dashes.
        Contact contact = Contacts.getContact("+49 (30) 800-001");
        assertEquals("Berta Bach", contact.getName());
        assertEquals("81", contact.getContactId());
        assertEquals("030800001", contact.getNumber());
        assertEquals("Mobile", contact.getNumberLabel());
        // assertSame requires the second lookup to return the very same object, not a fresh query.
        assertSame(contact, Contacts.getContact("030 800001"));
    }

    @Test
    public void unknownNumberKeepsTheSearchedNumber() {
        Contact contact = Contacts.getContact("030800002");
        assertNull(contact.getName());
        // An unknown number gives contact id "0" and no name.
        assertEquals("0", contact.getContactId());
        assertEquals("030800002", contact.getNumber());
    }

    @Test
    public void geolocationNamesTheAreaOrNothing() {
        assertEquals("Berlin", new Contact("03012345").getGeolocation());
        // An empty number gives an empty geolocation, not null.
        assertEquals("", new Contact("").getGeolocation());
    }

    @Test
    public void contactPictureIsCutToACircle() {
        Bitmap picture = UserImage.imageForUser(0);
        assertEquals(picture.getWidth(), picture.getHeight());
        // A transparent corner and an opaque centre show that the picture is cut to a circle.
        assertEquals(0, Color.alpha(picture.getPixel(0, 0)));
        assertEquals(255, Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
    }
}

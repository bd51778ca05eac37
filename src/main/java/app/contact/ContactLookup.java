package app.contact;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Pair;

import com.pelmetro.callfilter.MyApplication;

/**
 * Looks numbers up in the phone's contacts.
 */
public class ContactLookup {

    /**
     * The contact id and display name of the number, or a null id and an empty name when no
     * contact has it. Throws when the contacts cannot be read (for example without permission).
     */
    public static Pair<Long, String> lookupContact(String number) {
        // Encoding keeps characters such as # or + in the number from breaking the URI path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = MyApplication.getContext().getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        try {
            // Only the first matching contact is used; a null cursor counts as no match.
            if (cursor != null && cursor.moveToFirst()) {
                return new Pair<>(cursor.getLong(0), cursor.getString(1));
            }
        } finally {
            // The cursor is closed on every path, including when reading a column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // No match gives a null id and an empty name, never a null pair.
        return new Pair<>(null, "");
    }
}

/*
 * Serves contact, phone and e-mail rows from in-memory lists through the ContentProvider query
 * call, filtering on at most one column. C names the columns of contacts rows and D those of phone
 * and e-mail rows, in row order, so each column is found by its list position. Rows added with add
 * show up in later queries on the same provider instance. delete removes contacts rows only.
 */
package galdetec.crm.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

/**
 * The phone's contacts (owned by the host): contacts, data/phones and data/emails. Each provider
 * starts with the same three contacts; a test adds its own with add.
 */
public class PhoneContacts extends ContentProvider {
	static final List<String> C = Arrays.asList("_id", "display_name", "has_phone_number", "lookup"), D = Arrays.asList("contact_id", "lookup", "data1");
	final List<Object[]> contacts = new ArrayList<>(Arrays.asList(new Object[][] { { 1, "Li Lei", 1, "k1" }, { 2, "Han Mei", 0, "k2" }, { 3, "Wang", 1, "k3" } }));
	final List<Object[]> phones = new ArrayList<>(Arrays.asList(new Object[][] { { 1, "k1", "13800000001" }, { 1, "k1", "13800000002" }, { 3, "k3", "13900000003" } }));
	final List<Object[]> emails = new ArrayList<>(Arrays.asList(new Object[][] { { 1, "k1", "li@example.com" } }));

	/** Adds a contact with one number (null: none) and an e-mail (null: none); returns its Uri. */
	public Uri add(String name, String mobile, String email) {
		// Ids follow the row count. With the three seeded contacts, the first added contact gets
		// id 4 and lookup key k4.
		int id = contacts.size() + 1;
		String key = "k" + id;
		contacts.add(new Object[] { id, name, mobile == null ? 0 : 1, key });
		if (mobile != null) phones.add(new Object[] { id, key, mobile });
		if (email != null) emails.add(new Object[] { id, key, email });
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
	}

	@Override
	public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
		// Paths starting with /contacts read contacts rows. Any other path reads e-mail rows if it
		// ends in emails, and phone rows otherwise.
		boolean isContacts = uri.getPath().startsWith("/contacts");
		List<String> cols = isContacts ? C : D;
		List<Object[]> rows = isContacts ? contacts : uri.getPath().endsWith("emails") ? emails : phones;
		String key = null, val = null;
		if (sel != null) { // "col = value" or "col=?"
			// Only the text before the first '=' names the column. When selection args are given,
			// args[0] is the value, so "contact_id=?" matches rows whose contact_id prints as that
			// argument.
			String[] kv = sel.split("=");
			key = kv[0].trim();
			val = args != null ? args[0] : kv[1].trim();
		} else if (isContacts && uri.getPathSegments().size() > 1) {
			key = "_id";
			val = uri.getLastPathSegment();
		}
		String[] out = proj != null ? proj : cols.toArray(new String[0]);
		MatrixCursor c = new MatrixCursor(out);
		for (Object[] r : rows) {
			// Values are compared as strings, so the integer id 3 matches the text "3".
			if (key != null && !String.valueOf(r[cols.indexOf(key)]).equals(val)) continue;
			Object[] o = new Object[out.length];
			for (int i = 0; i < out.length; i++) o[i] = r[cols.indexOf(out[i])];
			c.addRow(o);
		}
		return c;
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues v) { return null; }
	/** raw_contacts: "contact_id=?" deletes the contact's one raw contact, and so the contact */
	@Override public int delete(Uri uri, String s, String[] a) {
		if (!s.equals("contact_id=?")) throw new IllegalArgumentException("no such column: " + s);
		int n = contacts.size();
		contacts.removeIf(r -> String.valueOf(r[0]).equals(a[0]));
		return n - contacts.size();
	}
	@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}

package galdetec.crm.app.api;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galdetec.crm.app.bean.Customer;

@RunWith(RobolectricTestRunner.class)
public class ContentHelpTest {
	/** The phone's contacts (owned by the host): contacts, data/phones and data/emails from fixed rows. */
	public static class PhoneContacts extends ContentProvider {
		static final List<String> C = Arrays.asList("_id", "display_name", "has_phone_number", "lookup"), D = Arrays.asList("contact_id", "lookup", "data1");
		static final Object[][] CONTACTS = { { 1, "Li Lei", 1, "k1" }, { 2, "Han Mei", 0, "k2" }, { 3, "Wang", 1, "k3" } };
		static final Object[][] PHONES = { { 1, "k1", "13800000001" }, { 1, "k1", "13800000002" }, { 3, "k3", "13900000003" } };
		static final Object[][] EMAILS = { { 1, "k1", "li@example.com" } };

		@Override
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			boolean contacts = uri.getPath().startsWith("/contacts");
			List<String> cols = contacts ? C : D;
			Object[][] rows = contacts ? CONTACTS : uri.getPath().endsWith("emails") ? EMAILS : PHONES;
			String key = null, val = null;
			if (sel != null) { // "col = value" or "col=?"
				String[] kv = sel.split("=");
				key = kv[0].trim();
				val = args != null ? args[0] : kv[1].trim();
			} else if (contacts && uri.getPathSegments().size() > 1) {
				key = "_id";
				val = uri.getLastPathSegment();
			}
			String[] out = proj != null ? proj : cols.toArray(new String[0]);
			MatrixCursor c = new MatrixCursor(out);
			for (Object[] r : rows) {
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
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	ContentResolver resolver;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void pickedContactBecomesCustomer() {
		Customer c = ContentHelp.getCustomerFromContacts(ContentUris.withAppendedId(Contacts.CONTENT_URI, 1), resolver);
		assertEquals(Arrays.asList("Li Lei", "13800000001", "li@example.com"), Arrays.asList(c.getRealname(), c.getMobile(), c.getEmail()));
		assertEquals(1, c.getSource());
		assertEquals(1, c.getVerified());
		c = ContentHelp.getCustomerFromContacts(ContentUris.withAppendedId(Contacts.CONTENT_URI, 3), resolver);
		assertEquals("Wang/13900000003", c.getRealname() + "/" + c.getMobile());
		assertNull(c.getEmail());
		// 没有电话的联系人不能成为客户
		assertNull(ContentHelp.getCustomerFromContacts(ContentUris.withAppendedId(Contacts.CONTENT_URI, 2), resolver));
	}

	@Test
	public void nativeContactListHasEveryContactWithFirstNumber() throws Exception {
		List<Customer> list = ContentHelp.getNativeContactList(resolver);
		assertEquals(3, list.size());
		assertEquals("Li Lei/13800000001", list.get(0).getRealname() + "/" + list.get(0).getMobile());
		assertEquals("Han Mei", list.get(1).getRealname());
		assertNull(list.get(1).getMobile());
		assertEquals("13900000003", list.get(2).getMobile());
	}
}

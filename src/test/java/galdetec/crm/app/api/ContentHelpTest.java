/*
 * Runs ContentHelp against PhoneContacts, registered under the contacts authority, so queries and
 * deletes go through a ContentResolver. Contact 1 has a number and an email, contact 3 has a
 * number but no email, and contact 2 has no number. The tests cover making a Customer from one
 * picked contact, listing every contact, and finding and deleting a contact by name.
 */
package galdetec.crm.app.api;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import galdetec.crm.app.PhoneContacts;
import galdetec.crm.app.bean.Customer;

@RunWith(RobolectricTestRunner.class)
public class ContentHelpTest {
	ContentResolver resolver;

	@Before
	public void setUp() {
		// The provider is registered before the resolver is fetched, so ContactsContract URIs
		// resolve to PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void pickedContactBecomesCustomer() {
		Customer c = ContentHelp.getCustomerFromContacts(ContentUris.withAppendedId(Contacts.CONTENT_URI, 1), resolver);
		assertEquals(Arrays.asList("Li Lei", "13800000001", "li@example.com"), Arrays.asList(c.getRealname(), c.getMobile(), c.getEmail()));
		// Customers made from contacts get source 1 and verified 1.
		assertEquals(1, c.getSource());
		assertEquals(1, c.getVerified());
		c = ContentHelp.getCustomerFromContacts(ContentUris.withAppendedId(Contacts.CONTENT_URI, 3), resolver);
		assertEquals("Wang/13900000003", c.getRealname() + "/" + c.getMobile());
		// A contact without an email gives a null email, not an empty string.
		assertNull(c.getEmail());
		// 没有电话的联系人不能成为客户
		assertNull(ContentHelp.getCustomerFromContacts(ContentUris.withAppendedId(Contacts.CONTENT_URI, 2), resolver));
	}

	@Test
	public void nativeContactListHasEveryContactWithFirstNumber() throws Exception {
		List<Customer> list = ContentHelp.getNativeContactList(resolver);
		// Unlike getCustomerFromContacts, the full list keeps contact 2, which has no number, and
		// its mobile is null.
		assertEquals(3, list.size());
		assertEquals("Li Lei/13800000001", list.get(0).getRealname() + "/" + list.get(0).getMobile());
		assertEquals("Han Mei", list.get(1).getRealname());
		assertNull(list.get(1).getMobile());
		assertEquals("13900000003", list.get(2).getMobile());
	}

	/** 按名字找联系人（找不到给 null），按联系人删除其原始联系人 */
	@Test
	public void contactIdByNameAndDeleteByContact() {
		// The contact id comes back as a string.
		assertEquals("3", ContentHelp.getContactidFromName("Wang", resolver));
		assertNull(ContentHelp.getContactidFromName("Nobody", resolver));
		// Deleting goes by the contact's URI, so a name lookup afterwards finds nothing.
		ContentHelp.delContactById(ContentUris.withAppendedId(Contacts.CONTENT_URI, 3), resolver);
		assertNull(ContentHelp.getContactidFromName("Wang", resolver));
	}
}

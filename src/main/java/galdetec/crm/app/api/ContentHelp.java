/*
 * Reads, looks up and deletes entries in the device contacts provider through a ContentResolver.
 * getCustomerFromContacts turns one picked contact URI into a Customer, taking the first phone and
 * email found. getNativeContactList builds a Customer for every contact, fetching its first number
 * by lookup key through getPhoneNumber. delContactById and getContactidFromName resolve a contact
 * id and act on it. On the normal path, every cursor opened here is closed before its method
 * returns.
 */
package galdetec.crm.app.api;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import galdetec.crm.app.AppException;
import galdetec.crm.app.bean.Customer;

public class ContentHelp {

	@SuppressLint("NewApi")
	public static Customer getCustomerFromContacts(Uri uri, ContentResolver contentResolver){
		Cursor phones;
		Cursor emails;
		
		String realname = null;
		String mobile = null;
		String email = null;
		String hasPhone = null;
		String contactId = null;
		
		Log.i("*************contact id:", String.valueOf(uri));
		Cursor c = contentResolver.query(uri, null, null, null, null);
		if(c.moveToFirst()){
			realname = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
			hasPhone = c.getString(c.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
			contactId = c.getString(c.getColumnIndex(Contacts._ID));
		}
		c.close();
		
		// Email is queried only inside this branch. A contact without a phone would get no
		// Customer anyway, since one is built only when a mobile is found.
		if (hasPhone.equalsIgnoreCase("1")) {
	        phones = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);
	        // A fresh cursor sits before the first row, so moveToNext lands on the first match,
	        // and only that first number or address is used.
	        if (phones.moveToNext()) {
	            mobile = phones.getString(phones.getColumnIndex(Phone.NUMBER));
	        }
	        phones.close();
	        emails = contentResolver.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = " + contactId, null, null);
	        if (emails.moveToNext()) {
	            email = emails.getString(emails.getColumnIndex(Email.DATA));
	        }
	        emails.close();
	    }
		
		Log.i("*****************", String.valueOf(realname));
		Log.i("*****************", String.valueOf(mobile));
		
		Customer customer = null;
		// Returns null unless both a name and a mobile were found; email may still be null.
		if(null != realname && null != mobile){
			customer = new Customer();
			customer.setRealname(realname);
			customer.setMobile(mobile);
			customer.setEmail(email);
			customer.setSource(Integer.parseInt(ConstantS.source_1));
			customer.setVerified(Integer.parseInt(ConstantS.verified_1));
		}
		return customer;
	}
	
	@SuppressLint("NewApi")
	public static void delContactById(Uri uri, ContentResolver contentResolver){
		String contactId = null;
		Cursor c = contentResolver.query(uri, null, null, null, null);
		if(c.moveToFirst()){
			contactId = c.getString(c.getColumnIndex(Contacts._ID));
		}
		if(contactId != null){
			// Deletes every raw contact linked to the aggregate id, which removes the whole
			// contact rather than one account's copy.
			contentResolver.delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=?", new String[] { contactId });
		}
		c.close();
	}
	
	@SuppressLint("NewApi")
	public static String getContactidFromName(String name, ContentResolver contentResolver){
        // Matches the display name exactly, with a bound argument. If several contacts share the
        // name, the first row the provider returns wins; null means no match.
        Cursor sc = contentResolver.query(Contacts.CONTENT_URI, new String[]{"lookup", Contacts._ID}, Contacts.DISPLAY_NAME + "= ?", new String[] { name }, null);
        String contactId = null;
        if (sc.moveToFirst()) {
            contactId = sc.getString(sc.getColumnIndex(Contacts._ID));
        }
        sc.close();
        return contactId;
	}
	
	public static int getContactidFromMobile(String mobile, ContentResolver contentResolver){
		return 0;
	}
	

	/**
	 * get all phone's contact 
	 */
	@SuppressLint("NewApi")
	public static List<Customer> getNativeContactList(ContentResolver contentResolver) throws AppException{
		List<Customer> contactList = null;
		String[] colArr = { Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.LOOKUP_KEY };
		Cursor c = contentResolver.query(Contacts.CONTENT_URI, colArr, null, null, null);
		// An empty result gives null, not an empty list.
		if (c.getCount() > 0) {
			contactList = new ArrayList<Customer>();
			while (c.moveToNext()){
				Customer contact = new Customer();
				// Indexes follow colArr: 0 is the display name, 1 the has-phone flag and 2 the
				// lookup key.
				contact.setRealname(c.getString(0));
				contact.setSource(Integer.parseInt(ConstantS.source_1));
				contact.setVerified(Integer.parseInt(ConstantS.verified_1));
				// Each contact with a phone costs one more query through getPhoneNumber; the
				// others keep a null mobile.
				if(c.getInt(1) > 0){
					String phoneNumber = getPhoneNumber(c.getString(2), contentResolver);
					contact.setMobile(phoneNumber);
				}
				contactList.add(contact);
			}
		}
		c.close();
		return contactList;
	}
	
	@SuppressLint("NewApi")
	private static String getPhoneNumber(String lookUp_Key, ContentResolver contentResolver){
		String phoneNumber = null;
		Uri phoneUri = Phone.CONTENT_URI;
		String[] colArr = { Phone.NUMBER };
		String selection = Phone.LOOKUP_KEY + "=?";
		Cursor cur = contentResolver.query(phoneUri, colArr, selection, new String[] { lookUp_Key }, null);
		if (cur.moveToNext()) {
			phoneNumber = cur.getString(0);
		}
		cur.close();
		return phoneNumber;
	}
	
	@SuppressLint("NewApi")
	private static String getEmailAddress(String lookUp_Key, ContentResolver contentResolver){
		String emailAddress = null;
		Uri emailUri = Email.CONTENT_URI;
		String[] colArr = { Phone.NUMBER };
		String selection = Email.LOOKUP_KEY + "=?";
		Cursor cur = contentResolver.query(emailUri, colArr, selection, new String[] { lookUp_Key }, null);
		if (cur.moveToNext()) {
			emailAddress = cur.getString(0);
		}
		cur.close();
		return emailAddress;
	}

	@SuppressLint("NewApi")
	// 得到联系人所有电话
	private static String getAllPhoneNumbers(String lookUp_Key, ContentResolver contentResolver){
		// Each number is appended followed by a space, so two rows "111" and "222" give "111 222
		// ", and with no rows the starting value is returned unchanged.
		String allPhoneNo = "";
		Uri phoneUri = Phone.CONTENT_URI;
		String[] proj2 = { Phone.NUMBER };
		String selection = Phone.LOOKUP_KEY + "=?";
		Cursor cur = contentResolver.query(phoneUri, proj2, selection, new String[] { lookUp_Key }, null);
		while (cur.moveToNext()) {
			allPhoneNo = allPhoneNo + cur.getString(0) + " ";
		}
		cur.close();
		return allPhoneNo;
	}
}

/*
 * Models one address book entry and builds the list of them from the device's contacts.
 * queryContacts reads the Email table into maps keyed by contact id, then reads the Phone table,
 * turning each row into an entry and marking its contact, and finally adds e-mail-only entries for
 * contacts never marked. The queries must run in that order, because phone entries take their
 * e-mail from the first map and the last pass needs the marks.
 */
package com.fenvovel.ttx.data.addressbook;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A contact of the phone's address book, with the app user it was matched to, if any. Stored as
 * JSON by AddrBookManager, so it keeps plain getters and setters.
 */
public class AddressBook {

    /**
     * Relationship type of a contact not matched to any app user. It is outside the server's
     * types 0 to 7, so such contacts land in the "not joined" list of AddrBookManager.
     */
    private static final int RELATIONSHIP_TYPE_UNKNOWN = -1;

    private String name;

    private String mobile;

    private String email;

    private String photo;

    private long userId;

    /**
     * Starts as unknown, so a freshly built contact counts as not joined until a match sets the
     * type.
     */
    private int relationShipType = RELATIONSHIP_TYPE_UNKNOWN;

    public AddressBook() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * The matched app user's id, 0 when the contact is not matched.
     */
    public long getUserId() {
        return userId;
    }

    /**
     * A null id reads as 0.
     */
    public void setUserId(Long userId) {
        // Takes a boxed Long so a missing id in the source data does not throw on unboxing.
        this.userId = userId == null ? 0 : userId.longValue();
    }

    public int getRelationShipType() {
        return relationShipType;
    }

    public void setRelationShipType(int relationShipType) {
        this.relationShipType = relationShipType;
    }

    /**
     * Reads the phone's contacts through the ContactsContract provider. Each phone number gives
     * one entry, with the contact's display name and e-mail; a contact with e-mail but no phone
     * number gives one entry without mobile. Numbers are normalised as AddrBookManager does before
     * hashing them ("+86", "-" and spaces removed), so MD5 of the mobile matches the hashes the
     * server knows. Returns an empty list when the provider cannot be read.
     */
    public static List<AddressBook> queryContacts(Context context) {
        List<AddressBook> contacts = new ArrayList<AddressBook>();
        ContentResolver resolver = context.getContentResolver();

        // contact id -> e-mail (the last one read) and display name
        Map<String, String> emails = new HashMap<String, String>();
        // Kept apart from emails because an e-mail-only entry has no phone row to take its name
        // from.
        Map<String, String> emailNames = new HashMap<String, String>();
        Cursor emailCursor = null;
        try {
            // The getString indices below follow this projection's order: 0 contact id, 1 display
            // name, 2 address.
            emailCursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[] {
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.DATA
            }, null, null, null);
            if (emailCursor != null) {
                while (emailCursor.moveToNext()) {
                    String contactId = emailCursor.getString(0);
                    String email = emailCursor.getString(2);
                    // Rows without a contact id cannot be joined to phone rows, so they are
                    // dropped.
                    if (contactId != null && email != null) {
                        emails.put(contactId, email);
                        emailNames.put(contactId, emailCursor.getString(1));
                    }
                }
            }
        } catch (Exception e) {
            // A failed e-mail query, such as a SecurityException without contacts permission,
            // still lets the phone query run; entries then have no e-mail.
            e.printStackTrace();
        } finally {
            if (emailCursor != null) {
                emailCursor.close();
            }
        }

        // Marks every contact that produced at least one phone entry, so the last pass does not
        // add it a second time.
        Map<String, Boolean> contactsWithPhone = new HashMap<String, Boolean>();
        Cursor phoneCursor = null;
        try {
            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            }, null, null, null);
            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    String contactId = phoneCursor.getString(0);
                    String number = phoneCursor.getString(2);
                    // A row without a number is skipped; if all of a contact's rows are, the
                    // contact stays unmarked and still gets an e-mail-only entry.
                    if (number == null) {
                        continue;
                    }
                    AddressBook contact = new AddressBook();
                    contact.setName(phoneCursor.getString(1));
                    contact.setMobile(normalizeNumber(number));
                    // Without a contact id the entry gets no e-mail and marks nothing.
                    if (contactId != null) {
                        contact.setEmail(emails.get(contactId));
                        contactsWithPhone.put(contactId, Boolean.TRUE);
                    }
                    contacts.add(contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }

        // HashMap order, so e-mail-only entries follow all phone entries in no fixed order.
        for (Map.Entry<String, String> entry : emails.entrySet()) {
            if (!contactsWithPhone.containsKey(entry.getKey())) {
                AddressBook contact = new AddressBook();
                contact.setName(emailNames.get(entry.getKey()));
                contact.setEmail(entry.getValue());
                contacts.add(contact);
            }
        }
        return contacts;
    }

    private static String normalizeNumber(String number) {
        // Each occurrence is removed: "+86 10-1234 5678" becomes "1012345678".
        return number.replace("+86", "").replace("-", "").replace(" ", "");
    }
}

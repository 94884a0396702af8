/*
 * Matches the phone's address book against server accounts, and keeps the result in memory and in
 * a cache entry for each token. load reads the cached JSON into three lists: all contacts,
 * contacts that have not joined, and recommended contacts. When the cache is missing or
 * unreadable, load falls back to syncAddressBook. syncAddressBook throttles by the last sync time,
 * then runs syncAddressBookImpl on a new thread. That thread reads device contacts, sends MD5
 * hashes of mobiles and emails, and rebuilds and stores the lists from the reply. init must come
 * first, and a per-token ignore list of user IDs filters the recommended list.
 */
package com.zenvetix.ttx.module.friends.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.zenvetix.ttx.app.IManager;
import com.zenvetix.ttx.network.HttpRequest;
import com.zenvetix.ttx.network.HttpResponse;
import com.zenvetix.ttx.network.IActionListener;
import com.zenvetix.ttx.network.NetworkTask;
import com.zenvetix.ttx.network.protocal.SyncContactHashRequest;
import com.zenvetix.ttx.network.protocal.SyncContactHashResponse;
import com.zenvetix.ttx.util.ContextManager;
import com.zenvetix.ttx.util.FileHelper;
import com.zenvetix.ttx.util.SharePreferenceUtil;
import com.zenvetix.ttx.util.StringMD5Util;
import com.fenvovel.ttx.data.addressbook.AddressBook;
import com.fenvovel.ttx.data.cache.impl.UrlCacheManager;
import com.fenvovel.ttx.data.protocol.beans.UserViewBean;
import com.fenvovel.ttx.log.ClientLogger;
import com.fenvovel.ttx.serviceproxy.protocol.JsonSerializer;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * One shared instance, built when the class loads. load and sync replace the three list fields
 * wholesale, so a caller holding an older list keeps that snapshot. clear, ignoreRecommend and
 * updateRelationshipType change the current lists in place.
 */
public class AddrBookManager implements IManager {
    /**
     * Prefix of the cache key; getStoreKey appends the encoded token, so each account and the
     * anonymous session get separate cache entries.
     */
    private static final String FILE_NAME = "addrbook_";
    private static final String IGNORE_LIST_FILE_NAME = "addrbook_ignore_list_";
    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms; inside this window a non-forced sync is skipped and
     * reported as success.
     */
    final static long TIMEOUT = 4 * 60 * 60 * 1000L;// 4 hours

    /**
     * Null until init; load and syncAddressBook return early while it is null.
     */
    Context context;

    /**
     * Every contact from the last sync or cache read, ordered as built in syncAddressBookImpl;
     * relation type 7 is left out during sync.
     */
    List<AddressBook> addressContactList = new ArrayList<AddressBook>();

    /**
     * Contacts whose relation type falls outside 0 to 7 (the default switch branch).
     */
    List<AddressBook> noJoinContacts = new ArrayList<AddressBook>();
    /**
     * Relation type 0 contacts not in ignoreUserIdList; sync and load put the same AddressBook
     * objects here as in addressContactList.
     */
    List<AddressBook> recommendTTXContacts = new ArrayList<AddressBook>();

    // user have ignored the recommend contacts item.
    List<Long> ignoreUserIdList;

    // last sync time.
    long lastSyncTime;

    /**
     * Persisted so the sync throttle still applies after the process restarts.
     */
    final static String LAST_SYNC_TIME_KEY = "address_book_last_sync_time";

    /**
     * When a sync is skipped, success runs on the caller's thread; otherwise it runs later on the
     * sync thread or in the network listener, so it may not be on the caller's thread.
     */
    public interface ISyncAddressBookCallback {
        void success();
        void fail();
    }

    private static AddrBookManager manager = new AddrBookManager();

    public static AddrBookManager getInstance() {
        return manager;
    }

    /**
     * Example: token "a b" encodes to "a+b", giving the key "addrbook_a+b".
     */
    private String getStoreKey() {
        return FILE_NAME + getSsoToken();
    }

    /**
     * Uses the anonymous token when no signed-in token exists; URL encoding turns characters such
     * as "/" into "%2F", so the result can be part of a file name.
     */
    private String getSsoToken() {
        String ssoToken = ContextManager.getInstance().getSsoToken();
        if (ssoToken == null) {
            ssoToken = ContextManager.getInstance().getAnonymousSsoToken();
        }
        return URLEncoder.encode(ssoToken);
    }

    public void init(Context context) {
        this.context = context;
    }

    public void load() {
        if (context == null) {
            return;
        }

        // Read before the cache branch so the throttle check in syncAddressBook sees the persisted
        // time.
        lastSyncTime = SharePreferenceUtil.getLong(context, LAST_SYNC_TIME_KEY);

        // The fields are emptied first, so if parsing fails they stay empty until the forced sync
        // replaces them.
        addressContactList.clear();
        noJoinContacts.clear();
        recommendTTXContacts.clear();
        // Loaded before classification because isIgnore consults it.
        ignoreUserIdList = loadIgnoreList();

        byte[] dataAddrContact = UrlCacheManager.getInstance().get(getStoreKey());
        if (dataAddrContact != null) {
            try {
                // Locals are filled completely and assigned to the fields only after the whole
                // parse succeeds, so an exception never leaves the fields half filled.
                List<AddressBook> addressContactList = new ArrayList<AddressBook>();
                List<AddressBook> noJoinContacts = new ArrayList<AddressBook>();
                List<AddressBook> recommendTTXContacts = new ArrayList<AddressBook>();

                String dataString = new String(dataAddrContact, "UTF-8");
                // The JSON decodes as a list of maps; each map is converted to an AddressBook.
                List dataAddrContactList = JsonSerializer.getInstance().fromJsonString(dataString,
                        List.class);
                for (int i = 0; i < dataAddrContactList.size(); i++) {
                    Map map = (Map) dataAddrContactList.get(i);
                    AddressBook addressContact = JsonSerializer.getInstance()
                            .fromJsonMapper(map, AddressBook.class);
                    addressContactList.add(addressContact);
                }

                // Cached entries with types 1 to 7 stay only in the full list; type 0 also goes to
                // recommendations unless ignored; any other value marks a contact that has not
                // joined.
                for (int i = 0; i < addressContactList.size(); i++) {
                    AddressBook addressContact = addressContactList.get(i);
                    int relationShip = addressContact.getRelationShipType();
                    switch (relationShip) {
                        case 1:
                            // fall through
                        case 2:
                            // fall through
                        case 3:
                            // fall through
                        case 4:
                            // fall through
                        case 5:
                            // fall through
                        case 6:
                            // fall through
                        case 7:
                            // nothing to do for these relation types
                            break;
                        case 0:
                            if (!isIgnore(addressContact)) {
                                recommendTTXContacts.add(addressContact);
                            }
                            break;
                        default:
                            // relation type is un-register
                            noJoinContacts.add(addressContact);
                            break;
                    }
                }

                // using variable to remember the contact.
                this.addressContactList = addressContactList;
                this.noJoinContacts = noJoinContacts;
                this.recommendTTXContacts = recommendTTXContacts;
            } catch (Exception e) {
                e.printStackTrace();
                // An unreadable cache triggers a forced sync with no callback; the 1.5-second
                // throttle still applies.
                syncAddressBook(true, null);
            }
        } else {
            syncAddressBook(true, null);
        }
    }

    /**
     * Example: a sync 1000 ms ago returns success at once, even when forced. A sync 2 hours ago
     * returns success when not forced and syncs when forced. A sync 5 hours ago always syncs.
     */
    public void syncAddressBook(final boolean isForced, final ISyncAddressBookCallback callback) {
        if (context == null) {
            if (callback != null) {
                callback.fail();
            }
            return;
        }

        long now = System.currentTimeMillis();
        if (now - lastSyncTime < 1500) { // synced less than 1.5 seconds ago
            if (callback != null) {
                callback.success();
            }
            return;
        } else if (now - lastSyncTime <= TIMEOUT && !isForced) {
            if (callback != null) {
                callback.success();
            }
            return;
        }
        // The time is recorded and persisted before the work starts, so calls made while a sync is
        // running are throttled, and a failed sync also counts toward the window.
        lastSyncTime = now;
        SharePreferenceUtil.setLong(context, LAST_SYNC_TIME_KEY, lastSyncTime);
        // Contact queries and hashing run off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                syncAddressBookImpl(callback);
            }
        }.start();

    }

    private void syncAddressBookImpl(final ISyncAddressBookCallback callback) {
        final List<AddressBook> addressBooks = contactInfoHelper();
        if (addressBooks == null) {
            if (callback != null) {
                callback.fail();
            }
            return;
        }

        // Each contact adds up to two hashes, one for the mobile and one for the email; only
        // hashes are sent in the request.
        ArrayList<String> hashes = new ArrayList<String>();

        for (int i = 0; i < addressBooks.size(); i++) {
            if (addressBooks.get(i).getMobile() != null) {
                hashes.add(StringMD5Util.MD5(addressBooks.get(i).getMobile()));
            }
            if (addressBooks.get(i).getEmail() != null) {
                hashes.add(StringMD5Util.MD5(addressBooks.get(i).getEmail()));
            }
        }

        ClientLogger.logEvent("EVENT_FRIEND_SEARCH_BY_ADDRBOOK", context);
        SyncContactHashRequest request = new SyncContactHashRequest(hashes);

        // Only status 200 rebuilds the lists; any other status calls fail and leaves the current
        // lists as they were.
        NetworkTask.execute(request, new IActionListener() {
            public void actionFinished(HttpRequest request, HttpResponse response) {
                if (response.getStatus() == 200) {
                    ClientLogger.logEvent("EVENT_FRIEND_SEARCH_BY_ADDRBOOK_SUCCESS", context);
                    SyncContactHashResponse scr = new SyncContactHashResponse(response);
                    List<UserViewBean> userViewBeanList = scr.getUserViewBeanList();
                    // Counts entries inserted at the front. Trace: A(3) gives [A], count 1; B(1)
                    // inserted at 1 gives [A,B]; C(0) gives [C,A,B], count 2; an unmatched D gives
                    // [C,A,B,D]. Types 0 and 3 to 6 come first in reverse order, then types 1 and
                    // 2, then unmatched contacts in input order.
                    int firstFriendsLocation = 0;
                    List<AddressBook> addressContactList = new ArrayList<AddressBook>();
                    List<AddressBook> noJoinContacts = new ArrayList<AddressBook>();
                    List<AddressBook> recommendTTXContacts = new ArrayList<AddressBook>();
                    for (AddressBook addressBook : addressBooks) {

                        // A fresh copy gets its user ID, photo and relation type only from a
                        // server user with an equal mobile; email is not used for matching.
                        AddressBook addressContact = new AddressBook();
                        addressContact.setMobile(addressBook.getMobile());
                        addressContact.setEmail(addressBook.getEmail());

                        addressContact.setName(addressBook.getName());

                        // The first server user with an equal mobile wins; a contact without a
                        // match keeps whatever relation type a new AddressBook has.
                        if (userViewBeanList != null && userViewBeanList.size() > 0) {
                            for (UserViewBean userViewBean : userViewBeanList) {
                                if (userViewBean.getMobile() != null
                                        && userViewBean.getMobile().equals(addressBook.getMobile())) {
                                    addressContact.setUserId(userViewBean.getUserId());
                                    addressContact.setPhoto(userViewBean.getPhoto());
                                    addressContact.setRelationShipType(userViewBean.getRelationShipType());
                                    break;
                                }
                            }
                        }

                        int relationShip = addressContact.getRelationShipType();
                        switch (relationShip) {
                            case 1:
                                // fall through
                            case 2:
                                addressContactList.add(firstFriendsLocation, addressContact);
                                break;
                            case 3:
                                // fall through
                            case 4:
                                // fall through
                            case 5:
                                // fall through
                            case 6:
                                addressContactList.add(0, addressContact);// add in the front.
                                firstFriendsLocation++;
                                break;
                            case 0:
                                addressContactList.add(0, addressContact);// add in the front.
                                if (!isIgnore(addressContact)) {
                                    recommendTTXContacts.add(0, addressContact);
                                }
                                firstFriendsLocation++;
                                break;
                            // Type 7 is dropped from all three lists.
                            case 7:
                                break;
                            default:
                                addressContactList.add(addressContact);
                                noJoinContacts.add(addressContact);
                                break;
                        }
                    }
                    // using variable to remember the contact.
                    AddrBookManager.this.addressContactList = addressContactList;
                    AddrBookManager.this.noJoinContacts = noJoinContacts;
                    AddrBookManager.this.recommendTTXContacts = recommendTTXContacts;
                    storeAddrBookContact(addressContactList);

                    if (callback != null) {
                        callback.success();
                    }

                } else if (callback != null) {
                    callback.fail();
                }
            }
        });

    }

    @Override
    public synchronized void clear() {
        addressContactList.clear();
        noJoinContacts.clear();
        recommendTTXContacts.clear();
    }

    /**
     * Serializes the list to JSON and stores it under the current token's key; a null list or null
     * JSON stores nothing.
     */
    public synchronized void storeAddrBookContact(List<AddressBook> addressContactList) {
        if (addressContactList == null) {
            return;
        }
        String addressContactListString = JsonSerializer.getInstance().toJson(addressContactList);
        if (addressContactListString != null) {
            byte[] data = addressContactListString.getBytes();
            UrlCacheManager.getInstance().put(getStoreKey(), data);
        }
    }

    public void storeAddrBookContact() {
        storeAddrBookContact(addressContactList);
    }

    public List<AddressBook> getContactList() {
        return addressContactList;
    }

    public List<AddressBook> getNoJoinContactList() {
        return noJoinContacts;
    }

    /**
     * Returns null only when the contacts query yields no cursor. Each accepted phone number
     * becomes its own AddressBook, so a contact with two valid numbers gives two entries.
     */
    private List<AddressBook> contactInfoHelper() {

        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                null);
        // When the contacts query fails, this returns null instead of an empty list. The sync runs
        // on its own thread, so the toast is shown from the main looper.
        if (cursor == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "no cantact information!", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }

        List<String> names = new ArrayList<String>();
        List<String> numbers = new ArrayList<String>();
        List<String> emails = new ArrayList<String>();
        List<AddressBook> addressBooks = new ArrayList<AddressBook>();
        try {
            while (cursor.moveToNext()) {
                String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                if (hasPhoneNumber > 0) {
                    Cursor pCursor = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactID, null, null);

                    if (pCursor != null) {
                        try {
                            while (pCursor.moveToNext()) {
                                String number = pCursor.getString(pCursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                // Example: "+86 138-1234-5678" (17 chars) passes the length check.
                                // Removing "+86", "-" and spaces leaves "13812345678", which is 11
                                // digits, and its prefix "138" is accepted.
                                if (number == null) {
                                    continue;
                                }
                                if (number.length() < 11) {
                                    continue;
                                }
                                if (number.contains("+86")) {
                                    number = number.replace("+86", "");
                                }

                                if (number.contains("-")) {
                                    number = number.replace("-", "");
                                }

                                if (number.contains(" ")) {
                                    number = number.replace(" ", "");
                                }

                                if (number.length() != 11) {
                                    continue;
                                }

                                // Only the three-digit prefixes listed here are kept; any other
                                // number is skipped with no entry.
                                String prefix = number.substring(0, 3);
                                if ("133".equals(prefix) || "153".equals(prefix) ||
                                        "180".equals(prefix) || "189".equals(prefix) ||
                                        "130".equals(prefix) || "131".equals(prefix) || "132".equals(prefix) ||
                                        "145".equals(prefix) ||
                                        "155".equals(prefix) || "156".equals(prefix) ||
                                        "185".equals(prefix) || "186".equals(prefix) ||
                                        "134".equals(prefix) || "135".equals(prefix) || "136".equals(prefix) ||
                                        "137".equals(prefix) ||
                                        "138".equals(prefix) ||
                                        "139".equals(prefix) ||
                                        "147".equals(prefix) ||
                                        "150".equals(prefix) || "151".equals(prefix) || "152".equals(prefix) ||
                                        "157".equals(prefix) ||
                                        "158".equals(prefix) || "159".equals(prefix) ||
                                        "182".equals(prefix) || "183".equals(prefix) ||
                                        "187".equals(prefix) ||
                                        "188".equals(prefix)) {

                                    numbers.add(number);
                                } else {
                                    continue;
                                }

                                // The name comes from the outer contact row. The raw-number
                                // fallback only feeds names; the entry's name is set from contact
                                // below even when it is null.
                                int nameFieldColumnIndex = cursor
                                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                                String contact = cursor.getString(nameFieldColumnIndex);
                                if (contact != null) {
                                    names.add(contact);
                                } else {
                                    String ptn = pCursor.getString(pCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    if (ptn != null) {
                                        names.add(ptn);
                                    }
                                }

                                AddressBook addrBook = new AddressBook();
                                // Runs once for each accepted number; setEmail is overwritten on
                                // each row, so the entry keeps the last email of the contact.
                                Cursor emailCur = context.getContentResolver().query(
                                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactID,
                                        null, null);
                                if (emailCur != null) {
                                    try {
                                        while (emailCur.moveToNext()) {
                                            String email = emailCur.getString(emailCur
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                            emails.add(email);
                                            addrBook.setEmail(email);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        emailCur.close();
                                    }
                                }

                                addrBook.setName(contact);
                                addrBook.setMobile(number);

                                addressBooks.add(addrBook);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            pCursor.close();
                        }
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return addressBooks;
    }

    private Random random = new Random();

    /**
     * Starts as true, so getNextRandomContact returns null until setIsGetRandomContact(false) is
     * called.
     */
    boolean isGetRandomContactDisabled = true;

    /**
     * With no recommendations, no-join contacts are used when prevContact is set, otherwise with
     * 20% chance (nextInt(10) < 2). With no no-join contacts, recommendations are used. With both,
     * a sole recommendation equal to prevContact forces no-join; otherwise no-join is 30% and
     * recommended 70%.
     */
    public AddressBook getNextRandomContact(AddressBook prevContact) {
        if (isGetRandomContactDisabled) {
            return null;
        }

        // Fields are read into locals once, so a sync swapping them mid-call cannot mix old and
        // new lists.
        List<AddressBook> recommendTTXContacts = this.recommendTTXContacts;
        List<AddressBook> noJoinContacts = this.noJoinContacts;

        if (recommendTTXContacts.size() == 0) {
            if (random.nextInt(10) < 2 || prevContact != null) {
                return getNextRandomContact(prevContact, noJoinContacts);
            }
            return null;
        } else {
            if (noJoinContacts.size() == 0) {
                return getNextRandomContact(prevContact, recommendTTXContacts);
            } else {
                if (prevContact != null && (recommendTTXContacts.size() == 1 && (recommendTTXContacts.get(0) == prevContact))) {
                    return getNextRandomContact(prevContact, noJoinContacts);
                }
                if (random.nextInt(10) < 3) {
                    return getNextRandomContact(prevContact, noJoinContacts);
                } else {
                    return getNextRandomContact(prevContact, recommendTTXContacts);
                }
            }
        }
    }

    /**
     * Example: size 3, random index 2 equal to prevContact moves to (2 + 1) % 3 = 0. A one-entry
     * list equal to prevContact still returns prevContact.
     */
    private AddressBook getNextRandomContact(AddressBook prevContact, List<AddressBook> contacts) {
        int num = contacts.size();
        if (num == 0) {
            return null;
        }

        int index = random.nextInt(num);
        AddressBook contact = contacts.get(index);
        if (contact == prevContact) {
            contact = contacts.get((index + 1) % num);
        }
        return contact;
    }

    @Override
    public boolean isMemoryReleased() {

        // True when init was never called or the full list is null.
        return context == null || addressContactList == null;
    }

    public List<AddressBook> getAddressRecommendContacts() {
        return recommendTTXContacts;
    }

    public int getAddressRecommendContactsSize() {
        return recommendTTXContacts.size();
    }

    /**
     * A linear scan over ignored IDs; a null list means nothing is ignored.
     */
    private boolean isIgnore(AddressBook addressBook) {
        boolean ret = false;

        if (ignoreUserIdList != null) {
            for (Long userId : ignoreUserIdList) {
                if (addressBook.getUserId() == userId) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * The argument is stored directly into the disabled flag, so passing true turns random picks
     * off.
     */
    public void setIsGetRandomContact(boolean isGetRandomContact) {
        this.isGetRandomContactDisabled = isGetRandomContact;
    }

    /**
     * Changes memory only; storeIgnoreList persists it. A duplicate ID returns early without
     * touching the recommendations.
     */
    public void ignoreRecommend(long userId) {
        if (ignoreUserIdList == null) {
            ignoreUserIdList = new ArrayList<Long>();
        }

        if (!ignoreUserIdList.contains(userId)) {
            ignoreUserIdList.add(userId);
        } else {
            return;
        }

        // Iterates backwards so removing an item does not skip the one after it.
        for (int i = recommendTTXContacts.size() - 1; i >= 0; i--) {
            AddressBook addressBook = recommendTTXContacts.get(i);
            if (addressBook.getUserId() == userId) {
                recommendTTXContacts.remove(i);
            }
        }
    }

    /**
     * some relationship had been changed, we should remember it in AddrBookManager.
     * 1. the contact which had been un-friend, when add as friend, we should not get it as random contact again.
     */
    public synchronized void updateRelationshipType(long userId, int relationshipType) {
        if (relationshipType != 0) {
            if (recommendTTXContacts != null) {
                for (int i = 0; i < recommendTTXContacts.size(); i++) {
                    AddressBook addressBook = recommendTTXContacts.get(i);
                    if (addressBook.getUserId() == userId) {
                        addressBook.setRelationShipType(relationshipType);
                        recommendTTXContacts.remove(i);
                        return;
                    }
                }
            }
        }

        if (addressContactList != null) {
            for (int i = 0; i < addressContactList.size(); i++) {
                AddressBook addressBook = addressContactList.get(i);
                if (addressBook.getUserId() == userId) {
                    addressBook.setRelationShipType(relationshipType);
                    break;
                }
            }
        }

    }

    /**
     * JSON numbers arrive as Integer or Long and both become Long. A missing or empty file, or any
     * exception such as a cast failure, gives null, which isIgnore treats as empty.
     */
    private synchronized List<Long> loadIgnoreList() {
        try {
            File folder = context.getFilesDir();
            File file = new File(folder, getIgnoreFileName());
            byte[] data = FileHelper.load(file);
            if (data != null && data.length > 0) {
                String dataString = new String(data);
                List idList = JsonSerializer.getInstance().fromJsonString(dataString,
                        List.class);
                if (idList != null) {
                    List<Long> ret = new ArrayList<Long>();
                    for (int i = 0; i < idList.size(); i++) {
                        Object idO = idList.get(i);
                        if (idO instanceof Integer) {
                            ret.add((((Integer) idO).longValue()));
                        }else {
                            ret.add((Long) idO);
                        }
                    }

                    return ret;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the current IDs as JSON; a null list writes nothing and failures are only printed.
     */
    public synchronized void storeIgnoreList() {
        if (ignoreUserIdList == null) {
            return;
        }

        try {
            File folder = context.getFilesDir();
            File file = new File(folder, getIgnoreFileName());

            String str = JsonSerializer.getInstance().toJson(ignoreUserIdList);
            if (str != null) {
                byte[] data = str.getBytes();
                FileHelper.save(file, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One ignore file per token, in the app's files directory.
     */
    private String getIgnoreFileName() {
        return IGNORE_LIST_FILE_NAME + getSsoToken();
    }

}

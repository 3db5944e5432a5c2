/*
 * Copies device contacts into ContactDatabase. For each contact it picks one phone number,
 * preferring a Taiwanese mobile, and the first postal address that AddressParser resolves to more
 * than seven characters; contacts without such an address are not stored. startImport runs this
 * once per process on a low-priority thread when the database mode is 0. importContacts sets the
 * mode to 1, clears and refills the table in one transaction, then sets it to 2. The other public
 * methods are per-contact lookups that return type-tagged strings or a photo stream.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/*查詢連絡人，從連絡人中抓取姓名，電話，地址等資訊*/
public abstract class ContactImporter {
    /**
     * Created on first use and kept for the process; once it is set, startImport does nothing on
     * later calls.
     */
    private static ContactDatabase mDatabase=null;

    /**
     * Returns the postal-address rows of every contact, ordered by contact id.
     */
    public static Cursor queryPostalAddresses(ContentResolver resolver) {
        String[] projection = {
                StructuredPostal.CONTACT_ID,//contact_id
                StructuredPostal.REGION,//data8
                StructuredPostal.CITY,//data7
                StructuredPostal.STREET,//data4
                StructuredPostal.FORMATTED_ADDRESS,//data1
        };
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection,
                ContactsContract.Data.MIMETYPE + " = ?", new String[] { StructuredPostal.CONTENT_ITEM_TYPE }, "contact_id" + " ASC");
        return cursor;
    }

    /**
     * Column order (name, id, has-phone flag) sets the indices 0–2 that importContacts reads.
     */
    public static Cursor queryAllContacts(ContentResolver resolver) {
        String[] projection = {
                Contacts.DISPLAY_NAME,//"display_name"
                Contacts._ID,//"_id"
                Contacts.HAS_PHONE_NUMBER,//"has_phone_number"
        };
        Cursor cursor = resolver.query(Contacts.CONTENT_URI, projection,
                null, null, Contacts._ID + " ASC");
        new StringBuilder().append("Leave getAllContacts, count=").append((cursor != null) ? cursor.getCount() : 0);
        return cursor;
    }

    public static Cursor queryPhones(ContentResolver resolver) {
        String[] projection = {
                Phone.CONTACT_ID,//contact_id
                Phone.NUMBER,//data1
        };
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection,
                ContactsContract.Data.MIMETYPE + " = ?", new String[] { Phone.CONTENT_ITEM_TYPE }, "contact_id ASC");
        return cursor;
    }

    /**
     * Each formatted address is resolved with AddressParser and prefixed by its type: home gets
     * "0x01:" and every other type gets "0x03:". The keep test runs on the raw text before
     * resolving. An address with a CJK ideograph is therefore kept, with the fixed suffix, even if
     * resolving returned "".
     */
    public static ArrayList<String> getPostalAddresses(Context context, String contactID) {
        ArrayList<String> lstAddress = new ArrayList<String>();
        ContentResolver cr = context.getContentResolver();

        String[] selectArgs = { contactID, StructuredPostal.CONTENT_ITEM_TYPE };
        Cursor selectCursor = cr.query(ContactsContract.Data.CONTENT_URI,
                new String[] { StructuredPostal.FORMATTED_ADDRESS, StructuredPostal.TYPE },
                "contact_id = ? AND mimetype = ?", selectArgs, null);

        while (selectCursor.moveToNext()) {
            String address = selectCursor.getString(0);
            if (address == null) address = "";
            address += "";

            boolean isValidAddress = AddressParser.containsChinese(address);
            if (address.length() > 0) {
                address = AddressParser.resolveAddress(context, address);
                int iType = -1;
                // The type column is read as text and parsed; a null type leaves −1 and falls to
                // the default tag.
                String szType = selectCursor.getString(selectCursor.getColumnIndex(StructuredPostal.TYPE));
                if (szType != null) {
                    iType = Integer.valueOf(szType);
                }
                switch (iType) {
                    case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
                        address = "0x01:" + address;
                        break;
                    case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
                        address = "0x03:" + address;
                        break;
                    case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER:
                    case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
                    default:
                        address = "0x03:" + address;
                        break;

                }
            }
            if (isValidAddress) {
                address += " yaWgniK";
                lstAddress.add(address);
            }
        }

        selectCursor.close();
        return lstAddress;
    }

    /**
     * Each number is tagged by phone type: main "0x0c:", home "0x01:", mobile "0x02:", work
     * "0x03:", work fax "0x04:", home fax "0x05:", pager "0x06:", anything else "0x07:". An empty
     * number stays untagged, but every entry gets the fixed suffix.
     */
    public static ArrayList<String> getPhoneNumbers(Context context, String contactID) {
        ArrayList<String> lstNum = new ArrayList<String>();
        ContentResolver cr = context.getContentResolver();
        Cursor phones = cr.query(Phone.CONTENT_URI, null,
                Phone.CONTACT_ID + " = ?",
                new String[] {contactID}, null);

        while (phones != null && phones.moveToNext()) {
            String szPhone = phones.getString(phones.getColumnIndex(Phone.NUMBER));
            if (!szPhone.equals("")) {
                int iType = -1;
                String szType = phones.getString(phones.getColumnIndex(Phone.TYPE));
                if (szType != null) {
                    iType = Integer.valueOf(szType);
                }
                if (iType == Phone.TYPE_MAIN) {
                    szPhone = "0x0c:" + szPhone;
                } else {
                    switch (iType) {
                        case Phone.TYPE_HOME:
                            szPhone = "0x01:" + szPhone;
                            break;
                        case Phone.TYPE_MOBILE:
                            szPhone = "0x02:" + szPhone;
                            break;
                        case Phone.TYPE_WORK:
                            szPhone = "0x03:" + szPhone;
                            break;
                        case Phone.TYPE_FAX_WORK:
                            szPhone = "0x04:" + szPhone;
                            break;
                        case Phone.TYPE_FAX_HOME:
                            szPhone = "0x05:" + szPhone;
                            break;
                        case Phone.TYPE_PAGER:
                            szPhone = "0x06:" + szPhone;
                            break;
                        default:
                            szPhone = "0x07:" + szPhone;
                            break;
                    }
                }
            }
            szPhone += " yaWgniK";

            lstNum.add(szPhone);
        }
        if (phones != null) phones.close();
        // Callers always get at least one element: with no numbers the list is [""], without the
        // suffix.
        if (lstNum.size() == 0) lstNum.add("");
        return lstNum;
    }


    /**
     * Queries the contact's photo subdirectory and wraps the first row's blob. A null cursor, no
     * row or a null blob gives null. The cursor is closed in finally, and the stream reads from
     * the array already held in memory.
     */
    public static InputStream openContactPhoto(Context context, long id) {
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
        InputStream photoDataStream = null;
        Uri result = Uri.withAppendedPath(uri, Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = context.getContentResolver().query(result, new String[] {
                ContactsContract.CommonDataKinds.Photo.PHOTO
        }, null, null, null);
        if (cursor == null) return null;
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) photoDataStream = new ByteArrayInputStream(data);
                else photoDataStream = null;
            }
        } finally {
            cursor.close();
        }
        return photoDataStream;
    }


    public static void startImport(final Context context) {
        // Returning before mDatabase is created means a later call, made after permission is
        // granted, can still start the import.
        if (!PermissionHelper.hasContactsPermission(context)) return;
        if (mDatabase == null) {
            mDatabase = new ContactDatabase(context);
            mDatabase.open();
            // mode is static and starts at 0, so the first call in a process starts the import.
            // The database is closed before the thread starts, and importContacts opens it again.
            if (mDatabase.getMode() == 0) {
                mDatabase.close();
                (new Thread() {
                    public void run() {
                        ContactImporter.runImport(context);
                    }
                }).start();
            } else {
                mDatabase.close();
            }
        }
    }


    private static void runImport(Context context) {
        // Lowest priority, so the scan over every contact yields to other threads.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        importContacts(context);
    }


    /*讀取目前機器內聯絡人內容，將其新增至contactList.db*/
    public static void importContacts(Context context) {
        long startMs = System.currentTimeMillis();
        if (mDatabase == null) mDatabase = new ContactDatabase(context);
        try {
            mDatabase.open();
            // Mode 1 makes searchContacts return null while the table is rebuilt.
            mDatabase.setMode(1);//first store dirty
            // The delete and every insert share this transaction and are committed together by
            // commitTransaction.
            mDatabase.beginTransaction();
            mDatabase.clearContacts();
            ContentResolver resolver = context.getContentResolver();
            Cursor contactsCursor = queryAllContacts(resolver);//聯絡人
            Cursor phoneCursor = queryPhones(resolver);//電話
            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                phoneCursor.getLong(0);
            }
            Cursor addressCursor = queryPostalAddresses(resolver);//地址
            if (addressCursor != null && addressCursor.moveToFirst()) {
                addressCursor.getLong(0);
            }
            new ArrayList<>();
            new ArrayList<>();
            if (contactsCursor != null && contactsCursor.moveToFirst()) {
                do {
                    String contactTitle = contactsCursor.getString(0);
                    long id = contactsCursor.getLong(1);
                    int hasPhone = contactsCursor.getInt(2);
                    String contactPhoneNumber = null;
                    String contactAddr = null;
                    // Numbers are scanned in provider order. The first one starting with "+8869"
                    // or "09" is taken at once; otherwise the first non-null number is kept. A
                    // landline followed by an 09 number ends with the 09 number.
                    if (hasPhone > 0) {
                        Cursor pCur = resolver.query(
                                Phone.CONTENT_URI, new String[]{Phone.NUMBER},
                                Phone.CONTACT_ID + " = ?",
                                new String[]{String.valueOf(id)}, null);

                        if (pCur != null) {
                            while (pCur.moveToNext()) {
                                String szCheck = pCur.getString(0);
                                if (szCheck == null) continue;
                                if (szCheck.startsWith("+8869")) {
                                    contactPhoneNumber = szCheck;
                                    break;
                                } else if (szCheck.startsWith("09")) {//台灣手機
                                    contactPhoneNumber = szCheck;
                                    break;
                                } else {
                                    if (contactPhoneNumber == null) contactPhoneNumber = szCheck;
                                }
                            }
                            pCur.close();
                        }
                    }


                    // Reads only this contact's postal rows: the formatted text in column 0 and
                    // region, city, street in columns 1–3.
                    Cursor addrCur = resolver.query(
                            ContactsContract.Data.CONTENT_URI,
                            new String[]{StructuredPostal.FORMATTED_ADDRESS, StructuredPostal.REGION, StructuredPostal.CITY, StructuredPostal.STREET},
                            StructuredPostal.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                            new String[]{String.valueOf(id), StructuredPostal.CONTENT_ITEM_TYPE},
                            null);
                    if (addrCur != null) {
                        while (addrCur.moveToNext()) {
                            String szAddress = addrCur.getString(0);
                            String szRegion = addrCur.getString(1);
                            String szCity = addrCur.getString(2);
                            String szStreet = addrCur.getString(3);
                            //無完整地址時以區域、城市、街道組合
                            if (szAddress == null || szAddress.length() == 0) {
                                szAddress = szRegion != null ? szRegion : "";
                                szAddress += (szCity != null ? szCity : "");
                                szAddress += (szStreet != null ? szStreet : "");
                            }
                            if (szAddress != null && szAddress.length() > 0) {
                                // Newlines, ASCII and full-width commas, and spaces are removed
                                // before the length check. Fewer than seven characters left skips
                                // to the next address.
                                szAddress = szAddress.replaceAll("\n", "").replaceAll("，", "").replaceAll(",", "")
                                        .replaceAll(" ", "");
                                //地址太短則略過
                                if (szAddress.length() < 7) continue;
                                szAddress = AddressParser.resolveAddress(context, szAddress);
                                // The resolved text must be longer than seven characters. A
                                // seven-character result is rejected, as is the "" returned for
                                // text with no CJK ideograph. The first accepted address ends the
                                // loop.
                                if (szAddress != null && szAddress.length() > 7) {
                                    contactAddr = szAddress;
                                    break;
                                }
                            }
                        }
                        addrCur.close();
                    }
                    //commit contact to contact database if addr is valid only
                    if (contactAddr != null && contactAddr.length() > 0) {
                        new StringBuilder().append("Inserting to DB: name=").append(contactTitle).append(", id=").append(id)
                                .append(", addr=").append(contactAddr);
                        mDatabase.insertContact(contactTitle, contactPhoneNumber, contactAddr, id);
                    } else {
                        new StringBuilder().append("SKIPPED (no valid addr): name=").append(contactTitle).append(", id=")
                                .append(id);
                    }
                } while (contactsCursor.moveToNext());
            }

            if (contactsCursor != null) {
                contactsCursor.close();
            }
            if (phoneCursor != null) phoneCursor.close();
            if (addressCursor != null) addressCursor.close();
            // The commit comes before mode 2, so searchContacts is enabled only once the new rows
            // are committed.
            mDatabase.commitTransaction();
            mDatabase.setMode(2);//store as good
            mDatabase.close();

        } catch (SQLiteReadOnlyDatabaseException e) {
            e.printStackTrace();
        }
        long endMs = System.currentTimeMillis() - startMs;
        if (DebugFlags.isDebug()) {
            new StringBuilder().append("updateContactToDB : ").append(endMs).append(" ms");
        }
    }

}//end class

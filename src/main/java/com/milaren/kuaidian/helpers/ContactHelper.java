/*
 * Looks up a contact's display name in the contacts provider by matching phone rows whose stored
 * number equals the given string exactly, so a differently formatted number finds nothing.
 */
package com.milaren.kuaidian.helpers;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactHelper {

    public ContactHelper() {
    }

    //根据号码获取联系人姓名
    public static String getContactNameByPhoneNumber(Context context, String phoneNum) {
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                new String[]{String.valueOf(phoneNum)}, null
        );
        // A null cursor from the provider is reported as no match.
        if (cursor == null) {
            return null;
        }

        String name = null;
        // Only the first matching row is read, because the first pass closes the cursor and
        // returns its name; with zero rows the loop is skipped and null is returned.
        for (int index = 0; index < cursor.getCount(); index++) {
            cursor.moveToPosition(index);
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            name = cursor.getString(nameFieldColumnIndex);
            cursor.close();
            return name;
        }
        cursor.close();
        return name;
    }
}

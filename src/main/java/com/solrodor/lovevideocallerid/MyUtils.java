package com.solrodor.lovevideocallerid;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.RelativeLayout;

/**
 * The app's one settings file, reached through the static pref and editor that each constructor
 * call sets, and the helpers the screens share.
 */
public class MyUtils {
    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;

    public MyUtils(Context context) {
        pref = context.getApplicationContext().getSharedPreferences("lovevideocallerid", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Sizes are given on a 1080x1920 design and scaled to this screen with integer division.
     */
    public static RelativeLayout.LayoutParams getParams(int w, int h, Context context) {
        return new RelativeLayout.LayoutParams(w * context.getResources().getDisplayMetrics().widthPixels / 1080, h * context.getResources().getDisplayMetrics().heightPixels / 1920);
    }

    public static void Toast(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * The display name of the contact with this number, or an empty string when none matches.
     */
    public static String getContactName(Context context, String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) return "";
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }
}

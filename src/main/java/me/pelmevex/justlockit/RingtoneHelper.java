/*
 * Lists notification sounds from RingtoneManager's cursor and plays one chosen by position. Both
 * public methods close the shared cursor, so an instance supports a single listing pass.
 */
package me.pelmevex.justlockit;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;

import java.util.ArrayList;
import java.util.List;

public class RingtoneHelper {
    /**
     * Opened in the constructor and closed by either public method.
     */
    private Cursor cursor;
    private RingtoneManager ringtoneManager;

    public RingtoneHelper(Context context) {
        ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        cursor = ringtoneManager.getCursor();
    }

    /**
     * Example: with two sounds A and B, the result is [None, A, B], so list index i matches cursor
     * position i - 1.
     */
    public List<String> getRingtoneTitles() {
        List<String> list = new ArrayList<String>();
        // The first entry stands for "no sound"
        String value = "None";
        // The cursor is closed after this one pass.
        while (true) {
            list.add(value);
            if (cursor.moveToNext()) {
                value =  cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            } else {
                cursor.close();
                return list;
            }
        }
    }

    /**
     * position is a cursor row, one less than the matching index in the list from
     * getRingtoneTitles; a failure is caught and logged, and the cursor is closed either way.
     */
    public void playRingtone(int position) {
        try {
            ringtoneManager.getRingtone(position).play();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }
}

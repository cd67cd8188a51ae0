/*
 * Turns lesson start times into reminder times by subtracting a lead time in hours or minutes from
 * every AlarmObject in the list. Both public methods pass the matching Calendar field to
 * moveEarlier. moveEarlier rebuilds each start as a Calendar, subtracts, and writes all five
 * fields back into the same object.
 */
package com.valvolor.ms.util;

import com.valvolor.ms.value.AlarmObject;

import java.util.Calendar;
import java.util.List;

/**
 * Moves each lesson start in the list earlier by the reminder lead time, in place. Calendar
 * carries the borrow across hour, day, month and year, e.g. 00:10 on 1 March less 15 minutes is
 * 23:55 on the last day of February.
 */
public class SetBeforeTime {

    public static List<AlarmObject> setBeforeTimeHour(int hours, List<AlarmObject> list) {
        return moveEarlier(Calendar.HOUR_OF_DAY, hours, list);
    }

    public static List<AlarmObject> setBeforeTimeMin(int minutes, List<AlarmObject> list) {
        return moveEarlier(Calendar.MINUTE, minutes, list);
    }

    private static List<AlarmObject> moveEarlier(int field, int amount, List<AlarmObject> list) {
        for (AlarmObject alarm : list) {
            // A new Calendar per item, so no field of the previous one carries over; seconds are
            // set to 0 and only whole minutes are read back.
            Calendar cal = Calendar.getInstance();
            // AlarmObject months run 1 to 12, Calendar months 0 to 11.
            cal.set(alarm.getStart_year(), alarm.getStart_month() - 1, alarm.getStart_day(),
                    alarm.getStart_hour(), alarm.getStart_minute(), 0);
            // A negative add lets Calendar carry the borrow; a negative amount would move the
            // start later instead.
            cal.add(field, -amount);
            alarm.setStart_year(cal.get(Calendar.YEAR));
            alarm.setStart_month(cal.get(Calendar.MONTH) + 1);
            alarm.setStart_day(cal.get(Calendar.DAY_OF_MONTH));
            alarm.setStart_hour(cal.get(Calendar.HOUR_OF_DAY));
            alarm.setStart_minute(cal.get(Calendar.MINUTE));
        }
        // The same list, changed in place, so callers holding it already see the new times.
        return list;
    }
}

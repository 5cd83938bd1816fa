/*
 * Orders Calendar values by calendar date alone, comparing year, then month, then day of month, so
 * two times on the same day compare equal.
 */
package com.soldenix.connect;

import java.util.Calendar;
import java.util.Comparator;

class TimeIgnoringComparator implements Comparator<Calendar> {
    public int compare(Calendar c1, Calendar c2) {
        if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR))
            return c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);
        if (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH))
            return c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH);
        // Reached only when year and month match; for example, day 3 against day 10 returns -7.
        return c1.get(Calendar.DAY_OF_MONTH) - c2.get(Calendar.DAY_OF_MONTH);
    }
}

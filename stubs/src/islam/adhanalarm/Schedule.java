/*
 * Stand-in for Adhan Alarm's Schedule (outside code that can't be had here): today's prayer times
 * for the stored location in the device's time zone, computed with the adhan package by the
 * method used in Malaysia (Fajr 20 degrees, Isha 18 degrees, Shafi Asr).
 */
package islam.adhanalarm;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.util.Date;

public class Schedule {

    private static Schedule today;
    private static boolean settingsDirty;

    private final DateComponents day;
    private final Date[] times;

    private Schedule(float[] location, DateComponents day) {
        this.day = day;
        CalculationParameters parameters = CalculationMethod.SINGAPORE.getParameters();
        parameters.madhab = Madhab.SHAFI;
        PrayerTimes prayerTimes = new PrayerTimes(new Coordinates(location[0], location[1]), day, parameters);
        times = new Date[]{prayerTimes.fajr, prayerTimes.sunrise, prayerTimes.dhuhr,
                prayerTimes.asr, prayerTimes.maghrib, prayerTimes.isha};
    }

    /** The schedule is computed again after setSettingsDirty or when the date has changed. */
    public static synchronized Schedule today(Preferences preferences) {
        DateComponents now = DateComponents.from(new Date());
        if (today == null || settingsDirty || today.day.year != now.year
                || today.day.month != now.month || today.day.day != now.day) {
            today = new Schedule(preferences.getLocation(), now);
            settingsDirty = false;
        }
        return today;
    }

    public static synchronized void setSettingsDirty() {
        settingsDirty = true;
    }

    /** Fajr, Sunrise, Dhuhr, Asr, Maghrib and Isha. */
    public Date[] getTimes() {
        return times.clone();
    }
}

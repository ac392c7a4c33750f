/*
 * Stand-in for Adhan Alarm's LocaleManager (outside code that can't be had here): the locale that
 * the pages format times and dates in.
 */
package islam.adhanalarm.util;

import android.content.Context;

import java.util.Locale;

public class LocaleManager {

    private static LocaleManager instance;
    private Locale locale;

    /** With refresh, the locale is read again from the context's configuration. */
    public static synchronized LocaleManager getInstance(Context context, boolean refresh) {
        if (instance == null) {
            instance = new LocaleManager();
        }
        if (instance.locale == null || refresh) {
            instance.locale = context.getResources().getConfiguration().locale;
        }
        return instance;
    }

    public Locale getLocale() {
        return locale;
    }
}

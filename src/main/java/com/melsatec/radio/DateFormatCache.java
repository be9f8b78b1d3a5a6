package com.melsatec.radio;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Keeps SimpleDateFormat instances per thread, keyed by pattern, so they can be
 * reused. All cached formats use the UTC time zone.
 */
final class DateFormatCache {

    /**
     * SimpleDateFormat is not thread-safe, hence one cache per thread.
     */
    private static final ThreadLocal threadCache = new SoftMapThreadLocal();

    /**
     * flag true uses the default locale and false uses Locale.US; the cache is keyed by pattern
     * only, so the first locale requested for a pattern is kept on that thread.
     */
    public static SimpleDateFormat getFormat(String s, boolean flag) {
        Object obj = (Map) ((SoftReference) threadCache.get()).get();
        // The soft reference may be cleared under memory pressure; a fresh map is then stored.
        if (obj == null) {
            obj = new HashMap();
            threadCache.set(new SoftReference(obj));
        }
        Object obj1 = (SimpleDateFormat) ((Map) (obj)).get(s);
        if (obj1 == null) {
            if (flag)
                obj1 = new SimpleDateFormat(s, Locale.getDefault());
            else
                obj1 = new SimpleDateFormat(s, Locale.US);
            ((SimpleDateFormat) (obj1)).setTimeZone(TimeZone.getTimeZone("UTC"));
            ((Map) (obj)).put(s, obj1);
        }
        return ((SimpleDateFormat) (obj1));
    }

}

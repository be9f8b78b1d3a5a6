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
     * defaultLocale true uses the default locale and false uses Locale.US; the cache is keyed by
     * pattern only, so the first locale requested for a pattern is kept on that thread.
     */
    public static SimpleDateFormat getFormat(String pattern, boolean defaultLocale) {
        Map formats = (Map) ((SoftReference) threadCache.get()).get();
        // The soft reference may be cleared under memory pressure; a fresh map is then stored.
        if (formats == null) {
            formats = new HashMap();
            threadCache.set(new SoftReference(formats));
        }
        SimpleDateFormat format = (SimpleDateFormat) formats.get(pattern);
        if (format == null) {
            if (defaultLocale)
                format = new SimpleDateFormat(pattern, Locale.getDefault());
            else
                format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            formats.put(pattern, format);
        }
        return format;
    }

}

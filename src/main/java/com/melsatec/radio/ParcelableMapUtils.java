/*
 * Serializes a map from string keys to parcelables into a parcel as a string array of keys
 * followed by a bundle holding each value under its key. It rebuilds the map by reading those two
 * items back in the same order.
 */
package com.melsatec.radio;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Reads and writes maps of parcelables as a key array followed by a bundle. */
public final class ParcelableMapUtils {
    private static final String[] EMPTY_KEYS = new String[0];

    @SuppressWarnings("unchecked")
    public static Map readParcelableMap(Parcel in, Class cls) {
        Map map = new HashMap();
        // A null parcel yields an empty map. Otherwise each stored key is looked up in the bundle
        // and cast to cls, and the cast throws if a value has another type.
        if (in != null) {
            String[] keys = in.createStringArray();
            Bundle bundle = in.readBundle(cls.getClassLoader());
            for (String key : keys)
                map.put(key, cls.cast(bundle.getParcelable(key)));
        }
        return map;
    }

    public static void writeParcelableMap(Map map, Parcel out) {
        // A null or empty map still writes an empty key array and an empty bundle, so the reader's
        // two reads stay aligned.
        if (map == null || map.size() <= 0) {
            out.writeStringArray(EMPTY_KEYS);
            out.writeBundle(Bundle.EMPTY);
            return;
        }

        Bundle bundle = new Bundle();
        Set entrySet = map.entrySet();
        for (Object anEntrySet : entrySet) {
            Map.Entry entry = (Map.Entry) anEntrySet;
            bundle.putParcelable((String) entry.getKey(),
                    (Parcelable) entry.getValue());
        }

        Set keys = map.keySet();
        out.writeStringArray((String[]) keys.toArray(new String[keys.size()]));
        out.writeBundle(bundle);
    }
}

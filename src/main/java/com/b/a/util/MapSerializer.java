/*
 * Converts a String-to-Integer map to and from one string. Each entry becomes key#%#value, entries
 * are joined by #@#, and any '#' inside a key is written as &a1t2 so it cannot be read as a
 * separator. For example, {"a#b":5} becomes "a&a1t2b#%#5". deserialize splits the string the same
 * way and reverses the escape.
 */
package com.b.a.util;

import java.util.HashMap;
import java.util.Iterator;

public class MapSerializer {
    public static String serialize(HashMap<String, Integer> dataHash) {
        // A null or empty map returns null, not an empty string.
        if (dataHash == null || dataHash.isEmpty()) {
            return null;
        }
        String data = "";
        Iterator<String> iterator = dataHash.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (key != null) {
                // '#' in keys is escaped so it cannot clash with the separators
                data = data + key.replaceAll("#", "&a1t2") + "#%#";
                data = data + dataHash.get(key) + "#@#";
            }
        }
        // This removes the trailing #@# left after the last entry. If only a null key was present,
        // data is "", which is shorter than the separator, so it stays "".
        if (data != null && data.length() >= "#@#".length()) {
            data = data.substring(0, data.length() - "#@#".length());
        }
        return data;
    }

    public static HashMap<String, Integer> deserialize(String serialized) {
        HashMap<String, Integer> dataHash = new HashMap();
        if (serialized != null && serialized.length() != 0) {
            for (String pair : serialized.split("#@#")) {
                String[] kVP = pair.split("#%#");
                // A piece that does not split into exactly two parts is skipped, such as one with
                // an empty value or an extra #%#.
                if (kVP.length == 2) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric value, which
                    // ends the whole deserialize call.
                    dataHash.put(kVP[0].replaceAll("&a1t2", "#"), Integer.valueOf(Integer.parseInt(kVP[1])));
                }
            }
        }
        return dataHash;
    }
}

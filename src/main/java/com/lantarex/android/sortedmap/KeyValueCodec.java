/*
 * Serializes text collections into ';'-delimited strings and parses them back: encodeMap and
 * decodeMap for key=value pairs in a StringMap, encodeList, encodeVector and decodeList for
 * sequences. All of them share one escape scheme. Newline becomes \n, NUL becomes \0 and char 127
 * becomes \d; backslash and ';' (and '=' inside keys) get a backslash prefix. The decoders reverse
 * each escape.
 */
package com.lantarex.android.sortedmap;

import java.util.List;
import java.util.Vector;

/**
 * Utility which transforms string lists and maps to/from strings.
 */
public class KeyValueCodec {
    /**
     * Example: pairs a→"1" and "k;x"→"v=w" give "a=1;k\;x=v=w". Values need not escape '=' because
     * decodeMap leaves key mode at the first unescaped '=' and keeps later ones literally. Pairs
     * follow the map's index order.
     */
    public static String encodeMap(StringMap items) {
        // Serialize as escaped ;-delimited pairs<name>=<value>
        final StringBuilder result = new StringBuilder();
        final int size = items.size();
        for(int i = 0; i < size; i++) {
            final String key = items.keyAt(i);
            final String value = items.get(key);
            // The separator goes only between pairs, so a map has no trailing ';', unlike
            // encodeVector.
            if(result.length() > 0) result.append(";");
            for (int j = 0, length = key.length(); j < length; j++) {
                char ch = key.charAt(j);
                if(ch == '\n') result.append("\\n");
                else if(ch == '\0') result.append("\\0");
                else if(ch == (char)127) result.append("\\d");
                else {
                    if (ch == '\\' || ch == '=' || ch == ';') result.append('\\');
                    result.append(ch);
                }
            }
            result.append("=");
            for (int j = 0, length = value.length(); j < length; j++) {
                char ch = value.charAt(j);
                if(ch == '\n') result.append("\\n");
                else if(ch == '\0') result.append("\\0");
                else if(ch == (char)127) result.append("\\d");
                else {
                    if (ch == '\\' || ch == ';') result.append('\\');
                    result.append(ch);
                }
            }
        }
        return result.toString();
    }

    public static String encodeList(List<String> items) {
        // Serialize as escaped ;-delimited elements
        return encodeVector(new Vector<String>(items));
    }

    public static String encodeVector(Vector<String> items) {
        // Serialize as escaped ;-delimited elements
        final StringBuilder result = new StringBuilder();
        final int size = items.size();
        for(int i = 0; i < size; i++) {
            final String element = items.elementAt(i);
            // A null element is written as an empty one, and every element is followed by ';':
            // ["a", null, "b;c"] gives "a;;b\;c;".
            final int length = element != null ? element.length() : 0;
            for (int j = 0; j < length; j++) {
                char ch = element.charAt(j);
                if(ch == '\n') result.append("\\n");
                else if(ch == '\0') result.append("\\0");
                else if(ch == (char)127) result.append("\\d");
                else {
                    if (ch == '\\' || ch == ';') result.append('\\');
                    result.append(ch);
                }
            }
            result.append(';');
        }
        return result.toString();
    }

    /**
     * Converts a string into a vector, if possible. The string must have been the result of a previous
     * invocation of encodeList.
     */
    public static Vector<String> decodeList(String items) {
        // Un-Serialize as escaped ;-delimited elements
        final Vector<String> result = new Vector<String>();
        final StringBuilder str = new StringBuilder(items);
        // Append a terminating ; to handle the final element
        str.append(";");

        // Create a buffer for parsing individual elements
        StringBuilder element = new StringBuilder();
        for(int i = 0, length = str.length(); i < length;) {
            final char ch = str.charAt(i++);
            if(ch == '\\') {
                // The escaped character is read right after the backslash. Letters other than n, 0
                // and d decode to themselves, so "\x" yields "x" and "\;" yields a literal ';'.
                final char next = str.charAt(i++);
                element.append(next == 'n' ? '\n' : (next == '0' ? '\0' : (next == 'd' ? (char)127 : next)));
            } else if(ch == ';') {
                // Empty elements are skipped
                if(element.length() != 0) {
                    // Because empty elements are dropped, null and "" entries do not survive a
                    // round trip: "a;;b;" decodes to [a, b].
                    result.add(element.toString());
                    element.setLength(0);
                }
            } else element.append(ch);
        }

        return result;
    }

    public static StringMap decodeMap(String items) {
        // Un-Serialize as escaped ;-delimited pairs<name>=<value>
        final StringMap result = new StringMap();
        final StringBuilder str = new StringBuilder(items);
        // Append a terminating ; to handle the final element
        str.append(";");

        // Create a buffer for parsing keys and values
        StringBuilder key = new StringBuilder();
        StringBuilder value = new StringBuilder();
        boolean isKey = true;
        // A two-state scan: key mode ends at the first unescaped '=', and value mode stores the
        // pair and returns to key mode at each ';'. The appended ';' flushes the final pair.
        for(int i = 0, length = str.length(); i < length;) {
            final char ch = str.charAt(i++);
            if(isKey) {
                // In key mode ';' is not a separator and is kept as a key character. Text with no
                // '=' therefore never stores an entry: "" and "a" both decode to an empty map.
                if(ch == '\\') {
                    final char next = str.charAt(i++);
                    key.append(next == 'n' ? '\n' : (next == '0' ? '\0' : (next == 'd' ? (char)127 : next)));
                } else if(ch == '=') {
                    isKey = false;
                } else key.append(ch);
            } else {
                if(ch == '\\') {
                    final char next = str.charAt(i++);
                    value.append(next == 'n' ? '\n' : (next == '0' ? '\0' : (next == 'd' ? (char)127 : next)));
                } else if(ch == ';') {
                    result.put(key.toString(), value.toString());
                    key.setLength(0);
                    value.setLength(0);
                    isKey = true;
                } else value.append(ch);
            }
        }

        return result;
    }
}

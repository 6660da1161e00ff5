package com.selnelor.dv.net;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsers of the camera's CGI answers.
 */
public class StringParser {

    /**
     * Reads "key=value" lines into map and returns how many pairs were read. A line without "="
     * is skipped. A "var " before the key, a ";" at the end and double quotes around the value are
     * dropped, so "var key=\"value\";" reads as key=value too.
     */
    public static int getKeyValueMap(String content, Map<String, String> map) {
        int count = 0;
        if (content == null) {
            return 0;
        }
        for (String line : content.split("[\r\n]+")) {
            line = line.trim();
            if (line.startsWith("var ")) {
                line = line.substring(4).trim();
            }
            if (line.endsWith(";")) {
                line = line.substring(0, line.length() - 1).trim();
            }
            int index = line.indexOf('=');
            if (index <= 0) {
                continue;
            }
            map.put(line.substring(0, index).trim(), unquote(line.substring(index + 1).trim()));
            count++;
        }
        return count;
    }

    /**
     * Reads var key="value"; statements into map and returns how many were read. The text is cut
     * into words at spaces, line ends, commas and semicolons, so a value holding a space or a
     * comma keeps only its first word (use getMap2 for such values).
     */
    public static int getMap(String content, Map<String, String> map) {
        int count = 0;
        if (content == null) {
            return 0;
        }
        for (String word : content.split("[\\s,;]+")) {
            int index = word.indexOf('=');
            if (index <= 0) {
                continue;
            }
            map.put(word.substring(0, index), unquote(word.substring(index + 1)));
            count++;
        }
        return count;
    }

    /**
     * Reads var key="value"; statements into map like getMap, but a quoted value is taken whole,
     * keeping its commas and spaces (lists such as item="Resolution,Time Set"). Returns how many
     * were read.
     */
    public static int getMap2(String content, Map<String, String> map) {
        int count = 0;
        if (content == null) {
            return 0;
        }
        Matcher m = STATEMENT.matcher(content);
        while (m.find()) {
            map.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3).trim());
            count++;
        }
        return count;
    }

    private static final Pattern STATEMENT =
            Pattern.compile("([^\\s=;\"]+)\\s*=\\s*(?:\"([^\"]*)\"|([^;\\r\\n]*))");

    private static String unquote(String value) {
        if (value.startsWith("\"")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }
}

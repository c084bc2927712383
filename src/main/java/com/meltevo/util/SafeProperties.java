/*
 * Extends Properties to remember a comment block for each key and the order in which keys were
 * first set, so a loaded file can be written back with its comments and ordering. load splits the
 * input into logical entries, parses each one with a throwaway Properties, and passes the result
 * through setProperty, which records the comment. store then walks the ordered comment map and
 * writes each key that still has a value. The overridden and added methods are synchronized on the
 * instance.
 */
package com.meltevo.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 保留注释和键顺序的Properties: 每个键的注释写在该键之前, 键按设置的先后顺序保存
 */
public class SafeProperties extends Properties {

    /** 键 -> 注释, 按设置的先后顺序 */
    private final Map<String, String> comments = new LinkedHashMap<String, String>();

    @Override
    public synchronized Object setProperty(String key, String value) {
        // A plain set goes through the three-argument form with a null comment, so an existing
        // comment survives and a new key is added in order.
        return setProperty(key, value, null);
    }

    /**
     * @param comment 键的注释, 为null时保留原有的注释
     */
    public synchronized Object setProperty(String key, String value, String comment) {
        // A null comment is stored only for a new key, so the order reflects when the key was
        // first set. A non-null comment replaces the old one, and the key keeps its position
        // because LinkedHashMap keeps insertion order when a key is put again.
        if ((null != comment) || !comments.containsKey(key)) {
            comments.put(key, comment);
        }
        // Returns the previous value, or null for a new key, as Properties does.
        return super.setProperty(key, value);
    }

    /**
     * 加载属性文件(ISO-8859-1), 键前的注释行作为该键的注释
     */
    @Override
    public synchronized void load(InputStream in) throws IOException {
        // Reads as ISO-8859-1, the standard properties file encoding; the nested load below
        // decodes unicode escapes.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
        List<String> comment = new ArrayList<String>();
        String line;
        while (null != (line = reader.readLine())) {
            String trimmed = line.trim();
            // Comment lines are kept without their marker and surrounding spaces, e.g. "#  port
            // number" becomes "port number"; several such lines are later joined with newlines.
            if (trimmed.startsWith("#") || trimmed.startsWith("!")) {
                comment.add(trimmed.substring(1).trim());
                continue;
            }
            // Blank lines do not reset the pending comment, so a comment followed by a blank line
            // still attaches to the next key.
            if (trimmed.isEmpty()) {
                continue;
            }
            StringBuilder entry = new StringBuilder(line);
            // Continuation lines are joined with a newline, so the nested Properties sees the
            // original backslash-newline sequence; the loop also stops at end of input.
            while (continues(line) && null != (line = reader.readLine())) {
                entry.append('\n').append(line);
            }
            Properties one = new Properties();
            // A throwaway Properties parses the entry with the standard escape and separator
            // rules.
            one.load(new StringReader(entry.toString()));
            for (String key : one.stringPropertyNames()) {
                // Every key in the entry gets the same comment. With no pending comment, null is
                // passed, so any earlier comment for that key is kept.
                setProperty(key, one.getProperty(key), comment.isEmpty() ? null : String.join("\n", comment));
            }
            // Cleared after each entry, so a comment attaches only to the key right after it.
            comment.clear();
        }
    }

    /**
     * 按设置顺序写出所有键值和注释(ISO-8859-1, 其他字符写为\\uXXXX)
     */
    public synchronized void store(OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter(out, "ISO-8859-1");
        // Keys that are present in the table or its defaults but were never recorded through
        // setProperty are appended with no comment, so they are still written.
        for (String key : stringPropertyNames()) {
            if (!comments.containsKey(key)) {
                comments.put(key, null);
            }
        }
        for (Map.Entry<String, String> entry : comments.entrySet()) {
            String value = getProperty(entry.getKey());
            // Keys whose value is gone, or is not a String, are skipped, since getProperty returns
            // null for both.
            if (null == value) {
                continue;
            }
            if ((null != entry.getValue()) && !entry.getValue().isEmpty()) {
                // Each comment line is written with a bare # and no space, so a load and store
                // round trip turns "# note" into "#note".
                for (String c : entry.getValue().split("\n")) {
                    writer.write("#" + c + "\n");
                }
            }
            // Entries use = as the separator and a bare newline as the line end on every platform.
            writer.write(escape(entry.getKey(), true) + "=" + escape(value, false) + "\n");
        }
        // The stream is flushed but not closed, so the caller keeps ownership of it.
        writer.flush();
    }

    /** 以奇数个反斜杠结尾的行在下一行继续 */
    private static boolean continues(String line) {
        // Counts trailing backslashes: a line ending in two is an escaped backslash and does not
        // continue, while one or three do.
        int n = 0;
        for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
            n++;
        }
        return n % 2 == 1;
    }

    private static String escape(String s, boolean isKey) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash is always escaped. Space, =, :, # and ! are escaped everywhere in a key
            // but only as the first character of a value, e.g. the value =a=b is written as \=a=b.
            if (c == '\\' || ((isKey || i == 0) && (c == ' ' || c == '=' || c == ':' || c == '#' || c == '!'))) {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                // A newline becomes the two characters backslash and n, so a value stays on one
                // line; a carriage return and other control characters fall through to the hex
                // escape below.
                sb.append("\\n");
            } else if (c < 0x20 || c > 0x7e) {
                // Characters outside printable ASCII, including DEL, are written as a unicode
                // escape with four lowercase hex digits, e.g. é becomes 00e9 after the escape
                // prefix.
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

package com.prirolor.xsubs.general;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads comma separated values one line at a time. A field in double quotes may hold commas and
 * line breaks, and a doubled quote inside it stands for one quote.
 */
public class CSVreader {

    private final BufferedReader reader;

    public CSVreader(BufferedReader reader) {
        this.reader = reader;
    }

    /**
     * @return the fields of the next line, or null at the end of the input
     */
    public String[] readNext() throws IOException {
        String line = reader.readLine();
        if (line == null) {
            return null;
        }
        ArrayList<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean in_quotes = false;
        while (true) {
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (in_quotes) {
                    if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                        field.append('"');
                        i++;
                    } else if (c == '"') {
                        in_quotes = false;
                    } else {
                        field.append(c);
                    }
                } else if (c == '"') {
                    in_quotes = true;
                } else if (c == ',') {
                    fields.add(field.toString());
                    field.setLength(0);
                } else {
                    field.append(c);
                }
            }
            if (!in_quotes || (line = reader.readLine()) == null) {
                break;
            }
            field.append('\n');
        }
        fields.add(field.toString());
        return fields.toArray(new String[0]);
    }
}

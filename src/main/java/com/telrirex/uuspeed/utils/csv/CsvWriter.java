package com.telrirex.uuspeed.utils.csv;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Writes CSV as RFC 4180 has it: write adds one field to the current record, endRecord ends it
 * with CRLF. A field holding the delimiter, a double quote, CR or LF is quoted, its quotes
 * doubled: a"b,c is written as "a""b,c".
 */
public class CsvWriter {

    private final Writer writer;
    private final char delimiter;
    private boolean firstField = true;

    public CsvWriter(OutputStream outputStream, char delimiter, Charset charset) {
        this.writer = new BufferedWriter(new OutputStreamWriter(outputStream, charset));
        this.delimiter = delimiter;
    }

    public void write(String content) throws IOException {
        if (!firstField) {
            writer.write(delimiter);
        }
        firstField = false;
        String field = content == null ? "" : content;
        if (field.indexOf(delimiter) >= 0 || field.indexOf('"') >= 0
                || field.indexOf('\r') >= 0 || field.indexOf('\n') >= 0) {
            writer.write('"');
            writer.write(field.replace("\"", "\"\""));
            writer.write('"');
        } else {
            writer.write(field);
        }
    }

    public void endRecord() throws IOException {
        writer.write("\r\n");
        firstField = true;
    }

    public void flush() throws IOException {
        writer.flush();
    }

    public void close() throws IOException {
        writer.close();
    }
}

/*
 * Saves recognised text as UTF-8 files.
 */
package com.renreria.OCRUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class OCRTools {

    /**
     * Writes the text to the file at path, replacing what it held.
     */
    public static void writeSDFile(String text, String path) {
        // FileOutputStream creates or truncates the file but not its folders. Any IO failure is
        // only printed, so the caller gets no sign that the write failed.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Writes and reads text files in the app's private storage through a Context. writefile replaces a
 * file's contents, optionally preceded by an XML declaration. leerFichero returns the contents
 * line by line. On failure, writing throws unchecked while reading logs and returns whatever it
 * had gathered.
 */
package com.syrotix.bridenix;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileOperations {
    /**
     * MODE_PRIVATE replaces the file rather than appending to it. The optional XML
     * header goes before the body, and both are encoded with the platform default charset. Any
     * failure is rethrown unchecked.
     */
    public void writefile(Context ctx, String file, String body, boolean header) {
        FileOutputStream fos = null;
        try {
            fos = ctx.openFileOutput(file, Context.MODE_PRIVATE);
            if (header) {
                fos.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n".getBytes());
            }
            fos.write(body.getBytes());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    /**
     * Each line gets "\r\n" appended, the last one included, so a stored "a\nb" comes back as
     * "a\r\nb\r\n" whatever its original line endings. Any exception, including a missing file, is
     * printed and the text read so far is returned, which is empty if nothing was read; the reader
     * is closed in finally after that string is built.
     */
    public String leerFichero(Context ctx, String file) {
        BufferedReader bufr = null;
        StringBuffer text = new StringBuffer();
        try {
            try {
                bufr = new BufferedReader(new InputStreamReader(ctx.openFileInput(file)));
                while (true) {
                    String linea = bufr.readLine();
                    if (linea == null) {
                        break;
                    } else {
                        text.append(linea + "\r\n");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return text.toString();
        } finally {
            if (bufr != null) {
                try {
                    bufr.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }
}

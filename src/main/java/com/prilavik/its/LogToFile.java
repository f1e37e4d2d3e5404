package com.prilavik.its;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends plain-text error entries to files in the app's external cache directory. Each entry is a
 * timestamp, " - ", and the text.
 */
public class LogToFile {

    // Exception object -> logErrorToFile (save to file error logging)
    public static void logErrorToFile(Context context, Exception e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);

        File file = context.getExternalCacheDir();
        // Null while shared storage is unavailable; the internal cache then holds the log.
        if (file == null) file = context.getCacheDir();
        String errorLogger = writer.getBuffer().toString();

        if (!file.isDirectory())
            file.mkdirs();

        // All exception traces go into one undated file, while string messages go into one file
        // per day.
        File errorLog = new File(file.getAbsolutePath(), "error_log.txt");
        // true means append to existing file
        try (FileOutputStream stream = new FileOutputStream(errorLog, true)) {
            // write log (pass current time + actual error log as String)
            stream.write((getCurrentTimeStamp() + " - " + errorLogger + "\n").getBytes());

        }
        catch(IOException ioex) {
            ioex.printStackTrace();
        }

    }

    // String message -> logErrorToFile (save to dated error log file)

    /**
     * @param errorLogger  =  Error String
     */
    public static void logErrorToFile(Context context, String errorLogger) {

        File file = context.getExternalCacheDir();
        if (file == null) file = context.getCacheDir();

        if (!file.isDirectory())
            file.mkdirs();

        // yyyyMMdd in the default time zone starts a new file each calendar day. Entries on the
        // same day append to the same file.
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File errorLog = new File(file.getAbsolutePath(), date + "_error_log.txt");
        // true means append to existing file
        try (FileOutputStream stream = new FileOutputStream(errorLog, true)) {
            // write log (pass current time + actual error log as String)
            stream.write((getCurrentTimeStamp() + " - " + errorLogger + "\n").getBytes());
        }
        catch(IOException ioex) {
            ioex.printStackTrace();
        }
    }

    // helper method to return current date and time
    private static String getCurrentTimeStamp() {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads. HH gives a 24-hour local time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date());
    }

}

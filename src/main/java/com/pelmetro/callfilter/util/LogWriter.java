/*
 * Appends timestamped log lines to a file in the app's files directory, writing on a low-priority
 * background thread and storing each line Base64-encoded. writeLog works under lock: it creates
 * the HandlerThread and WriterHandler on demand, queues the entry as message 0 and reschedules
 * message 1 for a minute later. WriterHandler opens the writer lazily and rotates the log into a
 * backup file once it passes 2 MiB. On message 1 it closes the writer and tears down the thread if
 * no write is pending, so the next writeLog starts a fresh thread.
 */
package com.pelmetro.callfilter.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.pelmetro.callfilter.MyApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogWriter {
    /**
     * Guards thread and handler, which writeLog and the close message both read and replace.
     */
    public Object lock = new Object();
    public HandlerThread thread = null;
    public Handler handler = null;
    public String logPath = null;
    public String backupLogPath = null;

    public static LogWriter instance = null;

    public static String formatTimestamp(final long timestamp) {
        return formatTime(timestamp);
    }

    public static String formatTime(final long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        // Produces month-day and time down to milliseconds with no year, in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        return dateFormat.format(calendar.getTime());
    }

    public static String getFilePath(final Context context, final String filename) {
        return context.getFilesDir().getAbsolutePath() + "/" + filename;
    }

    /**
     * Both paths are set only when the instance is first created; a WriterHandler that sees an
     * empty path drops its entries.
     */
    public static LogWriter getInstance() {
        if (instance == null) {
            instance = new LogWriter();
            instance.logPath = getFilePath(MyApplication.getContext(), "force_log.txt");
            instance.backupLogPath = getFilePath(MyApplication.getContext(), "force_log2.txt");
        }

        return instance;
    }

    public static void printDebugLog(final String value) {
        TextUtils.isEmpty(value);
    }

    public static class LogEntry {
        public String tag;
        public String message;
        public long timestamp;
    }

    /**
     * Runs on the writer thread and owns writer, while reading logPath, backupLogPath, thread and
     * handler from the enclosing LogWriter.
     */
    public class WriterHandler extends Handler {
        public BufferedWriter writer = null;
        public WriterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (!(msg.obj instanceof LogEntry)) {
                    return;
                }

                if (TextUtils.isEmpty(logPath) || TextUtils.isEmpty(backupLogPath)) {
                    return;
                }

                LogEntry logEntry = (LogEntry) msg.obj;

                boolean appendToLog = true;
                File logFile = new File(logPath);
                // Past 2048 * 1024 = 2,097,152 bytes, the current writer is closed, any old backup
                // is deleted and the log is renamed to the backup, so there are at most two files
                // and the new log starts empty.
                if (logFile.exists() && !logFile.isDirectory() && logFile.length() > (2048 * 1024) ) {
                    // Close first.
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        writer = null;
                    }

                    File backupFile = new File(backupLogPath);
                    if (backupFile.exists()) {
                        backupFile.delete();
                        backupFile = new File(backupLogPath);
                    }

                    logFile.renameTo(backupFile);

                    // Create a new log file
                    appendToLog = false;
                }

                // Open the file.
                if (writer == null) {
                    try {
                        // appendToLog is false only right after a rotation; otherwise an existing
                        // log is extended. If opening fails, the entry is dropped.
                        writer = new BufferedWriter(new FileWriter(logPath, appendToLog));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                // Save
                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(formatTimestamp(logEntry.timestamp));
                    stringBuilder.append(": ");
                    stringBuilder.append(logEntry.tag);
                    stringBuilder.append(" : ");
                    stringBuilder.append(logEntry.message);
                    stringBuilder.append("\n");
                    String content = stringBuilder.toString();
                    // Each entry is encoded on its own, so "<time>: Tag : msg\n" becomes one
                    // Base64 block; the DEFAULT flag wraps long output and ends each block with a
                    // newline.
                    writer.write(Base64.encodeToString(content.getBytes(), Base64.DEFAULT));
                    writer.flush();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 1) {
                HandlerThread threadToClose = null;
                Handler handlerToClose = null;

                synchronized (lock) {
                    // A queued write means a later writeLog also scheduled a newer close under the
                    // same lock, so this close backs off and leaves everything open.
                    if (hasMessages(0)) {
                        return;
                    }

                    threadToClose = thread;
                    handlerToClose = handler;

                    // prevent reference to closed objects
                    thread = null;
                    handler = null;
                }

                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    writer = null;
                }

                if (handlerToClose != null) {
                    // Drops anything left on the old handler, and quit() then ends its looper so
                    // the thread exits.
                    handlerToClose.removeCallbacksAndMessages(null);
                }

                if (threadToClose != null) {
                    threadToClose.quit();
                }
            }
        }
    }

    public void writeLog(final String tag, final String message) {
        synchronized (lock) {
            HandlerThread threadToUse = null;

            if (thread == null) {
                threadToUse = new HandlerThread("LogWriter");
                threadToUse.setPriority(Thread.MIN_PRIORITY);
                threadToUse.start();
                thread = threadToUse;
            } else {
                threadToUse = thread;
            }

            Handler handlerToUse = null;
            if (handler == null) {
                handlerToUse = new WriterHandler(threadToUse.getLooper());
                handler = handlerToUse;
            } else {
                handlerToUse = handler;

                // cancel any waiting close task
                handlerToUse.removeMessages(1);
            }

            LogEntry entry = new LogEntry();
            entry.tag = tag;
            entry.message = message;
            // The time is taken on the caller's thread, so a line shows when writeLog was called,
            // not when the writer thread reached it.
            entry.timestamp = System.currentTimeMillis();
            handlerToUse.sendMessage(handlerToUse.obtainMessage(0, entry));

            // Give a minute to close the file
            handlerToUse.sendEmptyMessageDelayed(1, 60000);
        }
    }
}

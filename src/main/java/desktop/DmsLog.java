/*
 * Logging wrapper that writes each message both to the platform log and to an in-memory ring
 * buffer of formatted lines, which dumpLogs prints between start and end marker lines. The buffer
 * holds 300 lines when debug logging is on and 200 otherwise, and the oldest lines are dropped as
 * new ones arrive. Each level method returns the result of its platform Log call.
 */
package desktop;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Locale;

public class DmsLog {
    public static final int MAX_LOG_SIZE = DexFeatures.debugEnabled ? 300 : 200;
    public static final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("MM-dd HH:mm:ss.SSS");
    public static final LogBuffer<String> logBuffer = new LogBuffer<>(MAX_LOG_SIZE);

    public static String formatLine(char level, @NonNull String tag, @NonNull String msg) {
        final int uid = android.os.Process.myUid();
        final int pid = android.os.Process.myPid();
        final int tid = android.os.Process.myTid();
        final LocalDateTime time = LocalDateTime.now();
        // Local time as month-day hour:minute:second.millis, then uid, pid and tid right-aligned
        // in five columns, the level letter, and "tag: msg"; Locale.ROOT keeps the digits ASCII.
        return String.format(Locale.ROOT, "%s %5d %5d %5d %c %s: %s", time.format(timeFormatter), uid, pid, tid, level, tag, msg);
    }

    public static int debug(@NonNull String tag, @NonNull String msg) {
        appendLog('D', tag, msg);
        return Log.d(tag, msg);
    }


    public static void dumpLogs(@NonNull PrintWriter writer) {
        final String title = "==========================================================================";
        writer.println(formatLine('V', "[DMS_UI]SavedLogsStart", title));
        // The marker lines are written straight to the writer and never added to the buffer, so
        // dumps do not fill it with markers.
        logBuffer.dumpTo(writer);
        writer.println(formatLine('V', "[DMS_UI]SavedLogsEnd", title));
    }


    public static int error(@NonNull String tag, @NonNull String msg) {
        appendLog('E', tag, msg);
        return Log.e(tag, msg);
    }


    public static int errorWithThrowable(@NonNull String tag, @NonNull String msg, @NonNull Throwable tr) {
        appendLog('E', tag, msg);
        return Log.e(tag, msg, tr);
    }


    public static int info(@NonNull String tag, @NonNull String msg) {
        appendLog('I', tag, msg);
        return Log.i(tag, msg);
    }


    public static int verbose(@NonNull String tag, @NonNull String msg) {
        appendLog('V', tag, msg);
        return Log.v(tag, msg);
    }

    public static int warn(@NonNull String tag, @NonNull String msg) {
        appendLog('W', tag, msg);
        return Log.w(tag, msg);
    }


    public static int warnWithThrowable(@NonNull String tag, @NonNull String msg, Throwable tr) {
        appendLog('W', tag, msg);
        return Log.w(tag, msg, tr);
    }

    public static void appendLog(char level, @NonNull String tag, @NonNull String msg) {
        // Each level method calls this before the platform log, so the line is buffered whatever
        // the platform log then does with it.
        logBuffer.add(formatLine(level, tag, msg));
    }

    /**
     * Fixed-capacity FIFO; add and dumpTo both lock on the deque.
     */
    public static class LogBuffer<E> {
        public final int capacity;
        public final ArrayDeque<E> entries;

        public LogBuffer(int capacity) {
            this.capacity = capacity;
            entries = new ArrayDeque<>(capacity);
        }

        public void add(E element) {
            synchronized (entries) {
                // At capacity the oldest entry goes first: with capacity 200, the 201st add
                // removes the first entry and the size stays at 200.
                if (entries.size() == capacity) {
                    entries.removeFirst();
                }
                entries.addLast(element);
            }
        }

        public void dumpTo(@NonNull PrintWriter writer) {
            synchronized (entries) {
                // Holding the lock while printing stops concurrent adds from changing the deque
                // during iteration.
                entries.forEach(writer::println);
            }
        }
    }
}

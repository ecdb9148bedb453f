/*
 * Checks DmsLog's in-memory log: lines written through it are kept and dumped between start and
 * end marker lines, and a LogBuffer holds a fixed number of entries and drops the oldest when
 * full. The dump helper writes a buffer to a string so its contents can be compared exactly.
 */
package desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DmsLogTest {
    /**
     * Writes the buffer through an autoflushing PrintWriter into a string, one entry per line.
     */
    private static String dump(DmsLog.LogBuffer<String> buffer) {
        StringWriter out = new StringWriter();
        buffer.dumpTo(new PrintWriter(out, true));
        return out.toString();
    }

    @Test
    public void linesAreKeptAndDumpedBetweenMarkers() {
        // This warning is the last line logged before the dump, so it must sit just above the end
        // marker.
        DmsLog.warn("[DMS_UI]Tag", "kept line");
        StringWriter out = new StringWriter();
        DmsLog.dumpLogs(new PrintWriter(out, true));
        String[] lines = out.toString().split("\n");
        assertTrue(lines[0].contains(" V [DMS_UI]SavedLogsStart: ====="));
        // The kept line has a month-day date, a time with milliseconds, three right-aligned
        // five-character number columns, the level W, then the tag and message.
        assertTrue(lines[lines.length - 2].matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} [ \\d]{5} [ \\d]{5} [ \\d]{5} W \\[DMS_UI\\]Tag: kept line"));
        assertTrue(lines[lines.length - 1].contains(" V [DMS_UI]SavedLogsEnd: ====="));
    }

    @Test
    public void aFullBufferDropsTheOldestLine() {
        DmsLog.LogBuffer<String> buffer = new DmsLog.LogBuffer<>(2);
        buffer.add("one");
        buffer.add("two");
        // A buffer of capacity 2 drops "one" when "three" arrives, keeping the two newest in the
        // order they were added.
        buffer.add("three");
        assertEquals("two\nthree\n", dump(buffer));
        // The shared log size is 300 when debug is enabled and 200 otherwise.
        assertEquals(DexFeatures.debugEnabled ? 300 : 200, DmsLog.MAX_LOG_SIZE);
    }
}

/*
 * Pins the queue rules by their asserts: 12 clears what is waiting and stands alone, a later 11
 * replaces a head of 12 but queues behind a head of 15 or 16, and other commands are dropped once
 * three are waiting.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** NetworkThread.enqueueCommand's rules; no network thread runs in this JVM to take commands. */
public class CommandQueueTest {

    private static String queue() {
        // Vector.toString lists the elements as [a, b].
        return GameConfig.commands.toString();
    }

    @Test
    public void statusReplacesTheHeadFlushesStandAloneOthersStopAtThree() {
        NetworkThread.enqueueCommand((byte) 11);
        assertEquals("[11]", queue());
        NetworkThread.enqueueCommand((byte) 10);
        NetworkThread.enqueueCommand((byte) 9);
        NetworkThread.enqueueCommand((byte) 4);
        assertEquals("dropped once three are pending", "[11, 10, 9]", queue());
        NetworkThread.enqueueCommand((byte) 12);
        assertEquals("[12]", queue());
        NetworkThread.enqueueCommand((byte) 11);
        assertEquals("replaces the head", "[11]", queue());
        NetworkThread.enqueueCommand((byte) 16);
        NetworkThread.enqueueCommand((byte) 11);
        assertEquals("16 keeps its place", "[16, 11]", queue());
        NetworkThread.enqueueCommand((byte) 15);
        NetworkThread.enqueueCommand((byte) 11);
        assertEquals("[15, 11]", queue());
        // Leaves the static queue empty, as this test expects to find it.
        NetworkThread.clearCommands();
        assertEquals("[]", queue());
    }
}

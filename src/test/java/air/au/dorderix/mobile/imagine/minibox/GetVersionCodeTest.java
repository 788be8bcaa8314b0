/*
 * Checks, by capturing standard output, that GetVersionCode.main prints the version followed by
 * one line separator and nothing else.
 */
package air.au.dorderix.mobile.imagine.minibox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class GetVersionCodeTest {

    @Test
    public void printsTheVersion() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("7.4.4" + System.lineSeparator(), printed.toString());
    }
}

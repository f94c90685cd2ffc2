/*
 * Tests the menu program by feeding typed lines to its main through a swapped System.in and
 * reading what it prints, and also call setLogging and getLogging directly. One test reads the
 * root logger's level straight from the management port. Most tests set the level to INFO first
 * because that level is shared state across tests.
 */
package tools.univmaxLogging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;

import org.jboss.as.controller.client.ModelControllerClient;
import org.jboss.dmr.ModelNode;
import org.junit.jupiter.api.Test;

/* needs the domain controller that stubs/domain-controller.sh starts */
class univmaxLoggingTest {

    // Runs the program on the typed lines and returns what it printed
    private static String run(String input) {
        // The originals are put back in finally, so a failing main cannot leave later tests
        // reading this byte stream.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        // Autoflush makes each println reach the buffer before toString reads it.
        System.setOut(new PrintStream(printed, true));
        try {
            univmaxLogging.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString();
    }

    private static void setLevel(String level) {
        assertTrue(new univmaxLogging().setLogging(level));
    }

    @Test
    void checkPrintsTheCurrentLevel() {
        setLevel("WARN");
        assertTrue(run("1\n3\n").contains("Logger is currently set to: WARN"));
        // Puts the level back so later tests start from INFO.
        setLevel("INFO");
    }

    @Test
    void changeWritesTheFileHandlerAndTheRootLogger() throws Exception {
        setLevel("INFO");
        // Choosing 2 opens the change prompt, 1 picks DEBUG, 1 then checks the level and 3 quits.
        String printed = run("2\n1\n1\n3\n");
        assertTrue(printed.contains("Log level changed succesfully."));
        assertTrue(printed.contains("Logger is currently set to: DEBUG"));

        ModelNode request = new ModelNode();
        request.get("operation").set("read-attribute");
        // Reads the ROOT logger in the univmax profile on port 9999 of the local host, so a change
        // must reach the server, not just the program's output.
        request.get("address").add("profile", "univmax").add("subsystem", "logging").add("root-logger", "ROOT");
        request.get("name").set("level");
        try (ModelControllerClient c = ModelControllerClient.Factory.create(InetAddress.getLocalHost().getCanonicalHostName(), 9999)) {
            assertEquals("DEBUG", c.execute(request).get("result").asString());
        }
        setLevel("INFO");
    }

    @Test
    void quitEndsTheProgram() {
        String printed = run("3\n4\n");
        assertTrue(printed.contains("Script closed"));
        assertFalse(printed.contains("Please choose valid option"));
    }

    @Test
    void badInputIsReportedAndChangesNothing() {
        setLevel("INFO");
        String printed = run("4\n3\n");
        int rejected = printed.indexOf("Please choose valid option");
        assertTrue(rejected >= 0);
        // The menu prompt must appear again after the rejection, so the loop keeps going after the
        // bad option 4.
        assertTrue(printed.indexOf("Please choose an option:", rejected) > rejected);

        assertTrue(run("x\n3\n").contains("Please provide correct input"));
        assertTrue(run("2\nx\n3\n").contains("Please provide correct input"));

        // The level choice 5 is rejected, and the next check still shows INFO.
        printed = run("2\n5\n1\n3\n");
        assertTrue(printed.contains("Please provide correct input"));
        assertTrue(printed.contains("Logger is currently set to: INFO"));

        // input that ends without 3
        assertTrue(run("").contains("Script closed"));
    }

    @Test
    void refusedLevelReturnsFalseAndKeepsTheLevel() {
        setLevel("INFO");
        univmaxLogging logging = new univmaxLogging();
        // An unknown level name is refused, and the level read back stays INFO.
        assertFalse(logging.setLogging("LOUD"));
        assertEquals("INFO", logging.getLogging());
    }
}

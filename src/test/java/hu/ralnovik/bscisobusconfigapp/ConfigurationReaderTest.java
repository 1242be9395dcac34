/*
 * Feeds answers straight to a ConfigurationReader with no BSC involved, and records each listener
 * call as text to check which outcome every answer gives.
 */
package hu.ralnovik.bscisobusconfigapp;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationReaderTest {
    private final List<String> events = new ArrayList<>();
    private ConfigurationReader reader;

    @Before
    public void newReader() throws Exception {
        Host.newPhone();
        reader = new ConfigurationReader();
        reader.addVersionReceivedListener(state -> events.add("version " + state));
        reader.addCommunicationListener(state -> events.add("all " + state));
    }

    @Test
    public void linesThatDoNotParseEndTheReadingUnsuccessfully() {
        // VER1 fails for lack of a minor part.
        reader.COM_MessageParse("VER1\r\n");
        reader.COM_MessageParse("VER2.0\r\n");
        // XYZ is ignored and the blank line is skipped, but NDS0,5 fails on its comma, so the
        // distance stays 0.0 and END is never reached.
        reader.COM_MessageParse("XYZ7\r\n\r\nNDS0,5\r\nSFS\r\nEND\r\n");

        assertEquals(List.of("version false", "version true", "all false"), events);
        assertEquals(0.0, ConfigurationSingleton.getInstance().getDistanceBetweenNozzles(), 0);
    }
}

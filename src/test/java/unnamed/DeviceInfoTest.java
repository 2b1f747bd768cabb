/*
 * Checks the text and number pair DeviceInfo builds for indexed and fee messages, with the IMEI
 * read from the phone.imei system property.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.CMIDlet;
import harness.MicroEmuRunner;

@RunWith(MicroEmuRunner.class)
public class DeviceInfoTest {

    @Test
    public void indexedAndFeeMessagesGiveTextAndNumberSuffix() {
        System.setProperty("phone.imei", "86001");
        try {
            DeviceInfo info = new DeviceInfo(CMIDlet.instance);
            assertArrayEquals(new String[]{"1001#2#86001", "2"}, info.buildIndexedMessage(2, 1001));
            assertArrayEquals(new String[]{"FEE4 MicroEmulator", "4"}, info.buildFeeMessage(4));
        } finally {
            // Cleared so later tests in the same JVM do not see the test IMEI.
            System.clearProperty("phone.imei");
        }
    }
}

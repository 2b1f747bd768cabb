package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class DeviceInfoTest {

    @Test
    public void indexedAndFeeMessagesGiveTextAndNumberSuffix() {
        System.setProperty("phone.imei", "86001");
        System.setProperty("microedition.platform", "Phone");
        DeviceInfo info = new DeviceInfo(null);
        assertArrayEquals(new String[]{"1001#2#86001", "2"}, info.buildIndexedMessage(2, 1001));
        assertArrayEquals(new String[]{"FEE4 Phone", "4"}, info.buildFeeMessage(4));
    }
}

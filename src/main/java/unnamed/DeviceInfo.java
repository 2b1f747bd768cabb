/*
 * Reads phone system properties and MIDlet attributes for billing, and builds the body text and
 * number suffix of a billing SMS. A missing system property or a missing MIDlet version reads as
 * "0".
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * 计费 SDK 的设备信息：手机系统属性与 MIDlet 属性，并拼装计费短信。
 */
public final class DeviceInfo {
    private MIDlet midlet;

    public DeviceInfo(MIDlet m) {
        midlet = m;
    }

    private static String property(String name) {
        String value = System.getProperty(name);
        return value == null ? "0" : value;
    }

    // 1 = 试用版（MIDlet 属性 Fee-Mode）
    public final int getMode() {
        // Only the exact value "1" selects mode 1; a missing attribute gives 0.
        return "1".equals(midlet.getAppProperty("Fee-Mode")) ? 1 : 0;
    }

    public final String getDeviceId() {
        return property("phone.imei");
    }

    public final String getSubscriberId() {
        return property("phone.imsi");
    }

    public final String getPlatform() {
        return property("microedition.platform");
    }

    public final String getModel() {
        return property("device.model");
    }

    public final String getVersion() {
        String version = midlet.getAppProperty("MIDlet-Version");
        return version == null ? "0" : version;
    }

    // 试用版：{应用代码与计费点组成的正文, 号码后缀}
    public final String[] buildIndexedMessage(int index, int appCode) {
        // For example, index 3 and appCode 12 give the body "12#3#" followed by the IMEI, with the
        // suffix "3".
        return new String[]{appCode + "#" + index + "#" + getDeviceId(), String.valueOf(index)};
    }

    // 正式版：{带设备行的正文, 按金额的号码后缀}
    public final String[] buildFeeMessage(int price) {
        // For example, price 2 gives "FEE2 " followed by the platform string, with the suffix "2".
        return new String[]{"FEE" + price + " " + getPlatform(), String.valueOf(price)};
    }
}

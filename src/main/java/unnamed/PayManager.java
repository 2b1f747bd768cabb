/*
 * Runs an in-game SMS billing screen. The constructor reads a binary billing resource into the
 * static arrays, adds device details to the message templates, restores the saved purchase state
 * from RMS and writes amounts into the prompt texts. selectItem picks a billing item and opens the
 * payment screen. handleKey then drives the phase state machine, and in phase 1 a background
 * thread calls checkPayment, updates sentCounts and paidFlags and saves them with saveState. paint
 * draws each phase from the same static fields, and enterGame or continueGame return control to
 * the game. All state is static, so the constructor must run before any static method that reads
 * the configuration arrays.
 */
package unnamed;

import game.CMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class PayManager {

    /**
     * Set only by the constructor; decorateContents and sendSms dereference it, so they depend on
     * a PayManager having been created.
     */
    private static DeviceInfo deviceInfo;

    // 设备信息生成的短信：[0] 正文，[1] 号码后缀
    public static String[] payInfo;

    public static String[] numbers;         // 收信号码（编码），与密码 XOR 解码后存入 decodedNumbers
    /**
     * Each password decodes the number at the same index in loadData, so the resource must hold at
     * least as many numbers as passwords.
     */
    public static String[] passwords;
    public static String[] decodedNumbers;
    public static String[] channels;        // 渠道号（拼在短信内容前）
    public static String[] contents;        // 发送短信的具体内容（模板）
    public static int[] prices;             // 单条短信价格
    public static int[] fees;               // 总计费金额
    public static int[] doIndexes;          // 各业务的计费点索引
    /**
     * Filled by fillTexts: [i][0] is how many messages item i needs and [i][1] is the amount per
     * message; handleKey compares sentCounts against [i][0].
     */
    public static int[][] feeTable;         // 二维 fee 表（总条数 × 单条金额）
    public static boolean[] valid;          // 各业务是否启用计费
    public static int[][][] results;        // 配置中的 RESULT 表
    public static String[] suffixes;        // 文案后缀
    public static String[] extras;          // 额外字符串
    public static String[] texts;           // 文本配置表（按金额填充占位符）
    public static String[] hints;           // 提示信息（以 '#' 开头的置为 null）
    public static int variant;              // 发送模式（配置文件末尾读取）
    private static String resourcePath = "/bin/l1.bin"; // 计费配置资源路径
    private static boolean trial = false;       // 试用标记（DeviceInfo.getMode() 返回 1 时为真）
    public static String appCode;           // 配置中的应用代码（数字字符串）
    public static byte purchaseCount = 0;   // 业务 2 的累计购买次数
    public static String[] followUps;       // 支付成功提示文案
    public static byte currentIndex = 0;    // 当前业务索引（0 游戏激活, 1 死亡复活, …）
    /**
     * The fixed length of 6 for paidFlags and sentCounts sets the RMS record layout: 1 byte of
     * purchaseCount, 6 booleans, 6 bytes and a 4-byte int, 17 bytes in all.
     */
    public static boolean[] paidFlags = new boolean[6];  // 各业务是否已付费
    public static byte[] sentCounts = new byte[6];       // 已发送短信条数统计
    private static String storeName = "SJL_FEE_SG";      // RMS 存储名
    private static int storedValue = 0;     // 存档中的附加计数

    // UI / 控制字段
    private static int buyKey = 6;          // “购买”键码
    private static int cancelKey = 7;       // “取消/返回”键码
    public static String caption = "";         // 标题后缀
    private static MessageConnection connection = null; // SMS 发送连接
    public static int phase = 0;            // 当前状态机阶段（0 等待输入, 1 处理中, 2 成功提示, 3 失败提示, 4 部分发送）
    public static String message;           // 当前主提示消息
    public static boolean showLeft;         // 是否显示左侧按钮
    public static boolean showRight;        // 是否显示右侧按钮
    /**
     * Cleared when the send thread starts and set again by selectItem or by a key press in phase 3
     * or 4, so later frames in phase 1 do not start a second thread.
     */
    public static boolean ready = true;         // 是否可触发后台发送线程（防重入）
    public static int keyCode = 0;          // 最近按键码
    public static boolean lastSendOk = false;    // 最近一次发送是否成功
    private static String[] buttonLabels = { "确认", "返回", "重试", "返回" }; // 按钮文本（0,1=付费; 2,3=失败）
    /**
     * scroll keeps scrollOffset between -pendingDelta and 0; while this is positive, handleKey
     * sends scroll keys to scroll before the state machine.
     */
    public static int pendingDelta = 0;     // 可滚动的最大距离
    public static int scrollOffset = 0;     // 滚动偏移
    private static int highlightColor = 0x00FFFF00; // 高亮颜色

    // 持久化：保存状态到 RMS
    public static final  void saveState() {
        RecordStore store = null;
        try {
            // Opening without create throws when the store does not exist yet, which leaves store
            // null and leads to the creating branch below.
            store = RecordStore.openRecordStore(storeName, false);
        } catch (Exception e) {
        }
        if (store == null) {
            try {
                store = RecordStore.openRecordStore(storeName, true);
                // A one-byte placeholder makes record ID 1 exist, so the setRecord(1, ...) below
                // has a record to overwrite.
                byte[] init = { 0 };
                store.addRecord(init, 0, init.length);
            } catch (Exception e) {
            }
        }
        try {
            // The write order here must match the read order in loadState field for field, or a
            // later load will read misaligned values.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                dos.writeByte(purchaseCount);
                for (int i = 0; i < paidFlags.length; i++) {
                    dos.writeBoolean(paidFlags[i]);
                }
                for (int i = 0; i < sentCounts.length; i++) {
                    dos.writeByte(sentCounts[i]);
                }
                dos.writeInt(storedValue);
            } catch (IOException e) {
                e.printStackTrace();
            }
            dos.close();
            byte[] data = bos.toByteArray();
            // Replaces record 1 as a whole; if both opens failed, store is still null and the
            // resulting exception is only printed by the outer catch.
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 恢复 RMS 状态
    private static void loadState() {
        // With no store the current in-memory values stay as they are. A failure partway through
        // leaves some fields updated: the one-byte placeholder record sets purchaseCount and then
        // runs out of data at the first readBoolean, and that exception is swallowed.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
        } catch (Exception e) {
        }
        if (store == null)
            return;
        try {
            byte[] data = store.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            purchaseCount = dis.readByte();
            for (int i = 0; i < paidFlags.length; i++) {
                paidFlags[i] = dis.readBoolean();
            }
            for (int i = 0; i < sentCounts.length; i++) {
                sentCounts[i] = dis.readByte();
            }
            storedValue = dis.readInt();
            dis.close();
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // 构造：读取配置、恢复存档并填充文案
    public PayManager() {
        // The order matters: trial must be known before decorateContents and fillTexts, loadData
        // must fill channels, contents, variant, prices and texts before both, and loadState
        // restores counters that paint and handleKey read.
        deviceInfo = new DeviceInfo(CMIDlet.instance);
        trial = (deviceInfo.getMode() == 1);
        loadData();
        decorateContents();
        loadState();
        fillTexts();
    }

    // 根据发送模式/试用情况拼装短信内容
    private void decorateContents() {
        // Edits contents in place and runs once from the constructor. In variant 0 without trial,
        // each template gets channels[0] plus the device ID, subscriber ID, platform, model and
        // version, separated by spaces. In trial mode the templates stay unchanged, and any other
        // variant adds only channels[0].
        switch (variant) {
            case 0:
                // 对于非试用版：拼装更详细计费内容
                if (!trial) {
                    for (int i = 0; i < contents.length; i++) {
                        contents[i] = channels[0] + deviceInfo.getDeviceId() + " " + deviceInfo.getSubscriberId() + " " + deviceInfo.getPlatform() + " " + deviceInfo.getModel()
                                + " " + deviceInfo.getVersion() + " " + contents[i];
                        System.out.println("strContents[" + i + "] " + contents[i]);
                    }
                }
                break;
            default:
                for (int i = 0; i < contents.length; i++) {
                    contents[i] = channels[0] + contents[i];
                    System.out.println("strContents[" + i + "] " + contents[i]);
                }
                break;
        }
    }

    // 用金额填充 texts 中的占位符 S/N/P，并记录到 feeTable
    public static final  void fillTexts() {
        // A zero or negative first price skips all filling and leaves feeTable at zeros; the guard
        // also keeps the division on the segments line from dividing by zero. The loop indexes
        // fees and feeTable by the texts index, so the resource needs at least as many fees as
        // texts.
        if (prices[0] <= 0)
            return;
        for (int i = 0; i < texts.length; i++) {
            if (trial) {
                // Each placeholder is replaced by one char, the leading digit of the number, so a
                // fee of 15 puts '1' where S was.
                char cFee = ("" + fees[i]).charAt(0);
                texts[i] = texts[i].replace('S', cFee);
                char cSegs = ("" + 1).charAt(0);
                texts[i] = texts[i].replace('N', cSegs);
                // In trial mode the whole fee goes in a single message of that amount.
                feeTable[i][0] = 1;
                int p = fees[i];
                char cPrice = ("" + p).charAt(0);
                texts[i] = texts[i].replace('P', cPrice);
                feeTable[i][1] = p;
                texts[i] = texts[i] + suffixes[0];
                System.out.println("texts[" + i + "]=" + texts[i]);
            } else {
                char cFee = ("" + fees[i]).charAt(0);
                texts[i] = texts[i].replace('S', cFee);
                // Example with prices[0]=2: a fee of 6 gives 6/2=3 messages of 2 each, and a fee
                // of 1 is below the price, so it gives 1 message of 1.
                int segments = (fees[i] < prices[0]) ? 1 : (fees[i] / prices[0]);
                char cSegs = ("" + segments).charAt(0);
                texts[i] = texts[i].replace('N', cSegs);
                feeTable[i][0] = segments;
                int price = (fees[i] < prices[0]) ? fees[i] : prices[0];
                char cPrice = ("" + price).charAt(0);
                texts[i] = texts[i].replace('P', cPrice);
                feeTable[i][1] = price;
                texts[i] = texts[i] + suffixes[0];
                System.out.println("texts[" + i + "]=" + texts[i]);
            }
        }
    }

    // 读取计费配置资源
    private static void loadData() {
        // resourcePath.getClass() is String, and the leading slash makes the path resolve from the
        // classpath root. The read order below defines the resource format. Any exception stops
        // the reading and leaves every later array null, with only a stack trace.
        DataInputStream dis = new DataInputStream(resourcePath.getClass().getResourceAsStream(resourcePath));
        try {
            appCode = dis.readUTF();
            // 跳过两个未使用的字段
            dis.readUTF();
            dis.readUTF();
            int nLen = dis.readInt();
            System.out.println("number len =" + nLen);
            numbers = new String[nLen];
            for (int i = 0; i < nLen; i++) {
                numbers[i] = dis.readUTF();
                System.out.println("number=" + numbers[i]);
            }
            int pLen = dis.readInt();
            System.out.println("password len =" + pLen);
            passwords = new String[pLen];
            decodedNumbers = new String[pLen];
            for (int i = 0; i < pLen; i++) {
                passwords[i] = dis.readUTF();
                System.out.println("password[" + i + "]=***");
                decodedNumbers[i] = xorDecode(numbers[i], passwords[i]);
                System.out.println("number[" + i + "]=" + decodedNumbers[i]);
            }
            int cLen = dis.readInt();
            System.out.println("chanel len =" + cLen);
            channels = new String[cLen];
            for (int i = 0; i < cLen; i++) {
                channels[i] = dis.readUTF();
                System.out.println("chanel=" + channels[i]);
            }
            int tLen = dis.readInt();
            contents = new String[tLen];
            System.out.println("contents len =" + tLen);
            for (int i = 0; i < tLen; i++) {
                contents[i] = dis.readUTF();
                System.out.println("contents[" + i + "]=" + contents[i]);
            }
            int prLen = dis.readInt();
            prices = new int[prLen];
            System.out.println("price len =" + prLen);
            for (int i = 0; i < prLen; i++) {
                prices[i] = dis.readInt();
                System.out.println("price[" + i + "]" + " = " + prices[i] + " ");
            }
            int fLen = dis.readInt();
            fees = new int[fLen];
            feeTable = new int[fLen][2];
            System.out.println("fee len =" + fLen);
            for (int i = 0; i < fLen; i++) {
                fees[i] = dis.readInt();
                System.out.println("fee[" + i + "]" + " = " + fees[i] + " ");
            }
            int dLen = dis.readInt();
            doIndexes = new int[dLen];
            System.out.println("doIndex len =" + dLen);
            for (int i = 0; i < dLen; i++) {
                doIndexes[i] = dis.readInt();
                System.out.println("doIndex[" + i + "]" + " = " + doIndexes[i] + " ");
            }
            int vLen = dis.readInt();
            valid = new boolean[vLen];
            System.out.println("boolValid len = " + vLen);
            for (int i = 0; i < vLen; i++) {
                valid[i] = dis.readBoolean();
                System.out.println("VALID[" + i + "]=" + valid[i]);
            }
            int rowLen = dis.readInt();
            results = new int[rowLen][][];
            System.out.println("RESULT len =" + rowLen);
            for (int i = 0; i < rowLen; i++) {
                int colLen = dis.readInt();
                results[i] = new int[colLen][];
                for (int j = 0; j < results[i].length; j++) {
                    // Each innermost row has its own length prefix, so RESULT rows may differ in
                    // size.
                    results[i][j] = new int[dis.readInt()];
                    for (int k = 0; k < results[i][j].length; k++) {
                        results[i][j][k] = dis.readInt();
                        System.out.print("RESULT[" + i + "]" + "[" + j + "]" + "[" + k + "] =" + results[i][j][k]);
                    }
                }
                System.out.println();
            }
            int sLen = dis.readInt();
            suffixes = new String[sLen];
            for (int i = 0; i < sLen; i++) {
                suffixes[i] = dis.readUTF();
            }
            int eLen = dis.readInt();
            extras = new String[eLen];
            for (int i = 0; i < eLen; i++) {
                extras[i] = dis.readUTF();
            }
            int textLen = dis.readInt();
            texts = new String[textLen];
            for (int i = 0; i < textLen; i++) {
                texts[i] = dis.readUTF();
            }
            int fuLen = dis.readInt();
            followUps = new String[fuLen];
            for (int i = 0; i < fuLen; i++) {
                followUps[i] = dis.readUTF();
            }
            int hLen = dis.readInt();
            hints = new String[hLen];
            for (int i = 0; i < hLen; i++) {
                hints[i] = dis.readUTF();
                // An empty hint string would throw here and abort the rest of loading, including
                // variant.
                if (hints[i].charAt(0) == '#')
                    hints[i] = null;
            }
            // Needs at least two hints; a hint starting with '#' puts null here.
            TextRenderer.hint = hints[1];
            variant = dis.readInt();
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // XOR 解码
    private static final String xorDecode(String enc, String key) {
        byte[] b1 = enc.getBytes();
        byte[] b2 = key.getBytes();
        for (int i = 0; i < b1.length; i++) {
            for (int j = 0; j < b2.length; j++) {
                b1[i] = (byte) (b2[j] ^ b1[i]);
            }
        }
        return new String(b1);
    }

    // 执行支付：返回是否成功
    public static final boolean checkPayment(int ind) {
        // sendSms returns its number argument on success and "false" on failure, and
        // decodedNumbers[0] equals xorDecode(numbers[0], passwords[0]), so both branches return
        // true exactly when sendSms finished without an exception; any other exception gives
        // false.
        try {
            switch (variant) {
                case 0:
                    // 发送短信
                    return sendSms(decodedNumbers[0], contents[ind]).equals(xorDecode(numbers[0], passwords[0]));
                default:
                    if (sendSms(decodedNumbers[0], contents[ind]).equals(xorDecode(numbers[0], passwords[0]))) {
                        return true;
                    } else {
                        return false;
                    }
            }
        } catch (Exception e) {
            return false;
        }
    }

    // 准备短信连接与内容，成功时返回号码，失败返回 "false"
    private static String sendSms(String number, String content) {
        try {
            // This 100 ms pause is what lets a normal run pass the check in handleKey that more
            // than 80 ms must have passed.
            Thread.sleep(100);
            TextMessage tm = null;
            switch (variant) {
                case 0:
                    if (trial) {
                        // Trial: the message is built from the item's doIndexes entry and the
                        // numeric appCode (parseInt throws on a non-numeric code, which gives
                        // "false"), and payInfo[1] is added to the number to form the connection
                        // address.
                        payInfo = deviceInfo.buildIndexedMessage(doIndexes[currentIndex], Integer.parseInt(appCode));
                        String uri0 = number + payInfo[1];
                        connection = (MessageConnection) Connector.open(uri0);
                        tm = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                        tm.setPayloadText(payInfo[0]);
                    } else {
                        // Non-trial variant 0: the device builds a message for the per-message
                        // amount of currentIndex, and the template content follows it after a
                        // space.
                        payInfo = deviceInfo.buildFeeMessage(feeTable[currentIndex][1]);
                        String uri0 = number + payInfo[1];
                        connection = (MessageConnection) Connector.open(uri0);
                        tm = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                        tm.setPayloadText(payInfo[0] + " " + content);
                    }
                    break;
                default:
                    // Other variants use the number alone as the address and the template as the
                    // payload.
                    String uri0 = number;
                    connection = (MessageConnection) Connector.open(uri0);
                    tm = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                    tm.setPayloadText(content);
                    break;
            }
            // Any exception from open, newMessage or close goes to the catch block, and that
            // becomes a failed payment in checkPayment.
            connection.close();
            return number;
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            return "false";
        }
    }

    // 选择计费业务并打开支付界面
    public static final  void selectItem(byte item, boolean shaking) {
        // Resets scrolling, the send guard and the last result, then shows the item's text in
        // phase 0 with both buttons. A disabled item keeps that message but does not switch
        // screens.
        currentIndex = item;
        InputManager.clearKeys();
        InputManager.keyState = 0;
        scrollOffset = 0;
        ready = true;
        lastSendOk = false;
        setMessage(0, texts[currentIndex], true, true);
        if (!valid[currentIndex]) {
            return;
        }
        // Reloads the saved counters, so progress from an earlier session applies before the
        // screen opens.
        loadState();
        if (!valid[currentIndex]) {
            return;
        }
        if (shaking) {
            GameCanvas.changeScreen(111);
            GameCanvas.shaking = true;
            if (currentIndex == 0) {
                return;
            }
        } else {
            // Without shaking, the message count for this item starts again from zero, so an
            // unfinished series begins again.
            sentCounts[currentIndex] = 0;
            GameCanvas.changeScreen(111);
            GameCanvas.shaking = true;
        }
    }

    // 设置状态、提示文字与按钮显示
    public static final void setMessage(int phaseCode, String text, boolean left, boolean right) {
        // A null text keeps the previous message, so a caller can change the phase or buttons
        // only.
        phase = phaseCode;
        if (text != null) {
            message = null;
            message = text;
        }
        showLeft = left;
        showRight = right;
    }

    // 记录按键并清除输入状态
    public static final  void setKey(int k) {
        // abs turns negative device key codes into the positive values compared against buyKey 6
        // and cancelKey 7; callers use setKey(0) so that one press is handled only once.
        keyCode = Math.abs(k);
        InputManager.clearKeys();
    }

    // 键盘交互状态机
    public static final  void handleKey() {
        // While the text can scroll, key 1 and cancelKey scroll and consume the press, so
        // cancelKey does not cancel in that case.
        if (pendingDelta > 0 && scroll(keyCode)) {
            return;
        }
        switch (phase) {
            case 0: // 等待用户确认 / 取消
                if (keyCode == buyKey) {
                    // No key is needed to go on: the next handleKey call sees phase 1 and starts
                    // the send thread.
                    setMessage(1, "付费中请稍等...", false, false);
                    setKey(0);
                    return;
                }
                if (keyCode == cancelKey) {
                    setKey(0);
                    continueGame();
                    return;
                }
                break;
            case 1: // 发送中：启动后台发送线程
                if (ready) {
                    ready = false;
                    new Thread() {

                        public final  void run() {
                            long start = System.currentTimeMillis();
                            // Success needs both a true checkPayment and more than 80 ms since the
                            // start.
                            lastSendOk = (checkPayment(currentIndex) && System.currentTimeMillis() - start > 80L);
                            if (lastSendOk) {
                                sentCounts[currentIndex] = (byte) (sentCounts[currentIndex] + 1);
                                // Example with feeTable[i][0]=3: the first two successes show
                                // phase 4, and the third reaches 3 and marks the item paid. A
                                // single-message item resets its count so it can be bought again.
                                if (sentCounts[currentIndex] >= feeTable[currentIndex][0]) {
                                    if (feeTable[currentIndex][0] == 1)
                                        sentCounts[currentIndex] = 0;
                                    if (currentIndex == 2)
                                        purchaseCount = (byte) (purchaseCount + 1);
                                    paidFlags[currentIndex] = true;
                                    saveState();
                                    setMessage(2, followUps[currentIndex], false, true);
                                } else {
                                    setMessage(4, "发送成功！", false, true);
                                }
                                saveState();
                            } else {
                                setMessage(3, "很遗憾，付费失败", true, true);
                            }
                        }
                    }.start();
                    return;
                }
                break;
            case 2: // 成功后返回游戏
                // After success only cancelKey leaves; enterGame applies the item's effect.
                if (keyCode == cancelKey) {
                    enterGame();
                    setKey(0);
                    return;
                }
                break;
            case 3: // 失败重试 / 返回
                // Retry sets the guard again and returns to phase 0 with the same item text.
                if (keyCode == buyKey) {
                    ready = true;
                    setMessage(0, texts[currentIndex], true, true);
                    setKey(0);
                    return;

                }
                if (keyCode == cancelKey) {
                    ready = true;
                    continueGame();
                    setKey(0);
                }
                break;
            case 4: // 部分发送提示
                // After one of several messages, going back to phase 0 lets the user send the next
                // one.
                if (keyCode == cancelKey) {
                    ready = true;
                    setMessage(0, texts[currentIndex], true, true);
                    setKey(0);
                    return;
                }
                break;
        }
    }

    // 绘制支付界面
    public static final  void paint(Graphics g, int width, int height) {
        // The layout is fixed at 240x320, whatever width and height are passed; the title x
        // centers a four-character title.
        TextRenderer.drawBackground(g, new int[] { 0, 0, 240, 320 });
        switch (currentIndex) {
            case 0:
                TextRenderer.drawOutlinedString(g, "游戏激活" + caption, (240 - FontMetrics.charWidth * 4) / 2, 20, 0, 0x00000FFF, highlightColor);
                break;
            case 1:
                TextRenderer.drawOutlinedString(g, "死亡复活" + caption, (240 - FontMetrics.charWidth * 4) / 2, 20, 0, 0x00000FFF, highlightColor);
                break;
            default:
                TextRenderer.drawOutlinedString(g, "未知状态" + caption, (240 - FontMetrics.charWidth * 4) / 2, 20, 0, 0x00000FFF, highlightColor);
                break;
        }
        if (message != null) {
            TextRenderer.drawTextInRect(g, message, 20, new int[] { 20, 35, 210, 310 }, 20, 0x00FFAF00);
        }
        // The failure phase shows the retry and back labels; every other phase shows confirm and
        // back.
        if (3 == phase) {
            if (showLeft) {
                TextRenderer.drawTextInRect(g, buttonLabels[2], 0, new int[] { 13, 320 - FontMetrics.lineHeight - 5, 200, 300 }, 20, 0x00FFAF00);
            }
            if (showRight) {
                TextRenderer.drawTextInRect(g, buttonLabels[3], 0, new int[] { 240 - (FontMetrics.charWidth << 1) - 13, 320 - FontMetrics.lineHeight - 5, 240, 320 }, 20, 0x00FFAF00);
            }
        } else {
            // Example with sentCounts 1 and feeTable {3, 2}: it shows 2/6 元 paid and 1/3 messages
            // sent.
            if (0 == phase && feeTable[currentIndex][0] > 0) {
                String totalInfo = "已交付金额:" + sentCounts[currentIndex] * feeTable[currentIndex][1] + "/" + feeTable[currentIndex][0] * feeTable[currentIndex][1] + "元";
                String segInfo = "已发送短信:" + sentCounts[currentIndex] + "/" + feeTable[currentIndex][0] + "条";
                TextRenderer.drawOutlinedString(g, totalInfo, 20, FontMetrics.topMargin + 45, 20, 0x00FFAF00, highlightColor);
                TextRenderer.drawOutlinedString(g, segInfo, 20, FontMetrics.topMargin + 45 + FontMetrics.lineHeight, 20, 0x00FFAF00, highlightColor);
            }
            if (showLeft) {
                TextRenderer.drawTextInRect(g, buttonLabels[0], 0, new int[] { 13, 320 - FontMetrics.lineHeight - 5, 200, 300 }, 20, 0x00FFAF00);
            }
            if (showRight) {
                TextRenderer.drawTextInRect(g, buttonLabels[1], 0, new int[] { 240 - (FontMetrics.charWidth << 1) - 13, 320 - FontMetrics.lineHeight - 5, 240, 320 }, 20, 0x00FFAF00);
            }
            g.setColor(0);
        }
    }

    // 滚动辅助
    private static boolean scroll(int k) {
        // Key 1 moves the offset up by 10 and stops at 0. Example for cancelKey with pendingDelta
        // 25: -10 becomes -20, and then, since 20 >= 15, it clamps to -25.
        if (k == 1) {
            scrollOffset += 10;
            if (scrollOffset >= 0) {
                scrollOffset = 0;
            }
            return true;
        }
        if (k == cancelKey) {
            if (-scrollOffset >= pendingDelta - 10) {
                scrollOffset = -pendingDelta;
            } else {
                scrollOffset -= 10;
            }
            return true;
        }
        return false;
    }

    // 成功后继续游戏
    public static final  void enterGame() {
        System.out.println("++++++++++++++++++++++++++" + storedValue);
        switch (currentIndex) {
            case 0: // 游戏激活
                TextRenderer.enabled = true;
                TextRenderer.refresh();
                // The shift by 8 drops the 8 fractional bits of the fixed-point position, giving
                // the pixel position setPosition takes.
                int x0 = GameCanvas.player.fixedX >> 8;
                int y0 = GameCanvas.player.fixedY >> 8;
                GameCanvas.player.setPosition(x0, y0);
                GameCanvas.changeScreen(4);
                break;
            case 1: // 死亡复活
                // Revival copies stats[2] into stats[1], gives 300 of protectTime and resets the
                // player state before going to screen 4.
                GameCanvas.player.stats[1] = GameCanvas.player.stats[2];
                int x1 = GameCanvas.player.fixedX >> 8;
                int y1 = GameCanvas.player.fixedY >> 8;
                GameCanvas.player.setPosition(x1, y1);
                GameCanvas.player.protectTime = 300;
                GameCanvas.player.setState(0);
                GameCanvas.changeScreen(4);
                break;
        }
        InputManager.clearKeys();
    }

    // 取消支付后继续流程（回到游戏或其他模式）
    public static final  void continueGame() {
        // Item 0 moves the player 100 pixels right and resumes on screen 4; item 1 unloads the
        // level and goes to screen 23. Other items only clear keys.
        switch (currentIndex) {
            case 0: {
                int x = GameCanvas.player.fixedX >> 8;
                int y = GameCanvas.player.fixedY >> 8;
                x += 100;
                GameCanvas.player.setPosition(x, y);
                GameCanvas.changeScreen(4);
                break;
            }
            case 1: {
                GameCanvas.unloadLevel(true);
                GameCanvas.changeScreen(23);
                InputManager.clearKeys();
                break;
            }
        }
        InputManager.clearKeys();
    }
}

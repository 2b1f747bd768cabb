package unnamed;

import java.io.DataInputStream;

/**
 * 道具与关卡事件。
 * /bin/items.bin：道具数；每个道具：类型 byte（1 急救包, 2 关卡内道具），名称 UTF，说明 UTF。
 */
public final class PlayerProgress {
    public static boolean busy;
    public static int enterCount;
    public static int leaveCount;
    public static Actor target;
    public static String[] dialogTexts;
    public static short[][] dialogSigns;
    public static byte[][][] triggerData;
    public static byte[][][] eventData;
    public static short[] itemCounts;
    public static byte[] itemTypes;
    public static String[] itemTexts;   // 名称, 说明 成对
    public static short[] switchStates = new short[8];
    private static int current = -1;

    public static final void init() {
        try {
            DataInputStream dis = GameDataTables.open("/bin/items.bin");
            int n = dis.readShort();
            itemCounts = new short[n];
            itemTypes = new byte[n];
            itemTexts = new String[n * 2];
            for (int i = 0; i < n; i++) {
                itemTypes[i] = dis.readByte();
                itemTexts[i * 2] = dis.readUTF();
                itemTexts[i * 2 + 1] = dis.readUTF();
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void loadLevel(int level) {
    }

    // 开始事件 id，source 为触发它的角色
    public static final void start(int id, Actor source) {
    }

    public static final void update() {
    }

    public static final boolean stepEnter() {
        return false;
    }

    public static final boolean stepLeave() {
        return false;
    }

    public static final Actor findActor(short index) {
        return null;
    }

    // 当前道具（有数量的），没有时 -1
    public static final int currentItem() {
        return current;
    }
}

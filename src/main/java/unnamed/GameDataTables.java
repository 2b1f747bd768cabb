/*
 * Loads the game's binary tables from resource files into static arrays. loadCommon reads class
 * ids, resource counts, the portrait id and the per-level load lists. loadDialogs and loadStyles
 * fill the dialogue and text style tables, and loadLevel reads one level's actor records and
 * scripted rooms. Each loader catches and prints its own exceptions, so a bad file leaves the
 * fields partly filled instead of failing. loadLevel also sizes GameCanvas's per-actor arrays to
 * the actor count.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 数据表（由 tools/MakeData.java 生成）。
 * /bin/common.bin：类别表 classIds（short 个数 + short），动画数，图片数，头像动画号，
 *   每关要载入的动画号表（关数，每关 short 个数 + short）。
 * /bin/talk.bin：选择对话数；每条：正文 UTF，标记（short 个数 + short），选项（short 个数 + UTF）。
 * /bin/style.bin：样式数；每个样式 {颜色号, 字体号} 两个 short。
 * /bin/level<N>.bin：关卡标志 int；角色数，每个角色 short 个数 + short（字段见 Actor）；
 *   剧情房间数，每个房间：步数 short，角色数 short，角色号 short…，每个角色的脚本 short 长度 + byte…。
 */
public final class GameDataTables {
    private static GameDataTables instance;
    public static short[] classIds;
    public static int animationCount;
    public static FileLoader[] animations;
    public static FileLoader[] images;
    public static short portraitIndex;
    public static int[][] loadLists;
    public static short[][] textStyles;
    public static String[] talkTexts;
    public static short[][] talkSigns;
    public static String[][] talkChoices;
    public static int[] talkResults;
    public static int levelFlags;
    public static int actorCount;
    public static short[] actorData;
    public static int[] actorOffsets;
    public static int roomCount;
    public static short[] roomLengths;
    public static short[] roomActorCounts;
    public static short[][] roomActors;
    public static byte[][][] roomScripts;

    public static final GameDataTables getInstance() {
        if (instance == null) {
            instance = new GameDataTables();
        }
        return instance;
    }

    static final DataInputStream open(String path) {
        // Resources are looked up through String's class, so paths are absolute from the jar root.
        // A missing resource gives a null stream, which fails on the first read inside the
        // caller's try.
        return new DataInputStream("".getClass().getResourceAsStream(path));
    }

    /**
     * Reads a short count followed by that many shorts: the bytes 00 02 00 05 00 07 give {5, 7}.
     */
    static final short[] readShorts(DataInputStream dis) throws Exception {
        short[] values = new short[dis.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = dis.readShort();
        }
        return values;
    }

    public final void loadCommon() {
        try {
            DataInputStream dis = open("/bin/common.bin");
            classIds = readShorts(dis);
            animationCount = dis.readShort();
            // Only the arrays are sized here; their FileLoader slots stay null.
            animations = new FileLoader[animationCount];
            images = new FileLoader[dis.readShort()];
            portraitIndex = dis.readShort();
            loadLists = new int[dis.readShort()][];
            for (int i = 0; i < loadLists.length; i++) {
                short[] ids = readShorts(dis);
                // Widens each short id list to int.
                loadLists[i] = new int[ids.length];
                for (int j = 0; j < ids.length; j++) {
                    loadLists[i][j] = ids[j];
                }
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadDialogs() {
        try {
            DataInputStream dis = open("/bin/talk.bin");
            int n = dis.readShort();
            talkTexts = new String[n];
            talkSigns = new short[n][];
            talkChoices = new String[n][];
            // talkResults gets one slot per dialogue, each starting at 0; the file holds no values
            // for it.
            talkResults = new int[n];
            for (int i = 0; i < n; i++) {
                talkTexts[i] = dis.readUTF();
                talkSigns[i] = readShorts(dis);
                talkChoices[i] = new String[dis.readShort()];
                for (int j = 0; j < talkChoices[i].length; j++) {
                    talkChoices[i][j] = dis.readUTF();
                }
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadStyles() {
        try {
            DataInputStream dis = open("/bin/style.bin");
            textStyles = new short[dis.readShort()][];
            for (int i = 0; i < textStyles.length; i++) {
                // Array initialisers evaluate left to right, so the colour index is read before
                // the font index.
                textStyles[i] = new short[]{dis.readShort(), dis.readShort()};
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadLevel(int level) {
        try {
            DataInputStream dis = open("/bin/level" + level + ".bin");
            levelFlags = dis.readInt();
            actorCount = dis.readShort();
            // All records are read first to learn the total length, then packed into one flat
            // array.
            short[][] records = new short[actorCount][];
            int total = 0;
            for (int i = 0; i < actorCount; i++) {
                records[i] = readShorts(dis);
                total += records[i].length;
            }
            short[] data = new short[total];
            int[] offsets = new int[actorCount];
            total = 0;
            for (int i = 0; i < actorCount; i++) {
                // actorOffsets[i] is where record i starts in actorData: record lengths 20 and 18
                // give offsets 0 and 20 in a 38-entry array.
                offsets[i] = total;
                System.arraycopy(records[i], 0, data, total, records[i].length);
                total += records[i].length;
            }
            roomCount = dis.readShort();
            roomLengths = new short[roomCount];
            roomActorCounts = new short[roomCount];
            roomActors = new short[roomCount][];
            roomScripts = new byte[roomCount][][];
            for (int i = 0; i < roomCount; i++) {
                roomLengths[i] = dis.readShort();
                roomActors[i] = readShorts(dis);
                // roomActorCounts repeats the length of each room's actor list.
                roomActorCounts[i] = (short) roomActors[i].length;
                roomScripts[i] = new byte[roomActors[i].length][];
                for (int j = 0; j < roomActors[i].length; j++) {
                    // Each script is a short length followed by that many bytes, one script per
                    // actor of the room.
                    roomScripts[i][j] = new byte[dis.readShort()];
                    dis.readFully(roomScripts[i][j]);
                }
            }
            dis.close();
            // actorData and actorOffsets are replaced only after the whole file has been read, so
            // a failed read keeps the previous records.
            actorOffsets = offsets;
            actorData = data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failed read, sizing the arrays from whatever actorCount was last read.
        GameCanvas.actorSlot = new short[actorCount];
        GameCanvas.actorMasks = new long[actorCount];
    }
}

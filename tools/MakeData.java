// Writes every data file and placeholder image of the game into src/main/resources.
// Run from the repository root: java tools/MakeData.java
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class MakeData {
    /**
     * Output root; each name given to file and png is appended and begins with /, so paths resolve
     * against the folder the tool runs from.
     */
    static final String OUT = "src/main/resources";

    /**
     * Writes one file's contents; callers pass a lambda.
     */
    interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    /**
     * Collects the whole body in memory and only then creates folders and writes, so a body that
     * throws writes no file. Numbers go out big-endian, as DataOutputStream writes them.
     */
    static void file(String name, Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        body.write(out);
        out.close();
        File f = new File(OUT + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(f)) {
            fos.write(bytes.toByteArray());
        }
    }

    /**
     * A short count, then each value as a short; writeShort keeps the low 16 bits, so values must
     * lie in -32768 to 65535. Example: shorts(out, 6, 2, 1) writes 00 03 00 06 00 02 00 01.
     */
    static void shorts(DataOutputStream out, int... values) throws IOException {
        out.writeShort(values.length);
        for (int v : values) {
            out.writeShort(v);
        }
    }

    /**
     * An int count, then each string as writeUTF's 2-byte length and modified UTF-8, so a string
     * must encode to at most 65535 bytes.
     */
    static void utfs(DataOutputStream out, String... values) throws IOException {
        out.writeInt(values.length);
        for (String v : values) {
            out.writeUTF(v);
        }
    }

    /**
     * An int count, then each value as a 4-byte int.
     */
    static void ints(DataOutputStream out, int... values) throws IOException {
        out.writeInt(values.length);
        for (int v : values) {
            out.writeInt(v);
        }
    }

    // one flat colour, no drawing
    static void png(String name, int w, int h, int rgb) throws IOException {
        // TYPE_INT_RGB has no alpha, so every placeholder is fully opaque.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        File f = new File(OUT + "/img/" + name + ".png");
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    /**
     * XORs each byte of s with every byte of key in turn, so the key's bytes combine into one mask
     * per byte; getBytes and new String use the platform charset.
     */
    static String xor(String s, String key) {
        byte[] b = s.getBytes();
        for (int i = 0; i < b.length; i++) {
            for (byte k : key.getBytes()) {
                b[i] ^= k;
            }
        }
        return new String(b);
    }

    /**
     * Each step writes its own files and reads none of the others' output, so order matters only
     * in that an IOException stops the steps after it.
     */
    public static void main(String[] args) throws IOException {
        pay();
        helpAbout();
        images();
        sound();
        common();
        talk();
        styles();
        items();
        animations();
        maps();
        levels();
        events();
    }

    // map sizes in 16-px tiles; rows 0-5 and 19 are wall, a gate column (tile 2) where given
    static final int[][] MAPS = {{60, 20, 40}, {45, 20, 42}, {36, 20, -1}};

    // MapResourceCache.load
    static void maps() throws IOException {
        // Layout: level count, then per level its columns, rows and two full layers row by row,
        // one byte per tile. The first layer is 2 above row 6, else 1 where (r + c) % 4 == 0, else
        // 0. The second marks rows 0 to 5, the last row and the pillars (row 7, columns 6, 18, 30
        // and so on) as 1 and the gate column as 2; a column of -1 never matches, so level 2 has
        // no gate. In level 1, column 42 is both gate and pillar column, so row 7 there gets 1.
        file("/bin/map.bin", out -> {
            out.writeShort(MAPS.length);
            for (int level = 0; level < MAPS.length; level++) {
                int cols = MAPS[level][0];
                int rows = MAPS[level][1];
                out.writeShort(cols);
                out.writeShort(rows);
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < cols; c++) {
                        out.writeByte(r < 6 ? 2 : (r + c) % 4 == 0 ? 1 : 0);
                    }
                }
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < cols; c++) {
                        boolean pillar = r == 7 && c % 12 == 6;
                        out.writeByte(r < 6 || r == rows - 1 || pillar ? 1 : c == MAPS[level][2] ? 2 : 0);
                    }
                }
            }
        });
    }

    // actor record: type, animation, flags, action, depth, param, direction, x, y, rect, event, own fields (Actor)
    static int[] actor(int type, int anim, int flags, int x, int y, int event, int... own) {
        // Builds the box from the foot point: the player at (40, 200) gets left 20, top 150, right
        // 60, bottom 206.
        return record(type, anim, flags, x, y, x - 20, y - 50, x + 20, y + 6, event, own);
    }

    static int[] trigger(int type, int flags, int left, int top, int right, int bottom, int event, int... own) {
        // Triggers have no animation (-1) and stand at the bottom centre of their box: (330, 96,
        // 346, 310) gives x 338, y 310.
        return record(type, -1, flags, (left + right) / 2, bottom, left, top, right, bottom, event, own);
    }

    static int[] record(int type, int anim, int flags, int x, int y, int l, int t, int r, int b, int event, int[] own) {
        // Lays out 15 header values, then the own fields: type at 0, animation 1, flags 2, 0 at 3
        // to 6 and 1 at 7, x and y at 8 and 9, the box at 10 to 13 and the event at 14. FightTest
        // reads field 2 as flags from this layout.
        int[] rec = new int[15 + own.length];
        int[] head = {type, anim, flags, 0, 0, 0, 0, 1, x, y, l, t, r, b, event};
        System.arraycopy(head, 0, rec, 0, 15);
        System.arraycopy(own, 0, rec, 15, own.length);
        return rec;
    }

    /**
     * Bits for the flags field, combined with |. LevelTest expects ALWAYS records such as the
     * hostage to hold a slot at level start, and checks depth order only for actors with bit 8.
     */
    static final int ALWAYS = 4, SHOWN = 8, KEPT = 16;

    /**
     * A record's index in its level is the slot index the game uses (actorSlot, actorOffsets), and
     * its event number indexes that level's EVENTS, -1 meaning none. Level 0 index 1 is the close
     * fighter FightTest shoots and index 3 the hostage.
     */
    static final int[][][] ACTORS = {
            { // level 0: tower lobby
                    actor(0, 0, ALWAYS | SHOWN, 40, 200, -1),
                    actor(2, 2, SHOWN, 260, 230, -1, 60, 8, 1, 0, 20),
                    actor(3, 3, SHOWN, 430, 170, -1, 40, 6, 0, 1, 30),
                    actor(4, 4, ALWAYS | SHOWN | KEPT, 150, 140, 0),
                    trigger(5, ALWAYS | KEPT, 330, 96, 346, 310, 1),
                    actor(6, 5, ALWAYS | SHOWN | KEPT, 480, 270, 2),
                    actor(7, 6, ALWAYS | SHOWN | KEPT, 580, 120, 3),
                    actor(8, 7, SHOWN, 920, 200, 4),
                    // reopens the gate on a retry or a continue once switch 0 is on; it ends before the gate, so the
                    // right door's return (which thinks the actors while loading) never stands in it
                    trigger(5, ALWAYS, 0, 96, 620, 310, 5),
            },
            { // level 1: top floor
                    actor(0, 0, ALWAYS | SHOWN, 40, 200, -1),
                    actor(8, 7, SHOWN, 16, 150, 0),
                    trigger(13, ALWAYS | KEPT, 340, 96, 356, 310, -1, 0, 0),
                    trigger(5, ALWAYS | KEPT, 200, 96, 216, 310, 2, 1),
                    trigger(12, ALWAYS, 0, 0, 0, 0, -1, 5),
                    actor(9, 8, ALWAYS | SHOWN, 620, 200, 4, 200, 12, 2, 0, 100),
                    actor(10, 9, ALWAYS | SHOWN, 620, 150, -1, 5, 40, 6, 1, 20),
                    actor(11, 9, ALWAYS | SHOWN, 620, 260, -1, 5, 40, 6, 1, 20),
                    actor(8, 7, SHOWN, 700, 200, 3),
            },
            { // level 2: roof
                    actor(0, 0, ALWAYS | SHOWN, 40, 200, -1),
                    trigger(5, ALWAYS, 420, 96, 436, 310, 0),
            },
    };

    // rooms per level: {steps, camera mode is the trigger's field 15}, actors, scripts {step, command, argument...}
    static final int[][][][] ROOMS = {
            {},
            {
                    {{90}, {5, 6, 7}, {0, 2, -1, 0, 0, -2, 80, 1, 0, 82, 3, 2}, {0, 0, -2, 70, 1, 0}, {0, 0, -2, 70, 1, 0}},
                    {{30}, {5}, {0, 3, 2, 20, 3, 0}},
            },
            {},
    };

    // GameDataTables.loadLevel
    static void levels() throws IOException {
        // Each level file: an int 0, the actor count and each record as a counted short list, then
        // the room count. A room is its step count, its actor list, then each script as a short
        // length and its bytes. No script count is written; in both rooms of level 1 there is one
        // script per listed actor (three for 5, 6, 7 and one for 5). writeByte keeps the low 8
        // bits, so -2 goes out as 0xFE.
        for (int level = 0; level < ACTORS.length; level++) {
            final int n = level;
            file("/bin/level" + level + ".bin", out -> {
                out.writeInt(0);
                out.writeShort(ACTORS[n].length);
                for (int[] rec : ACTORS[n]) {
                    shorts(out, rec);
                }
                out.writeShort(ROOMS[n].length);
                for (int[][] room : ROOMS[n]) {
                    out.writeShort(room[0][0]);
                    shorts(out, room[1]);
                    for (int i = 2; i < room.length; i++) {
                        out.writeShort(room[i].length);
                        for (int b : room[i]) {
                            out.writeByte(b);
                        }
                    }
                }
            });
        }
    }

    // event commands (PlayerProgress)
    static final int DIALOG = 0, CHOICE = 1, IF = 2, LEAVE = 3, TILE = 4, PAN = 5, SPEND = 6, ITEM = 7, LEVEL = 8,
            ROOM = 9, COUNTDOWN = 10, ENDING = 11, SWITCH = 12, PANBACK = 13, STOP = 14, ACTION = 15;

    // per level: dialogs {text, signs...}, events {{conditions...}, {commands...}}
    static final Object[][] DIALOGS = {
            {"警察同志，快救救我！劫匪就在前面，他们有枪！", new int[]{4, 2, 1, 8, 1, 2, 10, 0, 0},
                    "谢谢你！我这就离开这里。", new int[]{0, 1, 1},
                    "得到急救包。按9键使用。", new int[]{3, 2, 1},
                    "闸门已经打开了！", new int[]{},
                    "好，先去找开关。", new int[]{},
                    "小心，前面还有敌人。", new int[]{},
                    "休息片刻，继续前进。", new int[]{},
                    "支援还要很久，只能靠自己了。", new int[]{}},
            {"炸弹已经启动！在爆炸之前消灭匪首！", new int[]{0, 2, 2, 7, 0, 0},
                    "匪首倒下了！通往天台的闸门打开了。", new int[]{}},
            {},
    };
    /**
     * Per level, each event is its condition triples, then one array per command starting with its
     * opcode. In level 0, event 3 belongs to the switch and sets switch 0, then opens column 40
     * with TILE; event 5, held by the wide trigger, repeats that TILE under condition {0, 0, 1},
     * which FightTest h relies on after a retry. Level 0 event 1 branches with IF on the four
     * answers of the choice in talk.bin.
     */
    static final int[][][][] EVENTS = {
            {
                    {{}, {DIALOG, 0, 3, 0, 0}, {DIALOG, 0, 3, 1, 1}, {LEAVE, 3}},
                    {{}, {CHOICE, 0}, {IF, 0, 0, 1}, {DIALOG, 1, -1, 4, -1}, {IF, 0, 1, 1}, {DIALOG, 1, -1, 5, -1},
                            {IF, 0, 2, 1}, {DIALOG, 1, -1, 6, -1}, {IF, 0, 3, 1}, {DIALOG, 1, -1, 7, -1}, {SPEND}},
                    {{}, {ITEM, 0, 1}, {DIALOG, 1, -1, 2, -1}, {SPEND}},
                    {{0, 0, 0}, {SWITCH, 0, 1}, {ACTION, 6, 1}, {TILE, 1, 40, 6, 0, 13}, {PAN, 40, 12},
                            {DIALOG, 1, -1, 3, -1}, {PANBACK}},
                    {{}, {LEVEL, 1, 4, 12, 0}},
                    {{0, 0, 1}, {TILE, 1, 40, 6, 0, 13}, {SPEND}},
            },
            {
                    {{}, {LEVEL, 0, 55, 12, 1}},
                    {{}},
                    {{}, {COUNTDOWN, 90}, {DIALOG, 0, -1, 0, -1}, {ROOM, 1}, {SPEND}},
                    {{}, {LEVEL, 2, 3, 12, 0}},
                    {{}, {STOP}, {TILE, 1, 42, 6, 0, 13}, {DIALOG, 1, -1, 1, -1}},
            },
            {
                    {{}, {ENDING}},
            },
    };

    // PlayerProgress.loadLevel
    static void events() throws IOException {
        // Each file: the dialog count, half the DIALOGS entries since they come as text and signs
        // pairs, with each text and its signs; the event count; per event the condition count and
        // each condition as the four bytes 3, a, b, c; then the command count and each command as
        // a length byte and its bytes. Example: conditions {0, 0, 1} go out as 00 01 03 00 00 01.
        // A condition array whose length is not a multiple of 3 overruns on its last triple.
        for (int level = 0; level < EVENTS.length; level++) {
            final int n = level;
            file("/bin/event" + level + ".bin", out -> {
                out.writeShort(DIALOGS[n].length / 2);
                for (int i = 0; i < DIALOGS[n].length; i += 2) {
                    out.writeUTF((String) DIALOGS[n][i]);
                    shorts(out, (int[]) DIALOGS[n][i + 1]);
                }
                out.writeShort(EVENTS[n].length);
                for (int[][] event : EVENTS[n]) {
                    out.writeShort(event[0].length / 3);
                    for (int i = 0; i < event[0].length; i += 3) {
                        out.write(new byte[]{3, (byte) event[0][i], (byte) event[0][i + 1], (byte) event[0][i + 2]});
                    }
                    out.writeShort(event.length - 1);
                    for (int i = 1; i < event.length; i++) {
                        out.writeByte(event[i].length);
                        for (int b : event[i]) {
                            out.writeByte(b);
                        }
                    }
                }
            });
        }
    }

    // type id -> class id (GameDataTables.classIds)
    static final int[] CLASS_IDS = {
            1,   // 0 player
            2,   // 1 projectile
            21,  // 2 close fighter
            22,  // 3 shooter
            27,  // 4 hostage
            100, // 5 trigger
            101, // 6 pick-up
            102, // 7 switch
            103, // 8 door
            3,   // 9 boss
            52,  // 10 minion
            201, // 11 minion
            200, // 12 boss marker
            104, // 13 room trigger
    };

    // 0 stand, 1 walk, 2 attack, 3 hurt, 4 fall
    static final int[][] FIGHTER = {{1, 0, 1}, {1, 0, 3, 1, 3}, {0, 2, 3}, {0, 3, 3}, {0, 3, 8}};
    // animations: image name, colour, frame width, height, frame count, actions {loop, frame, ticks, frame, ticks...}
    static final Object[][] ANIMATIONS = {
            {"player", 0x3070E0, 24, 40, 4, FIGHTER},
            {"bullet", 0xFFFF60, 6, 4, 1, new int[][]{{1, 0, 1}}},
            {"monster1", 0xC04040, 24, 40, 4, FIGHTER},
            {"monster2", 0xC08040, 24, 40, 4, FIGHTER},
            {"hostage", 0xE0E0E0, 24, 40, 4, new int[][]{{1, 0, 1}, {1, 0, 3, 1, 3}, {1, 2, 1}, {1, 3, 1}}},
            {"medkit", 0xF0F0F0, 16, 12, 1, new int[][]{{1, 0, 1}}},
            {"switch", 0x40C0C0, 12, 20, 2, new int[][]{{1, 0, 1}, {1, 1, 1}}},
            {"door", 0x806020, 32, 48, 1, new int[][]{{1, 0, 1}}},
            {"boss", 0x802080, 32, 48, 4, FIGHTER},
            {"minion", 0xA04060, 24, 40, 4, FIGHTER},
            {"portrait", 0xE0C0A0, 48, 48, 3, new int[][]{{1, 0, 1}, {1, 1, 1}, {1, 2, 1}}},
    };
    /**
     * Index of the portrait entry in ANIMATIONS.
     */
    static final int PORTRAIT = 10;
    /**
     * Animation indices each level loads. Level 0 lists those its actors use (0 and 2 to 7) plus
     * bullet 1 and portrait 10; level 1 has 0, 7, 8 and 9 for its actors; level 2 only the
     * player's, with bullet and portrait in every list.
     */
    static final int[][] LOAD_LISTS = {
            {0, 1, 2, 3, 4, 5, 6, 7, 10},
            {0, 1, 7, 8, 9, 10},
            {0, 1, 10},
    };

    // GameDataTables.loadCommon
    static void common() throws IOException {
        // Layout: class ids as a counted short list, the animation count twice, the portrait
        // index, then each level's load list.
        file("/bin/common.bin", out -> {
            shorts(out, CLASS_IDS);
            out.writeShort(ANIMATIONS.length);
            out.writeShort(ANIMATIONS.length);
            out.writeShort(PORTRAIT);
            out.writeShort(LOAD_LISTS.length);
            for (int[] list : LOAD_LISTS) {
                shorts(out, list);
            }
        });
    }

    // FileLoader.load; one sheet per animation, frames side by side, anchored at the bottom centre
    static void animations() throws IOException {
        // Layout: the sheet names, then per animation its index, frame count, six shorts per frame
        // (x, y, width, height, anchor x, anchor y) and its actions. Frame f of the player (24 by
        // 40) is 24f, 0, 24, 40, 12, 40. An action is its loop byte, a short pair count and the
        // frame and tick bytes: walk {1, 0, 3, 1, 3} becomes 01 00 02 00 03 01 03.
        file("/bin/animation.bin", out -> {
            out.writeShort(ANIMATIONS.length);
            for (Object[] a : ANIMATIONS) {
                out.writeUTF((String) a[0]);
            }
            out.writeShort(ANIMATIONS.length);
            for (int i = 0; i < ANIMATIONS.length; i++) {
                Object[] a = ANIMATIONS[i];
                int w = (Integer) a[2];
                int h = (Integer) a[3];
                int n = (Integer) a[4];
                out.writeShort(i);
                out.writeShort(n);
                for (int f = 0; f < n; f++) {
                    for (int v : new int[]{f * w, 0, w, h, w / 2, h}) {
                        out.writeShort(v);
                    }
                }
                int[][] actions = (int[][]) a[5];
                out.writeShort(actions.length);
                for (int[] act : actions) {
                    out.writeByte(act[0]);
                    out.writeShort((act.length - 1) / 2);
                    for (int k = 1; k < act.length; k++) {
                        out.writeByte(act[k]);
                    }
                }
            }
        });
        for (Object[] a : ANIMATIONS) {
            // Each sheet is as wide as all its frames side by side: the player's is 24 * 4 = 96 by
            // 40.
            png((String) a[0], (Integer) a[2] * (Integer) a[4], (Integer) a[3], (Integer) a[1]);
        }
    }

    // GameDataTables.loadDialogs: choice dialogs (text, signs, answers)
    static void talk() throws IOException {
        // One choice dialog with four answers; level 0 event 1 picks its reply by answer index 0
        // to 3.
        file("/bin/talk.bin", out -> {
            out.writeShort(1);
            out.writeUTF("前面的闸门关着，要先去哪里？");
            shorts(out, 6, 2, 1);
            out.writeShort(4);
            out.writeUTF("找开关");
            out.writeUTF("搜索敌人");
            out.writeUTF("先休息");
            out.writeUTF("呼叫支援");
        });
    }

    // GameDataTables.loadStyles: {colour index into FontMetrics.colors, font 0 main / 1 small / 2 big}
    static void styles() throws IOException {
        // Three styles, each a colour index and a font: (0, 0), (1, 0) and (3, 2).
        file("/bin/style.bin", out -> {
            out.writeShort(3);
            for (int v : new int[]{0, 0, 1, 0, 3, 2}) {
                out.writeShort(v);
            }
        });
    }

    // PlayerProgress.init: type (1 first aid, 2 kept only in its level), name, text
    static void items() throws IOException {
        // Two items, each a type byte, name and text. Item 0 has type 1; it is the kit FightTest d
        // counts in itemCounts[0] and level 0 event 2 hands out.
        file("/bin/items.bin", out -> {
            out.writeShort(2);
            out.writeByte(1);
            out.writeUTF("急救包");
            out.writeUTF("急救包：按9键使用，恢复50点生命。在危急时刻可以救你一命，记得随时补充。");
            out.writeByte(2);
            out.writeUTF("门禁卡");
            out.writeUTF("门禁卡：大厦的通行卡，离开本层后失效。");
        });
    }

    // PayManager.loadData
    static void pay() throws IOException {
        // Fields follow in the exact order the reader takes them, so none can be moved or dropped.
        // The number is stored xor-ed with the key written after it, and StartTest expects it to
        // read back as plain text. Offer text 0 is the activation PayTest selects and text 1 the
        // revive FightTest selects; the two success texts follow in the same order.
        file("/bin/l1.bin", out -> {
            out.writeUTF("1001");
            out.writeUTF("");
            out.writeUTF("");
            utfs(out, xor("sms://1066", "k"));
            utfs(out, "k");
            utfs(out, "CH01");
            utfs(out, "JH", "FH");
            ints(out, 2);
            ints(out, 4, 2);
            ints(out, 1, 2);
            out.writeInt(2);
            out.writeBoolean(true);
            out.writeBoolean(true);
            out.writeInt(1);
            out.writeInt(1);
            ints(out, 0, 1);
            utfs(out, "（不含通信费）");
            utfs(out, "");
            utfs(out, "激活正版游戏，继续精彩关卡。信息费S元，需发送N条短信，每条P元。",
                    "立即复活，满血继续战斗。信息费S元，需发送N条短信，每条P元。");
            utfs(out, "激活成功！感谢您的支持，请继续游戏。", "复活成功！请继续战斗。");
            utfs(out, "#", "更多精彩游戏，尽在游戏频道");
            out.writeInt(0);
        });
    }

    // GameCanvas.loadHelpAbout
    static void helpAbout() throws IOException {
        // Help text, then about text, each one string of eleven |-separated parts; TitleMenuTest
        // expects more than eight lines, so a second page exists.
        file("/bin/help_about.bin", out -> {
            utfs(out, "操作说明|方向键或2、4、6、8键：移动|5键或确定键：开枪|7键：更换武器|9键：使用急救包|0键：投掷手雷|#键：查看属性|左软键：跳过剧情|右软键：暂停菜单"
                    + "|游戏目标|解救被劫持的人质，找到开关打开闸门，在炸弹爆炸之前消灭匪首。");
            utfs(out, "特警阿潮|版本 1.0|某商业大厦遭到恐怖分子劫持，大厦内的人员成为人质。|便衣警察阿潮孤军深入，智取贼寇，解救人质。"
                    + "|他能否在炸弹爆炸之前歼灭匪首？||大厦一层：解救人质，打开闸门。|顶层：击败匪首，拆除炸弹。|天台：通往胜利。|本游戏为单机动作游戏。|感谢您的支持！");
        });
    }

    static void images() throws IOException {
        // Flat placeholders; the full-screen ones are 240 by 320, the size LevelTest draws into.
        png("fengmian", 240, 320, 0x203048);
        png("border", 8, 8, 0xC0A060);
        png("L_edge", 4, 8, 0xA08040);
        png("T_edge", 8, 4, 0xA08040);
        png("arrow", 8, 12, 0xFFD040);
        png("face", 36, 30, 0xE0B080);
        png("hp", 60, 6, 0xE02020);
        png("r_hp", 60, 6, 0x602020);
        png("suzi", 80, 10, 0xFFFFFF);
        png("shoulei", 12, 12, 0x40A040);
        png("fengshu", 12, 12, 0xC0C040);
        png("num1", 70, 10, 0xFFFFFF);
        png("num2", 70, 10, 0xFFD040);
        png("UI1", 240, 26, 0x303030);
        png("SelectBox", 25, 21, 0xFFFF00);
        png("Weapons1", 76, 21, 0x808080);
        png("Weapons2", 99, 21, 0xF0C000);
        png("BulletCount", 30, 10, 0xFFFFFF);
        png("LNumbers", 80, 10, 0xFFFFFF);
        png("danger", 84, 60, 0xFF0000);
        png("UIshuxing", 240, 320, 0xD0C8B0);
        png("story", 240, 200, 0x304060);
        png("story2", 240, 200, 0x403050);
    }

    // a minimal MIDI file: one note
    static void sound() throws IOException {
        // A standard MIDI file: header length 6, format 0, one track, 96 ticks per quarter note;
        // the 12-byte track holds note-on 60 at velocity 64, note-off 96 ticks later and the
        // end-of-track meta event.
        byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                'M', 'T', 'r', 'k', 0, 0, 0, 12, 0, (byte) 0x90, 60, 64, 96, (byte) 0x80, 60, 0, 0, (byte) 0xFF, 0x2F, 0};
        File f = new File(OUT + "/snd/0.mid");
        f.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(f)) {
            fos.write(midi);
        }
    }
}

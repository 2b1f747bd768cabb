/*
 * Items are loaded once by init and each level's dialogs and events by loadLevel. start runs an
 * event only when none is running and all its switch conditions match, then enters screen 16.
 * update runs commands while screen 16 stays active, and a command that changes the screen
 * suspends the loop, so the event resumes at step when screen 16 returns. Shared state is the
 * running event, its step, the triggering source and the walking target.
 */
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
    /**
     * Remembered item for currentItem, -1 when none.
     */
    private static int current = -1;
    private static int event = -1;      // 进行中的事件，-1 无
    private static int step;            // 下一条命令
    private static Actor source;

    public static final void init() {
        try {
            DataInputStream dis = GameDataTables.open("/bin/items.bin");
            int n = dis.readShort();
            itemCounts = new short[n];
            itemTypes = new byte[n];
            // Name at 2i, description at 2i + 1.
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

    // /bin/event<N>.bin：对话数；每段对话：正文 UTF，标记（short 个数 + short）。
    // 事件数；每个事件：条件数 short，每个条件 byte 长度 + {0, 开关号, 值}（开关状态相等才开始）；
    // 命令数 short，每条命令 byte 长度 + {命令, 参数…}（见 run）。
    public static final void loadLevel(int level) {
        try {
            DataInputStream dis = GameDataTables.open("/bin/event" + level + ".bin");
            int n = dis.readShort();
            dialogTexts = new String[n];
            dialogSigns = new short[n][];
            for (int i = 0; i < n; i++) {
                dialogTexts[i] = dis.readUTF();
                dialogSigns[i] = GameDataTables.readShorts(dis);
            }
            n = dis.readShort();
            triggerData = new byte[n][][];
            eventData = new byte[n][][];
            for (int i = 0; i < n; i++) {
                // Conditions and commands sit in parallel arrays under the same event id.
                triggerData[i] = readCommands(dis);
                eventData[i] = readCommands(dis);
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when the file failed to load.
        event = -1;
        target = null;
    }

    private static byte[][] readCommands(DataInputStream dis) throws Exception {
        byte[][] list = new byte[dis.readShort()][];
        for (int i = 0; i < list.length; i++) {
            list[i] = new byte[dis.readByte()];
            dis.readFully(list[i]);
        }
        return list;
    }

    // 开始事件 id，source 为触发它的角色
    public static final void start(int id, Actor source) {
        if (event >= 0) {
            return;
        }
        // Only conditions of kind 0 are checked; {0, 3, 1} requires switch 3 to equal 1, otherwise
        // the start is ignored.
        for (int i = 0; i < triggerData[id].length; i++) {
            byte[] c = triggerData[id][i];
            if (c[0] == 0 && switchStates[c[1]] != c[2]) {
                return;
            }
        }
        event = id;
        step = 0;
        // Kept for commands 6 and 9, which act on the trigger.
        PlayerProgress.source = source;
        GameCanvas.changeScreen(16);
    }

    // 在事件画面（16）逐条执行命令，直到某条命令换了画面；结束后回到游戏
    public static final void update() {
        busy = true;
        // Commands that keep screen 16, such as 2, 4, 6, 7, 10, 12 and 14, run several per call.
        while (event >= 0 && GameCanvas.screen == 16) {
            if (step >= eventData[event].length) {
                event = -1;
                break;
            }
            run(eventData[event][step++]);
        }
        // An event that ended without changing the screen goes back to play; commands 8 and 11
        // clear the event but have already switched screens.
        if (event < 0 && GameCanvas.screen == 16) {
            GameCanvas.changeScreen(4);
        }
    }

    // 命令：0 对话 {类型, 角色, 文字, 头像动作}，1 选择 {选择号}，2 若选择结果不等则跳过 {选择号, 值, 条数}，
    // 3 角色离场 {角色}，4 改图块 {层, 列, 行, 图块, 行数}，5 镜头移到 {列, 行}，6 触发者用完，
    // 7 得到道具 {道具, 数量}，8 换关 {关, 列, 行, 朝向}，9 剧情房间 {房间}，10 倒计时 {秒}，11 通关，
    // 12 开关 {开关号, 值}，13 镜头回到主角，14 停止倒计时，15 角色动作 {角色, 动作}，16 角色入场 {角色}
    private static void run(byte[] c) {
        switch (c[0]) {
            case 0:
                GameCanvas.dialogType = c[1];
                GameCanvas.dialogIndex = c[2];
                GameCanvas.dialogTextIndex = c[3];
                GameCanvas.portraitAction = c[4];
                GameCanvas.changeScreen(15);
                break;
            case 1:
                GameCanvas.talkIndex = c[1];
                GameCanvas.changeScreen(18);
                break;
            case 2:
                if (GameDataTables.talkResults[c[1]] != c[2]) {
                    // step already points past this command, so a count of 2 skips the next two.
                    step += c[3];
                }
                break;
            case 3:
                walk(c[1], true);
                break;
            case 4:
                // Changes c[5] rows starting at row c[3] in column c[2].
                for (int row = c[3]; row < c[3] + c[5]; row++) {
                    GameCanvas.map.tileLayer.setTile(c[1], c[2], row, c[4]);
                    // The key packs the column above the row: column 5, row 7 gives 20487.
                    GameCanvas.storeState(1, GameCanvas.levelId, c[2] << 12 | row, new short[]{c[1], c[4]});
                }
                break;
            case 5:
                // Tile units are turned into pixels.
                pan(c[1] * MapResourceCache.TILE, c[2] * MapResourceCache.TILE);
                break;
            case 6:
                source.setActive(false);
                break;
            case 7:
                // current follows the newest item so currentItem shows it first.
                itemCounts[c[1]] += c[2];
                current = c[1];
                break;
            case 8:
                // Cleared before changeLevel so update does not resume it.
                event = -1;
                GameCanvas.changeLevel(c[1], c[2] * MapResourceCache.TILE, c[3] * MapResourceCache.TILE, c[4], false);
                break;
            case 9:
                GameCanvas.levelRoom = c[1];
                GameCanvas.roomActor = source;
                GameCanvas.roomActorIndex = source.dataIndex;
                GameCanvas.roomStep = -1;
                GameCanvas.changeScreen(19);
                break;
            case 10:
                // Seconds to milliseconds.
                GameCanvas.countdownMs = c[1] * 1000;
                GameCanvas.countdownRunning = true;
                break;
            case 11:
                event = -1;
                GameCanvas.changeScreen(28);
                break;
            case 12:
                switchStates[c[1]] = c[2];
                break;
            case 13:
                pan(GameCanvas.player.posX >> 8, GameCanvas.player.posY >> 8);
                break;
            case 14:
                GameCanvas.countdownRunning = false;
                break;
            case 15:
                findActor(c[1]).setAction(c[2]);
                break;
            // Command 16 and any other code walk the actor in.
            default:
                walk(c[1], false);
                break;
        }
    }

    // 角色离场或入场，在游戏画面中走完后回到事件
    private static void walk(int index, boolean leave) {
        target = findActor((short) index);
        target.finished = false;
        target.leaving = leave;
        target.entering = !leave;
        // Only the counter for the chosen direction is set.
        leaveCount = leave ? 1 : 0;
        enterCount = leave ? 0 : 1;
        GameCanvas.changeScreen(4);
    }

    private static void pan(int x, int y) {
        // Stored in fixed-point like actor positions.
        GameCanvas.targetX = x << 8;
        GameCanvas.targetY = y << 8;
        GameCanvas.changeScreen(17);
    }

    // 入场/离场中返回 true，完成后清零计数
    public static final boolean stepEnter() {
        // True while the target walks; with no target it reports done and clears the counter.
        if (target != null && !target.finished) {
            return true;
        }
        enterCount = 0;
        return false;
    }

    public static final boolean stepLeave() {
        if (target != null && !target.finished) {
            return true;
        }
        leaveCount = 0;
        return false;
    }

    // 关卡记录号对应的角色（未生成的强制生成），-1 为无
    public static final Actor findActor(short index) {
        return index < 0 ? null : GameCanvas.getActor(index);
    }

    // 当前道具（有数量的），没有时 -1
    public static final int currentItem() {
        // Kept while it still has a count; otherwise the first item with a count is taken.
        if (current >= 0 && itemCounts[current] > 0) {
            return current;
        }
        for (current = 0; current < itemCounts.length; current++) {
            if (itemCounts[current] > 0) {
                return current;
            }
        }
        current = -1;
        return current;
    }
}

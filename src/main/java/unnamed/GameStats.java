/*
 * Progress is packed into one RMS record: level byte, score int, then four length-prefixed short
 * arrays (player stats, ammo, item counts, switch states). load reads them back in the same order,
 * and the length prefixes let it accept arrays of other sizes. Every failure is caught inside each
 * method.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 存档（RMS）：关卡、积分、主角属性与弹药、道具数量、开关状态。
 */
public final class GameStats {

    public static final void save(String name, int record) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeByte(GameCanvas.levelId);
            dos.writeInt(PlayerActor.score);
            // With no player, an empty stats array is written so the layout stays intact.
            writeShorts(dos, GameCanvas.player == null ? new short[0] : GameCanvas.player.stats);
            writeShorts(dos, PlayerActor.ammo);
            writeShorts(dos, PlayerProgress.itemCounts);
            writeShorts(dos, PlayerProgress.switchStates);
            dos.close();
            byte[] data = bos.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // RMS record ids start at 1, so empty records are added until the id exists:
                // record 3 in an empty store adds records 1 to 3 first.
                while (store.getNumRecords() < record) {
                    store.addRecord(null, 0, 0);
                }
                store.setRecord(record, data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every failure is swallowed, and fields read before a short or broken record stay changed.
     */
    public static final void load(String name, int record) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data;
            try {
                data = store.getRecord(record);
            } finally {
                store.closeRecordStore();
            }
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            GameCanvas.levelId = dis.readByte();
            PlayerActor.score = dis.readInt();
            // The player must exist before its stats array is filled.
            if (GameCanvas.player == null) {
                GameCanvas.player = new PlayerActor();
            }
            readShorts(dis, GameCanvas.player.stats);
            readShorts(dis, PlayerActor.ammo);
            readShorts(dis, PlayerProgress.itemCounts);
            readShorts(dis, PlayerProgress.switchStates);
            dis.close();
        } catch (Exception e) {
            // 没有存档
        }
    }

    public static final boolean hasSave() {
        try {
            // Only the store named CS_GAME is checked, whatever name save and load were given.
            RecordStore store = RecordStore.openRecordStore("CS_GAME", false);
            boolean has = store.getNumRecords() > 0;
            store.closeRecordStore();
            return has;
        } catch (Exception e) {
            return false;
        }
    }

    private static void writeShorts(DataOutputStream dos, short[] values) throws Exception {
        dos.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            dos.writeShort(values[i]);
        }
    }

    private static void readShorts(DataInputStream dis, short[] values) throws Exception {
        // Extra saved values are read and dropped; missing ones leave the array's tail as it was,
        // so 40 saved against 30 slots keeps the first 30.
        int n = dis.readShort();
        for (int i = 0; i < n; i++) {
            short v = dis.readShort();
            if (i < values.length) {
                values[i] = v;
            }
        }
    }
}

/*
 * FileLoader is both an image entry and an animation entry. load walks the whole variable-length
 * file in order, keeping only the requested animation ids and registering each one's image by
 * name. loadImages reads the pixels later. unload frees an animation and frees its image only when
 * no other loaded animation still uses it.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * 动画资源：一张图片（images 表的项）或一套动画（animations 表的项）。
 * /bin/animation.bin：图片数，每张图片名 UTF；动画数，每套动画：图片号 short，
 *   帧数 short，每帧 {x, y, w, h, 锚点 x, 锚点 y} 六个 short，
 *   动作数 short，每个动作：循环 byte，长度 short，每步 {帧号, 帧长} 两个 byte。
 */
public final class FileLoader {
    public String name;
    public Image image;
    public FileLoader sheet;
    public short[][] frames;
    public byte[] loops;
    public byte[][] actions;

    // 读出 ids 中的动画及其图片
    public static final void load(String path, int[] ids, FileLoader[] animations, FileLoader[] images) {
        try {
            DataInputStream dis = GameDataTables.open(path);
            String[] names = new String[dis.readShort()];
            for (int i = 0; i < names.length; i++) {
                names[i] = dis.readUTF();
            }
            int count = dis.readShort();
            for (int a = 0; a < count; a++) {
                FileLoader anim = new FileLoader();
                int imageId = dis.readShort();
                anim.frames = new short[dis.readShort()][6];
                for (int f = 0; f < anim.frames.length; f++) {
                    for (int k = 0; k < 6; k++) {
                        anim.frames[f][k] = dis.readShort();
                    }
                }
                int actionCount = dis.readShort();
                anim.loops = new byte[actionCount];
                anim.actions = new byte[actionCount][];
                for (int k = 0; k < actionCount; k++) {
                    anim.loops[k] = dis.readByte();
                    // The stored length counts steps of two bytes each: length 5 reads 10 bytes.
                    anim.actions[k] = new byte[dis.readShort() * 2];
                    dis.readFully(anim.actions[k]);
                }
                // An already loaded animation is kept and the freshly parsed copy is dropped.
                if (contains(ids, a) && animations[a] == null) {
                    // Image entries are created once and shared by every animation on that sheet.
                    if (images[imageId] == null) {
                        images[imageId] = new FileLoader();
                        images[imageId].name = names[imageId];
                    }
                    anim.sheet = images[imageId];
                    animations[a] = anim;
                }
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    // 为已登记而未载入的图片读入 PNG
    public static final void loadImages(FileLoader[] images) {
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null && images[i].image == null) {
                images[i].image = TextBox.loadImage(images[i].name);
            }
        }
    }

    public static final void unload(int[] ids, FileLoader[] animations, FileLoader[] images) {
        for (int i = 0; i < ids.length; i++) {
            if (animations[ids[i]] != null) {
                // The count includes this animation, so 1 means it is the last user; the entry
                // stays in images with image null, so a later loadImages reads it again.
                if (users(animations, animations[ids[i]].sheet) == 1) {
                    animations[ids[i]].sheet.release();
                }
                animations[ids[i]].release();
                animations[ids[i]] = null;
            }
        }
    }

    // 仍使用这张图片的已载入动画数
    private static int users(FileLoader[] animations, FileLoader sheet) {
        int n = 0;
        for (int i = 0; i < animations.length; i++) {
            if (animations[i] != null && animations[i].sheet == sheet) {
                n++;
            }
        }
        return n;
    }

    public static final int[] getLoadList(int level) {
        return GameDataTables.loadLists[level];
    }

    public static final int[] getUnloadList(int level) {
        return GameDataTables.loadLists[level];
    }

    /**
     * Name and sheet link are kept.
     */
    public final void release() {
        image = null;
        frames = null;
        actions = null;
    }
}

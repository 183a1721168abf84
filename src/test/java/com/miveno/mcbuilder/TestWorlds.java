package com.miveno.mcbuilder;

import android.os.Environment;

import org.iq80.leveldb.CompressionType;
import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;
import org.jnbt.ByteArrayTag;
import org.jnbt.CompoundTag;
import org.jnbt.FloatTag;
import org.jnbt.IntTag;
import org.jnbt.ListTag;
import org.jnbt.NBTOutputStream;
import org.jnbt.ShortTag;
import org.jnbt.StringTag;
import org.jnbt.Tag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Small worlds under <external storage>/games/com.mojang/minecraftWorlds: stone ground with
 * grass (id 2) at y 63 in the chunks asked for, and schematic files.
 */
class TestWorlds {

    static File worlds() {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
    }

    /**
     * World "name" with the player's feet at (x, y, z) in dimension dim and ground in the chunks
     * given as cx, cz pairs: LegacyTerrain records, or subchunks 0 to 3 with light arrays when
     * subchunks is set. Tables are raw deflate when raw is set, else zlib. Returns "<world>/db/".
     */
    static String world(String name, boolean subchunks, boolean raw, int dim, float x, float y, float z,
                        int... chunks) throws IOException {
        File dir = new File(worlds(), name);
        File dbDir = new File(dir, "db");
        dbDir.mkdirs();
        write(new File(dir, "levelname.txt"), name.getBytes("UTF-8"));
        Map<String, Tag> level = new HashMap<>();
        level.put("LevelName", new StringTag("LevelName", name));
        byte[] nbt = nbt(new CompoundTag("", level), true);
        ByteBuffer dat = ByteBuffer.allocate(8 + nbt.length).order(ByteOrder.LITTLE_ENDIAN);
        dat.putInt(8).putInt(nbt.length).put(nbt);
        write(new File(dir, "level.dat"), dat.array());

        Map<String, Tag> player = new HashMap<>();
        player.put("Pos", new ListTag<>("Pos", FloatTag.class, Arrays.asList(
                new FloatTag("", x), new FloatTag("", y + 1.62f), new FloatTag("", z))));
        player.put("DimensionId", new IntTag("DimensionId", dim));
        Options options = new Options().createIfMissing(true)
                .compressionType(raw ? CompressionType.ZLIB_RAW : CompressionType.ZLIB);
        // Opened twice so that the second open moves the records from the log into a table.
        for (int pass = 0; pass < 2; pass++) {
            DB db = Iq80DBFactory.factory.open(dbDir, options);
            if (pass == 0) {
                db.put("~local_player".getBytes("UTF-8"), nbt(new CompoundTag("", player), true));
                for (int i = 0; i < chunks.length; i += 2) {
                    if (subchunks) {
                        for (int s = 0; s < 4; s++) {
                            db.put(key(chunks[i], chunks[i + 1], dim, 47, s), ground(4096, 16, s * 16, 1 + 4096 + 4096));
                        }
                    } else {
                        db.put(key(chunks[i], chunks[i + 1], dim, 48, 0), ground(32768, 128, 0, 83200));
                    }
                }
            }
            db.close();
        }
        return dbDir + "/";
    }

    /** {id, data} of an overworld block, or null where the world holds no such record. */
    static int[] block(String db, int x, int y, int z) throws IOException {
        DB d = Iq80DBFactory.factory.open(new File(db), new Options().createIfMissing(false));
        try {
            byte[] legacy = d.get(key(x >> 4, z >> 4, 0, 48, 0));
            if (legacy != null) {
                int i = ((x & 15) << 11) | ((z & 15) << 7) | y;
                return new int[]{legacy[i] & 0xFF, (legacy[32768 + (i >> 1)] >> ((i & 1) * 4)) & 15};
            }
            byte[] sub = d.get(key(x >> 4, z >> 4, 0, 47, y >> 4));
            if (sub == null) return null;
            int i = ((x & 15) << 8) | ((z & 15) << 4) | (y & 15);
            return new int[]{sub[1 + i] & 0xFF, (sub[1 + 4096 + (i >> 1)] >> ((i & 1) * 4)) & 15};
        } finally {
            d.close();
        }
    }

    /** A gzipped schematic; block i = (y * length + z) * width + x has id ids[i] and data i % 16. */
    static File schematic(File file, int width, int height, int length, byte[] ids) throws IOException {
        byte[] data = new byte[ids.length];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 16);
        Map<String, Tag> s = new HashMap<>();
        s.put("Width", new ShortTag("Width", (short) width));
        s.put("Height", new ShortTag("Height", (short) height));
        s.put("Length", new ShortTag("Length", (short) length));
        s.put("Materials", new StringTag("Materials", "Alpha"));
        s.put("Blocks", new ByteArrayTag("Blocks", ids));
        s.put("Data", new ByteArrayTag("Data", data));
        file.getParentFile().mkdirs();
        OutputStream out = new GZIPOutputStream(new FileOutputStream(file));
        out.write(nbt(new CompoundTag("Schematic", s), false));
        out.close();
        return file;
    }

    private static byte[] key(int cx, int cz, int dim, int tag, int sub) {
        ByteBuffer b = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(cx).putInt(cz);
        if (dim != 0) b.putInt(dim);
        b.put((byte) tag);
        if (tag == 47) b.put((byte) sub);
        return Arrays.copyOf(b.array(), b.position());
    }

    // Ids at (x * 16 + z) * column + y, stone below world height 63 and grass at 63.
    private static byte[] ground(int ids, int column, int base, int size) {
        byte[] record = new byte[size];
        int offset = size == 83200 ? 0 : 1;
        for (int i = 0; i < ids; i++) {
            int y = base + i % column;
            record[offset + i] = (byte) (y < 63 ? 1 : y == 63 ? 2 : 0);
        }
        return record;
    }

    private static byte[] nbt(Tag tag, boolean littleEndian) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NBTOutputStream out = new NBTOutputStream(bytes, littleEndian);
        out.writeTag(tag);
        out.close();
        return bytes.toByteArray();
    }

    private static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }
}

package com.miveno.mcbuilder;

import android.content.Context;

import org.iq80.leveldb.CompressionType;
import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;
import org.jnbt.ByteArrayTag;
import org.jnbt.CompoundTag;
import org.jnbt.FloatTag;
import org.jnbt.IntTag;
import org.jnbt.ListTag;
import org.jnbt.NBTInputStream;
import org.jnbt.ShortTag;
import org.jnbt.Tag;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Reads and edits a world's LevelDB: the local player, the chunks around the player and the
 * blocks of a schematic. Every public call opens the db, works and closes it again, so that
 * backups and the game always see whole files.
 */
public class Builder {

    public enum EnumFacing {DOWN, UP, NONE}

    private static final byte SUBCHUNK_PREFIX = 47;
    private static final byte LEGACY_TERRAIN = 48;

    public Point_Coords player_coords = new Point_Coords();
    public EnumFacing rotation_state = EnumFacing.NONE;
    public boolean player_in_mcpe_ex = false;
    public boolean player_in_nether_ex = false;
    public boolean newversion = false;

    private String mDbDir;
    private Context mContext;
    // 0 in the overworld, whose chunk keys carry no dimension.
    private int dimension = 0;
    private byte[] map = new byte[112 * 112];

    public Builder(String dbDir, Context context) {
        mDbDir = dbDir;
        mContext = context;
    }

    /**
     * Reads the local player and the 7 x 7 chunks around the player's chunk. A world that can't
     * be opened (the running game holds its lock) or has no local player sets player_in_mcpe_ex.
     */
    public void check_chunks() {
        DB db;
        try {
            db = open_db();
        } catch (Exception e) {
            player_in_mcpe_ex = true;
            return;
        }
        try {
            byte[] raw = db.get("~local_player".getBytes("UTF-8"));
            if (raw == null) {
                player_in_mcpe_ex = true;
                return;
            }
            read_player(raw);
            read_map(db);
        } catch (Exception e) {
            player_in_mcpe_ex = true;
        } finally {
            close(db);
        }
    }

    /**
     * 112 x 112 ids of the topmost block that isn't air, row by z then x, with the player's chunk
     * at cells 48..63 each way; 0 where the world holds no chunk. Filled by check_chunks.
     */
    public byte[] minimap() {
        return map;
    }

    /**
     * {Width, Height, Length} of a gzipped .schematic file; {0, 0, 0} when it can't be read.
     */
    public int[] get_size(String path) {
        try {
            Map<String, Tag> s = read_schematic(new FileInputStream(path));
            return new int[]{short_value(s, "Width"), short_value(s, "Height"), short_value(s, "Length")};
        } catch (Exception e) {
            fail("can't read " + path, e);
            return new int[3];
        }
    }

    public void build_house(String assetName, Point_Coords coords) throws Exception {
        try {
            build(mContext.getAssets().open(assetName), coords);
        } catch (Exception e) {
            throw fail("can't build " + assetName, e);
        }
    }

    public void build_house1(String path, Point_Coords coords) throws Exception {
        try {
            build(new FileInputStream(path), coords);
        } catch (Exception e) {
            throw fail("can't build " + path, e);
        }
    }

    private void read_player(byte[] raw) throws IOException {
        NBTInputStream nbt = new NBTInputStream(new ByteArrayInputStream(raw), true);
        CompoundTag root = (CompoundTag) nbt.readTag();
        nbt.close();
        List<?> pos = ((ListTag<?>) root.getTag("Pos")).getValue();
        // Pos holds the eye position, 1.62 above the feet.
        Player player = new Player();
        player.setLocation(new Vector3f(((FloatTag) pos.get(0)).getValue(),
                ((FloatTag) pos.get(1)).getValue() - 1.62f, ((FloatTag) pos.get(2)).getValue()));
        Vector3f feet = player.getLocation();
        // The small margin keeps float rounding of the eye height from dropping a block.
        player_coords = new Point_Coords((int) Math.floor(feet.x), (int) Math.floor(feet.z),
                (int) Math.floor(feet.y + 0.001f));
        dimension = ((IntTag) root.getTag("DimensionId")).getValue();
        player_in_nether_ex = dimension != 0;
    }

    private void read_map(DB db) {
        int pcx = player_coords.xx >> 4;
        int pcz = player_coords.zz >> 4;
        for (int dz = 0; dz < 7; dz++) {
            for (int dx = 0; dx < 7; dx++) {
                Chunk chunk = load_chunk(db, pcx + dx - 3, pcz + dz - 3);
                if (chunk == null) continue;
                if (chunk.legacy == null) newversion = true;
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        map[(dz * 16 + z) * 112 + dx * 16 + x] = chunk.top(x, z);
                    }
                }
            }
        }
    }

    /**
     * Writes every block of the schematic, air included, with its lowest corner at coords, turned
     * as rotation_state says. Blocks outside the height of their chunk or in chunks the world
     * doesn't hold are skipped; missing subchunks of held chunks are created.
     */
    private void build(InputStream in, Point_Coords coords) throws IOException {
        Map<String, Tag> s = read_schematic(in);
        int width = short_value(s, "Width");
        int height = short_value(s, "Height");
        int length = short_value(s, "Length");
        byte[] blocks = ((ByteArrayTag) s.get("Blocks")).getValue();
        byte[] data = ((ByteArrayTag) s.get("Data")).getValue();

        DB db = open_db();
        try {
            Map<Long, Chunk> chunks = new HashMap<>();
            for (int y = 0; y < height; y++) {
                for (int z = 0; z < length; z++) {
                    for (int x = 0; x < width; x++) {
                        int tx = x, tz = z;
                        // A quarter turn one way for UP, the other way for DOWN; the footprint
                        // then spans length along x and width along z.
                        if (rotation_state == EnumFacing.UP) {
                            tx = length - 1 - z;
                            tz = x;
                        } else if (rotation_state == EnumFacing.DOWN) {
                            tx = z;
                            tz = width - 1 - x;
                        }
                        int wx = coords.xx + tx, wy = coords.yy + y, wz = coords.zz + tz;
                        long k = ((long) (wx >> 4) << 32) | ((wz >> 4) & 0xFFFFFFFFL);
                        if (!chunks.containsKey(k)) chunks.put(k, load_chunk(db, wx >> 4, wz >> 4));
                        Chunk chunk = chunks.get(k);
                        if (chunk == null || wy < 0 || wy >= chunk.height()) continue;
                        int i = (y * length + z) * width + x;
                        chunk.set(wx & 15, wy, wz & 15, blocks[i], data[i]);
                    }
                }
            }
            for (Chunk chunk : chunks.values()) {
                if (chunk != null) chunk.save(db);
            }
        } finally {
            close(db);
        }
    }

    private DB open_db() throws IOException {
        Options options = new Options().createIfMissing(false).compressionType(CompressionType.ZLIB);
        return Iq80DBFactory.factory.open(new File(mDbDir), options);
    }

    private static void close(DB db) {
        try {
            db.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static Map<String, Tag> read_schematic(InputStream in) throws IOException {
        NBTInputStream nbt = new NBTInputStream(new GZIPInputStream(in));
        try {
            return ((CompoundTag) nbt.readTag()).getValue();
        } finally {
            nbt.close();
        }
    }

    private static int short_value(Map<String, Tag> s, String name) {
        return ((ShortTag) s.get(name)).getValue();
    }

    private Exception fail(String what, Exception e) {
        String message = "Builder_error: " + what + ": " + e;
        mContext.getSharedPreferences("error_code", Context.MODE_PRIVATE).edit().putString("error_code", message).apply();
        return new Exception(message, e);
    }

    private byte[] key(int cx, int cz, byte tag, int sub) {
        ByteBuffer b = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(cx).putInt(cz);
        if (dimension != 0) b.putInt(dimension);
        b.put(tag);
        if (tag == SUBCHUNK_PREFIX) b.put((byte) sub);
        return Arrays.copyOf(b.array(), b.position());
    }

    /**
     * The chunk in either format, or null when the world holds neither its LegacyTerrain nor any
     * of its subchunks.
     */
    private Chunk load_chunk(DB db, int cx, int cz) {
        Chunk chunk = new Chunk(cx, cz);
        chunk.legacy = db.get(key(cx, cz, LEGACY_TERRAIN, 0));
        boolean held = chunk.legacy != null;
        for (int sub = 0; sub < 16 && chunk.legacy == null; sub++) {
            chunk.subs[sub] = db.get(key(cx, cz, SUBCHUNK_PREFIX, sub));
            held |= chunk.subs[sub] != null;
        }
        return held ? chunk : null;
    }

    /**
     * A LegacyTerrain record (ids at (x << 11) | (z << 7) | y, then data nibbles) or 16
     * subchunks (version byte, ids at (x << 8) | (z << 4) | y, then data nibbles, then light that
     * may be absent).
     */
    private class Chunk {
        final int cx, cz;
        byte[] legacy;
        final byte[][] subs = new byte[16][];
        final boolean[] dirty = new boolean[16];

        Chunk(int cx, int cz) {
            this.cx = cx;
            this.cz = cz;
        }

        int height() {
            return legacy != null ? 128 : 256;
        }

        // Versions 0 and 2 to 7 keep plain id and data arrays.
        boolean plain(byte[] sub) {
            return sub[0] == 0 || (sub[0] >= 2 && sub[0] <= 7);
        }

        byte top(int x, int z) {
            for (int y = height() - 1; y >= 0; y--) {
                byte id;
                if (legacy != null) {
                    id = legacy[(x << 11) | (z << 7) | y];
                } else {
                    byte[] sub = subs[y >> 4];
                    id = sub == null || !plain(sub) ? 0 : sub[1 + ((x << 8) | (z << 4) | (y & 15))];
                }
                if (id != 0) return id;
            }
            return 0;
        }

        void set(int x, int y, int z, byte id, byte value) throws IOException {
            byte[] arr;
            int i, ids, count;
            if (legacy != null) {
                arr = legacy;
                i = (x << 11) | (z << 7) | y;
                ids = 0;
                count = 32768;
                dirty[0] = true;
            } else {
                // A new subchunk is written as version 0 without the light arrays.
                if (subs[y >> 4] == null) subs[y >> 4] = new byte[1 + 4096 + 2048];
                arr = subs[y >> 4];
                if (!plain(arr)) throw new IOException("subchunk version " + arr[0] + " is not supported");
                i = (x << 8) | (z << 4) | (y & 15);
                ids = 1;
                count = 4096;
                dirty[y >> 4] = true;
            }
            arr[ids + i] = id;
            int d = ids + count + (i >> 1);
            // Even indexes use the low nibble.
            arr[d] = (i & 1) == 0 ? (byte) ((arr[d] & 0xF0) | (value & 15))
                    : (byte) ((arr[d] & 0x0F) | ((value & 15) << 4));
        }

        void save(DB db) {
            if (legacy != null) {
                if (dirty[0]) db.put(key(cx, cz, LEGACY_TERRAIN, 0), legacy);
                return;
            }
            for (int sub = 0; sub < 16; sub++) {
                if (dirty[sub]) db.put(key(cx, cz, SUBCHUNK_PREFIX, sub), subs[sub]);
            }
        }
    }
}

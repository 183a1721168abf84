package com.miveno.mcbuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The rules Builder rests on, on small worlds of both formats. */
@RunWith(RobolectricTestRunner.class)
public class BuilderTest {

    Context context = RuntimeEnvironment.getApplication();

    // 2 x 2 x 3 (width, height, length): block i = (y * 3 + z) * 2 + x has id i and data i.
    File small() throws Exception {
        byte[] ids = new byte[12];
        for (int i = 0; i < 12; i++) ids[i] = (byte) i;
        return TestWorlds.schematic(new File(Environment.getExternalStorageDirectory(), "small.schematic"), 2, 2, 3, ids);
    }

    @Test
    public void legacy_world_reads_player_and_minimap_and_builds_below_128() throws Exception {
        String db = TestWorlds.world("old", false, false, 0, 5.5f, 64f, -3.2f, 0, -1, 1, -1);
        Builder b = new Builder(db, context);
        b.check_chunks();
        assertFalse(b.player_in_mcpe_ex || b.player_in_nether_ex || b.newversion);
        assertEquals(5, b.player_coords.xx);
        assertEquals(64, b.player_coords.yy);
        assertEquals(-4, b.player_coords.zz);
        byte[] map = b.minimap();
        assertEquals(112 * 112, map.length);
        assertEquals(2, map[48 * 112 + 48]);
        assertEquals(2, map[63 * 112 + 79]);
        assertEquals(0, map[48 * 112 + 47]);
        assertEquals(0, map[64 * 112 + 48]);

        // plan_0_0: 7 x 5 x 7, cobblestone (4) floor, stone brick (98) walls; z 0..3 lie in a
        // chunk the world doesn't hold, layers 3 and 4 above 127.
        b.build_house("plan_0_0.schematic", new Point_Coords(16, -3, 125));
        assertArrayEquals(new int[]{4, 0}, TestWorlds.block(db, 16, 125, -3));
        assertArrayEquals(new int[]{98, 0}, TestWorlds.block(db, 16, 127, -3));
        assertArrayEquals(new int[]{0, 0}, TestWorlds.block(db, 15, 125, -3));
        assertNull(TestWorlds.block(db, 16, 125, 0));
    }

    @Test
    public void subchunk_world_turns_and_creates_subchunks() throws Exception {
        String db = TestWorlds.world("new", true, true, 0, -0.5f, 64f, 0.5f, -1, 0);
        File small = small();
        Builder b = new Builder(db, context);
        assertArrayEquals(new int[]{2, 2, 3}, b.get_size(small.getPath()));
        b.check_chunks();
        assertTrue(b.newversion);
        assertEquals(-1, b.player_coords.xx);
        assertEquals(64, b.player_coords.yy);
        assertEquals(0, b.player_coords.zz);

        // NONE, into the ground: air included.
        b.build_house1(small.getPath(), new Point_Coords(-16, 0, 62));
        assertArrayEquals(new int[]{0, 0}, TestWorlds.block(db, -16, 62, 0));
        assertArrayEquals(new int[]{1, 1}, TestWorlds.block(db, -15, 62, 0));
        assertArrayEquals(new int[]{2, 2}, TestWorlds.block(db, -16, 62, 1));
        assertArrayEquals(new int[]{6, 6}, TestWorlds.block(db, -16, 63, 0));
        // UP: (x, z) goes to (length - 1 - z, x), into subchunk 6 that is created.
        assertNull(TestWorlds.block(db, -6, 100, 1));
        b.rotation_state = Builder.EnumFacing.UP;
        b.build_house1(small.getPath(), new Point_Coords(-8, 0, 100));
        assertArrayEquals(new int[]{1, 1}, TestWorlds.block(db, -6, 100, 1));
        assertArrayEquals(new int[]{2, 2}, TestWorlds.block(db, -7, 100, 0));
        // DOWN: (x, z) goes to (z, width - 1 - x); the top layer would pass the 256 ceiling.
        b.rotation_state = Builder.EnumFacing.DOWN;
        b.build_house1(small.getPath(), new Point_Coords(-16, 8, 255));
        assertArrayEquals(new int[]{1, 1}, TestWorlds.block(db, -16, 255, 8));
        assertArrayEquals(new int[]{2, 2}, TestWorlds.block(db, -15, 255, 9));

        // Created subchunks (no light arrays) and the world's own (with them) read alike.
        b.check_chunks();
        byte[] map = b.minimap();
        assertEquals(6, map[48 * 112 + 48]);
        assertEquals(7, map[49 * 112 + 58]);
        assertEquals(1, map[56 * 112 + 48]);
        assertEquals(2, map[63 * 112 + 63]);
    }

    @Test
    public void nether_locked_and_failed_worlds() throws Exception {
        String db = TestWorlds.world("nether", true, false, 1, 3f, 40f, 3f, 0, 0);
        Builder b = new Builder(db, context);
        b.check_chunks();
        assertTrue(b.player_in_nether_ex);
        assertFalse(b.player_in_mcpe_ex);
        assertEquals(2, b.minimap()[48 * 112 + 48]);

        // The running game holds the world's lock.
        DB game = Iq80DBFactory.factory.open(new File(db), new Options());
        Builder locked = new Builder(db, context);
        locked.check_chunks();
        game.close();
        assertTrue(locked.player_in_mcpe_ex);

        try {
            b.build_house1("/missing.schematic", b.player_coords);
            fail();
        } catch (Exception e) {
            String error = context.getSharedPreferences("error_code", 0).getString("error_code", "");
            assertTrue(error, error.contains("/missing.schematic"));
        }
    }
}

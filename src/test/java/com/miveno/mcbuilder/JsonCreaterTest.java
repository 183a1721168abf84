/*
 * Runs JsonCreater.create against Robolectric storage, then reads back games/output.json to check
 * the size arrays of two plans.
 */
package com.miveno.mcbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Job 11: JsonCreater.create writes document.json with each plan's size to games/output.json. */
@RunWith(RobolectricTestRunner.class)
public class JsonCreaterTest {

    @Test
    public void create_writes_the_plans_sizes() throws Exception {
        File games = new File(Environment.getExternalStorageDirectory(), "games");
        // The games folder is created first because output.json is written into it; mkdirs
        // returning true also means it did not exist before.
        assertTrue(games.mkdirs());
        assertTrue(new JsonCreater(RuntimeEnvironment.getApplication()).create(11));

        // The file is read whole and parsed as UTF-8 JSON; the pack arrays keep the plan order, so
        // index 1 of pack_0 is plan_0_1.
        JSONObject out = new JSONObject(new String(Files.readAllBytes(new File(games, "output.json").toPath()), "UTF-8"));
        // [length, width, height]: plan_0_1 is 6 wide, 5 high, 5 long; plan_10_0 5, 8, 5.
        assertEquals("[5,6,5]", out.getJSONArray("pack_0").getJSONObject(1).getJSONArray("size").toString());
        assertEquals("[5,5,8]", out.getJSONArray("pack_10").getJSONObject(0).getJSONArray("size").toString());
    }
}

/*
 * Exercises Fragment_Map, the minimap that replaces the place chooser, against worlds written by
 * TestWorlds. Each test opens a pack-10 building, presses build, picks the only world and then
 * swaps in Fragment_Map. It stops the map's drawing loop and gives touches a plain canvas. Tests
 * read the map's fields for the player cell and colours, drive the turn popup, touches and build
 * button, and check the blocks written into the world database. AsyncTasks run inline, so only the
 * results they post wait for idle().
 */
package com.miveno.mcbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

/** Job 9, behind the lite gate: Fragment_Map opened in the place chooser's stead. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    Main_Activity activity;

    @Before
    public void start() {
        // Storage access is granted up front, since the map and build read and write world files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Background AsyncTask work finishes at once on an inline executor; only the posted
        // results wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Pack 10's building at position, "build", the only world: the place chooser. */
    void open_place_chooser(int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Every page the pager holds is checked, and the cell is clicked in each grid whose first
        // building is from pack 10; that page must already be held, as it is right after start
        // with tab 1 selected.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView g = (GridView) pager.getChildAt(i).findViewById(R.id.gridview);
            if (g.getCount() > 0 && ((Building) g.getItemAtPosition(0)).getPack() == 10) {
                g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
            }
        }
        idle();
        activity.findViewById(R.id.frag_pick_btn_1).performClick();
        idle();
        ListView worlds = (ListView) activity.findViewById(R.id.frag_choose_lv);
        // Tapping the world opens the place chooser, which open_map then replaces.
        worlds.performItemClick(worlds.getAdapter().getView(0, null, worlds), 0, 0);
        idle();
    }

    Fragment_Map open_map() {
        // Added under the tag frag_map with a back-stack entry, replacing the place chooser in
        // content_frame.
        Fragment_Map map = new Fragment_Map();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, map, "frag_map").addToBackStack(null).commit();
        idle();
        // Robolectric's surface never becomes valid: stop the drawing loop, and give touches the
        // canvas a device's surface would.
        map.mySurfaceView.onPauseMySurfaceView();
        map.mySurfaceView.surfaceHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas();
            }
        };
        return map;
    }

    void touch(Fragment_Map map, int action, int cell_x, int cell_y) {
        // Cells become pixels by multiplying by rect_size, so cell (60, 50) with a rect_size of 4
        // is pixel (240, 200), the top-left corner of that cell.
        int r = map.rect_size;
        map.mySurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell_x * r, cell_y * r, 0));
    }

    @Test
    public void minimap_turn_and_build() throws Exception {
        String db = TestWorlds.world("map", true, false, 0, 8.5f, 64f, 8.5f, 0, 0);
        // The first pack-10 building: 5 x 8 x 5.
        open_place_chooser(0);
        Fragment_Map map = open_map();

        // The player stands on grass at (8, 8) of chunk 0, cell 48 + 8; no chunk at cell 0.
        assertEquals(56, map.block_x);
        assertEquals(56, map.block_y);
        // colors is a 112-wide grid indexed row * 112 + column, so cell (56, 56) is index 6328.
        assertEquals(Color.rgb(60, 90, 38), map.colors[56 * 112 + 56]);
        assertEquals(Color.rgb(102, 117, 239), map.colors[0]);
        assertEquals(256, map.max_height);

        activity.findViewById(R.id.button_rotate).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // In the turn popup, ib_2 picks a direction, plus raises the build height (here to 65, the
        // level the block checks below use) and save applies both.
        content.findViewById(R.id.ib_2).performClick();
        content.findViewById(R.id.plus).performClick();
        content.findViewById(R.id.save).performClick();
        idle();
        assertEquals(Builder.EnumFacing.UP, map.builder.rotation_state);
        assertEquals(65, map.height_tmp);

        // Drag the box's centre to cell (60, 50): its corner moves from (56, 56) to (58, 48), so the
        // building goes 2 blocks east and 8 north of the player.
        touch(map, MotionEvent.ACTION_MOVE, 60, 50);
        // Nothing is at the target before building, so any id found there later comes from the
        // build.
        assertNull(TestWorlds.block(db, 14, 65, 0));
        activity.findViewById(R.id.button_build).performClick();
        idle();
        // A successful build replaces the map with the result page.
        assertTrue(current() instanceof Fragment_Result_Page);
        // Turned, the corner block (stone) lands length - 1 blocks further east.
        assertEquals(1, TestWorlds.block(db, 14, 65, 0)[0]);
        // The player's own column at that height stays id 0.
        assertEquals(0, TestWorlds.block(db, 8, 65, 8)[0]);
    }

    @Test
    public void back_key_drops_the_turn_and_a_tap_places_the_building() throws Exception {
        String db = TestWorlds.world("tap", false, false, 0, 8.5f, 64f, 8.5f, 0, 0);
        // The second pack-10 building: 5 wide, 6 long, its first row air, then cobblestone.
        open_place_chooser(1);
        Fragment_Map map = open_map();

        activity.findViewById(R.id.button_rotate).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.findViewById(R.id.ib_2).performClick();
        // Back while the turn popup is open must only close the popup: the map stays, the picked
        // direction is still marked in rot_state, but the builder's rotation is left at NONE.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(current() == map);
        assertTrue(map.rot_state[1]);
        assertEquals(Builder.EnumFacing.NONE, map.builder.rotation_state);

        // A tap at cell (60, 60) puts the corner at (58, 57): 2 blocks east and 1 south.
        touch(map, MotionEvent.ACTION_DOWN, 60, 60);
        touch(map, MotionEvent.ACTION_UP, 60, 60);
        activity.findViewById(R.id.button_build).performClick();
        idle();
        assertTrue(current() instanceof Fragment_Result_Page);
        // The corner sits at x 10, z 9 from the player's (8, 8); the first row is air, so
        // cobblestone (id 4) starts at z 10, and x 8, just west of the footprint, stays 0.
        assertEquals(4, TestWorlds.block(db, 10, 64, 10)[0]);
        assertEquals(0, TestWorlds.block(db, 8, 64, 9)[0]);
    }

    @Test
    public void player_west_and_north_on_a_chunk_corner() throws Exception {
        TestWorlds.world("corner", false, false, 0, -15.5f, 64f, -31.5f, -1, -2);
        open_place_chooser(0);
        Fragment_Map map = open_map();
        // Block -16 is the first of chunk -1, block -32 the first of chunk -2: cell 48 each way.
        assertEquals(48, map.block_x);
        assertEquals(48, map.block_y);
        assertEquals(Color.rgb(60, 90, 38), map.colors[48 * 112 + 48]);
    }

    @Test
    public void screen_left_before_the_map_loads() throws Exception {
        TestWorlds.world("gone", false, false, 0, 8.5f, 64f, 8.5f, 0, 0);
        open_place_chooser(0);
        Fragment_Map map = new Fragment_Map();
        // commitNow adds the map at once and without a back-stack entry, so removing it right away
        // happens before idle() delivers the map task's result; the drawing thread must then never
        // start.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, map).commitNow();
        // The map task's result is still queued.
        activity.getSupportFragmentManager().beginTransaction().remove(map).commitNow();
        idle();
        assertNull(map.mySurfaceView.thread);
    }

    @Test
    public void failed_build_shows_the_error_and_a_retry_builds() throws Exception {
        String db = TestWorlds.world("retry", false, false, 0, 8.5f, 64f, 8.5f, 0, 0);
        File plan = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/Schematic/block.schematic");
        open_place_chooser(0);
        // As Fragment_Choose_Schematic leaves them, with the picked file gone since.
        activity.getSharedPreferences("flag", 0).edit().putString("flag", "1").commit();
        activity.getSharedPreferences("schematic_dir", 0).edit().putString("schematic_dir", plan.getPath()).commit();
        Fragment_Map map = open_map();
        activity.findViewById(R.id.button_build).performClick();
        idle();
        // A failed build keeps the map on screen and reports through a dialog whose message starts
        // with Builder_error.
        assertTrue(current() == map);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString().startsWith("Builder_error"));
        // Cancelling the dialog must leave the map ready for another try.
        error.cancel();
        idle();

        // Writes a 1 x 1 x 1 plan holding block id 1 at that path; the retry then places it at the
        // player's block (8, 64, 8).
        TestWorlds.schematic(plan, 1, 1, 1, new byte[]{1});
        activity.findViewById(R.id.button_build).performClick();
        idle();
        assertTrue(current() instanceof Fragment_Result_Page);
        assertEquals(1, TestWorlds.block(db, 8, 64, 8)[0]);
    }
}

/*
 * Robolectric tests that drive Main_Activity through its pages: choosing a building, choosing a
 * world and a place, building, the result page and recovery. Each test first writes small LevelDB
 * worlds with TestWorlds, then reads blocks back from the same db to check what the app wrote.
 * AsyncTasks run inline and the main looper is idled after each step, so one click followed by
 * idle() finishes a whole build and its posted UI work. Some tests keep a second handle on a
 * world's db open while the app needs it, and expect an error dialog.
 */
package com.miveno.mcbuilder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nononsenseapps.filepicker.FilePickerActivity;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** Jobs 4, 5, 6, 8 and 10: the world and place choosers, building, the result page, recovery. */
@RunWith(RobolectricTestRunner.class)
public class WorldTest {

    /**
     * Built afresh by start() before each test.
     */
    Main_Activity activity;

    @Before
    public void start() {
        // Granted before the activity is built, so the permission is already held when its setup
        // runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTasks do their background work at once, on the thread that starts them.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // setup() takes the activity through create, start and resume; the idle after it runs
        // whatever those steps posted.
        activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        idle();
    }

    static void idle() {
        // Runs every task queued on the paused main looper, including fragment transactions and
        // AsyncTask results, before the next assertion.
        shadowOf(getMainLooper()).idle();
    }

    Fragment current() {
        // The page in content_frame; click and text look up their views here, so they act on
        // whatever page the last step left.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    void click(int id) {
        current().getView().findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) current().getView().findViewById(id)).getText().toString();
    }

    /** The first building of the open tab (pack 10), then its "build" button. */
    void open_world_chooser() {
        // Only pages the ViewPager has already created are searched, since the loop walks its
        // children rather than its adapter.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView g = (GridView) pager.getChildAt(i).findViewById(R.id.gridview);
            if (g.getCount() > 0 && ((Building) g.getItemAtPosition(0)).getPack() == 10) {
                // The item view comes fresh from the adapter because the grid has not been laid
                // out; break stops at the first matching page.
                g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
                break;
            }
        }
        idle();
        click(R.id.frag_pick_btn_1);
    }

    ListView worlds() {
        return (ListView) current().getView().findViewById(R.id.frag_choose_lv);
    }

    void pick_world(int position) {
        ListView lv = worlds();
        // Same pattern as the grid: a new item view from the adapter, with the position also
        // passed as the id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        idle();
    }

    @Test
    public void newest_world_first_then_place_build_result_page_and_undo() throws Exception {
        TestWorlds.world("older", false, false, 0, 1.5f, 64f, 1.5f, 0, 0);
        // The older world's ground is legacy terrain in chunk (0, 0); the newer one's is subchunks
        // in chunk (1, -1), which covers x 16 to 31 and z -16 to -1.
        String newer = TestWorlds.world("newer", true, false, 0, 20.5f, 70f, -5.5f, 1, -1);
        long now = System.currentTimeMillis();
        // Two days against one hour makes "newer" the most recent by level.dat time, although it
        // was created second.
        new File(TestWorlds.worlds(), "older/level.dat").setLastModified(now - 2 * 86400000L);
        new File(TestWorlds.worlds(), "newer/level.dat").setLastModified(now - 3600000L);
        open_world_chooser();
        assertEquals(2, worlds().getCount());
        assertEquals("newer", ((Map<?, ?>) worlds().getItemAtPosition(0)).get("name"));
        assertEquals("older", ((Map<?, ?>) worlds().getItemAtPosition(1)).get("name"));

        pick_world(0);
        assertEquals(newer, activity.getSharedPreferences("directory", 0).getString("directory", ""));
        assertTrue(current() instanceof Fragment_Choose_Place);
        // Feet at (20.5, 70, -5.5) show as 20, -6 and 70: z rounds down, and the stored eye height
        // of 71.62 shows as 70.
        assertEquals("20", text(R.id.et1));
        assertEquals("-6", text(R.id.et2));
        assertEquals("70", text(R.id.height_txt));
        // 256 here, where the legacy world in the custom test warns above 128.
        assertEquals(256, ((Fragment_Choose_Place) current()).max_height);
        assertEquals(View.INVISIBLE, current().getView().findViewById(R.id.frag_place_tv_4).getVisibility());

        // The building's corner goes at the player's feet, in a subchunk the world lacked.
        assertNull(TestWorlds.block(newer, 20, 70, -6));
        // y 70 lies in subchunk 70 >> 4 = 4, while TestWorlds writes only 0 to 3, so null before
        // and a block after means the build created that record.
        click(R.id.frag_build_start);
        assertTrue(current() instanceof Fragment_Result_Page);
        assertNotNull(TestWorlds.block(newer, 20, 70, -6));

        // In this environment the button answers with the error_mcpe dialog instead of starting
        // anything.
        click(R.id.frag_result_btn_1);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_mcpe),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.dismiss();
        click(R.id.frag_result_btn_4);
        assertEquals("market://details?id=com.miveno.maps.forminecraftpe",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Undo restores the backup taken by the build, so the block is gone again, and the button
        // hides itself.
        click(R.id.frag_result_btn_3);
        assertNull(TestWorlds.block(newer, 20, 70, -6));
        assertEquals(activity.getString(R.string.recovery_3), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, current().getView().findViewById(R.id.frag_result_btn_3).getVisibility());

        click(R.id.frag_result_btn_2);
        assertTrue(current() instanceof Fragment_All_Buildings);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void world_held_by_the_running_game_shows_the_error_and_goes_back() throws Exception {
        // Subchunk world with its ground in chunk (0, 0).
        String db = TestWorlds.world("running", true, false, 0, 1.5f, 64f, 1.5f, 0, 0);
        open_world_chooser();
        // Opened before the pick and closed after it; the idle inside pick_world has already run
        // the app's attempt on the held db.
        DB game = Iq80DBFactory.factory.open(new File(db), new Options());
        pick_world(0);
        game.close();
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_1_d),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(current() instanceof Fragment_Choose_Map);
    }

    @Test
    public void no_world_shows_the_dialog_and_saves_the_picked_folder() throws Exception {
        // No world exists yet, so the chooser opens CustomDialog instead of a list.
        open_world_chooser();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog);
        dialog.findViewById(R.id.btn_do_it).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());

        // The picker answers with its FileProvider's uri, in which the space is escaped.
        File folder = new File(Environment.getExternalStorageDirectory(), "My Worlds");
        // A new folder with a space in its name, so mkdirs must return true.
        assertTrue(folder.mkdirs());
        Uri uri = FileProvider.getUriForFile(activity, "com.miveno.mcbuilder.provider", folder);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        // The saved value is the canonical file path, so the app turned the provider uri, space
        // escape included, back into the folder.
        assertEquals(folder.getCanonicalPath(), activity.getSharedPreferences("custom_path", 0).getString("custom_path", ""));
    }

    @Test
    public void custom_schematic_is_built_through_the_choosers() throws Exception {
        String db = TestWorlds.world("custom", false, false, 0, 8.5f, 64f, 8.5f, 0, 0);
        // One column 70 blocks high, all id 1; with width and length 1, index i is layer y, so its
        // data is y % 16.
        File tall = TestWorlds.schematic(new File(Environment.getExternalStorageDirectory(),
                "games/com.mojang/Schematic/tall.schematic"), 1, 70, 1, filled(70));
        open_world_chooser();
        // As Fragment_Choose_Schematic leaves them.
        activity.getSharedPreferences("flag", 0).edit().putString("flag", "1").commit();
        // With flag "1" and this path, building places the schematic file rather than the chosen
        // pack building.
        activity.getSharedPreferences("schematic_dir", 0).edit().putString("schematic_dir", tall.getPath()).commit();

        pick_world(0);
        // 70 blocks from y 64 pass the 128 ceiling.
        assertEquals(View.VISIBLE, current().getView().findViewById(R.id.frag_place_tv_4).getVisibility());
        click(R.id.frag_build_start);
        assertTrue(current() instanceof Fragment_Result_Page);
        // Layer 0 lands at y 64, above the grass at 63, with data 0; layer 63 lands at y 127 with
        // data 63 % 16 = 15.
        assertArrayEquals(new int[]{1, 0}, TestWorlds.block(db, 8, 64, 8));
        assertArrayEquals(new int[]{1, 15}, TestWorlds.block(db, 8, 127, 8));
    }

    @Test
    public void recovery_restores_the_last_backup() throws Exception {
        String db = TestWorlds.world("rec", false, false, 0, 1.5f, 64f, 1.5f, 0, 0);
        // The same preference the world chooser writes in the first test, so the backup concerns
        // this world.
        activity.getSharedPreferences("directory", 0).edit().putString("directory", db).commit();
        Backup_Support backup = new Backup_Support();
        backup.init(activity);
        backup.create_backup();
        // After the build the block at (0, 64, 0), air in the ground layout, holds id 4.
        new Builder(db, activity).build_house("plan_0_0.schematic", new Point_Coords(0, 0, 64));
        assertEquals(4, TestWorlds.block(db, 0, 64, 0)[0]);

        // The recovery page's first button brings back the backup made before the build, so that
        // block is air again.
        shadowOf(activity).clickMenuItem(R.id.menu_recovery);
        idle();
        click(R.id.frag_rec_btn_1);
        assertArrayEquals(new int[]{0, 0}, TestWorlds.block(db, 0, 64, 0));
        assertEquals(activity.getString(R.string.recovery_3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ship_is_built_at_its_lowered_height() throws Exception {
        String db = TestWorlds.world("sea", false, false, 0, 1.5f, 64f, 1.5f, 0, 0);
        // Pack 5's tab, its first building: sunk 4 blocks, so built from 64 - 4 + 1 = 61.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Moving to page 7 makes the ViewPager create the pack 5 page that the loop searches; the
        // loop has no break and clicks every match.
        pager.setCurrentItem(7);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView g = (GridView) pager.getChildAt(i).findViewById(R.id.gridview);
            if (g.getCount() > 0 && ((Building) g.getItemAtPosition(0)).getPack() == 5) {
                g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
            }
        }
        idle();
        click(R.id.frag_pick_btn_1);
        pick_world(0);
        assertEquals("61", text(R.id.height_txt));
        click(R.id.frag_build_start);
        assertTrue(current() instanceof Fragment_Result_Page);
        // The ship's lowest layer is air at its corner, where stone was.
        assertArrayEquals(new int[]{0, 0}, TestWorlds.block(db, 1, 61, 1));
    }

    @Test
    public void failed_build_shows_the_error_and_a_retry_opens_the_result_page() throws Exception {
        String db = TestWorlds.world("busy", false, false, 0, 1.5f, 64f, 1.5f, 0, 0);
        open_world_chooser();
        pick_world(0);
        // Held only while the build runs, so the first build fails with a dialog whose message
        // starts with Builder_error.
        DB game = Iq80DBFactory.factory.open(new File(db), new Options());
        click(R.id.frag_build_start);
        game.close();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString().startsWith("Builder_error"));
        error.cancel();
        idle();

        // With the handle closed the retry succeeds and puts id 1 at (1, 64, 1), which was air.
        click(R.id.frag_build_start);
        assertTrue(current() instanceof Fragment_Result_Page);
        assertEquals(1, TestWorlds.block(db, 1, 64, 1)[0]);
    }

    @Test
    public void leaving_while_the_build_runs_opens_nothing() throws Exception {
        String db = TestWorlds.world("left", false, false, 0, 1.5f, 64f, 1.5f, 0, 0);
        open_world_chooser();
        pick_world(0);
        // Clicked without idle, so the inline background work runs at once but its result stays
        // queued; the pop then removes the page before idle delivers it.
        current().getView().findViewById(R.id.frag_build_start).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertTrue(current() instanceof Fragment_Choose_Map);
        // The world was still written, though no result page opened.
        assertEquals(1, TestWorlds.block(db, 1, 64, 1)[0]);
    }

    @Test
    public void undo_without_a_readable_backup_leaves_the_worlds() throws Exception {
        String db = TestWorlds.world("kept", false, false, 0, 1.5f, 64f, 1.5f, 0, 0);
        // No build has stored a backup name yet.
        Backup_Support backup = new Backup_Support();
        backup.init(activity);
        assertFalse(backup.undo_changes());
        assertTrue(new File(TestWorlds.worlds(), "kept/level.dat").exists());

        // A backup cut short, as a failed zip leaves it.
        open_world_chooser();
        pick_world(0);
        click(R.id.frag_build_start);
        // The zip the build just wrote for this world; halving it leaves it unreadable.
        File zip = new File(TestWorlds.worlds(), "Backup/kept.zip");
        byte[] whole = Files.readAllBytes(zip.toPath());
        Files.write(zip.toPath(), Arrays.copyOf(whole, whole.length / 2));
        // Undo then fails with the recovery_error toast, and the built block (id 1 at (1, 64, 1))
        // remains.
        click(R.id.frag_result_btn_3);
        assertEquals(activity.getString(R.string.recovery_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, TestWorlds.block(db, 1, 64, 1)[0]);
    }

    /**
     * n ids of 1, used as schematic blocks.
     */
    static byte[] filled(int n) {
        byte[] ids = new byte[n];
        Arrays.fill(ids, (byte) 1);
        return ids;
    }
}

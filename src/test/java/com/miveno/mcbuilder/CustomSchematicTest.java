/*
 * Builds a schematic folder in Robolectric's external storage, opens Fragment_Pro_Pro directly and
 * follows its first button to the schematic list. It then picks one file and checks what the pick
 * leaves behind. The pick must store the file's full path in the schematic_dir preference, set the
 * flag preference to 1 and replace the list with the world chooser tagged voed.
 */
package com.miveno.mcbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

/** Job 10, behind the lite gate: Fragment_Pro_Pro opened directly leads to the schematic list. */
@RunWith(RobolectricTestRunner.class)
public class CustomSchematicTest {

    @Test
    public void pick_a_schematic_then_the_world_chooser() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/Schematic");
        // mkdirs must return true, so the folder must not already exist when the test starts.
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "tower.schematic").createNewFile());
        assertTrue(new File(dir, "tower.v2.schematic").createNewFile());
        // Only the two .schematic files should be listed: notes.txt checks that other extensions
        // are skipped, and tower.v2 checks that only the final .schematic is cut from the shown
        // name.
        assertTrue(new File(dir, "notes.txt").createNewFile());

        Main_Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new Fragment_Pro_Pro()).addToBackStack(null).commit();
        shadowOf(getMainLooper()).idle();
        Fragment pro = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        pro.getView().findViewById(R.id.frag_pro_pro_btn_1).performClick();
        shadowOf(getMainLooper()).idle();

        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(list instanceof Fragment_Choose_Schematic);
        ListView lv = (ListView) list.getView().findViewById(R.id.frag_schematic_lv);
        assertEquals(2, lv.getAdapter().getCount());
        // List order is not fixed, so the row is chosen by name.
        int row = "tower.v2".equals(((Map<?, ?>) lv.getItemAtPosition(0)).get("name")) ? 0 : 1;
        assertEquals("tower.v2", ((Map<?, ?>) lv.getItemAtPosition(row)).get("name"));
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        shadowOf(getMainLooper()).idle();

        // The stored value is the full path of the picked file, not the name shown in the list.
        assertEquals(new File(dir, "tower.v2.schematic").getPath(), activity.getSharedPreferences("schematic_dir", 0).getString("schematic_dir", ""));
        assertEquals("1", activity.getSharedPreferences("flag", 0).getString("flag", ""));
        Fragment chooser = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(chooser instanceof Fragment_Choose_Map);
        assertTrue(chooser == activity.getSupportFragmentManager().findFragmentByTag("voed"));
    }
}

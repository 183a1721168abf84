package com.miveno.mcbuilder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

/** Job 9, behind the lite gate: Fragment_Map opened in the place chooser's stead. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Test
    public void minimap_turn_and_build() throws Exception {
        String db = TestWorlds.world("map", true, false, 0, 8.5f, 64f, 8.5f, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Main_Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // The first pack-10 building (5 x 8 x 5), "build", the only world: the place chooser.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView g = (GridView) pager.getChildAt(i).findViewById(R.id.gridview);
            if (g.getCount() > 0 && ((Building) g.getItemAtPosition(0)).getPack() == 10) {
                g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
            }
        }
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.frag_pick_btn_1).performClick();
        shadowOf(getMainLooper()).idle();
        ListView worlds = (ListView) activity.findViewById(R.id.frag_choose_lv);
        worlds.performItemClick(worlds.getAdapter().getView(0, null, worlds), 0, 0);
        shadowOf(getMainLooper()).idle();

        Fragment_Map map = new Fragment_Map();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, map, "frag_map").addToBackStack(null).commit();
        shadowOf(getMainLooper()).idle();
        // Robolectric's surface never becomes valid: stop the drawing loop, and give touches the
        // canvas a device's surface would.
        map.mySurfaceView.onPauseMySurfaceView();
        map.mySurfaceView.surfaceHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas();
            }
        };

        // The player stands on grass at (8, 8) of chunk 0, cell 48 + 8; no chunk at cell 0.
        assertEquals(56, map.block_x);
        assertEquals(56, map.block_y);
        assertEquals(Color.rgb(60, 90, 38), map.colors[56 * 112 + 56]);
        assertEquals(Color.rgb(102, 117, 239), map.colors[0]);
        assertEquals(256, map.max_height);

        activity.findViewById(R.id.button_rotate).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        content.findViewById(R.id.ib_2).performClick();
        content.findViewById(R.id.plus).performClick();
        content.findViewById(R.id.save).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Builder.EnumFacing.UP, map.builder.rotation_state);
        assertEquals(65, map.height_tmp);

        // Drag the box's centre to cell (60, 50): its corner moves from (56, 56) to (58, 48), so the
        // building goes 2 blocks east and 8 north of the player.
        int r = map.rect_size;
        map.mySurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60 * r, 50 * r, 0));
        assertNull(TestWorlds.block(db, 14, 65, 0));
        activity.findViewById(R.id.button_build).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_Result_Page);
        // Turned, the corner block (stone) lands length - 1 blocks further east.
        assertEquals(1, TestWorlds.block(db, 14, 65, 0)[0]);
        assertEquals(0, TestWorlds.block(db, 8, 65, 8)[0]);
    }
}

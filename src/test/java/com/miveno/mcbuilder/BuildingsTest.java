/*
 * Drives the main activity under Robolectric to check the tab strip, the per-pack building grids,
 * a building's detail screen, favourites and the build button. Each test starts from a fresh
 * activity with storage permission granted. Every UI action is followed by idling the main looper,
 * so posted transactions and view updates have run before the next lookup. The helpers map a tab
 * position to its pack, compare a grid's buildings with the asset JSON, and open a detail by
 * tapping a cell. Tests then read the fragment in content_frame to see which screen is showing.
 */
package com.miveno.mcbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.Manifest;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.miveno.mcbuilder.view.SlidingTabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/** Jobs 2 and 3: the buildings list and a building's detail. */
@RunWith(RobolectricTestRunner.class)
public class BuildingsTest {

    Main_Activity activity;

    @Before
    public void start() {
        // Granted before setup, so the activity starts as it would once storage access has been
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        // Runs whatever setup posted to the main looper before any test looks up views.
        shadowOf(getMainLooper()).idle();
    }

    ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.viewpager);
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the tab at position and returns its grid, told from the neighbours the pager keeps by its buildings. */
    GridView grid(int position) {
        ((ViewGroup) ((SlidingTabLayout) activity.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(position).performClick();
        // The click only switches the pager; idling lets it lay out the chosen page and its
        // neighbours.
        shadowOf(getMainLooper()).idle();
        // The pager holds several page views at once in no fixed child order, so the wanted one is
        // found by its contents: tab 0 holds only favourites, tab 1 holds pack 10, and tab n from
        // 2 on holds pack n - 2, so tab 5 gives pack 3.
        for (int i = 0; i < pager().getChildCount(); i++) {
            GridView g = (GridView) pager().getChildAt(i).findViewById(R.id.gridview);
            // An empty grid is never returned, so asking for tab 0 with no favourites saved yields
            // null.
            if (g.getCount() == 0) continue;
            Building b = (Building) g.getItemAtPosition(0);
            boolean all_fav = true;
            for (int j = 0; j < g.getCount(); j++) all_fav &= ((Building) g.getItemAtPosition(j)).getFavourite();
            if (position == 0 ? all_fav : b.getPack() == (position == 1 ? 10 : position - 2)) return g;
        }
        return null;
    }

    /**
     * Reads the whole asset as one token (the \A delimiter) and returns the sorted ids of its
     * pack_N array, so the order in the file does not matter.
     */
    List<String> json_ids(int pack) throws Exception {
        InputStream in = activity.getAssets().open("document.json");
        JSONArray arr = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("pack_" + pack);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) ids.add(arr.getJSONObject(i).getString("id"));
        Collections.sort(ids);
        return ids;
    }

    /**
     * Builds a pack_position key for each cell and sorts the keys; equality with json_ids
     * therefore requires the JSON ids to use the same form, such as 10_3.
     */
    List<String> grid_ids(GridView g) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < g.getCount(); i++) {
            Building b = (Building) g.getItemAtPosition(i);
            ids.add(b.getPack() + "_" + b.getPosition());
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * The view passed is a freshly made cell, and item serves as both position and id.
     */
    void open(int position, int item) {
        GridView g = grid(position);
        g.performItemClick(g.getAdapter().getView(item, null, g), item, item);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * current() must already be the detail screen, whose frag_pick_btn_1 is the build button.
     */
    void build() {
        current().getView().findViewById(R.id.frag_pick_btn_1).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tabs_follow_the_pager() {
        ViewGroup strip = (ViewGroup) ((SlidingTabLayout) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // One tab per pager page, each titled from the adapter.
        assertEquals(pager().getAdapter().getCount(), strip.getChildCount());
        for (int i = 0; i < strip.getChildCount(); i++)
            assertEquals(pager().getAdapter().getPageTitle(i), ((TextView) strip.getChildAt(i)).getText());
        // At start the selected tab is 1, which by grid's mapping is the pack-10 tab.
        assertTrue(strip.getChildAt(1).isSelected());

        strip.getChildAt(4).performClick();
        assertEquals(4, pager().getCurrentItem());
        // Moving the pager directly must move the selection as well, so the strip follows the
        // pager both ways.
        pager().setCurrentItem(7);
        shadowOf(getMainLooper()).idle();
        assertTrue(strip.getChildAt(7).isSelected());
        assertTrue(!strip.getChildAt(4).isSelected());
    }

    @Test
    public void grids_hold_their_packs_buildings() throws Exception {
        // Pack 10 lives on tab 1 and pack 3 on tab 5, following grid's position mapping.
        assertEquals(json_ids(10), grid_ids(grid(1)));
        GridView g = grid(5);
        assertEquals(json_ids(3), grid_ids(g));
        View cell = g.getAdapter().getView(0, null, g);
        assertEquals(((Building) g.getItemAtPosition(0)).getName(), ((TextView) cell.findViewById(R.id.all_packs_item_tv)).getText().toString());
        // With no favourites saved, the favourite marker on a cell stays hidden.
        assertEquals(View.GONE, cell.findViewById(R.id.all_packs_item_fav).getVisibility());
    }

    @Test
    public void tap_opens_the_detail() {
        // The building is read before opening, so the detail title can be matched against it.
        Building b = (Building) grid(2).getItemAtPosition(1);
        open(2, 1);
        assertTrue(current() instanceof Fragment_Pick_Building);
        assertEquals(b.getName(), ((TextView) current().getView().findViewById(R.id.frag_pick_tv)).getText().toString());
        // The toolbar title switches to the detail heading.
        assertEquals(activity.getString(R.string.build_detail), activity.toolbar_tittle.getText().toString());
    }

    @Test
    public void pack_10_detail_and_favourite() {
        Building b = (Building) grid(1).getItemAtPosition(0);
        open(1, 0);
        // The description string is looked up by a name built from pack and position, so pack 10's
        // building at position 3 reads description_10_3.
        int desc = activity.getResources().getIdentifier("description_10_" + b.getPosition(), "string", activity.getPackageName());
        assertEquals(activity.getString(desc), ((TextView) current().getView().findViewById(R.id.description_txt)).getText().toString());

        current().getView().findViewById(R.id.add_fav_btn).performClick();
        // Favourites are kept in one comma-delimited string of pack-position entries, so this
        // building must appear as ,10-position, with a comma on both sides.
        assertTrue(activity.getSharedPreferences("fav_pack", 0).getString("fav_pack", "").contains(",10-" + b.getPosition() + ","));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();

        GridView favs = grid(0);
        // Only the building just added is in the favourites tab, and its cell shows the marker.
        assertEquals(1, favs.getCount());
        View cell = favs.getAdapter().getView(0, null, favs);
        assertEquals(b.getName(), ((TextView) cell.findViewById(R.id.all_packs_item_tv)).getText().toString());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.all_packs_item_fav).getVisibility());
    }

    @Test
    public void pro_pack_shows_the_offer_and_others_the_world_chooser() {
        open(8, 0); // pack 6
        build();
        // For this pack, build shows a dialog with the pro offer instead of moving on, and the
        // detail screen stays underneath.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(activity.getString(R.string.about_pro_message), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertTrue(current() instanceof Fragment_Pick_Building);
        d.dismiss();

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        open(2, 0); // pack 0
        build();
        // A pack-0 building goes straight to the world chooser, added under the tag voed.
        assertTrue(current() instanceof Fragment_Choose_Map);
        assertTrue(current() == activity.getSupportFragmentManager().findFragmentByTag("voed"));
    }
}

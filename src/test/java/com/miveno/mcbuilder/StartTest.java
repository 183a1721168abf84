/*
 * Checks what Main_Activity puts in content_frame at launch and how SharedPreferences steer that.
 * Each test launches several activities in the same Robolectric application, so preferences
 * written by one launch are seen by the next. That is what carries the second-launch new-app
 * screen and the start_from request, which a launch acts on and resets to 0.
 */
package com.miveno.mcbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the start, its one-shot "start_from" request and the new-app screen on the second launch. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Main_Activity launch() {
        // A fresh activity each call, created, started and resumed, then idled so its start-up
        // transactions have run.
        Main_Activity activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(Main_Activity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String pref(String name) {
        // Yields null when the preference was never written.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, null);
    }

    @Test
    public void firstLaunchShowsBuildingsAndAsksForStorage() {
        Main_Activity activity = launch();
        assertTrue(shown(activity) instanceof Fragment_All_Buildings);
        assertEquals(activity.getString(R.string.ab_buildings), activity.toolbar_tittle.getText().toString());
        // The start screen itself is on the back stack as its only entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Storage permission is not granted here, so the start requests WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void secondLaunchPutsNewAppOnTopOnce() {
        launch();
        // The second launch shows the new-app screen over the buildings list; popping it reveals
        // the list, and a third launch no longer shows it.
        Main_Activity second = launch();
        assertTrue(shown(second) instanceof Fragment_New_App);
        FragmentManager manager = second.getSupportFragmentManager();
        manager.popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(second) instanceof Fragment_All_Buildings);
        assertTrue(shown(launch()) instanceof Fragment_All_Buildings);
    }

    @Test
    public void startFromOpensTheRequestedScreenOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // start_from 1 opens Fragment_Pro, and the value is reset to 0 so the request acts only
        // once.
        context.getSharedPreferences("start_from", Context.MODE_PRIVATE).edit().putString("start_from", "1").commit();
        assertTrue(shown(launch()) instanceof Fragment_Pro);
        assertEquals("0", pref("start_from"));

        context.getSharedPreferences("start_from", Context.MODE_PRIVATE).edit().putString("start_from", "2").commit();
        // start_from 2 opens the world chooser under the tag voed and sets flag to 1, the same
        // flag a schematic pick sets.
        Main_Activity activity = launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("voed") instanceof Fragment_Choose_Map);
        assertEquals("1", pref("flag"));
        assertEquals("0", pref("start_from"));
    }
}

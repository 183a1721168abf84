/*
 * Checks each options-menu action of the main activity: which fragment lands in content_frame, the
 * toolbar title, the intents the store and share actions start, the offline cloud error, and how
 * up and back walk the back stack. Menu items are fed straight to onOptionsItemSelected, and the
 * main looper is idled after each action so transactions have run before current() is read.
 */
package com.miveno.mcbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: the menu's screens and actions, up and back. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    Main_Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    void menu(int id) {
        // The item is built by hand and passed to onOptionsItemSelected, so no menu inflation is
        // involved and only the id matters.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        shadowOf(getMainLooper()).idle();
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    String shown(int id) {
        return ((TextView) current().getView().findViewById(id)).getText().toString();
    }

    void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Returns the intent the button started, or null if none was started; each call takes one
     * intent off the shadow's queue.
     */
    Intent clicked_store(int button) {
        current().getView().findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menu_items_open_their_screens() {
        menu(R.id.menu_pro);
        assertTrue(current() instanceof Fragment_Pro);
        assertEquals(activity.getString(R.string.frag_pro_ab), activity.toolbar_tittle.getText().toString());
        // The store buttons open market: links carrying the app ids.
        assertEquals("market://details?id=com.miveno.mcbuilder", clicked_store(R.id.frag_pro_btn_1).getDataString());

        menu(R.id.menu_new_app);
        assertTrue(current() instanceof Fragment_New_App);
        assertEquals("market://details?id=com.miveno.maps.forminecraftpe", clicked_store(R.id.frag_new_btn_1).getDataString());

        menu(R.id.menu_help);
        assertTrue(current() instanceof Fragment_Help);
        assertEquals(activity.getString(R.string.frag_help_ab), activity.toolbar_tittle.getText().toString());

        menu(R.id.menu_recovery);
        assertTrue(current() instanceof Fragment_Recovery);
        // With nothing to recover, the recovery screen shows its none text.
        assertEquals(activity.getString(R.string.frag_rec_none), shown(R.id.frag_rec_tv_1));

        menu(R.id.menu_about);
        assertTrue(current() instanceof Fragment_About);
        assertEquals(activity.getString(R.string.frag_about_version, BuildConfig.VERSION_NAME), shown(R.id.frag_about_tv_version));
        // Five menu screens on top of the start screen's single entry give six, so each menu
        // action adds one back-stack entry.
        assertEquals(6, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void cloud_offline_shows_the_error() {
        // No active network, so the cloud download cannot succeed.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu(R.id.menu_cloud);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(activity.getString(R.string.download_err), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void share_sends_the_text() {
        menu(R.id.menu_share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(activity.getString(R.string.share_txt), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void up_and_back_pop_and_root_asks_before_exit() {
        menu(R.id.menu_help);
        menu(R.id.menu_about);
        // Up pops one screen, from About back to Help.
        menu(android.R.id.home);
        assertTrue(current() instanceof Fragment_Help);
        back();
        assertTrue(current() instanceof Fragment_All_Buildings);

        // At the root, back asks before leaving, and the activity finishes only on the positive
        // button.
        back();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.main_exit_message), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertTrue(!activity.isFinishing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

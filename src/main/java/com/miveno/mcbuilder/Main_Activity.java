/*
 * Hosts one content frame and swaps fragments into it. onCreate picks the first fragment from the
 * persisted "start_from" code and a launch counter, and stacks an extra fragment when that counter
 * reaches 2. The options menu and back key replace or pop fragments, and a back-stack listener
 * shows the up arrow whenever more than one entry exists. The cloud menu item starts an AsyncTask
 * that reads an asset JSON, queues an image prefetch for each listed entry, and counts successful
 * fetches into a progress dialog. Small SharedPreferences helpers store the codes and flags these
 * flows read and write.
 */
package com.miveno.mcbuilder;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main_Activity extends AppCompatActivity{
    private static final String TAG = Main_Activity.class.getSimpleName();
    AdView mAdView;// Advertising

    public Context context;
    public View shadow_view;
    public TextView toolbar_tittle;
    public Menu menu;
    FragmentManager frgManager;
    public boolean fav_checked = false;

    Fragment mContent;
    CharSequence mTitle;
    /**
     * Scratch slot for the fragment about to be shown; onCreate and onOptionsItemSelected both
     * overwrite it, and it starts out null.
     */
    Fragment fragment = null;
    /**
     * The same Bundle instance is passed to every fragment this activity creates; nothing in this
     * class puts any values into it.
     */
    Bundle args = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         // Only the lite layout is expected to hold R.id.ad_view, so the lookup and loadAd stay
         // inside this branch; in other flavors mAdView stays null.
         if(BuildConfig.FLAVOR.equals("lite")) { //IF FLAVOR LITE should add ADS
             setContentView(R.layout.activity_main);
             mAdView = (AdView) findViewById(R.id.ad_view);
             AdRequest adRequest = new AdRequest.Builder().build();
             mAdView.loadAd(adRequest);

         }else {
             setContentView(R.layout.activity_main_pro);
         }

        // Initializing Toolbar and setting it as the actionbar
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mActionBarToolbar);
        toolbar_tittle = (TextView) findViewById(R.id.main_toolbar_title);
        shadow_view = findViewById(R.id.view);

        // The rating prompt is configured for at least 5 install days, 10 launches and a 2-day
        // remind interval; monitor() runs before the show check so this launch is counted.
        AppRate.with(this)
                .setInstallDays(5)
                .setLaunchTimes(10)
                .setRemindInterval(2)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        // The index of the pressed button is only logged; no other action depends
                        // on it.
                        Log.d(Main_Activity.class.getName(), Integer.toString(which));

                    }
                })
                .monitor();

        AppRate.showRateDialogIfMeetsConditions(this);

        // checkSelfPermission and requestPermissions exist only from API 23, so the @TargetApi(M)
        // checkWritePermission must stay behind this check.
        int version = Build.VERSION.SDK_INT;
        System.out.println("SDK_VERSION " + version);
        if (version >= Build.VERSION_CODES.M) {
            checkWritePermission();
        }

        // Below Lollipop the toolbar gets an opaque dark grey ARGB background; any failure is only
        // printed and startup continues.
        if (version < Build.VERSION_CODES.LOLLIPOP) {
            try { //Setting toolbar background color
                mActionBarToolbar.setBackgroundColor(0xFF222222);
            } catch (Exception ex) {
                System.out.println("Error_toolbar_color ");
            }
        }

        // A code of "1" or "2" redirects only this one launch, because both cases reset start_from
        // to "0". Any other value, including the default "0", goes to the buildings list and bumps
        // the new_app_adv_0 counter, which stops rising at 3.
        String to_start =  get_to_start();

        switch (to_start){
            case "1": fragment = new Fragment_Pro(); save_to_start("0"); break;
            // Besides opening the map chooser, this case stores "1" under the "flag" preference
            // before clearing the start code.
            case "2": fragment = new Fragment_Choose_Map(); save_flag("1"); save_to_start("0"); break;
            default:
                // apply() updates the in-memory preferences at once, so the get_adv() call at the
                // check below already sees the new value. Example: the first default launch moves
                // the counter from 0 to 1, and the second moves it from 1 to 2.
                if (get_adv() < 3)
                    save_adv(get_adv()+1);

                fragment = new Fragment_All_Buildings();
                break;
        }

        // Fragments are added only on a fresh start; after a recreation the FragmentManager
        // restores its own fragments, and only the "mContent" entry is read back from the saved
        // state.
        if (savedInstanceState == null) {
            try {
                // The first fragment is put on the back stack, so the home screen already has a
                // stack count of 1; this is why the listener, the home button and the back key all
                // test for more than 1. The map chooser is the only one given a tag, "voed", so it
                // can be found later by tag.
                fragment.setArguments(args);
                FragmentManager frgManager = getSupportFragmentManager();
                FragmentTransaction transaction = frgManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                        .replace(R.id.content_frame, fragment, fragment instanceof Fragment_Choose_Map ? "voed" : null)
                        .addToBackStack(null);
                transaction.commit();

                // When the counter is exactly 2 (example: the second default launch),
                // Fragment_New_App is stacked above the first fragment and the counter is set to
                // 3, so this happens once. The stack count becomes 2, which makes the up arrow
                // appear.
                if (get_adv() == 2){
                    fragment = new Fragment_New_App();
                    save_adv(3);

                    fragment.setArguments(args);
                    transaction = frgManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right,R.anim.slide_in_left, R.anim.slide_in_right)
                            .replace(R.id.content_frame, fragment)
                            .addToBackStack(null);
                    transaction.commit();
                }


            } catch (Exception e) {
                // Any exception while building the first screen closes the activity instead of
                // leaving an empty frame.
                finish();
            }

        } else {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }


        // With more than one entry, this shows the up button with ic_left and makes the shadow
        // view visible at height 8. At one entry or fewer it hides the up button but leaves the
        // shadow view unchanged.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setHomeButtonEnabled(true);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left);

                        shadow_view.getLayoutParams().height = 8;
                        shadow_view.setVisibility(View.VISIBLE);

                    }
                } else {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setHomeButtonEnabled(false);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            this.menu = menu;
        return true;
    }


    /**
     * Ties the request made in checkWritePermission to the requestCode check in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Returns true and stores "GRANTED" only if the permission is already held. Otherwise it
     * starts the system request and returns false, and the outcome arrives later in
     * onRequestPermissionsResult. onCreate ignores the return value.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkWritePermission() {

        int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean result = false;
        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            save_permissions("GRANTED");
            result = true;

        }
        return result;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        try {
            // Only a reply to this activity's request code with exactly one result is handled: a
            // grant stores "GRANTED", and a denial shows a toast. super is still called for every
            // request code, and any exception is logged rather than thrown.
            if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    save_permissions("GRANTED");
                    Log.i(TAG, "Permissions granted!");
                } else {
                    try {
                        Toast.makeText(this, "WRITE_Denied", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.i(TAG, "Error while making toast");
                    }

                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(TAG, "Error while request permissions");
        }
    }


    AlertDialog.Builder builderInner;

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        switch (mi.getItemId()) {

            // Up pops the stack while more than one entry exists. At the root it swaps in a new
            // buildings list without adding to the back stack, so the stack count does not grow.
            case android.R.id.home:
                FragmentManager frgManager = getSupportFragmentManager();
                if (frgManager.getBackStackEntryCount() > 1) {
                    frgManager.popBackStack();
                }else {
                    fragment = new Fragment_All_Buildings();
                    fragment.setArguments(args);
                    FragmentTransaction transaction = frgManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                            .replace(R.id.content_frame, fragment);
                    transaction.commit();
                }
                break;

        }
        // The second switch handles the remaining items; each fragment case looks up its own tag
        // and skips the transaction when that fragment is already visible, so tapping the same
        // item twice does not stack duplicates.
        frgManager = getSupportFragmentManager();
        switch (mi.getItemId()) {
            case R.id.menu_pro:

                // The lite flavor opens Fragment_Pro under the "frag_pro" tag, and other flavors
                // open Fragment_Pro_Pro under "frag_pro_pro", so each flavor's duplicate check
                // uses its own tag.
                if(BuildConfig.FLAVOR.equals("lite")) {
                if (frgManager.findFragmentByTag("frag_pro") == null || !frgManager.findFragmentByTag("frag_pro").isVisible()) {
                        fragment = new Fragment_Pro();
                        fragment.setArguments(args);
                        frgManager.beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                                .replace(R.id.content_frame, fragment, "frag_pro")
                                .addToBackStack(null)
                                .commit();
                    }

                }else{
                    if (frgManager.findFragmentByTag("frag_pro_pro") == null || !frgManager.findFragmentByTag("frag_pro_pro").isVisible()) {
                        fragment = new Fragment_Pro_Pro();
                        fragment.setArguments(args);
                        frgManager.beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                                .replace(R.id.content_frame, fragment, "frag_pro_pro")
                                .addToBackStack(null)
                                .commit();
                    }

                }
                break;
            case R.id.menu_help:
                if (frgManager.findFragmentByTag("frag_help") == null || !frgManager.findFragmentByTag("frag_help").isVisible()) {
                    fragment = new Fragment_Help();
                    fragment.setArguments(args);
                    frgManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                            .replace(R.id.content_frame, fragment, "frag_help")
                            .addToBackStack(null)
                            .commit();
                }
                break;
            case R.id.menu_new_app:
                if (frgManager.findFragmentByTag("frag_new") == null || !frgManager.findFragmentByTag("frag_new").isVisible()) {
                    fragment = new Fragment_New_App();
                    fragment.setArguments(args);
                    frgManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                            .replace(R.id.content_frame, fragment, "frag_new")
                            .addToBackStack(null)
                            .commit();
                }
                break;
            case R.id.menu_recovery:
                if (frgManager.findFragmentByTag("frag_rec") == null || !frgManager.findFragmentByTag("frag_rec").isVisible()) {
                    fragment = new Fragment_Recovery();
                    fragment.setArguments(args);
                    frgManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                            .replace(R.id.content_frame, fragment, "frag_rec")
                            .addToBackStack(null)
                            .commit();
                }
                break;
            // The download only starts from the positive button and only when isOnline() is true;
            // otherwise an error dialog is shown and no task is created.
            case R.id.menu_cloud:
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
                dlgAlert.setIcon(R.drawable.ic_cloud);
                dlgAlert.setMessage(getString(R.string.cloud_text));
                dlgAlert.setTitle(getString(R.string.cloud_tittle));
                dlgAlert.setCancelable(true);
                dlgAlert.setPositiveButton(getString(R.string.cloud_download),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(isOnline()) {
                                    loader_task loader_task = new loader_task(Main_Activity.this);
                                    loader_task.execute();
                                }else{
                                    // send_error takes the message first and the title second, so
                                    // download_err becomes the body and download_err_2 the title.
                                    send_error(getString(R.string.download_err),getString(R.string.download_err_2));
                                }
                            }
                        });
                dlgAlert.setNegativeButton(getString(R.string.main_exit_n), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlgAlert.create().show();
                break;
            // Hands the share text to any activity that accepts ACTION_SEND with text/plain.
            case R.id.menu_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_txt));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.menu_about:
                if (frgManager.findFragmentByTag("frag_ab") == null || !frgManager.findFragmentByTag("frag_ab").isVisible()) {
                    fragment = new Fragment_About();
                    fragment.setArguments(args);
                    frgManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                            .replace(R.id.content_frame, fragment, "frag_ab")
                            .addToBackStack(null)
                            .commit();
                }
                break;
    }

        // Every item, including home, still falls through to super, and its return value becomes
        // the result.
        return super.onOptionsItemSelected(mi);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so the system never finishes the activity
        // by itself. At the root entry, exiting happens only through the dialog's positive button.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager frgManager = getSupportFragmentManager();
            if (frgManager.getBackStackEntryCount() > 1) {
                frgManager.popBackStack();

            } else {
                builderInner = new AlertDialog.Builder(this);
                builderInner.setMessage(getString(R.string.main_exit_message));
                builderInner.setTitle(getString(R.string.main_exit));
                builderInner.setPositiveButton(getString(R.string.main_exit_y), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Main_Activity.this.finish();
                    }
                });
                builderInner.setNegativeButton(getString(R.string.main_exit_n), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builderInner.show();
            }

        } else {
            result = super.onKeyDown(keyCode, event);
        }


        return result;

    }


    /**
     * super is not called, so the title goes only to the support action bar, and an elevation of
     * 16 is applied each time a title is set.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle);
            getSupportActionBar().setElevation(16);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each preference lives in its own file whose name matches its key. A missing value gives "0",
     * which selects the default case in onCreate.
     */
    String get_to_start() {
        SharedPreferences prefs = getSharedPreferences("start_from", MODE_PRIVATE);
        return prefs.getString("start_from", "0");
    }

    /**
     * A missing counter reads as 0, which counts as a first launch.
     */
    int get_adv() {
        SharedPreferences prefs = getSharedPreferences("new_app_adv_0", MODE_PRIVATE);
        return prefs.getInt("new_app_adv_0", 0);
    }

    public void save_adv(int adv) {
        SharedPreferences prefs = getSharedPreferences("new_app_adv_0", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("new_app_adv_0", adv);
        editor.apply();
    }

    public void save_flag(String flag) {
        SharedPreferences prefs = getSharedPreferences("flag", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("flag", flag);
        editor.apply();
    }

    /**
     * Despite the parameter name, this stores the start code ("0", "1" or "2") that get_to_start
     * reads back.
     */
    public void save_to_start(String directory) {
        SharedPreferences prefs = getSharedPreferences("start_from", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("start_from", directory);
        editor.apply();
    }

    public void save_permissions(String perm) {
        SharedPreferences prefs = getSharedPreferences("permission", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("permission", perm);
        editor.apply();
    }

    /**
     * Makes the root content view focusable in touch mode and requests focus on it, which takes
     * focus away from whichever child view held it.
     */
    public void return_focus(){
        getWindow().getDecorView().findViewById(android.R.id.content).setFocusableInTouchMode(true);
        getWindow().getDecorView().findViewById(android.R.id.content).requestFocus();
    }

    /**
     * Reads the asset document.json into a buffer sized by available(), does a single read and
     * decodes it as UTF-8. It returns null if an IOException occurs.
     */
    public String loadJSONFromAssets() {
        String json = null;
        try {

            InputStream is = this.getAssets().open("document.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * onPreExecute runs on the UI thread and takes a wake lock and builds the dialog.
     * doInBackground only queues Picasso fetches, because fetch() is asynchronous. Picasso then
     * delivers the callbacks on the main thread, where publishProgress leads to onProgressUpdate.
     */
    private class loader_task extends AsyncTask <Void, Integer, String> {
        private Context mContext;
        private PowerManager.WakeLock mWakeLock;
        ProgressDialog pd;
        /**
         * Running count of successful fetches; it is only changed in onProgressUpdate and ranges
         * from 0 up to the dialog max of 708.
         */
        Integer my_value = 0;
        /**
         * Stays empty on success. It becomes "process_fail" if the JSON step throws, or
         * "load_fail" when an image fails on both sources.
         */
        String error = "";

        loader_task(Context context){
            this.mContext = context;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may turn off;
            // onPostExecute releases it.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
            mWakeLock.acquire();

            pd = new ProgressDialog(mContext);
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.setButton(ProgressDialog.BUTTON_NEGATIVE,getString(R.string.main_exit_n), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // cancel(false) does not interrupt a running doInBackground; it only marks the
                    // task as cancelled.
                    loader_task.this.cancel(false);
                    // Picasso cancels fetches by pausing their tag; the second source's fetches
                    // then wait too.
                    Picasso.with(mContext).pauseTag(loader_task.this);
                }
            });
            pd.setCanceledOnTouchOutside(false);
            // The dialog is set up here but shown only on the first progress update, so it never
            // appears if no fetch succeeds.
            pd.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_drawable_style));
            pd.setTitle(mContext.getString(R.string.cloud_downloading));
            pd.setMessage(mContext.getString(R.string.plz_wait));
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMax(708);
            System.out.println("PRE");

        }

        @Override
        protected String doInBackground(Void... params){
            // start fetching every image listed in the assets JSON
            try {

                JSONObject obj = new JSONObject(loadJSONFromAssets());

                // Reads arrays pack_0 through pack_10. A missing key throws, which skips the
                // remaining packs and sets "process_fail". Only the array length is used, never
                // its contents.
                for (int i=0; i < 11; i++){
                    JSONArray jArray = obj.getJSONArray("pack_" + i);
                    for(int j = 0; j < jArray.length();j++) {

                        String img_name;
                        // The pack index is padded to two digits and the entry index to three.
                        // Example: i=3, j=7 gives img_03_007.jpg, and i=10, j=45 gives
                        // img_10_045.jpg. Indexes of 1000 or more are not padded.
                        if(i<10){
                            img_name = "0" + Integer.toString(i);
                        }else{
                            img_name = Integer.toString(i);
                        }

                        String img_number;
                        String tmp = Integer.toString(j);

                        if(tmp.length()==1){
                            img_number = "00" + j;
                        }else if(tmp.length()==2){
                            img_number = "0" + j;
                        }else{
                            img_number = j + "";
                        }

                        String pref = "http://builder-files.example/BUILDER/TEST/";
                        String pref_2 = "https://storage.googleapis.com/builder_files/IMAGES/";
                        // Declared final so the anonymous error callback below can capture it and
                        // retry the same file name on the second source.
                        final String img_url_google = pref_2  + "img_" + img_name + "_" + img_number + ".jpg";


                        // The shared tag lets the dialog's cancel button pause every fetch at
                        // once. The NO_CACHE policies make each fetch go to the network rather
                        // than reuse a cached copy.
                        Picasso.with(mContext)
                                .load(pref + "img_" + img_name + "_" + img_number + ".jpg")
                                .tag(loader_task.this)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .fetch(new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        System.out.println("SUCCESS_");
                                        // Each success on either source adds exactly 1 to the
                                        // counter.
                                        publishProgress(1);
                                    }
                                    @Override
                                    public void onError() {

                                        // fall back to the second image source
                                        Picasso.with(mContext)
                                                .load(img_url_google)
                                                .tag(loader_task.this)
                                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                                .fetch(new com.squareup.picasso.Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        System.out.println("SUCCESS_2");
                                                        publishProgress(1);
                                                    }
                                                    // Both sources failed for this image, so no progress
                                                    // is published and the counter can never reach the
                                                    // dialog max.
                                                    @Override
                                                    public void onError() {
                                                        System.out.println("ERROR_");
                                                        error = "load_fail";
                                                    }
                                });

                            }
                        });
                    }
                }

            } catch (Exception e) {
                System.out.println("ERROR");
                error = "process_fail";
            }
            return error;
        }


        @Override
        protected void onProgressUpdate(Integer... values){
            super.onProgressUpdate(values);
            // The check runs before the increment. Example: the first update sees 0 and shows the
            // dialog, then sets 1. The update that sees 707 dismisses the dialog and then sets
            // 708.
            if (my_value==0) pd.show();
            if (my_value==707) pd.dismiss();
            my_value += values[0];
            pd.setProgress(my_value);

            System.out.println("PROGRESS: " + my_value + "/708");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Releases the lock taken in onPreExecute; a non-empty result is only logged.
            mWakeLock.release();
            if (!result.equals("")) {
                System.out.println("PROGRESS ERROR");
            }

        }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network it returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * The first argument is the dialog body and the second its title; the single OK button only
     * dismisses the dialog.
     */
    void send_error (String error_id, String error_tittle){
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage(error_id);
        dlgAlert.setTitle(error_tittle);
        dlgAlert.setCancelable(true);
        dlgAlert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dlgAlert.create().show();
    }

}

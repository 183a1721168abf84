/*
 * Lets the user choose where and at what height a saved building is placed, then builds it in the
 * background. When the view is created, map_task builds a Builder from the stored directory on a
 * worker thread and scans chunks. It then fills the height and X/Z fields from the player's
 * position and sets the height limit to 128 or 256. Plus/minus taps, and long-press repeats driven
 * by a Handler, edit the height; each change re-checks whether the building still fits below the
 * limit. The start button copies height, coordinates and rotation into the shared Builder and runs
 * build_task, which opens the result page or shows an error.
 */
package com.miveno.mcbuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

public class Fragment_Choose_Place extends Fragment {

    private static final String TAG = "Fragment_Choose_Place";

    /**
     * Assigned only in map_task.doInBackground, so the start button, the checkbox and check_ships
     * all depend on that task having run first.
     */
    public Builder builder;
    /**
     * Working start height, taken from the player's Y, from check_ships, or from the height text
     * when a build starts.
     */
    public int height_tmp;
    Button btnplus, btnminus;
    EditText npx, npz;
    CheckBox cb1;
    TextView edtxt;
    View view;
    TextView warning;
    /**
     * Pack and position of the stored building, read by get_last; both fall back to 0 when the
     * stored object cannot be read. They name the schematic file and index the tables in
     * check_ships.
     */
    Integer mPack, mPosition;
    String schematic;
    int layout;
    /**
     * Written by build_task on its worker thread when the build throws, and read afterwards in
     * onPostExecute on the UI thread.
     */
    boolean custom_error = false;

    build_task build_task;
    map_task map_task;
    Backup_Support backup_support;

    /**
     * Created together with the fragment, so its Runnables run on that thread and may update
     * views.
     */
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Set by a long press and cleared by the button's touch-up or cancel event; RptUpdater keeps
     * rescheduling itself while either flag is true.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    /**
     * The rotation buttons keep exactly one entry true: index 0 becomes DOWN, 2 becomes UP, and 1
     * (the default) becomes NONE.
     */
    public  boolean[]    rot_state       = {false, true, false};

    /**
     * Building height used by the fit warning: size[2] of the stored building, or, when the flag
     * is "1", a placeholder of 1 until map_task reads the schematic size.
     */
    int mHeight;

    /**
     * Milliseconds between repeated steps, so a held button moves the height about 20 blocks per
     * second.
     */
    int REP_DELAY = 50;

    Building building;

    /**
     * Shared by both tasks; each onPreExecute replaces it and the matching onPostExecute dismisses
     * it.
     */
    public ProgressDialog pd;
    /**
     * Upper height bound, raised to 256 by map_task when builder.newversion is true.
     */
    int max_height = 128;

    /**
     * Finds the views, loads the stored building, and attaches every listener. All of them read or
     * write the same fields that the background tasks fill.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = R.layout.fragment_choose_place;
        view = inflater.inflate(layout, container, false);
        warning = (TextView) view.findViewById(R.id.frag_place_tv_4);
        ((Main_Activity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.place_choose));
        edtxt = (TextView) view.findViewById(R.id.height_txt);
        npx = (EditText) view.findViewById(R.id.et1);
        npz = (EditText) view.findViewById(R.id.et2);

        cb1 = (CheckBox) view.findViewById(R.id.switch1);

        npx.setEnabled(false);
        npz.setEnabled(false);
        // The checkbox listener is attached later, so this initial check fires no callback.
        // Checked means the height follows the player's position.
        cb1.setChecked(true);


        // Must run before the schematic name is built, because it sets mPack and mPosition. For
        // example, pack 5 at position 12 gives "plan_5_12.schematic".
        get_last();
        schematic = "plan_" + mPack + "_" + mPosition + ".schematic";
        Log.i(TAG, "schematic_name: " + schematic);
        if (get_flag().equals("1")){
            mHeight = 1;
        } else {
            mHeight = building.getSize()[2];
        }

        RelativeLayout btn_1 = (RelativeLayout) view.findViewById(R.id.frag_build_start);
        RelativeLayout btn_2 = (RelativeLayout) view.findViewById(R.id.frag_build_map);
        btnplus = (Button) view.findViewById(R.id.plus);
        btnminus = (Button) view.findViewById(R.id.minus);

        // Backup_Support gets the activity here, before any build_task can call create_backup.
        backup_support = new Backup_Support();
        backup_support.init(getActivity());

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task is created on every click, because an AsyncTask instance can
                // execute only once.
                build_task = new build_task();
                // The start height is always taken from the text field, so values set by
                // check_ships or by the plus/minus buttons are what gets built.
                height_tmp = Integer.parseInt(edtxt.getText().toString());
                builder.player_coords.yy = (height_tmp);

                String prepx = npx.getText().toString();
                String prepz = npz.getText().toString();

                // An empty field leaves the builder's existing X/Z, which is the player position
                // found by map_task.
                if (!prepx.equals("")) {
                    builder.player_coords.xx = Integer.valueOf(prepx);
                }

                if (!prepz.equals("")) {
                    builder.player_coords.zz = Integer.valueOf(prepz);
                }

                // Maps the single selected rotation button to a facing; the middle button falls
                // through to NONE.
                if (rot_state[0]){
                    builder.rotation_state = Builder.EnumFacing.DOWN;
                } else if (rot_state[2]){
                    builder.rotation_state = Builder.EnumFacing.UP;
                } else {
                    builder.rotation_state = Builder.EnumFacing.NONE;
                }

                build_task.execute();
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ("lite".equals("lite")) {
                    Bundle args = new Bundle();
                    Fragment f2 = new Fragment_Pro();
                    f2.setArguments(args);

                    FragmentManager frgManager = getFragmentManager();
                    frgManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                            .replace(R.id.content_frame, f2)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else {

                    height_tmp = Integer.parseInt(edtxt.getText().toString());
                    Bundle args = new Bundle();
                    Fragment f2 = new Fragment_Map();
                    f2.setArguments(args);

                    FragmentManager frgManager = getFragmentManager();
                    frgManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right)
                            .replace(R.id.content_frame, f2, "frag_map")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }


            }
        });

        cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Re-checking restores the height from the player's Y, and check_ships may
                    // lower it for packs 5 and 8. The warning then tests the room left above
                    // height_tmp. For example, with max 128, height 100 and a building 30 tall, 28
                    // < 30, so the warning shows.
                    if (cb1.isChecked()) {
                        if ("lite".equals("lite")) {
                            edtxt.setText("" + builder.player_coords.yy);
                            check_ships();
                        } else {
                            edtxt.setText("" + builder.player_coords.yy);
                            check_ships();
                            npx.setEnabled(false);
                            npx.setText("" + builder.player_coords.xx, TextView.BufferType.EDITABLE);
                            npz.setEnabled(false);
                            npz.setText("" + builder.player_coords.zz, TextView.BufferType.EDITABLE);

                        }

                        if (max_height - height_tmp < mHeight) {
                            warning.setVisibility(View.VISIBLE);
                        } else {
                            warning.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (!"lite".equals("lite")) {
                            npx.setEnabled(true);
                            npz.setEnabled(true);
                        }
                    }
                }


        });

        btnplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any manual change switches off follow-player mode. Unchecking triggers the
                // checkbox listener with isChecked false.
                if(cb1.isChecked())cb1.setChecked(false);
                if (!cb1.isChecked()) {
                    int current = Integer.parseInt(edtxt.getText().toString());
                    // The height never goes above max_height; after the step, the fit warning is
                    // recomputed from the new text.
                    if (current < max_height) {
                        edtxt.setText("" + (current + 1));
                        int height = Integer.parseInt(edtxt.getText().toString());
                        if (max_height - height < mHeight) {
                            warning.setVisibility(View.VISIBLE);
                        } else {
                            warning.setVisibility(View.INVISIBLE);
                        }
                    }
                }

            }
        });
        btnminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cb1.isChecked())cb1.setChecked(false);
                if (!cb1.isChecked()) {
                    int current = Integer.parseInt(edtxt.getText().toString());
                    // The height stops at 0, but the warning is recomputed even when the value did
                    // not change.
                    if (current > 0) {
                        edtxt.setText("" + (current - 1));
                    }

                    int height = Integer.parseInt(edtxt.getText().toString());
                        if (max_height - height < mHeight) {
                            warning.setVisibility(View.VISIBLE);
                        } else {
                            warning.setVisibility(View.INVISIBLE);
                        }
                }
            }
        });

        // The repeat starts only when the box is unchecked. Returning false leaves the long click
        // unconsumed, so the normal click also runs when the finger lifts.
        btnplus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!cb1.isChecked()) {
                    mAutoIncrement = true;
                    repeatUpdateHandler.post(new RptUpdater());
                }
                return false;
            }
        });
        btnminus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!cb1.isChecked()) {
                    mAutoDecrement = true;
                    repeatUpdateHandler.post(new RptUpdater());
                }
                return false;
            }
        });

        // Returns false so click and long-click handling still run. Lifting or cancelling the
        // touch stops the repeat, and the warning is refreshed on every touch event, including
        // moves while the height repeats.
        btnplus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement) {
                    mAutoIncrement = false;
                }

                int height = Integer.parseInt(edtxt.getText().toString());
                    if (max_height - height < mHeight) {
                        warning.setVisibility(View.VISIBLE);
                    } else {
                        warning.setVisibility(View.INVISIBLE);
                    }


                return false;
            }
        });

        // Mirrors the plus button's touch handling: a touch-up or cancel ends auto-decrement, and
        // every event refreshes the fit warning.
        btnminus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
                    mAutoDecrement = false;
                }

                int height = Integer.parseInt(edtxt.getText().toString());
                    if (max_height - height < mHeight) {
                        warning.setVisibility(View.VISIBLE);
                    } else {
                        warning.setVisibility(View.INVISIBLE);
                    }


                return false;
            }
        });

        // The images are chosen from rot_state rather than hard-coded, so they match a selection
        // that survived a recreated view in the same fragment instance.
        final ImageButton ib_0= (ImageButton) view.findViewById(R.id.ib_0);
        if(rot_state[0]){
            ib_0.setBackgroundResource(R.drawable.navigation_rot_0_p);
        } else {
            ib_0.setBackgroundResource(R.drawable.navigation_rot_0_n);
        }

        final ImageButton ib_1= (ImageButton) view.findViewById(R.id.ib_1);
        if(rot_state[1]){
            ib_1.setBackgroundResource(R.drawable.navigation_rot_1_p);
        } else {
            ib_1.setBackgroundResource(R.drawable.navigation_rot_1_n);
        }

        final ImageButton ib_2= (ImageButton) view.findViewById(R.id.ib_2);
        if(rot_state[2]){
            ib_2.setBackgroundResource(R.drawable.navigation_rot_2_p);
        } else {
            ib_2.setBackgroundResource(R.drawable.navigation_rot_2_n);
        }

        ib_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ROTATE: -90");
                // Tapping the button that is already selected does nothing; otherwise it becomes
                // the only true entry and the other two images switch to their unselected form.
                if(!rot_state[0]){
                    rot_state[0] = !rot_state[0];
                    ib_0.setBackgroundResource(R.drawable.navigation_rot_0_p);
                    ib_1.setBackgroundResource(R.drawable.navigation_rot_1_n);
                    ib_2.setBackgroundResource(R.drawable.navigation_rot_2_n);
                    rot_state[1] = false;
                    rot_state[2] = false;
                }
            }
        });
        ib_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ROTATE: 0");
                if(!rot_state[1]){
                    rot_state[1] = !rot_state[1];
                    ib_0.setBackgroundResource(R.drawable.navigation_rot_0_n);
                    ib_1.setBackgroundResource(R.drawable.navigation_rot_1_p);
                    ib_2.setBackgroundResource(R.drawable.navigation_rot_2_n);
                    rot_state[0] = false;
                    rot_state[2] = false;
                }
            }
        });
        ib_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ROTATE: 90");
                if(!rot_state[2]){
                    rot_state[2] = !rot_state[2];
                    ib_0.setBackgroundResource(R.drawable.navigation_rot_0_n);
                    ib_1.setBackgroundResource(R.drawable.navigation_rot_1_n);
                    ib_2.setBackgroundResource(R.drawable.navigation_rot_2_p);
                    rot_state[0] = false;
                    rot_state[1] = false;
                }
            }
        });

        return view;
    }

    /**
     * Called by RptUpdater with the same bounds as a plus tap, but it leaves the warning to the
     * touch listener.
     */
    public void increment() {
        int current = Integer.parseInt(edtxt.getText().toString());
        if (current < max_height) {
            edtxt.setText("" + (current + 1));
        }
    }

    /**
     * Lower-bound counterpart of increment; a value already at 0 stays unchanged.
     */
    public void decrement() {
        int current = Integer.parseInt(edtxt.getText().toString());
        if (current > 0) {
            edtxt.setText("" + (current - 1));
        }

    }

    /**
     * The world scan starts each time a view is created, so returning to this screen reloads the
     * player position.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        System.out.println("CREATED_CHOOSE_BUILDING");
        super.onViewCreated(view, savedInstanceState);
        map_task = new map_task();
        map_task.execute();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Each run does one step and posts a new instance after REP_DELAY; the chain stops when both
     * flags are false. Increment is checked first, so it wins if both were set.
     */
    class RptUpdater implements Runnable {
        public void run() {
            if (mAutoIncrement) {
                increment();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
            } else if (mAutoDecrement) {
                decrement();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
            }
        }
    }

    /**
     * Loads the world and player position behind a modal progress dialog, then fills the fields on
     * the UI thread.
     */
    private class map_task extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created only while the fragment is attached; onPostExecute checks the
            // same condition before dismissing it.
            if (Fragment_Choose_Place.this.isAdded()) {
                pd = new ProgressDialog(getActivity());
                pd.setIndeterminate(true);
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.progress_drawable));
                pd.setTitle(getActivity().getString(R.string.map_wait));
                pd.setMessage(getActivity().getString(R.string.plz_wait));
                pd.setProgressStyle(R.drawable.progress_drawable);
                pd.setMax(1024);
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs on the worker thread; the new Builder replaces any earlier one.
            builder = new Builder(get_directory(), getActivity());
            builder.check_chunks();

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            pd.setProgress(values[0]);

        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (Fragment_Choose_Place.this.isAdded()) {
                pd.dismiss();
                // heightBefore keeps the raw player Y, because check_ships may overwrite
                // height_tmp before the warning check below.
                height_tmp = builder.player_coords.yy;
                int heightBefore = height_tmp;
                // If either flag is set, an error dialog is shown and the fields and max_height
                // are left as they were.
                if (builder.player_in_mcpe_ex) {
                    send_error(getString(R.string.error_1_d), getString(R.string.error_1_t));
                } else {
                    if (builder.player_in_nether_ex) {
                        send_error(getString(R.string.error_2_d), getString(R.string.error_1_t));
                    } else {
                        edtxt.setText("" + height_tmp);
                        if (builder.newversion) {
                            max_height = 256;
                        } else max_height = 128;
                        check_ships();
                        npx.setText("" + builder.player_coords.xx, TextView.BufferType.EDITABLE);
                        npz.setText("" + builder.player_coords.zz, TextView.BufferType.EDITABLE);
                    }
                }

                // For flag "1", the height comes from element 1 of the schematic's size; mHeight
                // can only be set here because it needs the builder.
                if (get_flag().equals("1")){
                    int[] out = builder.get_size(get_schematic());
                    mHeight = out[1];
                    System.out.println("BUILD_L: " + mHeight);
                }

                // Example: max 256, player at 240, building 20 tall gives 16 < 20, so the warning
                // is shown.
                if (max_height - heightBefore < mHeight) {
                    warning.setVisibility(View.VISIBLE);
                } else {
                    warning.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Backs up, then builds, on a worker thread; onPostExecute picks the result page or an error
     * dialog.
     */
    private class build_task extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Fragment_Choose_Place.this.isAdded()) {
                pd = new ProgressDialog(getActivity());
                pd.setIndeterminate(true);
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.progress_drawable));
                pd.setTitle(getActivity().getString(R.string.build_wait));
                pd.setMessage(getActivity().getString(R.string.plz_wait));
                pd.setProgressStyle(R.drawable.progress_drawable);
                pd.setMax(100);
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {


            // The backup is taken before any block is written, whether or not the build then
            // fails. An earlier failure is not carried into this build.
            custom_error = false;
            backup_support.create_backup();
            try {
                // Flag "1" builds from the schematic path stored in preferences; otherwise it
                // builds from the file name made from the pack and position.
                if (get_flag().equals("1")) {
                    builder.build_house1(get_schematic(), builder.player_coords);
                } else {
                    builder.build_house(schematic, builder.player_coords);
                }
            } catch (Exception e) {
                System.out.println("ERROR");
                custom_error = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Once the screen is left, there is no dialog to dismiss and no page to open.
            if (Fragment_Choose_Place.this.isAdded()) {
                pd.dismiss();
            } else {
                return;
            }

            if (custom_error) {
                // The dialog's OK pops the back stack, so a failed build returns to the previous
                // screen.
                send_error(get_error(), ".schematic error");
            } else {
                Bundle args = new Bundle();
                Fragment f2 = new Fragment_Result_Page();
                f2.setArguments(args);

                FragmentManager frgManager = getFragmentManager();
                frgManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right)
                        .replace(R.id.content_frame, f2, "result_frag")
                        .addToBackStack(null)
                        .commitAllowingStateLoss();


                // Cleared after a success, as doInBackground also does before each build, so an
                // old failure cannot leak into a later result.
                custom_error = false;
            }
        }
    }

    /**
     * Returns the stored message, or the fixed default text when none has been written.
     */
    String get_error() {
        SharedPreferences mPrefs = getActivity().getSharedPreferences("error_code", Context.MODE_PRIVATE);
        return mPrefs.getString("error_code", "Builder_error: false");
    }

    /**
     * "1" selects the schematic-file path in both tasks and in onCreateView; a missing value reads
     * as "0".
     */
    String get_flag() {
        SharedPreferences mPrefs = getActivity().getSharedPreferences("flag", Context.MODE_PRIVATE);
        return mPrefs.getString("flag", "0");
    }

    /**
     * World directory passed to the Builder; when nothing is stored, a fixed default string is
     * returned.
     */
    String get_directory() {
        SharedPreferences mPrefs = getActivity().getSharedPreferences("directory", Context.MODE_PRIVATE);
        String f = mPrefs.getString("directory", "322");
        Log.i(TAG, f);
        return f;
    }

    String get_schematic() {
        SharedPreferences mPrefs = getActivity().getSharedPreferences("schematic_dir", Context.MODE_PRIVATE);
        return mPrefs.getString("schematic_dir", "322");
    }

    /**
     * Reads a Gson-encoded Building. If the stored object is missing, the getters throw, and pack
     * and position both become 0.
     */
    private void get_last() {
        SharedPreferences mPrefs = getActivity().getSharedPreferences("building_obj", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString("building_obj", "");
        building = gson.fromJson(json, Building.class);
        try {
            mPack = building.getPack();
            mPosition = building.getPosition();
        } catch (Exception e) {
            mPack = 0;
            mPosition = 0;
        }
        Log.i(TAG, "PACK: " + mPack + " POSITION: " + mPosition);
    }


    /**
     * Cancelable alert; its OK button pops this screen off the back stack, and any failure while
     * doing so is only printed.
     */
    void send_error(String error_id, String error_tittle) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setMessage(error_id);
        dlgAlert.setTitle(error_tittle);
        dlgAlert.setCancelable(true);
        dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    FragmentManager frgManager = getFragmentManager();
                    frgManager.popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dlgAlert.create().show();
    }

    // Adjusts the start height for ship packs by how deep each building sits
    void check_ships() {

        // The target is the player's Y minus the building's depth plus one, with 3 as the minimum.
        // For example, pack 5, position 15 has depth 13; Y 70 exceeds 16, so the result is 70 - 13
        // + 1 = 58, while Y 10 gives 3.
        if (mPack == 5) {
            int value = 3;
            int[] deepening = new int[]{4, 8, 7, 5, 5, 6, 5, 4, 8, 8,
                    3, 5, 6, 7, 2, 13, 7, 5, 8, 4,
                    3, 9, 6, 3, 9, 5, 9, 6, 7, 3,
                    5, 6, 3, 5, 2, 4, 8, 8, 9, 5,
                    4, 3, 2, 2};
            if (builder.player_coords.yy > deepening[mPosition] + 3) {
                value = builder.player_coords.yy - deepening[mPosition] + 1;
            }
            height_tmp = value;
            // The build reads the height from the text.
            edtxt.setText("" + height_tmp);
        } else {
            // The same rule with a second depth table for pack 8; any other pack leaves height_tmp
            // and the text untouched.
            if (mPack == 8) {
                int value = 3;
                int[] deepening = new int[]{0, 3, 0, 7, 4,
                        2, 12, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 1};
                if (builder.player_coords.yy > deepening[mPosition] + 3) {
                    value = builder.player_coords.yy - deepening[mPosition] + 1;
                }
                height_tmp = value;
                edtxt.setText("" + height_tmp);
            }
        }
    }


}

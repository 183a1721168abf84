/*
 * Lets the user pick where and how a saved building is placed on a world map, then builds it
 * there. The building is read from shared preferences as JSON when the view is created; map_task
 * then loads the world through Builder and turns its minimap into 112x112 cell colours, and
 * MySurfaceView draws those colours with a translucent red box sized to the building's footprint.
 * Touches move the box and record its top-left cell in save_xx and save_yy, and a popup sets the
 * build height and one of three facings. The build button turns the box position into world
 * coordinates and runs build_task, which backs up the world, builds, and opens the result page or
 * an error dialog. The build button relies on builder, which map_task creates, so map_task has to
 * finish before a build.
 */
package com.miveno.mcbuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

public class Fragment_Map extends Fragment {
    /**
     * Deserialized in get_last; its sizes and pack and position choose the plan file and the
     * footprint.
     */
    Building building;
    /**
     * Created on map_task's background thread. Its player_coords is both the starting point and
     * the place that build_task builds at.
     */
    Builder builder;
    Backup_Support backup_support;
    build_task build_task;
    map_task map_task;
    String TAG = "DRAW_LOG";
    /**
     * Grid cell of the player, the block's offset inside its 16-block span plus 48; the build
     * offset is measured from here.
     */
    int player_xx, player_yy;
    /**
     * tmpB_w and tmpB_h hold the unrotated footprint so that rotate can always swap from them.
     * rect_size is the pixel size of one grid cell.
     */
    int tmpB_w, tmpB_h, rect_size = 8;
    /**
     * Highest build level the height buttons allow; map_task sets it to 256 or 128 depending on
     * builder.newversion.
     */
    int max_height = 128;
    /**
     * Footprint in cells across (build_w) and down (build_h), plus the building's vertical size
     * (mHeight), which is compared against the space left above the chosen level.
     */
    int build_w, build_h, mHeight;
    /**
     * Top-left cell where the drawing thread paints the box; it is set only once, when the map
     * loads.
     */
    int block_x, block_y;
    String schematic;
    int mPack, mPosition;
    MySurfaceView mySurfaceView;
    RelativeLayout relativeLayout;
    int[] colors;
    RelativeLayout build, btnrotate;
    Boolean custom_error = false;
    Rect box_rect;
    Button btnplus, btnminus;
    TextView warning;
    TextView edtxt;
    /**
     * save_xx and save_yy hold the box's top-left cell. Touches and redraw_box update them, and
     * the build button reads them.
     */
    int save_xx = 0;
    int save_yy = 0;
    /**
     * Level to build at; the height popup edits it, and it is copied into player_coords.yy when
     * the build starts.
     */
    int height_tmp;
    /**
     * Exactly one entry is set by the popup handlers: 0 is the -90 facing (DOWN), 1 is no
     * rotation, 2 is 90 (UP). map_task may replace this array with Fragment_Choose_Place's own
     * array, after which both fragments share one object.
     */
    boolean[] rot_state = new boolean[3];
    /**
     * True while width and depth are swapped by rotate.
     */
    boolean rotate_state;
    ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Main_Activity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.place_choose));
        final View view = inflater.inflate(R.layout.fragment_map, container, false);
        View rootView = view.findViewById(R.id.root);
        mySurfaceView = new MySurfaceView(getActivity());
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.main_draw);
        // Fit a 112x112 block grid into the screen width
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Worked example: a 1080 px wide screen gives padding 54, rect_size (1080 - 54) / 112 = 9
        // by integer division, and a square grid of 112 * 9 = 1008 px with a 27 px top margin.
        int width = size.x, padding = width / 20;
        rect_size = ((width - padding) / 112);
        width = (112 * rect_size);
        Log.i(TAG, "===BLOCK_SIZE===" + rect_size);
        Log.i(TAG, "===Width===" + width);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.main_draw);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, width);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeParams.setMargins(0, padding / 2, 0, 0);
        relativeLayout.setLayoutParams(relativeParams);
        // Draw surf to layout
        relativeLayout.addView(mySurfaceView);
        Log.i(TAG, "===Layo Width===" + relativeLayout.getWidth());
        warning = (TextView) view.findViewById(R.id.frag_place_tv_4);
        build = (RelativeLayout) view.findViewById(R.id.button_build);
        btnrotate = (RelativeLayout) view.findViewById(R.id.button_rotate);
        backup_support = new Backup_Support();
        backup_support.init(getActivity());
        // The popup starts with no rotation selected unless map_task later copies another
        // fragment's choice.
        rot_state[0] = false;
        rot_state[1] = true;
        rot_state[2] = false;
        // Opens the height and facing popup over a shadow image. Height edits stay in the popup's
        // text field until save.
        btnrotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popupView = layoutInflater.inflate(R.layout.popup_frag, null);
                ImageView shadow = (ImageView) view.findViewById(R.id.shadow_image);
                shadow.setVisibility(View.VISIBLE);
                shadow.bringToFront();
                final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // Build and rotate stay unclickable while the popup is open; save and the back key
                // both re-enable them.
                btnrotate.setClickable(false);
                build.setClickable(false);
                edtxt = (TextView) popupView.findViewById(R.id.height_txt);
                btnplus = (Button) popupView.findViewById(R.id.plus);
                btnminus = (Button) popupView.findViewById(R.id.minus);
                // The field starts at the current height_tmp, and every button handler parses its
                // text back as an int.
                edtxt.setText(height_tmp + "");
                // Adds one up to max_height. The warning appears when the space above the chosen
                // level is less than the building's height, e.g. max_height 128, level 100 and
                // mHeight 30 give 28 < 30, so it shows.
                btnplus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int a = Integer.parseInt(edtxt.getText().toString());
                        if (a < max_height) {
                            edtxt.setText((a + 1) + "");
                            int aa = Integer.parseInt(edtxt.getText().toString());
                            if ((max_height - aa) < mHeight) {
                                warning.setVisibility(View.VISIBLE);
                            } else {
                                warning.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
                // Subtracts one down to 0; the warning check runs even when the value was already
                // 0.
                btnminus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int a = Integer.parseInt(edtxt.getText().toString());
                        if (a > 0) {
                            edtxt.setText((a - 1) + "");
                        }
                        int aa = Integer.parseInt(edtxt.getText().toString());
                        if ((max_height - aa) < mHeight) {
                            warning.setVisibility(View.VISIBLE);
                        } else {
                            warning.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // A long press turns on auto-repeat; RptUpdater then keeps stepping the value
                // until the touch listener below clears the flag.
                btnplus.setOnLongClickListener(
                        new View.OnLongClickListener() {
                            public boolean onLongClick(View arg0) {
                                mAutoIncrement = true;
                                repeatUpdateHandler.post(new RptUpdater());
                                return false;
                            }
                        }
                );
                btnminus.setOnLongClickListener(
                        new View.OnLongClickListener() {
                            public boolean onLongClick(View arg0) {
                                mAutoDecrement = true;
                                repeatUpdateHandler.post(new RptUpdater());
                                return false;
                            }
                        }
                );
                // Ends the repeat on release or cancel. The warning is re-checked on every touch
                // event, because increment and decrement do not update it. Returning false leaves
                // the button's own click and long-press handling in place.
                btnplus.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement) {
                            mAutoIncrement = false;
                        }
                        int aa = Integer.parseInt(edtxt.getText().toString());
                        if ((max_height - aa) < mHeight) {
                            warning.setVisibility(View.VISIBLE);
                        } else {
                            warning.setVisibility(View.INVISIBLE);
                        }
                        return false;
                    }
                });
                btnminus.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
                            mAutoDecrement = false;
                        }
                        int aa = Integer.parseInt(edtxt.getText().toString());
                        if ((max_height - aa) < mHeight) {
                            warning.setVisibility(View.VISIBLE);
                        } else {
                            warning.setVisibility(View.INVISIBLE);
                        }
                        return false;
                    }
                });
                // Each facing button shows its pressed image when its rot_state entry is set, so
                // reopening the popup shows the last choice.
                final ImageButton ib_0 = (ImageButton) popupView.findViewById(R.id.ib_0);
                if (rot_state[0]) {
                    ib_0.setBackgroundResource(R.drawable.navigation_rot_0_p);
                } else {
                    ib_0.setBackgroundResource(R.drawable.navigation_rot_0_n);
                }
                final ImageButton ib_1 = (ImageButton) popupView.findViewById(R.id.ib_1);
                if (rot_state[1]) {
                    ib_1.setBackgroundResource(R.drawable.navigation_rot_1_p);
                } else {
                    ib_1.setBackgroundResource(R.drawable.navigation_rot_1_n);
                }
                final ImageButton ib_2 = (ImageButton) popupView.findViewById(R.id.ib_2);
                if (rot_state[2]) {
                    ib_2.setBackgroundResource(R.drawable.navigation_rot_2_p);
                } else {
                    ib_2.setBackgroundResource(R.drawable.navigation_rot_2_n);
                }
                // Chooses -90. A click on the button that is already selected does nothing.
                // rotate(true) swaps from the stored unrotated sizes, so going from -90 to 90
                // leaves the same swapped footprint. The box is not redrawn until save or back.
                ib_0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("ROTATE: -90");
                        if (!rot_state[0]) {
                            rot_state[0] = !rot_state[0];
                            ib_0.setBackgroundResource(R.drawable.navigation_rot_0_p);
                            ib_1.setBackgroundResource(R.drawable.navigation_rot_1_n);
                            ib_2.setBackgroundResource(R.drawable.navigation_rot_2_n);
                            rot_state[1] = false;
                            rot_state[2] = false;
                            rotate(true);
                        }
                    }
                });
                // Chooses no rotation and restores the unrotated width and depth.
                ib_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("ROTATE: 0");
                        if (!rot_state[1]) {
                            rot_state[1] = !rot_state[1];
                            ib_0.setBackgroundResource(R.drawable.navigation_rot_0_n);
                            ib_1.setBackgroundResource(R.drawable.navigation_rot_1_p);
                            ib_2.setBackgroundResource(R.drawable.navigation_rot_2_n);
                            rot_state[0] = false;
                            rot_state[2] = false;
                            rotate(false);
                        }
                    }
                });
                // Chooses 90; the footprint is swapped as for -90, and only the facing recorded on
                // save differs.
                ib_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("ROTATE: 90");
                        if (!rot_state[2]) {
                            rot_state[2] = !rot_state[2];
                            ib_0.setBackgroundResource(R.drawable.navigation_rot_0_n);
                            ib_1.setBackgroundResource(R.drawable.navigation_rot_1_n);
                            ib_2.setBackgroundResource(R.drawable.navigation_rot_2_p);
                            rot_state[0] = false;
                            rot_state[1] = false;
                            rotate(true);
                        }
                    }
                });
                // Save commits the popup: the text becomes height_tmp, and rot_state becomes
                // builder.rotation_state.
                RelativeLayout btnDismiss = (RelativeLayout) popupView.findViewById(R.id.save);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen height and facing are kept only on save; the back key closes
                        // the popup without changing height_tmp or rotation_state, and turns the
                        // footprint back to the saved facing.
                        height_tmp = Integer.parseInt(edtxt.getText().toString());
                        ImageView shadow = (ImageView) view.findViewById(R.id.shadow_image);
                        btnrotate.setClickable(true);
                        build.setClickable(true);
                        shadow.setVisibility(View.INVISIBLE);
                        popupWindow.dismiss();
                        // Index 0 maps to DOWN, index 2 to UP, and anything else to NONE.
                        if (rot_state[0]) {
                            builder.rotation_state = Builder.EnumFacing.DOWN;
                        } else if (rot_state[2]) {
                            builder.rotation_state = Builder.EnumFacing.UP;
                        } else {
                            builder.rotation_state = Builder.EnumFacing.NONE;
                        }
                        ((Main_Activity) getActivity()).return_focus();
                        // Moves the box to the new footprint while keeping its top-left cell.
                        redraw_box();
                    }
                });
                View mView = view.findViewById(R.id.root);
                popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                // Set again each time the popup opens, on the fragment's root view, which is made
                // focusable so that it receives the back key.
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean consumed = false; // pass on to other listeners.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (popupWindow.isShowing()) {
                                ImageView shadow = (ImageView) view.findViewById(R.id.shadow_image);
                                shadow.setVisibility(View.INVISIBLE);
                                popupWindow.dismiss();
                                btnrotate.setClickable(true);
                                build.setClickable(true);
                                ((Main_Activity) getActivity()).return_focus();
                                // Rebuilds rot_state from the facing last saved, and then
                                // re-applies the matching footprint. This undoes facing clicks
                                // made in the popup, so the box and the array agree with
                                // builder.rotation_state again.
                                rot_state[0] = builder.rotation_state == Builder.EnumFacing.DOWN;
                                rot_state[2] = builder.rotation_state == Builder.EnumFacing.UP;
                                rot_state[1] = !rot_state[0] && !rot_state[2];
                                rotate(!rot_state[1]);
                                redraw_box();
                            }
                            consumed = true;
                        }
                        return consumed;
                    }
                });
            }
        });
        // Shifts the player's world coordinates by the box's offset from the player's cell. Both
        // sign branches amount to delta = save - player: with player_xx 55 and save_xx 50, x moves
        // by -5; with save_xx 60 it moves by +5. The change is written into builder.player_coords
        // itself.
        build.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int xx = builder.player_coords.xx;
                int yy = builder.player_coords.zz;
                Log.i(TAG, "XX: " + xx);
                Log.i(TAG, "YY: " + yy);
                int delta_x = (player_xx - save_xx);
                int delta_y = (player_yy - save_yy);
                Log.i(TAG, "deltax: " + delta_x);
                Log.i(TAG, "deltay: " + delta_y);
                if (delta_x < 0) {
                    delta_x = Math.abs(delta_x);
                } else {
                    delta_x = 0 - delta_x;
                }
                if (delta_y < 0) {
                    delta_y = Math.abs(delta_y);
                } else {
                    delta_y = 0 - delta_y;
                }
                Log.i(TAG, "DELTA_XX: " + delta_x);
                Log.i(TAG, "DELTA_YY: " + delta_y);
                builder.player_coords.xx = xx + delta_x;
                builder.player_coords.zz = yy + delta_y;
                Log.i(TAG, "CORDS_X_WAS: " + xx);
                Log.i(TAG, "CORDS_Y_WAS: " + yy);
                // run build house
                build_task = new build_task();
                // The build level comes from the popup or the map_task defaults, not from the
                // player's own y.
                builder.player_coords.yy = height_tmp;
                build_task.execute();
            }
        });
        // get_last has to run first, because the sizes, pack and position below come from the
        // deserialized building.
        get_last();
        Integer[] sizes = building.getSize();
        // Bundled plan name from pack and position; e.g. pack 5 and position 3 give
        // plan_5_3.schematic. It is used only when the flag preference is not "1".
        schematic = "plan_" + mPack + "_" + mPosition + ".schematic";
        mHeight = building.getSize()[2];
        build_w = sizes[1];
        build_h = sizes[0];
        System.out.println("BUILD_W: " + build_w);
        System.out.println("BUILD_H: " + build_h);
        return view;
    }

    /**
     * Sets the footprint from tmpB_w and tmpB_h, swapped when state is true. Because it never
     * reads the current values, calling it repeatedly does not compound. The tmpB values stay 0
     * until map_task's onPostExecute has set them.
     */
    public void rotate(boolean state){
        if (!state){
            build_h = tmpB_h;
            build_w = tmpB_w;
            rotate_state = false;
        }else{
            build_h = tmpB_w;
            build_w = tmpB_h;
            rotate_state = true;
        }
    }

    /**
     * Sends a synthetic press at the centre of the box whose corner is the saved cell, so the box
     * is redrawn there with the current footprint.
     */
    void redraw_box() {
        // Worked example: save_xx 48, build_w 5 and rect_size 9 give x = (48 + 2) * 9 = 450.
        // onTouchEvent rounds that to cell 50 and stores 50 - 2 = 48, the same corner as before.
        mySurfaceView.dispatchTouchEvent(MotionEvent.obtain(1, 1, MotionEvent.ACTION_DOWN, ((save_xx + build_w / 2) * rect_size), ((save_yy + build_h / 2) * rect_size), 0));
    }

    /**
     * Used by the auto-repeat runnable; it keeps the value at or below max_height and leaves the
     * warning alone.
     */
    public void increment(){
        int a = Integer.parseInt(edtxt.getText().toString());
        if (a < max_height) {
            edtxt.setText((a + 1) + "");
        }
    }

    /**
     * Auto-repeat counterpart of increment; it stops at 0.
     */
    public void decrement(){
        int a = Integer.parseInt(edtxt.getText().toString());
        if (a > 0) {
            edtxt.setText((a - 1) + "");
        }
    }

    /**
     * Precondition: a Building must already be stored as JSON under the "building_obj" key in the
     * preferences file of the same name.
     */
    private void get_last() {
        SharedPreferences mPrefs = getActivity().getSharedPreferences("building_obj", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString("building_obj", "");
        building = gson.fromJson(json, Building.class);
        mPack = building.getPack();
        mPosition = building.getPosition();
    }

    /**
     * Starts loading the map only after the view exists, because map_task's onPostExecute sets the
     * warning view and starts drawing.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map_task = new map_task();
        map_task.execute();
    }

    /**
     * Stops the drawing loop and waits for its thread before the surface goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mySurfaceView.onPauseMySurfaceView();
    }

    /**
     * Message shown when a build fails; the default is used when nothing has been stored.
     */
    String get_error() {
        SharedPreferences prefs = getActivity().getSharedPreferences("error_code", Context.MODE_PRIVATE);
        return prefs.getString("error_code", "Builder_error: false");
    }

    /**
     * World directory passed to Builder.
     */
    String get_directory() {
        SharedPreferences prefs = getActivity().getSharedPreferences("directory", Context.MODE_PRIVATE);
        return prefs.getString("directory", "322");
    }

    /**
     * Path of an external schematic, used when the flag preference is "1".
     */
    String get_schematic() {
        SharedPreferences prefs = getActivity().getSharedPreferences("schematic_dir", Context.MODE_PRIVATE);
        return prefs.getString("schematic_dir", "322");
    }

    /**
     * "1" switches sizing and building from the bundled plan file to the schematic in
     * schematic_dir.
     */
    String get_flag() {
        SharedPreferences prefs = getActivity().getSharedPreferences("flag", Context.MODE_PRIVATE);
        return prefs.getString("flag", "0");
    }

    /**
     * For packs 5 and 8 only, sets the starting level to the player's y minus the table value for
     * mPosition plus 1, with a floor of 3. For example, pack 5, position 0 (value 4) and y 64 give
     * 64 > 7, so 61; y 6 would give 3. It runs after the value from Fragment_Choose_Place is
     * copied, so it overrides that value for these packs. mPosition has to lie within the table.
     */
    void check_ships() {
        if (mPack == 5) {
            int[] deepening = {4, 8, 7, 5, 5, 6, 5, 4, 8, 8, 3, 5, 6, 7, 2, 13, 7, 5, 8, 4, 3, 9, 6, 3, 9, 5, 9, 6, 7, 3, 5, 6, 3, 5, 2, 4};
            int value = 3;
            if (builder.player_coords.yy > deepening[mPosition] + 3) {
                value = builder.player_coords.yy - deepening[mPosition] + 1;
            }
            height_tmp = value;
        } else if (mPack == 8) {
            int[] deepening2 = {0, 3, 0, 7, 4, 2, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
            int value = 3;
            if (builder.player_coords.yy > deepening2[mPosition] + 3) {
                value = builder.player_coords.yy - deepening2[mPosition] + 1;
            }
            height_tmp = value;
        }
    }

    /**
     * The OK button pops the back stack, which leaves this screen after the error.
     */
    void send_error(String error_id, String error_tittle) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setMessage(error_id);
        dlgAlert.setTitle(error_tittle);
        dlgAlert.setCancelable(true);
        dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager frgManager = getFragmentManager();
                frgManager.popBackStack();
            }
        });

        dlgAlert.create().show();
    }


    /**
     * Loads the world and the minimap behind a progress dialog that can't be cancelled. When it
     * finishes it sets the player's cell, the height, the size limits and the facing, then starts
     * drawing.
     */
    private class map_task extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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

        @Override
        protected Void doInBackground(Void... params) {
            // Builder creation and the chunk check are done off the UI thread.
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Nothing is shown, and no drawing thread started, once the screen is gone.
            if (!isAdded()) return;
            // The minimap bytes become colours; draw_all reads 112 * 112 = 12544 entries row by
            // row.
            final byte[] minimap = builder.minimap();
            Map_Generator generator = new Map_Generator();
            colors = generator.generate(minimap);
            int player_x, player_y;
            // Finds the player's block within a 16-block span. Java's % keeps the sign of the
            // dividend, so negatives count back from 16; for example, -5 gives 16 - 5 = 11 and -16
            // gives 0. Adding 48 places the player inside the 112-cell grid.
            if (builder.player_coords.xx >= 0) {
                player_x = Math.abs(builder.player_coords.xx % 16);
            } else {
                player_x = (16 - Math.abs(builder.player_coords.xx % 16)) % 16;
            }
            if (builder.player_coords.zz >= 0) {
                player_y = Math.abs(builder.player_coords.zz % 16);
            } else {
                player_y = (16 - Math.abs(builder.player_coords.zz % 16)) % 16;
            }
            // Worked example: x 37 gives 37 % 16 = 5, so cell 53; x -5 gives 11, so cell 59.
            // block, player and save cells all start at the same place, so the first drawn box has
            // its corner on the player.
            block_x = player_x + 48;
            player_xx = player_x + 48;
            save_xx = block_x;
            block_y = player_y + 48;
            player_yy = player_y + 48;
            save_yy = block_y;
            height_tmp = builder.player_coords.yy;
            // Takes the height and facing from the choose-place fragment when it is present. If
            // the lookup finds nothing, accessing its fields throws, and the player's y is used
            // instead.
            try {
                final Fragment_Choose_Place instanceFragment = (Fragment_Choose_Place) getFragmentManager().findFragmentByTag("choose_place");
                height_tmp = instanceFragment.height_tmp;
                rot_state = instanceFragment.rot_state;
            } catch (Exception e) {
                height_tmp = builder.player_coords.yy;
            }
            check_ships();
            pd.dismiss();
            if (builder.newversion) {
                max_height = 256;
            } else {
                max_height = 128;
            }
            // For an external schematic the size comes from the file in the order width, height,
            // depth, replacing the sizes read from the building.
            if (get_flag().equals("1")) {
                int[] out = builder.get_size(get_schematic());
                build_w = out[0];
                build_h = out[2];
                mHeight = out[1];
                System.out.println("BUILD_W: " + build_w);
                System.out.println("BUILD_H: " + build_h);
                System.out.println("BUILD_L: " + mHeight);
            }
            // Sets the initial warning with the same space-above-level test that the height
            // buttons use.
            if ((max_height - height_tmp) < mHeight) {
                warning.setVisibility(View.VISIBLE);
            } else {
                warning.setVisibility(View.INVISIBLE);
            }
            // Records the unrotated footprint before any rotation, so that rotate can later swap
            // from it.
            tmpB_h = build_h;
            tmpB_w = build_w;
            // Applies the inherited facing. Index 1 only restores the unrotated sizes and leaves
            // rotation_state as Builder set it.
            if (rot_state[0]) {
                rotate(true);
                builder.rotation_state = Builder.EnumFacing.DOWN;
            }
            if (rot_state[1]) {
                rotate(false);
            }
            if (rot_state[2]) {
                rotate(true);
                builder.rotation_state = Builder.EnumFacing.UP;
            }
            // The drawing thread starts only now, once the colours and footprint are ready.
            mySurfaceView.onResumeMySurfaceView();
        }
    }

    /**
     * Backs up the world and builds at builder.player_coords behind a progress dialog, then shows
     * the result page or the stored error.
     */
    private class build_task extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.progress_drawable));
            pd.setTitle(getActivity().getString(R.string.build_wait));
            pd.setMessage(getActivity().getString(R.string.plz_wait));
            pd.setProgressStyle(R.drawable.progress_drawable);
            pd.setMax(1024);
            pd.show();
            Log.i(TAG, "CORDS_X_NOW: " + builder.player_coords.xx);
            Log.i(TAG, "CORDS_Y_NOW: " + builder.player_coords.zz);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A backup is made before the world is changed. A failed build sets custom_error, so
            // the error is shown instead of the result page; an earlier failure is not carried in.
            custom_error = false;
            // The backup is made on the background thread before any change to the world.
            backup_support.create_backup();
            try {
                Log.i(TAG, "CORDS_X_NOW:  " + builder.player_coords.xx);
                Log.i(TAG, "CORDS_Y_NOW:  " + builder.player_coords.zz);
                // The same flag that chose the size source here chooses between building the
                // external schematic and building the bundled plan.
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
            pd.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Once the screen is left, there is no dialog to dismiss and no page to open.
            if (!isAdded()) return;
            pd.dismiss();
            // On failure the error dialog's OK leaves the screen; on success the result page
            // replaces the content and is added to the back stack.
            if (custom_error) {
                send_error(get_error(), ".schematic error");
            } else {
                Bundle args = new Bundle();
                Fragment fragment = new Fragment_Result_Page();
                fragment.setArguments(args);
                FragmentManager frgManager = getFragmentManager();
                // commitAllowingStateLoss lets the transaction go through even if the activity has
                // already saved its state.
                frgManager.beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right).replace(R.id.content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
                custom_error = false;
            }
        }
    }

    //SurfaceView
    class MySurfaceView extends SurfaceView implements Runnable {

        Thread thread = null;
        /**
         * Keeps the background loop redrawing. The first touch clears it, after which painting
         * happens only in onTouchEvent.
         */
        volatile boolean running = false;
        Canvas canvas;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        SurfaceHolder surfaceHolder;
        volatile boolean touched = false;
        /**
         * touched is set while dragging and cleared on release, cancel or outside.
         */
        volatile float touched_x = build_w * rect_size, touched_y = build_h * rect_size;

        public MySurfaceView(Context context) {
            super(context);
            surfaceHolder = getHolder();
        }

        /**
         * Starts a new drawing thread each time it is called; map_task calls it once.
         */
        public void onResumeMySurfaceView() {
            running = true;
            thread = new Thread(this);
            thread.start();

        }

        /**
         * Clears the loop flag and joins the thread, retrying if interrupted, so that drawing has
         * stopped when it returns.
         */
        public void onPauseMySurfaceView() {
            boolean retry = true;
            running = false;
            // The thread starts only once the map has loaded.
            while (retry && thread != null) {
                try {
                    thread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            // Each pass repaints the whole grid and the box at block_x and block_y. Exceptions,
            // such as a canvas that could not be locked, are printed and the loop keeps going.
            while (running) {
                try {
                    if (surfaceHolder.getSurface().isValid()) {
                        canvas = surfaceHolder.lockCanvas();
                        draw_all();
                        paint.setColor(Color.RED);
                        paint.setAlpha(100);
                        box_rect = new Rect(block_x * rect_size, block_y * rect_size, (block_x * rect_size + build_w * rect_size), (block_y * rect_size + build_h * rect_size));
                        canvas.drawRect(box_rect, paint);
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    System.out.println("Error, pause");
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touched_x = event.getX();
            touched_y = event.getY();
            int drx = 0, dry = 0;
            int action = event.getAction();
            if ((build_h % 2) != 0) {
                dry = rect_size;
            }
            if ((build_w % 2) != 0) {
                drx = rect_size;
            }
            if (rotate_state) {
                box_rect = new Rect((Math.round(touched_x / rect_size) * rect_size) - ((build_w / 2) * rect_size), (Math.round(touched_y / rect_size) * rect_size) - ((build_h / 2) * rect_size), (Math.round(touched_x / rect_size) * rect_size) + ((build_w / 2) * rect_size) + drx, (Math.round(touched_y / rect_size) * rect_size) + ((build_h / 2) * rect_size) + dry);
            } else {
                box_rect = new Rect((Math.round(touched_x / rect_size) * rect_size) - ((build_w / 2) * rect_size), (Math.round(touched_y / rect_size) * rect_size) - ((build_h / 2) * rect_size), (Math.round(touched_x / rect_size) * rect_size) + ((build_w / 2) * rect_size) + drx, (Math.round(touched_y / rect_size) * rect_size) + ((build_h / 2) * rect_size) + dry);
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Stops the background loop so that only this handler draws from now on.
                    running = false;
                    canvas = surfaceHolder.lockCanvas();
                    draw_all();
                    paint.setColor(Color.RED);
                    paint.setAlpha(100);
                    canvas.drawRect(box_rect, paint);
                    surfaceHolder.unlockCanvasAndPost(canvas);
                    // Top-left cell of the box, matching the left and top of box_rect; the build
                    // button reads these values.
                    save_xx = Math.round(touched_x / rect_size) - (build_w / 2);
                    save_yy = Math.round(touched_y / rect_size) - (build_h / 2);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touched = true;
                    running = false;
                    canvas = surfaceHolder.lockCanvas();
                    draw_all();
                    paint.setColor(Color.RED);
                    paint.setAlpha(100);
                    canvas.drawRect(box_rect, paint);
                    surfaceHolder.unlockCanvasAndPost(canvas);
                    // Stores the box's top-left cell, as a press does. For example, touched_x
                    // 450 with rect_size 9 rounds to cell 50, and a width of 5 gives 48.
                    save_xx = Math.round(touched_x / rect_size) - (build_w / 2);
                    save_yy = Math.round(touched_y / rect_size) - (build_h / 2);
                    break;
                // Release, cancel and outside only clear touched and leave the last box and saved
                // cell in place.
                case MotionEvent.ACTION_UP:
                    touched = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touched = false;
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    touched = false;
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Paints cell (row i, column j) with colors[i * 112 + j]. If colors is still null or too
         * short, or the canvas is missing, it prints the error and returns, leaving the grid
         * partly drawn.
         */
        public void draw_all() {
            int color_counter = 0;
            for (int i = 0; i < 112; i++) {
                for (int j = 0; j < 112; j++) {
                    try {
                        int color = colors[color_counter];
                        paint.setColor(color);
                        Rect rect = new Rect((rect_size * j), (rect_size * i), (rect_size + (rect_size * j)), (rect_size + (rect_size * i)));
                        canvas.drawRect(rect, paint);
                        color_counter++;
                    } catch (Exception e) {
                        System.out.println("Error, app on pause: " + e.toString());
                        return;
                    }
                }


            }
        }
    }

    //plus minus


    private boolean mAutoIncrement = false;
    /**
     * Auto-repeat flags: a long press sets one, and release or cancel on the same button clears
     * it.
     */
    private boolean mAutoDecrement = false;
    /**
     * The handler is created on the fragment's thread, so the repeats run there; a 50 ms delay
     * gives about 20 steps a second.
     */
    private Handler repeatUpdateHandler = new Handler();
    int REP_DELAY = 50;


    /**
     * Each run steps once and posts a fresh runner while a flag is set, with increment taken
     * first. The chain ends on the first run after both flags are cleared.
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
}

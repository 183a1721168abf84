/*
 * Shows the building last stored as JSON under "building_obj" in shared preferences, lets the user
 * mark it as a favourite, and opens the map chooser for it. Favourites are kept as one
 * comma-delimited string in the "fav_pack" preferences. It starts as "," and holds entries such as
 * "3-5,", so every entry sits between two commas. onCreateView reads the building first, because
 * its pack number picks the layout, the anchor for the drawing area and whether a description is
 * shown. The favourite button and the map-chooser button both act on that building.
 */
package com.miveno.mcbuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

@SuppressWarnings("deprecation")
public class Fragment_Pick_Building extends Fragment {

    /**
     * Holds whichever fragment is opened next, either the map chooser or the upgrade screen; args
     * is never filled in this class, so each one gets an empty Bundle.
     */
    Fragment fragment = null;
    Bundle args = new Bundle();
    Building building;
    public View mView;
    /**
     * saved mirrors the stored favourites string, NewFav is this building's entry, and match says
     * whether saved already contains that entry; the favourite listener reads all three.
     */
    String saved;
    public String NewFav;
    public boolean match;
    private static final String TAG = "Fragment_Pick_Building";

    @Override
    @SuppressWarnings("all")
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ((Main_Activity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.build_detail));
        // This must run before inflation, because pack 10 uses the layout that has the description
        // block and every other pack uses the plain one.
        building = get_last();
        Log.i(TAG, "Checking pack for layout... " + building.getPack());
        if (building.getPack() == 10) mView = inflater.inflate(R.layout.fragment_pick_building_w_d, container, false);
        else mView = inflater.inflate(R.layout.fragment_pick_building, container, false);
        // Writes "0" under the key "flag" in the "flag" preferences each time the view is built.
        save_flag("0");
        set_content();

        RelativeLayout relativeLayout = (RelativeLayout) mView.findViewById(R.id.relative);
        Draw2D draw2D = new Draw2D(getActivity());
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The drawing area is a square one third of the screen width, so a 1080-pixel-wide display
        // gives a 360 by 360 box.
        int width = size.x / 3;

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, width);
        // The square sits below the description for pack 10 and below the header block for other
        // packs, which matches the two layouts.
        if (building.getPack() == 10) relativeParams.addRule(RelativeLayout.BELOW, R.id.about_building);
        else relativeParams.addRule(RelativeLayout.BELOW, R.id.relativeLayout);
        // In landscape, the RIGHT_OF and ALIGN_TOP rules put the square beside the header block,
        // with margins only on the right and bottom; in portrait it gets the margin on all four
        // sides.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            relativeParams.addRule(RelativeLayout.RIGHT_OF, R.id.relativeLayout);
            relativeParams.addRule(RelativeLayout.ALIGN_TOP, R.id.relativeLayout);
            relativeParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.pick_bg_margin), (int) getResources().getDimension(R.dimen.pick_bg_margin));
        } else {
            relativeParams.setMargins((int) getResources().getDimension(R.dimen.pick_bg_margin), (int) getResources().getDimension(R.dimen.pick_bg_margin), (int) getResources().getDimension(R.dimen.pick_bg_margin), (int) getResources().getDimension(R.dimen.pick_bg_margin));
        }
        relativeLayout.setLayoutParams(relativeParams);
        relativeLayout.addView(draw2D);

        RelativeLayout btn_2 = (RelativeLayout) mView.findViewById(R.id.frag_pick_btn_1);

        // Entry format is pack, dash, position, then a comma, so pack 3 position 5 gives "3-5,".
        NewFav = building.getPack() + "-" + building.getPosition() + ",";
        saved = loadArray();

        Log.i(TAG, "Fav_array_first_load: " + saved);

        // Requiring a comma before the entry stops "3-5," from matching inside ",13-5,", because
        // that entry is preceded by "1" and not by a comma.
        match = saved.matches(".*," + NewFav + ".*");
        MaterialFavoriteButton favorite = (MaterialFavoriteButton) mView.findViewById(R.id.add_fav_btn);
        if (match) {
            favorite.setFavorite(true, false);
        } else {
            favorite.setFavorite(false);
        }
        favorite.setOnFavoriteChangeListener(
                new MaterialFavoriteButton.OnFavoriteChangeListener() {
                    @Override
                    public void onFavoriteChanged(MaterialFavoriteButton buttonView, boolean favorite) {
                        String saved_new;
                        // The branch follows match, not the favorite argument, so match has to be
                        // flipped after each write to stay in step with the button.
                        if (match) {
                            // Replacing ",3-5," with "," removes the entry and keeps the shared
                            // comma, so ",3-5,7-2," becomes ",7-2,".
                            saved_new = saved.replace("," + NewFav, ",");
                            saveArray(saved_new);

                            match = !match;
                            System.out.println("Removed Item " + saved_new);
                        } else {
                            // Appending works because the stored string always ends with a comma,
                            // so "," becomes ",3-5,".
                            saved_new = saved + NewFav;
                            saveArray(saved_new);

                            match = !match;
                            System.out.println("Added Item " + saved_new);
                        }
                        // Reloading keeps saved in step with what was just written before the next
                        // toggle.
                        saved = loadArray();
                        ((Main_Activity) getActivity()).fav_checked = true;
                    }
                });

        btn_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean permitted = false;

                int SDK_INT = Build.VERSION.SDK_INT;
                System.out.println("SDK_VERSION " + SDK_INT);

                // From API 23 on, Main_Activity's checkWritePermission decides whether to continue. On older
                // versions the flow always continues.
                if (SDK_INT >= Build.VERSION_CODES.M)
                    permitted = ((Main_Activity) getActivity()).checkWritePermission();
                else permitted = true;

                if (permitted) {
                    // The "lite" comparison is always true, so flag is set exactly for packs 3, 6
                    // and 7; those packs get the upgrade dialog instead of the map chooser.
                    boolean flag = "lite".equals("lite") & building.getPack() == 3 || "lite".equals("lite") & building.getPack() == 6 || "lite".equals("lite") & building.getPack() == 7;
                    if (flag) send_error(getString(R.string.about_pro_message), getString(R.string.about_pro_tittle));
                    else {
                        fragment = new Fragment_Choose_Map();
                        fragment.setArguments(args);
                        FragmentManager frgManager = getFragmentManager();
                        // The tag "voed" lets Fragment_Result_Page find this map chooser later
                        // through findFragmentByTag.
                        frgManager.beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_left,
                                        R.anim.slide_in_right,
                                        R.anim.slide_in_left,
                                        R.anim.slide_in_right)
                                .replace(R.id.content_frame, fragment, "voed").addToBackStack(null)
                                .commit();
                    }
                }
            }
        });

        return mView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        System.out.println("CREATED_PICK_BUILDING");
        super.onViewCreated(view, savedInstanceState);


    }

    public void save_flag(String flag) {
        SharedPreferences prefs = getActivity().getSharedPreferences("flag", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("flag", flag);
        editor.apply();

    }

    /**
     * The positive button pops the back stack, leaving this screen; the negative button opens
     * Fragment_Pro and adds it to the back stack.
     */
    void send_error(String error_id, String error_tittle) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setMessage(error_id);
        dlgAlert.setTitle(error_tittle);
        dlgAlert.setCancelable(true);
        dlgAlert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentManager frgManager = getFragmentManager();
                        frgManager.popBackStack();

                    }
                });
        dlgAlert.setNegativeButton(getString(R.string.about_pro_0),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        fragment = new Fragment_Pro();
                        fragment.setArguments(args);
                        FragmentManager frgManager = getFragmentManager();
                        frgManager.beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_left,
                                        R.anim.slide_in_right,
                                        R.anim.slide_in_left,
                                        R.anim.slide_in_right)
                                .replace(R.id.content_frame, fragment).addToBackStack(null)
                                .commit();

                    }
                });
        dlgAlert.create().show();
    }

    /**
     * A building must already be stored under "building_obj"; Gson returns null for the empty
     * default, and onCreateView then fails on its first getPack call.
     */
    private Building get_last() {
        SharedPreferences mPrefs = getActivity().getSharedPreferences("building_obj", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString("building_obj", "");
        return gson.fromJson(json, Building.class);
    }

    private void set_content() {
        ImageView image_content = (ImageView) mView.findViewById(R.id.frag_pick_iv);
        TextView text_content = (TextView) mView.findViewById(R.id.frag_pick_tv);
        // The first attempt reads the image only from Picasso's cache, with no network access.
        Picasso.with(getActivity())
                .load(building.getImage())
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(image_content, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // On a cache miss, the load is repeated with network allowed, showing a
                        // placeholder while it loads and a fallback drawable if that also fails.
                        Picasso.with(getActivity())
                                .load(building.getImage())
                                .placeholder(R.drawable.image_placeholder)
                                .error(R.drawable.frag_pack)
                                .into(image_content);
                    }
                });
        text_content.setText(building.getName());

        if (building.getPack() == 10) {
            TextView text_info = (TextView) mView.findViewById(R.id.description_txt);
            // The string resource is found by name, so pack 10 position 4 needs a resource named
            // "description_10_4"; if it is absent, getIdentifier yields 0 and getString throws.
            int strId = getActivity().getResources().getIdentifier("description_" + building.getPack() + "_" + building.getPosition(), "string", getActivity().getPackageName());
            text_info.setText(getActivity().getString(strId));
        }

        Log.i(TAG, "Text: " + building.getName());
        Log.i(TAG, "Image: " + building.getImage());
    }

    public String loadArray() {
        SharedPreferences prefs = getActivity().getSharedPreferences("fav_pack", Context.MODE_PRIVATE);
        // An empty favourites list is the single comma, which keeps the comma-before-entry rule
        // true for the first entry added.
        return prefs.getString("fav_pack", ",");

    }

    /**
     * apply writes in the background, and the same string is returned to the caller.
     */
    public String saveArray(String array) {
        SharedPreferences prefs = getActivity().getSharedPreferences("fav_pack", Context.MODE_PRIVATE);
        prefs.edit().putString("fav_pack", array).apply();
        return array;
    }


}

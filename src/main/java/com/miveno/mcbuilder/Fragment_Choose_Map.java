/*
 * Lets the user pick a world. On each resume it scans the default worlds folder under external
 * storage, falling back to a folder stored in preferences, and lists every subfolder holding a
 * level.dat, newest first. Choosing a row stores the world's name and its db folder in preferences
 * and replaces this screen with Fragment_Choose_Place. When no world is found an error dialog is
 * shown; open_file_picker lets the user choose a folder, and onActivityResult stores its path as
 * the custom path for the next scan. An interstitial ad is requested when the view is created and
 * again each time one is closed.
 */
package com.miveno.mcbuilder;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class Fragment_Choose_Map extends Fragment {
    View view;
    CustomDialog cdd;
    /**
     * Assigned in onCreateView, so requestNewInterstitial and showAd depend on that having run
     * first.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Rows for the list adapter, one map per world under the keys TITLE and UPDATE; replaced with
     * a new list only when a scan gets a non-empty folder listing.
     */
    ArrayList<HashMap<String, Object>> mList;

    /**
     * These keys are shared by the row maps and the adapter's from-array, which binds them to
     * text1 and text2.
     */
    private static final String TITLE = "name";
    private static final String UPDATE = "description";

    /**
     * Indexed by position in the folder listing, not by list row, so entries for folders without a
     * level.dat stay null.
     */
    String[] names;

    /**
     * Request code that ties open_file_picker's startActivityForResult to the check in
     * onActivityResult.
     */
    int FILE_CODE = 1;

    /**
     * Uri of the folder the picker last returned; as a field it keeps its value from one result to
     * the next.
     */
    Uri location;

    private final String TAG = "Fragment_Choose_Map";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_choose_map, container, false);

        //reklama

        mInterstitialAd = new InterstitialAd(getActivity());

        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading the next ad as soon as one closes keeps one ready for the next showAd
                // call.
                requestNewInterstitial();
            }
        });

        // Requests the first ad load while the view is created.
        if ("lite".equals("lite")) {
            requestNewInterstitial();
        }

        ((Main_Activity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.map_choose));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rescans on every resume, so worlds added meanwhile and a custom path saved by
        // onActivityResult, which is delivered before onResume when the picker returns, are picked
        // up.
        main_search();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismisses the error dialog when the screen pauses; main_search shows a new one on resume
        // if there are still no worlds. Errors while dismissing are only printed.
        try {
            if (cdd != null) {
                cdd.dismiss();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the interstitial only once a load has finished; otherwise nothing happens, and any
     * exception is printed rather than thrown.
     */
    public void showAd() {

        try {

            if ("lite".equals("lite")) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Opens the picker in single-selection directory mode with folder creation off, starting at
     * the external storage root; the chosen folder comes back through onActivityResult under
     * FILE_CODE.
     */
    void open_file_picker() {

        Intent i = new Intent(getActivity(), FilePickerActivity.class);

        i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
        i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);

        i.putExtra(FilePickerActivity.EXTRA_START_PATH,
                Environment.getExternalStorageDirectory().getAbsolutePath());

        startActivityForResult(i, FILE_CODE);
    }

    /**
     * Builds a new non-cancelable CustomDialog on each call and keeps it in cdd so onPause can
     * dismiss it.
     */
    void send_error(){
        cdd=new CustomDialog(getActivity(), getActivity(), getFragmentManager(), this);
        cdd.setCancelable(false);
        cdd.show();

    }

    /**
     * Each setter writes one string into its own private preferences file named like its key;
     * apply updates memory at once and writes to disk in the background.
     */
    public void save(String directory) {

        SharedPreferences prefs = getActivity().getSharedPreferences("directory", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("directory", directory);
        editor.apply();
    }

    public void save_n(String name) {

        SharedPreferences prefs = getActivity().getSharedPreferences("name", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor =prefs.edit();
        editor.putString("name", name);
        editor.apply();


    }

    public void save_global_path(String path) {

        SharedPreferences prefs = getActivity().getSharedPreferences("global_path", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("global_path", path);
        editor.apply();
    }

    public void save_path(String path) {

        SharedPreferences prefs = getActivity().getSharedPreferences("custom_path", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor =prefs.edit();
        editor.putString("custom_path", path);
        editor.apply();
    }

    /**
     * Returns the folder stored by save_path, or "0" when none has been saved yet.
     */
    String get_path() {

        SharedPreferences prefs = getActivity().getSharedPreferences("custom_path",Activity.MODE_PRIVATE);
        return prefs.getString("custom_path", "0");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result for FILE_CODE updates location; any other result leaves the
        // previous value.
        if (requestCode == FILE_CODE && resultCode == Activity.RESULT_OK) {

            // This branch reads a multi-pick result; location ends up holding the last uri of the
            // clip or of the path list.
            if (data.getBooleanExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false)){

                // For JellyBean and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    ClipData clip = data.getClipData();

                    if (clip != null) {
                        for (int i = 0; i < clip.getItemCount(); i++) {
                            Uri uri = clip.getItemAt(i).getUri();
                            location=uri;
                        }
                    }

                }else {

                    // Before Jelly Bean the picked paths arrive as a string list extra instead of
                    // ClipData.
                    ArrayList<String> paths = data.getStringArrayListExtra
                            (FilePickerActivity.EXTRA_PATHS);

                    if (paths != null) {

                        for (String path : paths) {
                            location = Uri.parse(path);

                        }
                    }
                }
            }else{
                location = data.getData();

            }
        }

        // Because location is a field, once any folder has been picked this also runs for later
        // results and saves that folder again.
        if(location!=null){

            Log.i(TAG,"Activity result: "+location.toString());

            // The picker answers with its provider's uri; the folder's path is decoded from it.
            save_path(Utils.getFileForUri(location).getPath());
        }

    }

    /**
     * Scans for worlds and rebuilds the list; the custom folder from get_path is tried only when
     * the default folder gives no world folders. Example: with the default folder empty and a
     * custom folder of three entries, two of them holding level.dat, two rows appear,
     * save_global_path stores the custom folder, and names keeps null at the third entry's index.
     */
    void main_search(){
        boolean result = false;

        final ArrayList<MapItem> all_maps = new ArrayList<>();

        int founded_map = 0;

        Log.i(TAG, "===Starting===");

        File file_find = new File(Environment.getExternalStorageDirectory().toString()+"/games/com.mojang/minecraftWorlds");

        Log.i(TAG, "Try default dir: "+file_find.toString());

        // listFiles returns null when the path is not a directory or cannot be read. Both null and
        // a folder without worlds (no level.dat) fall through to the custom path.
        File list[] = file_find.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return new File(f, "level.dat").exists();
            }
        });

        // Only a non-empty listing sets result; mList and names are replaced here, so when both
        // folders fail they keep the previous scan's data.
        if(list!=null && list.length!=0){
            mList = new ArrayList<>();
            names = new String[list.length];

            Log.i(TAG, "Success default!");

            result=true;
        } else {
            Log.i(TAG, "Error default!");

            file_find = new File(get_path());

            Log.i(TAG, "Try custom dir: "+file_find.toString());

            // The custom folder is listed without the level.dat filter; the loop below skips
            // entries that lack one.
            list = file_find.listFiles();

            if(list!=null && list.length!=0){
                mList = new ArrayList<>();
                names = new String[list.length];

                Log.i(TAG, "Success custom!");

                result=true;
            }else{
                // Neither folder gave a listing: the dialog is shown and result stays false, so
                // the loop below is skipped.
                send_error();

                Log.i(TAG, "Maps not found!");
            }

        }

        try {
            if(result){
                Log.i(TAG, "Folder not empty, searching maps");

                // i follows the folder listing, so names[i] keeps that alignment while all_maps
                // only receives worlds.
                for (int i = 0; i < list.length; i++) {

                    File file_dat = new File(list[i].toString()+"/level.dat");

                    if(file_dat.exists()){

                        founded_map++;

                        // The title is the text of levelname.txt with its lines joined without
                        // separators; if the file cannot be read, the folder name is used.
                        String title = "";

                        File current_file = new File(list[i].toString() + "/levelname.txt");

                        StringBuilder text = new StringBuilder();

                        // Taken from level.dat's modification time; this date later orders the
                        // rows.
                        Date lastModDate = new Date(file_dat.lastModified());

                        try {
                            BufferedReader br = new BufferedReader(new FileReader(current_file));
                            String line;

                            while ((line = br.readLine()) != null) {
                                text.append(line);

                            }
                            br.close();
                            title = text.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                            title = list[i].toString();

                            // The greedy prefix runs to the last slash that is followed by word
                            // characters, and only those characters are kept: a folder named
                            // My-World gives My.
                            title = title.replaceFirst(".*/(\\w+).*", "$1");

                        }

                        MapItem map = new MapItem(getActivity());
                        map.setTittle(title);
                        map.setDateTime(lastModDate);
                        map.setFile(list[i]);

                        Log.i(TAG, "Path: "+list[i]);
                        Log.i(TAG, "Tittle:" + title);

                        all_maps.add(map);

                        names[i] = title;
                    }
                }

                // Folders were listed but none held a level.dat, so the dialog is shown instead of
                // a list.
                if(founded_map==0){

                    Log.i(TAG, "No maps in folder, showing error");

                    send_error();
                }else {

                    Log.i(TAG, "Maps found, show");

                    Log.i(TAG, "Saving global path: "+file_find.toString());

                    // Stores whichever folder produced the worlds, default or custom.
                    save_global_path(file_find.toString());

                    // Sorts newest first: comparing map_2 with map_1 reverses Date's natural
                    // order.
                    Collections.sort(all_maps, new Comparator<MapItem>() {
                        @Override
                        public int compare(MapItem map_1, MapItem map_2) {
                            return map_2.getDateTime().compareTo(map_1.getDateTime());
                        }
                    });

                    // mList is filled in sorted order, so a row position indexes all_maps directly
                    // in the click listener.
                    for (int i = 0; i < all_maps.size(); i++) {


                        HashMap<String, Object> hm = new HashMap<>();
                        hm.put(TITLE, all_maps.get(i).getTittle());
                        // The subtitle joins string resources around getTime(); getString needs
                        // the fragment to be attached.
                        hm.put(UPDATE, getString(R.string.last_game) + getString(R.string.last_game_a_pref) + all_maps.get(i).getTime() + " " + getString(R.string.last_game_a));
                        mList.add(hm);
                    }

                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), mList, R.layout.fragment_choose_map_item,
                            new String[]{TITLE, UPDATE},
                            new int[]{R.id.text1, R.id.text2});

                    ListView listView = (ListView) view.findViewById(R.id.frag_choose_lv);

                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int click_pos,
                                long id) {

                            // Stores the world name and the world folder's path with "/db/"
                            // appended before the next screen opens.
                            save_n(all_maps.get(click_pos).getTittle());
                            save(all_maps.get(click_pos).getFile() +"/db/" );

                            Log.i(TAG, "===Perform click===");
                            Log.i(TAG, "OnClick_save_n_(name): "+all_maps.get(click_pos).getTittle());
                            Log.i(TAG, "OnClick_save_(directory): "+all_maps.get(click_pos).getFile() +"/db/");

                            Bundle args=new Bundle();

                            Fragment fragment = new Fragment_Choose_Place();

                            fragment.setArguments(args);

                            FragmentManager frgManager = getFragmentManager();

                            // The transaction goes on the back stack, so Back returns here and
                            // onResume rescans.
                            frgManager.beginTransaction()
                                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right,R.anim.slide_in_left, R.anim.slide_in_right)
                                    .replace(R.id.content_frame, fragment, "choose_place")
                                    .addToBackStack(null)
                                    .commit();

                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure while listing or building rows is only printed; the list then keeps
            // whatever state it had.
            e.printStackTrace();
        }

    }

}

/*
 * Lists the .schematic files in the Schematic folder under external storage, creating that folder
 * when it is missing, each with its name and last modification time. Tapping a row stores the
 * file's full path and a flag of "1" in preferences and opens Fragment_Choose_Map to pick a world.
 * The scan runs from onCreateView and again from every onResume, so the first display builds the
 * list twice; tv1 tells whether any schematic was found.
 */
package com.miveno.mcbuilder;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Fragment_Choose_Schematic extends Fragment {

    View view;

    /**
     * Row maps for the adapter, holding .schematic files only, in listing order; rebuilt on each
     * scan.
     */
    ArrayList<HashMap<String, Object>> mList;

    private static final String TITLE = "name";
    private static final String UPDATE = "description";

    String[] names;
    /**
     * Full path of the last tapped schematic, as passed to save.
     */
    String directory;

    TextView tv1;

    Boolean error = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_choose_schematic, container, false);

        ((Main_Activity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.pro_function_4));

        tv1 = (TextView) view.findViewById(R.id.schematic_tv);

        // Called after tv1 and view are assigned, since start_search uses both.
        start_search();

        return view;
    }

    @Override
    public void onResume() {

        // Rescans on each resume, so files added in the meantime appear, also after Back from the
        // map screen.
        start_search();

        super.onResume();
    }

    void start_search () {

        //check if folder exist else create
        File f =new File(Environment.getExternalStorageDirectory().toString()+"/games/com.mojang/Schematic/");

        // Stays true when the folder already exists; if mkdirs fails, nothing further happens and
        // tv1 keeps its text.
        boolean success = true;

        if (!f.exists()) {
            // mkdirs also creates games/com.mojang when it is missing.
            success = f.mkdirs();
        }

        if (success)
        {

            File file=new File(Environment.getExternalStorageDirectory().toString()+"/games/com.mojang/Schematic");

            // listFiles gives null when the folder cannot be read, which is handled like an empty
            // folder.
            File[] list = file.listFiles();

            if (list != null && list.length!=0){

                tv1.setText(getString(R.string.pro_function_2));

                String[] file_paths = new String[list.length];

                String[] final_name;

                int y=0;

                String[] files_tittles;

                // The first pass only counts .schematic names so that files_tittles can be sized
                // exactly; other files are skipped in both passes.
                for (int i = 0; i < list.length; i++)
                {
                    file_paths[i]=list[i].toString();
                    final_name= file_paths[i].split("/");
                    // The title is the name without its ".schematic": "a.b.schematic" gives "a.b".

                    if (final_name[final_name.length-1].endsWith(".schematic")){
                        y=y+1;
                    }

                }

                files_tittles =  new String[y];
                // y is reset and reused as the write index, which keeps files_tittles aligned with
                // the rows in mList.
                y=0;

                mList = new ArrayList<>();
                names = new String[list.length];

                for (int i = 0; i < list.length; i++)
                {
                    file_paths[i]=list[i].toString();
                    final_name= file_paths[i].split("/");

                    if (final_name[final_name.length-1].endsWith(".schematic")){
                        files_tittles[y]=final_name[final_name.length-1].substring(0, final_name[final_name.length-1].length()-10);

                        System.out.println("Final List Of Names: " + files_tittles[y]);


                        // Rebuilt from the title, this path names the same file as list[i], since
                        // the title is that file's name without its extension.
                        File file_update = new File(Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/Schematic/"+files_tittles[y]+".schematic");

                        Date lastModDate = new Date(file_update.lastModified());

                        // Day/month/two-digit year with 24-hour time, in the device's default
                        // locale and time zone.
                        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

                        String last_update = dateFormat.format(lastModDate);

                        HashMap<String, Object> hm = new HashMap<>();
                        hm.put(TITLE, files_tittles[y]);
                        hm.put(UPDATE, getString(R.string.last_backup)+" "+last_update);
                        mList.add(hm);

                        y=y+1;}

                }

                // Files exist but none ends in .schematic; the adapter is still set, with no rows.
                if (y==0){
                    tv1.setText(getString(R.string.pro_function_3));
                }


                SimpleAdapter adapter = new SimpleAdapter(getActivity(), mList, R.layout.fragment_choose_map_item,
                        new String[] { TITLE, UPDATE },
                        new int[] {R.id.text1, R.id.text2 });

                ListView listView = (ListView) view.findViewById(R.id.frag_schematic_lv);

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Rows follow files_tittles order, so position rebuilds the tapped file's
                        // path.
                        directory = Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/Schematic/" + files_tittles[position] + ".schematic";


                        // The path and the "1" flag are both written before the map screen is
                        // opened.
                        save(directory);

                        save_flag("1");

                        System.out.println("SAVED DIR: "+directory );


                        Bundle args=new Bundle();


                        Fragment fragment = new Fragment_Choose_Map();


                        fragment.setArguments(args);

                        FragmentManager frgManager = getFragmentManager();

                        // The transaction goes on the back stack, so Back returns here and
                        // onResume rescans.
                        frgManager.beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right,R.anim.slide_in_left, R.anim.slide_in_right)
                                .replace(R.id.content_frame, fragment, "voed")
                                .addToBackStack(null)
                                .commit();

                    }
                });

            }else {

                tv1.setText(getString(R.string.pro_function_3));
            }


        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    //Local storage
    public void save(String directory) {

        // Uses a private preferences file named like its key; apply writes in the background, but
        // the value can be read at once in this process.
        SharedPreferences prefs = getActivity().getSharedPreferences("schematic_dir", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor =prefs.edit();
        editor.putString("schematic_dir", directory);
        editor.apply();


    }

    //Local storage
    public void save_flag(String flag) {

        // Same pattern as save, under its own "flag" file and key.
        SharedPreferences prefs = getActivity().getSharedPreferences("flag", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor =prefs.edit();
        editor.putString("flag", flag);
        editor.apply();


    }




}

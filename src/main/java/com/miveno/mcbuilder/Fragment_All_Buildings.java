/*
 * Shows the buildings of eleven packs plus a favourites list as tabs of grid pages, and records
 * which building the user picks. onCreateView fills global_array from the asset JSON and the saved
 * favourites string before onViewCreated attaches the pager, so every page finds its list ready.
 * Tab 0 maps to the favourites list, tab 1 to pack 10, and tabs 2 to 11 to packs 0 to 9; the pager
 * adapter and the click listener both use this mapping. A click stores the building in shared
 * preferences, remembers the tab and grid position in fields, then swaps in Fragment_Pick_Building
 * on the back stack. When the user comes back the view is rebuilt, and those fields restore the
 * tab and scroll.
 */
package com.miveno.mcbuilder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.miveno.mcbuilder.view.SlidingTabLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_All_Buildings extends Fragment {

    public View mView;
    public Context mContext;
    /**
     * Both gridview and cView are overwritten by every instantiateItem call, so they hold the most
     * recently built page, which need not be the visible one.
     */
    public GridView gridview;
    public View cView;
    ViewPager mViewPager;
    private static final String TAG = "Fragment_All_Buildings";
    // One list per pack, followed by the list of favourites at index "packs"
    ArrayList<ArrayList<Building>> global_array = new ArrayList<ArrayList<Building>>();
    SlidingTabLayout mSlidingTabLayout;
    /**
     * Grid position of the last click; the next page the pager builds applies it with setSelection
     * and resets it to 0, so later pages open at the top.
     */
    int index_scroll;
    /**
     * Overwritten with the current tab on each click, and applied in onViewCreated.
     */
    int index_tab = 1;
    /**
     * Number of pack lists read from the JSON (keys pack_0 to pack_10). It is also the index of
     * the favourites list in global_array, because that list is appended after the packs.
     */
    int packs = 11;

    private class SamplePagerAdapter extends PagerAdapter {

        public SamplePagerAdapter() {
            super();
        }

        @Override public int getCount() {
            // Eleven packs plus the favourites tab; this count, packs and the position checks in
            // instantiateItem and the click listener have to agree.
            return 12;
        }


        @Override public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return o == view;
        }

        @Override public CharSequence getPageTitle(int position) {
            // Tabs 2 to 11 take pack_name_1 to pack_name_10 and tab 1 takes pack_name_11, so
            // resource pack_name_(k+1) titles list k and pack_name_0 titles favourites. A position
            // outside 0 to 11 gets a null title.
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.pack_name_0);
                    break;
                case 1:
                    title = getString(R.string.pack_name_11);
                    break;
                case 2:
                    title = getString(R.string.pack_name_1);
                    break;
                case 3:
                    title = getString(R.string.pack_name_2);
                    break;
                case 4:
                    title = getString(R.string.pack_name_3);
                    break;
                case 5:
                    title = getString(R.string.pack_name_4);
                    break;
                case 6:
                    title = getString(R.string.pack_name_5);
                    break;
                case 7:
                    title = getString(R.string.pack_name_6);
                    break;
                case 8:
                    title = getString(R.string.pack_name_7);
                    break;
                case 9:
                    title = getString(R.string.pack_name_8);
                    break;
                case 10:
                    title = getString(R.string.pack_name_9);
                    break;
                case 11:
                    title = getString(R.string.pack_name_10);
                    break;
            }
            return title;
        }



        /**
         * Inflates one grid page, attaches it to the container and binds it to the list for its
         * tab. Binding errors are only printed, which leaves a grid with no adapter.
         */
        @Override public Object instantiateItem(ViewGroup container, int position) {
            cView = getActivity().getLayoutInflater().inflate(R.layout.fragment_all_buildings_item, container, false);
            container.addView(cView);
            gridview = (GridView) cView.findViewById(R.id.gridview);
            // The favourites tab never calls refresh_fav; its list is built only in loadArrays.
            if (position==0) {
            try {
                gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(packs)));
                gridview.setOnItemClickListener(gridviewOnItemClickListener);
                gridview.setSelection(index_scroll);
                index_scroll=0;
            } catch (Exception e) {
                e.printStackTrace();
            }

                // Logs each favourite as pack=position, the same pair that forms its key in the
                // favourites string.
                for (int i = 0; i < global_array.get(packs).size(); i++) {
                    Log.i(TAG, "Fav array: pos: " + i + " value: " + global_array.get(packs).get(i).getPack() + "=" + global_array.get(packs).get(i).getPosition());
                }
            }

            //pack 11
            if (position==1) {
            try {
                // When Main_Activity has fav_checked set, this pack's favourite flags are re-read
                // from preferences before binding. The flag is then cleared, so only the first
                // pack page built afterwards does the refresh.
                if (((Main_Activity) getActivity()).fav_checked) {
                    refresh_fav(10);
                    ((Main_Activity) getActivity()).fav_checked = false;
                }
                // Tab 1 shows pack 10, the last pack list.
                gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(10)));
                gridview.setOnItemClickListener(gridviewOnItemClickListener);
                gridview.setSelection(index_scroll);
                index_scroll=0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            //pack 1
            if (position==2) {
            try {
                if (((Main_Activity) getActivity()).fav_checked) {
                    refresh_fav(0);
                    ((Main_Activity) getActivity()).fav_checked = false;
                }
                gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(0)));
                gridview.setOnItemClickListener(gridviewOnItemClickListener);
                gridview.setSelection(index_scroll);
                index_scroll=0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            //pack 2
            if (position==3) {
            try {
                if (((Main_Activity) getActivity()).fav_checked) {
                    refresh_fav(1);
                    ((Main_Activity) getActivity()).fav_checked = false;
                }
                gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(1)));
                gridview.setOnItemClickListener(gridviewOnItemClickListener);
                gridview.setSelection(index_scroll);
                index_scroll=0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            //pack 3
            if (position==4) {
            try {
                if (((Main_Activity) getActivity()).fav_checked) {
                    refresh_fav(2);
                    ((Main_Activity) getActivity()).fav_checked = false;
                }
                gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(2)));
                gridview.setOnItemClickListener(gridviewOnItemClickListener);
                gridview.setSelection(index_scroll);
                index_scroll=0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            //pack 4
            if (position==5) {
            try {
                if (((Main_Activity) getActivity()).fav_checked) {
                    refresh_fav(3);
                    ((Main_Activity) getActivity()).fav_checked = false;
                }
                gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(3)));
                gridview.setOnItemClickListener(gridviewOnItemClickListener);
                gridview.setSelection(index_scroll);
                index_scroll=0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            //pack 5
            if (position==6) {
            try {
                if (((Main_Activity) getActivity()).fav_checked) {
                    refresh_fav(4);
                    ((Main_Activity) getActivity()).fav_checked = false;
                }
                gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(4)));
                gridview.setOnItemClickListener(gridviewOnItemClickListener);
                gridview.setSelection(index_scroll);
                index_scroll=0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            //pack 6
            if (position==7) {
            try {
                if (((Main_Activity) getActivity()).fav_checked) {
                    refresh_fav(5);
                    ((Main_Activity) getActivity()).fav_checked = false;
                }
                gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(5)));
                gridview.setOnItemClickListener(gridviewOnItemClickListener);
                gridview.setSelection(index_scroll);
                index_scroll=0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            //pack 7
            if (position==8) {
            try {
                if (((Main_Activity) getActivity()).fav_checked) {
                    refresh_fav(6);
                    ((Main_Activity) getActivity()).fav_checked = false;
                }
                gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(6)));
                gridview.setOnItemClickListener(gridviewOnItemClickListener);
                gridview.setSelection(index_scroll);
                index_scroll=0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            //pack 8
            if (position==9) {
            try {
                if (((Main_Activity) getActivity()).fav_checked) {
                    refresh_fav(7);
                    ((Main_Activity) getActivity()).fav_checked = false;
                }
                gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(7)));
                gridview.setOnItemClickListener(gridviewOnItemClickListener);
                gridview.setSelection(index_scroll);
                index_scroll=0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            //pack 9
            if (position==10) {
            try {
                if (((Main_Activity) getActivity()).fav_checked) {
                    refresh_fav(8);
                    ((Main_Activity) getActivity()).fav_checked = false;
                }
                gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(8)));
                gridview.setOnItemClickListener(gridviewOnItemClickListener);
                gridview.setSelection(index_scroll);
                index_scroll=0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            //pack 10
            if (position==11) {
            try {
                if (((Main_Activity) getActivity()).fav_checked) {
                    refresh_fav(9);
                    ((Main_Activity) getActivity()).fav_checked = false;
                }
                gridview.setAdapter(new CustomAllPacksAdapter(getActivity(), global_array.get(9)));
                gridview.setOnItemClickListener(gridviewOnItemClickListener);
                gridview.setSelection(index_scroll);
                index_scroll = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            }

            // The returned view is also the object that isViewFromObject and destroyItem receive.
            return cView;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view returned by instantiateItem, so it can be removed
            // directly.
            container.removeView((View) object);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_all_buildings, container, false);

        // Called before loadArrays, which needs getActivity() for assets and preferences.
        mContext = getActivity().getApplicationContext();
        ((Main_Activity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.ab_buildings));

        // The lists are filled here, before onViewCreated attaches the adapter, so the first pages
        // built already have data.
        loadArrays();
        return mView;
    }

    @Override
    public void onResume() {
        // Collapses and hides the activity's shadow view while this fragment is shown.
        super.onResume();
        ((Main_Activity) getActivity()).shadow_view.getLayoutParams().height = 0;
        ((Main_Activity) getActivity()).shadow_view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Attaching the adapter makes the pager build its first pages, so global_array must
        // already be loaded.
        mViewPager.setAdapter(new SamplePagerAdapter());

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // The tab strip reads its titles from the adapter's getPageTitle.
        mSlidingTabLayout.setViewPager(mViewPager);

        // The pager first opens on position 1, which is pack 10, not on favourites; after Back, on
        // the tab of the picked building.
        mViewPager.setCurrentItem(index_tab);

    }


    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Saved so the pick's tab and scroll position come back when this fragment's view is
            // rebuilt from the back stack.
            index_scroll = position;
            index_tab = mViewPager.getCurrentItem();
            Log.i(TAG, "PICKED_TAB: " + mViewPager.getCurrentItem());
            Log.i(TAG, "PICKED_POS: " + position);

            // Same mapping as the adapter: tab 0 reads list packs (favourites), tab 1 reads list
            // 10, and any other tab reads list tab - 2, so tab 5 gives pack 3.
            if (mViewPager.getCurrentItem()==0) {
                saveBuilding(global_array.get(packs).get(position));
                save(global_array.get(packs).get(position));
            } else if (mViewPager.getCurrentItem()==1) {
                saveBuilding(global_array.get(packs-1).get(position));
                save(global_array.get(packs-1).get(position));
            } else {
                saveBuilding(global_array.get(mViewPager.getCurrentItem()-2).get(position));
                save(global_array.get(mViewPager.getCurrentItem()-2).get(position));
                Log.i(TAG, "PICKED_PACK: " + global_array.get(mViewPager.getCurrentItem() - 2).get(position).getPack());
                Log.i(TAG, "PICKED_POSITION: " + global_array.get(mViewPager.getCurrentItem() - 2).get(position).getPosition());
            }
            try {
                // The arguments bundle stays empty; the picked building reaches the next screen
                // through the preferences written above.
                Fragment fragment = new Fragment_Pick_Building();
                Bundle args = new Bundle();
                fragment.setArguments(args);
                FragmentManager frgManager = getFragmentManager();
                // The four animations are enter, exit, pop-enter and pop-exit. Adding to the back
                // stack makes Back return here and rerun onCreateView.
                frgManager.beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_right).replace(R.id.content_frame, fragment).addToBackStack(null).commit();
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Builds one list per pack from the JSON asset, flags favourites from the saved string, and
     * collects the favourites into a final list at index packs. Any error outside the per-pack
     * parsing is printed and stops the rest of the loading.
     */
    public void loadArrays() {

        // onCreateView runs again after returning from the back stack, so the old lists are
        // dropped to avoid doubling them.
        global_array.clear();

        try {
            JSONObject obj = new JSONObject(loadJSONFromAssets());
            String all=loadArray();
            ArrayList<Building> arrayOfFav = new ArrayList<Building>();

            for (int i=0;i<packs;i++){
                ArrayList<Building> arrayOfBuildings = new ArrayList<Building>();


                JSONArray jArray = null;
                try {
                    jArray = obj.getJSONArray("pack_"+i);

                    for(int j=0;j<jArray.length();j++){
                        JSONObject jBuildings = jArray.getJSONObject(j);

                        // The building's pack and position are fixed here from the JSON indexes i
                        // and j, before any sorting. Favourite keys and saved picks therefore stay
                        // tied to the JSON order.
                        Building b = new Building(i,j);

                        // Only the exact locale ru_RU uses name_ru, and only for entries flagged
                        // translatable. Because of the short-circuit, translatable is read only
                        // under that locale, where a missing key throws and ends that pack.
                        if(Locale.getDefault().toString().equals("ru_RU") && jBuildings.getBoolean("translatable")){
                            b.setName(jBuildings.getString("name_ru"));
                        }else {
                        b.setName(jBuildings.getString("name"));
                        }
                        b.setId(jBuildings.getString("id"));

                        JSONArray size_arr = jBuildings.getJSONArray("size");

                        // Sized for three values; a shorter size array leaves the rest null.
                        Integer[] arr = new Integer[3];
                        for (int k=0;k<size_arr.length();k++){
                            arr[k] = size_arr.getInt(k);
                        }
                        b.setSize(arr);

                        // For pack 2, position 7 the key is ",2-7,". The commas on both sides stop
                        // it from matching ",12-7," or ",2-70,", and the regex matches a stored
                        // string like ",1-4,2-7,".
                        String NewFav=","+ b.getPack()+"-"+b.getPosition()+",";
                        b.setFavourite(all.matches(".*" + NewFav + ".*"));

                        b.setPriority(jBuildings.getInt("priority"));

                        arrayOfBuildings.add(b);

                        if(b.getFavourite()){
                            arrayOfFav.add(b);
                        }

                    }
                } catch (JSONException e) {
                    // A JSONException ends only the current pack, and whatever was parsed up to
                    // then is kept.
                    e.printStackTrace();
                }
                // Added outside the inner try, so even a missing or broken pack gets a list and
                // index i still means pack i.
                global_array.add(arrayOfBuildings);
                Log.i(TAG, "ADDED: " + i);

            }

            // Favourites keep pack order, then JSON order within a pack. The list is never sorted,
            // so the sorts below do not change it.
            global_array.add(arrayOfFav);

            Log.i(TAG, "ADDED LAST, array size: " + global_array.size());

                    // Only packs 0, 2 and 3 are sorted, by priority from high to low: priorities
                    // 5, 9, 1 become 9, 5, 1. The sort changes the grid order but not each
                    // building's stored position.
                    Collections.sort(global_array.get(0), new Comparator<Building>() {
                        public int compare(Building o1, Building o2) {
                            return o2.getPriority().compareTo(o1.getPriority());
                        }
                    });
                    Collections.sort(global_array.get(2), new Comparator<Building>() {
                        public int compare(Building o1, Building o2) {
                            return o2.getPriority().compareTo(o1.getPriority());
                        }
                    });
            Collections.sort(global_array.get(3), new Comparator<Building>() {
                public int compare(Building o1, Building o2) {
                    return o2.getPriority().compareTo(o1.getPriority());
                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reads the whole document.json asset as UTF-8 text, returning null if the read fails.
     */
    public String loadJSONFromAssets() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("document.json");
            // available() is taken as the full asset size, and one read is expected to fill the
            // buffer.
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
     * Re-reads the favourites string and resets the favourite flag of every building in one pack
     * list. The favourites list itself is not rebuilt.
     */
    void refresh_fav(int item){
        String all=loadArray();
        Log.i(TAG, "refresh_fav: "+all);
        try {
            for (int i = 0; i < global_array.get(item).size(); i++) {
                Building b = global_array.get(item).get(i);

                String NewFav = "," + b.getPack() + "-" + b.getPosition() + ",";
                Log.i(TAG, "New fav: " + NewFav);

                // Same ",pack-position," key test as in loadArrays.
                b.setFavourite(all.matches(".*" + NewFav + ".*"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Stores the picked building's pack and JSON position as strings, each in its own preferences
     * file under a key of the same name.
     */
    public void save(Building b){

        SharedPreferences pack_l = getActivity().getSharedPreferences("last_pack", Context.MODE_PRIVATE);
        SharedPreferences position_l = getActivity().getSharedPreferences("last_position", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = pack_l.edit();
        editor1.putString("last_pack", String.valueOf(b.getPack()));
        editor1.apply();
        SharedPreferences.Editor editor2 = position_l.edit();
        editor2.putString("last_position", String.valueOf(b.getPosition()));
        editor2.apply();

    }

    /**
     * Returns the saved favourites string with a leading comma added if it lacks one, so the first
     * entry can match a ",pack-position," key. For example "3-5,10-2," becomes ",3-5,10-2,". The
     * last entry matches only if the stored string ends with a comma.
     */
    public String loadArray()
    {
        SharedPreferences mSharedPreference1 = getActivity().getSharedPreferences("fav_pack", Context.MODE_PRIVATE);
        String a = mSharedPreference1.getString("fav_pack", ",");
        // An empty stored string becomes ",", so charAt(0) is never called on an empty string.
        if(!a.equals("")) {
            if (a.charAt(0) != ',') {
            a = ","+a;
            }
        }else{
            a=","+a;
        }
            return a;
    }

    /**
     * Serializes the whole Building to JSON with Gson and stores it under building_obj, replacing
     * the previous pick.
     */
    public void saveBuilding(Building building){
        SharedPreferences mPrefs = getActivity().getSharedPreferences("building_obj", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(building);
        prefsEditor.putString("building_obj", json);
        prefsEditor.apply();

    }



}

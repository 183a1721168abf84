/*
 * Result screen that opens after a building from the map chooser. On creation it updates a pack-10
 * counter in shared preferences: on every sixth pack-10 building it resets the counter and
 * replaces itself with Fragment_New_App; otherwise it asks the map chooser tagged "voed" to show
 * an ad. It has four buttons. One launches an external app by package name, one returns to the
 * building list after clearing the back stack, one undoes changes through Backup_Support on a
 * background task, and one opens a store listing.
 */
package com.miveno.mcbuilder;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;

public class Fragment_Result_Page extends Fragment {
    Fragment fragment = null;
    Backup_Support backup_support;
    Bundle args = new Bundle();
    ProgressDialog pd;

    Building building;
    recovery_task task;
    RelativeLayout btn_3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_result_page, container, false);
        building = get_last();
        // Only pack-10 buildings advance the counter; for other packs the else branch below always
        // runs.
        if(building.getPack()==10)save_adv(get_adv()+1);
        if ("lite".equals("lite")){
            // With the counter at 5, a pack-10 building raises it to 6, so it is reset to 0 and
            // the new-app screen replaces this one; the next five pack-10 results take the ad
            // path.
            if (building.getPack()==10&&get_adv()==6){
                save_adv(0);
                fragment = new Fragment_New_App();
                FragmentManager frgManager = getFragmentManager();
                frgManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left,
                                R.anim.slide_in_right,
                                R.anim.slide_in_left,
                                R.anim.slide_in_right)
                        .replace(R.id.content_frame, fragment).addToBackStack(null)
                        .commit();
            }
      else{
                // The map chooser must still be in the fragment manager under the tag "voed",
                // which Fragment_Pick_Building sets; if it is missing, fragment1 is null and
                // showAd throws.
                Fragment_Choose_Map fragment1 = (Fragment_Choose_Map)getFragmentManager().findFragmentByTag("voed");
                fragment1.showAd();
            }
        }
        ((Main_Activity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.result_ab));
        RelativeLayout btn_1 = (RelativeLayout) mView.findViewById(R.id.frag_result_btn_1);
        RelativeLayout btn_2 = (RelativeLayout) mView.findViewById(R.id.frag_result_btn_2);
        RelativeLayout btn_4 = (RelativeLayout) mView.findViewById(R.id.frag_result_btn_4);
        btn_3 = (RelativeLayout) mView.findViewById(R.id.frag_result_btn_3);

        btn_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Any exception from looking up or starting the app's launch intent is caught and
                // shown as an error dialog.
                try {
                    Intent i = getActivity().getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                    getActivity().startActivity(i);

                } catch (Exception e) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
                    dlgAlert.setMessage(getString(R.string.error_mcpe));
                    dlgAlert.setTitle(getString(R.string.error_mcpe_t));
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();

                    dlgAlert.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                }
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                fragment = new Fragment_All_Buildings();
                fragment.setArguments(args);
                FragmentManager frgManager = getFragmentManager();
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears the whole back
                // stack, so going back from the building list does not return to the result or map
                // screens.
                frgManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                frgManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left,
                                R.anim.slide_in_right)
                        .replace(R.id.content_frame, fragment).addToBackStack(null)
                        .commit();
            }
        });

        btn_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new Backup_Support is created and initialised with the activity on each click,
                // before the task uses it on its background thread.
                backup_support = new Backup_Support();
                backup_support.init(getActivity());
                task = new recovery_task();
                task.execute();
            }
        });
        btn_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=com.miveno.maps.forminecraftpe"));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("https://play.google.com/store/apps/details?id=com.miveno.maps.forminecraftpe"));
                    startActivity(intent);
                }
            }
        });


        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a reference to this fragment under "mContent" in the saved state, so the activity
        // can fetch the same instance with getFragment.
        getFragmentManager().putFragment(outState, "mContent", this);
    }

    /**
     * Runs the undo in three steps: a modal progress dialog on the UI thread, undo_changes on a
     * worker thread, then dismissal, hiding the button and a toast on the UI thread.
     */
    private class recovery_task extends AsyncTask<Void, Void, Void> {

        boolean restored;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setIndeterminate(true);
            // The dialog cannot be cancelled by the back key or by touching outside it, so the
            // user waits for the undo to finish.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.progress_drawable));
            pd.setMessage(getActivity().getString(R.string.plz_wait));
            pd.setProgressStyle(R.drawable.progress_drawable);
            pd.setMax(1024);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // restored carries the outcome to onPostExecute, which picks the success or error
            // message from it.
            restored = backup_support.undo_changes();
          return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
           pd.dismiss();
        // The restore button is hidden whatever the outcome, so a second undo cannot be started
        // from this screen.
        btn_3.setVisibility(View.INVISIBLE);

                try {

                    // The catch covers a toast that fails, for example when getActivity or
                    // getString no longer works because the fragment is detached.
                    Toast toast = Toast.makeText(getActivity(), getString(restored ? R.string.recovery_3 : R.string.recovery_error), Toast.LENGTH_SHORT);
                    toast.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
    int get_adv () {
        // The counter is 0 until it is first saved.
        return getActivity().getSharedPreferences("new_app_kaunt", Context.MODE_PRIVATE).getInt("new_app_kaunt", 0);
    }
    public void save_adv(int adv) {
        SharedPreferences prefs = getActivity().getSharedPreferences("new_app_kaunt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("new_app_kaunt", adv);
        editor.apply();
    }

    /**
     * Same lookup as in Fragment_Pick_Building: a building must already be stored, because an
     * empty value gives null and onCreateView calls getPack on it.
     */
    private Building get_last() {
        SharedPreferences mPrefs = getActivity().getSharedPreferences("building_obj", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString("building_obj", "");
        return gson.fromJson(json, Building.class);
    }



}

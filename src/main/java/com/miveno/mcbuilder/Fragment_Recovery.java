/*
 * Reads two shared preferences, the changed world name and the worlds folder, and uses them to
 * decide whether a backup zip exists. That choice picks the screen text and guards the restore
 * button. A tap creates and inits a Backup_Support, then runs recovery_task, which shows a
 * blocking spinner, calls undo_changes off the main thread and reports the result in a toast.
 * backup_support and pd are fields so the task's callbacks can reach what onClick and onPreExecute
 * set up.
 */
package com.miveno.mcbuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Restores the world from the backup zip that the last build made, through Backup_Support.
 */
public class Fragment_Recovery extends Fragment {

    /**
     * Set just before each task starts, then read by doInBackground on the worker thread.
     */
    Backup_Support backup_support;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so each run has its own dialog.
     */
    ProgressDialog pd;
    recovery_task task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_recovery, container, false);

        ((Main_Activity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.frag_rec_ab));

        TextView tv_1 = (TextView) mView.findViewById(R.id.frag_rec_tv_1);
        // The text names the world whose backup would be restored, as read from changed_name.
        if (has_backup()) tv_1.setText(getActivity().getString(R.string.frag_rec_text, get_name()));
        else tv_1.setText(getActivity().getString(R.string.frag_rec_none));

        Button btn_1 = (Button) mView.findViewById(R.id.frag_rec_btn_1);
        btn_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checked again on each tap: without a zip, undo_changes would delete the world
                // and have nothing to put back.
                if (!has_backup()) {
                    Toast.makeText(getActivity(), getString(R.string.frag_rec_none), Toast.LENGTH_SHORT).show();
                    return;
                }
                backup_support = new Backup_Support();
                backup_support.init(getActivity());
                task = new recovery_task();
                task.execute();
            }
        });

        return mView;
    }

    /**
     * Runs undo_changes off the main thread while a non-cancellable dialog blocks input.
     */
    private class recovery_task extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it on
         * the main thread.
         */
        boolean restored;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.progress_drawable));
            pd.setMessage(getActivity().getString(R.string.plz_wait));
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread, so the dialog stays up for the whole restore.
            restored = backup_support.undo_changes();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            // If the fragment was detached while the restore ran, getString throws. The catch
            // stops that from crashing the app, but then no toast is shown.
            try {
                Toast toast = Toast.makeText(getActivity(), getString(restored ? R.string.recovery_3 : R.string.recovery_error), Toast.LENGTH_SHORT);
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The zip Backup_Support.create_backup wrote: <global path>/Backup/<changed name>.zip.
     */
    boolean has_backup() {
        // When no name is stored, the check stops before touching the file system. For example,
        // name "Castle" with the default folder gives <worlds folder>/Backup/Castle.zip.
        return !get_name().equals("") && new File(get_global_path() + "/Backup/" + get_name() + ".zip").exists();
    }

    String get_name() {
        // Backup_Support writes this preference when it makes a backup, and this screen only reads
        // it.
        return getActivity().getSharedPreferences("changed_name", Context.MODE_PRIVATE).getString("changed_name", "");
    }

    String get_global_path() {
        // When no path has been stored, the default is the game's worlds folder on external
        // storage.
        return getActivity().getSharedPreferences("global_path", Context.MODE_PRIVATE)
                .getString("global_path", Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/minecraftWorlds");
    }
}

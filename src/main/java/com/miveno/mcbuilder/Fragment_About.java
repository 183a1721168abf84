/*
 * Inflates the about layout, sets the toolbar title of the host, which must be Main_Activity
 * because of the cast, and fills in the build's version name.
 */
package com.miveno.mcbuilder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's name and version.
 */
public class Fragment_About extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_about, container, false);

        ((Main_Activity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.frag_about_ab));

        TextView version = (TextView) mView.findViewById(R.id.frag_about_tv_version);
        // The string resource takes VERSION_NAME as its format argument, so the text follows the
        // versionName of whichever build is installed.
        version.setText(getActivity().getString(R.string.frag_about_version, BuildConfig.VERSION_NAME));

        return mView;
    }
}

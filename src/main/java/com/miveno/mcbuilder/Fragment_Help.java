/*
 * Shows the fixed help layout and sets the toolbar title of the host, which must be a
 * Main_Activity because getActivity is cast to it.
 */
package com.miveno.mcbuilder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * How to use the app, as a text.
 */
public class Fragment_Help extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_help, container, false);

        ((Main_Activity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.frag_help_ab));

        return mView;
    }
}

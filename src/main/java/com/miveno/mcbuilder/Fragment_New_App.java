/*
 * Inflates the offer screen, sets the host Main_Activity's toolbar title and wires one button that
 * opens a store listing.
 */
package com.miveno.mcbuilder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Offer of the maker's other app, with a button to its store page.
 */
public class Fragment_New_App extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_new_app, container, false);

        ((Main_Activity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.frag_new_ab));

        Button btn_1 = (Button) mView.findViewById(R.id.frag_new_btn_1);
        btn_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The market URI opens the store app. If no app handles it, startActivity throws
                // ActivityNotFoundException, and the same listing is opened as a web page instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.miveno.maps.forminecraftpe"));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    // Same package id as the market URI, so both branches show the same listing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.miveno.maps.forminecraftpe"));
                    startActivity(intent);
                }
            }
        });

        return mView;
    }
}

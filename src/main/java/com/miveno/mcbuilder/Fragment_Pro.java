/*
 * Inflates the Pro offer, sets the host Main_Activity's toolbar title and wires a button to the
 * Pro listing. The fragment keeps no state between taps, so each tap starts a new view intent.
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
 * The lite build's Pro screen: what the Pro version adds, and a button to its store page.
 */
public class Fragment_Pro extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_pro, container, false);

        ((Main_Activity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.frag_pro_ab));

        Button btn_1 = (Button) mView.findViewById(R.id.frag_pro_btn_1);
        btn_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the store app; without one, the store's web page.
                try {
                    // The id in this URI and in the web fallback is the same, so either way the
                    // user lands on one listing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.miveno.mcbuilder"));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    // Reached only when nothing on the device can handle the market scheme.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.miveno.mcbuilder"));
                    startActivity(intent);
                }
            }
        });

        return mView;
    }
}

/*
 * Inflates the Pro screen, sets the host Main_Activity's toolbar title and, on a tap, swaps a new
 * Fragment_Choose_Schematic into content_frame. Back then returns here.
 */
package com.miveno.mcbuilder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The Pro build's Pro screen: the way to building from the user's own .schematic files.
 */
public class Fragment_Pro_Pro extends Fragment {

    /**
     * Overwritten on every tap, and only used to hand the new fragment to the transaction.
     */
    Fragment fragment = null;
    /**
     * The same Bundle instance is passed to every Fragment_Choose_Schematic this screen creates.
     */
    Bundle args = new Bundle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_pro_pro, container, false);

        ((Main_Activity) getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.frag_pro_ab));

        Button btn_1 = (Button) mView.findViewById(R.id.frag_pro_pro_btn_1);
        btn_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A fresh instance on every tap, so no state carries over from an earlier visit.
                fragment = new Fragment_Choose_Schematic();
                fragment.setArguments(args);
                FragmentManager frgManager = getFragmentManager();
                // Enter and pop-enter slide in from the left, exit and pop-exit use
                // slide_in_right. With addToBackStack, Back reverses the replace and shows this
                // screen again.
                frgManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left,
                                R.anim.slide_in_right,
                                R.anim.slide_in_left,
                                R.anim.slide_in_right)
                        .replace(R.id.content_frame, fragment).addToBackStack(null)
                        .commit();
            }
        });

        return mView;
    }
}

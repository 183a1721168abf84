/*
 * Shows a popup without a title bar, built from R.layout.popup_error, with four buttons. Every
 * click goes through one onClick switch. The buttons open a video link in a browser, launch
 * another app by its package name, open the file picker of the Fragment_Choose_Map tagged "voed",
 * or cancel. The fragment is looked up in the FragmentManager at click time, so it only has to
 * exist when its button is pressed.
 */
package com.miveno.mcbuilder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

class CustomDialog extends Dialog implements View.OnClickListener {

    /**
     * The Context is kept apart from the Activity and is what starts intents, reads strings and
     * builds the alert.
     */
    CustomDialog(Activity a, Context context, FragmentManager fragmentManager, Fragment_Choose_Map fragment) {
        super(a);
        activity = a;
        mContext = context;
        mFragmentManager = fragmentManager;
    }

    private Activity activity;
    private Context mContext;
    FragmentManager mFragmentManager;
    Fragment_Choose_Map mFragment;
    public Dialog d;
    Button video, open_mcpe, do_it, cancel;   // - - - - - кнопки в нашем кастомном диалоге

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_error);

        video = findViewById(R.id.btn_video);
        open_mcpe = findViewById(R.id.btn_open_mcpe);
        do_it = findViewById(R.id.btn_do_it);
        cancel = findViewById(R.id.btn_cancel);

        video.setOnClickListener(this);
        open_mcpe.setOnClickListener(this);
        do_it.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_video:

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/5ny0epVksk4"));
                mContext.startActivity(browserIntent);
                break;

            case R.id.btn_open_mcpe:

                // getLaunchIntentForPackage returns null when the package isn't installed. Any
                // exception from the launch is caught, and the user then sees a new button label
                // and an alert.
                try {
                    Intent i = mContext.getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                    mContext.startActivity(i);
                } catch (Exception e) {

                    open_mcpe.setText(mContext.getString(R.string.popup_btn_txt_1_a));

                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(mContext);
                    dlgAlert.setMessage(mContext.getString(R.string.error_mcpe));
                    dlgAlert.setTitle(mContext.getString(R.string.error_mcpe_t));
                    dlgAlert.setPositiveButton("OK", null);
                    dlgAlert.setCancelable(true);
                    dlgAlert.create().show();

                    dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }

                break;

            case R.id.btn_do_it:

                try {

                    // If no fragment carries the tag, mFragment is null and the call throws; the
                    // catch prints the exception and the dialog stays open.
                    mFragment = (Fragment_Choose_Map) mFragmentManager.findFragmentByTag("voed");
                    mFragment.open_file_picker();

                } catch (Exception Ex) {
                    Ex.printStackTrace();
                }

                break;

            case R.id.btn_cancel:

                // Cancel leaves the current fragment through the back stack as well as closing the
                // dialog.
                mFragmentManager.popBackStack();
                dismiss();
                break;
            default:
                break;

        }

    }

}

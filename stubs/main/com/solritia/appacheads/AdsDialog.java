// Stand-in for the house ads dialog (an ad service, not rebuilt here): LoadAd makes it loaded at
// once; show() opens a plain dialog, and dismissing it reports onAdClosed.
package com.solritia.appacheads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class AdsDialog extends DialogFragment {

    private SolriTiaAdsListener listener;
    private boolean loaded;

    public void setListener(SolriTiaAdsListener adsListener) {
        listener = adsListener;
    }

    public void LoadAd(String adsId, Context context) {
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage("Ad").create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onAdClosed();
    }
}

/*
 * Shows a modal loading dialog with an optional message, using the MainDialog style.
 */
package com.alsara.activity.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alsara.R;

public class LoadingDialog extends DialogFragment {

    private String mMsg = null;

    /**
     * The message goes into the arguments bundle, so it is still there when the framework rebuilds
     * the fragment with its no-argument constructor.
     */
    public static LoadingDialog newInstance(String msg) {
        LoadingDialog dialogFragment = new LoadingDialog();
        
        Bundle args = new Bundle();
        args.putString("mMsg", msg);
        dialogFragment.setArguments(args);
        
        return dialogFragment;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null);
        
        Bundle args = getArguments();
        this.mMsg = args != null ? args.getString("mMsg") : null;
        // A null or blank message leaves the layout's default text in place.
        if (this.mMsg != null && this.mMsg.trim().length() != 0) {
        	TextView tv = (TextView)contentView.findViewById(R.id.id_dialog_loading_msg);
        	tv.setText(this.mMsg);
        }
        
        // Create the Dialog object and return it
        Dialog dialog = new Dialog(getActivity(), R.style.MainDialog);
        dialog.setContentView(contentView);
        return dialog;
    }
    
}

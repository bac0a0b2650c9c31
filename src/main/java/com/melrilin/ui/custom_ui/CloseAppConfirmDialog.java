/*
 * Exit-confirmation dialog with exit, rate, other-apps and cancel buttons. Each click forwards the
 * dialog and one of the BUTTON_ constants to the single DialogInterface.OnClickListener set on the
 * Builder. Each long press shows a guide toast instead. The dialog never dismisses itself on a
 * click; the listener decides what happens. The listener field is read at click time, so
 * setButtonListener still takes effect after create.
 */
package com.melrilin.ui.custom_ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.melrilin.lib.R;

public class CloseAppConfirmDialog extends Dialog{
	
	/**
	 * These codes (0 to 3) differ from DialogInterface's own BUTTON_ values, so listeners must
	 * compare against these constants.
	 */
	static public final int BUTTON_EXIT = 0;
	static public final int BUTTON_RATE = 1;
	static public final int BUTTON_OTHER_APP = 2;
	static public final int BUTTON_CANCEL = 3;

	public CloseAppConfirmDialog(Context context) {
		super(context);
	}

	public CloseAppConfirmDialog(Context context, int theme) {
        super(context, theme);
    }    
    
	public static class Builder {
        Context context;
        /**
         * Read by the button handlers at click time, not copied at create time.
         */
        DialogInterface.OnClickListener btnClickListener;

        public Builder(Context context) {
            this.context = context;
        }	
       
        public Builder setButtonListener(DialogInterface.OnClickListener listener)
        {
        	btnClickListener = listener;
        	return this;
        }
        
        public CloseAppConfirmDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);            
            CloseAppConfirmDialog dialog = new CloseAppConfirmDialog(context, R.style.CustomDialog);                      
            
            
            View layout = inflater.inflate(R.layout.dialog_confirm_close_app, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            
            
            // exit app 
            final CloseAppConfirmDialog tempDialog = dialog;
            
            Button btnExit = (Button)layout.findViewById(R.id.idCloseAppDialogBtn);
            btnExit.setOnClickListener(new View.OnClickListener() {
    			
				@Override
				public void onClick(View v) {
					// With no listener a click does nothing and the dialog stays open.
					if(btnClickListener != null)
					{
						btnClickListener.onClick(tempDialog, BUTTON_EXIT);
					}
					
				}
			});
            btnExit.setOnLongClickListener(new View.OnLongClickListener() {
    			
				@Override
				public boolean onLongClick(View v) {
					Toast.makeText(context, R.string.button_closeapp_guide, Toast.LENGTH_LONG).show();
					// Returning true consumes the long press, so the click handler does not also
					// fire.
					return true;
				}
			});
            // rate app
            
            Button btnRate = (Button)layout.findViewById(R.id.idRateAppDialogBtn);
            btnRate.setOnClickListener(new View.OnClickListener() {
    			
				@Override
				public void onClick(View v) {
					if(btnClickListener != null)
					{
						btnClickListener.onClick(tempDialog, BUTTON_RATE);
					}
					
				}
			});
            btnRate.setOnLongClickListener(new View.OnLongClickListener() {
    			
				@Override
				public boolean onLongClick(View v) {
					// Same pattern as exit: the toast explains the button, and the click path is
					// untouched.
					Toast.makeText(context, R.string.button_rateapp_guide, Toast.LENGTH_LONG).show();
					return true;
				}
			});
            // other app
            Button btnOtherApp = (Button)layout.findViewById(R.id.idOtherAppDialogBtn);
            btnOtherApp.setOnClickListener(new View.OnClickListener() {
    			
				@Override
				public void onClick(View v) {
					if(btnClickListener != null)
					{
						// Only the code passed differs between buttons; the listener must switch
						// on it.
						btnClickListener.onClick(tempDialog, BUTTON_OTHER_APP);
					}
					
				}
			});
            btnOtherApp.setOnLongClickListener(new View.OnLongClickListener() {
    			
				@Override
				public boolean onLongClick(View v) {
					Toast.makeText(context, R.string.button_otherapp_guide, Toast.LENGTH_LONG).show();
					return true;
				}
			});
            // cancel button
            Button btnCancel = (Button)layout.findViewById(R.id.idCustomDialogNegativeBtn);
            btnCancel.setOnClickListener(new View.OnClickListener() {
    			
				@Override
				public void onClick(View v) {
					if(btnClickListener != null)
					{
						// Cancel does not dismiss on its own either; the listener receives
						// BUTTON_CANCEL and must close the dialog.
						btnClickListener.onClick(tempDialog, BUTTON_CANCEL);
					}
					
				}
			});
            btnCancel.setOnLongClickListener(new View.OnLongClickListener() {
    			
				@Override
				public boolean onLongClick(View v) {
					Toast.makeText(context, R.string.button_cancel_guide, Toast.LENGTH_LONG).show();
					return true;
				}
			});
                             
            dialog.setContentView(layout);
            return dialog;
        }
    }
}

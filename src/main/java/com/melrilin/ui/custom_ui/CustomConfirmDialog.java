/*
 * General confirmation dialog built through a fluent Builder. The setters store title, message,
 * button labels and listeners, from Strings or resource ids, and create() inflates the layout and
 * applies them. A button whose label was never set is hidden. A shown button with no listener gets
 * no click handler. Listeners receive the dialog and DialogInterface.BUTTON_POSITIVE or
 * BUTTON_NEGATIVE and must dismiss it themselves.
 */
package com.melrilin.ui.custom_ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melrilin.lib.R;

public class CustomConfirmDialog extends Dialog {

	public CustomConfirmDialog(Context context) {
		super(context);
	}

	public CustomConfirmDialog(Context context, int theme) {
        super(context, theme);
    }    
    
	public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveBtnText;
        private String negativeBtnText;
        /**
         * Read inside the click handler at click time, but whether a handler is attached at all is
         * decided in create().
         */
        DialogInterface.OnClickListener positiveBtnClickListener;
        DialogInterface.OnClickListener negativeBtnClickListener;
        /**
         * Has effect only when a positive label is set, since otherwise the button is hidden.
         */
        private boolean isDisablePositiveBtn = false;
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        public Builder setMessage(int message) {
            // The resource text is cast to String, so the resource-id overloads store the same
            // kind of value as the String overloads.
            this.message = (String) context.getText(message);
            return this;
        }        
        
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }
        
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }    
        
        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener listener) {
            // Label and listener are set together; calling again replaces both.
            this.positiveBtnText = (String) context.getText(positiveButtonText);
            this.positiveBtnClickListener = listener;
            return this;
        }
        
        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveBtnText = positiveButtonText;
            this.positiveBtnClickListener = listener;
            return this;
        }
        
        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeBtnText = (String) context.getText(negativeButtonText);
            this.negativeBtnClickListener = listener;
            return this;
        }
        
        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeBtnText = negativeButtonText;
            this.negativeBtnClickListener = listener;
            return this;
        }        
        
        /**
         * Chainable like the other setters; can be combined with setPositiveButton in either order
         * before create().
         */
        public Builder disablePositiveButton(boolean disabled) {
            this.isDisablePositiveBtn = disabled;
            return this;
        }
       
        /**
         * Labels, visibility, enabled state and the message are applied here, so setter calls made
         * after create() do not change an already built dialog.
         */
        public CustomConfirmDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomConfirmDialog dialog = new CustomConfirmDialog(context , R.style.CustomDialog);
            View layout = inflater.inflate(R.layout.dialog_confirm_custom, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // title
            TextView textViewTitle = (TextView)layout.findViewById(R.id.idDialogCustomTitle);
            // A title never set is null, which leaves the title view showing empty text.
            textViewTitle.setText(title);
            
            // ok button
            Button btnPositive = (Button)layout.findViewById(R.id.idCustomDialogPositiveBtn);
            // A null label means no positive button at all, e.g. a message-only dialog with just a
            // negative button.
            if(positiveBtnText != null)
            {
	            btnPositive.setText(positiveBtnText);
	            
	            if(isDisablePositiveBtn){
	            	// The disabled button keeps its label but cannot be pressed, so its handler
	            	// never runs.
	            	btnPositive.setEnabled(false);
	            }
	            
	            // Without a listener the button has no click handler, so pressing it neither calls
	            // back nor dismisses.
	            if(positiveBtnClickListener != null)
	            {
		            btnPositive.setOnClickListener(new View.OnClickListener() {
		            	
						@Override
						public void onClick(View v) {
							positiveBtnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
	            }
            }
            else
            {
            	btnPositive.setVisibility(View.GONE);
            }

            // cancel button
            Button btnNagative = (Button)layout.findViewById(R.id.idCustomDialogNegativeBtn);
            // Same rule as the positive button: a null label hides the negative button.
            if(negativeBtnText != null)
            {
	            btnNagative.setText(negativeBtnText);
	           
	            if(negativeBtnClickListener != null)
	            {
		            btnNagative.setOnClickListener(new View.OnClickListener() {
		 			
		            	@Override
		            	public void onClick(View v) {					
		            		// Passes the standard negative code so one listener can serve both
		            		// buttons by checking the which argument.
		            		negativeBtnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		            	}
		            });
	            }
            }
            else
            {
            	btnNagative.setVisibility(View.GONE);
            }                       

            // When no message was set, the message view keeps whatever the inflated layout holds.
            if(message != null)
            {
                // message
                TextView txtView = (TextView)layout.findViewById(R.id.idCustomDialogMessage);
                txtView.setText(this.message);
            }
           
            dialog.setContentView(layout);
            return dialog;
        }
    }
}

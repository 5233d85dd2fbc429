/*
 * A styled dialog that prompts about an update, with a title, a message or custom view, and up to
 * three buttons, and that switches to a progress display when download progress is reported. The
 * setters only store values. onCreate, which runs when the dialog is first shown, copies them into
 * the dialog_app_update layout, so they must be set before showing. Each button click is passed to
 * one UpdateDialogListener along with the DialogInterface button constant. show(Activity) and
 * dismiss(Activity) lock the activity to its current orientation while the dialog is open and then
 * restore the saved request.
 */
package com.iflytek.AppUpdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class UpdateDialog extends Dialog implements ProgressListener {
	private String title;
    private String message;
    private String negativeButtonText;
    private String positiveButtonText;
    private String neutralButtonText;
    private View contentView;
    /**
     * Set to this in onCreate. onProgress reads its views through it, so progress can only be
     * reported after onCreate has run.
     */
    private Dialog dialog;
    private int requestedOrientation;
	
	private UpdateDialogListener updateDialogListener;

	private Context mContext;
	
	public UpdateDialog(Context context) {
		super(context, R.style.Dialog);
		mContext = context;
	}
    @Override
    public void onProgress(int progress) {
        // Hides the positive and neutral buttons and the message, and reveals the progress panel.
        // The negative button keeps whatever visibility onCreate gave it.
        dialog.findViewById(R.id.neutralButton).setVisibility(View.GONE);
        dialog.findViewById(R.id.positiveButton).setVisibility(View.GONE);
        dialog.findViewById(R.id.message).setVisibility(View.GONE);
        dialog.findViewById(R.id.progressPanel).setVisibility(View.VISIBLE);
        // Negative values are clamped to 0, so -1 shows "0%"; values are not capped at the top.
        if(progress < 0){
        	progress = 0;
        }
        ((TextView)dialog.findViewById(R.id.progressLabel)).setText(progress+"%");
        ((ProgressBar)dialog.findViewById(R.id.progress)).setProgress(progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before any content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This is Dialog's int-layout overload; the View overload below is overridden and would
        // only store the view.
        setContentView(R.layout.dialog_app_update);
        dialog = this;

        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        
        // A null text hides the button. A click handler is attached only when a listener was
        // already set at onCreate time, so setting a listener afterwards does not reach the
        // buttons.
        if (positiveButtonText != null) {
            ((Button) dialog.findViewById(R.id.positiveButton)).setText(positiveButtonText);
            if (updateDialogListener != null) {
                ((Button) dialog.findViewById(R.id.positiveButton)).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                updateDialogListener.onClick(UpdateDialog.this, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }
        } else {
            dialog.findViewById(R.id.positiveButton).setVisibility(View.GONE);
        }

        if (negativeButtonText != null) {
            ((Button) dialog.findViewById(R.id.negativeButton)).setText(negativeButtonText);
            if (updateDialogListener != null) {
                ((Button) dialog.findViewById(R.id.negativeButton)).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                updateDialogListener.onClick(UpdateDialog.this, DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
            }
        } else {
            dialog.findViewById(R.id.negativeButton).setVisibility(View.GONE);
        }

        if (neutralButtonText != null) {
            ((Button) dialog.findViewById(R.id.neutralButton)).setText(neutralButtonText);
            if (updateDialogListener != null) {
                ((Button) dialog.findViewById(R.id.neutralButton)).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                updateDialogListener.onClick(UpdateDialog.this, DialogInterface.BUTTON_NEUTRAL);
                            }
                        });
            }
        } else {
            dialog.findViewById(R.id.neutralButton).setVisibility(View.GONE);
        }

        // A message takes precedence over a custom view. When both are null, the layout's own
        // content area is left as it is.
        if (message != null) {
            ((TextView) dialog.findViewById(R.id.message)).setText(message);
        } else if (contentView != null) {
            ((LinearLayout) dialog.findViewById(R.id.content)).removeAllViews();
            ((LinearLayout) dialog.findViewById(R.id.content)).addView(contentView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        }
    }

    public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Only stores the view, which onCreate later places inside the content area instead of
	 * replacing the whole dialog layout.
	 */
	@Override
	public void setContentView(View v) {
        contentView = v;
    }

	public void setPositiveButton(String text) {
        positiveButtonText = text;
    }

    public void setNegativeButton(String text) {
    	negativeButtonText = text;
    }

    public void setNeutralButton(String text) {
    	neutralButtonText = text;
    }

	public void setUpdateDialogListener(
			UpdateDialogListener updateDialogListener) {
		this.updateDialogListener = updateDialogListener;
	}

	private void saveRequestedOrientation(Activity activity) {
		requestedOrientation = activity.getRequestedOrientation();
	}

	private void restoreRequestedOrientation(Activity activity) {
		activity.setRequestedOrientation(requestedOrientation);
	}

	/**
	 * The dialog is shown first, then the activity's current request is saved, then the
	 * orientation is locked. A configuration orientation of 2 (landscape) or 1 (portrait) locks to
	 * that orientation; any other value leaves the request unchanged.
	 */
	public void show(Activity activity) {
		this.show();
		saveRequestedOrientation(activity);
		if(activity.getResources().getConfiguration().orientation == 2){
			Log.d("orient", "now the screen orient is landscape");
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(activity.getResources().getConfiguration().orientation == 1){
			Log.d("orient", "now the screen orient is portrait");
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
	}
	
	
	/**
	 * Restores the request saved by show(Activity). Without an earlier show(Activity), the field
	 * still holds 0, which equals SCREEN_ORIENTATION_LANDSCAPE.
	 */
	public void dismiss(Activity activity){
		restoreRequestedOrientation(activity);
		this.dismiss();
	}

}

/*
 * Callback given the dialog and the DialogInterface constant of the pressed button.
 */
package com.iflytek.AppUpdate;

public interface UpdateDialogListener {
    void onClick(UpdateDialog dialog, int whichButton);
}

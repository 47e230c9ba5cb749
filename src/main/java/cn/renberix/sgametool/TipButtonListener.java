/*
 * Builds a browser view request from the first line of the activity's info text, read at the
 * moment of the click so the current text is used.
 */
package cn.renberix.sgametool;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Tip button of the first dialog: opens the web address on the first line of the screen's info
 * text, which has no scheme of its own.
 */
public class TipButtonListener implements DialogInterface.OnClickListener
{
    public MainActivity activity;

    public TipButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Keeps the text before the first line break; text with no line break is used whole.
        String address = activity.infoText.getText().toString().split("\n")[0];
        // The scheme is added here because the line holds only a host and path.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + address)));
    }
}

/*
 * Shows an upgrade prompt built from intent extras: the forced flag, HTML release notes and a
 * download URL. The activity closes when the dialog is dismissed. If the upgrade manager has
 * already exited, it closes at once without a dialog. A forced prompt offers only upgrade or exit.
 * An optional prompt offers upgrade, do-not-remind or ignore, and the last two update the
 * manager's reminder state.
 */
package com.zenvetix.ttx.module.upgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.module.CommonActivity;
import com.zenvetix.ttx.util.ActivityFlowUtil;

public class UpgradeActivity extends CommonActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        boolean isForced = intent.getBooleanExtra("isForced", false);
        String notes = intent.getStringExtra("notes");
        String downloadUrl = intent.getStringExtra("downloadUrl");

        // Checks the manager's exit flag before building the dialog, so a prompt started while the
        // app is exiting does not appear.
        if (UpgradeManager.getInstance().isExit()) {
            finish();
        } else {
            constructUpgradeMessageBox(isForced, notes, downloadUrl);
        }
    }

    private void constructUpgradeMessageBox(boolean isForced, String notes,
            final String downloadUrl) {
        // The notes are parsed as HTML, so markup in the server's release notes is shown as
        // formatting.
        Spanned noteSpanned = Html.fromHtml(notes);
        int iconId = android.R.drawable.ic_dialog_alert;
        int messageId = R.string.upgrade_title;

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setIcon(iconId)
                .setTitle(messageId)
                .setPositiveButton(R.string.upgrade,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                                // Opens the download URL with whatever app handles a view intent
                                // for it.
                                Uri uri = Uri.parse(downloadUrl);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                                dialog.dismiss();

                            }
                        });

        if (isForced) {
            builder.setNegativeButton(R.string.exit,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // For a forced upgrade, the only way to decline is to leave the app.
                            ActivityFlowUtil.startExit(UpgradeActivity.this);
                            dialog.dismiss();
                        }
                    });
        } else {
            builder.setNeutralButton(R.string.do_not_remind,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // Saves the offered version so later automatic checks skip the
                            // optional prompt for that version.
                            UpgradeManager.getInstance().dontRemind();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.ignore,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // Clears only the in-memory suppressed version. The saved
                            // do-not-remind value comes back the next time the manager is
                            // initialized.
                            UpgradeManager.getInstance().clear();
                            dialog.dismiss();
                        }
                    });
        }
        builder.setMessage(noteSpanned);
        Dialog dialog = builder.create();
        // Because the dialog cannot be cancelled, it closes only through one of its buttons, and
        // each button dismisses it.
        dialog.setCancelable(false); // disable back key
        dialog.show();
        // Every button ends in dismiss, so this listener is what finishes the activity on each
        // path.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
}

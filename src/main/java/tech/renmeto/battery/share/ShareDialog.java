package tech.renmeto.battery.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tech.renmeto.battery.R;

/**
 * Asks the user to share the app: Share hands the app's store link to the system share sheet,
 * Cancel just closes. Either way the dialog closes.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    public ShareDialog(Context context) {
        super(context, R.style.ShareDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog_layout);
        findViewById(R.id.share_btn).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_btn) {
            shareStoreLink();
        }
        dismiss();
    }

    /** Sends "https://play.google.com/store/apps/details?id=<package>" as plain text. */
    private void shareStoreLink() {
        String link = "https://play.google.com/store/apps/details?id=" + getContext().getPackageName();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, link);
        getContext().startActivity(Intent.createChooser(send,
                getContext().getString(R.string.share_chooser_title)));
    }
}

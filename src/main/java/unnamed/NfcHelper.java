package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

/**
 * NFC tags for guard mode: while the activity is in front, tags are dispatched to it, and the id of
 * the last tag read is kept.
 */
public class NfcHelper {
    private final NfcAdapter adapter;
    public byte[] lastTagId;

    public NfcHelper(Activity activity, Intent intent) {
        adapter = NfcAdapter.getDefaultAdapter(activity);
        handleIntent(activity, intent);
    }

    public void resume(Activity activity, Intent intent) {
        if (adapter != null) {
            Intent self = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            adapter.enableForegroundDispatch(activity,
                PendingIntent.getActivity(activity, 0, self, PendingIntent.FLAG_MUTABLE), null, null);
        }
        handleIntent(activity, intent);
    }

    public void pause(Activity activity) {
        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    public void handleIntent(Activity activity, Intent intent) {
        Tag tag = intent == null ? null : (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            lastTagId = tag.getId();
        }
    }
}

// Stand-in for the ad service, which is not rebuilt here: an ad is a plain dialog marked as one.
package standin;

import android.app.AlertDialog;
import android.content.Context;

public final class Ads {
    public static final String TITLE = "Ad";

    private Ads() {
    }

    public static void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(TITLE)
                .setMessage("An ad would show here.")
                .setPositiveButton("Close", null)
                .show();
    }
}

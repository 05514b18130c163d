/*
 * Builds and shows an alert offering the premium plan. Buy asks Billing to make the purchase and
 * shows a toast only when that call returns false; Cancel simply dismisses the alert. Nothing here
 * records the result; isAdsFree reads Billing directly.
 */
package com.dalnera.unfollowers.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalnera.unfollowers.utils.Utils;

import standin.Billing;

/**
 * Offers the premium plan. A purchase unlocks only when the billing service says it is paid.
 */
public class PremiumPlansDialog {
    private final Activity activity;

    public PremiumPlansDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("Premium")
                .setMessage("Unfollow several accounts at once, with no ads.")
                .setPositiveButton("Buy", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A successful purchase shows nothing here; the unlock is read from
                        // Billing later.
                        if (!Billing.purchasePremium()) {
                            Utils.displayToast(activity, "The purchase did not go through.");
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}

// Stand-in for the app store's billing service, which is not rebuilt here: a purchase always
// answers unpaid, and the premium plan counts as bought only after a test's own call to
// setPremiumBoughtForTest.
package standin;

public final class Billing {
    private static boolean premiumBought;

    private Billing() {
    }

    public static boolean isPremiumBought() {
        return premiumBought;
    }

    /**
     * Always answers unpaid (false).
     */
    public static boolean purchasePremium() {
        return false;
    }

    public static void setPremiumBoughtForTest(boolean bought) {
        premiumBought = bought;
    }
}

package app.billing;

/**
 * The products the app sells: managed (in-app) items and subscriptions. Of the subscriptions,
 * the current monthly and yearly plans are offered; the legacy plans are still honoured.
 */
public class BillingConfig {
    public static final String subsType = "subs";
    public static final String inAppType = "inapp";

    /**
     * Null until configure runs, so readers need configure called first.
     */
    public static BillingConfig instance;

    public final String[] managedItems;
    public final String[] subscriptionsAll;
    public final String[] subscriptionsShow;

    public BillingConfig(String[] managedItems, String[] subscriptionsAll, String[] subscriptionsShow) {
        this.managedItems = managedItems;
        this.subscriptionsAll = subscriptionsAll;
        this.subscriptionsShow = subscriptionsShow;
    }

    public static void configure(String publicKey, String[] managedItems, String legacyMonthly, String legacyYearly,
                                 String monthly, String yearly) {
        // Legacy plans are accepted but not offered: all four go in subscriptionsAll, only the
        // current two in subscriptionsShow.
        instance = new BillingConfig(managedItems,
                new String[]{legacyMonthly, legacyYearly, monthly, yearly},
                new String[]{monthly, yearly});
    }
}

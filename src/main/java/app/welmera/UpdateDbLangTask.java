/*
 * Task that re-applies localized names to stored categories. update always reports true, so the
 * scheduler always goes on to run it. run maps the "lang" setting, or the device locale when it is
 * "0", to one of the keys en_us, zh_hk or zh_cn, opens the Realm, and calls localizeHlNames and
 * then localizeSpamNames. Each of those runs one Realm transaction that parses every object's
 * jsonNames string and copies the entry for that key into name. run returns 0 on every path.
 */
package app.welmera;

import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.compat.CrashlyticsLog;
import app.data.CompanyCategory;
import app.data.MainCategory;
import app.data.RealmHelper;
import app.list.AppSettings;

public class UpdateDbLangTask extends UpdateTask {

    public UpdateDbLangTask() {
        super(UpdateScheduler.TaskType.UPDATE_DB_LANGUAGE);
    }

    /**
     * There is no remote check for this task, so WorkerHandler always proceeds to run.
     */
    @Override
    public boolean update() {
        return true;
    }

    @Override
    public int run() {
        String netLoc;
        // "0" follows the device locale, "1" maps to en_us, "2" and "5" to zh_hk, "3" to zh_cn,
        // and any other value falls back to en_us.
        String prefLang = AppSettings.getInstance().getString("lang");
        if (prefLang.equals("0")) {
            final Locale loc = Locale.getDefault();
            final Locale compare = new Locale("zh");
            // Only a zh_CN locale, with or without a script tag, maps to zh_cn; any other Chinese
            // locale, such as zh_TW, gets zh_hk.
            if (!(Locale.CHINA.getLanguage().equals(loc.getLanguage())
                    && Locale.CHINA.getCountry().equals(loc.getCountry()))) {
                // For example, fr_FR gives en_us, while zh_TW has language zh but a country other
                // than CN and so gives zh_hk.
                if (loc.getLanguage().equals(compare.getLanguage()))
                    netLoc = "zh_hk";
                else
                    netLoc = "en_us";
            } else {
                // zh_CN
                netLoc = "zh_cn";
            }
        } else if (prefLang.equals("1"))
            netLoc = "en_us";
        else if (prefLang.equals("2") || prefLang.equals("5"))
            netLoc = "zh_hk";
        else if (prefLang.equals("3"))
            netLoc = "zh_cn";
        else
            netLoc = "en_us";


        // A null Realm is logged and run still returns 0.
        Realm realm = RealmHelper.openRealm();
        if (realm == null) {
            CrashlyticsLog.logDebug("UpdateDbLangTask", "[UpdateDbLangTask] null realm object");
            return 0;
        }

        // Both passes use the same key, and each commits its own transaction.
        localizeHlNames(realm, netLoc);
        localizeSpamNames(realm, netLoc);

        // Closed only after both transactions have finished, since both use this instance.
        realm.close();

        return 0;
    }

    /**
     * Applies the key to every CompanyCategory; an empty key returns before any transaction is
     * opened.
     */
    public final void localizeSpamNames(Realm realm, final String netLoc) {
        if (TextUtils.isEmpty(netLoc))
            return;

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm Realm) {
                // The parameter is the instance the transaction runs in, so the query and the
                // writes are part of the same transaction.
                RealmResults<CompanyCategory> objs = Realm.where(CompanyCategory.class).findAll();

                if (objs.size() <= 0)
                    return;

                for (final CompanyCategory t2 : objs) {
                    try {
                        // jsonNames is a JSON object keyed by locale keys such as en_us; a missing
                        // or empty entry keeps the current name, and an unparsable string is
                        // logged and skipped so one bad row does not stop the rest.
                        JSONObject jsonObject = new JSONObject(t2.realmGet$jsonNames());
                        String localeName = jsonObject.optString(netLoc, null);
                        if (TextUtils.isEmpty(localeName))
                            continue;

                        t2.realmSet$name(localeName);
                    } catch (JSONException ignore) {
                        ignore.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same pass as localizeSpamNames, applied to MainCategory objects.
     */
    public final void localizeHlNames(Realm realm, final String netLoc) {
        if (TextUtils.isEmpty(netLoc))
            return;

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm Realm) {
                RealmResults<MainCategory> objs = Realm.where(MainCategory.class).findAll();

                if (objs.size() <= 0)
                    return;

                for (final MainCategory t2 : objs) {
                    try {
                        JSONObject jsonObject = new JSONObject(t2.realmGet$jsonNames());
                        String localeName = jsonObject.optString(netLoc, null);
                        if (TextUtils.isEmpty(localeName))
                            continue;

                        t2.realmSet$name(localeName);
                    } catch (JSONException ignore) {
                        ignore.printStackTrace();
                    }
                }
            }
        });

    }
}

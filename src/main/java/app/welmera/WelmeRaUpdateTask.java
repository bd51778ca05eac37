/*
 * Checks whether a newer spam-number database is offered, downloads it and loads it into Realm.
 * update() compares the stored version with the version in the asset info JSON and keeps the
 * remote version, info and download mode in inherited fields. run() then opens Realm and calls
 * performUpdate, which prepares the cache zip through prepareDatabaseFile and hands it to
 * parseDatabase. parseDatabase streams the first zip entry through an XML pull parser and sends
 * the category, level and number sections to save methods that each replace one Realm table.
 * Progress is the share of the entry's bytes read so far, reported through publishProgress.
 */
package app.welmera;

import android.text.TextUtils;
import android.util.Xml;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.util.CallNumberUtils;
import com.pelmetro.callfilter.util.LogWriter;
import com.pelmetro.callfilter.util.OJni;
import com.pelmetro.callfilter.widget.CountingInputStream;

import app.compat.CrashlyticsLog;
import app.compat.WelmeRaUpdater;
import app.data.CompanyCategory;
import app.data.MainCategory;
import app.data.RealmHelper;
import app.data.SpamLevel;
import app.data.SpamNumber;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.list.AppSettings;

public class WelmeRaUpdateTask extends DbTask {
    /**
     * Tag passed to every LogWriter call in this class.
     */
    public static final String TAG = "j";
    /**
     * Last fraction reported by publishProgress. Starting at -1 makes sure the first computed
     * fraction, even 0, counts as a change and is reported.
     */
    public float progress = -1.0F;
    /**
     * Declared uncompressed size of the first zip entry, set in parseDatabase. publishProgress
     * divides bytes read by it and treats 0 as finished.
     */
    public long totalSize = 0L;


    /**
     * Uses the SPAM_DATABASE task type; the second constructor lets a caller choose another type.
     */
    public WelmeRaUpdateTask() { super(UpdateScheduler.TaskType.SPAM_DATABASE); }
    public WelmeRaUpdateTask(UpdateScheduler.TaskType taskType) { super(taskType); }

    @Override
    public boolean update() {
        // A stored value of 0 means no database version has been saved yet, so the version derived
        // from the stored date (0 without one) is used as the baseline for comparison.
        long version = AppSettings.getInstance().getLong("welmeRaVersion");
        if (version == 0) {
            version = WelmeRaUpdater.getDateVersion();
        }

        // The info JSON must supply "type", the download mode that prepareDatabaseFile switches
        // on, and "v", the remote version. A null result means there is nothing to fetch.
        assetInfo = getInfoJson(OJni.getCachedJkDbInfoDbPath());
        if (assetInfo == null) {
            // Each false return first reports progress 1, so a listener sees this task as finished
            // without a run.
            if (progressCallback != null) {
                progressCallback.onProgress(this, 1f);
            }
            return false;
        } else {
            // The version defaults to an empty string, which fails the digit check below and so
            // never asks for an update.
            String remoteVersionString = assetInfo.optString("v", "");
            // -1 is the default when "type" is missing. Only modes 1 and 2 are handled by
            // prepareDatabaseFile.
            downloadMode = assetInfo.optInt("type", -1);
            if (downloadMode == -1) {
                if (progressCallback != null) {
                    progressCallback.onProgress(this, 1f);
                }
                return false;
            }

            boolean needUpdate = false;
            if (!TextUtils.isEmpty(remoteVersionString) && TextUtils.isDigitsOnly(remoteVersionString)) {
                // The remote version goes into the inherited field, which prepareDatabaseFile
                // later uses for the download and the key. The local variable still holds the
                // stored baseline. For example, remote "12346" against stored 12345 asks for an
                // update, and an equal value does not.
                this.version = Long.parseLong(remoteVersionString);
                LogWriter.getInstance().writeLog(TAG, "[isNeedToUpdate]: new dbversion=" + this.version + " current version: " + version);
                if (this.version > version) {
                    needUpdate = true;
                }
            }
            // When an update is needed, progress is left to the run that follows.
            if (!needUpdate && progressCallback != null) {
                progressCallback.onProgress(this, 1f);
            }
            return needUpdate;
        }

    }

    @Override
    public int run() {
        // Returns 2 without a Realm; otherwise it returns the result of performUpdate and closes
        // the Realm only after the count below is read.
        Realm realm = RealmHelper.openRealm();
        if (realm == null) {
            CrashlyticsLog.logDebug("UpdateWelmeRaTask", "[UpdateWelmeRaTask] null realm object");
            return 2;
        }
        int result = performUpdate(realm);
        // The count is saved after failed updates too. It then reflects whatever SpamNumber rows
        // remain, including a table that saveSpamRecords has already cleared. The long count is
        // cast to int.
        AppSettings.getInstance().putInt2("welmeRaCount", (int) realm.where(SpamNumber.class).count());
        realm.close();
        return result;
    }

    /**
     * Holds the child texts of one "rc" record as strings. saveSpamRecords converts category,
     * company category and level to ints when it builds the Realm JSON.
     */
    public static class SpamInfo {
        public String key;
        public String companyName;
        public String phoneNumber;
        public String category;
        public String updateDate;
        public String level;
        public String companyCategory;
        public String e164Number;
    }

    /**
     * Must be called with the parser on an "rc" start tag. It reads child elements until the
     * matching "rc" end tag and leaves the parser on that tag, so the caller's next() moves past
     * the record. A wrong starting position fails require(), and that error, like any parse or IO
     * error, is logged and yields null.
     */
    public SpamInfo parseSpamInfo(XmlPullParser parser) {
        if(parser == null) {
            return null;
        }
        try {
            parser.require(XmlPullParser.START_TAG, null, "rc");

            SpamInfo info = new SpamInfo();

            String tagName;
            while (true) {
                // The current event is handled before next(), so the opening "rc" tag itself is
                // seen here and its id attribute is read.
                int event = parser.getEventType();
                if (event == XmlPullParser.END_TAG && "rc".equals(parser.getName())) break;
                if (event == XmlPullParser.END_DOCUMENT) break;
                if (event == XmlPullParser.START_TAG) {
                    tagName = parser.getName();
                    if ("rc".equals(tagName)) {
                        // The key can come from an id attribute on "rc" or from a child "id"
                        // element. The child is read later, so it wins when both exist.
                        if (parser.getAttributeCount() > 0 && "id".equals(parser.getAttributeName(0))) {
                            info.key = parser.getAttributeValue(0);
                            if(info.key == null) info.key = "";
                        }
                    }
                    else if ("id".equals(tagName)) {
                        // nextText() leaves the parser on the child's end tag, so the next() at
                        // the bottom of the loop moves past that child.
                        info.key = parser.nextText();
                        if(info.key == null) info.key = "";
                    }
                    else if ("cn".equals(tagName)) {
                        info.companyName = parser.nextText();
                        if(info.companyName == null) info.companyName = "";
                    }
                    else if ("pn".equals(tagName)) {
                        info.phoneNumber = parser.nextText();
                        if(info.phoneNumber == null) info.phoneNumber = "";
                    }
                    else if ("cat".equals(tagName)) {
                        info.category = parser.nextText();
                        if(info.category == null) info.category = "";
                    }
                    else if ("ud".equals(tagName)) {
                        info.updateDate = parser.nextText();
                        if(info.updateDate == null) info.updateDate = "";
                    }
                    else if ("lvl".equals(tagName)) {
                        info.level = parser.nextText();
                        if(info.level == null) info.level = "";
                    }
                    else if ("ccat".equals(tagName)) {
                        info.companyCategory = parser.nextText();
                        if(info.companyCategory == null) info.companyCategory = "";
                    }
                    else if ("e164".equals(tagName)) {
                        // Unlike the other fields, e164 gets no empty-string default, because an
                        // empty or missing value is computed below.
                        info.e164Number = parser.nextText();
                    }

                }
                parser.next();
            }
            // For example, a record with "pn" but no "e164" child gets its number from
            // CallNumberUtils.toE164 applied to the "pn" text.
            if(TextUtils.isEmpty(info.e164Number)) {
                info.e164Number = CallNumberUtils.toE164(info.phoneNumber);
            }
            return info;
        } catch (XmlPullParserException e) {
            LogWriter.getInstance().writeLog(TAG, "[getSpamInfo] e: " + e);
        } catch (IOException e) {
            LogWriter.getInstance().writeLog(TAG, "[getSpamInfo] e: " + e);
        }
        return null;
    }

    /**
     * Reads hkgtmp.zip, which prepareDatabaseFile leaves in the app cache directory. Returns true
     * only when the first entry has a positive declared size and the whole XML document was walked
     * without an IO or parse error. The cache file is deleted after success and after any caught
     * exception.
     */
    public final boolean parseDatabase(Realm realm) {
        File cacheFile = new File(MyApplication.getAppContext().getCacheDir(), "hkgtmp.zip");
        boolean result = false;
        if(cacheFile.exists() == false) return false;

        FileInputStream stream = null;
        ZipInputStream zis = null;
        CountingInputStream cis = null;
        try {
            stream = new FileInputStream(cacheFile);
            zis = new ZipInputStream(stream);
            // Only the first entry is read; any later entries in the archive are ignored.
            ZipEntry firstEntry = zis.getNextEntry();

            // ZipEntry.getSize() returns -1 when the archive does not record the size, so such an
            // entry takes the same false path as an empty one.
            if(firstEntry != null && (totalSize = firstEntry.getSize()) > 0) {

                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // The counting wrapper sits between the zip stream and the parser, so
                // publishProgress can measure the uncompressed bytes consumed.
                cis = new CountingInputStream(zis);
                parser.setInput(cis, "UTF-8");

                String companyCategoryTag = null, catMasterTag = null, cLevelTag = null;

                // A zh_CN locale, with or without a script tag, selects "zh_cn". Any other Chinese
                // locale selects "zh_hk", and every other language selects "en_us". The tag picks which "lang" variant
                // becomes the stored name and desc.
                Locale currentLocale = Locale.getDefault();
                // Used only for its language code "zh", which the second branch compares against.
                Locale era = new Locale("zh");
                if(Locale.CHINA.getLanguage().equals(currentLocale.getLanguage())
                        && Locale.CHINA.getCountry().equals(currentLocale.getCountry())) {
                    companyCategoryTag = "zh_cn";
                    catMasterTag = "zh_cn";
                    cLevelTag = "zh_cn";
                }
                else if(currentLocale.getLanguage().equals(era.getLanguage())) {
                    companyCategoryTag = "zh_hk";
                    catMasterTag = "zh_hk";
                    cLevelTag = "zh_hk";
                }
                else {
                    companyCategoryTag = "en_us";
                    catMasterTag = "en_us";
                    cLevelTag = "en_us";
                }

                // Filled from "update", "version" and "time" elements wherever they appear. After
                // the loop they are combined into the stored version.
                String lastUpdateDate = null;
                String version = null;
                String lastUpdateTime = null;
                int event;
                // Same pattern as the section parsers: handle the current event, then call next().
                // Each section method returns with the parser on its section's end tag, so the
                // next() below moves past the whole section.
                while ((event = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {

                    if(event == XmlPullParser.START_TAG) {
                        if("langlist".equals(parser.getName())) {
                            parseLanguageList(parser);
                        }
                        else if("CompanyCat2".equals(parser.getName())) {
                            saveCompanyCategories(parser, companyCategoryTag, realm);
                        }
                        else if("catmaster2".equals(parser.getName())) {
                            saveCatMasters(parser, catMasterTag, realm);
                        }
                        else if("cLevel2".equals(parser.getName())) {
                            saveCompanyLevels(parser, cLevelTag, realm);
                        }
                        else if("md".equals(parser.getName())) {
                            saveSpamRecords(cis, parser, realm);
                        }
                        else if("update".equals(parser.getName())) {
                            // Assumes the element's text directly follows its start tag; next()
                            // moves onto that text event.
                            parser.next();
                            lastUpdateDate = parser.getText().replace('-','/');
                        }
                        else if("version".equals(parser.getName())) {
                            parser.next();
                            version = parser.getText();
                        }
                        else if("time".equals(parser.getName())) {
                            parser.next();
                            lastUpdateTime = parser.getText();
                        }
                    }
                    // Published once per event outside the "md" section. Inside it,
                    // saveSpamRecords publishes for each event itself.
                    publishProgress(cis);
                    parser.next();
                }
                // The version is stored only when both date and time are present and together
                // contain digits only. For example, update "1-2-3" is stored as date "1/2/3", and
                // with time "45" the version becomes 12345. Otherwise the old welmeRaVersion stays,
                // and update() will keep offering the same download.
                if(!TextUtils.isEmpty(lastUpdateDate) && !TextUtils.isEmpty(lastUpdateTime)) {
                    String stringBuilder = lastUpdateDate.replace("/","") + lastUpdateTime;
                    if(TextUtils.isDigitsOnly(stringBuilder)) {
                        long dbVersion = Long.parseLong(stringBuilder);
                        AppSettings.getInstance().putLong2("welmeRaVersion", dbVersion);
                        // Version and date are saved only together with welmeRaVersion. The
                        // version text is whatever the "version" element held, or null if none
                        // appeared.
                        AppSettings.getInstance().putString2("version", version);
                        AppSettings.getInstance().putString2("date", lastUpdateDate);
                    }
                }
                // If closing the counting stream throws, the IOException handler runs and result
                // stays false. A failure closing the zip stream is only printed.
                cis.close();
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                result = true;
            }
            else {
                // empty archive: the cache file is kept
                zis.close();
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
        } catch (FileNotFoundException e) {
            LogWriter.getInstance().writeLog(TAG, "[parseDatabase] e: " + e);
        } catch (XmlPullParserException e) {
            LogWriter.getInstance().writeLog(TAG, "[parseDatabase] e: " + e);
        } catch (IOException e) {
            LogWriter.getInstance().writeLog(TAG, "[parseDatabase] e: " + e);
        } finally {
            // after a successful parse the streams are already closed
            if (!result) {
                try {
                    // Only the outermost stream that was created is closed. ZipInputStream.close()
                    // also closes the file stream beneath it.
                    if(cis != null) cis.close();
                    else if(zis != null) zis.close();
                    else if(stream != null) stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The file is also deleted after an exception, so a failed parse does not leave this
        // archive behind for the next run.
        cacheFile.delete();
        return result;
    }

    /**
     * Turns each record of the CompanyCat2 section into JSON. If at least one record is complete,
     * all CompanyCategory rows are replaced in one transaction. A record needs an id attribute and
     * a name in the chosen language; desc defaults to empty, and jsonNames keeps the name in every
     * language. Returns with the parser on the section's end tag.
     */
    public final void saveCompanyCategories(XmlPullParser parser, final String companyCategoryTag, Realm realm) throws IOException, XmlPullParserException {
        if(parser == null) return;
        parser.require(XmlPullParser.START_TAG, null, "CompanyCat2");

        final JSONArray records = new JSONArray();
        JSONObject elem = null;

        int event;
        String nextTagName;
        String id = null, desc = null, name = null;
        JSONObject jsonNames = new JSONObject();
        while ((event = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG && "CompanyCat2".equals(parser.getName())) break;

            if (event == XmlPullParser.START_TAG) {
                nextTagName = parser.getName();
                if ("record".equals(nextTagName)) {
                    if (parser.getAttributeCount() > 0 && "id".equals(parser.getAttributeName(0))) {
                        id = parser.getAttributeValue(0);
                    }
                } else if ("name".equals(nextTagName)) {
                    if (parser.getAttributeCount() > 0 && "lang".equals(parser.getAttributeName(0))) {
                        String lang = parser.getAttributeValue(0);
                        String value = parser.nextText();
                        // Only a name in the chosen language updates name, so names in other
                        // languages, in any order, do not overwrite it. For example, with tag
                        // zh_hk, names in en_us, zh_hk and zh_cn leave the zh_hk text.
                        name = companyCategoryTag.equals(lang) ? value : name;
                        // A name with an empty lang still counts as the value for that record but
                        // is left out of jsonNames.
                        if(!TextUtils.isEmpty(lang)) {
                            try {
                                jsonNames.put(lang, value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if ("desc".equals(nextTagName)) {
                    if (parser.getAttributeCount() > 0 && "lang".equals(parser.getAttributeName(0))) {
                        if (companyCategoryTag.equals(parser.getAttributeValue(0))) {
                            desc = parser.nextText();
                        }
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("record".equals(parser.getName())) {
                    if(desc == null) desc = "";
                    if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
                        elem = new JSONObject();
                        try {
                            // The id is stored as an integer here. Integer.valueOf throws
                            // NumberFormatException on a non-numeric id, and only JSONException is
                            // caught in this block.
                            elem.put("id", Integer.valueOf(id));
                            elem.put("name", name);
                            elem.put("desc", desc);
                            elem.put("jsonNames", jsonNames);
                            records.put(elem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Per-record state is reset at every record end tag, including for records
                    // that were dropped, so values never carry into the next record.
                    jsonNames = new JSONObject();
                    desc = null;
                    name = null;
                    id = null;
                }
            }
            parser.next();
        }
        // An empty section leaves the existing CompanyCategory rows untouched instead of clearing
        // them.
        if(records.length() > 0) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Deleting before createOrUpdate removes categories that are missing from the
                    // new data. Both steps run in one transaction, so readers see either the old
                    // set or the new one.
                    realm.delete(CompanyCategory.class);
                    realm.createOrUpdateAllFromJson(CompanyCategory.class, records);
                }
            });
        }
    }



    /**
     * Same record walk as saveCompanyCategories, applied to the cLevel2 section. The result
     * replaces the SpamLevel rows, and an empty section again leaves them untouched.
     */
    public final void saveCompanyLevels(XmlPullParser parser, final String cLevelTag, Realm realm) throws IOException, XmlPullParserException {
        if(parser == null) return;
        parser.require(XmlPullParser.START_TAG, null, "cLevel2");
        final JSONArray records = new JSONArray();
        JSONObject elem = null;

        int event;
        String nextTagName;
        String id = null, desc = null, name = null;
        JSONObject jsonNames = new JSONObject();
        while ((event = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG && "cLevel2".equals(parser.getName())) break;

            if (event == XmlPullParser.START_TAG) {
                nextTagName = parser.getName();
                if ("record".equals(nextTagName)) {
                    if (parser.getAttributeCount() > 0 && "id".equals(parser.getAttributeName(0))) {
                        id = parser.getAttributeValue(0);
                    }
                } else if ("name".equals(nextTagName)) {
                    if (parser.getAttributeCount() > 0 && "lang".equals(parser.getAttributeName(0))) {
                        String lang = parser.getAttributeValue(0);
                        String value = parser.nextText();
                        name = cLevelTag.equals(lang) ? value : name;
                        if(!TextUtils.isEmpty(lang)) {
                            try {
                                jsonNames.put(lang, value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if ("desc".equals(nextTagName)) {
                    if (parser.getAttributeCount() > 0 && "lang".equals(parser.getAttributeName(0))) {
                        if (cLevelTag.equals(parser.getAttributeValue(0))) {
                            desc = parser.nextText();
                        }
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("record".equals(parser.getName())) {
                    if(desc == null) desc = "";
                    if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
                        elem = new JSONObject();
                        try {
                            // The id is put as the attribute string, unlike the integer ids of the
                            // two category tables.
                            elem.put("id", id);
                            elem.put("name", name);
                            elem.put("desc", desc);
                            elem.put("jsonNames", jsonNames);
                            records.put(elem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    jsonNames = new JSONObject();
                    desc = null;
                    name = null;
                    id = null;
                }
            }
            parser.next();
        }
        if(records.length() > 0) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.delete(SpamLevel.class);
                    realm.createOrUpdateAllFromJson(SpamLevel.class, records);
                }
            });
        }
    }

    /**
     * Walks the langlist section only to bring the parser to its end tag. Nothing is stored, and
     * the first attribute of each record is read and discarded.
     */
    public final void parseLanguageList(XmlPullParser parser) throws IOException, XmlPullParserException {
        if(parser == null) return;
        parser.require(XmlPullParser.START_TAG, null, "langlist");

        int event;
        String nextTagName;
        while ((event = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG && "langlist".equals(parser.getName())) break;
            if (event == XmlPullParser.START_TAG) {
                nextTagName = parser.getName();
                if ("record".equals(nextTagName)) {
                    if (parser.getAttributeCount() > 0) {
                        parser.getAttributeValue(0);
                    }
                } else if ("name".equals(nextTagName)) {
                    // skips the element's text
                    parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("record".equals(parser.getName())) {}
                else if("langlist".equals(parser.getName())) {
                    break;
                }
                else if("name".equals(parser.getName())) {
                }
            }
            parser.next();
        }
    }

    /**
     * Same record walk as saveCompanyCategories, applied to the catmaster2 section. It replaces
     * the MainCategory rows, and ids are stored as integers.
     */
    public final void saveCatMasters(XmlPullParser parser, final String catMasterTag, Realm realm) throws IOException, XmlPullParserException {
        if(parser == null) return;
        parser.require(XmlPullParser.START_TAG, null, "catmaster2");

        final JSONArray records = new JSONArray();
        JSONObject elem = null;

        int event;
        String nextTagName;
        String id = null, desc = null, name = null;
        JSONObject jsonNames = new JSONObject();
        while ((event = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG && "catmaster2".equals(parser.getName())) break;
            if (event == XmlPullParser.START_TAG) {
                nextTagName = parser.getName();
                if ("record".equals(nextTagName)) {
                    if (parser.getAttributeCount() > 0 && "id".equals(parser.getAttributeName(0))) {
                        id = parser.getAttributeValue(0);
                    }
                } else if ("name".equals(nextTagName)) {
                    if (parser.getAttributeCount() > 0 && "lang".equals(parser.getAttributeName(0))) {
                        String lang = parser.getAttributeValue(0);
                        String value = parser.nextText();
                        name = catMasterTag.equals(lang) ? value : name;
                        if(!TextUtils.isEmpty(lang)) {
                            try {
                                jsonNames.put(lang, value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if ("desc".equals(nextTagName)) {
                    if (parser.getAttributeCount() > 0 && "lang".equals(parser.getAttributeName(0))) {
                        if (catMasterTag.equals(parser.getAttributeValue(0))) {
                            desc = parser.nextText();
                        }
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("record".equals(parser.getName())) {
                    if(desc == null) desc = "";
                    if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
                        elem = new JSONObject();
                        try {
                            elem.put("id", Integer.valueOf(id));
                            elem.put("name", name);
                            elem.put("desc", desc);
                            elem.put("jsonNames", jsonNames);
                            records.put(elem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    jsonNames = new JSONObject();
                    desc = null;
                    name = null;
                    id = null;
                }
            }
            parser.next();
        }
        if(records.length() > 0) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.delete(MainCategory.class);
                    realm.createOrUpdateAllFromJson(MainCategory.class, records);
                }
            });
        }
    }

    /**
     * Unlike the other sections, the SpamNumber table is cleared before parsing, in its own
     * transaction. Its rows are therefore gone even when the "md" section holds no usable record.
     * Each "rc" record becomes one JSON object with a running id, and the objects are written in
     * batches.
     */
    public void saveSpamRecords(final CountingInputStream cis, XmlPullParser parser, Realm realm) throws IOException, XmlPullParserException {
        if(parser == null) return;
        parser.require(XmlPullParser.START_TAG, null, "md");
        /* inflate all number records */
        SpamInfo info;
        // A one-element array lets the anonymous transactions read the current batch while this
        // method swaps in a new one; a captured local variable would have to stay effectively
        // final.
        final JSONArray[] l = new JSONArray[]{new JSONArray()};
        // Primary id for each saved row. It grows only for records that get as far as the id put,
        // so records dropped by number parsing do not use up an id.
        int count = 0;
        JSONObject elem;
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(SpamNumber.class);
            }
        });
        int event;
        while ((event = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG && "md".equals(parser.getName())) break;
            if (event == XmlPullParser.START_TAG && "rc".equals(parser.getName())) {
                info = parseSpamInfo(parser);
                // parseSpamInfo returns null on a parse error. The loop then moves one event ahead
                // and continues.
                if (info == null) {
                    parser.next();
                    continue;
                }
                elem = new JSONObject();
                try {
                    elem.put("name", info.companyName);
                    elem.put("number", info.phoneNumber);
                    // A missing or non-numeric category, company category or level throws
                    // NumberFormatException. It is caught here, so only that record is dropped and
                    // the rest continue.
                    elem.put("mainCategory", Integer.parseInt(info.category));
                    elem.put("companyCategory", Integer.parseInt(info.companyCategory));
                    elem.put("level", Integer.parseInt(info.level));
                    elem.put("key", info.key);
                    elem.put("date", info.updateDate);
                    elem.put("e164", info.e164Number);
                    elem.put("id", count++);
                    l[0].put(elem);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // write the records to realm in batches
                if(l[0].length() >= 5000) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.createOrUpdateAllFromJson(SpamNumber.class, l[0]);
                        }
                    });
                    l[0] = new JSONArray();
                }
            }
            parser.next();
            // Progress here is published after advancing, once per event, so a long "md" section
            // still moves the bar.
            publishProgress(cis);
        }
        if(l[0] != null) {
            if(l[0].length() > 0) {
                // Writes the remainder that was smaller than a full batch.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.createOrUpdateAllFromJson(SpamNumber.class, l[0]);
                    }
                });
            }
        }
    }


    /**
     * Mode 1 downloads an encrypted hkgtmp.dat and decrypts it into hkgtmp.zip with a key
     * generated from the remote version. Mode 2 downloads hkgtmp.zip directly. Any other mode, or
     * a failed download, returns false. parseDatabase looks for the zip under that name in the app
     * cache directory.
     */
    public boolean prepareDatabaseFile() {
        boolean prepared = false;
        if(downloadMode == 1) { // encrypted file
            File file = downloadAsset(version, OJni.getCachedJkDbDbPath(), "hkgtmp.dat");
            if(file != null) {
                // The key is generated from the decimal text of the remote version set in
                // update().
                String key = OJni.genKey("" + version);
                prepared = decryptToCache(file, "hkgtmp.zip", key);
            }
        }
        else if(downloadMode == 2) { // zip file
            File outfile = downloadAsset(version, OJni.getCachedJkDbDbPath(), "hkgtmp.zip");
            if(outfile != null) {
                prepared = true;
            }
        }
        return prepared;
    }

    // returns 0 on success, 2 on failure
    public final int performUpdate(Realm realm) {
        // assetInfo stays null when update() found no info. Then the run fails with 2 before
        // anything is downloaded.
        int errorCode = 2;
        if(assetInfo == null)  return errorCode;
        else {
            if (prepareDatabaseFile() == false)
                return 2;
            else {
                // parseDatabase also returns false when the archive exists but its first entry has
                // no positive declared size.
                if (!parseDatabase(realm))
                    return 2;
                return 0;
            }
        }
    }

    /**
     * Reports bytes read divided by totalSize and skips a value equal to the last one reported.
     * For example, 250,000 of 1,000,000 bytes gives 0.25, and if the next event still reads 0.25,
     * nothing new is sent.
     */
    public void publishProgress(CountingInputStream cis) {
        float progress = 0;
        // A zero size reports completion and returns before the division.
        if(totalSize == 0) {
            progressCallback.onProgress(this, 1f);
            return;
        }
        progress = (float)cis.getBytesRead() / (float)(totalSize);
        if (progressCallback != null && progress != this.progress) {
            this.progress = progress;
            progressCallback.onProgress(this, progress);
        }
    }

}

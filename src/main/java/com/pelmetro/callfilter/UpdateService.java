/*
 * Runs a background refresh of the call-filter database. onStartCommand accepts one start request
 * per service lifetime, reselects the data-source region from the bundled info.xml when the saved
 * feed URL contains a marker, and starts UpdateRunnable on a new thread for automatic requests.
 * isUpdateRequired compares the date and version in a remote info feed with the stored ones.
 * importUpdate streams a ZIP through CountingInputStream into UpdateXmlHandler, which turns each
 * XML record into an SQL statement run inside one transaction. Progress goes through updateStatus3
 * to an optional ProgressCallback, and the static helpers at the end take the service as a
 * parameter so they can drive these steps from outside an instance.
 */
package com.pelmetro.callfilter;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.pelmetro.ads.AdHelper;

// Update handler
public class UpdateService extends android.app.Service
{
    // Members
    public static boolean m_updating = false;
    
    /**
     * Extras of the accepted start request. Non-null means a request is already held, so later
     * onStartCommand calls are refused until onDestroy sets it back to null. It is static, so this
     * holds across service instances in the process.
     */
    static Bundle m_pendingExtras = null;

    /**
     * Tag on every log line from this service; the XML handler appends "_RCH" to it.
     */
    protected static final String LCTAG = "SKCF-US";

    boolean m_inProgress = false;

    boolean m_cancelled = false;

    /**
     * Set by importUpdate to the exception that ended a failed import; a later successful import
     * does not clear it.
     */
    Exception lastError = null;
    
    /**
     * On a failed import, holds the last SQL text the XML handler built, so the failing statement
     * can be inspected.
     */
    String lastSql = null;
    
    /**
     * Built once with this service. onStartCommand runs it on a fresh thread for requests marked
     * "fromauto".
     */
    final Runnable m_pendingThread = new UpdateRunnable(this);

    /**
     * Commands passed to ProgressCallback.onProgress. Phase numbers sent with ENTERPHASE are 1
     * (feed check), 2 (import start), 5 (after parsing), 3 (vacuum) and 9 (offline submit).
     * TOTALPROGRESS uses 6, 7, 8 and 9.
     */
    public static enum UpdateCommand
    {
        COMMAND_ENTERPHASE, // param1=Phase
        COMMAND_TOTALPROGRESS, // param1=Phase, param2=TotalProgress
        COMMAND_UPDATEPROGRESS, // param1=BytesRead, param2=RecordsRead
        /**
         * Sent from importUpdate with param1 2 after a failed import.
         */
        COMMAND_ERROR,
        COMMAND_COMPLETE,
        COMMAND_CURRENT
    }

    // Binder
    private final IBinder m_Binder = new LocalBinder();

    /**
     * Set to true when a start request is accepted.
     */
    boolean startedByIntent = false; 
    
    /**
     * Has no members. onBind hands out the same instance for the whole service lifetime.
     */
    public final class LocalBinder extends Binder
    {
    }   

    /**
     * Receiver for progress reports. It is called on whatever thread runs the update; see
     * updateStatus3 for how failures are handled.
     */
    public abstract static class ProgressCallback
    {
        public abstract void onProgress(UpdateCommand command, int param1, int param2);
    }

    /**
     * Null means no reporting. updateStatus3 sets it back to null after the first exception the
     * callback throws.
     */
    ProgressCallback m_Callback = null;

    @Override
    public IBinder onBind(Intent intent)
    {
        return m_Binder;
    }
    
    // Service lifecycle callback
    @Override
    public void onCreate()
    {
        super.onCreate();
        GcmRegistry.info(LCTAG, "Service onCreate()");
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart(Intent intent, int startId)
    {
        GcmRegistry.info(LCTAG, "Service onStart() [Legacy]");        
        // The legacy entry point forwards with flags 0, so both start paths go through the same
        // gate and checks.
        onStartCommand(intent, 0, startId);
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A second request while one is held is dropped. The caller gets no error, only a debug
        // log line.
        if (m_pendingExtras != null)
        {
            GcmRegistry.debug(LCTAG, "onStartCommand(): Not first instance!");
            return Service.START_NOT_STICKY;
        }

        // Save the request
        if (intent.hasExtra("type"))
        {
            // Requests without a "type" extra skip this block, leave m_pendingExtras null and
            // start nothing.
            SharedPreferences settings = getSharedPreferences("SKCallFilter", 0);
            // When the "blocking" preference is true, the request is refused before it is
            // recorded, so a later request can still be accepted.
            if (settings.getBoolean("blocking", false))
            {
                GcmRegistry.debug(LCTAG, "onStartCommand(): Not starting update because blocking in effect");
                return Service.START_NOT_STICKY;
            }

            // Storing the extras closes the single-request gate above until onDestroy runs.
            m_pendingExtras = intent.getExtras();            
            startedByIntent = true;
            
            // If the saved feed URL contains the marker text, the entry for the stored region code
            // (default "HKG") is looked up in the bundled info.xml and saved again through
            // saveRegion, which rewrites the stored source settings.
            if (settings.getString("infoxml", "").contains("hkjunkcallzip"))
            {
                GcmRegistry.info(LCTAG, "Reselection of data source due to !ENABLE_GAE");
                String region = settings.getString("dbregion", "HKG");
                try
                {
                    InputStream data = getAssets().open("info.xml");
                    // Three bytes are skipped, so parseRegions reads the asset from its fourth
                    // byte.
                    data.skip(3);
                    for (CallFilterDatabase.RegionEntry entry : CallFilterDatabase.parseRegions(data))
                    {
                        // The first entry whose code matches is saved and the loop stops. If no
                        // entry matches, the settings are left as they were.
                        if (entry.code.equals(region))
                        {
                            SettingsActivity.saveRegion(settings, entry);
                            break;
                        }
                    }
                }
                catch (final IOException e)
                {
                    // A read failure is only printed; the request is still accepted and may start
                    // below.
                    e.printStackTrace();
                }
            }
            
            GcmRegistry.debug(LCTAG, "onStartCommand(): Ready to start");

            // Only requests with fromauto=true start the update thread here. Other accepted
            // requests are recorded, but this method starts nothing for them.
            if (m_pendingExtras.getBoolean("fromauto", false))
            {
                Thread thread = new Thread(m_pendingThread);
                thread.start();
            }
        }
        else
        {
            GcmRegistry.debug(LCTAG, "onStartCommand(): No extra!");
        }

        // START_NOT_STICKY on every path: the system does not recreate the service after killing
        // it.
        return Service.START_NOT_STICKY;
    }

    // Actual update handling code
    private void updateStatus3(UpdateCommand command, int param1, int param2)
    {
        // With no callback set, reports are simply dropped. A throwing callback is caught and
        // removed, so a faulty listener can end reporting but never the update itself.
        if (m_Callback != null)
        {
            try
            {
                m_Callback.onProgress(command, param1, param2);
            } 
            catch (Exception e)
            {
                GcmRegistry.info(LCTAG, "updateStatus(): Error invoking callback, disable");
                m_Callback = null;
            } 
        }
    }

    // Check if updating is necessary
    final boolean isUpdateRequired(SharedPreferences settings)
    {
        // Needs no network when the stored date is empty, dbversion is below 2 or "forceupdate" is
        // set; each of these returns true at once. Otherwise the info feed decides.
        String curdate = settings.getString("date", "");
        int dbVer = settings.getInt("dbversion", 0);
        boolean actionRequired = false;

        if (curdate.length() == 0)
        {
            // No version record, force update
            GcmRegistry.warn(LCTAG, "isUpdateRequiredV3(): No version info, force update");
            actionRequired = true;
        }
        else if (dbVer < 2)
        {
            actionRequired = true;
        }
        else if (settings.getBoolean("forceupdate", false))
        {            
            actionRequired = true;
        }
        else
        {
            // The default URL applies only when no "infoxml" preference has been saved.
            String infoUrl = settings.getString("infoxml", "http://hkjunkcall.com/hkg_info.xml");
            String version = "";
            String hg_date = "";
            try
            {
                // Phase 1 is announced before the network fetch, so listeners see it even if the
                // fetch then fails.
                updateStatus3(UpdateCommand.COMMAND_ENTERPHASE, 1, 0);
                URL info_url = new URL(infoUrl);
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(info_url.openStream(), "UTF-8");
                // phase records whose text comes next: 1 after an <update> start tag, 2 after
                // <version>, 0 otherwise.
                int phase = 0;
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
                        .next())
                {
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        if (parser.getName().equals("update"))
                        {
                            phase = 1;
                        }
                        else if (parser.getName().equals("version"))
                        {
                            phase = 2;
                        }
                    }
                    else if (eventType == XmlPullParser.TEXT && phase != 0)
                    {
                        // After any text event phase returns to 0, so later text that is not
                        // directly inside <update> or <version> is ignored. The loop stops as soon
                        // as both values are non-empty.
                        if (phase == 1)
                        {
                            hg_date = parser.getText();
                        }
                        else if (phase == 2)
                        {
                            version = parser.getText();
                        }

                        if (hg_date.length() > 0 && version.length() > 0)
                        {
                            break;
                        }
                        else
                        {
                            phase = 0;
                            continue;
                        }
                    }
                }
            }
            catch (MalformedURLException e)
            {
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // An empty date means the feed could not be read or lacked <update>, including a
            // malformed URL (caught silently above), so an update is forced.
            if (hg_date.length() > 0)
            {
                // Check time
                DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                // Dashes become slashes, so a feed value shaped yyyy-MM-dd parses with the
                // yyyy/MM/dd pattern used for the stored date.
                String date_parse = hg_date.replace('-', '/');
                String old_version = settings.getString("version", "0");
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them into the next year, so such a date lands in the ParseException
                // branch.
                formatter.setLenient(false);

                try
                {
                    // A positive result means the feed date is later, which requires an update. On
                    // the same day, an update is needed only when the stored version string
                    // differs from the feed's. An earlier feed date leaves actionRequired false.
                    int cmpVal = formatter.parse(date_parse).compareTo(formatter.parse(curdate));
                    GcmRegistry.info(LCTAG, "isUpdateRequiredV3(): newdate=" + date_parse + " olddate=" + curdate
                            + " cmp=" + cmpVal + " xmlversion=" + old_version + " newversion=" + version);

                    if (cmpVal == 0)
                    {
                        actionRequired = !old_version.equals(version);
                    }
                    else if (cmpVal > 0)
                    {
                        actionRequired = true;
                    }
                }
                catch (ParseException e)
                {
                    // An unparseable date on either side, feed or stored, forces an update.
                    GcmRegistry.error(LCTAG, "isUpdateRequiredV3(): Unable to parse hkg_info date, force update", e);
                    actionRequired = true;
                }
            }
            else
            {
                // Force redownload
                GcmRegistry.warn(LCTAG, "isUpdateRequiredV3(): Feed failed, force update");
                actionRequired = true;
            }
        }
        return actionRequired;
    }

    /**
     * Wraps the download so progress can report how many bytes have been consumed. Each read adds
     * only the count actually returned, so end of stream (-1) adds nothing.
     */
    private final class CountingInputStream extends InputStream
    {
        private InputStream source;
        /**
         * Read directly by UpdateXmlHandler for UPDATEPROGRESS reports; these are bytes taken from
         * the download, not bytes of decompressed XML.
         */
        int bytesRead;
        private int markPosition;

        public CountingInputStream(InputStream source)
        {
            this.source = source;
            this.bytesRead = 0;
            this.markPosition = 0; 
        }

        @Override
        public final int read() throws IOException
        {
            int r = source.read();
            if (r != -1) bytesRead++;
            return r;
        }

        @Override
        public final int read(byte[] buffer) throws IOException
        {
            int r = source.read(buffer);
            if (r != -1) bytesRead += r;
            return r;
        }

        @Override
        public final int read(byte[] buffer, int offset, int count) throws IOException
        {
            int r = source.read(buffer, offset, count);
            if (r != -1) bytesRead += r;
            return r;
        }

        @Override
        public final long skip(long byteCount) throws IOException
        {
            return bytesRead+=source.skip(byteCount);
        }

        @Override
        public final void reset() throws IOException
        {
            // Restoring the count saved at mark keeps bytes re-read after reset from being counted
            // twice.
            bytesRead = markPosition;
            source.reset();
        }

        @Override
        public final void mark(int readlimit)
        {
            // The current count is saved together with the source's mark, so reset can roll both
            // back to the same point.
            markPosition = bytesRead;
            source.mark(readlimit);
        }
    }   

    /**
     * Runs only when the stored dbversion is below 2. It deletes "BL" rows from the old patterns
     * table, copies the "CL" rows into patternsV2, then stores dbversion 2 and reopens the
     * database. The version is stored even when the copy partly failed, so later calls skip the
     * migration.
     */
    private void upgradeDatabase2(SharedPreferences settings, SharedPreferences.Editor settingsEditor)
    {
        // Check if re-create is necessary
        int dbVer = settings.getInt("dbversion", 0);
        boolean dbUpgraded = true;
        
        GcmRegistry.info(LCTAG, "upgradeDatabase(): Database version: "+dbVer);
        if (dbVer < 2)
        {
            GcmRegistry.info(LCTAG, "upgradeDatabase(): Upgrading from v0 to v2");
            // Try import all CL to CLV2
            try
            {
                CallFilterDatabase.execute("DELETE FROM patterns WHERE id LIKE 'BL%'");
                Cursor current = CallFilterDatabase.query("SELECT phone, desc FROM patterns WHERE id LIKE 'CL%' ORDER BY phone");
                // Copied rows get ids -1, -2, and so on, in phone order. Negative ids keep them
                // out of the "_id>=0" deletes made during import, and they are the rows the
                // "_id<0" backup moves to the link database.
                int id = -1;
                if (current.moveToFirst())
                    do
                    {
                        try
                        {
                            // desc (cursor column 1) becomes cn and phone (column 0) becomes pn.
                            // Single quotes are doubled for the SQL literal, so O'Brien becomes
                            // O''Brien. cat, lvl and ccat are set to -1 and ud to empty.
                            CallFilterDatabase.execute("INSERT INTO main.patternsV2 VALUES ("+id+",'"+current.getString(1).replace("'", "''")+"', '"+current.getString(0).replace("'", "''")+"', -1, '', -1, -1)");
                        }
                        catch (SQLiteException e)
                        {
                            GcmRegistry.info(LCTAG, "Import CL failed",e);
                            // A failing row is logged and the loop goes on with the next one; the
                            // flag only changes the final log message.
                            dbUpgraded = false;
                        }
                        id--;
                    }
                    while (current.moveToNext());
                current.close();
                if (dbUpgraded)
                {
                    GcmRegistry.info(LCTAG, "upgradeDatabase(): Upgrade complete");
                }
                else
                    GcmRegistry.warn(LCTAG, "upgradeDatabase(): Upgrade completed with error, old table leaved");
            }
            catch (SQLiteException e)
            {
                // If the read fails, for example because the old table is absent, nothing is
                // copied, but the version is still raised to 2.
                GcmRegistry.info(LCTAG, "upgradeDatabase(): Read query failed, maybe table not exist",e);
            }
            
            // Update db version to 2
            settingsEditor.putInt("dbversion", 2);
            settingsEditor.commit();
            // Reopened after the commit, so the database is opened again once the new version
            // number is saved.
            CallFilterDatabase.reopen(UpdateService.this);            
        }
    }

    /**
     * Returns true on success. Any exception leads to the catch below: lastError and lastSql are
     * recorded, the open transaction ends without being marked successful, a failure row is
     * written to history, COMMAND_ERROR is sent and false is returned. increUpdate is passed to
     * the handler as its whitelist flag, so an incremental import loads only the whitelist
     * section.
     */
    private boolean importUpdate(SharedPreferences settings, InputStream data, boolean increUpdate)
    {
        UpdateXmlHandler xmlHandler = null;
        CallFilterDatabase dbHelper = null;
        SQLiteDatabase db = null;
        CountingInputStream counter = null;
        SharedPreferences.Editor settingsEditor = null;

        try
        {
            GcmRegistry.info(LCTAG, "[DL] Stream Size=0");
            
            counter = new CountingInputStream(data);
            ZipInputStream zipStream = new ZipInputStream(counter);
            // Only the first ZIP entry is read. A stream with no entry raises IOException and goes
            // to the failure path before the database is touched.
            ZipEntry current = zipStream.getNextEntry();
            if (current == null)
                throw new IOException("ZIP stream invalid");
            
            // Create database and import - open database
            settingsEditor = settings.edit();

            dbHelper = CallFilterDatabase.open(UpdateService.this, true);

            if (!increUpdate)
            {
                // When the link database is not attached, its file is created with a patternsV2
                // table if missing, then attached.
                CallFilterDatabase.checkLinkDatabase();
                if (!CallFilterDatabase.isLinked())
                {
                    if (!CallFilterDatabase.linkDatabaseExists)
                    {
                        File linkDbFile = dbHelper.context.getDatabasePath("skcf_cl.db3");
                        SQLiteDatabase tmpConnection = null;
                        GcmRegistry.info("SKCF-DB", "createLinkDatabase: Create");
                        try
                        {
                            tmpConnection = SQLiteDatabase.openOrCreateDatabase(linkDbFile.getAbsoluteFile(), null);
                            tmpConnection.execSQL("CREATE TABLE IF NOT EXISTS patternsV2 (_id int NOT NULL PRIMARY KEY, cn TEXT NOT NULL, pn TEXT NOT NULL, cat INTEGER NOT NULL, ud TEXT NOT NULL, lvl INTEGER NOT NULL, ccat INTEGER NOT NULL)");
                            tmpConnection.close();
                        }
                        catch (SQLiteException e)
                        {
                            // If creating the file fails, the connection is closed and the file
                            // deleted; attachLinkDatabase is still called afterwards.
                            if (tmpConnection != null)
                                tmpConnection.close();
                            linkDbFile.delete();
                        }
                        dbHelper.attachLinkDatabase();
                    }
                    else
                        GcmRegistry.info("SKCF-DB", "createLinkDatabase: Link database already exists");

                    // User rows (negative ids) are moved to the linked cl database before
                    // main.patternsV2 is cleared below, so they survive the full import.
                    if (CallFilterDatabase.isLinked())
                    {
                        // Backup CLv2 to CL
                        CallFilterDatabase.execute("INSERT INTO cl.patternsV2 SELECT * FROM main.patternsV2 WHERE _id<0");
                        CallFilterDatabase.execute("DELETE FROM main.patternsV2 WHERE _id<0");
                    }
                }

                //Migrate the database
                upgradeDatabase2(settings, settingsEditor);                    

                GcmRegistry.info(LCTAG, "[DB] Delete and defrag");
                // A full import rebuilds the whitelist from scratch: the table and its pn index
                // are created if absent, then the table is emptied.
                CallFilterDatabase.execute("CREATE TABLE IF NOT EXISTS main.whitelist (_id int NOT NULL PRIMARY KEY, cn TEXT NOT NULL, pn TEXT NOT NULL)");
                CallFilterDatabase.execute("CREATE INDEX IF NOT EXISTS UK_whitelist_pn ON whitelist(pn)");
                CallFilterDatabase.execute("DELETE FROM main.whitelist");
                // Only with the link database attached is main.patternsV2 emptied completely,
                // because its user rows were moved out earlier. History is moved to cl.historyV2
                // in the same block.
                if (CallFilterDatabase.isLinked())
                {
                    CallFilterDatabase.execute("DELETE FROM main.patternsV2");
                    CallFilterDatabase.execute("CREATE TABLE IF NOT EXISTS cl.historyV2 (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ts INT NOT NULL, pn TEXT NOT NULL, sp TEXT NULL)");
                    CallFilterDatabase.execute("INSERT INTO cl.historyV2(ts,pn,sp) SELECT ts,pn,sp FROM main.historyV2");
                    CallFilterDatabase.execute("DELETE FROM main.historyV2");
                }
            }

            // Open connection
            db = CallFilterDatabase.getDatabase();
            // Everything from here to the commit, including every delete and insert the handler
            // runs, is one transaction, so a failure restores the contents from before parsing.
            // The preparation above runs outside it and is not rolled back.
            db.beginTransaction();

            // Import as separate transaction
            updateStatus3(UpdateCommand.COMMAND_ENTERPHASE, 2, 0);
            // Preference "1" selects English and "2" the Taiwan locale; anything else keeps the
            // default. A non-numeric value throws NumberFormatException and takes the failure
            // path.
            int langInt = settings == null ? 0 : Integer.parseInt(settings.getString("lang", "0"));
            Locale curLocale;
            if (langInt == 1)
                curLocale = Locale.ENGLISH;
            else if (langInt == 2)
                curLocale = Locale.TAIWAN;
            else
                curLocale = Locale.getDefault();

            // Resets the process default locale and the resource configuration, so
            // getString(R.string.dblang) below resolves in the chosen language.
            if (Locale.getDefault() != curLocale)
            {
                GcmRegistry.info(LCTAG, "Force set locale again to " + curLocale.getLanguage());
                Resources resources = getResources();
                Configuration conf = resources.getConfiguration();
                Configuration newConf = new Configuration(conf);
                Locale.setDefault(curLocale);
                newConf.locale = Locale.getDefault();
                resources.updateConfiguration(newConf, resources.getDisplayMetrics());
            }

            // The resulting code is what the handler matches against the <langlist> entries and
            // against lang attributes on field elements.
            String countryCode = getString(R.string.dblang);
            Integer.parseInt(settings.getString("filterlevel", "99"));
            
            // The entry's compressed size is the progress total, compared against compressed bytes
            // counted by counter. ZipInputStream reports -1 when the entry header lacks the size,
            // and -1 is then passed on as the total.
            xmlHandler = new UpdateXmlHandler(dbHelper, countryCode, increUpdate, counter, (int)current.getCompressedSize());
            // Parsing is synchronous: each record's SQL runs from inside the handler's callbacks,
            // within the open transaction.
            Xml.parse(zipStream, Xml.Encoding.UTF_8, xmlHandler);

            updateStatus3(UpdateCommand.COMMAND_ENTERPHASE, 5, 0);

            // Complete, modify info
            if (!increUpdate)
            {
                // History row with the current time in milliseconds, pn '*', and the feed's date
                // and version with quotes doubled. String.valueOf turns a value missing from the
                // feed into the text "null".
                CallFilterDatabase.execute("INSERT INTO " + (CallFilterDatabase.isLinked() ? "cl" : "main") + ".historyV2 (ts,pn,sp) VALUES (" + Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis() + ",'*','Complete updated to " + String.valueOf(xmlHandler.dataDate).replace("'", "''")
                        + "." + String.valueOf(xmlHandler.dataVersion).replace("'", "''") + "')");
            }

            GcmRegistry.info(LCTAG, "[DB] Commit transaction");
            // Marking success before endTransaction is what commits. VACUUM follows only after
            // that, since SQLite cannot vacuum inside a transaction.
            db.setTransactionSuccessful();
            db.endTransaction();
            
            updateStatus3(UpdateCommand.COMMAND_ENTERPHASE, 3, 0);
            db.execSQL("VACUUM");
            dbHelper.closeDatabase();
            GcmRegistry.info(LCTAG, "[DB] Database closed");

            if (!increUpdate)
            {
                // Save the data position
                settingsEditor.putInt("dbtotal", xmlHandler.patternCount);

                String dateInFeed = xmlHandler.dataDate.replace('-', '/');
                String dateInDB = CallFilterDatabase.getDataDate(this);
                // Both dates are parsed in slash form. The later of the two is stored as "date":
                // the database's own date if it is later, otherwise the feed's.
                if (Date.parse(dateInDB) > Date.parse(dateInFeed))
                {
                    GcmRegistry.warn(LCTAG, "Date in DB is actually older then claimed! Force using claimed date!");
                }
                else
                {
                    dateInDB = dateInFeed;
                }

                settingsEditor.putString("date", dateInDB);
                settingsEditor.putString("version", xmlHandler.dataVersion);
                settingsEditor.commit();
            }

            return true;
        }
        catch (Exception e)
        {
            GcmRegistry.error(LCTAG, "Update failed", e);
            lastError = e;
            if (xmlHandler != null)
                lastSql = xmlHandler.lastSql;

            if (db != null)
                try
                {
                    GcmRegistry.debug(LCTAG, "[DB] Rollback transaction");
                    // Ending the transaction without marking it successful rolls back every import
                    // statement.
                    if (db.inTransaction())
                        db.endTransaction();

                    // The failure row is written after the rollback, so it persists.
                    CallFilterDatabase.execute("INSERT INTO " + (CallFilterDatabase.isLinked() ? "cl" : "main") + ".historyV2 (ts,pn,sp) VALUES (" + Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis() + ",'*','Database update failed')");

                    dbHelper.closeDatabase();
                }
                catch (Exception eInRollback)
                {
                    // Errors during cleanup are swallowed, so the method still reports the
                    // original failure.
                    GcmRegistry.debug(LCTAG, "Rollback failed");
                }

            updateStatus3(UpdateCommand.COMMAND_ERROR, 2, 0);
        }
        return false;
    }

    // Parses the update XML into the database tables
    private final class UpdateXmlHandler extends DefaultHandler
    {
        // State constants
        private final static int STATE_LANGLIST = -1;
        /**
         * Negative states mark the non-table sections (language list, update date, version). Table
         * sections are 1 to 5, and 0 means outside any section.
         */
        private final static int STATE_UPDATEINFO = -2;
        private final static int STATE_VERSIONINFO = -3;

        // Action state
        private int state;

        // Table-field mapping
        private HashMap<String, Integer> tableNames;
        /**
         * Maps field element names to slots in columnValues, with several names sharing one slot
         * (record and rc both map to 0). The buffer array is sized by the number of names, 5 or
         * 12, not by the highest slot.
         */
        private HashMap<String, Integer> columnIndex;
        /**
         * Maps a section element to its database table. Sections without an alias (langlist,
         * update, version) issue no SQL.
         */
        private HashMap<String, String> tableAliases;

        // Property states
        private String tableName;

        /**
         * Records seen in the current section; reset to 0 on entering each section.
         */
        private int recordCount;
        /**
         * -1 means text is not captured. 0 marks the start of a record, and positive values select
         * the buffer that receives characters.
         */
        private int fieldIndex = 0;
        /**
         * Whitelist rows are numbered 1, 2, 3 and so on by this counter, not by the record's id
         * attribute.
         */
        private int whitelistId = 0;
        private boolean langMatched = false;
        /**
         * Copied from recordCount when the md section ends; importUpdate stores it as dbtotal.
         */
        private int patternCount = 0;

        // Progress indicator
        private CountingInputStream stream;
        private int totalCount;
        /**
         * Time of the last UPDATEPROGRESS report, used to send at most one report per 500 ms
         * during records.
         */
        private long lastProgressTime;

        // Transfered parameters
        private String lang;
        /**
         * Set from importUpdate's increUpdate flag and chooses between the whitelist mapping and
         * the full mapping.
         */
        private boolean whitelistMode;

        // Update data fetched
        private String dataDate, dataVersion;

        // Data buffers
        private StringBuilder[] columnValues;
        /**
         * Holds the SQL statement being assembled, reset for each statement. A statement longer
         * than 2048 chars makes getChars throw, which ends the parse, and the import fails.
         */
        private char[] buffer = new char[2048];
        private int bufferLength = 0;

        // Imported database
        private CallFilterDatabase database;
        
        // Last sql
        public String lastSql = "";

        public UpdateXmlHandler(CallFilterDatabase database, String lang, boolean whitelist, CountingInputStream countingStream, int totalCount)
        {
            // Assign
            this.database = database;
            this.tableNames = new HashMap<String, Integer>();
            this.columnIndex = new HashMap<String, Integer>();
            this.tableAliases = new HashMap<String, String>();
            this.whitelistMode = whitelist;

            // Add base property
            this.tableNames.put("langlist", STATE_LANGLIST);
            this.tableNames.put("update", STATE_UPDATEINFO);
            this.tableNames.put("version", STATE_VERSIONINFO);

            // Whitelist mode knows a single section, wd, loaded into the whitelist table, with
            // record fields rc, cn, pn, ud and ct.
            if (whitelist)
            {
                this.tableNames.put("wd", 1);
                this.tableAliases.put("wd", "whitelist");

                this.columnIndex.put("rc", 0);
                this.columnIndex.put("cn", 1);
                this.columnIndex.put("pn", 2);
                this.columnIndex.put("ud", 3);
                this.columnIndex.put("ct", 4);
            }
            else
            {
                // Full mode maps five sections to four category and pattern tables plus rd. The
                // state numbers decide which insert shape endElement uses.
                this.tableNames.put("catmaster2", 1);
                this.tableNames.put("CompanyCat2", 2);
                this.tableNames.put("cLevel2", 3);
                this.tableNames.put("md", 4);
                this.tableNames.put("rd", 5);

                this.tableAliases.put("catmaster2", "catmaster");
                this.tableAliases.put("CompanyCat2", "CompanyCat");
                this.tableAliases.put("cLevel2", "cLevel");
                this.tableAliases.put("md", "patternsV2");
                this.tableAliases.put("rd", "rd");

                this.columnIndex.put("record", 0);
                this.columnIndex.put("rc", 0);
                this.columnIndex.put("name", 1);
                this.columnIndex.put("cn", 1);
                this.columnIndex.put("desc", 2);
                this.columnIndex.put("pn", 2);
                this.columnIndex.put("pns", 2);
                this.columnIndex.put("cat", 3);
                this.columnIndex.put("pne", 3);
                this.columnIndex.put("ud", 4);
                this.columnIndex.put("lvl", 5);
                this.columnIndex.put("ccat", 6);
            }

            // Create buffer
            columnValues = new StringBuilder[columnIndex.size()];
            for (int i = 0; i < columnValues.length; i++)
                columnValues[i] = new StringBuilder(1024);

            this.lang = lang;
            this.stream = countingStream;
            this.totalCount = totalCount;
        }

        @Override
        public final void startElement(String uri, String localName, String qName, Attributes attrs)
                throws SAXException
        {
            super.startElement(uri, localName, qName, attrs);

            // Outside a section, only known section names change state; any other element is
            // ignored.
            if (state == 0)
            {
                // Check if we've entered a table
                Integer newState = tableNames.get(localName);
                if (newState != null)
                {
                    GcmRegistry.info(LCTAG + "_RCH", "Enter " + localName);
                    state = newState;
                    tableName = tableAliases.get(localName);
                    // Text between a section start and its first field element is not captured.
                    fieldIndex = -1;

                    // If the table maps to a database table, clear it first
                    if (tableName != null)
                    {
                        // Entering a mapped section first deletes that table's rows with _id>=0,
                        // keeping negative-id rows such as user entries and the fixed custom
                        // categories.
                        bufferLength = 0;
                        appendString("DELETE FROM main.");
                        appendString(tableName);
                        appendString(" WHERE _id>=0");
                        lastSql = new String(buffer, 0, bufferLength);
                        CallFilterDatabase.execute(lastSql);

                        // The phase in TOTALPROGRESS tells which section is loading: 8 for the
                        // whitelist, 6 for md patterns, 7 for the other tables. It is followed by
                        // a report of the bytes read so far.
                        if (whitelistMode)
                        {
                            if (state == 1) // Whitelist
                            {                                
                                updateStatus3(UpdateCommand.COMMAND_TOTALPROGRESS, 8, totalCount);
                            }
                        }
                        else if (state == 4) // normal patterns
                        {
                            updateStatus3(UpdateCommand.COMMAND_TOTALPROGRESS, 6, totalCount);
                        }
                        else
                        {
                            updateStatus3(UpdateCommand.COMMAND_TOTALPROGRESS, 7, totalCount);
                        }
                        updateStatus3(UpdateCommand.COMMAND_UPDATEPROGRESS, stream.bytesRead, 0);
                        lastProgressTime = System.currentTimeMillis();
                    }

                    recordCount = 0;
                }
            }
            else
            {
                // In table, check if we're in field

                Integer field = columnIndex.get(localName);
                if (field != null)
                {
                    String langText = attrs.getValue(uri, "lang");
                    // A field is captured only if it has no lang attribute or one equal to the
                    // current language. For example, with lang "zh_hk", <cn lang="en_us"> sets
                    // fieldIndex to -1 and its text is dropped.
                    if (langText == null || langText.equals(lang))
                    {
                        fieldIndex = field;

                        // Slot 0 begins a record: all buffers are cleared and the id attribute
                        // goes into slot 0. A missing id appends the text "null", which
                        // appendNumber later rejects.
                        if (fieldIndex == 0)
                        {
                            // Begin a record, clear buffers
                            for (int i = 0; i < columnIndex.size(); i++)
                            {
                                columnValues[i].setLength(0);
                            }
                            columnValues[0].append(attrs.getValue(uri, "id"));
                        }
                    }
                    else
                        fieldIndex = -1;
                }
            }
        }
        
        /**
         * Copies the text as it stands; quoting relies on characters() having already doubled any
         * single quotes.
         */
        private void appendBuilder(StringBuilder builder)
        {
            int len = builder.length();
            builder.getChars(0, len, buffer, bufferLength);
            bufferLength += len;
        }
        
        private void appendString(String str)
        {
            int len = str.length();
            str.getChars(0, len, buffer, bufferLength);
            bufferLength += len;
        }

        /**
         * Accepts an optional leading minus followed by one or more digits, counted from index
         * from, then copies that part. "BL0042" from 2 copies "0042". "", "-" or "12a" throw
         * SAXException, which ends the parse and fails the import.
         */
        private void appendNumber(StringBuilder builder, int from) throws SAXException
        {
            int len = builder.length();
            int i = from;
            if (i < len && builder.charAt(i) == '-')
                i++;
            if (i >= len)
                throw new SAXException("Invalid number: " + builder);
            for (; i < len; i++)
            {
                char c = builder.charAt(i);
                if (c < '0' || c > '9')
                    throw new SAXException("Invalid number: " + builder);
            }
            builder.getChars(from, len, buffer, bufferLength);
            bufferLength += len - from;
        }

        @Override
        public final void endElement(String uri, String localName, String qName) throws SAXException
        {
            super.endElement(uri, localName, qName);

            // Only the end of a record element inside a table section inserts a row built from the
            // buffered values.
            if (state > 0 && (localName.equals("record") || localName.equals("rc")))
            {
                if (whitelistMode)
                {
                    // Insert to whitelist
                    if (state == 1)
                    {
                        bufferLength = 0;
                        appendString("INSERT INTO main.whitelist VALUES(");
                        appendString(Integer.toString(++whitelistId));
                        appendString(",'");
                        appendBuilder(columnValues[1]);
                        appendString("','");
                        appendBuilder(columnValues[2]);
                        appendString("')");
                        lastSql = new String(buffer, 0, bufferLength);
                        CallFilterDatabase.execute(lastSql);
                        recordCount++;
                    }
                }
                else
                {
                    // States 1 to 3 share a three-column insert: id from slot 0, then slots 1 and
                    // 2 as quoted text.
                    if (state < 4)
                    {
                        // Insert to catmaster / CompanyCat / cLevel
                        bufferLength = 0;
                        appendString("INSERT INTO main.");
                        appendString(tableName);
                        appendString(" VALUES(");
                        appendNumber(columnValues[0], 0);
                        appendString(",'");
                        appendBuilder(columnValues[1]);
                        appendString("','");
                        appendBuilder(columnValues[2]);
                        appendString("')");
                        lastSql = new String(buffer, 0, bufferLength);
                        CallFilterDatabase.execute(lastSql);
                        recordCount++;
                    }
                    else if (state == 4)
                    {
                        // Insert to md
                        // _id, cn, pn, cat, ud, lvl, ccat
                        // Only ids of the form "BL" followed by a non-letter are imported, without the "BL" prefix
                        if (columnValues[0].charAt(0) == 'B' && columnValues[0].charAt(1) == 'L' && columnValues[0].charAt(2) < 'A')
                        {                            
                            bufferLength = 0;
                            appendString("INSERT INTO main.patternsV2 VALUES(");
                            // The id is taken after the two-letter prefix, so "BL0042" becomes
                            // 0042, which SQLite reads as 42.
                            appendNumber(columnValues[0], 2);
                            appendString(",'");
                            appendBuilder(columnValues[1]);
                            appendString("','");
                            appendBuilder(columnValues[2]);
                            // Slot 3 gives cat, slot 5 lvl and slot 6 ccat, while ud is always
                            // written empty and any text in slot 4 is not used. Each numeric slot
                            // must pass appendNumber's check.
                            appendString("',");
                            appendNumber(columnValues[3], 0);
                            appendString(",'',");
                            appendNumber(columnValues[5], 0);
                            appendString(",");
                            appendNumber(columnValues[6], 0);
                            appendString(")");
                            lastSql = new String(buffer, 0, bufferLength);
                            CallFilterDatabase.execute(lastSql);                            
                        }
                        else{
                            GcmRegistry.info(LCTAG + "_RCH", "Skipped non-BL record " + columnValues[0]);
                        }
                        // Skipped records are still counted, so progress and patternCount include
                        // them.
                        recordCount++;
                    }
                    else if (state == 5)
                    {
                        // Insert to rd
                        // _id, cn, pn, cat, ud, lvl, ccat
                        bufferLength = 0;
                        appendString("INSERT INTO main.rd VALUES(");
                        appendNumber(columnValues[0], 0);
                        appendString(",'");
                        appendBuilder(columnValues[1]);
                        appendString("','");
                        appendBuilder(columnValues[2]);
                        appendString("',");
                        appendNumber(columnValues[3], 0);
                        appendString(",'',");
                        appendNumber(columnValues[5], 0);
                        appendString(",");
                        appendNumber(columnValues[6], 0);
                        appendString(")");
                        lastSql = new String(buffer, 0, bufferLength);
                        CallFilterDatabase.execute(lastSql);
                        recordCount++;
                    }
                }

                fieldIndex = -1;

                // Update progress on 1/9
                if (((recordCount) % 9) == 1)
                {
                    if ((System.currentTimeMillis() - lastProgressTime) > 500)
                    {
                        updateStatus3(UpdateCommand.COMMAND_UPDATEPROGRESS, stream.bytesRead, recordCount);
                        lastProgressTime = System.currentTimeMillis();
                    }
                }
            }
            else if (localName.equals("CompanyCat2"))
            {
                // Add custom categories used for blacklist and whitelists
                lastSql = "INSERT OR IGNORE INTO main.CompanyCat VALUES(-1,'Custom Blacklist','')";
                CallFilterDatabase.execute(lastSql);
                lastSql = "INSERT OR IGNORE INTO main.CompanyCat VALUES(-2,'Custom Whitelist','')";
                CallFilterDatabase.execute(lastSql);
                lastSql = "INSERT OR IGNORE INTO main.CompanyCat VALUES(-3,'Custom Whitelist for Roaming','')";
                CallFilterDatabase.execute(lastSql);
            }
            else if (localName.equals("langlist"))
            {
                // Set default language if language not matched
                if (!langMatched)
                {
                    GcmRegistry.info(LCTAG + "_RCH", "No supported language, falling back to en_us");
                    lang = "en_us";
                    langMatched = true;
                }
            }
            else
            {
                if (localName.equals("md"))
                {                    
                    // Runs when md ends, copying its count before state is reset below.
                    patternCount = recordCount;
                }
            }

            // Escape from this table
            if (tableNames.containsKey(localName))
            {
                GcmRegistry.info(LCTAG + "_RCH", localName + " count=" + recordCount);
                state = 0;
            }
        }

        @Override
        public final void characters(char ch[], int start, int length) throws SAXException
        {
            super.characters(ch, start, length);

            // In the language list, the text of slot-1 elements is compared with lang. An exact
            // match, or zh_hk when lang is zh_tw, is accepted, and lang then takes the matched id
            // so that later lang attributes match it.
            if (state == STATE_LANGLIST && fieldIndex == 1)
            {
                // Try to match the langid used
                String langId = new String(ch, start, length);
                GcmRegistry.info(LCTAG + "_RCH", "_lang=" + lang + " node=" + langId);
                if (langId.equals(lang) || (langId.equals("zh_hk") && lang.equals("zh_tw")))
                {
                    langMatched = true;
                    lang = langId;
                    GcmRegistry.info(LCTAG + "_RCH", "Language matched: " + langId);
                }
            }
            else if (fieldIndex > 0)
            {
                // Escape single quotes if present
                for (int i=start,end=start+length;i<end;i++)
                {
                    if (ch[i]=='\'')
                    {
                        columnValues[fieldIndex].append(new String(ch, start, length).replace("'", "''"));
                        return;
                    }
                }

                // Else, append
                columnValues[fieldIndex].append(ch, start, length);
            }
            else
            {
                // Text outside field elements in the update or version section sets dataDate or
                // dataVersion; each chunk replaces the previous value.
                if (state == STATE_UPDATEINFO)
                    dataDate = new String(ch, start, length);
                else if (state == STATE_VERSIONINFO)
                    dataVersion = new String(ch, start, length);
            }
        }
    }

    // Sends the queued offline submissions, then removes the sent ones from the queue
    static void submitOffline(UpdateService service, NotificationManager manager, Notification notification,
            PendingIntent intent)
    {
        // Sends each queued URI by opening and closing a URL stream; the response body is never
        // read. If every send succeeds, the whole queue is deleted. After any failure, only the
        // URIs that were sent are deleted, each with a bound parameter.
        int position = 0;
        boolean sendFailed = false;
        ArrayList<String> sent = new ArrayList<String>();
        service.updateStatus3(UpdateCommand.COMMAND_ENTERPHASE, 9, 0);
        CallFilterDatabase dbHelper = CallFilterDatabase.getInstance(service);
        if (dbHelper != null)
        {
            try
            {
                Cursor queue = CallFilterDatabase.query("SELECT uri FROM main.sendqueue");
                if (queue.moveToFirst())
                {
                    // The notification, with id 2, is shown only when the queue has at least one
                    // row.
                    notification.setLatestEventInfo(service, service.getString(R.string.app_name),
                            service.getString(R.string.us_submit), intent);
                    manager.notify(2, notification);
                    do
                    {
                        // The total is sent again for every item, always with the same row count.
                        service.updateStatus3(UpdateCommand.COMMAND_TOTALPROGRESS, 9, queue.getCount());
                        position++;
                        try
                        {
                            // Both parameters carry the 1-based position, reported before the send
                            // is tried.
                            service.updateStatus3(UpdateCommand.COMMAND_UPDATEPROGRESS, position, position);
                            new URL(queue.getString(0)).openStream().close();
                            sent.add(queue.getString(0));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            sendFailed = true;
                        }
                    }
                    while (queue.moveToNext());
                }
                queue.close();
            }
            catch (SQLiteException e)
            {
                // A failed query leaves sent empty and sendFailed false, so the delete-all below
                // still runs.
                GcmRegistry.info(LCTAG, "submitOffline(): Query failed, possibly no items");
            }
            try
            {
                if (sendFailed)
                {
                    for (String uri : sent)
                        CallFilterDatabase.getDatabase().execSQL("DELETE FROM main.sendqueue WHERE uri=?", new Object[] { uri });
                }
                else
                    CallFilterDatabase.execute("DELETE FROM main.sendqueue");
            }
            catch (SQLiteException e)
            {
            }
            // Runs whenever a helper was obtained, whether or not the query or the deletes failed.
            dbHelper.closeDatabase();
        }
    }

    // Ends the update run: clears the flag, releases the lock and stops the service
    static void finishUpdate(UpdateService service, PowerManager.WakeLock lock, SharedPreferences.Editor editor)
    {
        // An ad is shown only when prepare returns 0.
        if (AdHelper.prepare(service.getBaseContext(), "SKCF", "YOUR_AD_UNIT_ID") == 0)
        {
            service.getBaseContext();
            AdHelper.show("SKCF");
        }
        // The "updating" preference is committed before the lock is released and the service
        // stops.
        editor.putBoolean("updating", false);
        editor.commit();
        // The wake lock must still be held here; PowerManager throws when releasing a lock that is
        // not held.
        lock.release();
        service.stopSelf();
        // Cleared last, after stopSelf has been requested.
        m_updating = false;
    }

    static void reportStatus(UpdateService service, UpdateCommand command, int param1, int param2)
    {
        // Static access to the private progress path, taking the service explicitly.
        service.updateStatus3(command, param1, param2);
    }

    static boolean importFromStream(UpdateService service, SharedPreferences settings, InputStream data, boolean increUpdate)
    {
        // Returns importUpdate's result: true when the import committed, false after a failure.
        return service.importUpdate(settings, data, increUpdate);
    }
    
    @Override
    public void onDestroy()
    {
        GcmRegistry.info(LCTAG, "Service onDestroy()");
        // Reopens the static single-request gate so the next start request is accepted.
        UpdateService.m_pendingExtras = null;
        super.onDestroy();
    }
}

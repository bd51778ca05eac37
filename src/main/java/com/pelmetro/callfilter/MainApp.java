/*
 * Runs the call filter's main screen: a four-page TabHost (general, search, history, about) that
 * is driven by action-bar tabs, plus dialogs for contact messages, number details and warnings.
 * onCreate upgrades the stored preferences, applies the chosen language, and builds the ad,
 * banner, tabs and listeners. It also runs one-time environment, signature and migration checks.
 * onTabChanged then fills the current page from the SKCallFilter preferences and the call-filter
 * database, and onResume and settings results call it again to refresh. TabHost tags are the
 * strings "0" to "3", which onTabChanged parses back to the page index, and several entry points
 * refuse to act while UpdateService.updating is set.
 */
package com.pelmetro.callfilter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelmetro.ads.AdHelper;
import com.pelmetro.exceptionreporter.CrashReportHandler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements the listener interfaces itself, so the search field, the enable checkbox and the tab
 * widgets all call back into this activity rather than separate objects.
 */
public class MainApp extends androidx.appcompat.app.AppCompatActivity implements
        ActionBar.TabListener,
		TextWatcher,
        CompoundButton.OnCheckedChangeListener,
		TabHost.OnTabChangeListener
{
    /**
     * Static, so it is captured once per process from Locale.getDefault() before this activity
     * overrides the default; language index 0 can then restore the device locale even after
     * Locale.setDefault has changed it.
     */
    private static Locale systemLocale = null;
    /**
     * Locale picked in onCreate from the "lang" preference; onUserInteraction reapplies it
     * whenever the default locale differs.
     */
    private Locale appLocale;
    private int languageIndex;

    /**
     * Stays null unless AdHelper reports a nonzero ad mode, which is why onResume, onPause and
     * onDestroy test it before use.
     */
    AdView adView = null;
    private boolean adHidden = false;
    private Button contactUsButton = null;
    private Button secondaryButton = null;
    Context appContext = null;
    private ImageView banner;

	/**
	 * Returns null when the inflated layout has no message field, so callers must handle a missing
	 * dialog. The next-button handler and the show and text listeners all receive the same
	 * EditText, so they work on the text the user typed.
	 */
	static Dialog createContactUsDialog(MainApp app)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(app);
		View view = LayoutInflater.from(app).inflate(R.layout.contactus_input_message_dialog, null);
		EditText messageText = (EditText) view.findViewById(R.id.edit_contactus);
		if( messageText == null )
			return null;

		// The bordered input background is applied only from API 14; older versions keep the
		// default EditText look.
		if( Build.VERSION.SDK_INT >= 14 )
			messageText.setBackgroundResource(R.drawable.contactus_input_border);

		AlertDialog dialog = builder.setView(view)
			.setPositiveButton(R.string.report_dialog_btn_next, new ContactUsNextClick(app, messageText))
			.setNegativeButton(R.string.report_dialog_btn_cancel, null)
			.create();
		// The show listener is handed the dialog itself, so it can reach the dialog's buttons,
		// which exist only once the dialog is shown.
		dialog.setOnShowListener(new ContactUsShowListener(app, dialog, messageText));
		messageText.addTextChangedListener(new ContactUsTextWatcher(app, dialog));
		return dialog;
	}

	/**
	 * Returns null if the layout lacks the checkbox. The checkbox starts ticked, and the report
	 * handler gets both the checkbox and the message, so it can read the tick state when the
	 * button is pressed.
	 */
	static Dialog createContactUsReportDialog(MainApp app, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(app);
		View view = LayoutInflater.from(app).inflate(R.layout.contactus_dialog, null);
		CheckBox prefCheckBox = (CheckBox) view.findViewById(R.id.prefCheckBox);
		if( prefCheckBox == null )
			return null;

		prefCheckBox.setChecked(true);
		builder.setView(view);
		builder.setPositiveButton(R.string.report_dialog_btn_report, new ContactUsReportClick(app, prefCheckBox, message));
		builder.setNegativeButton(R.string.report_dialog_btn_cancel, null);
		return builder.create();
	}

	/**
	 * Works with either the history query (which has _id2 at column 1) or a row without it. Every
	 * column index is offset-relative, so both layouts read the same fields.
	 */
	static void showNumberInfo(MainApp app, Cursor cursor)
	{
		// history rows carry an extra _id2 column, shifting the other columns by one
		int offset = 1;
		StringBuilder info = new StringBuilder();
		if( !cursor.getColumnName(1).equals("_id2") )
			offset = 0;

		// With the history query (offset 1), column 3 is h.pn, column 2 is md.cn, column 4 is cat,
		// column 7 is ccat, columns 5 and 6 are lvl and lvltext, and column 9 is sp.
		String phone = cursor.getString(offset + 2);
		info.append(app.getString(R.string.info_phone) + phone + "\n");
		// When the description column is null, the description falls back to column offset+8,
		// which is sp in the history layout.
		if( !cursor.isNull(offset + 1) )
			info.append(app.getString(R.string.info_desc) + cursor.getString(offset + 1) + "\n");
		else
			info.append(app.getString(R.string.info_desc) + cursor.getString(offset + 8) + "\n");
		if( !cursor.isNull(offset + 3) )
			info.append(app.getString(R.string.info_type) + cursor.getString(offset + 3) + "\n");
		if( !cursor.isNull(offset + 6) )
			info.append(app.getString(R.string.info_cat) + cursor.getString(offset + 6) + "\n");
		// The severity line is added only when the level text (offset+5) is non-null, and it shows
		// the numeric level from offset+4 with that text in brackets, e.g. "3 (High)".
		if( !cursor.isNull(offset + 5) )
			info.append(app.getString(R.string.info_severity) + cursor.getInt(offset + 4) + " ("
					+ cursor.getString(offset + 5) + ")");

		// The title is "BL" plus the integer in column offset, e.g. 1234 gives "BL1234". An id of
		// 0 instead moves offset by 8 and uses that string column as the title, which is sp
		// (column 9) for history rows.
		String title = "BL" + cursor.getInt(offset);
		if( title.equals("BL0") )
		{
			offset += 8;
			title = cursor.getString(offset);
		}

		new AlertDialog.Builder(app)
			.setTitle(title)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage(info)
			.setPositiveButton(android.R.string.ok, new InfoCloseClick(app))
			.setNeutralButton(R.string.info_webinfo, new WebInfoClick(app, phone))
			.show();
	}
	
	/**
	 * Exceptions from isShowing or dismiss, including a null dialog, are logged with a warning
	 * instead of propagating to the caller.
	 */
	public static void dismissDialog(Dialog dia)
	{
		try
		{
			if( dia.isShowing() )
				dia.dismiss();
		}
		catch(Exception ex)
		{
			GcmRegistry.logException("SKCF-MA", "Warning: Failed to dismiss dialog", ex);
		}
	}
	
    /**
     * Runs only while the search page (index 1) is current, no update is in progress, and the
     * database opens at version 2 or later. The open database is passed to SearchResultTask and is
     * not closed here.
     */
    private void updateSearchResult()
    {
    	TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
    	if( tabHost.getCurrentTab() != 1 )
    	{
    		GcmRegistry.warn("SKCF-MA", "mUpdateSearchResult invoked in tab!=1! Ignoring");
    		return;
    	}
    	
		if( checkNotUpdating(this) == false )
			return;
		
		CallFilterDatabase db = CallFilterDatabase.open(this);
		// A database that opened but is older than version 2 is closed before returning, so only
		// the success path leaves it open.
		if( db == null || CallFilterDatabase.getVersion() < 2 )
		{
			GcmRegistry.error("SKCF-MA", "Database not available or wrong version");
			if( db != null )
				db.close();
			return;
		}
		
		SearchResultTask srt = new SearchResultTask(this, db);
		srt.execute(new Void[0]);
    }
	
	/**
	 * Applies three ordered migrations through one lazily created editor: the lang int to string
	 * conversion, the upgrade to preference version 3, and the folding of the old enablegcm switch
	 * into two separate keys. Each migration is guarded by a marker key, so running this on every
	 * start changes nothing once all markers are set.
	 */
	public static void upgradePreferences(SharedPreferences pref)
	{
		// upgrade preference
		// convert lang to string
		SharedPreferences.Editor editor = null;
		if( pref.getBoolean("dbv2", false) == false )
		{
			GcmRegistry.log("SKCF-MA", "[CP] Convert old lang preference");
			editor = pref.edit();
			editor.putBoolean("dbv2", true);
			try
			{
				// When "lang" is already stored as a string, getInt throws ClassCastException. The
				// catch leaves the value as it is, while dbv2 is still marked true.
				int oldLang = pref.getInt("lang", 0);
				editor.putString("lang", Integer.valueOf(oldLang).toString());
			}
			catch(ClassCastException ex)
			{
				GcmRegistry.warn("SKCF-MA", "[CP] Bad old preference type. Already converted?");
			}
		}
		
		// check preference version
		if( pref.getInt("prefversion", 0) < 3 )
		{
			// Everything below runs only when prefversion is missing or below 3, and it raises it
			// to 3 so the block runs at most once.
			GcmRegistry.log("SKCF-MA", "[CP] Upgrade preference to v3");
			if( editor == null )
			{
				editor = pref.edit();
			}
			editor.putInt("prefversion", 3);
			
			boolean oldNewMethod = pref.getBoolean("newmethod", false);
			boolean oldNoRoam = pref.getBoolean("noroam", false);
			boolean oldMute = pref.getBoolean("mute", false);
			boolean oldDrop = pref.getBoolean("drop", false);
			editor.putString("filterlevel", "99");
			// 0xFFFFFFFF is -1 as an int, i.e. every category bit set.
			editor.putInt("filtercategories", 0xFFFFFFFF);
			String normalAction = "none";
			// The normalaction, hidden-API and roamingaction keys are written only when the old
			// newmethod flag was true; otherwise they keep whatever value they already had.
			if( oldNewMethod )
			{
				if( oldNewMethod )
				{
					if( oldDrop == true )
						normalAction = "new-drop";
					else if( oldMute == true )
						normalAction = "new-mute";
					else
						normalAction = "none";
				}
				else
				{
					if( oldMute == true )
						normalAction = "old-mute";
					else
						normalAction = "none";
				}
				editor.putString("normalaction", normalAction);
				// Any "new-" action also turns on usehiddenapi with an all-bits newapimask.
				if( normalAction.startsWith("new-") == true )
				{
    				editor.putBoolean("usehiddenapi", true);
    				editor.putInt("newapimask", 0xFFFFFFFF);
				}
				// Roaming is set to mute only when the old settings dropped calls and had noroam
				// set; every other case follows the normal action.
				if( normalAction.equals("new-drop") == true && oldNoRoam == true )
					editor.putString("roamingaction", "new-mute");
				else
					editor.putString("roamingaction", "follow");
			}			
			
			// The region and download keys are overwritten unconditionally during this upgrade,
			// replacing any earlier region choice.
			editor.putString("dbregion", "HKG");
			editor.putString("dbregiondesc", "Hong Kong (Main Server)");
			editor.putString("infoxml", "http://hkjunkcall.com/HKG_INFO.XML");
			editor.putString("dataxml", "http://hkjunkcall.com/dl.asp?rf=hkg.zip");
			editor.putString("wlxml", "http://hkjunkcall.com/dl.asp?rf=hkg_wl.zip");
			
			// Committed here so the version-3 values are saved even though the same editor is
			// reused; the GCM changes below are saved by the final commit.
			editor.commit();
		}

		// convert old GCM preference
		if( pref.contains("enablegcm") == true )
		{
			if( editor == null )
			{
				editor = pref.edit();
			}
			// When GCM was enabled, each new key keeps its existing value, or defaults to true if
			// absent. When it was disabled, both keys are removed. The old key is dropped in
			// either case.
			if( pref.getBoolean("enablegcm", false) == true )
			{
				GcmRegistry.log("SKCF-MA", "[CP] Convert GCM Preferences: Enable");
				editor.putBoolean("gcm_enablehl", pref.getBoolean("gcm_enablehl", true));
				editor.putBoolean("gcm_enableiu", pref.getBoolean("gcm_enableiu", true));
			}
			else
			{
				GcmRegistry.log("SKCF-MA", "[CP] Convert GCM Preferences: Disable");
				editor.remove("gcm_enablehl");
				editor.remove("gcm_enableiu");
			}
			editor.remove("enablegcm");
		}
		
		// The editor is non-null only if at least one migration ran, so a fully upgraded store
		// performs no write.
		if( editor != null )
			editor.commit();
	}
	
	/**
	 * Reads the static UpdateService.updating flag. While it is set, it shows an OK-only notice
	 * and returns false, so callers abort the action the user asked for.
	 */
	private static boolean checkNotUpdating(Context context)
	{
		GcmRegistry.log("SKCF-MA", "updateCheck: isUpdating="+UpdateService.updating);		
		if( UpdateService.updating == true )
		{
			new AlertDialog.Builder(context)
				.setTitle(R.string.app_name)
				.setMessage(R.string.main_updating)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, null)
				.show();
			return false;
		}
		return true;
	}
	
	/**
	 * Order matters here. Preferences are upgraded before anything reads them, the locale is
	 * applied before setContentView so inflated text uses it, and the views must exist before the
	 * ad, tabs and listeners are attached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SharedPreferences preference = getSharedPreferences("SKCallFilter", 0);
		
        if( Build.VERSION.SDK_INT >= 16 )
        {
        	// When SystemCheck fails on API 16+, onCreate returns before setContentView, leaving
        	// the activity without content or listeners.
        	if( new SystemCheck(this).check() == false )
        		return;
        }

		// check is updating
		if( UpdateService.updating == true )
		{
	        // This dialog cannot be cancelled and offers only the cancel-update button;
	        // UpdateProgressCheck is given the dialog, so it can act on it while the update runs.
	        AlertDialog updatingDialog = new AlertDialog.Builder(this)
	        	.setTitle(R.string.app_name)
	        	.setMessage(R.string.main_updating)
	        	.setIcon(android.R.drawable.ic_dialog_alert)
	        	.setCancelable(false)
	        	.setPositiveButton(android.R.string.cancel, new CancelUpdateClick(this))
	        	.show();
	        
	        // check whether dialog continue
	        new UpdateProgressCheck(this, updatingDialog).run();
		}
		
		// upgrade old preferences, must before reading preference
		Resources res = getResources();
        upgradePreferences(preference);

        // Captured only on the first creation in the process, before any Locale.setDefault below,
        // so it keeps the device locale.
        if( systemLocale == null )
        	systemLocale = Locale.getDefault();
        // The stored string must be "0" to "3". For example, "2" selects index 2, Locale.TAIWAN. A
        // non-numeric value makes parseInt throw, and a larger index overflows the array.
        languageIndex = (preference==null?0:Integer.parseInt(preference.getString("lang", "0")));
        Locale[] lang = {systemLocale, Locale.ENGLISH, Locale.TAIWAN, Locale.CHINA};
	    appLocale = lang[languageIndex];
	    // Called directly so the chosen locale is forced before setContentView inflates any
	    // strings.
	    onUserInteraction();

		setContentView(R.layout.main);
		// Kept as a plain field alias of the activity, for use after creation.
		appContext = this;

		// init contact us button
        contactUsButton = (Button) this.findViewById(R.id.contactUsButton);
        contactUsButton.setOnClickListener(new ContactUsClick(this));

        
		// adMob & WhosCall Banner	    
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        ListView tabList = (ListView) this.findViewById(R.id.tabList);
        // When the layout has a tabList (a layout variant), the ad and banner go into rootView
        // instead of the default container.
        if (tabList != null) {
            layout = (LinearLayout) findViewById(R.id.rootView);
        }
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

	    // A return value of 0 means no ad, so adView stays null for the rest of the activity's
	    // life.
	    if( AdHelper.getAdMode(getBaseContext(), "SKCF", "ca-app-pub-0000000000000000/0000000000") != 0 )
	    {
	    	// Create the AdView and set the unit ID and AdSize.
	    	adView = new AdView(this);
	    	adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    	adView.setAdSize(AdSize.a);
	    	adView.setId(R.id.ad);
	    	// The ad view is appended to the chosen layout after any existing children.
	    	layout.addView(adView);
	    	
	        // check if adview is hidden and save it
	        adHidden = adView.getVisibility() == View.GONE;
	        
	    	// Initiate a generic request to load it with an ad.
	    	AdRequest.Builder requestBuilder = new AdRequest.Builder();
	    	AdRequest adRequest = requestBuilder.a();
	    	adView.loadAd(adRequest);
	    }

	    // The banner starts hidden and clickable, and BannerClick receives this activity to handle
	    // taps.
	    banner = new ImageView(this);
	    banner.setImageResource(R.drawable.whoscall_banner);
	    banner.setVisibility(View.GONE);
	    banner.setClickable(true);
	    banner
	    .setOnClickListener(new BannerClick(MainApp.this));

	    DisplayMetrics metrics = getResources().getDisplayMetrics();	    
        // The banner's width and height are the two values from AdSize.a multiplied by the screen
        // density and truncated to int.
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		(int)(AdSize.a.b()*metrics.density), (int)(AdSize.a.a()*metrics.density));
        layout.addView(banner, params);
		
        AdHelper.getAdMode(this, "SKCF", "ca-app-pub-0000000000000000/0000000000");
        
		// The advlogging preference selects file logging; otherwise a crash handler is installed
		// that writes to skcfdump.txt in the app's external files directory.
		if( preference.getBoolean("advlogging", false) == true )
			GcmRegistry.enableFileLogging(this, "skcf");
		else
	        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this, "SKCallFilter", getExternalFilesDir(null)+"/skcfdump.txt"));

		
		setTitle(R.string.app_name);
		
		GcmRegistry.log("SKCF-MA", "[OC] Start ");
		// setup() is required before adding tabs to a TabHost that was found by id rather than
		// hosted by a TabActivity.
		TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
		tabHost.setup();
		
		// Each TabHost tag is the page index as a string. onTabChanged relies on this because it
		// parses the tag with Integer.parseInt.
		tabHost.addTab(tabHost.newTabSpec("0")
			.setIndicator(this.getString(R.string.tab1), res.getDrawable(R.drawable.tab1))
			.setContent(R.id.tab1));
		tabHost.addTab(tabHost.newTabSpec("1")
			.setIndicator(this.getString(R.string.tab2), res.getDrawable(R.drawable.tab2))
			.setContent(R.id.tab2));
		tabHost.addTab(tabHost.newTabSpec("2")
			.setIndicator(this.getString(R.string.tab3), res.getDrawable(R.drawable.tab3))
			.setContent(R.id.tab3));
		tabHost.addTab(tabHost.newTabSpec("3")
			.setIndicator(this.getString(R.string.tab4), res.getDrawable(R.drawable.tab4))
			.setContent(R.id.tab4));
		tabHost.setOnTabChangedListener(this);
    	// The TabHost's own tab strip is hidden; pages are switched through the action-bar tabs
    	// created below.
    	findViewById(android.R.id.tabs).setVisibility(View.GONE);
		

		ActionBar actionBar = n.b();
		actionBar.b(ActionBar.NAVIGATION_MODE_TABS);
		
		// setup navigation bar
		int[] actionText = new int[]{
				R.string.tab1
				,R.string.tab2
				,R.string.tab3
				,R.string.tab4
		};
		
		// Creates one action-bar tab per label. Each tab's tag is its loop index as an Integer, so
		// tab ti maps to TabHost page ti.
		for(int ti=0; ti<actionText.length; ti++)
		{
			int text = actionText[ti];
            ActionBar.Tab newTab = actionBar.b();
            newTab.a(text)
        		.setTabListener(this);
            newTab.setTag(Integer.valueOf(ti));
            actionBar.a(newTab);
		}
		
		((EditText)findViewById(R.id.searchEditText)).addTextChangedListener(this);

		((ListView)findViewById(R.id.resultListView)).setOnItemClickListener(new ResultItemClick(this));
		((ListView)findViewById(R.id.resultListView)).setOnCreateContextMenuListener(new ResultContextMenu(this));
		
		// Setup information strings
        PackageManager pm = getPackageManager();
        try
        {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
        	((TextView)findViewById(R.id.aboutTextView)).setText(String.format(getString(R.string.main_about1), pi.versionName));
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }
        
		Bundle extras = this.getIntent().getExtras();
		if( extras != null )
		{
			// A launch carrying "blno" or "external" clears every notification from this app; only
			// "blno" also makes the n.b().a(2) call.
			if( extras.containsKey("blno") || extras.containsKey("external") )
			{
				if( extras.containsKey("blno") )
                    n.b().a(2);
				
				NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
			}
		}
		
		Linkify.addLinks((TextView)findViewById(R.id.aboutTextView),Linkify.WEB_URLS);
        Linkify.addLinks((TextView)findViewById(R.id.about3),Linkify.WEB_URLS);
        Linkify.addLinks((TextView)findViewById(R.id.about4),Linkify.WEB_URLS);
        
		if( this.getIntent().hasExtra("config") == true )
		{
			// The extra is removed before settings is opened, so later reads of this same intent
			// do not open settings again.
			this.getIntent().removeExtra("config");
			startActivityForResult(new Intent(MainApp.this,
	                (Build.VERSION.SDK_INT < 11) ? SettingsActivity.class
	                        : SettingsActivity4.class), 2);
		}
		else if( this.getIntent().hasExtra("reportnumber") == true )
		{
			SettingsActivity.showReport(this);
		}
		else
		{
            // Below API 9, a one-time notice is shown every launch that reaches this branch.
            if ( android.os.Build.VERSION.SDK_INT < 9)
            {
	            new AlertDialog.Builder(this)
	            .setTitle(R.string.froyo_title)
	            .setMessage(R.string.froyo_msg)
	            .setIcon(android.R.drawable.ic_dialog_alert)
	            .setPositiveButton(android.R.string.ok, null)
	            .show();
            }

            // The expected value of the signing-certificate digest computed below; any other
            // value, including 0, triggers the warning.
            final long CORRECT_SIGNATURE = -3228095358532364667L;

            // check for official signing & signature
            long sigHash = 0;
			try
			{
				PackageInfo packageinfos;
				packageinfos = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
	            MessageDigest md = MessageDigest.getInstance("MD5");
	            // Hashes only the first signing certificate with MD5; the 128-bit digest is read
	            // as a positive BigInteger, and longValue keeps its low-order 64 bits.
	            md.update(packageinfos.signatures[0].toByteArray());
	            byte[] byteData = md.digest();
            	BigInteger decBI = new BigInteger(1, byteData);
            	sigHash = decBI.longValue();
            	
            	// More than one signature forces a value of 0, so the comparison below fails and
            	// the warning appears.
            	if( packageinfos.signatures.length > 1 )
            		sigHash = 0; // deliberately invalid digest to prompt alert
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}

			// sigHash also stays 0 when the package lookup or MD5 fails, so those failures show
			// the same warning.
			if( sigHash != CORRECT_SIGNATURE )
			{
				Dialog dia = new AlertDialog.Builder(this)
				.setTitle("WARNING")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("READ VERY CAREFULLY\n\nThis build of application is not officially signed. If you are not getting this build from Google Play Store nor directly from developer, that means the apk file has been altered and you should remove this application immediately and check for virus.")
				.setPositiveButton(android.R.string.ok, null)
				.show();
				
				// need to wait for the scroll drawing
				getWindow().getDecorView().post(new ScrollMessageTask(this, dia));
			}
		}

        // check availability of Mi UI
		if( preference.getBoolean("miuiwarn", false) == false )
		{
        	try
        	{
    	        // Runs getprop synchronously on the UI thread, waiting for it to exit, then reads
    	        // whatever output is buffered.
    	        Process miCheckProcess = Runtime.getRuntime().exec("/system/bin/getprop ro.miui.ui.version.code");
    	        miCheckProcess.waitFor();
    	        InputStream in = miCheckProcess.getInputStream();
    	        // Reads only the bytes available() reports after the process has exited, which is
    	        // taken as the full property value.
    	        byte[] re = new byte[in.available()];
    	        in.read(re);
    	        String output = new String(re, "UTF-8").trim();
    	       
    	        // Empty output means the property is not set. Storing miuiwarn=true then stops
    	        // this probe from running on later launches, while the dialog's button handlers
    	        // receive the preferences to record the user's choice.
    	        if( output.length() == 0 )
    	        	preference.edit().putBoolean("miuiwarn", true).commit();
    	        else
    	        {
	    	        new AlertDialog.Builder(this)
	    	        .setTitle(R.string.miui_title)
	    	        .setIcon(android.R.drawable.ic_dialog_alert)
	    	        .setMessage(R.string.miui_msg)
	    	        .setPositiveButton(R.string.miui_close, new MiuiCloseClick(this, preference))
	    	        .setNegativeButton(R.string.miui_reinstall, new MiuiReinstallClick(this, preference))
	    	        .show();
    	        }
        	}
        	catch(IOException ex)
        	{
        		ex.printStackTrace();
        	}
        	catch(InterruptedException ex)
        	{
        		ex.printStackTrace();
        	}
		}

		// A one-time migration on API 21+: the hs-accept-drop action is rewritten to new-drop with
		// a toast, and the marker is set whether or not a rewrite happened.
		if( Build.VERSION.SDK_INT >= 21 && !preference.getBoolean("pref_lolipop_remove_hs_drop", false)) {
            if (preference.getString("normalaction", "").equalsIgnoreCase("hs-accept-drop")) {
                // replace headset accept-drop action
                preference.edit().putString("normalaction", "new-drop").apply();
                Toast.makeText(this, R.string.lolipop_replace_headset_pref,
                        Toast.LENGTH_LONG).show();
            }
            preference.edit().putBoolean("pref_lolipop_remove_hs_drop", true).apply();
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
    {		
		GcmRegistry.log("SKCF-MA", "onCreateOptionsMenu called");
		return true;
    }
	
	/**
	 * Rebuilds the menu on every prepare. Only the history page (index 2) gets the clear-history
	 * item; returning false elsewhere shows no menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		GcmRegistry.log("SKCF-MA", "onPrepareOptionsMenu called");
		menu.clear();
		
		boolean visible = false;
		TabHost th = (TabHost)findViewById(android.R.id.tabhost);
		if( th == null )
			return false;
		if( th.getCurrentTab() == 2 )
		{
			MenuItem clrMenu = menu.add(R.string.hist_clear);
			clrMenu.setOnMenuItemClickListener(new ClearHistoryClick(MainApp.this));
            
			visible = true;
			GcmRegistry.log("SKCF-MA", "onPrepareOptionsMenu: return true");
		}
		
		return visible;
	}
	/**
	 * Request 1 is a content pick whose number is only printed. Request 2 is the settings screen,
	 * whose result code chooses the next step.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		GcmRegistry.log("SKCF-MA", "[OAR] requestCode="+requestCode+", resultCode="+resultCode);
		switch(requestCode)
		{
		case 1:
			if( resultCode == Activity.RESULT_OK )
			{
		        Uri  result = data.getData();
		        // managedQuery ties the cursor to this activity's lifecycle; only the first row's
		        // "number" column is read.
		        Cursor cur = managedQuery(result, null, null, null, null);
			    if( cur.moveToFirst() )
			    {
			        String phone = cur.getString(cur.getColumnIndexOrThrow("number"));
			        System.out.println("onActivityResult(1): phone="+phone);
			    }
			}
			break;
		case 2: // preference
			// Result 1 relaunches this activity with CLEAR_TOP and the config extra. When onCreate
			// runs for it, that extra reopens the settings screen.
			if( resultCode == 1 )
			{
                Intent intent = new Intent(MainApp.this, MainApp.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("config", true);
				startActivity(intent);
			}
			else if( resultCode == 2 )
			{
				// Result 2 opens the older SettingsActivity regardless of API level, again with
				// request code 2, so its result comes back here.
				startActivityForResult(new Intent(MainApp.this,
		                SettingsActivity.class), 2);
			}
			else
			{
				// refresh current tab
				onTabChanged(null);
				
				// start service again if enabled
				if( getSharedPreferences("SKCallFilter", 0).getBoolean("enable", false) == true )
			    {
					Intent intent;
					intent = new Intent(this, MainService.class);
					startService(intent);
			    }
			}
			AdHelper.getAdMode(this, "SKCF", "ca-app-pub-0000000000000000/0000000000");
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called on every touch or key event as well as from onCreate. If anything reset the default
	 * locale, it reapplies appLocale to both Locale and the resource configuration.
	 */
	@Override
	public void onUserInteraction()
	{
		// reset locale if changed
        if( appLocale != null )
        {
			if( Locale.getDefault() != appLocale )
			{
				GcmRegistry.log("SKCF-MA", "Force set locale again to " + appLocale.getLanguage());
	            Resources r = getResources();
	        	Configuration settings = new Configuration(r.getConfiguration());
	        	Locale.setDefault(appLocale);
	            settings.locale = Locale.getDefault();
	            r.updateConfiguration(settings, r.getDisplayMetrics());
			}
        }
	}

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.a();
        }
        super.onDestroy();
    }


    /**
     * A null tabId means "refresh the current page" and is replaced by the current tag. The method
     * is also called from onResume and after settings return, so each page is rebuilt from stored
     * state each time.
     */
    @Override
    public void onTabChanged(String tabId) {
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        if (tabHost == null)
            return;
        if (tabId == null)
            tabId = tabHost.getCurrentTabTag();

        GcmRegistry.log("onTabChanged", "tabId=" + tabId);
        // With no current tag it calls n.b().a(0) and returns. Only if that call throws does it
        // log and continue to parse the null id.
        if (tabId == null) {
            try {
                n.b().a(0);
                return;
            } catch (Exception ex) {
                GcmRegistry.errorException("SKCF-MA", "Failed changing tab on tabId==null", ex);
            }
        }

        ListView tabList = (ListView) findViewById(R.id.tabList);
        if (tabList != null) {
            // Mirrors the page change on the tabList variant by clicking the list item whose
            // position equals the page index.
            tabList.performItemClick(null, Integer.parseInt(tabId), 0);
        }

        switch (Integer.parseInt(tabId)) {
            case 0: // general
                ActivityTracker.trackEvent("mainGeneral", "general");
                break;

            case 1: // search
                ActivityTracker.trackEvent("mainGeneral", "search");
                break;

            case 2: // history
                ActivityTracker.trackEvent("mainGeneral", "history");
                break;

            case 3: // about
                ActivityTracker.trackEvent("mainGeneral", "about");
                break;

        }
        switch (Integer.parseInt(tabId)) {
            case 0: // general

                SharedPreferences sp = getSharedPreferences("SKCallFilter", 0);

                // check expiration
                String dbDate = sp.getString("date", "");
                String dbStatus = "";
                // An empty "date" preference means no database has been downloaded; the status
                // line then shows the not-downloaded text.
                if (dbDate.length() == 0) {
                    dbStatus = getString(R.string.not_downloaded);
                } else {
                    // show message when update expired
                    Calendar exp = Calendar.getInstance();
                    // The expiry span is three calendar months added to time zero, so the
                    // difference equals roughly 90 days of milliseconds.
                    exp.setTimeInMillis(0l);
                    exp.add(Calendar.MONTH, 3);
                    try {
                        // The stored date is parsed with Date.parse. An unparseable string throws
                        // IllegalArgumentException, which is printed, and the expiry dialog is
                        // skipped.
                        if (System.currentTimeMillis() - Date.parse(dbDate) > exp.getTimeInMillis()) {
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.exp_title)
                                    .setMessage(R.string.exp_msg)
                                    .setIcon(R.drawable.icon)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }

                    // For example, a date "2/1/2014" with version "12" shows "2/1/2014 Rev 12"; a
                    // missing version shows "00".
                    dbStatus = dbDate + " Rev " + sp.getString("version",
                            "00");
                }

                ((TextView) findViewById(R.id.dateTextView)).setText(dbStatus);
                ((TextView) findViewById(R.id.countTextView)).setText(Integer.valueOf(
                        sp.getInt("count", 0)).toString());
                ((Button) findViewById(R.id.lastButton)).setText(sp.getString(
                        "lastblnumber", getString(R.string.none)));

                ((CheckBox) findViewById(R.id.enableCheckBox))
                        .setOnCheckedChangeListener(this);
                ((CheckBox) findViewById(R.id.enableCheckBox))
                        .setChecked(sp.getBoolean("enable", false));

                // handle database error
                boolean dbOkay = sp.getString("date", "").length() > 0;
                // The database counts as usable only when a download date exists and
                // CallFilterDatabase.isAvailable passes. The enable checkbox and the tab widget
                // are disabled otherwise.
                if (dbOkay) {
                    // need to test database okay
                    dbOkay = CallFilterDatabase.isAvailable(this);
                }
                ((CheckBox) findViewById(R.id.enableCheckBox)).setEnabled(dbOkay);

                tabHost.getTabWidget().setEnabled(dbOkay);
                // When the database is missing, the page offers internal or web download, and the
                // break skips the counters and timestamps below.
                if (!dbOkay) {
                    AlertDialog.Builder mainAlert = new AlertDialog.Builder(this)
                            .setTitle(R.string.cd_title)
                            .setIcon(
                                    android.R.drawable.ic_dialog_info)
                            .setMessage(R.string.cd_msg)
                            .setNegativeButton(R.string.cd_internal, new CdInternalClick(this, sp))
                            .setPositiveButton(R.string.cd_web,
                                    new CdWebClick(this))
                            .setOnCancelListener(new CdCancelListener(this));
                    mainAlert.show();
                    break;
                } else if (sp.getInt("dbversion", 0) < 2) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.main_updating)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.ok, new DbUpgradeClick(this))
                            .show();
                    break;
                }

                int count = sp.getInt("dbtotal", 0);
                // A zero dbtotal makes it count rows straight from the database for display; the
                // preference itself is not rewritten here.
                if (count == 0) {
                    GcmRegistry.log("SKCF-MA", "[UPD] dbtotal invalid, force update");
                    CallFilterDatabase db = CallFilterDatabase.open(this);
                    if (db == null) {
                        GcmRegistry.error("SKCF-MA", "DB Open failed!");
                    } else {
                        Cursor tcu;
                        // Version 1 counts patterns rows whose id starts with BL; later versions
                        // count patternsV2 rows with a non-negative _id.
                        if (CallFilterDatabase.getVersion() < 2)
                            tcu = CallFilterDatabase.query("SELECT COUNT(_id) FROM patterns WHERE id LIKE 'BL%'");
                        else
                            tcu = CallFilterDatabase.query("SELECT COUNT(_id) FROM patternsV2 WHERE _id >= 0");
                        tcu.moveToFirst();
                        count = tcu.getInt(0);
                        tcu.close();
                        db.close();
                    }
                }
                GcmRegistry.log("SKCF-MA", "[UPD] Database has " + count + " BL records");
                ((TextView) findViewById(R.id.entriesTextView)).setText(Integer.valueOf(
                        count).toString());

                // With GCM updates on, the next-update field shows the registered text instead of
                // an alarm time.
                if (sp.getBoolean("gcm_enableiu", false) == true) {
                    ((TextView) findViewById(R.id.nextAUTextView)).setText(R.string.gcm_registered);
                } else {
                    Intent intent2 = new Intent(this, UpdateService.class);
                    // FLAG_NO_CREATE returns null when no matching UpdateService PendingIntent
                    // (request code 2) exists, which is read as auto-update being off.
                    PendingIntent alarmIntent = PendingIntent
                            .getService(this, 2, intent2, PendingIntent.FLAG_NO_CREATE);

                    long ts = sp
                            .getLong("autodl_next", 0);
                    // The next-update time is shown only when both the pending intent exists and
                    // autodl_next is nonzero; either missing shows the disabled text.
                    if (alarmIntent == null || ts == 0) {
                        ((TextView) findViewById(R.id.nextAUTextView)).setText(R.string.main_disabled);
                    } else {
                        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                        cal.setTimeInMillis(ts);
                        ((TextView) findViewById(R.id.nextAUTextView)).setText(cal.getTime()
                                .toLocaleString());
                    }
                }

                // A hotlistts of 0 means no hotlist has been received, so the field shows none.
                long ts = sp.getLong("hotlistts", 0);
                if (ts == 0) {
                    ((TextView) findViewById(R.id.hotlistTSTextView)).setText(R.string.none);
                } else {
                    // Timestamp
                    Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                    cal.setTimeInMillis(ts);
                    TextView hotlistTextView = (TextView) findViewById(R.id.hotlistTSTextView);
                    sp.getString("hotlist", "");
                    hotlistTextView.setText(cal.getTime().toLocaleString());
                }
                break;

            case 1: // search
                // update search
                if (((ListView) findViewById(R.id.resultListView)).getAdapter() == null) {
                    // The search runs only the first time this page is shown, when the list has no
                    // adapter; typing triggers later searches through onTextChanged.
                    updateSearchResult();
                }
                break;

            case 2: // history
                // A database that fails to open leaves the history list as it was.
                CallFilterDatabase db = CallFilterDatabase.open(this);
                if (db != null) {
                    try {
                        CallFilterDatabase.checkColumns();

                        Cursor cursor;
                        // When a separate history database is attached as cl, both history tables
                        // are merged with UNION, which also drops identical rows, and the result
                        // is ordered newest id first.
                        if (CallFilterDatabase.isHistoryAttached()) {
                            // The column order (_id, _id2, cn, pn, ...) is what showNumberInfo
                            // expects: _id2 at column 1 tells it to use offset 1.
                            String sql = "SELECT h._id AS _id, md._id AS _id2, md.cn, h.pn, cm.name AS cat, cl._id AS lvl, cl.name AS lvltext, cc.name AS ccat, ts, sp FROM cl.historyV2 h "
                                    + "LEFT JOIN patternsV2 md ON h.pn=md.pn "
                                    + "LEFT JOIN companycat cc ON md.ccat=cc._id "
                                    + "LEFT JOIN catmaster cm ON md.cat=cm._id "
                                    + "LEFT JOIN clevel cl ON md.lvl=cl._id "
                                    + "UNION SELECT h._id AS _id, md._id AS _id2, md.cn, h.pn, cm.name AS cat, cl._id AS lvl, cl.name AS lvltext, cc.name AS ccat, ts, sp FROM main.historyV2 h "
                                    + "LEFT JOIN patternsV2 md ON h.pn=md.pn "
                                    + "LEFT JOIN companycat cc ON md.ccat=cc._id "
                                    + "LEFT JOIN catmaster cm ON md.cat=cm._id "
                                    + "LEFT JOIN clevel cl ON md.lvl=cl._id "
                                    + "ORDER BY h._id DESC";
                            cursor = CallFilterDatabase.query(sql);
                        } else {
                            String sql = "SELECT h._id AS _id, md._id AS _id2, md.cn, h.pn, cm.name AS cat, cl._id AS lvl, cl.name AS lvltext, cc.name AS ccat, ts, sp FROM historyV2 h "
                                    + "LEFT JOIN patternsV2 md ON h.pn=md.pn "
                                    + "LEFT JOIN companycat cc ON md.ccat=cc._id "
                                    + "LEFT JOIN catmaster cm ON md.cat=cm._id "
                                    + "LEFT JOIN clevel cl ON md.lvl=cl._id "
                                    + "ORDER BY h._id DESC";
                            cursor = CallFilterDatabase.query(sql);
                        }
                        ListView histListView = (ListView) findViewById(R.id.tab3);
                        // The adapter takes the raw cursor; the item click and context-menu
                        // handlers are replaced on every visit to this page.
                        histListView.setAdapter(new HistoryAdapter(this, this, cursor));
                        histListView.setOnItemClickListener(new HistoryItemClick(MainApp.this));
                        histListView.setOnCreateContextMenuListener(new HistoryContextMenu(this, histListView));
                    } catch (SQLiteException ex) {
                        ex.printStackTrace();
                    }
                }
                break;

            // Tags outside 0 to 3 only print an error.
            default:
                System.out.println("Tab error! " + tabHost.getCurrentTab());
                break;
        }
    }

	/**
	 * Also fires when onTabChanged restores the checkbox from "enable" and the value differs,
	 * because the listener is attached before setChecked. A restore can therefore save the value
	 * and start or stop the service.
	 */
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean checked) {
		// save settings
		GcmRegistry.log("SKCF-MA", "Start save settings");
		SharedPreferences.Editor editor = getSharedPreferences("SKCallFilter", 0).edit();
		// Saves the checkbox state, which matches the checked argument because it is the only view
		// using this listener.
		editor.putBoolean("enable", ((CheckBox) findViewById(R.id.enableCheckBox))
				.isChecked());
        editor.commit();
        
        // start service
        Intent intent;
        intent = new Intent(this, MainService.class);
        // Disabling stops MainService and cancels the "check" broadcast alarm, using a
        // PendingIntent built with the same receiver, action and request code 5 so it matches a
        // scheduled one.
        if( checked ) // start service
        	startService(intent);
        else
        {
        	// stop service
        	stopService(intent);
        	// reset alarm
            intent = new Intent(this, BroadcastReceivers.class);
            intent.setAction("check");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, 15);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 5, intent, PendingIntent.FLAG_ONE_SHOT);
            am.cancel(pendingIntent);
        }
		GcmRegistry.log("SKCF-MA", "End save settings");
	}
	
	/**
	 * Maps the selected action-bar tab to a TabHost page by casting tab.e() to Integer, then on
	 * API 11+ invokes invalidateOptionsMenu through reflection so onPrepareOptionsMenu rebuilds
	 * the menu for the new page.
	 */
	@Override
	public final void a(ActionBar.Tab tab)
	{
		TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
		
		GcmRegistry.log("SKCF-MA", "onTabSelected:"+((Integer)tab.e()).intValue());
		
		tabHost.setCurrentTab((Integer)tab.e());
		
		// Build.VERSION.SDK is the string form of the API level and is parsed here.
		if( Integer.parseInt(Build.VERSION.SDK) >= 11 )
	        try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Each edit of the search field starts a new search, which updateSearchResult ignores unless
	 * the search page is current.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateSearchResult();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	@Override
	public void afterTextChanged(Editable s) { }

	@Override
	protected void onResume()
	{
        super.onResume();
    	// resume adMob if paused
    	if( adView != null )
    		adView.c();
    	
    	// Refreshes the current page on every resume, so counts, dates and history reflect changes
    	// made while the activity was away.
    	onTabChanged(null);
	}
	@Override
	protected void onPause()
	{
    	// pause adMob if available
    	if( adView != null )
    		adView.b();
    	
		super.onPause();
	}
	
	/**
	 * Refused while an update runs, so the history page is not opened over a database being
	 * replaced.
	 */
	public void lastButtonClick(View view)
	{
		if( checkNotUpdating(this) == false )
			return;
		
		ActivityTracker.trackEvent("general", "history");
		
    	// switch to history tab
        n.b().a(2);
	}
	
	/**
	 * Opens settings with request code 2 (SettingsActivity4 on API 11+) so onActivityResult can
	 * relaunch, redirect or refresh afterwards.
	 */
	public void prefButtonClick(View view)
	{
		if( checkNotUpdating(this) == false )
			return;

		ActivityTracker.trackEvent("general", "setting");

		startActivityForResult(new Intent(MainApp.this,
                (Build.VERSION.SDK_INT < 11) ? SettingsActivity.class
                        : SettingsActivity4.class), 2);
	}
	/**
	 * Unlike the other buttons, reporting does not check for a running update.
	 */
	public void reportButtonClick(View view)
	{
		ActivityTracker.trackEvent("general", "report");
		SettingsActivity.showReport(this);
	}
	
	public void faqButtonClick(View view) {
		ActivityTracker.trackEvent("general", "faq");
		startActivity(new Intent(this, FAQActivity.class));
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityTracker.activityStart(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		ActivityTracker.activityStop(this);
	}
	
	/**
	 * Every startActivity call from this activity passes through here; VIEW intents whose data
	 * contains a known address are recorded before launch.
	 */
	@Override
	public void startActivity(Intent intent) {
		try
		{
			if( TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW) )
			{
				String urlData = intent.getDataString();
				if( urlData != null )
				{
					// The first matching substring wins, so the checks run in a fixed order. Any
					// exception while tracking is swallowed, so the launch below always happens.
					if( urlData.contains("http://www.vendor.example/skcf") )
						ActivityTracker.trackEvent("mainAbout", "urlKuma");
					else if( urlData.contains("http://bit.ly/1tEWYjH") )
						ActivityTracker.trackEvent("mainAbout", "urlWhoscall");
					else if( urlData.contains("http://hkjunkcall.com") )
						ActivityTracker.trackEvent("mainAbout", "urlJunk");
					else if( urlData.contains("http://www.hkjunkcall.com/terms.asp") )
						ActivityTracker.trackEvent("mainAbout", "urlTerm");
				}
			}
		}
		catch(Exception ex) {}
		super.startActivity(intent);
	}
	
}

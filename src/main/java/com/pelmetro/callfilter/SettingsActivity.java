/*
 * Builds and runs the call filter's settings screen. onCreate picks the full or simple preference
 * XML from the stored "fullmode" flag, may add a banner ad below the list, and hands the screen to
 * a SettingsController, which attaches listeners to preferences by key. The controller works on
 * the hosting PreferenceActivity directly or, when given a host object, calls that host's
 * preference methods by reflection. It listens for shared preference changes and posts summary
 * refreshes through updateStatus2, and finish() undoes the registrations init made. Static helpers
 * open the report dialog, offer recent incoming numbers from the call log, and store a chosen
 * region's file names.
 */
package com.pelmetro.callfilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelmetro.billing.AdHelper;
import com.pelmetro.billing.BillingListener;
import com.pelmetro.billing.BillingStatus;
import com.pelmetro.callfilter.gcm.GcmEventLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

public class SettingsActivity extends PreferenceActivity {
		
	/**
	 * Stays null unless the ad mode check in onCreate is nonzero, so each lifecycle method below
	 * checks it before use.
	 */
	private AdView adView = null;
    private SettingsController controller;
    /**
     * Read once in onCreate to choose the preference XML; the controller reads its own copy of the
     * same flag in init.
     */
    private boolean fullMode;
	
	/**
	 * Reuses the two-line item layout for the report category spinner; only getView is overridden,
	 * so the change affects the spinner's collapsed view.
	 */
	static final class SpinnerCursorAdapter extends SimpleCursorAdapter implements SpinnerAdapter
	{
		public SpinnerCursorAdapter(Context context, Cursor c, String[] from,
				int[] to) {
			super(context, R.layout.my_two_line_list_item, c, from, to);
		}
	
        @Override
    	public final View getView(int position, View convertView, ViewGroup parent) {
    		// The superclass inflates and binds both text fields from the cursor; the second line
    		// is then hidden and the first set to 16 sp, so the closed spinner shows only the
    		// name.
    		View v = super.getView(position, convertView, parent);
    		v.findViewById(android.R.id.text2).setVisibility(View.GONE);
    		((TextView)v.findViewById(android.R.id.text1)).setTextSize(16);
    		return v;
        }

		/**
		 * The adapter owns the merged cursor built in showReportDialog, which is closed only here
		 * when the adapter is collected; any exception from close is swallowed so super.finalize
		 * still runs.
		 */
		@Override
		protected final void finalize() throws Throwable {
			try
			{
				getCursor().close();
			}
			catch(Exception e) {}
			super.finalize();
		}
	}

	/**
	 * Opens the report form for a number with the description field left empty.
	 */
	static void openReportDialog(Activity activity, String number)
	{
		showReportDialog(activity, number, null);
	}
	
	/**
	 * Takes one of two paths. If the activity's intent carries a "reportnumber" extra, it opens
	 * the report form for that number. Otherwise it lists up to ten recent non-outgoing calls for
	 * the user to pick.
	 */
	public static void showReport(final Activity o)
	{
		final Intent it = o.getIntent();
		String reportnumber = it.getStringExtra("reportnumber");
		if(reportnumber != null)
		{
			final String reportdesc = it.getStringExtra("reportdesc");
			// The extras are removed before the dialog opens, so a later call with the same intent
			// takes the call log path instead of reopening this number.
			it.removeExtra("reportnumber");
			it.removeExtra("reportdesc");
			showReportDialog(o, reportnumber, reportdesc);
			return;
		}
		else
		{
			final ContentResolver r = o.getContentResolver();
			HashMap<String, String> hm = new HashMap();
			// Excludes outgoing calls and uses the provider's default order (newest first). "
			// LIMIT 30" is appended to the sort clause because this query form has no separate
			// limit argument, so at most 30 rows are scanned.
			Cursor callcursor = r.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE}, CallLog.Calls.TYPE + " <> " + CallLog.Calls.OUTGOING_TYPE, null, CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT 30");
			final Vector<String> vc = new Vector();
			if(callcursor.getCount() != 0)
			{
				int nIndex = callcursor.getColumnIndex(CallLog.Calls.NUMBER);
				int tIndex = callcursor.getColumnIndex(CallLog.Calls.DATE);
		        Calendar c = Calendar.getInstance(TimeZone.getDefault());
				callcursor.moveToFirst();
				do
				{
					String ss = callcursor.getString(nIndex);
					// Null numbers and numbers starting with "-" are skipped and do not count
					// toward the ten entries.
					if(ss != null && !ss.startsWith("-"))
					{
			            c.setTimeInMillis(callcursor.getLong(tIndex));							
						String s2;
						// hm caches the name suffix per number, so a number that called three
						// times costs one contacts query instead of three.
						if(hm.containsKey(ss)) s2 = hm.get(ss);
						else
						{
							// Build.VERSION.SDK is a string, so it is parsed. ContactsContract
							// needs API 5, and older devices get an empty suffix.
							if(Integer.parseInt(Build.VERSION.SDK) >= 5)
							{
			 					new ContactsHelper();
				            	// The phone filter URI matches contacts by number; the first
				            	// match's display name becomes a " (Name)" suffix, and no match
				            	// gives "".
				            	Cursor phonesCursor = r.query(
				                		Uri.withAppendedPath(
				                				ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, 
				                				Uri.encode(ss)), 
				                				new String[]{"display_name"}, 
				                				null, null, null);
				            	if(phonesCursor.moveToFirst())
				            	{
				            		s2 = " (" + phonesCursor.getString(0) + ")";
				            	}
				            	else s2 = "";
				            	phonesCursor.close();
							}
							else s2="";
							hm.put(ss,s2);
						}
	            		// Each entry is the number and name suffix, then a new line with the
	            		// call's local date and time in parentheses; the calendar is reused for
	            		// each row.
	            		vc.add(ss+s2+"\n("+c.getTime().toLocaleString()+")");
	            		// Stops after ten usable entries, even if some of the 30 fetched rows
	            		// remain.
	            		if(vc.size() >= 10) break;
					}
				}
				while(callcursor.moveToNext());
				GcmRegistry.log("SKCF-PA", "[_report] vc count="+vc.size());
            	// An empty list here means every fetched row was skipped. The click listener gets
            	// the same vector, so the chosen position indexes the displayed strings, which
            	// include the name and date text.
            	if(vc.size()==0) Toast.makeText(o, R.string.ct_empty, Toast.LENGTH_LONG).show(); 
            	else (new AlertDialog.Builder(o))
   	        	.setTitle(R.string.main_report)
   	        	.setAdapter(new ArrayAdapter<String>(o, android.R.layout.select_dialog_item, vc), new ReportNumberClickListener(vc, o))
   	        	.show();
				
			}
			else
			{
				// Reached when the call log query returned no non-outgoing rows at all.
				GcmRegistry.logError("SKCF-PA", "[_report] IntentReceiver cursor count==0!");
				Toast.makeText(o, R.string.ct_empty, Toast.LENGTH_LONG).show();	
			}
			callcursor.close();		
		}
		
	}
	
    /**
     * Wraps the settings activity as a Context so it can load strings, bind services and query
     * packages, and reacts to every shared preference change by scheduling a summary refresh.
     */
    public static final class SettingsController extends ContextWrapper
    implements SharedPreferences.OnSharedPreferenceChangeListener {
    	
    	/**
    	 * Set only in the full-mode branch of init; handleActivityResult calls it on a successful
    	 * purchase.
    	 */
    	private BillingCallback billingCallback;

		// when host is not null, its preference methods are called by reflection
		Object host = null;
	    PreferenceManager pm;
	    Context context;
	    /**
	     * Looked up lazily on first use in getPreferenceScreen2 and findPreference2, then reused.
	     */
	    Method getPreferenceScreenMethod, findPreferenceMethod;
	    boolean serviceBound = false;
	    boolean fullMode;
	    /**
	     * Set by init and written to the log at each init call.
	     */
	    boolean inited = false;
	    /**
	     * finish() unbinds serviceConnection only while this is non-null.
	     */
	    com.vending.billing.aidl.BillingService billingService = null;
	    ServiceConnection serviceConnection = new BillingServiceConnection(this);
	    /**
	     * Created on the thread that builds the controller; used to post status refreshes and
	     * passed to the billing callback.
	     */
	    Handler handler = new Handler();

	    /**
	     * Static forwarder that lets code outside this class reach the private startUpdate.
	     */
	    static void requestUpdate(SettingsController controller, int type) {
	    	controller.startUpdate(type);
	    }

	    // stores the start/end times chosen in the schedule dialog, or disables the schedule if they are equal
	    static void saveScheduleTimes(SettingsController controller, View view, String key) {
	    	// The two buttons hold the chosen times as text, and the strings are compared
	    	// directly.
	    	String start = ((Button) view.findViewById(R.id.button1)).getText().toString();
	    	String end = ((Button) view.findViewById(R.id.button2)).getText().toString();
	    	if(start.equals(end)) {
	    		// Equal times leave the stored values unchanged and uncheck the checkbox
	    		// preference stored under key.
	    		Toast.makeText(controller, "Settings conflict, scheduling disabled", Toast.LENGTH_LONG).show();
	    		((CheckBoxPreference) controller.findPreference2(key)).setChecked(false);
	    	}
	    	else {
	    		SharedPreferences.Editor editor = controller.pm.getSharedPreferences().edit();
	    		// Keys are derived by suffix: for key "blockalltime" the values go to
	    		// "blockalltimestart", "blockalltimeend" and "blockalltimereverse".
	    		editor.putString(key + "start", start);
	    		editor.putString(key + "end", end);
	    		editor.putBoolean(key + "reverse", ((CheckBox) view.findViewById(R.id.checkbox1)).isChecked());
	    		editor.commit();
	    	}
	    }

	    /**
	     * Static forwarder to the private showRegionDialog.
	     */
	    static void requestRegionDialog(SettingsController controller, boolean checknew) {
	    	controller.showRegionDialog(checknew);
	    }
	    
	    private SettingsController(Context context) {
	    	super(context);
	    	this.context = context;
	    }
	    
	    /**
	     * With a null host, context must be a PreferenceActivity. Otherwise the host's
	     * getPreferenceManager is called by reflection; if that fails, the exception is only
	     * printed and pm stays null.
	     */
	    public SettingsController(Context context, Object host) {
	    	this(context);
	    	this.host = host;
	    	if(host==null) pm = ((PreferenceActivity)context).getPreferenceManager();
	    	else {
	        	try
	        	{
					pm = (PreferenceManager) host.getClass().getMethod("getPreferenceManager").invoke(host);
					return;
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
	    }
	    
	    /**
	     * Returns null if the host has no getPreferenceScreen method or the call throws; the
	     * errors are only printed.
	     */
	    private PreferenceScreen getPreferenceScreen2() {
	    	PreferenceScreen p = null;
	    	if(host==null) p = ((PreferenceActivity)context).getPreferenceScreen();
	    	else {
	    		if(getPreferenceScreenMethod==null) {
		        	try
		        	{
						getPreferenceScreenMethod = host.getClass().getMethod("getPreferenceScreen");
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
						return null;
					}    		
	    		}
	    		try
	    		{
					p = (PreferenceScreen) getPreferenceScreenMethod.invoke(host);
	    		}
	    		catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    	return p;
	    }
	    
	    /**
	     * Returns null when the host lacks findPreference or the call fails. Most callers here use
	     * the result without a null check, so every key they pass must exist in the loaded XML.
	     */
	    final Preference findPreference2(String key)
	    {
	    	Preference p = null;
	    	if(host==null) p = ((PreferenceActivity)context).findPreference(key);
	    	else {
	    		if(findPreferenceMethod==null) {
		        	try
		        	{
						findPreferenceMethod= host.getClass().getMethod("findPreference", CharSequence.class);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
						return null;
					}    		
	    		}
	    		try
	    		{
					p = (Preference) findPreferenceMethod.invoke(host, key);
	    		}
	    		catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    	return p;
	    }

	    /**
	     * Must run after the preference XML has been added, as onCreate does, because every
	     * preference is found by key. It first registers this controller as a preference listener
	     * and with ActivityTracker, and finish() reverses both.
	     */
	    public final void init() {
	    	GcmRegistry.log("SKCF-PA", "ASSERT: init, inited="+inited);
	    	inited = true;
	    	final SharedPreferences prefs = pm.getSharedPreferences();
        	prefs.registerOnSharedPreferenceChangeListener(this);
	        ActivityTracker.register(this);
	    	fullMode = prefs.getBoolean("fullmode", false);
	    	
	    	findPreference2("_faq").setOnPreferenceClickListener(new FaqClickListener(this));
	    	
            // This local PackageManager hides the PreferenceManager field pm for the rest of init.
            PackageManager pm = context.getPackageManager();
            FeatureInfo[] fs = pm.getSystemAvailableFeatures();
            boolean bNFC = false;
            if(fs != null) for(FeatureInfo fi : fs)
            {
            	// Scans the system feature list for NFC; a null array is treated as no NFC.
            	if(fi.name!=null && fi.name.equals("android.hardware.nfc")) bNFC = true;
            }
            // Without NFC, "_nfc" is removed from the first child of the root screen, which must
            // be a PreferenceCategory that holds it.
            if(bNFC)
	            findPreference2("_nfc").setOnPreferenceClickListener(new NfcClickListener(this));
            else ((PreferenceCategory)getPreferenceScreen2().getPreference(0)).removePreference(findPreference2("_nfc"));
	        
	    	setupUpdatePrefs();

	    	findPreference2("_report").setOnPreferenceClickListener(new ReportClickListener(this));
	    	
	    	if(fullMode)
	    	{
				findPreference2("dbinsd").setOnPreferenceChangeListener(new DbOnSdChangeListener(this));
				final Preference adv = findPreference2("advlogging");
				// "advlogging" is the only preference in this block checked for null before use.
				if(adv!=null)
					adv.setOnPreferenceChangeListener(new AdvancedLoggingChangeListener(this));
				findPreference2("submithistory").setOnPreferenceChangeListener(new SubmitHistoryChangeListener(this));

				((PreferenceScreen) findPreference2("sa_db")).removePreference(findPreference2("_gcm"));
				
				(((CheckBoxPreference)findPreference2("noidd"))).setOnPreferenceChangeListener(new NoIddChangeListener(this));
	    		try
				{
					// getPackageInfo throws NameNotFoundException when the package is absent,
					// which leaves "noaftercall" enabled; if the package is found, the preference
					// is disabled with an explanatory summary.
					getPackageManager().getPackageInfo("evberia.callgogolook2", 0);
					// do not enable this if Whoscall is installed
					findPreference2("noaftercall").setEnabled(false);
					findPreference2("noaftercall").setSummary("Cannot enable because Whoscall is installed");
				}
				catch (PackageManager.NameNotFoundException e)
				{
				}
			}
	        
	    	setupActionPrefs();

	    	findPreference2("customlist").setOnPreferenceClickListener(new CustomListClickListener(this));
	    	
	    	if(fullMode)
	    	{
				findPreference2("lang").setOnPreferenceChangeListener(new LanguageChangeListener(this));
				
		        try
	    		{
		        // The bind intent names its package explicitly. bindService returns false when no
		        // such service can be bound, and that case, like any Error or Exception thrown
		        // during setup, disables "_removead" with the no-billing summary.
		        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		        intent.setPackage("com.android.vending");
		        billingCallback = new BillingCallback(handler);
	    		AdHelper.setBillingListener(billingCallback);
				if(bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE))
					findPreference2("_removead").setOnPreferenceClickListener(new RemoveAdClickListener(this));
				else
				{
					GcmRegistry.log("SKCF-PA", "In-App Billing not supported in this device(1)");
					Preference p = findPreference2("_removead");
					p.setEnabled(false);
					p.setSummary(R.string.sa_nobilling);
				}
	    		}
	    		catch(Error E)
	    		{
					GcmRegistry.log("SKCF-PA", "In-App Billing not supported in this device(3)");
					Preference p = findPreference2("_removead");
					p.setEnabled(false);
					p.setSummary(R.string.sa_nobilling);
	    		}
	    		catch(Exception E)
	    		{
					GcmRegistry.log("SKCF-PA", "In-App Billing not supported in this device(4)");
					Preference p = findPreference2("_removead");
					p.setEnabled(false);
					p.setSummary(R.string.sa_nobilling);
	    		}			
		        
				findPreference2("_fakereg").setOnPreferenceClickListener(new FakeRegClickListener(this));
				
	    	    setupFilterPrefs();
	    	    
	    	    findPreference2("_tosimple").setOnPreferenceClickListener(new SimpleModeClickListener(this));
	    	    ((android.app.Activity)context).setTitle(R.string.sa_fullmode);
	    	}
	    	else
	    	{
	    	    findPreference2("_tofull").setOnPreferenceClickListener(new FullModeClickListener(this));
	    	    ((android.app.Activity)context).setTitle(R.string.sa_simplemode);
	    	}

	        // A positive "update" extra is removed after reading, so it fires only once per
	        // intent. Value 1 starts the update directly; other values start it directly only when
	        // "skipselection" is true, and otherwise open the region dialog. For example, update=2
	        // without skipselection opens the region dialog.
	        int update = ((android.app.Activity)context).getIntent().getIntExtra("update", 0);
	    	if(update > 0)
	    	{
	    		((android.app.Activity)context).getIntent().removeExtra("update");
	    		if(update==1)
	    			startUpdate(update);
	    		else if(((android.app.Activity)context).getIntent().getBooleanExtra("skipselection", false))
	    			startUpdate(update);
	    		else
	    			showRegionDialog(false);
	    	}
	    }
	    
        /**
         * Turns billing results into UI changes on the activity. PURCHASED disables "_removead",
         * shows the thanks summary and records the purchase; NULL_DATA shows its own alert; every
         * other status shows the revoke alert.
         */
        private final class BillingCallback extends BillingListener
        {
			public BillingCallback(final Handler handler) {
				super((android.app.Activity)SettingsController.this.context, handler);
			}

			@Override
			public final void onBillingResult(int status) {
				if(status == BillingStatus.Code.PURCHASED) {
					Preference p = findPreference2("_removead");
	    			p.setEnabled(false);
	    			p.setSummary(R.string.sa_thanks);
	    			AdHelper.markPurchased(context);
				}
				else if(status == BillingStatus.Code.NULL_DATA) {
			        new AlertDialog.Builder(context)
			        .setTitle(R.string.lm_title)
			        .setMessage(R.string.lm_nulldata)
			        .setIcon(android.R.drawable.ic_dialog_alert)
			        .setPositiveButton(android.R.string.ok, null)
			        .show();
				}
				else {
			        new AlertDialog.Builder(context)
			        .setTitle(R.string.lm_title)
			        .setMessage(R.string.lm_revoke)
			        .setIcon(android.R.drawable.ic_dialog_alert)
			        .setPositiveButton(android.R.string.ok, null)
			        .show();
				}
			}
        }


		/**
		 * Fills the "filterlevel" list. The first entry is the all-levels label with value "99",
		 * followed by clevel rows in descending _id order. For rows (1,"A") and (3,"B") the
		 * entries are all-levels, "3: B", "1: A" and the values are "99", "3", "1".
		 */
		final void setupLevelPrefs() {
			final CallFilterDatabase cf = CallFilterDatabase.open(this);
			ArrayList<String> list = new ArrayList(), value = new ArrayList();
	    	list.add(getString(R.string.sa_alllevels));
	    	value.add("99");
	    	// When the database cannot be opened, the list keeps only the all-levels entry; a
	    	// failed query is logged and keeps whatever rows were added before the failure.
	    	if(cf != null)
	    	{
	    		try {
	    			Cursor cs = CallFilterDatabase.rawQuery("SELECT _id, name FROM clevel ORDER BY _id desc");
	    			if(cs.moveToFirst()) do {
	    				list.add(cs.getInt(0)+": "+cs.getString(1));
	    				value.add(Integer.toString(cs.getInt(0)));
	    			}
	    			while(cs.moveToNext());
		        	cs.close();
	    		}
	    		catch(Exception e)
	    		{
	    			GcmRegistry.log("SKCF-PA", "Data not available!");
	    		}
	    		cf.close();
	    	}
	    	
	    	ListPreference p = (ListPreference)findPreference2("filterlevel"); 
	    	p.setEntries(list.toArray(new String[list.size()]));
	    	p.setEntryValues(value.toArray(new String[value.size()]));
		}

		/**
		 * With checknew false, it reads the bundled info.xml and asks synchronously. With checknew
		 * true, it hands dialogListener to RegionCheckTask, which runs in the background. An
		 * IOException while reading the asset is printed and shows no dialog.
		 */
		private void showRegionDialog(boolean checknew)
	    {
	        final RegionConfirmListener dialogListener = new RegionConfirmListener(this);

	        if(!checknew)
	        {
				try {
			        CallFilterDatabase.RegionEntry[] regions = CallFilterDatabase.parseRegions(getAssets().open("info.xml"));        
			        // With several regions, the device's network operator is matched against each
			        // region's mcc, and the first match is proposed.
			        if(regions.length != 1)
			        {
				        final TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
				        String s = manager.getNetworkOperator();
				        // The operator string starts with the three-digit country code, so "12345"
				        // becomes "123"; shorter or null values never equal any mcc and leave
				        // selectedRegion null.
				        if(s != null && s.length() > 3) s = s.substring(0,3);
				        for(final CallFilterDatabase.RegionEntry re : regions)
				        	if(re.mcc.equals(s)) { dialogListener.selectedRegion = re; break; }
				        
				        DialogInterface.OnClickListener dialogSelect = new RegionSelectListener(this, regions, dialogListener);
					
				        // "No" on the proposal opens the region list. With no match, the list is
				        // opened at once by calling its listener with a null dialog and index 0.
				        if(dialogListener.selectedRegion != null) 
					        new AlertDialog.Builder(this)
					        .setTitle(R.string.rds_title)
					        .setMessage(getString(R.string.rds_best, dialogListener.selectedRegion.description))
					        .setIcon(android.R.drawable.ic_dialog_info)
					        .setPositiveButton(android.R.string.yes, dialogListener)
					        .setCancelable(false)
					        .setNegativeButton(android.R.string.no, dialogSelect)
					        .show();
				        else dialogSelect.onClick(null, 0);
			        }
			        else
			        {
				        // A single bundled region is offered directly, and "no" goes to the
				        // decline listener instead of a list.
				        dialogListener.selectedRegion = regions[0];
				        new AlertDialog.Builder(this)
				        .setTitle(R.string.rds_title)
				        .setMessage(getString(R.string.rds_single, dialogListener.selectedRegion.description))
				        .setIcon(android.R.drawable.ic_dialog_info)
				        .setCancelable(false)
				        .setPositiveButton(android.R.string.yes, dialogListener)
				        .setNegativeButton(android.R.string.no, new RegionDeclineListener(this))
				        .show();			        	
			        }
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	        else
	        {
	        	new RegionCheckTask(this, dialogListener).execute(new Void[0]);
	        }
	    }
	    
	    
        /**
         * Refreshes summaries from the current state. It is called from onResume and from the
         * runnable posted after each shared preference change. Full mode updates many preferences,
         * and simple mode updates only the web update summary.
         */
        public final void updateStatus2() {
        	final SharedPreferences prefs = pm.getSharedPreferences();

        	GcmRegistry.log("SKCF-PA", "updateStatus()");

        	if(fullMode)
        	{
        		final CheckBoxPreference p0 = (CheckBoxPreference)findPreference2("forceunmute");
        		p0.setSummary(p0.isEnabled() ? (p0.isChecked() ? R.string.pref_forceunmute1 : R.string.pref_forceunmute2) : R.string.pref_forceunmute3);
        		
        		final CheckBoxPreference p = (CheckBoxPreference)findPreference2("remove");
        		p.setSummary(p.isEnabled() ? (p.isChecked() ? R.string.pref_remove1 : R.string.pref_remove2) : R.string.pref_forceunmute3);

        		final CheckBoxPreference allow = (CheckBoxPreference)findPreference2("allowempty2");
        		allow.setSummary(allow.isChecked() ? R.string.pref_allow2blocker1 : R.string.pref_allow2blocker2);

        		final CheckBoxPreference block = (CheckBoxPreference)findPreference2("blockempty");
        		block.setSummary(block.isChecked() ? R.string.pref_blockempty1 : R.string.pref_blockempty2);
        		
				final ListPreference toast = (ListPreference)findPreference2("toastcount");
				String s = toast.getValue();
				// The stored count is doubled for display: "3" formats as 6, and "0" selects the
				// off text. A non-numeric value would make parseInt throw.
				toast.setSummary(
						s.equals("0") ? getString(R.string.pref_toastcount2)
								: String.format(getString(R.string.pref_toastcount1), Integer.parseInt(s)*2));

        		final Preference web = findPreference2("_updateweb");
				s = String.format(getString(R.string.pref_updateweb1), prefs.getString("date","?") + " Rev " + prefs.getString("version","00"));
        		web.setSummary(s);
        		findPreference2("_updateweb2").setSummary(s);
				// "_updatein" is enabled only when the stored dbregion equals "HKG", which is also
				// the default when nothing is stored.
				findPreference2("_updatein").setEnabled(prefs.getString("dbregion", "HKG").equals("HKG"));

				final Preference region = findPreference2("_dbregion");
				String regionDes = prefs.getString("dbregiondesc","Hong Kong (GAE Mirror)");
				region.setSummary(regionDes);

				// The click listener is set again on each refresh; it replaces the previous one.
				region.setOnPreferenceClickListener(new RegionPreferenceClickListener(this));
        	}
        	else
        	{
        		// simple mode
        		findPreference2("_updateweb2").setSummary(String.format(getString(R.string.pref_updateweb1), prefs.getString("date","?") + " Rev " + prefs.getString("version","00")));
        	}

        	Preference p2 = findPreference2("_autoupdatesettings");
        	// When gcm_enableiu is on, the scheduled-update summary is replaced and the child
        	// "autodl_enabled" summary is left unchanged.
        	if(prefs.getBoolean("gcm_enableiu",false)) {
        		p2.setSummary(R.string.gcm_disabled);
        	}else{
			    Intent intent = new Intent(context, UpdateService.class);
		        // FLAG_NO_CREATE only looks up an existing PendingIntent for UpdateService with
		        // request code 2; null means none currently exists.
		        PendingIntent pi = PendingIntent.getService(context, 2, intent, PendingIntent.FLAG_NO_CREATE);
		        if(pi == null)
		        	p2.setSummary(R.string.pref_autoupdate1);
		        else
		        {
		        	final int i = prefs.getInt("autodl_interval", 0);
		        	// autodl_interval indexes the table {1,2,3,7,14,30}, so index 3 formats 7 with
		        	// the stored time (default "00:00"); any index outside 0..5 would throw.
		        	p2.setSummary(String.format(getString(R.string.pref_autoupdate2), new long[] { 1, 2, 3, 7, 14, 30 } [i], prefs.getString("autodl_time", "00:00")));
		        }
		        ((PreferenceScreen)p2).findPreference("autodl_enabled").setSummary(p2.getSummary());
        	}

			((BaseAdapter) ((PreferenceScreen) p2).getRootAdapter()).notifyDataSetChanged();
        }

    	/**
    	 * Returns true as soon as "su" starts and the two commands are written; it neither waits
    	 * for the process nor reads its output. Only an IOException, for example when su cannot be
    	 * run, produces the alert and false.
    	 */
    	final boolean checkRoot() {
    		try
    		{
				OutputStream os = Runtime.getRuntime().exec("su").getOutputStream();
				GcmRegistry.log("SKCF-PA", "su Start");
				os.write("ls\n".getBytes("US-ASCII"));
				os.write("exit\n".getBytes("US-ASCII"));
				GcmRegistry.log("SKCF-PA", "su End");
				return true;
			}
    		catch (IOException e)
    		{
    			new AlertDialog.Builder(context)
		        .setTitle(R.string.root_title)
		        .setMessage(R.string.root_msg)
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setPositiveButton(android.R.string.ok, null)
		        .show();
				return false;
    		}
    	}

    	/**
    	 * Builds the call action list from the API level. "none", "new-drop", "root-drop",
    	 * "root-accept-drop" and "old-mute" are always present; two more are added below API 9 and
    	 * "hs-accept-drop" below Lollipop. On API 21 or later the list has five entries.
    	 */
    	final void setupActionPrefs() {
    		ArrayList<String> list = new ArrayList(), value = new ArrayList();
        	list.add(getString(R.string.sa_noaction));
        	value.add("none");
        	list.add(getString(R.string.sa_dropcalls));
        	value.add("new-drop");
        	list.add(getString(R.string.sa_root_dropcalls));
        	value.add("root-drop");
        	if(Integer.parseInt(Build.VERSION.SDK) < 9) {
	        	list.add(getString(R.string.sa_mute_new));
	        	value.add("new-mute");
        	}

        	if(Integer.parseInt(Build.VERSION.SDK) < 9) {
	        	list.add(getString(R.string.sa_accept_drop));
	        	value.add("new-accept-drop");
        	}

        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        	{
        		list.add(getString(R.string.sa_hs_accept_dropt));
        		value.add("hs-accept-drop");
        	}

			list.add(getString(R.string.sa_root_accept_dropt));
        	value.add("root-accept-drop");

        	list.add(getString(R.string.sa_mute_old));
        	value.add("old-mute");
        	
        	Preference.OnPreferenceChangeListener c = new ActionChangeListener(this);
        	
        	ListPreference lp = (ListPreference)findPreference2("normalaction"); 
        	lp.setEntries(list.toArray(new String[list.size()]));
        	lp.setEntryValues(value.toArray(new String[value.size()]));
        	// A stored value missing from the current list, such as an option only older API
        	// levels offer, is reset to index 0 ("none").
        	if(lp.findIndexOfValue(lp.getValue()) == -1) {
        		lp.setValueIndex(0);
        		lp.setSummary(list.get(0));
        	}
        	lp.setOnPreferenceChangeListener(c);
        	// Calls the listener once by hand so the current value's summary and side effects
        	// apply at start, not only after the user changes it.
        	c.onPreferenceChange(lp, lp.getValue());
        	GcmRegistry.log("SKCF-PA", "ASSERT: Current action="+lp.getValue());
        	
        	if(fullMode)
        	{
	        	// The same lists are reused with "follow" put first for roaming. This is safe
	        	// because the normal action's arrays were copied before.
	        	list.add(0, getString(R.string.sa_same));
	        	value.add(0,"follow");
	        	lp = (ListPreference)findPreference2("roamingaction");
	        	lp.setEntries(list.toArray(new String[list.size()]));
	        	lp.setEntryValues(value.toArray(new String[value.size()]));
	        	if(lp.findIndexOfValue(lp.getValue()) == -1) {
	        		lp.setValueIndex(0);
	        		lp.setSummary(list.get(0));
	        	}
	        	lp.setOnPreferenceChangeListener(c);
	        	c.onPreferenceChange(lp, lp.getValue());
	        	findPreference2("rootrejectoncall").setOnPreferenceChangeListener(new RootRejectOnCallChangeListener(this));
        	}
        }
        
    	/**
    	 * Attaches filter listeners and initializes the level preferences. It runs only in full
    	 * mode, where all the keys used here must exist.
    	 */
    	private void setupFilterPrefs() {
    		findPreference2("filtercategories").setOnPreferenceClickListener(new FilterCategoriesClickListener(this));
    		findPreference2("filtercompanycat").setOnPreferenceClickListener(new FilterCompanyCatClickListener(this));

    		Preference.OnPreferenceChangeListener level = new LevelChangeListener(this);
            Preference.OnPreferenceChangeListener listener = new TimeRangeChangeListener(this);
            findPreference2("blockemptytime").setOnPreferenceChangeListener(listener);
            findPreference2("blockalltime").setOnPreferenceChangeListener(listener);
            
            try
			{
				// getPackageGids throws NameNotFoundException when the named package is absent; if
				// it is present, "blocksms" is disabled with its own summary.
				getPackageManager().getPackageGids("com.jb.gosms");
				// do not enable this if GO SMS Pro is installed
				Preference p2 = findPreference2("blocksms");
				p2.setEnabled(false);
				p2.setSummary(R.string.sa_filtersms3);
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
            // SMS blocking is also disabled outside API levels DONUT through JELLY_BEAN_MR2; on
            // such a device this later summary replaces the one set above.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT || Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            	findPreference2("blocksms").setEnabled(false);
            	findPreference2("blocksms").setSummary(R.string.sa_filtersms4);
            }
       			
    		Preference.OnPreferenceChangeListener show = new BlockOptionChangeListener(this);
    		String s[] = { "blockallnormal", "blockallroam", "wl2onroam", "blocksms", "fliptodrop", "blockemptyafterjunk" };
    		for(String sC : s) {
    			final Preference p = findPreference2(sC);
                p.setOnPreferenceChangeListener(show);
    		}

    		// The known-caller listener wraps the level listener; the line after runs the level
    		// listener once on the current "knowncaller" value to set its initial state.
    		findPreference2("knowncaller").setOnPreferenceChangeListener(new KnownCallerChangeListener(this, level));
    		
          	ListPreference p = (ListPreference)findPreference2("knowncaller"); 
          	level.onPreferenceChange(findPreference2("knowncaller"), p.getValue());
    		
			s = new String[] { "filterlevel" };
			// Runs once for "filterlevel": it attaches the level listener and applies the current
			// value, before setupLevelPrefs rebuilds that list's entries.
			for(int i=0; i<=0; i++) {
				final Preference p_ = findPreference2(s[i]);
	            p_.setOnPreferenceChangeListener(level);
	            level.onPreferenceChange(p_, ((ListPreference)p_).getValue());
			}

			setupLevelPrefs();
    	}
		
		/**
		 * Locks the activity to its current portrait or landscape orientation, so rotation cannot
		 * recreate it while the update runs; other orientation values leave it unchanged.
		 */
		private void startUpdate(int t)
	    {
	    	switch(getResources().getConfiguration().orientation)
	    	{
	    	case Configuration.ORIENTATION_PORTRAIT:
	    		((android.app.Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    		break;
	    	case Configuration.ORIENTATION_LANDSCAPE:
	    		((android.app.Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    		break;
	    	}
	    	Intent intent = new Intent(this, UpdateService.class);
	        intent.putExtra("type", t);
	        // The service is started with the "type" extra and then bound with flags 0, so the
	        // binding does not create the service; the start call just before does.
	        startService(intent);
	        bindService(intent, new UpdateServiceConnection(this), 0);
	    }
		
		/**
		 * One click listener serves all update preferences: three keys in full mode, only
		 * "_updateweb2" in simple mode.
		 */
		private void setupUpdatePrefs() {
			final Preference.OnPreferenceClickListener c = new UpdateClickListener(this);
			String source[];
			if(fullMode) source = new String[]{ "_updateweb", "_updateweb2", "_updatein" };
			else source = new String[]{ "_updateweb2" };
			
			for(final String s : source) findPreference2(s).setOnPreferenceClickListener(c);

			if(fullMode)
				findPreference2("_updatein").setSummary(CallFilterDatabase.getUpdateSummary(this));

			final Preference.OnPreferenceChangeListener c2 = new AutoUpdateChangeListener(this);
			findPreference2("autodl_enabled").setOnPreferenceChangeListener(c2);
			findPreference2("gcm_enableiu").setOnPreferenceChangeListener(c2);
			try
			{
				// checkDevice throws UnsupportedOperationException on devices that cannot use GCM,
				// and both GCM preferences are then disabled; "gcm_enablehl" must therefore exist
				// in either XML.
				GCMRegistrar.checkDevice(this);
			}
			catch(UnsupportedOperationException e)
			{
				findPreference2("gcm_enableiu").setEnabled(false);
				findPreference2("gcm_enablehl").setEnabled(false);
			}
		}
    	
        @Override
        public final void onSharedPreferenceChanged(SharedPreferences prefs,
        		String key) {
        	// Forwards the change to ActivityTracker, then posts the refresh to the handler, so
        	// updateStatus2 runs after this callback returns instead of inside it.
        	GcmRegistry.log("SKCF-PA", "ASSERT: pref key " + key + " changed, calling updateStatus()");
			ActivityTracker.onPreferenceChanged(prefs, key);
        	handler.post(new StatusUpdateRunnable(this));
        }
        
        public final void handleActivityResult(int requestCode, int resultCode,
        		Intent data) {
        	
            // Only request code 1001 with RESULT_OK leads to the purchased path; any other result
            // is ignored here.
            if (requestCode == 1001) {           
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        
                if (resultCode == Activity.RESULT_OK) {
        			billingCallback.onBillingResult(BillingStatus.Code.PURCHASED);
                }
            }		
        }

    }

    /**
     * Stores the region's description and code, then copies three file names. Array s holds pairs
     * (preference key, region file key): infoxml from "info", dataxml from "main_z" and wlxml from
     * "wl_z". The loop steps by two over six items, so it makes three writes.
     */
    public static void saveRegion(SharedPreferences prefs, final CallFilterDatabase.RegionEntry re) {
    	final String s[] = { "infoxml", "info", "dataxml", "main_z", "wlxml", "wl_z" };
    	SharedPreferences.Editor ed = prefs.edit();
    	ed.putString("dbregiondesc", re.description);
    	ed.putString("dbregion", re.code);
    	for(int i=0; i < 6; i+=2) {
    		GcmRegistry.log("SKCF-PA", "Update " + s[i] + " to " + re.files.get(s[i+1]));
			ed.putString(s[i], re.files.get(s[i+1]));
    	}
    	ed.commit();
    }
    
	/**
	 * Shows the report form for a number, fills in an optional description, then fills the
	 * category spinner and list-type radios from the database.
	 */
	static void showReportDialog(final Activity c, final String number, String desc) {
        final View report = c.getLayoutInflater().inflate(R.layout.reportdialog, null);
        final AlertDialog dialog = (new AlertDialog.Builder(c))
        .setTitle(R.string.main_report)
        .setPositiveButton(android.R.string.ok, new ReportSubmitListener(c, number))
        .setNegativeButton(R.string.cancel, new ReportCancelListener())
        .setView(report)
        .create();	            
        
        if(desc != null) ((EditText)report.findViewById(R.id.ReportCompany)).setText(desc);
        
        dialog.show();
        
    	// If the database cannot be opened, the dialog stays open without categories, radio
    	// listeners or the phone number.
    	final CallFilterDatabase cf = CallFilterDatabase.open(c);
    	if(cf != null)
        {
        	
		try
		{
			final Cursor cursor = CallFilterDatabase.rawQuery("SELECT _id,name,desc FROM companycat WHERE _id >= 0 ORDER BY _id");
			if(cursor.moveToFirst()) {
				MatrixCursor other = new MatrixCursor(new String[] { "_id", "name", "desc" });
				do
				{
					// The row with _id 91, if present, is copied into a one-row cursor with _id -1
					// and placed before the full list. Rows 0, 5 and 91 therefore show as 91's
					// name, then 0, 5, 91.
					if(cursor.getInt(0) == 91) {
						 other.addRow(new Object[] { -1, cursor.getString(1), cursor.getString(2) });
						 break;
					}
				}
				while(cursor.moveToNext());
				// Rewinds after the scan, so the merged cursor's second part starts at the first
				// category row.
				cursor.moveToFirst();
				Cursor merged = new MergeCursor(new Cursor[] { other, cursor });
				((Spinner)dialog.findViewById(R.id.ReportCat)).setAdapter(new SpinnerCursorAdapter(c, merged, new String[] { "name","desc" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}

			((RadioButton)dialog.findViewById(R.id.ReportWL)).setOnClickListener(new WhitelistReportClickListener(c, dialog));
			((RadioButton)dialog.findViewById(R.id.ReportBL)).setOnClickListener(new BlacklistReportClickListener(c, dialog));
			((RadioButton)dialog.findViewById(R.id.ReportBL)).performClick();
			((TextView)dialog.findViewById(R.id.ReportPhone)).setText(number);
		}
		catch(SQLiteException e) {
			// A missing category table means the database has not been updated yet; the user is
			// told to update, and the report form is dismissed.
			GcmRegistry.logError("SKCF-PA", "[Report] DB Category not available");
			new AlertDialog.Builder(c)
    		.setTitle("Error")
    		.setMessage("You must update your database first to use this function.")
    		.setIcon(android.R.drawable.ic_dialog_alert)
    		.setPositiveButton(android.R.string.ok, null)
    		.show();
			dialog.dismiss();
		}
        		cf.close();
        }
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The preference file name must be set before the fullmode flag is read and the XML is
        // added, so every read and write goes to the same file.
        getPreferenceManager().setSharedPreferencesName("SKCallFilter");

		// When ads are on, the list gets a bottom margin equal to AdSize.a.a() times the display
		// density, and the banner is added at the bottom of the list's parent FrameLayout, so the
		// last rows are not covered.
		if (AdHelper.getAdMode(getBaseContext(), "SKCF", "ca-app-pub-0000000000000000/0000000000") != 0) {
        	adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.a);
            adView.setId(R.id.ad);
            int h = (int) (AdSize.a.a() * this.getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getListView().getLayoutParams();
            lp.bottomMargin = h;
            getListView().setLayoutParams(lp);
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            		ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            ((FrameLayout) getListView().getParent()).addView(adView, lp);
            adView.loadAd(new AdRequest.Builder().a());
        }
		
	    // Reads the flag from the file named above, which makes this choice agree with the
	    // controller's own read in init.
	    fullMode = getPreferenceManager().getSharedPreferences().getBoolean("fullmode", false);
    	addPreferencesFromResource(fullMode ? R.xml.preference : R.xml.preference_simple);
		// A null host makes the controller call this activity's preference methods directly.
		controller = new SettingsController(this, null);
	    controller.init();
    }
    
    @Override
    public void finish() {
    	// Reverses init: the billing connection is unbound only if a service was received, the GCM
    	// event log is recorded, and the preference listener and tracker registrations are
    	// removed.
    	final SettingsController cc = controller;
    	GcmRegistry.log("SKCF-PA", "ASSERT: finish()");
		if (cc.billingService != null)
			cc.unbindService(cc.serviceConnection);
		GcmEventLogger.record(cc.context, cc.pm.getSharedPreferences());
		cc.pm.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(cc);
		ActivityTracker.unregister(cc);
        super.finish();
    }
    
	@Override
    public void onResume() {
		GcmRegistry.log("SKCF-PA", "onResume: check GCM status");
		// Summaries are refreshed on each resume, for example after returning from a subscreen or
		// another activity that changed settings.
		controller.updateStatus2();
		if (adView != null) adView.c();
		super.onResume();
    }
	
    @Override
    public void onPause() {
    	if (adView != null) adView.b();
        super.onPause();
    }

    @Override
    public void onDestroy() {
    	if (adView != null) adView.a();
        super.onDestroy();
    }
    
	/**
	 * Treats Up navigation as closing the screen, so the cleanup in finish() also runs on this
	 * path.
	 */
	@Override
	public boolean onNavigateUp() {
		finish();
		return true;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	// Forwards every result to the controller, which handles only the billing request.
    	controller.handleActivityResult(requestCode, resultCode, data);
    }
}

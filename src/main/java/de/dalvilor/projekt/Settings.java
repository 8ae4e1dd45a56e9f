/*
 * Shows the app's settings screen from R.xml.settings and fills every title and summary with
 * StaticID texts in MainActivity.selectedlanguage. The stored prefDemo flag, read before the
 * screen is built, decides whether the address, port and HTTPS fields are shown or removed. Change
 * listeners write each value to the default SharedPreferences with commit(). They then either
 * rebuild this screen with recreate() or start MainActivity and finish. State is shared with
 * MainActivity only through its static fields and the shared preference keys.
 */
package de.dalvilor.projekt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

public class Settings extends PreferenceActivity{

	private Context main;
	private EditTextPreference portSet;
	private CheckBoxPreference demo;
	
	
	
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Held in a field so listeners and dialogs below can use this activity as their Context.
        this.main = this;
        func();
        // Set on every creation so MainActivity's static flag is raised whenever this screen has
        // been opened.
        MainActivity.reloadoptions = true;
    }

    
    public void func(){
    	
    	// Final so the anonymous listeners below can capture it; all reads and writes go through
    	// this one default preferences file.
    	final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(main);
 
        // Read before the XML is inflated because it picks the branch; an unset key counts as demo
        // off.
        boolean demoOn = sharedPref.getBoolean("prefDemo", false);
        addPreferencesFromResource(R.xml.settings);
        if(demoOn){
        	// In demo mode the server settings are fixed and hidden
        	PreferenceCategory serverset = (PreferenceCategory)getPreferenceScreen().findPreference("serversettings");
        	// If the category is missing from the XML, nothing is removed and the screen shows all
        	// fields.
        	if(serverset != null){
        		EditTextPreference prefpreadress = (EditTextPreference)serverset.findPreference("prefAddress");
        		EditTextPreference prefpreport = (EditTextPreference)serverset.findPreference("prefPort");
        		CheckBoxPreference prefpreHTTPS = (CheckBoxPreference)serverset.findPreference("pref_HTTPS");
        		serverset.removePreference(prefpreadress);
        		serverset.removePreference(prefpreport);
        		serverset.removePreference(prefpreHTTPS);
        	}
        }else{
        	Preference connectionPref = findPreference("prefAddress");
       
        	connectionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        		@Override
            	public boolean onPreferenceChange(Preference preference, Object newValue) {
        			// The summary shows the typed value at once. The explicit putString/commit
        			// writes it synchronously, and returning true also lets the preference store
        			// it itself.
        			preference.setSummary(newValue.toString());
        			SharedPreferences.Editor editor = sharedPref.edit();
        			editor.putString("prefAddress", newValue.toString());
        			editor.commit();
        			return true;
        		} 
        	});
     
        	Preference PortPref = findPreference("prefPort");
        	PortPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        		@Override
            	public boolean onPreferenceChange(Preference preference, Object newValue) {
        			preference.setSummary(newValue.toString());
        			SharedPreferences.Editor editor = sharedPref.edit();
        			editor.putString("prefPort", newValue.toString());
        			editor.commit();
        			return true;
        	   }
        	});
    	
        	// Summaries start from the stored values; an unset key shows an empty summary.
        	String connectionPreference = sharedPref.getString("prefAddress", "");
        	findPreference("prefAddress").setSummary(connectionPreference);
     
        	String Port = sharedPref.getString("prefPort", "");
        	findPreference("prefPort").setSummary(Port);
        	StaticID textID = new StaticID();
        	findPreference("prefAddress").setTitle(textID.getIDText(5, MainActivity.selectedlanguage));
        	findPreference("prefPort").setTitle(textID.getIDText(6, MainActivity.selectedlanguage));
        	findPreference("pref_HTTPS").setTitle(textID.getIDText(49, MainActivity.selectedlanguage));
           	findPreference("pref_HTTPS").setSummary(textID.getIDText(50, MainActivity.selectedlanguage));
           	
           	findPreference("pref_HTTPS").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        		@Override
            	public boolean onPreferenceChange(Preference preference, Object newValue) {
        			// Turning HTTPS on or off overwrites any custom port: true stores "443", false
        			// stores "80". recreate() then rebuilds the screen so the port summary shows
        			// the new value.
        			boolean https = (Boolean) newValue;
        			
        			String port;
        			if(https){
        				port = "443";
        			}else port = "80";
        			
        			SharedPreferences.Editor editor = sharedPref.edit();
        			editor.putString("prefPort", port);
        			editor.putBoolean("pref_HTTPS", https);
        			editor.commit();
        			
        			recreate();
        			return true;
        		} 
        	});
        }
                 	 
    	// These titles and summaries apply in both modes, so they are set after the demo branch.
    	StaticID textID = new StaticID();
    	findPreference("prefLang").setSummary(textID.getIDText(0, MainActivity.selectedlanguage));
        findPreference("serversettings").setTitle(textID.getIDText(9, MainActivity.selectedlanguage));
    	findPreference("prefDemo").setTitle(textID.getIDText(7, MainActivity.selectedlanguage));
        findPreference("prefDemo").setSummary(textID.getIDText(8, MainActivity.selectedlanguage));
        findPreference("connectionsettings").setTitle(textID.getIDText(42, MainActivity.selectedlanguage));
 
    	findPreference("prefInt").setTitle(textID.getIDText(4, MainActivity.selectedlanguage));
 
    	findPreference("prefInt").setSummary(textID.getIDText(43, MainActivity.selectedlanguage));
        findPreference("prefGPS").setTitle(textID.getIDText(3, MainActivity.selectedlanguage));
    	findPreference("prefLang").setTitle(textID.getIDText(10, MainActivity.selectedlanguage));

     	// The new language value is not read here; the preference stores it, and MainActivity is
     	// restarted so it can pick it up.
     	findPreference("prefLang").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    		@Override
        	public boolean onPreferenceChange(Preference preference, Object newValue) {
    			Intent intent = new Intent(main, MainActivity.class);
    			startActivityForResult(intent, 0);    			
    			finish();
    			return true;
    		} 
    	});
     	
     	findPreference("prefDemo").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    		@Override
        	public boolean onPreferenceChange(Preference preference, Object newValue) {
    			// Turning demo on sets MainActivity's static IP, port and httpsOn right away and
    			// stores the same values. The dialog's OK then returns to MainActivity.
    			boolean demoOn = (Boolean) newValue;
    			if(demoOn){
    				MainActivity.IP = "demo.host.example";
    				MainActivity.port = 443;
    				MainActivity.httpsOn = true;
    				SharedPreferences.Editor editor = sharedPref.edit();
	    			editor.putString("prefAddress", "demo.host.example");
	    			editor.putString("prefPort", "443");
	    			editor.putBoolean("pref_HTTPS", true);
	    			editor.putBoolean("prefDemo", true);
	    			editor.commit();
	    			
	    			AlertDialog.Builder alertDiaLogBuilder = new AlertDialog.Builder(main);
	    	
	    			StaticID textID = new StaticID();
	    			alertDiaLogBuilder.setTitle(textID.getIDText(24, MainActivity.selectedlanguage));
	    			alertDiaLogBuilder.setMessage(textID.getIDText(25, MainActivity.selectedlanguage));
	    			alertDiaLogBuilder.setNeutralButton("OK",
			    			new DialogInterface.OnClickListener() {
			    				public void onClick(DialogInterface dialog, int i) {
			    						Intent intent = new Intent(main, MainActivity.class);
			                			startActivityForResult(intent, 0);    			
			                			finish();
	                			}
			    			
	    			});
	    			alertDiaLogBuilder.create().show();    			
    			}else{
    				// Turning demo off resets the server settings to an empty address, port "80"
    				// and no HTTPS. The recreate() on OK rebuilds the screen, and func() then
    				// reads prefDemo as false and shows the server fields again.
    				SharedPreferences.Editor editor = sharedPref.edit();
	    			editor.putString("prefAddress", "");
	    			editor.putString("prefPort", "80");
	    			editor.putBoolean("pref_HTTPS", false);
	    			editor.putBoolean("prefDemo", false);
	    			editor.commit();
	    			
	    			AlertDialog.Builder alertDiaLogBuilder = new AlertDialog.Builder(main);
	 	    	
	    	    	StaticID textID = new StaticID();
	    	    	alertDiaLogBuilder.setTitle(textID.getIDText(20, MainActivity.selectedlanguage));
	    	    	alertDiaLogBuilder.setMessage(textID.getIDText(21, MainActivity.selectedlanguage));
	    			alertDiaLogBuilder.setNeutralButton("OK",
	    			new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int i) {
	    					recreate();
	    					return;
	    	    		}
	    			
	    				});
	    			alertDiaLogBuilder.create().show();
    	    		
    			}
    			
    		// Returned for both branches so the checkbox keeps its new state, which was already
    		// committed above.
    		return true;
    		} 
    	});

    }
    
    
     
    
    public void onDestroy()
    {
    	super.onDestroy();
    	// Runs however the screen closes, including after finish() in the listeners.
    	MainActivity.MainIsOpen = true;
    }
    
    /**
     * Back does not just close this screen; it starts MainActivity and finishes. Every other key
     * gets the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	 switch (keyCode) {
         case KeyEvent.KEYCODE_BACK:
        	 Intent intent = new Intent(this, MainActivity.class);
   			startActivityForResult(intent, 0);
   			finish();
   			return true;
         default:
             return super.onKeyDown(keyCode,event);
    	 	}
     }
    
    
    /**
     * Public with a View argument; it has the same effect as the back key, returning to
     * MainActivity and closing this screen.
     */
    public void pressedOK(View v) {
    	Intent mainA = new Intent(this.main
    			, MainActivity.class);
		startActivityForResult(mainA, 0);
		finish();
    }
	

	

}

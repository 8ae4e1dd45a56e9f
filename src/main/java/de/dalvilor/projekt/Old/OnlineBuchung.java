/*
 * Shows a web view with JavaScript and pinch zoom enabled and, when created, starts a getLog task
 * on the thread pool, passing it this activity, a progress dialog and the context. The navigation
 * handlers open another screen and finish this one, so it does not stay on the back stack under
 * the new screen. A configuration change restarts the activity, which runs onCreate and starts the
 * task again.
 */
package de.dalvilor.projekt.Old;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.dalvilor.projekt.MainActivity;
import de.dalvilor.projekt.R;
import de.dalvilor.projekt.Settings;
import de.dalvilor.projekt.Terminals.Terminal;
import de.dalvilor.projekt.WeeklyOvw;

public class OnlineBuchung extends Activity{
	public Context cont;
	public ProgressDialog pdia;
	/**
	 * The field is static, so all instances share the reference to the task started last;
	 * executeOnExecutor returns the task itself, which is why the cast works.
	 */
	private static getLog logTask;
	static MainActivity main;
	/**
	 * Stores the given MainActivity in a static field; Android creates activities through the
	 * no-argument constructor, which leaves that field as it was.
	 */
	public OnlineBuchung(MainActivity mainActivity) {
		OnlineBuchung.main = mainActivity;
	}
	public OnlineBuchung(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cont = this;
		setContentView(R.layout.buchungen);
		WebView myWebView = (WebView) findViewById(R.id.state);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Zoom gestures stay on while the on-screen zoom buttons are hidden.
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		pdia = new ProgressDialog(cont);
		logTask = (getLog) new getLog(this, pdia, cont).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    setContentView(R.layout.buchungen);		 
	    // The activity restarts, so onCreate sets up the new web view and loads the page again.
	    finish();
	    startActivity(getIntent());
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		MainActivity.MainIsOpen = true;
	}
	public void projekt(View v){
	}
  	public void info(View v){
		startActivityForResult(new Intent(this,MainActivity.class), 0);
		finish();
	}
  	public void openSet(View v){
		startActivityForResult(new Intent(this,Settings.class), 0);
		finish();
	}
  	public void zeiterfassung(View v){
		startActivityForResult(new Intent(this,Terminal.class), 0);
		finish();
	}
  	public void LogView(View v) {
  		// When MainActivity.onOff is set, this opens the same online screen again as a new
  		// instance; otherwise it opens the weekly overview.
  		if(MainActivity.onOff){
  			startActivityForResult(new Intent(this,OnlineBuchung.class), 0);
  			finish();
  		} else {
  			startActivityForResult(new Intent(this,WeeklyOvw.class), 0);
			finish();
  		}
  	}
  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity instead of simply returning, and returning true stops the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	startActivityForResult(new Intent(this,MainActivity.class), 0);
			finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

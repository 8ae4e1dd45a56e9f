/*
 * Shows the app address from MainActivity.adress and leads back to MainActivity from its buttons
 * or the Back key, closing itself each time.
 */
package de.dalvilor.projekt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class InfoOvw extends Activity {
    public Context cont;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cont = this;
        setContentView(R.layout.info);
        final TextView appid;
        appid = (TextView)findViewById(R.id.appid);
        // Two spaces appear before the address, e.g. "App ID:  A1", because a separate " " follows
        // the label's own space.
        appid.setText("App ID: "+" "+MainActivity.adress);

    }

    /**
     * Finishes and restarts itself with the same intent, so onCreate builds the screen again for
     * the new configuration.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.info);
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sets MainActivity.MainIsOpen when this screen is destroyed, including the restart above.
        MainActivity.MainIsOpen = true;
    }

    public void info(View v)
    {

        startActivityForResult(new Intent(this,MainActivity.class),0);
        finish();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        // Back is consumed by returning true and replaced by opening MainActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            startActivityForResult(new Intent(this,MainActivity.class),0);
            finish();

            return true;

        }
        return super.onKeyDown(keyCode, event);

    }

    public void onHome(View v)
    {

        startActivityForResult(new Intent(this,MainActivity.class),0);
        finish();

    }

}

/*
 * Shows the user's requests in two tabs, open (mode 0) and managed (mode 1), both fed by a
 * GetRequestStatus task. Selecting a tab sets the description text and calls UpdateView with its
 * mode. UpdateView records that mode in currentmode, so a reply for a tab the user has already
 * left is dropped. A normal reply is copied into MainActivity.returnedhtm, and UpdateAdapterData
 * splits it into five parallel lists for a fresh RequestStatusListAdapter, using one blank row
 * when nothing is listed. The swipe menu items only log their index, and the back key and onHome
 * return to MainActivity.
 */
package de.dalvilor.projekt.Requests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.dalvilor.projekt.MainActivity;
import de.dalvilor.projekt.R;
import de.dalvilor.projekt.StaticID;

import java.util.ArrayList;
import java.util.List;

public class RequestStatusView extends Activity {

    /**
     * Parallel row lists: row i sits at index i in all five, so UpdateAdapterData clears and fills
     * them together.
     */
    List<String> itemheader=new ArrayList<String>();
    List<String> itemuser=new ArrayList<String>();
    List<String> iteminfo=new ArrayList<String>();
    List<Integer> itemtype=new ArrayList<Integer>();
    List<Integer> itemstatus=new ArrayList<Integer>();

    SwipeMenuListView list;
    /** The mode of the tab shown; only its reply fills the list. */
    int currentmode = 0;

    /**
     * Set to this activity in onCreate; dp2px callers and the status task read it.
     */
    private static Context cont;
    /**
     * Rounds to the nearest pixel once the caller casts to int: 90 dp at density 2.75 gives 247.5
     * + 0.5 = 248.
     */
    public static float dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return  dp * scale + 0.5f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.requestoverview);
        cont=this;

        // Bound while the lists are still empty; UpdateView(0) at the end of onCreate fills them.
        final RequestStatusListAdapter adapter = new
                RequestStatusListAdapter(this, itemheader, itemuser,itemstatus,iteminfo, itemtype);
        list=(SwipeMenuListView) findViewById(R.id.list);
        list.setAdapter(adapter);

        // step1: create a SwipeMenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(201,
                        201, 206)));
                // set item width
                openItem.setWidth((int)dp2px(cont,90));
                // set item title
                openItem.setTitle("Open");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create second item
                SwipeMenuItem leftitem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                leftitem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                leftitem.setWidth((int)dp2px(cont,90));
                // set a icon
                leftitem.setIcon(R.drawable.ic_left);
                // add to menu
                menu.addMenuItem(leftitem);
            }
        };
        // The order items are added in the creator sets the index: 0 for openItem, 1 for leftitem.
        list.setMenuCreator(creator);
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Both items only log the index; neither changes the list or starts a request.
                switch (index) {
                    case 0:
                        // open
                        Log.d("Info", "onMenuItemClicked: clicked item " + index);
                        break;
                    case 1:
                        Log.d("Info", "onMenuItemClicked: clicked item " + index);
                        break;
                }
                return false;
            }
        });

        // step 2. listener item click event
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });

        // Each tab writes its description and reloads with its own mode: managedrequests uses 1,
        // openrequests uses 0.
        BottomNavigationView bnv=(BottomNavigationView) findViewById(R.id.requestovnavigation);
        bnv.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                item.setChecked(true);
                StaticID staticids = new StaticID();

                switch (item.getItemId()) {
                    case R.id.managedrequests:
                        TextView t = (TextView) findViewById(R.id.descriptionfield);
                        t.setText(staticids.getIDText(66,MainActivity.selectedlanguage));
                        // UpdateView sets currentmode right away, so any reply still pending for
                        // mode 0 is ignored once it arrives.
                        UpdateView(1);
                        break;
                    case R.id.openrequests:
                        TextView f = (TextView) findViewById(R.id.descriptionfield);
                        f.setText(staticids.getIDText(67,MainActivity.selectedlanguage));
                        UpdateView(0);
                        break;
                }

                return true;
            }
        });

        // Update dynamic content in navigation bar
        StaticID staticids = new StaticID();
        bnv.getMenu().findItem(R.id.openrequests).setTitle(staticids.getIDText(76,MainActivity.selectedlanguage));
        bnv.getMenu().findItem(R.id.managedrequests).setTitle(staticids.getIDText(75,MainActivity.selectedlanguage));

        // Set dynamic text
        TextView tv=(TextView)findViewById(R.id.descriptionfield);
        tv.setText(staticids.getIDText(67,MainActivity.selectedlanguage));


        // Starts on the open tab, matching the description text set just above.
        UpdateView(0);
    }

    /**
     * mode is final so the anonymous task can compare it with currentmode when it ends. Example:
     * tapping managed and then open before the first reply leaves currentmode at 0. The mode 1
     * reply then returns at once, even if it failed, and only the mode 0 reply fills the list or
     * shows a toast.
     */
    private void UpdateView(final int mode)
    {
        // Set before the task starts, so the check in onPostExecute sees the latest selection.
        currentmode = mode;
        // Shared static reply buffer, reset for each request and written only on a normal reply.
        MainActivity.returnedhtm="";
        ProgressDialog progressbar=new ProgressDialog(cont);
        new GetRequestStatus( progressbar,cont,mode) {
            @Override
            protected void onPostExecute(Boolean result) {
                // A reply for a tab that is no longer selected must not replace that tab's list.
                if (mode != currentmode) return;
                if (result) {
                    if (htm.equals("<unknown appid>")) {
                        Context context = getApplicationContext();
                        CharSequence text = new StaticID().getIDText(69, MainActivity.selectedlanguage);
                        int duration = Toast.LENGTH_LONG;
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                    }
                    else if(htm.equals("<not support function>")) {
                    }
                    else
                    {
                        // UpdateAdapterData parses the static field, so it is set first.
                        MainActivity.returnedhtm = htm;
                        UpdateAdapterData();
                    }
                } else {
                    Context context = getApplicationContext();
                    CharSequence text = new StaticID().getIDText(26, MainActivity.selectedlanguage);
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Rebuilds the five lists from MainActivity.returnedhtm; rows here carry no request ID. Fields
     * are type, header, user, status and an optional info, so "1<#>A<#>B<#>2" adds type 1, header
     * "A", user "B", status 2 and an empty info. i counts the rows added. A row with fewer than
     * four fields, or a type or status that is not an integer, throws.
     */
    private void UpdateAdapterData()
    {
        itemheader.clear();
        itemuser.clear();
        iteminfo.clear();
        itemtype.clear();
        itemstatus.clear();
        int i=0;
        if(!MainActivity.returnedhtm.equals("<empty>"))
        {
            // Rows are separated by <CR>, fields by <#>
            for(String ln:MainActivity.returnedhtm.split("<CR>"))
            {
                // Empty pieces from a leading or doubled "<CR>" separator are skipped and not
                // counted in i.
                if(ln.isEmpty()) continue;
                String[] details=ln.split("<#>");
                String type=details[0];
                String reqfrom=details[1];
                String reqfrom2=details[2];
                String stat=details[3];
                String info="";
                // split drops trailing empty strings, so a row with an empty final info field
                // yields only four parts.
                if(details.length>4) info=details[4];
                itemheader.add(reqfrom);
                itemuser.add(reqfrom2);
                iteminfo.add(info);
                itemstatus.add(Integer.parseInt(stat));
                itemtype.add(Integer.parseInt(type));
                i++;
            }
        }

        // Show one empty row without icons when there is nothing to list
        if(i==0)
        {
            // i stays 0 both for "<empty>" and for a reply made only of separators; the -1 values
            // make the adapter skip both icons.
            itemheader.add("");
            itemuser.add("");
            iteminfo.add("");
            itemtype.add(-1);
            itemstatus.add(-1);
        }

        // A new adapter over the same list objects is bound on each refresh.
        final RequestStatusListAdapter adapter = new
                RequestStatusListAdapter(this, itemheader, itemuser,itemstatus,iteminfo, itemtype);

        list=(SwipeMenuListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }


    /**
     * Back starts MainActivity and finishes this activity; returning true stops the default back
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent(this, MainActivity.class);
            startActivityForResult(intent,0);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Takes a View so it can serve as a click handler; it leaves the screen the same way the back
     * key does.
     */
    public void onHome(View view)
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivityForResult(intent,0);
        this.finish();
    }


}

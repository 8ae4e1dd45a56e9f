/*
 * Shows a list of employees for one attendance status chosen from four bottom navigation tabs,
 * fetched from the server by GetEmplStatus. A tab switch or a pull to refresh calls UpdateView
 * with the selected code, whose callback stores the reply in MainActivity.returnedhtm and, for a
 * normal reply, has UpdateAdapterData parse it into three parallel lists of names, status numbers
 * and person ids shown through StatusListAdapter. Tapping an entry that has a person id sends a
 * request for that person through MainActivity.SendDataToServer using static fields of
 * MainActivity. The back key and onHome both leave for MainActivity.
 */
package de.dalvilor.projekt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

public class EmployeeStatusView extends Activity {

    /**
     * The three lists stay index-aligned: entry i of each describes the same employee, and the
     * click handler relies on that to find the person id for a tapped name.
     */
    List<String> itemname = new ArrayList<String>();
    List<Integer> itemstatus = new ArrayList<Integer>();
    List<String> itempersids = new ArrayList<String>();
    ListView list;
    private static Context cont;
    Activity localactivity = null;
    PullRefreshLayout refreshlayout = null;
    /**
     * Status code of the tab on screen, 0 present, 1 absent, 2 unknown, 3 excused; a pull to
     * refresh reloads this code, and UpdateView compares each reply against it.
     */
    int currentselection=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employeestatus);
        cont = this;
        localactivity = this;
        refreshlayout = (PullRefreshLayout) findViewById(R.id.requestmanage_swipeRefreshLayout);
        refreshlayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UpdateView(currentselection);
             }
        });
        StatusListAdapter adapter = new StatusListAdapter(this, itemname, itemstatus,itempersids);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final String selectedItem = itemname.get(position);
                Toast.makeText(getApplicationContext(), selectedItem, Toast.LENGTH_SHORT).show();
                String persid = itempersids.get(position);
                // Entries without a fourth field carry an empty person id, so tapping them only
                // shows the toast.
                if (!persid.isEmpty()) {
                    // SendDataToServer is given only the context and the activity, so the person
                    // id and the other request values reach it through these static fields, which
                    // must be set before the call.
                    ServerTask.Projekt = "<#><#>";
                    MainActivity.funct = -100;
                    MainActivity.zeit = "I";
                    MainActivity.projectstring = "";
                    MainActivity.usedpersid = persid;
                    MainActivity maina = new MainActivity();
                    maina.SendDataToServer(cont, localactivity);
                }
            }
        });

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.emplstatusnavigation);
        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        item.setChecked(true);
                        StaticID myid = new StaticID();
                        switch (item.getItemId()) {
                            // Each case loads the description text and the list for its code;
                            // currentselection is updated right after UpdateView returns, which
                            // happens before the reply callback can run on the UI thread, so the
                            // callback's check sees the new tab.
                            case R.id.statuspresent:
                                ((TextView) findViewById(R.id.descriptionfield)).setText(myid.getIDText(71, MainActivity.selectedlanguage));
                                UpdateView(0);
                                currentselection=0;
                                break;
                            case R.id.statusabsent:
                                ((TextView) findViewById(R.id.descriptionfield)).setText(myid.getIDText(72, MainActivity.selectedlanguage));
                                UpdateView(1);
                                currentselection=1;
                                break;
                            case R.id.statusunknown:
                                ((TextView) findViewById(R.id.descriptionfield)).setText(myid.getIDText(74, MainActivity.selectedlanguage));
                                UpdateView(2);
                                currentselection=2;
                                break;
                            case R.id.statusexcused:
                                ((TextView) findViewById(R.id.descriptionfield)).setText(myid.getIDText(73, MainActivity.selectedlanguage));
                                UpdateView(3);
                                currentselection=3;
                                break;
                        }
                        return true;
                    }
                });

        StaticID myid = new StaticID();
        navigation.getMenu().findItem(R.id.statuspresent).setTitle(myid.getIDText(71, MainActivity.selectedlanguage));
        navigation.getMenu().findItem(R.id.statusabsent).setTitle(myid.getIDText(77, MainActivity.selectedlanguage));
        navigation.getMenu().findItem(R.id.statusunknown).setTitle(myid.getIDText(74, MainActivity.selectedlanguage));
        navigation.getMenu().findItem(R.id.statusexcused).setTitle(myid.getIDText(73, MainActivity.selectedlanguage));

        ((TextView) findViewById(R.id.descriptionfield)).setText(myid.getIDText(71, MainActivity.selectedlanguage));
        // The first load at creation shows the present tab, matching the initial currentselection
        // of 0.
        UpdateView(0);
    }

    private void UpdateView(int selectedid) {
        // Cleared before the request so the shared field does not hold a reply from an earlier tab
        // while this one is pending.
        MainActivity.returnedhtm = "";
        ProgressDialog myProgress = new ProgressDialog(cont);
        GetEmplStatus myServerTask = new GetEmplStatus(myProgress, cont,selectedid) {
            @Override
            protected void onPostExecute(Boolean result) {
                // A reply for a tab that is no longer selected must not replace that tab's list.
                if (selectedid != currentselection) return;
                if (result) {
                    MainActivity.returnedhtm = htm;
                    // Two fixed replies are treated as messages, not data: an unknown app id shows
                    // text 69, and an unsupported function leaves the current list in place.
                    if (htm.equals("<unknown appid>")) {
                        StaticID myid = new StaticID();
                        Toast.makeText(getApplicationContext(), myid.getIDText(69, MainActivity.selectedlanguage), Toast.LENGTH_LONG).show();
                    } else if (!htm.equals("<not support function>")) {
                        UpdateAdapterData();
                    }
                } else {
                    StaticID myid = new StaticID();
                    Toast.makeText(getApplicationContext(), myid.getIDText(26, MainActivity.selectedlanguage), Toast.LENGTH_LONG).show();
                    MainActivity.returnedhtm = "";
                }
                refreshlayout.setRefreshing(false);
            }
        };
        // The thread pool executor lets requests run at the same time, so quick tab changes can
        // finish out of order; the check at the top of onPostExecute drops replies for tabs no
        // longer selected.
        myServerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * The reply lists records separated by <CR>, each with fields separated by <#>: name, status
     * number, a third field not used here, and an optional person id. For example
     * N<#>1<#>x<#>17<CR> adds name N, status 1 and person id 17, while the reply <empty> leaves
     * all three lists empty. Every non-empty record needs at least three fields and a numeric
     * status.
     */
    private void UpdateAdapterData(){
        itemname.clear();
        itemstatus.clear();
        itempersids.clear();
        if (!MainActivity.returnedhtm.equals("<empty>")) {
            String[] values = MainActivity.returnedhtm.split("<CR>");
            for (String record : values) {
                if (!record.isEmpty()) {
                    String[] element = record.split("<#>");
                    String currentname = element[0];
                    String currentstat = element[1];
                    String additional = element[2];
                    String currentID="";
                    if (element.length >3)
                        currentID = element[3];
                    itemname.add(currentname);
                    itemstatus.add(Integer.parseInt(currentstat));
                    itempersids.add(currentID);
                }
            }
        }
        // A new adapter is set over the three lists that were just refilled in place.
        StatusListAdapter adapter = new StatusListAdapter(this, itemname, itemstatus,itempersids);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back starts MainActivity and finishes this screen instead of returning to whatever
            // was below it.
            case KeyEvent.KEYCODE_BACK:
                startActivityForResult(new Intent(this, MainActivity.class), 0);
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Has the signature of a view click handler and does the same as the back key.
     */
    public void onHome(View view) {
        startActivityForResult(new Intent(this, MainActivity.class), 0);
        finish();
    }
}

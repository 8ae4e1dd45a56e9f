/*
 * Shows the requests the user may decide on and lets a swipe accept or reject one. UpdateView runs
 * a GetRequestsToManage task on AsyncTask's thread pool. A normal reply is copied into the static
 * MainActivity.returnedhtm, which UpdateAdapterData splits into six parallel lists and binds to a
 * fresh RequestManageListAdapter. A swipe menu item calls ManageRequest with the row's request ID
 * and the item index as status, and a normal reply removes that row from every list. The reply
 * "<unknown appid>" or a false result shows a toast, "<not support function>" changes nothing, and
 * the back key and onHome both start MainActivity and finish this activity.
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
import com.baoyz.widget.PullRefreshLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.dalvilor.projekt.MainActivity;
import de.dalvilor.projekt.R;
import de.dalvilor.projekt.StaticID;

import java.util.ArrayList;
import java.util.List;

public class RequestManageView extends Activity {

    /**
     * Looked up again and reassigned each time a new adapter is bound.
     */
    SwipeMenuListView list;

    /**
     * Parallel row lists: row i sits at index i in every list, so each add and remove must touch
     * all six at the same index. Five of them are handed to the adapter; itemreqID is kept only
     * here to look up the request ID of a swiped row.
     */
    List<String> itemheader=new ArrayList<>();
    List<String> itemuser=new ArrayList<>();
    List<String> iteminfo=new ArrayList<>();

    List<Integer> itemtype=new ArrayList<>();
    List<Integer> itemstatus=new ArrayList<>();
    List<String> itemreqID=new ArrayList<>();

    PullRefreshLayout refreshlayout=null;

    /**
     * Set to this activity in onCreate and read by the swipe menu creator and the task callbacks,
     * which also cast it back to Activity.
     */
    private static Context cont;

    /**
     * Adding 0.5 makes the caller's (int) cast round to the nearest pixel: 90 dp at density 2.75
     * gives 247.5 + 0.5 = 248.0, cast to 248.
     */
    public static float dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return  dp * scale + 0.5f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.requestmanageoverview);
        // Must be set before the menu creator or UpdateView run, since both read it.
        cont=this;

        // Bound to the still empty lists; the UpdateView(0) call at the end of onCreate fills
        // them.
        RequestManageListAdapter adapter = new
                RequestManageListAdapter(this, itemheader, itemuser,itemstatus,iteminfo, itemtype);
        list=(SwipeMenuListView) findViewById(R.id.list);
        list.setAdapter(adapter);

        // Builds the two actions shown behind each swiped row; the order they are added in fixes
        // the index the click listener receives, 0 for acceptitem and 1 for rejectitem.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem acceptitem = new SwipeMenuItem(getApplicationContext() );
                acceptitem.setBackground(new ColorDrawable(Color.rgb(0x00, 0x66, 0x00)));
                // Width in pixels from 90 dp, so the button keeps its size across screen
                // densities.
                acceptitem.setWidth((int)dp2px(cont,90));
                acceptitem.setIcon(R.drawable.checkmark);
                menu.addMenuItem(acceptitem);

                SwipeMenuItem rejectitem = new SwipeMenuItem( getApplicationContext());
                rejectitem.setBackground(new ColorDrawable(Color.rgb(0xCC, 0x33,
                        0)));
                rejectitem.setWidth((int)dp2px(cont,90));
                rejectitem.setIcon(R.drawable.delete);
                menu.addMenuItem(rejectitem);

            }
        };

        list.setMenuCreator(creator);

        // The swipe item index is passed on as the new request status
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // So acceptitem sends status 0 and rejectitem status 1; any other index does
                // nothing.
                switch (index) {
                    case 0:
                        ManageRequest(position,0);
                        break;
                    case 1:
                        ManageRequest(position,1);
                        break;
                }
                return false;
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });

        // Only the refreshrequests item triggers a reload; any other item is just marked checked.
        BottomNavigationView bnv=(BottomNavigationView) findViewById(R.id.managerequests);
        bnv.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                item.setChecked(true);

                switch (item.getItemId()) {
                    case R.id.refreshrequests:
                        UpdateView(0);
                        break;
                }

                return true;
            }
        });

        // Update dynamic content in navigation bar
        StaticID staticids = new StaticID();
        bnv.getMenu().findItem(R.id.refreshrequests).setTitle(staticids.getIDText(85,MainActivity.selectedlanguage));

        // Set dynamic text
        TextView tv=(TextView)findViewById(R.id.descriptionfield);
        tv.setText(staticids.getIDText(84,MainActivity.selectedlanguage));

        // Initial load; mode 0 is the only mode this activity passes to GetRequestsToManage.
        UpdateView(0);
    }

    /**
     * onPostExecute runs on the UI thread after the task ends, so the lists and adapter are only
     * changed there. The reply in htm picks the outcome: "<unknown appid>" shows a toast, "<not
     * support function>" leaves the list as it was, and any other text replaces the list contents.
     * A false result shows a different toast.
     */
    private void UpdateView(int mode)
    {
        // The shared static reply is reset before each request; only a normal reply writes it
        // back.
        MainActivity.returnedhtm="";
        ProgressDialog progressbar=new ProgressDialog(cont);
        new GetRequestsToManage( progressbar,cont,mode) {
            @Override
            protected void onPostExecute(Boolean result) {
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
                        // UpdateAdapterData reads the static field, not htm, so this copy must
                        // come first.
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
     * The request ID is read at swipe time, while position is also captured by the callback and
     * reused when the reply arrives to remove the row. The status is the swipe item index passed
     * on by the click listener.
     */
    private void ManageRequest(int position, int status)
    {
        MainActivity.returnedhtm="";
        ProgressDialog progressbar=new ProgressDialog(cont);
        // Read now, before the task starts, so the ID sent matches the row that was swiped.
        String reqid=itemreqID.get(position);
        new ManageRequest( progressbar,cont,reqid,status) {
            @Override
            protected void onPostExecute(Boolean result) {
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
                        // Because position is an int, List.remove(int) removes by index here, also
                        // on the Integer lists itemtype and itemstatus, so all six lists lose the
                        // same row.
                        itemheader.remove(position);
                        itemuser.remove(position);
                        iteminfo.remove(position);
                        itemtype.remove(position);
                        itemstatus.remove(position);
                        itemreqID.remove(position);
                        // A new adapter over the same, now shorter lists is bound to redraw the
                        // rows.
                        RequestManageListAdapter adapter=new RequestManageListAdapter((Activity)cont,itemheader, itemuser,itemstatus,iteminfo,itemtype);
                        list=(SwipeMenuListView)findViewById(R.id.list);
                        list.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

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
     * Rebuilds all six lists from MainActivity.returnedhtm. Each row holds request ID, type,
     * header, user and status, plus an optional info field. For example "7<#>1<#>A<#>B<#>0<#>note"
     * adds ID "7", type 1, header "A", user "B", status 0 and info "note". A reply of "<empty>"
     * leaves the lists empty. A row with fewer than five fields, or a type or status that is not
     * an integer, throws before the adapter is rebound.
     */
    private void UpdateAdapterData()
    {
        itemheader.clear();
        itemuser.clear();
        iteminfo.clear();
        itemtype.clear();
        itemstatus.clear();
        itemreqID.clear();
        if(!MainActivity.returnedhtm.equals("<empty>"))
        {
            // Rows are separated by <CR>, fields by <#>
            for(String ln:MainActivity.returnedhtm.split("<CR>"))
            {
                // split keeps a leading empty piece and the pieces between doubled "<CR>"
                // separators, so those are skipped here; trailing empty pieces are already dropped
                // by split.
                if(ln.isEmpty()) continue;
                String[] details=ln.split("<#>");
                String reqid=details[0];
                String type=details[1];
                String reqfrom=details[2];
                String reqfrom2=details[3];
                String stat=details[4];
                String info="";
                // split drops trailing empty strings, so a row ending in an empty info field also
                // comes back with five parts and gets an empty info.
                if(details.length>5) info=details[5];
                itemreqID.add(reqid);
                itemheader.add(reqfrom);
                itemuser.add(reqfrom2);
                iteminfo.add(info);
                itemstatus.add(Integer.parseInt(stat));
                itemtype.add(Integer.parseInt(type));
            }
        }

        // Binds a new adapter instead of notifying the old one; the lists are the same objects
        // either way.
        RequestManageListAdapter adapter=new RequestManageListAdapter(this,itemheader, itemuser,itemstatus,iteminfo,itemtype);
        list=(SwipeMenuListView)findViewById(R.id.list);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Back returns to MainActivity by starting it and closing this activity; returning true keeps
     * the default back handling from also running.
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
     * Takes a View, so it can be wired as a click handler; it leaves the screen the same way the
     * back key does.
     */
    public void onHome(View view)
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivityForResult(intent,0);
        this.finish();
    }


}

/*
 * Builds each list row from five parallel lists, taking index position from each. The header list
 * is the adapter's own data, so its size sets the row count and the other four lists must be at
 * least as long. getView inflates a new row on every call and shades odd rows light grey. It maps
 * the type and status integers to drawables by array index and leaves an icon empty for negative
 * values.
 */
package de.dalvilor.projekt.Requests;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalvilor.projekt.R;

import java.util.List;

public class RequestStatusListAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final List<String> itemheader;
    private final List<String> itemUser;
    private final List<Integer> itemStatus;
    private final List<String> itemInfo;
    private final List<Integer> type;
    /**
     * Indexed by the type value, so valid types are 0 to 3; a larger value throws
     * ArrayIndexOutOfBoundsException in getView.
     */
    Integer[] imgidType=new Integer[]{R.drawable.ic_requestclocking,R.drawable.blue,R.drawable.red,R.drawable.ic_requestabsence};
    /**
     * Indexed by the status value, so valid statuses are 0 to 2.
     */
    Integer[] imgidStatus=new Integer[]{R.drawable.yellow,R.drawable.green,R.drawable.red};

    public RequestStatusListAdapter(Activity context, List<String> itemheader, List<String> itemUser,List<Integer> itemStatus,List<String> itemInfo,
                                    List<Integer> type) {
        // Passing itemheader makes getCount follow that list's size.
        super(context, R.layout.requeststatuslist, itemheader);

        this.context=context;
        this.itemheader=itemheader;
        this.itemUser=itemUser;
        this.itemStatus=itemStatus;
        this.itemInfo=itemInfo;
        this.type=type;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        // A fresh row is inflated each time; the recycled view passed in is not reused.
        View rowView=inflater.inflate(R.layout.requeststatuslist, null,true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.item);
        ImageView reqtype=(ImageView) rowView.findViewById(R.id.icontype);
        TextView txtUserName = (TextView) rowView.findViewById(R.id.textUserName);
        TextView txtReqInfo=(TextView) rowView.findViewById(R.id.textInfo);
        ImageView status=(ImageView) rowView.findViewById(R.id.iconstatus);

        txtTitle.setText(itemheader.get(position));
        txtTitle.setTextColor(Color.BLACK);
        txtUserName.setTextColor(Color.DKGRAY);

        // Alternating shading: positions 1, 3, 5 get the light grey, and 0, 2, 4 get white.
        if(position % 2 == 1)
            rowView.setBackgroundColor(Color.rgb(0xf5,0xf5, 0xf5));
        else
            rowView.setBackgroundColor(Color.WHITE);

        // Negative values mark rows without an icon
        if(type.get(position)>=0)
            reqtype.setImageResource(imgidType[type.get(position)]);
        // A status of 1, for example, shows imgidStatus[1].
        if(itemStatus.get(position)>=0)
            status.setImageResource(imgidStatus[itemStatus.get(position)]);
        txtUserName.setText(itemUser.get(position));
        txtReqInfo.setText(itemInfo.get(position));
        return rowView;
    }

}

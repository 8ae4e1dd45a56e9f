/*
 * Builds the rows of a request list from parallel lists indexed by position: header text, user
 * name, info text and a type number that picks the row icon. The row count comes from itemheader,
 * which is handed to ArrayAdapter, so each of the other lists read in getView must hold at least
 * that many entries.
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

public class RequestManageListAdapter extends ArrayAdapter<String> {

	private final Activity context;
	private final List<String> itemheader;
	private final List<String> itemUser;
	private final List<Integer> itemStatus;
	private final List<String> itemInfo;
	private final List<Integer> type;
	/**
	 * Indexed by the type value: 0 to 3 pick one of these four drawables.
	 */
	Integer[] imgidType={
			R.drawable.ic_requestclocking,
			R.drawable.blue,
			R.drawable.red,
			R.drawable.ic_requestabsence
	};
	Integer[] imgidStatus={
			R.drawable.yellow,
			R.drawable.green,
			R.drawable.red
	};
	 
	public RequestManageListAdapter(Activity context, List<String> itemheader, List<String> itemUser, List<Integer> itemStatus, List<String> itemInfo, List<Integer> type) {
		super(context, R.layout.requeststatuslist, itemheader);
		this.context = context;
		this.itemheader = itemheader;
		this.itemUser = itemUser;
		this.itemStatus = itemStatus;
		this.itemInfo = itemInfo;
		this.type = type;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) { 
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on each call instead of reusing the passed view.
		View rowView = inflater.inflate(R.layout.requeststatuslist, null, true);
		    
		TextView txtTitle = (TextView) rowView.findViewById(R.id.item);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.icontype);
		TextView txtUser = (TextView) rowView.findViewById(R.id.textUserName);
		TextView txtInfo = (TextView) rowView.findViewById(R.id.textInfo);
	
		txtTitle.setText(itemheader.get(position));
		txtTitle.setTextColor(Color.BLACK);
		txtUser.setTextColor(Color.DKGRAY);
		
		// Rows alternate backgrounds: odd positions get a light gray, even ones white.
		if (position % 2 == 1) {
			rowView.setBackgroundColor(Color.rgb(245, 245, 245));
		} else {
			rowView.setBackgroundColor(Color.WHITE);
		}
		
		// Type Icon
		if (type.get(position)>=0) imageView.setImageResource(imgidType[type.get(position)]);
		
		txtUser.setText(itemUser.get(position));
		txtInfo.setText(itemInfo.get(position));

	
	    return rowView;
	}
}

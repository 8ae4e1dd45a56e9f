/*
 * Fills each row of an employee status list with the name at the same position in itemname and an
 * icon picked by the status code at that position, on backgrounds that alternate between white and
 * light grey.
 */
package de.dalvilor.projekt;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class StatusListAdapter extends ArrayAdapter<String>{

	private final Activity context;
	private final List<String> itemname;
	private final List<String> itempersids;
	/**
	 * A status code indexes this array, so codes 0 to 3 pick green, blue, red and yellow in that
	 * order; a code of 4 or more throws ArrayIndexOutOfBoundsException.
	 */
	Integer[] imgid = {R.drawable.green, R.drawable.blue, R.drawable.red, R.drawable.yellow};
	private final List<Integer> status;

	public StatusListAdapter(Activity context, List<String> itemname, List<Integer> status, List<String> itempersids) {
		super(context, R.layout.employeestatuslist, itemname);
		this.context=context;
		this.itemname=itemname;
		this.itempersids=itempersids;
		this.status=status;
	}

	/**
	 * Called when rendering the list
	 * Position is the row id
	 * getView() is called once for each row
	 * @param position = 0,1,2,...
	 */
	@Override
	public View getView(int position,View view,ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on each call; the view passed in is not reused.
		View rowView=inflater.inflate(R.layout.employeestatuslist, null,true);


		// set alternate rows to another color
		if (position % 2 == 1){
			// Odd positions 1, 3, 5 get this opaque light grey (ARGB 0xff alpha); even positions
			// get white.
			rowView.setBackgroundColor(0xfff5f5f5);
		}
		else{
			rowView.setBackgroundColor(Color.WHITE);
		}

		// get the rows views
		TextView tUserName=(TextView) rowView.findViewById(R.id.textUserName);
		ImageView istatus=(ImageView) rowView.findViewById(R.id.iconstatus);
		TextView tUserInfo1=(TextView) rowView.findViewById(R.id.textUserInfo1);
		TextView tUserInfo2=(TextView) rowView.findViewById(R.id.textUserInfo2);
		TextView tAbsColor=(TextView) rowView.findViewById(R.id.abscolor);

		// set default values to the row items
		tUserName.setText(itemname.get(position));
		tUserName.setTextColor(Color.BLACK);
		// The row count comes from itemname, so status needs at least as many entries; a negative
		// code keeps the layout's own icon.
		if(status.get(position) >= 0) {
			istatus.setImageResource(imgid[status.get(position)]);
		}
		tUserInfo1.setText("");
		tUserInfo2.setText("");
		tAbsColor.setText("");

		return rowView;
	};
}

/*
 * Shows the stored messages as table rows, lets the user open a message to mark it read, and
 * deletes one message or all of them after a confirmation dialog. func rebuilds the whole table
 * from DatabaseHandler5 each time it runs. Each row holds a read icon, a date and time label and a
 * delete button as children 0, 1 and 2, and both the row and the button carry the message id as
 * their tag for the click listeners. The field change records whether edit mode is on; delete
 * toggles it, and it decides whether the delete buttons are visible.
 */
package de.dalvilor.projekt.Old;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.dalvilor.projekt.MainActivity;
import de.dalvilor.projekt.R;

import java.util.List;

public class MyCustomListView extends Activity {

	/**
	 * 0 is normal mode, with the delete buttons hidden and the button labelled Bearbeiten; 1 is
	 * edit mode, with the buttons shown and the label Fertig.
	 */
	int change = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mmessages);
		// Starts in normal mode; func calls setContentView again itself.
		func(0);
	}

	/**
	 * Toggles edit mode on the rows already shown without reloading from the database, reaching
	 * each delete button by its fixed place as the third child of its row.
	 */
	public void delete(View v){
		if(change == 0){
			TableLayout table = (TableLayout) this.findViewById(R.id.tableMes);
			for(int i=table.getChildCount(); i>=1; i--) {
				TableRow row = (TableRow) table.getChildAt(i-1);
				ImageButton img = (ImageButton) row.getChildAt(2);
				img.setImageResource(R.drawable.mesdel);
				img.setVisibility(View.VISIBLE);
				img.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
				img.setPadding(10, 30, 0, 0);
				img.setBackgroundColor(Color.TRANSPARENT);
				img.setMaxHeight(30);
				img.setMinimumWidth(30);
			}
			Button done = (Button) this.findViewById(R.id.bearbeiten);
			done.setText("Fertig");
			change = 1;
		} else{
			TableLayout table = (TableLayout) this.findViewById(R.id.tableMes);
			for(int i=table.getChildCount(); i>=1; i--) {
				TableRow row = (TableRow) table.getChildAt(i-1);
				ImageButton img = (ImageButton) row.getChildAt(2);
				img.setVisibility(View.GONE);
			}
			Button done = (Button) this.findViewById(R.id.bearbeiten);
			done.setText("Bearbeiten");
			change = 0;
		}
	}
	/**
	 * The parameter hides the field of the same name, so a rebuild with 1 shows the delete buttons
	 * and the Fertig label but leaves the field unchanged. Calling setContentView first throws
	 * away the previous table, so rows are never added twice.
	 */
	public void func(int change){
		this.setContentView(R.layout.mmessages);
		DatabaseHandler5 db = new DatabaseHandler5(this);
		// The loop bound comes from this count, while the rows come from getAllMessages; when
		// getMessagesCount falls back to 0, no rows are shown.
		int mes = db.getMessagesCount();
		TableLayout table = (TableLayout) this.findViewById(R.id.tableMes);
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		// Rows are built from the last stored message to the first, so the newest comes first.
		// Each row carries its message's own id, which may have gaps after single deletions.
		List<Messages> all = db.getAllMessages();
		for(int i=mes; i>=1; i--) {
			Messages message = all.get(i-1);
			TableRow row = new TableRow(MyCustomListView.this);
			row.setBackgroundResource(R.drawable.btn_1);
			ImageView img =  new ImageView(MyCustomListView.this);
			// A read value of 0 shows the unread icon; any other value shows the read icon.
			if(message.getRead()==0)
				img.setBackgroundResource(R.drawable.notread);
			else
				img.setBackgroundResource(R.drawable.read);
			img.setAdjustViewBounds(true);
			img.setPadding(0, 40, 0, 70);
			TextView cell = new TextView(MyCustomListView.this);
			cell.setLayoutParams(params);
			cell.setText(message.getDate() +" "+message.getTime());
			cell.setPadding(40, 32, 20, 40);
			cell.setTextSize(21);
			ImageButton button = new ImageButton(this);
			button.setImageResource(R.drawable.mesdel);
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setMaxHeight(30);
			button.setMinimumWidth(30);
			if(change == 0) button.setVisibility(View.GONE);
			else{
				button.setVisibility(View.VISIBLE);
				Button done = (Button) this.findViewById(R.id.bearbeiten);
				done.setText("Fertig");
			}
			// The tag carries the message id that deleteListener reads back on click.
			button.setTag(message.getID());
			button.setOnClickListener(deleteListener);
			row.addView(img);
			row.addView(cell);
			row.addView(button);
			// The row tag is the message id that readListener parses when the row is clicked.
			row.setTag(message.getID());
			row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 16f));
			row.setId(message.getID());
			row.setOnClickListener(readListener);
			TableLayout.LayoutParams overParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
			table.addView(row, overParams);
		}
	}
	/**
	 * Handles a click on a whole row. The row's tag gives the message id, the first child's icon
	 * switches to read at once, the database row is updated, and the message text is fetched again
	 * by id for the dialog.
	 */
	private View.OnClickListener readListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = Integer.parseInt(v.getTag().toString());
			DatabaseHandler5 db = new DatabaseHandler5(MyCustomListView.this);
			TableRow row = (TableRow) v;
			ImageView img = (ImageView) row.getChildAt(0);
			img.setBackgroundResource(R.drawable.read);
			ContentValues values = new ContentValues();
			values.put("read", "1");
			db.editMes(values, id);
			MainActivity.messageDialog(MyCustomListView.this, "Nachricht:", db.messages(id).getMes());
		}
	};
	public void backTo(View v){
		this.finish();
	}
	// Bottom Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.messmenu, menu);
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	// Only item1 is handled, and the method returns true for every item, so no selection goes
    	// on to the default handling.
    	if(item.getItemId()==R.id.item1){
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyCustomListView.this);
			alertDialogBuilder.setTitle("L\ufffdschen");
			alertDialogBuilder
				.setMessage("M\ufffdchten Sie alle Nachrichten l\ufffdschen?")
				.setPositiveButton("L\ufffdschen",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						DatabaseHandler5 db = new DatabaseHandler5(MyCustomListView.this);
						// Deletes every stored message by its own id, the same rows func
						// displays.
						List<Messages> all = db.getAllMessages();
						// i starts at the row count and indexes the list from the end; each delete
						// uses the message's own id, so gaps between ids do not matter.
						int i = db.getMessagesCount();
						while(i>=1){
							db.deleteMessages(all.get(i-1).getID());
							i--;
							System.out.println("MESDEL...");
						}
						// Restarting the activity with its own intent makes onCreate build the
						// table again, now empty.
						MyCustomListView.this.finish(); //Schließt die Activity
            			startActivity(MyCustomListView.this.getIntent()); //Startet die Activity neu
						}
				  })
					.setNegativeButton("Abbruch",new DialogInterface.OnClickListener() {
						// Cancelling only closes the dialog, which AlertDialog does itself for its
						// buttons.
						public void onClick(DialogInterface dialog,int id) {
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
    	}
		return true;
	}
    /**
     * Handles a click on a delete button. The button's tag gives the message id, and the
     * confirmation text loads that message twice, once for its date and once for its time.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
  		
  		@Override
  		public void onClick(View v) {
			final DatabaseHandler5 db = new DatabaseHandler5(MyCustomListView.this);
			final int z = Integer.parseInt(v.getTag().toString());
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyCustomListView.this);
			alertDialogBuilder.setTitle("L\u00f6schen");
			alertDialogBuilder
				.setMessage("M\u00f6chten Sie die Nachricht vom "+db.messages(z).getDate()+" um "+db.messages(z).getTime()+" l\u00f6schen?")
				.setPositiveButton("L\u00f6schen",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						db.deleteMessages(z);
						System.out.println("MESDELX...");
						// The rebuild keeps edit mode, since a delete button can only be clicked
						// while the buttons are visible.
						func(1);
						}
				  })
					.setNegativeButton("Abbruch",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
  		}  		
  	};
	/**
	 * Android calls this only for changes the activity declares it handles itself; restarting with
	 * its own intent makes onCreate build the table again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    setContentView(R.layout.mmessages);
	    finish();
	    startActivity(getIntent());
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Sets the shared MainActivity.MainIsOpen flag back to true when this screen is destroyed.
		MainActivity.MainIsOpen = true;
	}
}

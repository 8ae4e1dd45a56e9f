package de.dalvilor.projekt.Old;

/**
 * Row model for the Messages table: id, text, read flag, date and time.
 */
public class Messages {
	
	//private variables
	int _id;
	String _mes;
	int _read;
	String _date;
	String _time;
	
	// Empty constructor
	public Messages(){
	
	}
	
	// constructor
	public Messages(int id, int read, String mes, String date, String time){
		this._id = id;
		this._mes = mes;
		this._read = read;
		this._date = date;
		this._time = time;
	}
	
	// constructor
	public Messages(int read, String mes, String date, String time){
		this._mes = mes;
		this._read = read;
		this._date = date;
		this._time = time;
	}
	// getting ID
	public int getID(){
		return this._id;
	}
	
	// setting id
	public void setID(int id){
		this._id = id;
	}
	
	// getting message
	public String getMes(){
		return this._mes;
	}
	
	// setting message
	public void setMes(String name){
		this._mes = name;
	}
	
		// getting read flag
		public int getRead(){

			return this._read;
		}
		// setting read flag
		public void setRead(int read){
			this._read = read;
		}
	
	// getting date
	public String getDate(){
		return this._date;
	}
	
	// setting date
	public void setDate(String date){
		this._date = date;
	}
	
	// getting time
	public String getTime(){
		return this._time;
	}
	
	// setting time
	public void setTime(String time){
		this._time = time;
	}
}

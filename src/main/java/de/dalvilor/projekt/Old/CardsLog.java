package de.dalvilor.projekt.Old;

/**
 * Row model for a card log entry with id, user, name, date and time, all kept as plain strings
 * except the id.
 */
public class CardsLog {
	
	//private variables
	int _id;
	String _user;
	String _name;
	String _date;
	String _time;
	
	// Empty constructor
	public CardsLog(){
	
	}
	
	// constructor
	public CardsLog(int id, String user, String name, String date, String time){
		this._id = id;
		this._user = user;
		this._name = name;
		this._date = date;
		this._time = time;
	}
	
	// constructor
	public CardsLog(String user, String name, String date, String time){
		this._user = user;
		this._name = name;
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
	
	// getting user
	public String getUser(){
		return this._user;
	}
	
	// setting user
	public void setUser(String user){
		this._user = user;
	}
	
		// getting name
		public String getName(){

			return this._name;
		}
		// setting name
		public void setName(String name){
			this._name = name;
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

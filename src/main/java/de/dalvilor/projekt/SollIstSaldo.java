/*
 * Holds one record of five fields: an int id and four strings for date, ident, name and value,
 * with a getter and setter for each. Nothing is checked or converted; the value stays text.
 */
package de.dalvilor.projekt;

public class SollIstSaldo {
	
	int _id;
	String _datum;
	String _ident;
	String _name;
	String _value;
	
	
	
	public SollIstSaldo(){
				
	}
	    
	public SollIstSaldo(int id, String datum, String ident, String name, String value){
		this._id = id;
		this._datum = datum;
		this._ident = ident;
		this._name = name;
		this._value = value;
	}
	    
	/**
	 * _id is not set here and stays 0 until setID is called.
	 */
	public SollIstSaldo(String datum, String ident, String name, String value){
		this._datum = datum;
		this._ident = ident;
		this._name = name;
		this._value = value;
	}
	    
	public int getID(){
		return this._id;
	}
	    
	public void setID(int id){
		this._id = id;
	}
	    
	public String getDatum(){
		return this._datum;
	}
	    
	public void setDatum(String datum){
		this._datum = datum;
	}
	    
	public String getIdent(){
		return this._ident;
	}
	    
	public void setIdent(String ident){
		this._ident = ident;
	}
	
	public String getName(){
		return this._name;
	}
	    
	public void setName(String name){
		this._name = name;
	}
	
	public String getValue(){
		return this._value;
	}
	    
	public void setValue(String value){
		this._value = value;
	}

	    
	    
		    
}

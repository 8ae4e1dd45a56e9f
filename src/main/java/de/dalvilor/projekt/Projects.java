/*
 * Holds one project record: an integer key, a name, a number and four free text fields, each read
 * and written through its own getter and setter.
 */
package de.dalvilor.projekt;

public class Projects{
	int _id;
	String _name;
	String _number;
	String _feld1;
	String _feld2;
	String _feld3;
	String _feld4;
	/**
	 * Leaves every text field null and the key at 0, so the fields are filled through the setters.
	 */
	public Projects(){
		}
	/**
	 * Sets all seven fields, including the key.
	 */
	public Projects(int keyId, String name, String number, String feld1, String feld2, String feld3, String feld4){
		this._id = keyId;
		this._name = name;
		this._number = number;
		this._feld1 = feld1;
		this._feld2 = feld2;
		this._feld3 = feld3;
		this._feld4 = feld4;
	}
	
	/**
	 * Sets every field but the key, which stays 0 until setID is called.
	 */
	public Projects(String name, String number, String feld1, String feld2, String feld3, String feld4)
	{
		this._name = name;
		this._number = number;
		this._feld1 = feld1;
		this._feld2 = feld2;
		this._feld3 = feld3;
		this._feld4 = feld4;
	}
	public int getID()
	{
		return this._id;
	}
	public void setID(int id)
	{
		this._id = id;
	}
	public String getName()
	{
		return this._name;
	}
	public void setName(String name)
	{
		this._name = name;
	}
	public String getNumber()
	{
		return this._number;
	}
	public void setNumber(String number)
	{
		this._number = number;
	}
	public String getFeld1()
	{
		return this._feld1;
	}
	public void setFeld1(String feld1)
	{
		this._feld1 = feld1;
	}
	public String getFeld2()
	{
		return this._feld2;
	}
	public void setFeld2(String feld2)
	{
		this._feld2 = feld2;
	}
	public String getFeld3()
	{
		return this._feld3;
	}
	public void setFeld3(String feld3)
	{
		this._feld3 = feld3;
	}
	public String getFeld4()
	{
		return this._feld4;
	}
	public void setFeld4(String feld4)
	{
		this._feld4 = feld4;
	}
}

package de.dalvilor.projekt.Old;

/**
 * Row model for a registered NFC card: the holder's name and the card's decimal UID.
 */
public class Cards {

	String _name;
	String _uid;

	public Cards(String name, String uid){
		this._name = name;
		this._uid = uid;
	}

	// getting name
	public String getName(){
		return this._name;
	}

	// getting UID
	public String getUID(){
		return this._uid;
	}
}

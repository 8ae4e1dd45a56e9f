/*
 * Holds one project record: id, name, number and a timestamp kept as text. The three-argument
 * constructor leaves _id at its default 0, and plain getters and setters expose each field.
 */
package de.dalvilor.projekt;

public class NCProjects {

    int _id;
    String _name;
    String _number;
    /**
     * Kept as a String, so no format is enforced here.
     */
    String _timestamp;

    // Empty constructor
    public NCProjects(){

    }
    // constructor
    public NCProjects(int id, String name, String number, String timestamp){
        this._id = id;
        this._name = name;
        this._number = number;
        this._timestamp = timestamp;
    }

    // constructor
    public NCProjects(String name, String number, String timestamp){
        this._name = name;
        this._number = number;
        this._timestamp = timestamp;
    }

    // getting ID
    public int getID(){
        return this._id;
    }

    // setting id
    public void setID(int id){
        this._id = id;
    }

    // getting name
    public String getName(){
        return this._name;
    }

    // setting name
    public void setName(String name){
        this._name = name;
    }

    // getting number
    public String getNumber(){
        return this._number;
    }

    // setting number
    public void setNumber(String number){
        this._number = number;
    }

    // getting timestamp
    public String getTimestamp(){
        return this._timestamp;
    }

    // setting timestamp
    public void setTimestamp(String timestamp){
        this._timestamp = timestamp;
    }
}

/*
 * Holds one stored clocking: id, a per-day stamp, user name, date, time, online flag, project,
 * function code and coordinates as text. LogDownload fills it from the server reply and passes it
 * to DatabaseHandler.addLogs. The second constructor leaves _id at 0.
 */
package de.dalvilor.projekt;

public class Logs {

    /**
     * Package-private fields, so code in this package can read them without the getters.
     */
    int _id;
    /**
     * LogDownload puts the clocking's index within its day here, not a clock time.
     */
    long _stamp;
    String _name;
    String _projekt;
    String _func;
    String _date;
    String _time;
    /**
     * Coordinates are kept as text; LogDownload stores "0" when the reply leaves them empty.
     */
    String _longitude;
    String _latitude;
    /**
     * A boxed Boolean, so it can be null when set through the empty constructor or setOnline.
     */
    Boolean _online;

    // Empty constructor
    public Logs() {}

    // constructor
    public Logs(int id, long stamp, String name, String date, String time, Boolean online, String projekt, String longitude, String latitude, String func) {
        this._id = id;
        this._stamp = stamp;
        this._name = name;
        this._date = date;
        this._time = time;
        this._online = online;
        this._projekt = projekt;
        this._func = func;
        this._longitude = longitude;
        this._latitude = latitude;
    }

    // constructor
    public Logs(long stamp, String name, String date, String time, Boolean online, String projekt, String longitude, String latitude, String func) {
        this._stamp = stamp;
        this._name = name;
        this._date = date;
        this._time = time;
        this._online = online;
        this._projekt = projekt;
        this._func = func;
        this._longitude = longitude;
        this._latitude = latitude;
    }

    // getting ID
    public int getID() {
        return this._id;
    }

    // setting id
    public void setID(int id) {
        this._id = id;
    }

    // getting time stamp
    public long getStamp() {
        return this._stamp;
    }

    // setting time stamp
    public void setStamp(long stamp) {
        this._stamp = stamp;
    }

    // getting name
    public String getName() {
        return this._name;
    }

    // setting name
    public void setName(String name) {
        this._name = name;
    }

    // getting longitude
    public String getLongitude() {
        return this._longitude;
    }

    // setting longitude
    public void setLongitude(String longitude) {
        this._longitude = longitude;
    }

    // getting latitude
    public String getLatitude() {
        return this._latitude;
    }

    // setting latitude
    public void setLatitude(String latitude) {
        this._latitude = latitude;
    }

    // getting date
    public String getDate() {
        return this._date;
    }

    // setting date
    public void setDate(String date) {
        this._date = date;
    }

    // getting time
    public String getTime() {
        return this._time;
    }

    // setting time
    public void setTime(String time) {
        this._time = time;
    }

    // getting online
    public Boolean getOnline() {
        return this._online;
    }

    // setting online
    public void setOnline(Boolean online) {
        this._online = online;
    }

    // getting projekt
    public String getProjekt() {
        return this._projekt;
    }

    // setting projekt
    public void setProjekt(String projekt) {
        this._projekt = projekt;
    }

    // getting func
    public String getFunc() {
        return this._func;
    }

    // setting func
    public void setFunc(String func) {
        this._func = func;
    }
}

/*
 * Holds one function entry as plain data: an id, a list position, a numeric code, a name, a short
 * form and a colour string, each read and written through its own getter and setter.
 */
package de.dalvilor.projekt;

public class Function {
    int _id;
    int _position;
    String _name;
    int _code;
    String _shortN;
    String _color;

    public Function(){
    }
    public Function(int id, int pos,int code,String name,String shortN,String color){
        this._id = id;
        this._position = pos;
        this._name = name;
        this._code =code;
        this._shortN=shortN;
        this._color=color;
    }

    /**
     * Leaves the id at 0, so entries built here carry no id until setID is called.
     */
    public Function(int pos,int code, String name,String shortN, String color){
        this._position = pos;
        this._name = name;
        this._code =code;
        this._shortN=shortN;
        this._color=color;
    }

    public int getID(){
        return this._id;
    }

    public void setID(int id){
        this._id = id;
    }

    public int getpos(){
        return this._position;
    }

    public void setpos(int pos){
        this._position = pos;
    }

    public String getName(){
        return this._name;
    }

    public void setName(String name){
        this._name = name;
    }

    public int getCode(){
        return this._code;
    }

    public void setCode(int code){
        this._code = code;
    }

    public String getColor(){
        return this._color;
    }

    public void setColor(String color){
        this._color = color;
    }

    public String get_shortN() {
        return _shortN;
    }

    public void set_shortN(String _shortN) {
        this._shortN = _shortN;
    }
}

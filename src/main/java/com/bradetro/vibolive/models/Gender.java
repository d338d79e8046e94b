/*
 * Mutable holder that pairs a name string with an int. setData sets both at once, and until
 * something sets them the fields hold null and 0.
 */
package com.bradetro.vibolive.models;

public class Gender {
    String g_name ;
    int g_icon ;

    public Gender(){

    }

    public void setData(String name ,int logo){
        g_name = name;
        g_icon = logo ;
    }

    public String getName(){
        return g_name ;
    }
    public void setName(String name) {this.g_name = name;}

    public int getLogo(){
        return g_icon ;
    }
    public void setLogo(int logo){
        g_icon = logo ;
    }
}

/*
 * Plain category record; the constructor resets every field to the same empty, zero and false
 * defaults its declarations already give.
 */
package com.bradetro.vibolive.models;

public class category {


    public  String


            cid = "",
            cn = "",
              cpic = "";
    public  int  cindex = 0;
    public  boolean  cisdef = false;
   public  String cat_tag = "";
   public  String cat_desc = "";
   public  String cat_section = "";


    public category () {
        cid = "";
        cn = "";
        cpic = "";
        cindex = 0;
        cisdef = false;
        cat_tag = "";
        cat_desc = "";
        cat_section = "";


    }
}

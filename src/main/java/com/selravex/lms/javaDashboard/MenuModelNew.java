/*
 * Holds one row of the expandable quiz menu: a category header when isGroup is true, otherwise a
 * quiz entry whose stQuizStatus carries that quiz's status text.
 */
package com.selravex.lms.javaDashboard;

public class MenuModelNew {


    public String menuName;
    public String url;
    public String menuId;
    public boolean hasChildren;
    public boolean isGroup;
    public String stQuizStatus = "";


    public MenuModelNew(String menuName, String menuId, boolean isGroup, boolean hasChildren,
                        String stQuizStatus){
        this.menuName = menuName;
        this.url = url;
        this.menuId = menuId;
        this.isGroup = isGroup;
        this.hasChildren = hasChildren;
        this.stQuizStatus = stQuizStatus;

    }

}

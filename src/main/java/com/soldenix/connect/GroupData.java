/*
 * Collects group ids and names into two parallel lists; each set call appends, so the values stay
 * in the order they arrive.
 */
package com.soldenix.connect;

import java.util.ArrayList;

public class GroupData {
    private final ArrayList<String> id = new ArrayList<>();
    private final ArrayList<String> name = new ArrayList<>();

    //getters
    public ArrayList<String> getId() { return id; }

    //setters
    public void setId(String value) {
        id.add(value);
    }

    //getters
    public ArrayList<String> getName() {
        return name;
    }

    //setters
    public void setName(String groupName) {
        name.add(groupName);
    }
}

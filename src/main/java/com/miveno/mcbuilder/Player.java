/*
 * Holds a player location that starts at the origin; the setter stores the given object itself.
 */
package com.miveno.mcbuilder;

public class Player {
    private Vector3f location = new Vector3f(0,0,0);

    public void setLocation(Vector3f Location) {
        this.location = Location;
    }

    public Vector3f getLocation() {
        return location;
    }
}

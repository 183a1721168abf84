/*
 * A mutable holder of three public float coordinates, with no behaviour of its own.
 */
package com.miveno.mcbuilder;

public class Vector3f {
    public float x, y, z;

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}

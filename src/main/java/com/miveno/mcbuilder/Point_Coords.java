/*
 * Holds three integer coordinates, zero by default; the constructor takes them in x, z, y order.
 */
package com.miveno.mcbuilder;

public class Point_Coords {
        int xx;
        int zz;
        int yy;
        Point_Coords(){
                xx=0;
                zz=0;
                yy=0;
        }
        Point_Coords(int x, int z, int y){
                xx=x;
                zz=z;
                yy=y;
        }
}

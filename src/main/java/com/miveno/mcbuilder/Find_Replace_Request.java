/*
 * Carries the parameters of one find-and-replace job: a chunk's coordinates, the block id to find
 * and the one to put in its place, a vertical range and a radius. The constructor only stores its
 * arguments.
 */
package com.miveno.mcbuilder;

public class Find_Replace_Request {
    //CHUNK
    int chunk_coord_x, chunk_coord_z;

    Integer find_id, replace_id;
    int y_start, y_end;
    int radius;


    Find_Replace_Request(int chunk_coord_x, int chunk_coord_z,
                         Integer find_id, Integer replace_id,
                         int y_start, int y_end,
                         int radius
                        ) {

        this.chunk_coord_x = chunk_coord_x;
        this.chunk_coord_z = chunk_coord_z;

        this.find_id = find_id;
        this.replace_id = replace_id;
        this.y_start = y_start;
        this.y_end = y_end;
        this.radius = radius;
    }
}

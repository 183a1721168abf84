/*
 * Holds the parameters of one cube fill: the chunk's coordinates, start and end bounds on each of
 * the three axes, and the block id to place. The constructor only copies its arguments into
 * package-visible fields and checks none of them.
 */
package com.miveno.mcbuilder;

public class Fill_Chunk_Request {
    //CHUNK
    int chunk_coord_x, chunk_coord_z;

    //CUBE COORDINATES
    int x_start, x_end;
    int y_start, y_end;
    int z_start, z_end;

    //BLOCK TYPE
    Integer block_id;


    //FILL CUBE TYPE
    Fill_Chunk_Request(int chunk_coord_x, int chunk_coord_z, int x_start, int x_end,
                                 int y_start, int y_end, int z_start, int z_end,
                                 Integer block_id) {

        this.chunk_coord_x = chunk_coord_x;
        this.chunk_coord_z = chunk_coord_z;

        this.x_start = x_start;
        this.x_end = x_end;
        this.y_start = y_start;
        this.y_end = y_end;
        this.z_start = z_start;
        this.z_end = z_end;

        this.block_id = block_id;

    }
}

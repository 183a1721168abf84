/*
 * Turns a grid of one-byte ids into an array of opaque ARGB colours, one pixel per id, for a 112
 * by 112 image. generate reads the first 112*112 = 12544 entries of the input in index order and
 * writes each colour to the same index of a new array, so the output keeps whatever row layout the
 * caller used. Ids with no listed colour fall back to a grey and are logged to standard output, so
 * an unknown id never stops the loop. The class holds no state, so calls are independent of each
 * other.
 */
package com.miveno.mcbuilder;

import android.graphics.Color;

public class Map_Generator{

    // Maps each block id of a 112x112 map to its display colour
    int[] generate(byte[] map_tab){
        // The size is fixed at 112*112 rather than taken from map_tab, so the loop bound and the
        // output length are always 12544 whatever the input length.
        int pix[] = new int[112 * 112];

        // Each index gets exactly one colour, because every case group ends in break and the
        // default takes every remaining byte value, so no entry of pix is left at its initial 0
        // (fully transparent black).
        for (int i = 0; i < pix.length; i++)
            switch (map_tab[i]) {
                case 0:
                    // Color.rgb packs alpha 255 with the three channels, so this gives 0xFF6675EF:
                    // 102 is 0x66, 117 is 0x75 and 239 is 0xEF.
                    pix[i] = Color.rgb(102, 117, 239);
                    break;
                case 1:
                    pix[i] = Color.rgb(59, 59, 60);
                    break;
                case 2:
                    pix[i] = Color.rgb(60, 90, 38);
                    break;
                case 3:
                    pix[i] = Color.rgb(69, 49, 36);
                    break;
                case 4:
                    pix[i] = Color.rgb(61, 61, 62);
                    break;
                case 6:
                    pix[i] = Color.rgb(61, 61, 62);
                    break;
                case 7:
                    pix[i] = Color.rgb(43, 44, 44);
                    break;
                // Ids 8 and 9 get the same colour, as do several other pairs further down (for
                // example 10 and 11, or 43 and 44), so the image alone cannot tell these ids
                // apart.
                case 8:
                    pix[i] = Color.rgb(20, 47, 129);
                    break;
                case 9:
                    pix[i] = Color.rgb(20, 47, 129);
                    break;
                case 10:
                    pix[i] = Color.rgb(128, 46, 1);
                    break;
                case 11:
                    pix[i] = Color.rgb(128, 46, 1);
                    break;
                case 12:
                    pix[i] = Color.rgb(110, 107, 82);
                    break;
                case 13:
                    pix[i] = Color.rgb(70, 64, 65);
                    break;
                case 14:
                    pix[i] = Color.rgb(73, 72, 65);
                    break;
                case 15:
                    pix[i] = Color.rgb(70, 67, 66);
                    break;
                // Ids 1, 16 and 67 use (59, 59, 60), the same grey as the default branch, so in
                // the image they look like an unknown id; only the log line separates them.
                case 16:
                    pix[i] = Color.rgb(59, 59, 60);
                    break;
                case 17:
                    pix[i] = Color.rgb(52, 43, 27);
                    break;
                case 18:
                    pix[i] = Color.rgb(38, 67, 35);
                    break;
                case 19:
                    pix[i] = Color.rgb(98, 99, 30);
                    break;
                case 20:
                    pix[i] = Color.rgb(122, 133, 237);
                    break;

                case 21:
                    pix[i] = Color.rgb(14, 37, 83);
                    break;
                case 22:
                    pix[i] = Color.rgb(19, 39, 110);
                    break;
                case 24:
                    pix[i] = Color.rgb(110, 107, 82);
                    break;
                case 25:
                    pix[i] = Color.rgb(58, 46, 30);

                    break;

                case 26:
                    pix[i] = Color.rgb(128, 2, 2);
                    break;

                // Stacked case labels share one assignment: both 27 and 126 become (61, 27, 16),
                // and the same pattern groups other ids below.
                case 27:
                case 126:
                    pix[i] = Color.rgb(61, 27, 16);
                    break;

                case 28:
                    pix[i] = Color.rgb(101, 96, 96);

                    break;
                case 30:
                    pix[i] = Color.rgb(129, 130, 130);
                    break;
                case 31:
                    pix[i] = Color.rgb(53, 79, 28);
                    break;


                case 32:
                    pix[i] = Color.rgb(75, 51, 22);
                    break;

                case 35:
                    pix[i] = Color.rgb(112, 113, 113);
                    break;

                case 37:
                    pix[i] = Color.rgb(128, 129, 2);
                    break;
                case 38:
                    pix[i] = Color.rgb(128, 2, 2);
                    break;
                case 39:
                case 99:
                    pix[i] = Color.rgb(74, 56, 44);
                    break;
                case 40:
                case 100:
                    pix[i] = Color.rgb(114, 11, 11);
                    break;

                case 41:
                    pix[i] = Color.rgb(117, 84, 24);
                    break;
                case 42:
                    pix[i] = Color.rgb(97, 97, 98);
                    break;
                case 43:
                    pix[i] = Color.rgb(101, 102, 102);
                    break;
                case 44:
                    pix[i] = Color.rgb(101, 102, 102);
                    break;
                case 45:
                case 108:
                    pix[i] = Color.rgb(87, 45, 33);
                    break;


                case 46:
                    pix[i] = Color.rgb(82, 44, 35);
                    break;
                case 47:
                    pix[i] = Color.rgb(96, 78, 51);
                    break;
                case 48:
                    pix[i] = Color.rgb(59, 86, 60);
                    break;
                case 49:
                case 122:
                    pix[i] = Color.rgb(14, 7, 23);
                    break;
                case 50:
                    pix[i] = Color.rgb(252, 252, 149);
                    break;
                case 51:
                    pix[i] = Color.rgb(129, 87, 17);
                    break;
                case 52:
                    pix[i] = Color.rgb(14, 7, 23);
                    break;
                case 53:
                    pix[i] = Color.rgb(80, 66, 42);
                    break;
                case 54:
                    pix[i] = Color.rgb(102, 62, 21);
                    break;
                case 55:
                    pix[i] = Color.rgb(123, 26, 27);
                    break;
                case 56:
                    pix[i] = Color.rgb(66, 72, 74);
                    break;
                case 57:
                    pix[i] = Color.rgb(23, 85, 79);
                    break;
                case 58:
                    pix[i] = Color.rgb(58, 46, 30);
                    break;
                case 59:
                    pix[i] = Color.rgb(74, 98, 2);
                    break;
                case 60:
                    pix[i] = Color.rgb(49, 30, 17);
                    break;
                case 61:
                case 62:
                    pix[i] = Color.rgb(49, 49, 50);
                    break;
                case 63:
                    pix[i] = Color.rgb(57, 47, 29);
                    break;
                case 64:
                    pix[i] = Color.rgb(69, 56, 35);
                    break;
                case 65:
                    pix[i] = Color.rgb(69, 56, 35);
                    break;
                case 66:
                    pix[i] = Color.rgb(76, 68, 53);
                    break;
                case 67:
                    pix[i] = Color.rgb(59, 59, 60);
                    break;
                case 68:
                    pix[i] = Color.rgb(69, 56, 35);
                    break;
                case 69:
                    pix[i] = Color.rgb(63, 50, 33);
                    break;
                case 70:
                    pix[i] = Color.rgb(61, 61, 62);
                    break;
                case 71:
                    pix[i] = Color.rgb(96, 97, 97);
                    break;
                case 72:
                    pix[i] = Color.rgb(80, 65, 41);
                    break;
                case 73:
                case 74:
                    pix[i] = Color.rgb(67, 55, 56);
                    break;
                case 75:
                case 76:
                    pix[i] = Color.rgb(104, 0, 0);
                    break;
                case 77:
                    pix[i] = Color.rgb(61, 61, 61);
                    break;
                case 78:
                    pix[i] = Color.rgb(128, 129, 129);
                    break;
                case 79:
                    pix[i] = Color.rgb(43, 58, 84);
                    break;
                case 80:
                    pix[i] = Color.rgb(126, 127, 127);
                    break;
                case 81:
                    pix[i] = Color.rgb(13, 61, 14);
                    break;
                case 82:
                    pix[i] = Color.rgb(77, 80, 87);
                    break;
                case 83:
                    pix[i] = Color.rgb(74, 98, 2);
                    break;

                case 85:
                    pix[i] = Color.rgb(80, 65, 41);
                    break;
                case 86:
                case 91:
                    pix[i] = Color.rgb(115, 74, 16);
                    break;
                case 87:
                    pix[i] = Color.rgb(53, 6, 6);

                    break;
                case 88:
                    pix[i] = Color.rgb(54, 43, 36);
                    break;
                case 89:
                    pix[i] = Color.rgb(126, 108, 81);
                    break;
                case 90:
                    pix[i] = Color.rgb(14, 7, 23);
                    break;
                case 92:
                    pix[i] = Color.rgb(118, 118, 119);

                    break;
                // These four ids map to (61, 61, 62), the colour that ids 4, 6 and 70 also use.
                case 95:
                case 97:
                case 98:
                case 109:
                    pix[i] = Color.rgb(61, 61, 62);
                    break;
                case 96:
                    pix[i] = Color.rgb(72, 54, 27);
                    break;
                case 101:
                    pix[i] = Color.rgb(39, 39, 41);
                    break;
                case 102:
                    pix[i] = Color.rgb(128, 129, 129);
                    break;
                case 103:
                    pix[i] = Color.rgb(97, 94, 22);
                    break;
                case 104:
                case 105:
                    pix[i] = Color.rgb(96, 94, 22);
                    break;
                case 106:
                    pix[i] = Color.rgb(59, 89, 37);
                    break;
                case 107:
                    pix[i] = Color.rgb(80, 65, 41);
                    break;
                case 110:
                    pix[i] = Color.rgb(72, 59, 62);
                    break;
                case 111:
                    pix[i] = Color.rgb(60, 90, 38);
                    break;
                case 112:
                case 113:
                case 114:
                    pix[i] = Color.rgb(28, 14, 17);
                    break;
                case 115:
                    pix[i] = Color.rgb(57, 6, 16);
                    break;
                case 116:
                    pix[i] = Color.rgb(45, 13, 13);
                    break;
                case 117:
                    pix[i] = Color.rgb(95, 83, 43);
                    break;
                case 118:
                    pix[i] = Color.rgb(40, 40, 41);
                    break;
                case 119:
                    pix[i] = Color.rgb(95, 83, 43);
                    break;
                case 120:
                    pix[i] = Color.rgb(14, 7, 23);
                    break;

                case 121:
                    pix[i] = Color.rgb(119, 126, 94);
                    break;
                case 123:
                case 124:
                    pix[i] = Color.rgb(80, 53, 29);
                    break;
                // The cast is needed because 0x9E is 158, outside the byte range, so an uncast 158
                // cannot be a label in a byte switch; (byte) 0x9E is -98, which is the value this
                // id has in map_tab. It shares its colour with ids 5 and 53.
                case (byte) 0x9E:
                case 5:
                    pix[i] = Color.rgb(80, 66, 42);
                    break;



                // Any byte not listed lands here, including every negative value other than -98
                // and unlisted ids such as 23 or 29. The pixel gets a neutral grey so the image
                // still has a value at every index.
                default:
                    pix[i] = Color.rgb(59, 59, 60);
                    // One line is printed per unknown pixel, not per distinct id, so a map filled
                    // with a single unknown id prints 12544 lines. The printed value is the signed
                    // byte, for example -100 rather than 156.
                    System.out.println("ID ERR: " + map_tab[i]);
                    break;
            }
        // pix holds exactly 12544 opaque colours, matching map_tab index for index.
        return pix;
    }
}

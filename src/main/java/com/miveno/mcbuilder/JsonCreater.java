/*
 * Builds a JSON document in which each building's "size" is taken from its schematic. It reads
 * document.json from assets and walks the arrays "pack_0" to "pack_(packs-1)". For each entry it
 * opens the gzip-compressed NBT file "plan_i_j.schematic" from assets and copies its Width, Height
 * and Length tags into the entry's "size" array. It then writes the whole object to
 * games/output.json on external storage. create returns true whether or not this succeeds.
 */
package com.miveno.mcbuilder;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.jnbt.CompoundTag;
import org.jnbt.NBTInputStream;
import org.jnbt.ShortTag;
import org.jnbt.Tag;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class JsonCreater {

    private Context mContext;

    public JsonCreater(Context context) {
        mContext = context;
    }

    public boolean create(int packs) {
        try {
            JSONObject obj = new JSONObject(loadJSONFromAssets());

            // packs is a count, so create(11) handles "pack_0" through "pack_10".
            for (int i = 0; i < packs; i++) {
                try {
                    JSONArray jArray = obj.getJSONArray("pack_" + i);
                    for (int j = 0; j < jArray.length(); j++) {

                        // These two entries keep the size values they already have in
                        // document.json.
                        if ((i==2&&j==37) || (i==9&&j==12)){
                            System.out.println("SKIPPED: "+i+"_"+j);
                            continue;
                        }
                        JSONObject jBuildings = jArray.getJSONObject(j);
                        JSONArray size_arr = jBuildings.getJSONArray("size");
                        String schematic = "plan_" + i + "_" + j +".schematic";
                        AssetManager assetManager = mContext.getAssets();
                        InputStream inputStream = assetManager.open(schematic);


                        // Schematic files are gzip-compressed NBT, so the asset stream is unzipped
                        // before the root compound tag is read.
                        NBTInputStream nbt = new NBTInputStream(new GZIPInputStream(inputStream));
                        CompoundTag schematic_tag = (CompoundTag) nbt.readTag();
                        Map<String, Tag> tagCollection = schematic_tag.getValue();


                        short width = ((ShortTag) getChildTag(tagCollection, "Width", ShortTag.class)).getValue();
                        short height = ((ShortTag) getChildTag(tagCollection, "Height", ShortTag.class)).getValue();
                        short length = ((ShortTag) getChildTag(tagCollection, "Length", ShortTag.class)).getValue();

                        // The order is length, width, height, so a schematic with Width 5, Height
                        // 7 and Length 9 gives [9, 5, 7].
                        size_arr.put(0, length);
                        size_arr.put(1, width);
                        size_arr.put(2, height);

                        nbt.close();
                        inputStream.close();

                        System.out.println("RDY: "+i+"_"+j);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("ADDED!: " + i);
            }
            System.out.println("ADDED!: LAST");
            mCreateAndSaveFile(obj.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    public void mCreateAndSaveFile(String mJsonResponse) {
        try {
            // The games folder must already exist on external storage; if it does not, the
            // IOException is printed and nothing is saved.
            FileWriter file = new FileWriter(Environment.getExternalStorageDirectory().toString() + "/games/output.json");
            file.write(mJsonResponse);
            file.flush();
            file.close();
            System.out.println("FILE: SAVED");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String loadJSONFromAssets() {
        String json = null;
        try {

            InputStream is = mContext.getAssets().open("document.json");

            // available is taken as the full asset length, and the whole buffer is filled with one
            // read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * expected is not used: the lookup is by key only, and the caller's cast to ShortTag decides
     * the type.
     */
    private static Tag getChildTag(Map<String, Tag> items, String key,
                                   Class<? extends Tag> expected) {
        return items.get(key);
    }
}

/*
 * Holds one building's catalogue data (name, id, favourite flag, priority and size) plus two image
 * URLs built from its pack and position numbers. The constructor sets the URLs; the remaining
 * fields come from the setters, or from JSON that Draw2D reads with Gson.
 */
package com.miveno.mcbuilder;

//bulding object

class Building {

    private String name;
    private String id;
    private String image;
    private String image_2;
    private Boolean favourite;
    private Integer mPriority;
    private Integer[] size;
    private Integer mPosition;
    private Integer mPack;

    /**
     * For the image file name, pack is padded to two digits and position to three: pack 3 with
     * position 7 gives "03_007", and pack 12 with position 45 gives "12_045".
     */
    Building(Integer pack, Integer position) {

        mPack = pack;
        mPosition = position;

        //separate id for image
        String pref_0 = mPack.toString();
        if (mPack < 10) {
            pref_0 = "0" + mPack.toString();
        }
        String pref_1 = mPosition.toString();
        if (mPosition > 9 && mPosition < 100) {
            pref_1 = "0" + mPosition.toString();
        }
        if (mPosition < 10) {
            pref_1 = "00" + mPosition.toString();
        }

        image = "http://images.example/BUILDER/TEST/img_" + pref_0 + "_" + pref_1 + ".jpg";
        image_2 = "https://storage.googleapis.com/builder_files/IMAGES/img_" + pref_0 + "_" + pref_1 + ".jpg";

    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImage_2() {
        return image_2;
    }

    public void setFavourite(Boolean favourite) {
        this.favourite = favourite;
    }

    public Boolean getFavourite() {
        return favourite;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Parsed from id, not from mPack, so setId must first receive a "pack_position" string; for
     * example "3_7" gives 3 here and 7 from getPosition.
     */
    public Integer getPack() {
        return Integer.parseInt(id.split("_")[0]);
    }

    public Integer getPosition() {
        return Integer.parseInt(id.split("_")[1]);
    }

    public void setPriority(Integer p) {
        mPriority = p;
    }

    public Integer getPriority() {
        return mPriority;
    }

    public void setSize(Integer[] s) {
        this.size = s;
    }

    public Integer[] getSize() {
        return size;
    }

}

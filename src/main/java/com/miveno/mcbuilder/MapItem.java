/*
 * Holds one saved map entry, with its title, file and date. setDateTime turns the date into a
 * localized "N units ago" label, fixed at the moment of the call. Items sort by date, oldest
 * first.
 */
package com.miveno.mcbuilder;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.Date;

class MapItem implements Comparable<MapItem>{
    private String Tittle;
    private File mFile;
    private String Time;
    private Date dateTime;
    private Context mContext;

    /**
     * The context is needed only to read string resources inside setDateTime.
     */
    MapItem(Context context){
        this.mContext = context;
    }

    Date getDateTime(){
        return dateTime;
    }

    void setTittle(String tittle){
        this.Tittle=tittle;
    }

    String getTittle(){
        return Tittle;
    }

    void setFile(File file){
        this.mFile = file;
    }

    /**
     * setFile must be called first, since this returns the string form of the stored File.
     */
    String getFile(){
        return mFile.toString();
    }

    String getTime(){
        return Time;
    }

    /**
     * Splits the elapsed milliseconds into whole days, hours within the day and minutes within the
     * hour, then picks the largest non-zero unit. The string depends on the count: 1, 2–4, or any
     * other value. Example: 90 minutes ago gives days 0 and hours 1, so the label is "1 " plus
     * last_game_c_a. 3 days 5 hours ago gives "3 " plus last_game_d_b.
     */
    void setDateTime(Date datetime) {
        long currentTimeLong = System.currentTimeMillis();
        long convertedLong = datetime.getTime();
        long difference = currentTimeLong - convertedLong;

        int mins = (int) ((difference / (1000*60)) % 60);
        int hours = (int) ((difference / (1000*60*60)) % 24);
        int days = (int) ((difference / (1000*60*60*24)));

        // Under an hour, even a count of 0 minutes gets a label through the default case.
        if (days==0 && hours ==0 ){
            switch (mins){
                case 1: Time = mins + " " + mContext.getString(R.string.last_game_b_a); break;
                case 2:
                case 3:
                case 4: Time = mins + " " + mContext.getString(R.string.last_game_b_b); break;
                default: Time = mins + " " + mContext.getString(R.string.last_game_b); break;
            }
        }else if (days==0){
            switch (hours){
                case 1: Time = hours + " " + mContext.getString(R.string.last_game_c_a); break;
                case 2:
                case 3:
                case 4: Time = hours + " " +mContext.getString(R.string.last_game_c_b); break;
                default: Time = hours + " " +mContext.getString(R.string.last_game_c); break;
            }
        }else{
            switch (days){
                case 1: Time = days + " " + mContext.getString(R.string.last_game_d_a); break;
                case 2:
                case 3:
                case 4: Time = days  + " " + mContext.getString(R.string.last_game_d_b); break;
                default: Time = days + " " + mContext.getString(R.string.last_game_d); break;
            }
        }
        dateTime=datetime;
    }

    @Override
    public int compareTo(@NonNull MapItem o) {
        // Orders items by ascending Date. Both items must have had setDateTime called, or dateTime
        // is still null.
        return getDateTime().compareTo(o.getDateTime());
    }
}

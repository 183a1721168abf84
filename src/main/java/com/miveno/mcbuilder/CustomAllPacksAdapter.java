/*
 * Holds the list it is given by reference, not a copy, and builds each grid cell on demand. A
 * recycled cell is reused and only refilled, so every call must set all three views, or a reused
 * cell would keep the previous building's picture, name or mark.
 */
package com.miveno.mcbuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid adapter of one pack: each cell shows the building's picture, its name and a favourite mark.
 */
public class CustomAllPacksAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Building> buildings;

    public CustomAllPacksAdapter(Context context, ArrayList<Building> buildings) {
        mContext = context;
        this.buildings = buildings;
    }

    @Override
    public int getCount() {
        return buildings.size();
    }

    @Override
    public Object getItem(int position) {
        return buildings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is reordered or shrinks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            // The cell is not attached here because the grid adds the returned view itself, while
            // the parent still supplies layout parameters.
            cell = LayoutInflater.from(mContext).inflate(R.layout.custom_all_packs_item, parent, false);
        }
        Building b = buildings.get(position);

        ImageView image = (ImageView) cell.findViewById(R.id.all_packs_item_iv);
        TextView name = (TextView) cell.findViewById(R.id.all_packs_item_tv);
        ImageView fav = (ImageView) cell.findViewById(R.id.all_packs_item_fav);

        // The placeholder shows while the image loads, and frag_pack replaces it if loading fails.
        Picasso.with(mContext)
                .load(b.getImage())
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.frag_pack)
                .into(image);
        name.setText(b.getName());
        // getFavourite is null for a building never checked against the stored favourites.
        fav.setVisibility(Boolean.TRUE.equals(b.getFavourite()) ? View.VISIBLE : View.GONE);

        return cell;
    }
}

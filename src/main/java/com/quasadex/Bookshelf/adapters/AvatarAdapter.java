/*
 * Shows a grid of avatars by turning each string in the list into a bitmap with
 * Methods.getAvatarBitmap and setting it on the row's image. getView reads avatarData by position,
 * while ArrayAdapter's own list decides the count. setGridData refills both, and rows are recycled
 * through a ViewHolder stored in the view's tag.
 */
package com.quasadex.Bookshelf.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.utils.Methods;

import java.util.ArrayList;

public class AvatarAdapter extends ArrayAdapter<String> {

    private Context context;
    private int layoutResourceId;
    private ArrayList<String> avatarData = new ArrayList<>();

    public AvatarAdapter(Context context, int layoutResourceId, ArrayList<String> avatarData) {
        super(context, layoutResourceId, avatarData);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.avatarData = avatarData;
    }

    public void setGridData(ArrayList<String> avatarData) {
        // Copied before clear(), so the rows survive if the caller passes the list the adapter
        // already wraps, which clear() would empty.
        this.avatarData = new ArrayList<>(avatarData);
        clear();
        addAll(this.avatarData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Read before any inflation, so position must be valid for avatarData as well as for the
        // base class's list.
        String avatar = avatarData.get(position);
        final ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResourceId, null);
            holder = new ViewHolder();
            holder.image = (ImageView) row.findViewById(R.id.image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // The bitmap is produced on every bind on the UI thread, including for recycled rows, and
        // nothing here caches it.
        Bitmap bitmap = Methods.getAvatarBitmap(context, avatar);
        holder.image.setImageBitmap(bitmap);


        return row;

    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an avatar across setGridData.
        return position;
    }

    private class ViewHolder {
        private ImageView image;
    }
}

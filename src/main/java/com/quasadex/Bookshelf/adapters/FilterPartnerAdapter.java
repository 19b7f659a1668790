/*
 * Shows partners as image-only cells, loading each partner's icon with Picasso into a recycled
 * row's ImageView. getView reads partnerData by position while ArrayAdapter's list decides the
 * count, and setGridData refills both with the same rows. Rows keep their ImageView in a
 * ViewHolder stored in the view's tag.
 */
package com.quasadex.Bookshelf.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.models.Partner;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FilterPartnerAdapter extends ArrayAdapter<Partner> {

    private Context mContext;
    private int layoutResourceId;
    private List<Partner> partnerData = new ArrayList<>();

    public FilterPartnerAdapter(Context mContext, int layoutResourceId, List<Partner> partnerData) {
        super(mContext, layoutResourceId, partnerData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.partnerData = partnerData;
    }

    public void setGridData(List<Partner> partnerData) {
        // The base class's list drives getCount, so it takes the new rows too; copied first, as
        // the list given may be that very list, which clear() empties.
        this.partnerData = new ArrayList<>(partnerData);
        clear();
        addAll(this.partnerData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Read from partnerData by position, so that list must match the base class's list.
        Partner partner = partnerData.get(position);
        final ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = inflater.inflate(layoutResourceId, null);
            holder = new ViewHolder();
            holder.image = (ImageView) row.findViewById(R.id.partner_image_view);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // A load is started only for a non-null, non-empty icon. Otherwise the ImageView keeps
        // whatever it last showed, which for a recycled row is the previous partner's logo.
        if(partner.getIcon() != null && !TextUtils.isEmpty(partner.getIcon())){
            // Shows the placeholder during loading and after a failed load.
            Picasso.with(mContext).load(partner.getIcon())
                    .placeholder(R.drawable.icon_placeholder)
                    .error(R.drawable.icon_placeholder)
                    .into(holder.image);
        }
        return row;

    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not a partner identifier.
        return position;
    }

    private class ViewHolder {
        private ImageView image;
    }
}

/*
 * Shows AgeGroup entries as text cells in a grid, each labelled with its display string in the app
 * typeface. Text size is scaled by the hosting GridViewActivity's ratio. getView reads rows by
 * position from the adapter's own ageData reference, while ArrayAdapter's list decides the count,
 * so setGridData refills both with the same rows. Rows are recycled through a ViewHolder kept in
 * the view's tag.
 */
package com.quasadex.Bookshelf.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.models.AgeGroup;
import com.quasadex.Bookshelf.utils.Methods;

import java.util.ArrayList;
import java.util.List;

public class AgeAdapter extends ArrayAdapter<AgeGroup> {

    private Context mContext;
    private int layoutResourceId;
    /**
     * Must hold the same rows in the same order as the base class's list, since getView indexes it
     * with positions counted from that list.
     */
    private List<AgeGroup> ageData = new ArrayList<>();

    public AgeAdapter(Context mContext, int layoutResourceId, List<AgeGroup> ageData) {
        super(mContext, layoutResourceId, ageData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.ageData = ageData;
    }

    public void setGridData(List<AgeGroup> ageData) {
        // The base class's list drives getCount, so it takes the new rows too; copied first, as
        // the list given may be that very list, which clear() empties.
        this.ageData = new ArrayList<>(ageData);
        clear();
        addAll(this.ageData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = inflater.inflate(layoutResourceId, null);
            holder = new ViewHolder();
            holder.title = (TextView) row.findViewById(R.id.age_text_view);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.title.setText(ageData.get(position).getDisplay());
        holder.title.setTypeface(Methods.getTypeface(mContext));


        int textSize = 0;
        // The portrait_only resource picks the factor: 20 when set, 16 otherwise. A ratio of 1.5
        // gives 30 px or 24 px, with the cast truncating any fraction.
        if(mContext.getResources().getBoolean(R.bool.portrait_only)){
            // This cast requires the adapter's context to be a GridViewActivity, and any other
            // context throws ClassCastException here.
            textSize = (int)(((GridViewActivity) mContext).getRatio()*20.0);

        } else {
            textSize = (int)(((GridViewActivity) mContext).getRatio()*16.0);
        }
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        return row;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a given age group after setGridData
        // reorders or replaces rows.
        return position;
    }

    private class ViewHolder {
        private TextView title;

    }
}

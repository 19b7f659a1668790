/*
 * Renders Category cells in a grid. Each cell has an icon loaded by Picasso, a background that
 * highlights clicked categories, and a title in Chinese or English chosen from the device
 * language. The title's text size scales with the host GridViewActivity's ratio, using its own
 * factor when that activity's filter panel is open. getView indexes categoryData by position while
 * ArrayAdapter's list sets the count, so setGridData refills both. Rows are recycled through a
 * ViewHolder.
 */
package com.quasadex.Bookshelf.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.models.Category;
import com.quasadex.Bookshelf.utils.Methods;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category> {

    private Context mContext;
    private int layoutResourceId;
    private List<Category> categoryData = new ArrayList<>();

    public CategoryAdapter(Context mContext, int layoutResourceId, List<Category> categoryData) {
        super(mContext, layoutResourceId, categoryData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.categoryData = categoryData;
    }

    public void setGridData(List<Category> categoryData) {
        // The base class's list drives getCount, so it takes the new rows too; copied first, as
        // the list given may be that very list, which clear() empties.
        this.categoryData = new ArrayList<>(categoryData);
        clear();
        addAll(this.categoryData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Fetched by position from categoryData, which must stay in step with the base class's
        // list.
        Category category = categoryData.get(position);
        final ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = inflater.inflate(layoutResourceId, null);
            holder = new ViewHolder();
            holder.categoryLayout = (RelativeLayout) row.findViewById(R.id.category_layout);
            holder.image = (ImageView) row.findViewById(R.id.category_image_view);
            holder.title = (TextView) row.findViewById(R.id.category_text_view);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // An empty icon gets the placeholder directly, so Picasso is never asked to load an empty
        // path. getIcon must not be null, or isEmpty throws.
        if(category.getIcon().isEmpty()){
            holder.image.setImageResource(R.drawable.icon_placeholder);
        } else {
            // Shows the placeholder while loading and falls back to it on error. A newer request
            // into the same ImageView replaces an older one, so a recycled row does not keep a
            // stale icon.
            Picasso.with(mContext).load(category.getIcon())
                    .placeholder(R.drawable.icon_placeholder)
                    .error(R.drawable.icon_placeholder)
                    .into(holder.image);
        }

        // Both branches set a background, so a recycled row never keeps the previous item's
        // highlight.
        if (category.isClicked()) {
            holder.categoryLayout.setBackgroundResource(R.drawable.rounded_yellow_background);
        } else {
            holder.categoryLayout.setBackgroundResource(R.color.full_transparent);
        }

        // Only a language of exactly "zh" shows the Chinese title, and every other value falls
        // back to English.
        if (Methods.getDeviceLanguage().equals("zh")) {
            holder.title.setText(category.getChineseTitle());
        } else {
            holder.title.setText(category.getEnglishTitle());
        }

        holder.title.setTypeface(Methods.getTypeface(mContext));

        int textSize = 0;
        // The factor is checked in order: 13 for portrait_only, then 9 with the filter open, else
        // 8. A ratio of 2.0 gives 26, 18 or 16 px.
        if (mContext.getResources().getBoolean(R.bool.portrait_only)) {
            textSize = (int) (((GridViewActivity) mContext).getRatio() * 13.0);
        } else if (((GridViewActivity) mContext).isOpenFilter()){
            textSize = (int)(((GridViewActivity) mContext).getRatio()*9.0);
        } else {
            textSize = (int)(((GridViewActivity) mContext).getRatio()*8.0);
        }
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        return row;

    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not a category identifier.
        return position;
    }

    private class ViewHolder {
        private RelativeLayout categoryLayout;
        private ImageView image;
        private TextView title;
    }
}

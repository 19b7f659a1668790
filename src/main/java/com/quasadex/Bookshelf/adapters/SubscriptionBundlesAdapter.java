/*
 * Renders each PurchasedBundleModel as a list row with its name, status text and expiry date. It
 * uses the same row view ids, typeface and ratio-scaled text size as the subscription list. Rows
 * are inflated only when none is offered for recycling, and their TextViews ride on the view's tag
 * in a ViewHolder. The context must be a GridViewActivity, which supplies the size ratio.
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
import com.quasadex.Bookshelf.models.PurchasedBundleModel;
import com.quasadex.Bookshelf.utils.Methods;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubscriptionBundlesAdapter extends ArrayAdapter<PurchasedBundleModel> {
    private final String LOG_TAG = PartnerAdapter.class.getSimpleName();

    private int layoutResourceId;
    private Context mContext;
    private List<PurchasedBundleModel> mSubData = new ArrayList<PurchasedBundleModel>();

    public SubscriptionBundlesAdapter(Context context, int layoutResourceId, List<PurchasedBundleModel> mSubData) {
        super(context, layoutResourceId, mSubData);
        this.layoutResourceId = layoutResourceId;
        mContext = context;
        this.mSubData = mSubData;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        PurchasedBundleModel subModel = mSubData.get(position);

        // No recycled row is available: inflate the layout and cache its views in a new holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutResourceId, null);
            holder = new ViewHolder();

            holder.language = (TextView) convertView.findViewById(R.id.language_text_view);
            holder.subStatus = (TextView) convertView.findViewById(R.id.sub_status_text_view);
            holder.exp_date = (TextView) convertView.findViewById(R.id.exp_date);
            holder.userSubscribed = (TextView) convertView.findViewById(R.id.user_name_text_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.language.setText(subModel.getName());
        // Shows whatever the status object's toString gives; a null status throws
        // NullPointerException.
        holder.subStatus.setText(subModel.getStatus().toString());
        Date expDate = subModel.getExpires();
        // Short date style in the default locale, unlike the user-setting format used for plain
        // subscriptions; a null expiry throws during formatting.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        holder.exp_date.setText(dateFormat.format(expDate));


        holder.language.setTypeface(Methods.getTypeface(mContext));
        holder.subStatus.setTypeface(Methods.getTypeface(mContext));
        holder.exp_date.setTypeface(Methods.getTypeface(mContext));
        holder.userSubscribed.setTypeface(Methods.getTypeface(mContext));

        // Any other context type makes this cast throw ClassCastException.
        double ratio = ((GridViewActivity) mContext).getRatio();


        // For example, a ratio of 1.25 gives 22.5, truncated to 22 px.
        int textSizeInPx = (int) (ratio * 18.0);

        holder.language.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPx);
        holder.subStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPx);
        holder.exp_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPx);
        holder.userSubscribed.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPx);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids shift when the list changes.
        return position;
    }

    /**
     * Per-row cache of the four TextViews, stored with setTag.
     */
    static class ViewHolder {
        TextView language;
        TextView subStatus;
        TextView exp_date;
        TextView userSubscribed;
    }
}

/*
 * Renders each SubscriptionModel as a list row showing a language label, whether it has expired,
 * its expiry date, and a shared typeface and scaled text size. getView inflates the row layout
 * only for new rows and keeps their four TextViews in a ViewHolder on the view's tag, so recycled
 * rows only rebind data. The context must be a GridViewActivity, because its ratio sets the text
 * size.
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
import com.quasadex.Bookshelf.models.SubscriptionModel;
import com.quasadex.Bookshelf.utils.Methods;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SubscriptionAdapter extends ArrayAdapter<SubscriptionModel> {
    private final String LOG_TAG = PartnerAdapter.class.getSimpleName();

    private int layoutResourceId;
    private Context mContext;
    /**
     * Replaced by the constructor's list, the same list handed to the ArrayAdapter superclass, so
     * positions line up with its count.
     */
    private List<SubscriptionModel> mSubData = new ArrayList<SubscriptionModel>();

    public SubscriptionAdapter(Context context, int layoutResourceId, List<SubscriptionModel> mSubData) {
        super(context, layoutResourceId, mSubData);
        this.layoutResourceId = layoutResourceId;
        mContext = context;
        this.mSubData = mSubData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        final ViewHolder holder;
        SubscriptionModel subModel = mSubData.get(position);

        // A null convertView means there is no row to recycle: inflate one and look up its views
        // once.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            v = inflater.inflate(layoutResourceId, null);

            holder = new ViewHolder();
            holder.language = (TextView) v.findViewById(R.id.language_text_view);
            holder.subStatus = (TextView) v.findViewById(R.id.sub_status_text_view);
            holder.exp_date = (TextView) v.findViewById(R.id.exp_date);
            holder.userSubscribed = (TextView) v.findViewById(R.id.user_name_text_view);

            v.setTag(holder);
        } else {
            // Recycled rows were tagged with their holder when first inflated.
            holder = (ViewHolder) v.getTag();
        }


        // Switching on a null language throws NullPointerException. An unknown code leaves the
        // label empty.
        holder.language.setText("");
        switch (subModel.getLanguage()) {
            case "cn":
                holder.language.setText(mContext.getResources().getString(R.string.chinese));
                break;

            case "no":
                holder.language.setText(mContext.getResources().getString(R.string.norwegian));
                break;

            case "en":
                holder.language.setText(mContext.getResources().getString(R.string.english));
                break;

            case "da":
                holder.language.setText(mContext.getResources().getString(R.string.danish));
                break;

            case "sv":
                holder.language.setText(mContext.getResources().getString(R.string.swedish));
                break;

            // The combined code shows both languages: in a Chinese locale the three strings are
            // joined directly, in any other locale with single spaces between them.
            case "en-cn-disney":

                if (Locale.getDefault().getLanguage().equals("zh"))
                    holder.language.setText(mContext.getResources().getString(R.string.chinese) +
                            mContext.getResources().getString(R.string.and) +
                            mContext.getResources().getString(R.string.english)
                    );
                else
                    holder.language.setText(mContext.getResources().getString(R.string.chinese) + " " +
                            mContext.getResources().getString(R.string.and) + " " +
                            mContext.getResources().getString(R.string.english)
                    );
                break;
        }

        Date currentDate = new Date();
        Date expDate = subModel.getExpiryDate();

        // The comparison is strict, so an expiry equal to the current moment still counts as
        // subscribed; a null expiry date throws NullPointerException.
        if (expDate.before(currentDate)) {
            holder.subStatus.setText(mContext.getResources().getString(R.string.expired));
        } else {
            holder.subStatus.setText(mContext.getResources().getString(R.string.subscribed));
        }

        // Formats with the user's date settings taken from the application context.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext.getApplicationContext());
        holder.exp_date.setText(dateFormat.format(expDate));


        holder.language.setTypeface(Methods.getTypeface(mContext));
        holder.subStatus.setTypeface(Methods.getTypeface(mContext));
        holder.exp_date.setTypeface(Methods.getTypeface(mContext));
        holder.userSubscribed.setTypeface(Methods.getTypeface(mContext));

        // Throws ClassCastException if the adapter was built with any other context type.
        double ratio = ((GridViewActivity) mContext).getRatio();


        // Scales an 18-unit base by the activity ratio and truncates; for example, ratio 1.5 gives
        // 27 px and 0.7 gives 12 px.
        int textSizeInPx = (int) (ratio * 18.0);

        // COMPLEX_UNIT_PX applies the value as raw pixels, with no further density scaling.
        holder.language.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPx);
        holder.subStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPx);
        holder.exp_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPx);
        holder.userSubscribed.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPx);

        return v;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the list changes.
        return position;
    }

    /**
     * Holds the row's four TextViews so findViewById runs only when a row is inflated.
     */
    static class ViewHolder {
        TextView language;
        TextView subStatus;
        TextView exp_date;
        TextView userSubscribed;
    }
}

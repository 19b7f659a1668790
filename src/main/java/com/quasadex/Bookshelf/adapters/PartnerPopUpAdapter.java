/*
 * Fills a popup grid of book covers through an ArrayAdapter, using a caller-supplied layout and
 * the convertView tag pattern for reuse. getView sets padding and the audiobook badge from the
 * item's partner and loads the cover via showInitialLanguage. When a cover is missing or fails, a
 * lookup in the other language supplies an alternative. The status icon comes from the same read,
 * bundle and download checks, but against a user captured when the adapter is built. Releasing a
 * cover opens the book at that position through GridViewActivity unless it is refreshing.
 */
package com.quasadex.Bookshelf.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.RoundedCornersTransform;
import com.quasadex.Bookshelf.utils.SharedPrefs;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PartnerPopUpAdapter extends ArrayAdapter<GridItem> {

    private Context context;
    private int layoutResourceId;
    /**
     * getView indexes this list, while the base ArrayAdapter's own list drives the row count;
     * setGridData keeps the two in step.
     */
    private List<GridItem> data = new ArrayList<>();
    /**
     * Read once in the constructor. Status icons reflect that user until a new adapter is made.
     */
    private UserModel user;

    public PartnerPopUpAdapter(Context context, int layoutResourceId, List<GridItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.user = SharedPrefs.getLocalUser();
    }

    /**
     * The base ArrayAdapter's list drives getCount, so it takes the new rows too. They are copied
     * first, as the list given may be that very list, which clear() empties.
     */
    public void setGridData(ArrayList<GridItem> data) {
        this.data = new ArrayList<>(data);
        clear();
        addAll(this.data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Read from data rather than getItem, so it relies on data matching the base list's order
        // and size.
        final GridItem item = data.get(position);
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResourceId, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.grid_item_image);
            holder.imageViewBadge = (ImageView) convertView.findViewById(R.id.badge_audio_books);
            holder.imageViewDownloaded = (ImageView) convertView.findViewById(R.id.downloaded);
            // Storing the holder as the tag lets a recycled row skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int padding = (int) context.
                getResources().getDimension(R.dimen.grid_item_image_padding);

        if (item.getPartner().equals("audiobooks")) {
            // The cast applies to the dimension before the integer multiply and divide. A popup
            // height of 170 px gives 170 * 4 / 17 = 40 px; 100 px gives 400 / 17 = 23 px after
            // truncation.
            int paddingTop = (int) context.
                    getResources().getDimension(R.dimen.grid_item_image_layout_height_partner_pop_up)
                    * 4 / 17;
            holder.imageView.setPadding(padding, paddingTop, padding, padding);
            holder.imageViewBadge.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setPadding(padding, padding, padding, padding);
            holder.imageViewBadge.setVisibility(View.GONE);
        }
        showInitialLanguage(item, holder);

        // Uses the stored user, so a play, download or locked icon reflects access at construction
        // time.
        if (Methods.checkIfCanRead(data.get(position).getFreebook(), data.get(position).getReference(), user) ||
                Methods.checkIfBundle(data.get(position).getReference(), data.get(position).getLanguage(), user)){
            if (Methods.checkIfBookDownloaded(context, data.get(position).getUrlLanguageFile())) {
                Picasso.with(context).load(R.drawable.play_button).into(holder.imageViewDownloaded);
            } else {
                Picasso.with(context).load(R.drawable.button_download).into(holder.imageViewDownloaded);
            }
        } else {
            Picasso.with(context).load(R.drawable.button_locked).into(holder.imageViewDownloaded);
        }

        // A new listener replaces the old one on every getView, so the captured position always
        // belongs to the row's current binding. Actions other than down, up and cancel return
        // false.
        holder.imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        //overlay is black with transparency of 0x77 (119)
                        view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                        ImageView view = (ImageView) v;
                        //clear the overlay
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        if (!((GridViewActivity) context).
                                isRefreshing()) {
                            App.getInstance().setBooks(data);
                            // The getView position captured by this listener, matching the list
                            // just passed to App.setBooks.
                            Methods.setBookPosition(position);
                            ((GridViewActivity) context).openBook(false);
                        }
                        return true;

                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view1 = (ImageView) v;
                        //clear the overlay
                        view1.getDrawable().clearColorFilter();
                        view1.invalidate();
                        return true;
                    }
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * The holder's reference is set first so pending lookups for a recycled row are ignored.
     */
    private void showInitialLanguage(GridItem item, final ViewHolder holder) {
        holder.reference = item.getReference();
        if (item.getFlatImage() != null && !item.getFlatImage().isEmpty()) {
            Picasso.with(context).load(item.getFlatImage())
                    .placeholder(R.drawable.book_cover_placeholder)
                    .error(R.drawable.book_cover_placeholder)
                    .transform(new RoundedCornersTransform(10, 0))
                    .into(holder.imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // On a failed load, the other-language book is looked up synchronously
                            // inside the callback. If the app language is null, or no such book
                            // exists, nothing more happens. Otherwise that book's own reference
                            // goes to showAlternativeLanguage, which runs a second lookup from it.
                            String language = SharedPrefs.getLanguage();
                            if (language != null) {
                                GridItem alternativeItem;
                                if (language.equals("EN")) {
                                    alternativeItem = App.getInstance().getDb().userDao().findBook(item.getReference(), "CN");
                                } else {
                                    alternativeItem = App.getInstance().getDb().userDao().findBook(item.getReference(), "EN");
                                }
                                if (alternativeItem != null) {
                                    showAlternativeLanguage(alternativeItem.getReference(), holder);
                                }
                            }
                        }
                    });
        } else {
            showAlternativeLanguage(item.getReference(), holder);
        }
    }

    /**
     * Background lookup of the reference in the opposite language: "EN" maps to "CN", and every
     * other value maps to "EN".
     */
    private void showAlternativeLanguage(final int reference, final ViewHolder holder) {
        new AsyncTask<Void, Void, GridItem>() {
            @Override
            protected GridItem doInBackground(Void... params) {
                if (SharedPrefs.getLanguage().equals("EN")) {
                    return App.getInstance().getDb().userDao().findBook(reference,
                            "CN");
                } else {
                    return App.getInstance().getDb().userDao().findBook(reference,
                            "EN");
                }
            }

            @Override
            protected void onPostExecute(GridItem book) {
                super.onPostExecute(book);

                // A row recycled for another book meanwhile keeps that book's cover.
                if (book == null || holder.reference != reference) {
                    return;
                }

                if (book.getFlatImage() != null &&
                        !book.getFlatImage().isEmpty()) {
                    Picasso.with(context).load(book.getFlatImage())
                            .placeholder(R.drawable.book_cover_placeholder)
                            .error(R.drawable.book_cover_placeholder)
                            .transform(new RoundedCornersTransform(10, 0))
                            .into(holder.imageView, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {

                                }
                            });
                }
            }
        }.execute();
    }

    /**
     * The row position serves as the item id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The reference field lets the async lookup tell whether the row still shows the same book.
     */
    private class ViewHolder {
        private ImageView imageView, imageViewBadge, imageViewDownloaded;
        private int reference;
    }

}

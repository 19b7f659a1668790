/*
 * Lists bundle books in an ArrayAdapter, each row showing a cover, a title, a language flag and a
 * status icon, reusing rows through the convertView tag. Covers load without a transform and get
 * rounded corners afterwards, when Picasso reports success. An empty or failed cover falls back to
 * a background lookup of the same reference in the other language. The status icon shows play only
 * when every language file is downloaded, download otherwise, and is cleared when the book is
 * neither readable nor bundled. Touching a cover only darkens and restores it; no book is opened
 * from here.
 */
package com.quasadex.Bookshelf.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.SharedPrefs;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PurchaseBundleAdapter extends ArrayAdapter<GridItem>{

    private Context context;
    private int layoutResourceId;
    /**
     * getView indexes this list, while the base ArrayAdapter's list sets the row count;
     * setGridData keeps them aligned.
     */
    private ArrayList<GridItem> data = new ArrayList<>();

    public PurchaseBundleAdapter(Context context, int layoutResourceId, ArrayList<GridItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    /**
     * The base class's list drives getCount, so it takes the new rows too. They are copied first,
     * as the list given may be that very list, which clear() empties.
     */
    public void setGridData(ArrayList<GridItem> data) {
        this.data = new ArrayList<>(data);
        clear();
        addAll(this.data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final GridItem item = data.get(position);
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResourceId, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.grid_item_image);
            holder.imageViewDownloaded = (ImageView) convertView.findViewById(R.id.downloaded);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
            holder.languageImageView = (ImageView) convertView.findViewById(R.id.language_image_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Unlike the partner adapters, no reference is stored in the holder, so the async lookup
        // only drops null results.
        showInitialLanguage(item, holder);

        if (Methods.checkIfCanRead(data.get(position).getFreebook(), data.get(position).getReference(), SharedPrefs.getLocalUser())
                || Methods.checkIfBundle(data.get(position).getReference(), data.get(position).getLanguage(), SharedPrefs.getLocalUser())) {
            // Checks that all language files exist, not just one, before showing play.
            if (Methods.checkIfDownloadedAllLanguages(context, data.get(position).getUrlLanguageFile())) {
                Picasso.with(context).load(R.drawable.play_button).into(holder.imageViewDownloaded);
            } else {
                Picasso.with(context).load(R.drawable.download_button).into(holder.imageViewDownloaded);
            }
        } else {
            // Cancelling first stops a pending Picasso load for this recycled row from setting an
            // icon after the drawable is cleared.
            Picasso.with(context).cancelRequest(holder.imageViewDownloaded);
            holder.imageViewDownloaded.setImageDrawable(null);
        }

        // Replaced on every getView. Press darkens the cover, and release or cancel clears it; any
        // other action returns false.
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
                        ((GridViewActivity) context).isRefreshing();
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

        holder.titleTextView.setText(item.getTitle());
        // The language code is lowercased before the bitmap lookup, for example "EN" becomes "en".
        holder.languageImageView.setImageBitmap(Methods.getLanguageBitmap(context, item.getLanguage().toLowerCase()));
        holder.titleTextView.setTypeface(Methods.getTypeface(context));

        return convertView;
    }

    private void showInitialLanguage(final GridItem item, final ViewHolder holder) {
        if (item.getFlatImage() != null && !item.getFlatImage().isEmpty()) {
            Picasso.with(context).load(item.getFlatImage())
                    .placeholder(R.drawable.book_cover_placeholder)
                    .error(R.drawable.book_cover_placeholder)
                    .into(holder.imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // By onSuccess Picasso has set the loaded drawable, which is cast to
                            // BitmapDrawable and re-cut with corner radius 10. A null result
                            // leaves the square image in place.
                            Bitmap myImg = Methods.getRoundedCornerBitmap(((BitmapDrawable) holder.imageView.getDrawable()).getBitmap(), 10);
                            if (myImg != null) {
                                holder.imageView.setImageBitmap(myImg);
                            }
                        }

                        @Override
                        public void onError() {
                            showAlternativeLanguage(item.getReference(), holder);
                        }
                    });
        } else {
            showAlternativeLanguage(item.getReference(), holder);
        }
    }

    /**
     * Opposite-language lookup off the main thread: "EN" queries "CN", and any other language
     * queries "EN".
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

                if (book == null) {
                    return;
                }

                // The alternative cover is rounded the same way after a successful load; a failure
                // leaves the error placeholder.
                if (book.getFlatImage() != null &&
                        !book.getFlatImage().isEmpty()) {
                    Picasso.with(context).load(book.getFlatImage())
                            .placeholder(R.drawable.book_cover_placeholder)
                            .error(R.drawable.book_cover_placeholder)
                            .into(holder.imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Bitmap myImg = Methods.getRoundedCornerBitmap(((BitmapDrawable) holder.imageView.getDrawable()).getBitmap(), 10);
                                    if (myImg != null) {
                                        holder.imageView.setImageBitmap(myImg);
                                    }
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
    public long getItemId(int i) {
        return i;
    }

    private class ViewHolder {
        private TextView titleTextView;
        private ImageView imageView, imageViewDownloaded, languageImageView;
    }

}

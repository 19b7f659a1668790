/*
 * Lists the user's library books, each with a cover and a title, where audiobooks get a localized
 * suffix. The cover is first loaded from the item itself. If it has no flat image, or Picasso
 * fails to load it, the same reference is looked up on a background thread in the other language,
 * CN when the saved language is EN and EN otherwise. That copy's cover is then loaded into the
 * same holder. updateBooksList replaces the rows in place in the list that ArrayAdapter also
 * reads.
 */
package com.quasadex.Bookshelf.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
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
import com.quasadex.Bookshelf.utils.RoundedCornersTransform;
import com.quasadex.Bookshelf.utils.SharedPrefs;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyLibraryAdapter extends ArrayAdapter<GridItem> {

    private Context context;
    /**
     * The same list object passed to the superclass, so changing it changes the adapter's count as
     * well.
     */
    private List<GridItem> books;

    public MyLibraryAdapter(Context context, List<GridItem> list) {
        super(context, R.layout.my_library_item, list);
        this.context = context;
        this.books = list;
    }

    /**
     * Clears and refills the list given to the constructor, which ArrayAdapter also reads for its
     * count. newList must not be that same list, because clear() would empty it before addAll.
     */
    public void updateBooksList(List<GridItem> newList) {
        books.clear();
        books.addAll(newList);
        // Needed because the list was changed directly rather than through ArrayAdapter's add and
        // clear methods, which notify on their own.
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            view = inflater.inflate(R.layout.my_library_item, null);

            // Now we can fill the layout with the right values
            holder = new ViewHolder();
            holder.nameLabel = (TextView) view.findViewById(R.id.name_label);
            holder.bookImage = (ImageView) view.findViewById(R.id.book_image);
            holder.nameLabel.setTypeface(Methods.getTypeface(context));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        GridItem item = books.get(position);
        showInitialLanguage(item, holder);

        // getPartner must not be null. The match ignores case, and the title becomes "Title - "
        // followed by the audio_book string.
        if(item.getPartner().equalsIgnoreCase("audiobooks")){
            holder.nameLabel.setText(String.format("%s - %s", item.getTitle(), context.getResources().getString(R.string.audio_book)));
        } else {
            holder.nameLabel.setText(item.getTitle());
        }

        holder.nameLabel.setTypeface(Methods.getTypeface(context));

        // A single factor applies here, with no orientation or filter check, so a ratio of 1.5
        // gives 25 px.
        int textSize = (int) (((GridViewActivity) context).getRatio() * 17.0);
        holder.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        return view;
    }

    private void showInitialLanguage(GridItem item, ViewHolder holder) {

        if (item.getFlatImage() != null && !item.getFlatImage().isEmpty()) {
            Picasso.with(context).load(item.getFlatImage())
                    .placeholder(R.drawable.book_cover_placeholder)
                    .error(R.drawable.book_cover_placeholder)
                    .transform(new RoundedCornersTransform(10, 0))
                    .into(holder.bookImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // if images not found on first language then attempt to load other language
                            showAlternativeLanguage(item.getReference(), holder);
                        }
                    });
        } else {
            // With no flat image, the lookup in the other language starts at once, without trying
            // Picasso.
            showAlternativeLanguage(item.getReference(), holder);
        }
    }

    private void showAlternativeLanguage(int reference, ViewHolder holder) {

        // The book lookup runs in doInBackground, off the UI thread, and onPostExecute then uses
        // the result on the UI thread to start the Picasso load.
        AsyncTask<Void, Void, GridItem> asyncTask = new AsyncTask<Void, Void, GridItem>() {
            @Override
            protected GridItem doInBackground(Void... params) {

                GridItem item;
                // Only an exact "EN" switches to CN, and any other saved language, CN included,
                // looks the book up in EN.
                if (SharedPrefs.getLanguage().equals("EN")) {
                    item = App.getInstance().getDb().userDao().findBook(reference, "CN");
                } else {
                    item = App.getInstance().getDb().userDao().findBook(reference, "EN");
                }
                return item;
            }

            @Override
            protected void onPostExecute(GridItem item) {
                super.onPostExecute(item);

                // No copy of this book in the other language, so the row keeps its placeholder or
                // error image.
                if(item == null){
                    return;
                }

                if (item.getFlatImage() != null && !item.getFlatImage().isEmpty()) {
                    Picasso.with(context).load(item.getFlatImage())
                            .placeholder(R.drawable.book_cover_placeholder)
                            .error(R.drawable.book_cover_placeholder)
                            .transform(new RoundedCornersTransform(10, 0))
                            .into(holder.bookImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                // A second failure ends the attempts, leaving the error drawable
                                // in place.
                                @Override
                                public void onError() {
                                }
                            });
                }
            }
        };
        // Runs on AsyncTask's default executor, so lookups from several rows queue one after
        // another.
        asyncTask.execute();
    }

    private static class ViewHolder {
        private TextView nameLabel;
        private ImageView bookImage;
    }
}

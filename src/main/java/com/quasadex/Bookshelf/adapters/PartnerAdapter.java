/*
 * Shows a list of GridItem books as a RecyclerView grid of cover thumbnails, each inflated from
 * thumbnail_item. onBindViewHolder sets padding, badge and free-tag layout by whether the item's
 * partner is "audiobooks". It loads the cover through showInitialLanguage and picks a play,
 * download or locked status icon from the Methods read, bundle and download checks. When a cover
 * URL is empty or fails to load, showAlternativeLanguage looks up the same reference in the other
 * language on a background thread and drops the result if the holder has since been rebound. Taps
 * on a cover or on the close icon hand the whole list and the tapped position to App and Methods,
 * then call openBook on the hosting GridViewActivity.
 */
package com.quasadex.Bookshelf.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.RoundedCornersTransform;
import com.quasadex.Bookshelf.utils.SharedPrefs;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PartnerAdapter extends RecyclerView.Adapter<PartnerAdapter.MyViewHolder> {

    /**
     * Used for resources and Picasso, and cast to GridViewActivity in onBindViewHolder and in both
     * touch handlers, so it must be that activity or those casts throw ClassCastException.
     */
    private Context context;

    /**
     * Held as given and never copied. The same list is passed to App.setBooks, so a position saved
     * with Methods.setBookPosition indexes into it.
     */
    private List<GridItem> partnerData = new ArrayList<>();
    private String partner;

    public PartnerAdapter(Context context, List<GridItem> partnerData) {
        this.partnerData = partnerData;
        this.context = context;
    }

    public PartnerAdapter(Context context, List<GridItem> partnerData, String partner) {
        this.partnerData = partnerData;
        this.context = context;
        this.partner = partner;
    }

    /**
     * Swaps the list reference and redraws every cell. Because the list is not copied, later
     * outside edits to it appear on the next bind without a notification.
     */
    public void setGridData(List<GridItem> partnerData) {
        this.partnerData = partnerData;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thumbnail_item, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Indexes the current list directly; the RecyclerView only binds positions below
        // getItemCount, so the list is non-null here.
        final GridItem item = partnerData.get(position);

        int padding = (int) context.
                getResources().getDimension(R.dimen.grid_item_image_padding);

        // Reset on every bind because holders are recycled; nothing in this adapter ever makes the
        // audio icon visible.
        holder.imageAudioIcon.setVisibility(View.GONE);

        // getPartner() must not be null here. Audiobook items get a top padding derived from the
        // cell height, a visible badge and a free tag scaled to 90%. The else branch resets each
        // of these, because a recycled holder may still carry the audiobook settings.
        if (item.getPartner().equals("audiobooks")) {
            int layoutHeight = (int) context.
                    getResources().getDimension(R.dimen.grid_item_image_layout_height);
            int layoutWidth = (int) context.
                    getResources().getDimension(R.dimen.grid_item_image_layout_width);

            // Multiplying before dividing keeps integer precision. For example, a height of 210 px
            // gives 210 * 6 / 21 = 60 px top padding, and a width of 200 px gives 200 * 6 / 40 =
            // 30 px for paddingFree.
            int paddingTop = layoutHeight * 6 / 21;
            int paddingFree = layoutWidth * 6 / 40;
            holder.imageView.setPadding(padding, paddingTop, padding, padding);
            holder.imageViewBadge.setVisibility(View.VISIBLE);

            // The pivot is the point the 0.9 scale shrinks toward. With a 200 x 210 px cell,
            // padding 10 and paddingFree 30, it sits at (170, 200), near the bottom-right corner.
            holder.imageFreeTag.setPivotX(layoutWidth - paddingFree);
            holder.imageFreeTag.setPivotY(layoutHeight - padding);
            holder.imageFreeTag.setScaleX(0.9f);
            holder.imageFreeTag.setScaleY(0.9f);
            holder.imageFreeTag.setPadding(paddingFree,paddingTop,paddingFree,padding);
        } else {
            holder.imageView.setPadding(padding, padding, padding, padding);
            holder.imageViewBadge.setVisibility(View.GONE);
            holder.imageFreeTag.setScaleX(1f);
            holder.imageFreeTag.setScaleY(1f);
            holder.imageFreeTag.setPadding(padding,padding,padding,padding);
        }
        // Also stores the item's reference in the holder, which the background lookup later checks
        // before applying a cover.
        showInitialLanguage(item, holder);

        // The close icon is shown only when getShownView() returns 1. INVISIBLE keeps its layout
        // space, so the cell does not shift.
        boolean showClose = ((GridViewActivity) context).getShownView() == 1;

        if (showClose) {
            holder.imageClose.setVisibility(View.VISIBLE);
        } else {
            holder.imageClose.setVisibility(View.INVISIBLE);
        }
        // Sets the shared book list on every bind. The touch handlers set it again just before
        // openBook, so the position they save always matches this list.
        App.getInstance().setBooks(partnerData);
        // Re-reads the local user on each bind. If the book is readable or part of a bundle, the
        // icon is play when the file is already downloaded and download otherwise; any other case
        // shows the lock.
        if (Methods.checkIfCanRead(partnerData.get(position).getFreebook(),
                partnerData.get(position).getReference(), SharedPrefs.getLocalUser()) ||
                Methods.checkIfBundle(partnerData.get(position).getReference(),
                        partnerData.get(position).getLanguage(), SharedPrefs.getLocalUser())){
            if (Methods.checkIfBookDownloaded(context, partnerData.get(position).getUrlLanguageFile())) {
                Picasso.with(context).load(R.drawable.play_button).into(holder.imageViewDownloaded);
            } else {
                Picasso.with(context).load(R.drawable.button_download).into(holder.imageViewDownloaded);
            }
        } else {
            Picasso.with(context).load(R.drawable.button_locked).into(holder.imageViewDownloaded);
        }

        // Only a freebook value of exactly 1 shows the tag; INVISIBLE keeps its space so the cell
        // layout does not change.
        if (item.getFreebook() == 1){
            holder.imageFreeTag.setVisibility(View.VISIBLE);
        } else {
            holder.imageFreeTag.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        if (partnerData != null) {
            return partnerData.size();
        } else {
            return 0;
        }
    }

    /**
     * Both touch listeners are attached once, when the holder is created. They read
     * getLayoutPosition() at tap time, so a recycled holder opens the book it currently shows.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView, imageViewBadge, imageViewDownloaded, imageClose, imageFreeTag, imageAudioIcon;
        /**
         * Reference of the book last bound to this holder. showInitialLanguage writes it, and the
         * async lookup compares against it to spot a rebind.
         */
        private int reference;

        public MyViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.grid_item_image);
            imageViewBadge = (ImageView) itemView.findViewById(R.id.badge_audio_books);
            imageViewDownloaded = (ImageView) itemView.findViewById(R.id.downloaded);
            imageClose = (ImageView) itemView.findViewById(R.id.close_image_view);
            imageFreeTag = (ImageView) itemView.findViewById(R.id.free_tag_image_view);
            imageAudioIcon = (ImageView) itemView.findViewById(R.id.audio_icon);
            // Darkens the cover on press and restores it on release or cancel. Returning true for
            // every action keeps the gesture on this view, so UP and CANCEL are delivered here.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            //overlay is black with transparency of 0x77 (119)
                            view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            // While the activity reports a refresh in progress, a release only
                            // clears the overlay and opens nothing.
                            if (!((GridViewActivity) context).
                                    isRefreshing()) {
                                App.getInstance().setBooks(partnerData);
                                // Saves the tapped index into the list just handed to
                                // App.setBooks; openBook then works from that pair.
                                Methods.setBookPosition(getLayoutPosition());
                                ((GridViewActivity) context).openBook(false);
                            }
                            break;

                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view1 = (ImageView) v;
                            //clear the overlay
                            view1.getDrawable().clearColorFilter();
                            view1.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                            break;
                    }
                    return true;
                }
            });

            // Same press feedback as the cover, but a release always calls openBook(true) and
            // skips the refreshing check.
            imageClose.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            //overlay is black with transparency of 0x77 (119)
                            view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            final ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            App.getInstance().setBooks(partnerData);
                            Methods.setBookPosition(getLayoutPosition());
                            ((GridViewActivity) context).openBook(true);
                            break;

                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view1 = (ImageView) v;
                            //clear the overlay
                            view1.getDrawable().clearColorFilter();
                            view1.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                            break;
                    }
                    return true;
                }
            });

        }
    }

    /**
     * The reference is written before any loading starts, so an earlier lookup still pending for
     * this holder sees a mismatch and is discarded. The cover gets a placeholder, an error image
     * and rounded corners; a null or empty URL, or a failed load, falls through to the other
     * language.
     */
    private void showInitialLanguage(final GridItem item, final MyViewHolder holder) {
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
                            showAlternativeLanguage(item.getReference(), holder);
                        }
                    });
        } else {
            showAlternativeLanguage(item.getReference(), holder);
        }
    }

    /**
     * Queries the database off the main thread for the same reference in the opposite language.
     * For example, with app language "EN" and reference 42 it looks up (42, "CN"); with "CN" or
     * any other value it looks up (42, "EN").
     */
    private void showAlternativeLanguage(final int reference, final MyViewHolder holder) {
        new AsyncTask<Void, Void, GridItem>() {
            int theReference;

            @Override
            protected GridItem doInBackground(Void... params) {
                theReference = reference;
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

                // A holder rebound to another book meanwhile keeps that book's cover.
                if (book == null || holder.reference != reference) {
                    return;
                }

                // The alternative cover gets the same placeholder and corners; if it also fails,
                // only the error image remains, with no further fallback.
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
}

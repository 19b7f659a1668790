/*
 * Shows one book's details inside the host GridViewActivity's pager and lets the user delete the
 * book's stored files, one language at a time or all at once. onCreateView picks the book by the
 * "page" argument and loads its cover through Picasso. If that fails, it uses another language's
 * record, looked up on a background thread. It then reveals a delete control for each language
 * code returned for the book. One onTouch handler serves every control: press gives visual
 * feedback, release performs the action, cancel only restores the look. arrayListLanguages is the
 * shared state that removeLanguage shrinks, and the page is closed once it is empty.
 */
package com.quasadex.Bookshelf.fragments;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasadex.Bookshelf.App;
import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.SharedPrefs;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The fragment itself is the touch listener for every control, so each control's behaviour is
 * chosen by view id inside onTouch.
 */
public class DeleteBookFragment extends Fragment implements View.OnTouchListener {

    /**
     * The GridItem at the "page" index of the activity's list; both cover loaders read its flat
     * image, and the fallback lookup uses its reference.
     */
    private GridItem book;
    private ImageView imageView;
    private ImageView downloadImage, downloadImageEN, downloadImageNO, downloadImageDA, downloadImageSW;
    private ImageView downloadImageButton, downloadImageButtonEN, downloadImageButtonNO, downloadImageButtonDA, downloadImageButtonSW;
    /**
     * Language codes for the book, starting as Methods.getLanguages' result and losing an entry
     * each time removeLanguage runs; its size decides between single-language and whole-book
     * deletion.
     */
    private ArrayList<String> arrayListLanguages;
    /**
     * One container per language, shown and hidden together with that language's image and button.
     */
    private RelativeLayout cnRelativeLayoutDownloadImage, enRelativeLayoutDownloadImage, daRelativeLayoutDownloadImage, svRelativeLayoutDownloadImage,
            noRelativeLayoutDownloadImage;
    /**
     * Delete-all control; it reuses the layout's subscribe_button_phone view, so onTouch matches
     * it by that id.
     */
    Button deleteAllLanguages;
    /**
     * Root location handed to both the whole-book and the per-language delete helpers, computed
     * once from the language file URL in onCreateView.
     */
    private File deleteFile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates fragment_book and repurposes its views below: the subscribe button becomes
        // delete-all and every download button gets the delete drawable.
        View view = inflater.inflate(R.layout.fragment_book, container, false);
        // The "page" argument must be set and be a valid index into the host's list, and the host
        // must be a GridViewActivity or the cast throws.
        int page = getArguments().getInt("page");
        book = ((GridViewActivity) getActivity()).getArrayListBooks().get(page);
        String title = book.getTitle();
        TextView textViewTitle = (TextView) view.findViewById(R.id.title_text_view);
        textViewTitle.setText(title);
        TextView textViewDescription = (TextView) view.findViewById(R.id.description_text_view);
        textViewDescription.setText(book.getDescriptionLong());
        imageView = (ImageView) view.findViewById(R.id.image);
        // Runs only after imageView is assigned, because both the Picasso callback and the
        // fallback loader draw into it.
        showInitialLanguage();
        deleteAllLanguages = (Button) view.findViewById(R.id.subscribe_button_phone);
        deleteAllLanguages.setText(getString(R.string.delete_all_languages));
        deleteAllLanguages.setOnTouchListener(this);
        TextView loadingTextView = (TextView) view.findViewById(R.id.loadingTextView);
        // The loading label stays invisible on this screen; INVISIBLE, unlike GONE, still keeps
        // its space in the layout.
        loadingTextView.setVisibility(View.INVISIBLE);
        // Must be filled before showSelectedLanguages runs further down, since that method
        // iterates this list.
        arrayListLanguages = Methods.getLanguages(getActivity(), book.getUrlLanguageFile());

        ImageView backButton = (ImageView) view.findViewById(R.id.back_button);
        backButton.setOnTouchListener(this);
        // languages
        downloadImage = (ImageView) view.findViewById(R.id.download_image);
        downloadImageEN = (ImageView) view.findViewById(R.id.download_image_en);
        downloadImageNO = (ImageView) view.findViewById(R.id.download_image_no);
        downloadImageDA = (ImageView) view.findViewById(R.id.download_image_da);
        downloadImageSW = (ImageView) view.findViewById(R.id.download_image_sv);

        downloadImageButton = (ImageView) view.findViewById(R.id.download_button);
        downloadImageButtonEN = (ImageView) view.findViewById(R.id.download_button_en);
        downloadImageButtonNO = (ImageView) view.findViewById(R.id.download_button_no);
        downloadImageButtonDA = (ImageView) view.findViewById(R.id.download_button_da);
        downloadImageButtonSW = (ImageView) view.findViewById(R.id.download_button_sv);
        // Every language's button gets the delete drawable, whether or not that language is shown
        // later.
        downloadImageButton.setImageResource(R.drawable.delete_book_button);
        downloadImageButtonEN.setImageResource(R.drawable.delete_book_button);
        downloadImageButtonNO.setImageResource(R.drawable.delete_book_button);
        downloadImageButtonDA.setImageResource(R.drawable.delete_book_button);
        downloadImageButtonSW.setImageResource(R.drawable.delete_book_button);

        cnRelativeLayoutDownloadImage = (RelativeLayout) view.findViewById(R.id.relative_layout_download_image);
        enRelativeLayoutDownloadImage = (RelativeLayout) view.findViewById(R.id.relative_layout_download_image_en);
        daRelativeLayoutDownloadImage = (RelativeLayout) view.findViewById(R.id.relative_layout_download_image_da);
        svRelativeLayoutDownloadImage = (RelativeLayout) view.findViewById(R.id.relative_layout_download_image_sv);
        noRelativeLayoutDownloadImage = (RelativeLayout) view.findViewById(R.id.relative_layout_download_image_no);

        // Only the language images are wired to onTouch; the download buttons get no listener
        // here.
        downloadImage.setOnTouchListener(this);
        downloadImageEN.setOnTouchListener(this);
        downloadImageNO.setOnTouchListener(this);
        downloadImageDA.setOnTouchListener(this);
        downloadImageSW.setOnTouchListener(this);
        deleteFile = Methods.getDeleteFile(getActivity(), book.getUrlLanguageFile());
        // Called only after arrayListLanguages and all language views are assigned, because it
        // reads both.
        showSelectedLanguages();
        textViewTitle.setTypeface(Methods.getTypeface(getActivity()));
        textViewDescription.setTypeface(Methods.getTypeface(getActivity()));
        deleteAllLanguages.setTypeface(Methods.getTypeface(getActivity()));
        loadingTextView.setTypeface(Methods.getTypeface(getActivity()));
        // Sizes scale with the activity's ratio and are truncated to whole pixels; with a ratio of
        // 1.25 the title becomes 25 px and the other text 22 px (22.5 truncated).
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (((GridViewActivity) getActivity()).getRatio() * 20));
        // The product is cast to int before being stored in the float, so the fraction is dropped
        // first.
        float textSize = (int) (((GridViewActivity) getActivity()).getRatio() * 18);
        textViewDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        deleteAllLanguages.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return view;
    }

    /**
     * For each code in arrayListLanguages, makes that language's image, button and container
     * visible; CN maps to the unsuffixed fields and SV to the fields ending in SW. Codes outside
     * the five cases are skipped silently. Delete-all is shown only for two or more codes, e.g.
     * ["EN","CN"]; with a single code, tapping that language already deletes the whole book.
     */
    public void showSelectedLanguages() {
        for (String iso : arrayListLanguages) {
            switch (iso) {
                case "CN":
                    downloadImage.setVisibility(View.VISIBLE);
                    downloadImageButton.setVisibility(View.VISIBLE);
                    cnRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
                    break;
                case "EN":
                    downloadImageEN.setVisibility(View.VISIBLE);
                    downloadImageButtonEN.setVisibility(View.VISIBLE);
                    enRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
                    break;
                case "NO":
                    downloadImageNO.setVisibility(View.VISIBLE);
                    downloadImageButtonNO.setVisibility(View.VISIBLE);
                    noRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
                    break;
                case "DA":
                    downloadImageDA.setVisibility(View.VISIBLE);
                    downloadImageButtonDA.setVisibility(View.VISIBLE);
                    daRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
                    break;
                case "SV":
                    downloadImageSW.setVisibility(View.VISIBLE);
                    downloadImageButtonSW.setVisibility(View.VISIBLE);
                    svRelativeLayoutDownloadImage.setVisibility(View.VISIBLE);
                    break;
            }
        }
        if (arrayListLanguages.size() > 1) {
            deleteAllLanguages.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the book's own flat image into imageView. A null or empty URL, or a Picasso load
     * error, falls through to showAlternativeLanguage. On success the shown bitmap is replaced by
     * a copy with corners rounded at radius 10 by Methods.getRoundedCornerBitmap.
     */
    private void showInitialLanguage() {
        if (book.getFlatImage() == null || book.getFlatImage().isEmpty()) {
            showAlternativeLanguage();
        } else {
            // we get the image that corresponds to the language of the user
            Picasso.with(getActivity()).load(book.getFlatImage())
                    .placeholder(R.drawable.book_cover_placeholder)
                    .error(R.drawable.book_cover_placeholder)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The cast relies on Picasso having left a BitmapDrawable in the view
                            // after a successful load.
                            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                            Bitmap bitmap = drawable.getBitmap();
                            Bitmap roundedBitmap = Methods.getRoundedCornerBitmap(bitmap, 10);
                            // If rounding returns null, the unrounded image Picasso already set
                            // stays in place.
                            if (roundedBitmap != null) {
                                imageView.setImageBitmap(roundedBitmap);
                            }
                        }

                        @Override
                        public void onError() {
                            showAlternativeLanguage();
                        }
                    });
        }
    }

    /**
     * Looks up the same book in another language in the local database, then loads that record's
     * flat image the same way as showInitialLanguage. AsyncTask runs doInBackground on a worker
     * thread and onPostExecute on the main thread, which is why the database query and the Picasso
     * call are split between them.
     */
    private void showAlternativeLanguage() {
        new AsyncTask<Void, Void, GridItem>() {

            @Override
            protected GridItem doInBackground(Void... voids) {
                // Chooses the fallback language: CN when the user's language is EN, and EN for any
                // other setting, matched by the page book's reference.
                if (SharedPrefs.getLanguage().equals("EN")) {
                    return App.getInstance().getDb().userDao().findBook(book.getReference(), "CN");
                } else {
                    return App.getInstance().getDb().userDao().findBook(book.getReference(), "EN");
                }
            }

            @Override
            protected void onPostExecute(GridItem book) {
                super.onPostExecute(book);
                // With no fallback record or no image nothing is loaded, and imageView keeps
                // whatever it already shows.
                if (book == null || book.getFlatImage() == null || book.getFlatImage().isEmpty()) {
                    //this book doesn't have a second grid image
                } else {
                    Picasso.with(getActivity()).load(book.getFlatImage())
                            .placeholder(R.drawable.book_cover_placeholder)
                            .error(R.drawable.book_cover_placeholder)
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                                    Bitmap bitmap = drawable.getBitmap();
                                    Bitmap roundedBitmap = Methods.getRoundedCornerBitmap(bitmap, 10);
                                    if (roundedBitmap != null) {
                                        imageView.setImageBitmap(roundedBitmap);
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
     * Routes every touch first by action, then by view id. Returning true on ACTION_DOWN is what
     * makes Android deliver the later ACTION_UP or ACTION_CANCEL to this listener; other actions
     * such as moves return false. Deletion happens only on ACTION_UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                switch (v.getId()) {
                    case R.id.back_button: {
                        ImageView imageview = (ImageView) v;
                        // Pressed feedback: tints the drawable with a colour filter until UP or
                        // CANCEL clears it.
                        imageview.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        imageview.invalidate();
                        break;
                    }
                    case R.id.subscribe_button_phone:
                        // Delete-all shows its pressed background, and both UP and CANCEL restore
                        // the normal one.
                        v.setBackgroundResource(R.drawable.rounded_red_button_pressed);
                        break;
                    case R.id.download_image: {
                        ImageView imageview = (ImageView) v;
                        imageview.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        imageview.invalidate();
                        break;
                    }
                    case R.id.download_image_en: {
                        ImageView imageview = (ImageView) v;
                        imageview.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        imageview.invalidate();
                        break;
                    }
                    case R.id.download_image_no: {
                        ImageView imageview = (ImageView) v;
                        imageview.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        imageview.invalidate();
                        break;
                    }
                    case R.id.download_image_da: {
                        ImageView imageview = (ImageView) v;
                        imageview.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        imageview.invalidate();
                        break;
                    }
                    case R.id.download_image_sv: {
                        ImageView imageview = (ImageView) v;
                        imageview.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        imageview.invalidate();
                        break;
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                switch (v.getId()) {
                    case R.id.back_button: {
                        ImageView imageview = (ImageView) v;
                        imageview.getDrawable().clearColorFilter();
                        imageview.invalidate();
                        ((GridViewActivity) getActivity()).closeViewPager(true);
                        break;
                    }
                    case R.id.subscribe_button_phone:
                        v.setBackgroundResource(R.drawable.rounded_red_button);
                        // Deletes the whole book location and stores the helper's result in the
                        // activity's static bookDeleted. It then asks the activity to remove this
                        // page and close the pager.
                        GridViewActivity.bookDeleted = Methods.deleteRecursive(deleteFile);
                        ((GridViewActivity) getActivity()).removeItemDeleteViewPager();
                        ((GridViewActivity) getActivity()).closeViewPager(true);
                        break;
                    case R.id.download_image:
                        ImageView imageview2 = (ImageView) v;
                        imageview2.getDrawable().clearColorFilter();
                        imageview2.invalidate();
                        // With one language left, deleting it means deleting the whole book, so
                        // this takes the same path as delete-all; e.g. a list of ["CN"] leads to
                        // deleteRecursive(deleteFile) and the page is removed.
                        if (arrayListLanguages.size() == 1) {
                            GridViewActivity.bookDeleted = Methods.deleteRecursive(deleteFile);
                            ((GridViewActivity) getActivity()).removeItemDeleteViewPager();
                            ((GridViewActivity) getActivity()).closeViewPager(true);
                        } else {
                            // Otherwise only the CN files under deleteFile are removed.
                            // removeLanguage takes en first and cn second, so the CN case passes
                            // (false, true, ...).
                            Methods.deleteRecursiveLanguage(deleteFile, "CN");
                            removeLanguage(false, true, false, false, false);
                        }
                        break;
                    case R.id.download_image_en:
                        ImageView imageview3 = (ImageView) v;
                        imageview3.getDrawable().clearColorFilter();
                        imageview3.invalidate();
                        if (arrayListLanguages.size() == 1) {
                            GridViewActivity.bookDeleted = Methods.deleteRecursive(deleteFile);
                            ((GridViewActivity) getActivity()).removeItemDeleteViewPager();
                            ((GridViewActivity) getActivity()).closeViewPager(true);
                        } else {
                            // Example: with ["EN","NO"] the EN files are deleted, the EN views are
                            // hidden and the list becomes ["NO"], so a later tap on NO takes the
                            // whole-book branch.
                            Methods.deleteRecursiveLanguage(deleteFile, "EN");
                            // The first flag is en in removeLanguage's order, so it is the one set
                            // here.
                            removeLanguage(true, false, false, false, false);
                        }
                        break;
                    case R.id.download_image_no:
                        ImageView imageview4 = (ImageView) v;
                        imageview4.getDrawable().clearColorFilter();
                        imageview4.invalidate();
                        if (arrayListLanguages.size() == 1) {
                            GridViewActivity.bookDeleted = Methods.deleteRecursive(deleteFile);
                            ((GridViewActivity) getActivity()).removeItemDeleteViewPager();
                            ((GridViewActivity) getActivity()).closeViewPager(true);
                        } else {
                            Methods.deleteRecursiveLanguage(deleteFile, "NO");
                            removeLanguage(false, false, true, false, false);
                        }
                        break;
                    case R.id.download_image_da:
                        ImageView imageview5 = (ImageView) v;
                        imageview5.getDrawable().clearColorFilter();
                        imageview5.invalidate();
                        if (arrayListLanguages.size() == 1) {
                            GridViewActivity.bookDeleted = Methods.deleteRecursive(deleteFile);
                            ((GridViewActivity) getActivity()).removeItemDeleteViewPager();
                            ((GridViewActivity) getActivity()).closeViewPager(true);
                        } else {
                            Methods.deleteRecursiveLanguage(deleteFile, "DA");
                            removeLanguage(false, false, false, true, false);
                        }
                        break;
                    case R.id.download_image_sv:
                        ImageView imageview6 = (ImageView) v;
                        imageview6.getDrawable().clearColorFilter();
                        imageview6.invalidate();
                        if (arrayListLanguages.size() == 1) {
                            GridViewActivity.bookDeleted = Methods.deleteRecursive(deleteFile);
                            ((GridViewActivity) getActivity()).removeItemDeleteViewPager();
                            ((GridViewActivity) getActivity()).closeViewPager(true);
                        } else {
                            Methods.deleteRecursiveLanguage(deleteFile, "SV");
                            removeLanguage(false, false, false, false, true);
                        }
                        break;
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Cancel only undoes the pressed look; nothing is deleted and the pager stays
                // open.
                switch (v.getId()) {
                    case R.id.back_button: {
                        ImageView imageview = (ImageView) v;
                        imageview.getDrawable().clearColorFilter();
                        imageview.invalidate();
                        break;
                    }
                    case R.id.subscribe_button_phone:
                        v.setBackgroundResource(R.drawable.rounded_red_button);
                        break;
                    case R.id.download_image: {
                        ImageView imageview = (ImageView) v;
                        imageview.getDrawable().clearColorFilter();
                        imageview.invalidate();
                        break;
                    }
                    case R.id.download_image_en: {
                        ImageView imageview = (ImageView) v;
                        imageview.getDrawable().clearColorFilter();
                        imageview.invalidate();
                        break;
                    }
                    case R.id.download_image_no: {
                        ImageView imageview = (ImageView) v;
                        imageview.getDrawable().clearColorFilter();
                        imageview.invalidate();
                        break;
                    }
                    case R.id.download_image_da: {
                        ImageView imageview = (ImageView) v;
                        imageview.getDrawable().clearColorFilter();
                        imageview.invalidate();
                        break;
                    }
                    case R.id.download_image_sv: {
                        ImageView imageview = (ImageView) v;
                        imageview.getDrawable().clearColorFilter();
                        imageview.invalidate();
                        break;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Hides one language's image, button and container and drops its code from arrayListLanguages.
     * Flags are checked in the order en, cn, no, da, sv, and only the first true one acts. The
     * delete-all button's visibility is not touched here, so it stays as showSelectedLanguages
     * left it.
     */
    public void removeLanguage(boolean en, boolean cn, boolean no, boolean da, boolean sv) {
        if (en) {
            downloadImageEN.setVisibility(View.GONE);
            downloadImageButtonEN.setVisibility(View.GONE);
            enRelativeLayoutDownloadImage.setVisibility(View.GONE);
            // List.remove(Object) drops only the first matching entry and leaves the list
            // unchanged if the code is absent.
            arrayListLanguages.remove("EN");
        } else if (cn) {
            downloadImage.setVisibility(View.GONE);
            downloadImageButton.setVisibility(View.GONE);
            cnRelativeLayoutDownloadImage.setVisibility(View.GONE);
            arrayListLanguages.remove("CN");
        } else if (no) {
            downloadImageNO.setVisibility(View.GONE);
            downloadImageButtonNO.setVisibility(View.GONE);
            noRelativeLayoutDownloadImage.setVisibility(View.GONE);
            arrayListLanguages.remove("NO");
        } else if (da) {
            downloadImageDA.setVisibility(View.GONE);
            downloadImageButtonDA.setVisibility(View.GONE);
            daRelativeLayoutDownloadImage.setVisibility(View.GONE);
            arrayListLanguages.remove("DA");
        } else if (sv) {
            downloadImageSW.setVisibility(View.GONE);
            downloadImageButtonSW.setVisibility(View.GONE);
            svRelativeLayoutDownloadImage.setVisibility(View.GONE);
            arrayListLanguages.remove("SV");
        }
        // An empty list removes the page and closes the pager, the same end as a whole-book delete
        // but without calling deleteRecursive or setting bookDeleted.
        if (arrayListLanguages.size() == 0) {
            ((GridViewActivity) getActivity()).removeItemDeleteViewPager();
            ((GridViewActivity) getActivity()).closeViewPager(true);
        }
    }
}

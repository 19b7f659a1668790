/*
 * Builds a bundle screen from the list that Methods.getBundleModels returns. It picks the entry
 * whose id matches the "bundle.id" argument and fills a grid with the grid items of that entry's
 * books. When a secret is given, releasing the yes button activates that prepaid card and then
 * logs in again with the locally stored user. On success it removes this screen and opens the
 * subscription screen; a failed activation only shows a toast. A bundle without a books list shows
 * a toast and asks for removal, yet the view is still built and returned.
 */
package com.quasadex.Bookshelf.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.adapters.PurchaseBundleAdapter;
import com.quasadex.Bookshelf.models.BundleBook;
import com.quasadex.Bookshelf.models.BundleModel;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.models.PrepaidCardModel;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.SharedPrefs;

import java.util.ArrayList;

/**
 * Lists the books of the bundle named by "bundle.id". Its yes button activates the prepaid card
 * whose secret is given under "url", when one is given.
 */
public class PurchaseBundleFragment extends Fragment {

    /**
     * Null when no "url" argument was given, in which case the yes button is hidden.
     */
    private String secret;
    /**
     * Read once when the view is built and used later for the login after activation.
     */
    private UserModel user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_bundle, container, false);

        user = SharedPrefs.getLocalUser();

        secret = getArguments().getString("url");
        String bundleId = getArguments().getString("bundle.id");

        ImageView closeButton = (ImageView) view.findViewById(R.id.back_button);
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ImageView image1 = (ImageView) v;
                        image1.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        image1.invalidate();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        ImageView image2 = (ImageView) v;
                        image2.getDrawable().clearColorFilter();
                        image2.invalidate();
                        return true;
                    case MotionEvent.ACTION_UP:
                        ImageView image3 = (ImageView) v;
                        image3.getDrawable().clearColorFilter();
                        image3.invalidate();
                        closeFragment();
                        return true;
                }
                return false;
            }
        });

        ArrayList<GridItem> bookItems = new ArrayList<>();

        GridView bookGridView = (GridView) view.findViewById(R.id.bundle_book_grid_view);

        ArrayList<BundleModel> bundleModelArrayList = Methods.getBundleModels();
        // Placeholder used when no entry matches, so the getBooks and getName calls below still
        // have an object.
        BundleModel bundle = new BundleModel();

        // A null list skips both the grid filling and the no-books toast, leaving an empty grid
        // and the placeholder's name.
        if (bundleModelArrayList != null) {
            // There is no break, so with duplicate ids the last match wins.
            for (BundleModel bundleModel : bundleModelArrayList) {
                if (bundleModel.getId().equals(bundleId)){
                    bundle = bundleModel;
                }
            }
            // When nothing matched this check runs on the placeholder, so the outcome then depends
            // on the placeholder's books list.
            if (bundle.getBooks() != null){
                for (BundleBook bundleBook : bundle.getBooks()) {
                    // Books without a grid item are skipped, so the grid can hold fewer entries
                    // than the bundle lists.
                    if (bundleBook.getGridItem() != null) {
                        bookItems.add(bundleBook.getGridItem());
                    }
                }
            }else {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_books), Toast.LENGTH_SHORT).show();
                // The commit only queues the removal, so the rest of onCreateView still runs and
                // returns a view.
                closeFragment();
            }
        }

        // The adapter receives the possibly empty list.
        bookGridView.setAdapter(new PurchaseBundleAdapter(getActivity(),
                R.layout.purchase_bundle_item, bookItems));

        Button yesButton = (Button) view.findViewById(R.id.yes_button);

        // Without a secret the yes button is hidden but keeps its layout space, since INVISIBLE is
        // not GONE.
        if (secret != null) {
            yesButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Button btn = (Button) v;
                            // Pressed background while held; release and cancel restore the normal
                            // one.
                            btn.setBackgroundResource(R.drawable.button_switch_account_red_select_pressed);
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            Button btn1 = (Button) v;
                            btn1.setBackgroundResource(R.drawable.button_switch_account_red_select);
                            return true;
                        case MotionEvent.ACTION_UP:
                            Button btn2 = (Button) v;
                            // Each release sends its own activation request.
                            btn2.setBackgroundResource(R.drawable.button_switch_account_red_select);
                            // Activate the card, then log in again to refresh the subscription
                            ApiService.activatePrepaidCard(secret, new DataCallback<PrepaidCardModel>() {
                                @Override
                                public void success(@Nullable PrepaidCardModel prepaidCardModel) {
                                    // Uses the username and password stored with the local user
                                    // read in onCreateView.
                                    ApiService.login(user.getUsername(), user.getPassword(),
                                            false, false, new DataCallback<UserModel>() {
                                                @Override
                                                public void success(@Nullable UserModel userModel) {
                                                    // The commit only queues the removal, so getActivity
                                                    // still returns the activity for openSubscription
                                                    // right after.
                                                    closeFragment();
                                                    ((GridViewActivity) getActivity()).openSubscription();
                                                }

                                                // A failed login shows nothing and leaves this
                                                // screen open.
                                                @Override
                                                public void failure(Throwable e) {

                                                }
                                            });
                                }

                                @Override
                                public void failure(Throwable e) {
                                    // Any activation failure is reported as an invalid coupon.
                                    Toast.makeText(getActivity(), getActivity().getResources()
                                            .getString(R.string.coupon_not_valid), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return true;
                    }
                    return false;
                }
            });
        } else {
            yesButton.setVisibility(View.INVISIBLE);
        }

        TextView bundleNameTextView = (TextView) view.findViewById(R.id.bundle_name_text_view);
        // Shows the placeholder's name when no bundle matched.
        bundleNameTextView.setText(bundle.getName());
        bundleNameTextView.setTypeface(Methods.getTypeface(getActivity()));

        return view;
    }

    public void closeFragment() {
        // The guard keeps a close after detach from reaching a null activity.
        if (isAdded()) {
            FragmentTransaction fragmentTransaction = getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter,
                    R.anim.exit,
                    R.anim.pop_enter,
                    R.anim.pop_exit);
            fragmentTransaction.remove(this)
                    .commit();
        }
    }
}

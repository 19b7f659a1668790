/*
 * Shows one promotion banner image inside a fragment. The PromotionModel travels in the arguments
 * bundle under "promo_model": getInstance or updateArguments writes it there, and onCreate reads
 * it back into the field, so a recreated fragment finds it again. onCreateView builds the image
 * URL from the model's base URL plus its small or large image path and hands it to Picasso, which
 * shows a placeholder while loading and when loading fails.
 */
package com.quasadex.Bookshelf.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quasadex.Bookshelf.R;
import com.quasadex.Bookshelf.models.PromotionModel;
import com.quasadex.Bookshelf.utils.SharedPrefs;
import com.squareup.picasso.Picasso;

public class BundleFragment extends Fragment {

    /**
     * Null until onCreate or updateArguments sets it; while it is null, onCreateView leaves the
     * image view empty.
     */
    private PromotionModel promotionModel;

    /**
     * Changes only the field and the stored arguments, so a view that already exists keeps its
     * image until onCreateView runs again. If no arguments were set, only the field changes.
     */
    public void updateArguments(PromotionModel promoModel) {
        promotionModel = promoModel;
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putSerializable("promo_model", promoModel);
        }
    }

    public static BundleFragment getInstance(PromotionModel promoModel) {
        Bundle args = new Bundle();
        args.putSerializable("promo_model", promoModel);
        BundleFragment fragment = new BundleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            promotionModel = (PromotionModel) arguments.getSerializable("promo_model");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bundle, container, false);
        ImageView imageView = view.findViewById(R.id.bundle_image_view);
        if (promotionModel != null) {
            String url = "";
            // The portrait_only resource flag picks the small image path; otherwise the large one
            // is used.
            if (getResources().getBoolean(R.bool.portrait_only)) {
                // For language CN, String.replace swaps every occurrence of en in the image path
                // for cn, not only the first.
                if (SharedPrefs.getLanguage().equals("CN")) {
                    url += promotionModel.getBaseImageUrl() + promotionModel.getImageSmall().replace("en", "cn");
                } else {
                    url += promotionModel.getBaseImageUrl() + promotionModel.getImageSmall();
                }
            } else {
                if (SharedPrefs.getLanguage().equals("CN")) {
                    url += promotionModel.getBaseImageUrl() + promotionModel.getImageLarge().replace("en", "cn");
                } else {
                    url += promotionModel.getBaseImageUrl() + promotionModel.getImageLarge();
                }
            }

            Log.d("banner", "onCreateView: " + url);

            Picasso.with(getActivity())
                    .load(url)
                    .placeholder(R.drawable.icon_placeholder)
                    .error(R.drawable.icon_placeholder)
                    .into(imageView);
        }
        return view;
    }
}

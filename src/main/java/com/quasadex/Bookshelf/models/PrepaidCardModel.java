package com.quasadex.Bookshelf.models;

import java.io.Serializable;

/**
 * A prepaid card (bundle card or coupon): {"validDay": 30, "languages": "en-cn"}. languages is null
 * for a bundle card.
 */
public class PrepaidCardModel implements Serializable {

    private int validDay;
    private String languages;

    public int getValidDay() {
        return validDay;
    }

    public String getLanguages() {
        return languages;
    }
}

package com.quasadex.Bookshelf.models;

import java.util.List;

/**
 * Reply of GetAPPPurchasedBookList: {"code": 200, "info": "...", "data": [{"bookOldId": 101}]}.
 * bookOldId is the GridItem reference of a purchased book.
 */
public class PurchasedBook {

    private int code;
    private String info;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int bookOldId;

        public int getBookOldId() {
            return bookOldId;
        }
    }
}

package com.quasadex.Bookshelf.fragments;

import com.quasadex.Bookshelf.tv.BookPageFragmentTV;

/**
 * One book page for SectionsPagerAdapter. The page is the same as the TV reader's, which reads the
 * "page" argument and the layout fragment_book_page.
 */
public class BookPageFragment extends BookPageFragmentTV {
}

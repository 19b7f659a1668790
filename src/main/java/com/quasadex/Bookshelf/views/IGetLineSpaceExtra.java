/*
 * Declares a source for an integer amount of extra line spacing.
 */
package com.quasadex.Bookshelf.views;

public interface IGetLineSpaceExtra {
    int getSpaceExtra();
}

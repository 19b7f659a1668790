/*
 * Lists three events: app start, app restart and book read.
 */
package com.quasadex.Bookshelf.models;

public enum Event {
    AppStart,
    AppRestart,
    BookRead
}

/*
 * Language codes whose names getLanguage compares with upper-cased subscription languages; it
 * returns EN, CN or ENCN.
 */
package com.quasadex.Bookshelf.services;

public enum Language {
    EN,
    CN,
    DA,
    SV,
    NO,
    ENCN
}

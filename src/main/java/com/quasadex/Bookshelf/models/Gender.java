/*
 * Two values, with FEMALE at ordinal 0 and MALE at ordinal 1.
 */
package com.quasadex.Bookshelf.models;

public enum Gender {
    FEMALE,
    MALE
}

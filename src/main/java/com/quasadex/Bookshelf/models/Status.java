/*
 * Three constants whose declaration order fixes their ordinal values.
 */
package com.quasadex.Bookshelf.models;

public enum Status {
    Active,
    Expired,
    Canceled
}

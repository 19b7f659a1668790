/*
 * Three constants matching the atos, lexile and age values GridItem stores.
 */
package com.quasadex.Bookshelf.models;

public enum ReadLevelMethodology {
    LEXILE, ATOS, AGE
}

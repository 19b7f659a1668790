package com.quasadex.Bookshelf.models;

import java.io.Serializable;

/**
 * The cover's "menuPage" object. Nothing reads its content.
 */
public class MenuPage implements Serializable {
}

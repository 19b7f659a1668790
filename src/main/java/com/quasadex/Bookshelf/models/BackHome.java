package com.quasadex.Bookshelf.models;

import java.io.Serializable;

/**
 * The cover's "backHome" object. Nothing reads its content.
 */
public class BackHome implements Serializable {
}

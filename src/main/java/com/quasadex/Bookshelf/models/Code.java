package com.quasadex.Bookshelf.models;

/**
 * Reply of user/check-devices. Nothing reads its content.
 */
public class Code {
}

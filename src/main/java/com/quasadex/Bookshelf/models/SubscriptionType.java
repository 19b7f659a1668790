package com.quasadex.Bookshelf.models;

import java.io.Serializable;

/**
 * The "subscription" object of a SubscriptionModel. Nothing reads its content.
 */
public class SubscriptionType implements Serializable {
}

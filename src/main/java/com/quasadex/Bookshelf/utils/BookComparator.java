/*
 * Sorts GridItem objects so higher priority comes first and, among equal priorities, higher
 * reference comes first; passing any other object type fails with ClassCastException.
 */
package com.quasadex.Bookshelf.utils;

import com.quasadex.Bookshelf.models.GridItem;

import java.util.Comparator;

/**
 * Orders grid items by priority, then by reference, both descending
 */
public class BookComparator implements Comparator{

    @Override
    public int compare(Object o1, Object o2) {
        GridItem item1 = (GridItem) o1;
        GridItem item2 = (GridItem) o2;

        // Example: priorities 2 and 1 return -1, placing the priority-2 item first; equal
        // priorities fall through to the reference test, and items equal on both return 0.
        if(item1.getPriority()>item2.getPriority())
            return -1;
        else if (item1.getPriority()<item2.getPriority())
            return 1;
        else if (item1.getReference()>item2.getReference())
            return -1;
        else if (item1.getReference()<item2.getReference())
            return 1;
        else
            return 0;

    }


}

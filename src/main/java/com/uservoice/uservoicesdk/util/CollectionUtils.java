package com.uservoice.uservoicesdk.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class CollectionUtils {

    /**
     * Drops repeated elements, keeping the first occurrence of each in the original order.
     */
    public static <T> List<T> removeDuplicateWithOrder(List<T> list) {
        return new ArrayList<T>(new LinkedHashSet<T>(list));
    }
}

package com.prirorio.mnm_android_commons;

import java.util.Collection;

public class CollectionsUtil {

    /**
     * True when the collection is not null and holds at least one element.
     */
    public static boolean checkIsValidCollection(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}

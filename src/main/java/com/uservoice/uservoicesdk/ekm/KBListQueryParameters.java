/*
 * Registers the nine keys of the article-list query, each with a null value: catalog, field,
 * language, sort, status, search query, display, and the page and per-page pair.
 */
package com.uservoice.uservoicesdk.ekm;

/**
 * Parameters of kb_getlist.
 */
public class KBListQueryParameters extends QueryParameters {

    public KBListQueryParameters() {
        addParameter(APP_CATALOG, null);
        addParameter(FIELD, null);
        addParameter(LANGUAGE, null);
        addParameter(SORT, null);
        addParameter(STATUS, null);
        addParameter(QUERY, null);
        addParameter(DISPLAY, null);
        addParameter(PAGE, null);
        addParameter(PER_PAGE, null);
    }
}

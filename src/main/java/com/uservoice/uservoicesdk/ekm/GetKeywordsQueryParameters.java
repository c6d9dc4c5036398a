/*
 * Registers the keyword query's two keys, app catalog and language, each with a null value.
 */
package com.uservoice.uservoicesdk.ekm;

/**
 * Parameters of kb_getkeywordlist.
 */
public class GetKeywordsQueryParameters extends QueryParameters {

    public GetKeywordsQueryParameters() {
        addParameter(APP_CATALOG, null);
        addParameter(LANGUAGE, null);
    }
}

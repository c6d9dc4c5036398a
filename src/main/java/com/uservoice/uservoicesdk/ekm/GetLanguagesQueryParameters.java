package com.uservoice.uservoicesdk.ekm;

/**
 * Parameters of KB_QueryLanguageCode: only the application credentials.
 */
public class GetLanguagesQueryParameters extends QueryParameters {

    public GetLanguagesQueryParameters() {
    }
}

/*
 * Holds one page of suggestions read from JSON, with page info inherited from ListResponseBean.
 */
package com.uservoice.uservoicesdk.bean;

import java.util.ArrayList;
import java.util.List;

public class ListSuggestions extends ListResponseBean {

    private List<Suggestion> suggestions = new ArrayList<Suggestion>();

    public List<Suggestion> getSuggestions() {
        return suggestions;
    }
}

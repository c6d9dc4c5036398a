package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the paged list responses; the page info arrives under "response_data".
 */
public class ListResponseBean {

    @SerializedName("response_data")
    private PageInfo pageInfo;

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }
}

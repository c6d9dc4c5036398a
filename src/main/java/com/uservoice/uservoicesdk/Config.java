package com.uservoice.uservoicesdk;

import android.graphics.Color;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What the app tells the library: its catalog, title, colours and ticket defaults.
 */
public class Config implements Serializable {

    private int actionBarColor = Color.parseColor("#ff8400");
    private String appCatalogName;
    private String appTitle;
    private String appId;
    private String attachmentPath;
    private String articleLanguage;
    private HashMap<String, String> customFields = new HashMap<String, String>();
    private boolean showKnowledgeBase = true;

    public int getActionBarColor() {
        return actionBarColor;
    }

    public void setActionBarColor(int actionBarColor) {
        this.actionBarColor = actionBarColor;
    }

    /**
     * The knowledge-base catalog of the app's articles, e.g. "ZenUI-Camera".
     */
    public String getAppCatalogName() {
        return appCatalogName;
    }

    public void setAppCatalogName(String appCatalogName) {
        this.appCatalogName = appCatalogName;
    }

    /**
     * The action bar title and the app name in the ticket hint; null uses the defaults.
     */
    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    /**
     * The package whose label names the app when no title is set.
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The log file sent with a "Bug report" ticket.
     */
    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    /**
     * The language tag of the articles, e.g. "en-US"; null follows the device.
     */
    public String getArticleLanguage() {
        return articleLanguage;
    }

    public void setArticleLanguage(String articleLanguage) {
        this.articleLanguage = articleLanguage;
    }

    /**
     * Ticket custom-field values by field name, sent with every ticket.
     */
    public Map<String, String> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(Map<String, String> customFields) {
        this.customFields = new HashMap<String, String>(customFields);
    }

    public boolean shouldShowKnowledgeBase() {
        return showKnowledgeBase;
    }

    public void setShowKnowledgeBase(boolean showKnowledgeBase) {
        this.showKnowledgeBase = showKnowledgeBase;
    }
}

/*
 * Holds one ticket attachment's file name, content type and encoded data; with no setters, the
 * values given to the constructor are the ones read back.
 */
package com.uservoice.uservoicesdk.bean;

/**
 * A file sent along with a ticket, its content Base64 encoded.
 */
public class LocalAttachment {

    private String fileName;
    private String contentType;
    private String data;

    public LocalAttachment(String fileName, String contentType, String data) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.data = data;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getData() {
        return data;
    }
}

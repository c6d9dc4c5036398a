/*
 * Registers the seven keys of the detail query, each with a null value: article number, field,
 * language, device brand and model, country and serial number.
 */
package com.uservoice.uservoicesdk.ekm;

/**
 * Parameters of kb_getdetail.
 */
public class KBDetailQueryParameters extends QueryParameters {

    public KBDetailQueryParameters() {
        addParameter(KB_NO, null);
        addParameter(FIELD, null);
        addParameter(LANGUAGE, null);
        addParameter(DEVICE_BRAND, null);
        addParameter(DEVICE_MODEL, null);
        addParameter(COUNTRY, null);
        addParameter(SERIAL_NUMBER, null);
    }
}

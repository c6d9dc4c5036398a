/*
 * Builds the support-page address of an article from its id and language code, choosing one of
 * three templates by the region part after the dash.
 */
package com.uservoice.uservoicesdk.ekm;

import android.text.TextUtils;

import com.uservoice.uservoicesdk.bean.Article;

import java.util.Formatter;
import java.util.Locale;

public class KBUtils {

    public static String getKbUrl(Article article) {
        String url = "";
        if (null == article) {
            return url;
        }

        final String urlGlobal = "www.vendor.example/support/faq/%s";//article id
        final String urlChinese = "www.vendor-cn.example/support/faq/%s";//article id
        String langCode = "";
        final String urlMixed = "www.vendor.example/%s/support/faq/%s";//country code, article id

        // Only the text after the first dash counts. "fr-fr" gives "fr" and the country template,
        // "zh-cn" gives the Chinese template, and "en-us" or a code with no dash gives the global
        // one. For "en-", split drops the trailing empty part, so parts[1] throws and langCode
        // stays empty, which selects the global template.
        String lang = article.getLanguageCode();
        if (!TextUtils.isEmpty(lang) && lang.contains("-")) {
            String[] parts = lang.split("-");
            try {
                langCode = parts[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                //nothing to do
            }
        }

        StringBuilder sbUrl = new StringBuilder();
        Formatter formatter = new Formatter(sbUrl, Locale.US);

        if (TextUtils.isEmpty(langCode) || langCode.equalsIgnoreCase("us")) {
            url = formatter.format(urlGlobal, article.getId()).toString();
        } else if (langCode.equalsIgnoreCase("cn")) {
            url = formatter.format(urlChinese, article.getId()).toString();
        } else {
            // The region is lower-cased, so "ja-JP" yields a "jp" path segment.
            url = formatter.format(urlMixed, langCode.toLowerCase(), article.getId()).toString();
        }
        formatter.close();

        return url;
    }

}

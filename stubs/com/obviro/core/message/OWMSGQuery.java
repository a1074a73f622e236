// Stand-in for the application server's message catalogue: each category is a resource bundle of texts by code.
package com.obviro.core.message;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class OWMSGQuery {

    public static String fetchMessageWithSubstitution(String pCategory, long pCode, String[] pParams) {
        String _text = ResourceBundle.getBundle(pCategory).getString(Long.toString(pCode));
        return MessageFormat.format(_text, (Object[]) pParams);
    }
}

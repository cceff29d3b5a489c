package com.qualara.vizimager.iocv.iocvfactory;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Formats the messages of one resource bundle.
 */
public class MessageFormatter {

    private ResourceBundle fBundle;

    public MessageFormatter(String bundleName)
    {
        fBundle = ResourceBundle.getBundle(bundleName);
    }

    /**
     * The text of the key, with {0}, {1}... replaced by the args.
     */
    public String formatMessage(String key, Object[] args)
    {
        return MessageFormat.format(fBundle.getString(key), args);
    }
}

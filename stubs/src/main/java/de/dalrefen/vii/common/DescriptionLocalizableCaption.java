/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.common;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/** The bundle's text for the key, formatted with the one parameter. */
public class DescriptionLocalizableCaption implements Description {
    private final String key;
    private final String param;
    private final String bundleBaseName;

    public DescriptionLocalizableCaption(String key, String param, String bundleBaseName) {
        this.key = key;
        this.param = param;
        this.bundleBaseName = bundleBaseName;
    }

    @Override
    public String getCaption(Locale locale) {
        return MessageFormat.format(ResourceBundle.getBundle(bundleBaseName, locale).getString(key), param);
    }
}

/* Stand-in for the inspection sheet library; not the library itself. */
package de.dalrefen.vi;

import de.dalrefen.vii.VIIResponse;

import java.io.File;

public interface InspectionSheet {
    enum Output {
        HTML, XML
    }

    void process(VIIResponse response, File file);
}

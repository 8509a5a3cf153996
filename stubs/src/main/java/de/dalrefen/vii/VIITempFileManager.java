/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii;

import java.io.File;
import java.io.IOException;

public interface VIITempFileManager {
    File createNewSubTempDirectory();

    File createNewTempFile(String name);

    File createNewTempFile(String prefix, String suffix) throws IOException;

    File createRandomFile() throws IOException;

    void deleteTemporaryDirectory() throws IOException;

    File getTempDirectory();

    boolean isDeleted();

    boolean isDeleteEnabled();

    VIITempFileManager newSubManager();
}

/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii;

import java.io.File;

public interface VIITemporaryDirectoryHolder {
    void setTempDirectory(File tempDir) throws IllegalStateException, IllegalArgumentException;
}

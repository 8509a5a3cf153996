/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii;

public interface VIITempFileManagerHolder {
    VIITempFileManager getTempFileManager();
}

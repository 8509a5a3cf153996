/* Stand-in for the verification library (see ../shared/STANDIN.md); not the library itself. */
package de.dalrefen.vii;

public interface VIITempFileManagerHolder {
    VIITempFileManager getTempFileManager();
}

/* Stand-in for the report types bos.vr.profile v1.3; not the real types. */
package bos.vr.profile.v1_3.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The report of one document. */
public class DocumentType {
    private String name;
    private String status;
    private String type;
    private File cachedFile;
    private final List<String> results = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public File getCachedFile() {
        return cachedFile;
    }

    public void setCachedFile(File cachedFile) {
        this.cachedFile = cachedFile;
    }

    public List<String> getResults() {
        return results;
    }
}

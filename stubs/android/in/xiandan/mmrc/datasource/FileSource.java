// Stand-in of the MediaMetadataRetrieverCompat library (not served by any registry): a media data
// source given by a file path.
package in.xiandan.mmrc.datasource;

public class FileSource {

    private final String path;

    public FileSource(String path) {
        this.path = path;
    }

    public String getSource() {
        return path;
    }
}

// Stand-in for ShotWatch's ScreenshotData (com.landelia.shotwatch, not served): the media row of
// a screenshot that ShotWatch reports.
package com.landelia.shotwatch;

public class ScreenshotData {

    private final long id;
    private final String fileName;
    private final String path;

    public ScreenshotData(long id, String fileName, String path) {
        this.id = id;
        this.fileName = fileName;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }
}

/*
 * Immutable width, height and frame-rate triple compared by value, so formats with equal fields
 * are equal, hash alike and can serve as hash map keys.
 */
package com.netease.nrtc.video.format;

public class VideoFormat {
    public final int width;
    public final int height;
    public final int fps;

    public VideoFormat(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            VideoFormat other = (VideoFormat) obj;
            return width == other.width && height == other.height && fps == other.fps;
        }
    }

    @Override
    public int hashCode() {
        // Multiply-by-31 combination: 640x480@15 gives (640*31+480)*31+15 = 629935.
        int result = width;
        result = 31 * result + height;
        result = 31 * result + fps;
        return result;
    }

    @Override
    public String toString() {
        return width + "x" + height + "@" + fps;
    }
}

// Stand-in for the Facebook Audience Network SDK's NativeAdBase: holds the Image type.
package com.facebook.ads;

public class NativeAdBase {
    public static class Image {
        private final int width;
        private final int height;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}

// Stand-in for the RxImagePicker library's picked-image bean (com.rx.img, not served on Maven Central).
package com.rx.img.bean;

public class Image {
    public String path;
    public String name;

    public Image(String path, String name) {
        this.path = path;
        this.name = name;
    }
}

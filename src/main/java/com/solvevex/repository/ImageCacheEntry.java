/*
 * Pairs one cached image with the target and path it was stored under.
 */
package com.solvevex.repository;

import java.awt.Image;

class ImageCacheEntry {

    Image _image;
    String _target;
    String _path;

    ImageCacheEntry(Image image, String target, String path) {
        _image = image;
        _target = target;
        _path = path;
    }

    public Image getImage() {
        return _image;
    }

    /**
     * Both keys must be equal; a null argument throws NullPointerException.
     */
    public boolean match(String target, String path) {
        if (target.equals(_target) && path.equals(_path)) return true;
        return false;
    }

}

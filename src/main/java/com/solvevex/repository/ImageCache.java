/*
 * Keeps the most recently used images in a list, newest first, keyed by target and path. Once the
 * list grows past its maximum size, the oldest entry is dropped.
 */
package com.solvevex.repository;

import java.awt.Image;
import java.util.LinkedList;

class ImageCache {

    private int _maxSize;   
    private LinkedList<ImageCacheEntry> _list;

    ImageCache(int size) {
        _maxSize = size;
        _list = new LinkedList<ImageCacheEntry>();
    }

    /**
     * A hit is moved back to the front, so each lookup keeps that entry alive. A miss returns
     * null.
     */
    public synchronized Image match(String target, String path) {
        ImageCacheEntry result = null;
        for (ImageCacheEntry entry : _list) {
            if (entry.match(target,path)) {
                result=entry;
                break;
            }
        }
        if (result != null) {
            this.add(result);
            return result.getImage();
        }
        return null;
    }

    public void add(Image image, String target, String path) {
        this.add(new ImageCacheEntry(image,target,path));
    }

    /**
     * remove only matches the same entry object, since ImageCacheEntry keeps Object's equals. With
     * a size of 20, the 21st distinct add drops the tail.
     */
    private synchronized void add(ImageCacheEntry entry) {
        _list.remove(entry);
        _list.addFirst(entry);
        if (_list.size() > _maxSize) _list.removeLast();
    }

    public synchronized void flush() {
        while (_list.size()>0) _list.removeLast();
    }
}

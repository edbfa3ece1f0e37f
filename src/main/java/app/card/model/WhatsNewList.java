/*
 * Gathers the parsed what's-new pages and the version code they belong to. The parser adds pages
 * in document order and sets the version, and the screens read both back.
 */
package app.card.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The what's-new pages in document order, with the app version they were written for.
 */
public class WhatsNewList implements Serializable {
    /**
     * Stays 0 until setVersionCode is called.
     */
    private int versionCode;
    /**
     * Pages keep the order in which add was called.
     */
    private final ArrayList<FeatureInfo> pages = new ArrayList<>();

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void add(FeatureInfo page) {
        pages.add(page);
    }

    /**
     * Returns the live list, so changes a caller makes show up in this object too.
     */
    public ArrayList<FeatureInfo> getPages() {
        return pages;
    }
}

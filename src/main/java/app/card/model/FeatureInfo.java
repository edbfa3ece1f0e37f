/*
 * Plain record of one what's-new page, with public fields set directly by its parser.
 */
package app.card.model;

import java.io.Serializable;

/**
 * One page of the what's-new pages, filled by WhatsNewParser and shown by NewFeatureFragment.
 */
public class FeatureInfo implements Serializable {
    public String title;
    public String content;
    public String assetPath;
    public String message;
}

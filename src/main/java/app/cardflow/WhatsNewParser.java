/*
 * Reads a bundled XML asset describing new features into a WhatsNewList. loadWhatsNew opens the
 * asset and passes a pull parser to parseWhatsNew, which walks the events in order. START_DOCUMENT
 * creates the list, a whatsnewitems start tag can set its version code, each whatsnewitem start
 * tag begins a FeatureInfo, and its end tag appends that FeatureInfo to the list.
 */
package app.cardflow;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

import app.card.model.FeatureInfo;
import app.card.model.WhatsNewList;

public abstract class WhatsNewParser {

    /**
     * Loads whats new items, if any
     *
     * @param context context used to open the asset
     * @return WhatsNewList
     * @throws IOException if the asset cannot be read
     * @throws XmlPullParserException if the XML is malformed
     */
    public static WhatsNewList loadWhatsNew(Context context) throws IOException, XmlPullParserException {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        // The try-with-resources block closes the asset stream even when parsing throws; the null
        // encoding lets the parser detect the encoding itself.
        try (InputStream asset = context.getAssets().open("whats_new_assets/" + "whats_new.xml")) {
            xmlPullParser.setInput(asset, null);

            return parseWhatsNew(xmlPullParser);
        }
    }

    /**
     * Parse WhatsNew
     *
     * @param xmlPullParser parser positioned at the start of the document
     * @return WhatsNewList
     * @throws IOException if the input cannot be read
     * @throws XmlPullParserException if the XML is malformed
     */
    private static WhatsNewList parseWhatsNew(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        int type;
        // Stays null until the START_DOCUMENT event is seen, which is the first event a freshly
        // set pull parser reports.
        WhatsNewList whatsNewList = null;
        FeatureInfo featureInfo = null;

        // The event type is re-read at each pass because the loop advances with next() at the
        // bottom and not in the condition.
        while ((type = xmlPullParser.getEventType()) != XmlPullParser.END_DOCUMENT) {

            switch (type) {
                case XmlPullParser.START_TAG:
                    String name = xmlPullParser.getName();

                    if (name.equals("whatsnewitems")) {
                        int attributeCount = xmlPullParser.getAttributeCount();

                        // Only a versionCode attribute is read; others on the root tag are
                        // ignored.
                        for (int i1 = 0; i1 < attributeCount; i1++) {
                            String attributeName = xmlPullParser.getAttributeName(i1);

                            if (attributeName.equals("versionCode")) {
                                String attributeValue = xmlPullParser.getAttributeValue(i1);
                                // A non-numeric versionCode is logged and skipped, so the list
                                // keeps its default version and parsing continues.
                                try {
                                    int tmpVersion = Integer.parseInt(attributeValue);
                                    whatsNewList.setVersionCode(tmpVersion);
                                } catch (Exception e) {
                                    Timber.tag("Exception parsing").e(e.toString());
                                }
                            }
                        }

                    } else if (name.equals("whatsnewitem")) {
                        // A new FeatureInfo is started for each item; title, content and asset
                        // path fill whichever one is current.
                        featureInfo = new FeatureInfo();

                    } else if (featureInfo != null) {
                        if (name.equals("titletext")) {
                            // nextText leaves the parser on the matching end tag, so the next() at
                            // the bottom of the loop moves past it.
                            featureInfo.title = xmlPullParser.nextText();

                        } else if (name.equals("contenttext")) {
                            featureInfo.content = xmlPullParser.nextText();

                        } else if (name.equals("assetpath")) {
                            featureInfo.assetPath = xmlPullParser.nextText();

                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The item is added only on its closing tag, after all of its child fields
                    // have been read.
                    if (xmlPullParser.getName().equals("whatsnewitem") && featureInfo != null) {
                        whatsNewList.add(featureInfo);
                    }
                    break;
                case XmlPullParser.START_DOCUMENT:
                    whatsNewList = new WhatsNewList();
                    break;
                default:
                    break;
            }
            xmlPullParser.next();
        }
        // This can be null only if the loop never saw a START_DOCUMENT event.
        return whatsNewList;
    }
}

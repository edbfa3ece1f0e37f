/*
 * Builds a full HTML document around page content, for a WebView to load.
 */
package app.cardflow;

/**
 * Wraps a What's New page's content in an HTML page for its WebView.
 */
public final class HtmlTemplates {

    private HtmlTemplates() {
    }

    /**
     * The content is placed in the body as it is, so it may hold its own markup.
     */
    public static String buildMarkup(String content) {
        // The viewport tag lays the page out at the device width at scale 1, and the charset tag
        // makes the WebView read the text as UTF-8.
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
                + "<body>" + content + "</body></html>";
    }
}

/*
 * SAX handler that collects the text of elements named summary, summary1, summary2 and so on,
 * strictly in that order. Each one is passed to ConfigDownloadManager.putValue under its element
 * name. summaryIndex holds the name expected next, and text gathers that element's characters
 * until its end tag.
 */
package app.sticker.download;

import com.fenvaro.lib.photos.stickershop.prepare.ConfigDownloadManager;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StringsXmlHandler extends DefaultHandler {

    /**
     * Name of the last element started; it keeps that value after the element ends, until the next
     * start tag.
     */
    private String currentElement;
    private String currentKey;
    private int summaryIndex = 0;
    private StringBuilder text;
    private ConfigDownloadManager callback;

    public StringsXmlHandler(ConfigDownloadManager callback) {
        this.callback = callback;
    }

    @Override
    public void characters(char[] ac, int i, int j) throws SAXException {
        super.characters(ac, i, j);
        String info = new String(ac, i, j);
        if (summaryIndex == 0) {
            currentKey = "summary";
        } else {
            currentKey = "summary" + summaryIndex;
        }
        if (currentElement.equals(currentKey)) {
            text = (text == null ? new StringBuilder() : text).append(info);
        }
        currentKey = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // localName is empty unless the parser is namespace-aware; the name is then the qName.
        currentElement = localName.isEmpty() ? qName : localName;
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName.isEmpty() ? qName : localName;
        String key = summaryIndex == 0 ? "summary" : "summary" + summaryIndex;
        // An element with no text leaves text null, so the index does not advance and later names
        // never match: an empty summary followed by summary1 containing B stores nothing.
        if (text != null && name.equals(key)) {
            summaryIndex++;
            callback.putValue(key, text.toString());
            text = null;
        }
    }

    // External entities of the downloaded XML are never fetched.
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
        return new InputSource(new StringReader(""));
    }

}

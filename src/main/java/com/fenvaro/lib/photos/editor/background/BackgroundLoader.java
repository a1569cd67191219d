/*
 * Reads editor_backgrounds/backgrounds.xml from the app assets on a new thread, parses it with SAX
 * into a list of BackgroundGroup, and hands the list to a listener. startLoading starts run. At
 * document end the parser calls onParsed, which clears the loading flag and notifies the listener
 * on that same worker thread. I/O and parse errors are logged, and in that case the listener is
 * not called.
 */
package com.fenvaro.lib.photos.editor.background;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class BackgroundLoader implements BackgroundXmlParser.ParseCallback, Runnable, Handler.Callback {
    private Context context;
    private BackgroundLoadListener listener;
    private boolean loading;

    public BackgroundLoader(Context context, BackgroundLoadListener listener) {
        this.context = context;
        this.listener = listener;
        // Handler construction needs a Looper on the calling thread, so the loader must be created
        // on such a thread.
        new Handler(this);
    }

    @Override
    public void onParsed(List<BackgroundGroup> result) {
        // loading is cleared only here, after parsing reaches the end of the document.
        loading = false;
        if (listener != null) {
            listener.onBackgroundsLoaded(result);
        }
    }

    public interface BackgroundLoadListener {
        void onBackgroundsLoaded(List<BackgroundGroup> result);
    }

    /**
     * Returns true when a load was just started and false when one is already running.
     */
    public boolean startLoading() {
        if (!loading) {
            loading = true;
            new Thread(this).start();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only when a listener is set. msg.obj must hold a List of BackgroundGroup.
        if (listener != null) {
            listener.onBackgroundsLoaded((List<BackgroundGroup>) msg.obj);
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        AssetManager am = context.getAssets();
        try (InputStream is = am.open("editor_backgrounds/backgrounds.xml")) {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser parser = parserFactory.newSAXParser();
            BackgroundXmlParser backgroundXmlParser = new BackgroundXmlParser(this);
            parser.parse(is, backgroundXmlParser);
        } catch (IOException e) {
            Log.e("BackgroundLoader", e.getMessage());
        } catch (SAXException e) {
            Log.e("BackgroundLoader", e.getMessage());
        } catch (ParserConfigurationException e) {
            Log.e("BackgroundLoader", e.getMessage());
        }
    }
}

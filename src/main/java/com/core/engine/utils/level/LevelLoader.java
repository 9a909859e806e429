package com.core.engine.utils.level;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML file with SAX and hands every element, the root included, in document order to the
 * loader registered under its name, or to the default loader. A file that does not parse throws
 * IOException; the stream is always closed.
 */
public class LevelLoader {

    private final String mAssetBasePath;
    private final Map<String, IEntityLoader> mEntityLoaders = new HashMap<String, IEntityLoader>();
    private IEntityLoader mDefaultEntityLoader;

    public LevelLoader() {
        this("");
    }

    /**
     * The base path is put before the path given to loadLevelFromAsset only.
     */
    public LevelLoader(final String assetBasePath) {
        mAssetBasePath = assetBasePath;
    }

    public void setDefaultEntityLoader(final IEntityLoader entityLoader) {
        mDefaultEntityLoader = entityLoader;
    }

    public void registerEntityLoader(final String entityName, final IEntityLoader entityLoader) {
        mEntityLoaders.put(entityName, entityLoader);
    }

    public void registerEntityLoader(final String[] entityNames, final IEntityLoader entityLoader) {
        for (String entityName : entityNames) {
            registerEntityLoader(entityName, entityLoader);
        }
    }

    public void loadLevelFromAsset(final AssetManager assetManager, final String assetPath) throws IOException {
        loadLevelFromStream(assetManager.open(mAssetBasePath + assetPath));
    }

    public void loadLevelFromResource(final Resources resources, final int rawResourceId) throws IOException {
        loadLevelFromStream(resources.openRawResource(rawResourceId));
    }

    public void loadLevelFromStream(final InputStream inputStream) throws IOException {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(inputStream, new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    // Without namespace awareness the parser gives the name as qName only.
                    final String name = localName == null || localName.length() == 0 ? qName : localName;
                    final IEntityLoader entityLoader = mEntityLoaders.get(name);
                    (entityLoader != null ? entityLoader : mDefaultEntityLoader).onLoadEntity(name, attributes);
                }
            });
        } catch (SAXException e) {
            throw new IOException(e);
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        } finally {
            inputStream.close();
        }
    }
}

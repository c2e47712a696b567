/*
 * Eager singleton that loads string tables, images and views. It asks ResourceCache first and
 * falls back to bundled files: config.xml and res_<key>.xml for strings, the res_image.xml index
 * plus /image/ for images, and /view/<name>.xml for views. Strings and views are decoded by the
 * app's view codec, and saving data or views goes only to the cache.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResourceLoader implements ResourceStore
{
    /**
     * Created in the static block; with the private constructor, getInstance always returns this
     * one object.
     */
    private static ResourceLoader instance;
    private static String configPath;
    private static String resBasePath;
    private static String xmlSuffix;
    private static String resImageIndexPath;
    private static String imagePath;
    private static String viewPath;
    private static String encoding;
    private static String nameAttr;
    private static String stringTag;
    
    static {
        ResourceLoader.instance = new ResourceLoader();
        ResourceLoader.configPath = "/config.xml";
        ResourceLoader.resBasePath = "/res";
        ResourceLoader.xmlSuffix = ".xml";
        ResourceLoader.resImageIndexPath = "/res_image.xml";
        ResourceLoader.imagePath = "/image/";
        ResourceLoader.viewPath = "/view/";
        ResourceLoader.encoding = "UTF-8";
        ResourceLoader.nameAttr = "name";
        ResourceLoader.stringTag = "string";
    }
    
    private ResourceLoader() {
    }
    
    public static ResourceLoader getInstance() {
        return ResourceLoader.instance;
    }
    
    /**
     * With a null table the strings go into a local table and only the boolean result reaches the
     * caller. The stream is handed to readStrings even if it is null, and it is closed only when
     * non-null.
     */
    public boolean putProperties(Hashtable hashtable) {
        if (hashtable == null) {
            hashtable = new Hashtable();
        }
        final InputStream resourceAsStream = Runtime.getRuntime().getClass().getResourceAsStream(ResourceLoader.configPath);
        final boolean properties = AppContext.getViewCodec().readStrings(resourceAsStream, hashtable);
        try {
            if (resourceAsStream != null) {
                resourceAsStream.close();
            }
        }
        catch (Exception ex) {}
        return properties;
    }
    
    /**
     * Caps the scale at 1.0, so 1.5 becomes 1 while 0.5 is kept. The cache fills the table first
     * and skips the names in the skip set. The index walk then adds only names that are neither
     * already present nor skipped, so cached images win. The result is the cache load's result,
     * except that a parse or I/O error returns false.
     */
    public boolean putPropertiesWithScale(Hashtable hashtable, float scale) {
        if (scale > 1.0f) {
            scale = 1;
        }
        if (hashtable == null) {
            hashtable = new Hashtable();
        }
        // images left out of loading here; on low memory the large ones too
        final Hashtable skipped = new Hashtable();
        skipped.put("img_splash", "");
        // Below 2,000,000 bytes of free heap, four more images join the splash image in the skip
        // set.
        if (Runtime.getRuntime().freeMemory() < 2000000L) {
            skipped.put("img_ez", "");
            skipped.put("img_dm", "");
            skipped.put("img_qr", "");
            skipped.put("img_focused", "");
        }
        final boolean loaded = ResourceCache.getInstance().loadSkipped(hashtable, skipped);
        final InputStream resourceAsStream = Runtime.getRuntime().getClass().getResourceAsStream(ResourceLoader.resImageIndexPath);
        final KXmlParser xmlReader = new KXmlParser();
        String name = "";
        try {
            xmlReader.setInput(resourceAsStream, ResourceLoader.encoding);
            // Index walk: a string start tag sets the current name, and the text that follows is the
            // image file under /image/.
            for (int eventType = xmlReader.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlReader.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (!xmlReader.getName().equals(ResourceLoader.stringTag)) {
                        continue;
                    }
                    // The name carries over to the text that follows; it starts as "" before any
                    // string tag.
                    name = xmlReader.getAttributeValue(null, ResourceLoader.nameAttr);
                }
                else if (eventType == XmlPullParser.TEXT) {
                    final String text = xmlReader.getText();
                    // Whitespace-only text between tags is skipped, as are names already loaded or
                    // skipped.
                    if (xmlReader.isWhitespace() || hashtable.containsKey(name) || skipped.containsKey(name)) {
                        continue;
                    }
                    try {
                        // An image that fails to load or scale is silently left out, and the walk
                        // continues.
                        hashtable.put(name, ImageScaler.scale(Image.createImage(ResourceLoader.imagePath + text), scale));
                    }
                    catch (Exception ex2) {}
                }
            }
        }
        catch (XmlPullParserException ex) {
            return false;
        }
        catch (IOException ex3) {
            return false;
        }
        finally {
            try {
                if (resourceAsStream != null) {
                    resourceAsStream.close();
                }
            }
            catch (Exception ex4) {}
        }
        return loaded;
    }
    
    /**
     * Returns the cached splash version text when there is one. Otherwise it builds label + " " +
     * version, for example "Version" and "3" give "Version 3", and caches that. When either part
     * is missing it returns null without caching, so the next call tries again.
     */
    public String getName() {
        final ResourceCache cache = ResourceCache.getInstance();
        String splashVersion;
        if ((splashVersion = cache.getSplashVersion()) == null) {
            final String confVersion = Preferences.getInstance().getString("conf_version");
            final String label = Localizer.getInstance().getString("text_splash_version");
            if (label != null && confVersion != null) {
                final StringBuffer sb = new StringBuffer();
                sb.append(label);
                sb.append(" ");
                sb.append(confVersion);
                splashVersion = sb.toString();
                cache.setSplashVersion(splashVersion);
            }
            else {
                splashVersion = null;
            }
        }
        return splashVersion;
    }
    
    /**
     * Returns false for a null key. The cached stream is tried first, then the bundled "/res_" +
     * lowercased key + ".xml", for example "EN" gives "/res_en.xml"; false when neither exists.
     */
    public boolean putPropertiesWithName(Hashtable hashtable, final String key) {
        if (key == null) {
            return false;
        }
        InputStream resourceAsStream = ResourceCache.getInstance().openStream(key);
        if (resourceAsStream == null) {
            resourceAsStream = Runtime.getRuntime().getClass().getResourceAsStream(ResourceLoader.resBasePath + '_' + key.toLowerCase() + ResourceLoader.xmlSuffix);
            if (resourceAsStream == null) {
                return false;
            }
        }
        if (hashtable == null) {
            hashtable = new Hashtable();
        }
        final boolean properties = AppContext.getViewCodec().readStrings(resourceAsStream, hashtable);
        try {
            if (resourceAsStream != null) {
                resourceAsStream.close();
            }
        }
        catch (Exception ex) {}
        return properties;
    }
    
    public boolean appendData(final String id, final byte[] data) {
        return ResourceCache.getInstance().append(id, data);
    }
    
    /**
     * Checks the cache first. Otherwise it scans the index for the first string entry whose name
     * equals id and creates that file's image. When control passes the cache check the local image
     * is null, so an id missing from the index or a failed creation gives null, as do parse and
     * I/O errors.
     */
    public Image loadImage(final String id) {
        if (id == null) {
            return null;
        }
        final Image image = ResourceCache.getInstance().getImage(id);
        if (image != null) {
            return image;
        }
        final InputStream resourceAsStream = Runtime.getRuntime().getClass().getResourceAsStream(ResourceLoader.resImageIndexPath);
        final KXmlParser xmlReader = new KXmlParser();
        String name = "";
        try {
            xmlReader.setInput(resourceAsStream, ResourceLoader.encoding);
            for (int eventType = xmlReader.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlReader.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (!xmlReader.getName().equals(ResourceLoader.stringTag)) {
                        continue;
                    }
                    name = xmlReader.getAttributeValue(null, ResourceLoader.nameAttr);
                }
                else if (eventType == XmlPullParser.TEXT) {
                    final String text = xmlReader.getText();
                    if (xmlReader.isWhitespace() || !id.equals(name)) {
                        continue;
                    }
                    try {
                        return Image.createImage(ResourceLoader.imagePath + text);
                    }
                    catch (Exception ex) {
                        return image;
                    }
                }
            }
        }
        catch (XmlPullParserException ex2) {
            return null;
        }
        catch (IOException ex3) {
            return null;
        }
        finally {
            try {
                if (resourceAsStream != null) {
                    resourceAsStream.close();
                }
            }
            catch (Exception ex4) {}
        }
        return image;
    }
    
    public boolean saveData(final String id, final byte[] data) {
        return ResourceCache.getInstance().store(id, data);
    }
    
    /**
     * Cached bytes are decoded first. If there are none, or they decode to null, the bundled
     * "/view/" + name + ".xml" is read, for example "home" gives "/view/home.xml". Any exception
     * there gives null.
     */
    public View getView(final String pageName) {
        if (pageName == null) {
            return null;
        }
        View view = null;
        final byte[] bytes = ResourceCache.getInstance().getBytes(pageName);
        if (bytes != null) {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            view = AppContext.getViewCodec().readView(byteArrayInputStream);
            if (view != null) {
                return view;
            }
        }
        final String path = ResourceLoader.viewPath + pageName + ResourceLoader.xmlSuffix;
        try {
            final InputStream resourceAsStream = Runtime.getRuntime().getClass().getResourceAsStream(path);
            view = AppContext.getViewCodec().readView(resourceAsStream);
        }
        catch (Exception ex) {}
        return view;
    }
    
    /**
     * Encodes the view with the codec and stores it in the cache under the view's name; returns
     * false for a null view or a null encoding.
     */
    public boolean addView(final View view) {
        if (view == null) {
            return false;
        }
        final String name = view.getName();
        final byte[] data = AppContext.getViewCodec().writeView(view);
        if (data == null) {
            return false;
        }
        return ResourceCache.getInstance().storeView(name, data);
    }
}

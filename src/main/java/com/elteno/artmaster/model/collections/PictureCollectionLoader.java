/*
 * Loads the picture collections, deciding first whether the cached copy of the collections XML can
 * be used. loadCollections stores the listener and fetches the remote version text. That text is
 * compared with the MD5 digest saved after the last download; the shared isUpdated flag records
 * the result. onVersionChecked then either parses the cached file or downloads it again, saving
 * the file and its digest before parsing. Parsing registers title and author strings in a
 * Localization, builds the collections and their pictures, and reports to the listener.
 */
package com.elteno.artmaster.model.collections;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.elteno.artmaster.model.AppModel;
import com.elteno.artmaster.model.localization.Localization;
import com.elteno.artmaster.utils.DigestUtils;
import com.elteno.artmaster.utils.URLLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PictureCollectionLoader {

    private static final String TAG = "PictureCollectionLoader";

    /**
     * The same name is used for the remote path under AppModel.URL_COLLECTIONS_BASE and for the
     * local cache file, so the cached copy mirrors the server file.
     */
    private final String COLLECTIONS_FILENAME = "collections-loc.xml";
    /**
     * Only the remote version file uses this name; nothing is written locally under it, because
     * the fetched text is compared with the stored digest instead.
     */
    private final String COLLECTIONS_VERSION_FILENAME = "collections-loc.version";

    /**
     * Starts true, so a failed version fetch (null result) keeps the cached file in use when it
     * exists. Only a version mismatch, or a cached file without collections, sets it to false.
     */
    private Boolean isUpdated = true;
    /**
     * Every outcome reports here, so loadCollections must set it before any loading starts.
     */
    private OnLoadListener listener;

    public PictureCollectionLoader() {

    }

    /**
     * Results arrive later through the listener, not as a return value. isUpdated is not reset
     * here, so reusing an instance after a mismatch always forces a download.
     */
    public void loadCollections(OnLoadListener listener) {
        this.listener = listener;
        checkVersion();
    }

    private void checkVersion(){
        Log.d(TAG, "checkVersion");
        VersionFileLoader loader = new VersionFileLoader();
        // The fetch runs asynchronously; control continues in VersionFileLoader.onPostExecute.
        loader.execute(getCollectionsVersionFileURL());
    }

    private String getCollectionsVersionFileURL() {
        return AppModel.URL_COLLECTIONS_BASE + COLLECTIONS_VERSION_FILENAME;
    }

    private void onVersionChecked(){
        Log.d(TAG, "onVersionChecked: isUpdated=" + isUpdated);
        File collectionsFile = getCollectionsFile();
        // The cache is used only when it is a non-empty regular file and the version matched or
        // could not be fetched. For example, a download that failed before writing any byte leaves
        // a zero-length file, which sends the next run back to the network.
        if(isUpdated && collectionsFile.exists() && collectionsFile.length() != 0 && !collectionsFile.isDirectory()){
            parseCollectionsFile();
        } else {
            loadCollectionsFile();
        }
    }

    private void loadCollectionsFile(){
        Log.d(TAG, "loadCollectionsFile");
        CollectionsFileLoader loader = new CollectionsFileLoader();
        loader.execute(getCollectionsFileURL());
    }

    private String getCollectionsFileURL() {
        return AppModel.URL_COLLECTIONS_BASE + COLLECTIONS_FILENAME;
    }

    private File getCollectionsFile(){
        // The download overwrites this same path, and each parse reads it from here.
        return new File(AppModel.getFilesDir(), COLLECTIONS_FILENAME);
    }

    /**
     * Titles and authors are registered in defaultLoc before the collections are built, because
     * parseCollections and parsePictures look those strings up.
     */
    private void parseCollectionsFile(){
        Log.d(TAG, "parseCollectionsFile");
        try {
            List<PictureCollection> output = new ArrayList<>();

            File file = getCollectionsFile();

            FileInputStream inputStream = new FileInputStream(file);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // the file is downloaded, so external entities stay unresolved
            try {
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            Document doc;
            try {
                doc = db.parse(inputStream);
            } finally {
                // The stream is closed whether parse succeeds or throws; a parse error then
                // reaches the outer catch and onFail.
                inputStream.close();
            }

            Localization defaultLoc = new Localization("en");
            // titles
            NodeList titles = doc.getElementsByTagName("title");
            parseTitles(defaultLoc, titles);
            // authors
            NodeList authors = doc.getElementsByTagName("author");
            parseAuthors(defaultLoc, authors);
            // collections
            NodeList collections = doc.getElementsByTagName("collection");
            parseCollections(output, collections, defaultLoc);

            // A single root collections element is expected. If it is missing, item(0) is null and
            // getAttribute throws, which ends in onFail.
            Element collectionsElement = (Element)doc.getElementsByTagName("collections").item(0);
            // For example, "en,de" gives [en, de]; spaces are kept, and a missing attribute gives
            // "", which split turns into one empty entry.
            List<String> localizations = new ArrayList<>(Arrays.asList(collectionsElement.getAttribute("localizations").split(",")));

            // A cached file that parses but yields no collections is treated as stale and fetched
            // again once; a fetched one that yields none fails.
            if (output.size() == 0 && isUpdated){
                isUpdated = false;
                loadCollectionsFile();
            } else if (output.size() == 0){
                listener.onFail();
            } else {
                listener.onComplete(output, localizations);
            }

        } catch (Exception e){
            listener.onFail();
            e.printStackTrace();
        }
    }

    /**
     * Each collection's title is looked up with the key "c"+id, so id 3 reads c3. The id and
     * requireToUnlock values must be integer text, or NumberFormatException aborts the whole
     * parse.
     */
    private void parseCollections(List<PictureCollection> output, NodeList collections, Localization defaultLoc){
        PictureCollection collection;
        for(int i=0; i<collections.getLength(); i++){
            Node node = collections.item(i);
            if(node.getNodeType() == Node.ELEMENT_NODE){
                Element element = (Element)node;
                collection = new PictureCollection();
                collection.id = Integer.parseInt(element.getAttribute("id"));
                collection.title = defaultLoc.getString("c"+collection.id);
                collection.productId = element.getAttribute("productId");
                collection.requireToUnlock = Integer.parseInt(element.getAttribute("requireToUnlock"));
                output.add(collection);
                // getElementsByTagName searches all descendants, so picture elements nested at any
                // depth under this collection are included.
                parsePictures(collection, element.getElementsByTagName("picture"), defaultLoc);
            }
        }
    }

    /**
     * A picture's title key is "p"+id, so picture 12 reads p12. The author name is looked up with
     * authorId itself as the key. Each picture keeps a reference back to its collection.
     */
    private void parsePictures(PictureCollection collection, NodeList pictures, Localization defaultLoc){
        Picture picture;
        for(int i=0; i<pictures.getLength(); i++){
            Node node = pictures.item(i);
            if(node.getNodeType() == Node.ELEMENT_NODE){
                Element element = (Element) node;
                picture = new Picture();
                picture.id = Integer.parseInt(element.getAttribute("id"));
                picture.authorId = element.getAttribute("authorId");
                picture.title = defaultLoc.getString("p"+picture.id);
                picture.author = defaultLoc.getString(picture.authorId);
                picture.collection = collection;
                collection.pictures.add(picture);
            }
        }
    }

    /**
     * Each author's text is stored under its id attribute through the same defaultLoc.setString
     * used for titles, after the titles.
     */
    private void parseAuthors(Localization defaultLoc, NodeList authors) {
        Element element;
        for(int i=0; i<authors.getLength(); i++){
            Node author = authors.item(i);
            if(author.getNodeType() == Node.ELEMENT_NODE){
                element = (Element)author;
                defaultLoc.setString(element.getAttribute("id"), element.getTextContent());
            }
        }
    }

    /**
     * Matches title elements anywhere in the document. Their ids must have the forms read back
     * later, c plus a collection id or p plus a picture id.
     */
    private void parseTitles(Localization defaultLoc, NodeList titles) {
        Element element;
        for(int i=0; i<titles.getLength(); i++){
            Node title = titles.item(i);
            if(title.getNodeType() == Node.ELEMENT_NODE){
                element = (Element)title;
                defaultLoc.setString(element.getAttribute("id"), element.getTextContent());
            }
        }
    }

    /**
     * onComplete receives the parsed collections and the language codes from the root
     * localizations attribute; onFail carries no cause.
     */
    interface OnLoadListener {
        void onComplete(List<PictureCollection> collections, List<String> localizations);
        void onFail();
    }

    /**
     * Decodes the fetched bytes as UTF-8 and compares them with the digest saved after the last
     * download. Every path continues to onVersionChecked.
     */
    class VersionFileLoader extends URLLoader {

        @Override
        protected void onPostExecute(byte[] result) {
            if(result != null){
                try {
                    String version = new String(result, "UTF-8");
                    SharedPreferences shared = AppModel.getPreferences();
                    Log.d(TAG, "VersionFileLoader.onPostExecute:  server md5 = " + version);
                    Log.d(TAG, "VersionFileLoader.onPostExecute:  local  md5 = " + shared.getString("collections.version", ""));
                    // The comparison is exact. Only a finished download stores a value, the MD5 hex
                    // of the file, so the server text must equal that, including any trailing
                    // newline.
                    if(!shared.getString("collections.version", "").equals(version)){
                        isUpdated = false;
                    }
                } catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            }
            onVersionChecked();
        }
    }

    class CollectionsFileLoader extends AsyncTask<String, Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();

                ByteArrayOutputStream memoryCopy = new ByteArrayOutputStream();
                // FileOutputStream truncates the old copy. Each chunk goes both to the file and to
                // memory, so the digest covers exactly the bytes written.
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(getCollectionsFile())) {
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1) {

                        output.write(data, 0, count);
                        memoryCopy.write(data, 0, count);

                    }

                    output.flush();
                }
                byte[] bytes = memoryCopy.toByteArray();
                Log.v(TAG, "bytes " + bytes.length);
                String version = DigestUtils.md5Hex(bytes);
                // The digest is saved only after the stream ends without error. commit writes it
                // synchronously before parsing starts, so the next check compares against this
                // download.
                AppModel.getPreferences().edit().putString("collections.version", version).commit();

                onCollectionsFileLoaded();

            } catch (Exception e) {
                e.printStackTrace();
                onCollectionsFileFailed();
            }
            return null;
        }
    }

    /**
     * Called from the download's worker thread to parse the file just written.
     */
    public void onCollectionsFileLoaded(){
        parseCollectionsFile();
    }

    /**
     * Reached when connecting, reading, writing, hashing or saving the digest throws.
     */
    public void onCollectionsFileFailed(){
        listener.onFail();
    }
}

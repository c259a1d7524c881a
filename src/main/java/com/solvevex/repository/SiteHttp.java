package com.solvevex.repository;

import com.solvevex.CalleLio.RegisterUser;
import com.solvevex.CalleLio.StatusFrame;
import com.solvevex.facade.TeaDoc;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.teaboy.TeaboyVersion;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * Used to access a Repository over a Web-based (or other Teaboy server) connection instead of a local file system.
 * <p>
 * For example, this will talk to the Teaboy server to get account settings, Songs, Gear, etc.
 */
public class SiteHttp extends Site {
    String _target;
    String _sessionID = null;

    /**
     * Used to setup server paths.
     * 
     * @param name
     *            The name of the site.
     * @param target
     *            The URL the API calls intended for.
     * @param username
     *            The user name required to access this site.
     * @param password
     *            The Password required to access this site.
     */
    public SiteHttp(String name, File baseDir, String target, String username, String password) throws SiteException {
        super(name, baseDir, target);
        _target = target;
        if (_target.startsWith("teaboy:")) {
            _target = _target.substring(7, _target.length());
        }
        _target = "https:" + _target;

        //
        // Convert the password to a MD5 hex string.
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] pwbytes = password.getBytes();
            byte[] digest = md.digest(pwbytes);
            password = Misc.convertToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            //
            // Can't change the password to a hex md5.
        }

        setUsername(username);
        setPassword(password);

        cmdLogin(username, password);
    }

    /**
     * Setup a directly hard-wired parameterization of this class.
     * 
     * @param name
     *            The name of the site.
     * @param target
     *            The URL the API calls intended for.
     */
    public SiteHttp(String name, File baseDir, String target) {
        super(name, baseDir, target);
        _target = target;
        if (_target.startsWith("teaboy:")) {
            _target = _target.substring(7, _target.length());
        }
        _target = "https:" + _target;
    }

    private String getSessionID() {
        return _sessionID;
    }

    private void setSessionID(String id) {
        _sessionID = id;
        // the session id lets anyone act as the user, so it stays out of the log
        Log.println("!!!!!!!!!! sessID set");
    }

    /**
     * Rebuild the Site Gear List entirely.
     */
    @Override
    void refreshGearList() {
        Log.println("Reloading the Gear List");

        clearGearList();
        _entries = new ArrayList<>();
        scanGearTree();
        Log.println("Finish Reloading");
    }

    /**
     * Ask the web site for the entry tree below the given entry.
     * 
     * @param entry
     *            The place in the entry tree to start dumping from.
     */
    @Override
    public void loadAll(RepEntry entry) {
        Misc.alert("From a web site, you might not have gotten ALL of the files.");

        TeaDoc xml = cmdGearTree(entry.getPath());
        if (xml == null) {
            return;
        }
    }

    /**
     * Posts this gear object to the public Teaboy site.
     * 
     * @param desc
     *            description of Gear to add.
     */
    @Override
    public void addGear(GearDescription desc) {
        cmdGearAdd(desc);
        super.registerGear(desc);
    }

    /*
     * Request and parse the PresetArchive.xml document and convert it to a PresetArchive object. @return A preset
     * archive or null if there was a problem.
     */
    @Override
    protected PresetArchive fetchPresetArchive() {
        TeaDoc xml = cmdFetchPresets();
        if (xml == null) {
            return null;
        }

        return new PresetArchive(xml);
    }

    /*
     * Write the presets to PresetArchive.xml in the site.
     * 
     * @param parc The PresetArchive to store.
     * 
     * @return false if this operation is not supported on this site.
     */
    @Override
    protected boolean storePresetArchive(PresetArchive parc) throws SiteException {
        try {
            File file = File.createTempFile("parc_", ".xml");
            parc.write(file);
            cmdPresetsUpload(file);
            file.delete();
            return true;
        } catch (Exception e) {
            throw new SiteException("Failed to upload presets. site=" + getName(), e);
        }
    }

    /**
     * Read a Song from the www site.
     */
    @Override
    protected SongDescription scanSongDescription(String name) {
        InputStream in = cmdSongFetch(name, name + ".tboy", "");

        TeaDoc xml = new TeaDoc(in);

        return new SongDescription(xml.getRoot(), this, name);
    }

    /**
     * Default implementation of server-side poking of the Song repository.
     */
    @Override
    protected void refreshSongList() {
        Log.println("site=" + this);
        clearSongList();
        _songList = new ArrayList<>();

        TeaDoc xml = cmdSongList();
        for (Element elem : xml.getElementsByTagName("Song")) {
            String name = null;
            try {
                name = URLDecoder.decode(elem.getAttribute("name"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                continue;
            }
            Log.println("name = [" + name + "]");

            SongDescription sdesc = new SongDescription(elem, this, name);
            super.registerSong(sdesc);
        }

        if (xml == null) {
            return;
        }
    }

    /**
     * Create an object to access song contents from the web.
     */
    @Override
    protected SongSource openSong(SongDescription sdesc) throws Exception {
        return new SongHttp(this, sdesc);
    }

    @Override
    protected SongSource createSong(String name) throws Exception {
        //
        // Create a SongDescription.
        TeaDoc xml = new TeaDoc("Song");
        SongDescription sdesc = new SongDescription(xml.getRoot(), this, name);
        super.registerSong(sdesc);

        //
        // Return a SongSource.
        return openSong(sdesc);
    }

    /**
     * Unregister the song and delete it from the site.
     */
    @Override
    protected void deleteSong(SongDescription sdesc) {
        String name = sdesc.getName();
        cmdSongDelete(name);
        unregisterSong(name);
    }

    /**
     * Download a file from the web site and store it in a cache folder. A cached file that is less than two days old
     * is used as is.
     * 
     * @param path
     *            The path on the Site.
     * @param cacheFile
     *            A place in the local filesystem to store the file.
     */
    @Override
    protected void loadResourceFileAsync(TeaboyJob job, String path, File cacheFile) {
        path = scrubPath(path);
        Log.println("checking " + path);

        //
        // Re-load cached files if they are more than two days old.
        // 48 hours = 172,800,000 milliseconds.
        if (cacheFile.exists()) {
            long age = System.currentTimeMillis() - cacheFile.lastModified();
            if (age < 172800000) {
                job.setResult(cacheFile);
                job.finish();
                return;
            }
        }

        //
        // Cache doesn't exist or is too old. Get from site.
        Poster poster = new Poster();
        InputStream in;

        try {
            poster.addParam("cmd", "fetch");
            poster.addParam("path", path);
            in = poster.downloadStream("gearCmd.php");
        } catch (Exception e) {
            job.finish("Argh! [" + path + "] " + e);
            return;
        }
        Log.println("############################ " + path + "################################");
        Log.println("############################ " + poster.getLength() + " bytes ################################");
        copyFileAsync(job, in, cacheFile, poster.getLength());
    }

    /**
     * Download a file from the web site and store it in a cache folder. A cached file that is less than two days old
     * is used as is.
     * 
     * @param path
     *            The path on the Site.
     * @param cacheFile
     *            A place in the local filesystem to store the file.
     */
    @Override
    protected void loadResourceFile(String path, File cacheFile) throws Exception {
        path = scrubPath(path);
        Log.println("checking " + path);

        //
        // Re-load cached files if they are more than two days old.
        // 48 hours = 172,800,000 milliseconds.
        if (cacheFile.exists()) {
            long age = System.currentTimeMillis() - cacheFile.lastModified();
            if (age < 172800000) {
                return;
            }
        }

        //
        // Cache doesn't exist or is too old. Get from site.
        Poster poster = new Poster();
        InputStream in;
        try {
            poster.addParam("cmd", "fetch");
            poster.addParam("path", path);
            in = poster.downloadStream("gearCmd.php");
        } catch (Exception e) {
            StatusFrame.flashLED(false);
            throw new SiteException("fetching [" + path + "] site=" + getName() + " e=" + e, e);
        }
        Log.println("############################ " + path + "################################");
        copyFile(in, cacheFile);
    }

    /**
     * Copy a file from a cache folder into the web site.
     * 
     * @param path
     *            The destination Site target path.
     * @param cacheFile
     *            the cached local version.
     * @return true when the upload succeeded.
     */
    @Override
    protected boolean saveResourceFile(String path, File cacheFile) {
        Log.println("path=[" + path + "]  cacheFile=[" + cacheFile + "]");
        Poster poster = new Poster();
        try {
            Log.println("copy [" + cacheFile + "] to [" + path + "]");
            poster.uploadFile(path, cacheFile, "gearUpload.php");
            return true;
        } catch (Exception e) {
            throw new SiteException("bad copy [" + e + "]");
        }
    }

    /**
     * We are only interested in the status code and message from HTTP requests.
     */
    public class HttpError extends Exception {
        public int code;
        public String msg;

        public HttpError(int code, String msg) {
            super(msg);
            this.code = code;
            this.msg = msg;
        }
    }

    /**
     * Utility Thread that handles a blocking HTTP request dispatch.
     */
    class HttpReq implements Runnable {
        String _rspMsg = null;
        String _args = null;
        int _rspCode = 0;
        PrintWriter _pout = null;
        HttpsURLConnection _urlcon;
        Thread _thrd = null;
        Poster _parent = null;

        /**
         * Start a thread for blocking IO.
         * 
         * @param parent
         *            The Poster that receives the response stream, length and cookies.
         * @param urlcon
         *            The URLConnection object
         * @param pout
         *            The OutputStream to the the remote server.
         * @param args
         *            The arguments for the HTTP POST
         */
        public HttpReq(Poster parent, HttpsURLConnection urlcon, PrintWriter pout, String args) {
            _parent = parent;
            _pout = pout;
            _args = args;
            _urlcon = urlcon;

            _thrd = new Thread(this);
            _thrd.setPriority(Thread.NORM_PRIORITY + 2);
            _thrd.start();
        }

        public String getRespMsg() {
            return _rspMsg;
        }

        /**
         * Wait for the HTTP request to complete.
         * 
         * @return The HTTP response code.
         */
        public int stall() {
            StatusFrame.flashLED(true, "Client - Waiting reply");
            while (_thrd.isAlive()) {
                try {
                    _thrd.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            StatusFrame.flashLED(false);
            return _rspCode;
        }

        /**
         * Issue the request and wait for a response.
         */
        @Override
        public void run() {
            _pout.print(_args);
            _pout.flush();
            Log.println("sent connection");

            try {
                _rspCode = _urlcon.getResponseCode();
                _rspMsg = _urlcon.getResponseMessage();
            } catch (IOException e) {
                _rspCode = HttpURLConnection.HTTP_BAD_REQUEST;
            }
            if (_rspCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                return;
            }

            //
            // Dump and process the headers looking for
            // cookies and content length.
            int i = 0;
            while (true) {
                String key = _urlcon.getHeaderFieldKey(i);
                String txt = _urlcon.getHeaderField(i);
                if (txt == null) {
                    break;
                }
                Log.println("header [" + key + "][" + ("Set-Cookie".equals(key) ? "..." : txt) + "]");
                if (key != null) {
                    if (key.equals("Content-Length")) {
                        Integer contentLength = Misc.str2Integer(txt);
                        if (contentLength != null) {
                            _parent.setInputLength(contentLength.intValue());
                        }
                    }
                    if (key.equals("Set-Cookie")) {
                        Log.println("Cookie!");
                        String[] cookies = txt.split(";");
                        for (String cookie : cookies) {
                            _parent.processCookie(cookie);
                        }
                    }
                }
                i++;
            }

            try {
                //
                // Set a read timeout so that we don't
                // stall indefinitely.
                _urlcon.setReadTimeout(10000);
                _parent.setInputData(_urlcon.getInputStream());
            } catch (IOException e) {
                _rspCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            }
        }
    }

    class checkHost implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Utility connection guy. Use a class variable for form fields and POST them to the site.
     */
    class Poster {
        String salt = null;
        long _length = 0;

        public long getLength() {
            return _length;
        }

        //
        // Post data parameters
        Hashtable<String, String> _params = new Hashtable<String, String>();

        String _userAgent = "unknown";
        InputStream _inData = null;
        ByteArrayInputStream _bin = null;

        public Poster() {
            _userAgent = "Teaboy/" + TeaboyVersion.getVersion();
            _userAgent += "(";
            String platform = System.getProperty("os.name");
            if (platform.equals("Mac OS X")) {
                platform = "Macintosh";
            }

            _userAgent += platform;
            _userAgent += "; I";
            _userAgent += "; " + System.getProperty("os.arch");
            _userAgent += " " + System.getProperty("os.name");
            _userAgent += " " + System.getProperty("os.version");
            _userAgent += "; en-US";
            _userAgent += ")";
        }

        public Poster(String sessid) {
            this();
            salt = sessid;
        }

        /**
         * Add a key-value pair to a set of parameters that will be posted.
         */
        void addParam(String key, String value) throws Exception {
            _params.put(key, value);
        }

        /**
         * During the HTTP process, but external to it, save a reference to the InputStream that grows from it.
         * 
         * @param stream
         */
        public void setInputData(InputStream stream) {
            _inData = stream;
        }

        public void setInputLength(int length) {
            _length = length;
        }

        /**
         * We are provided with a cookie encoded as a name="value" pair. Process this so that we can store it and use it
         * later to access authentication.
         * 
         * @param cookie
         *            The String containing the cookie [name=value].
         */
        private void processCookie(String cookie) {
            String[] tokens = cookie.split("=");
            if (tokens.length < 2) {
                return;
            }

            String name = tokens[0];
            String value = tokens[1];
            Log.println("Cookie [" + name + "]");
            if (name.equals("PHPSESSID")) {
                setSessionID(value);
            }
        }

        /**
         * Uploads a file to the server.
         * 
         * @param relPath
         *            The folder on the remote server to store the file.
         * @param file
         *            The file to be uploaded.
         * @param phpCmd
         *            The php script that is the base of the upload.
         * @return The newly assigned song id or null if the parameter was not songid.
         * @throws HttpError
         *             If any problem with the return value.
         * @throws MalformedURLException
         */
        String uploadFile(String relPath, File file, String phpCmd) throws HttpError, MalformedURLException {
            TeaDoc xml = null;
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";

            URL url = new URL(_target + "/" + phpCmd);
            Log.println("URL = [" + url + "]");

            relPath = scrubPath(relPath);
            if (file.isDirectory() && !relPath.endsWith("/")) {
                relPath += "/";
            }

            InputStream in;
            try {
                //
                // Open the connection.
                HttpsURLConnection urlcon;
                urlcon = (HttpsURLConnection) url.openConnection();
                urlcon.setHostnameVerifier(new checkHost());
                urlcon.setUseCaches(false);
                urlcon.setRequestMethod("POST");
                urlcon.setDoOutput(true);
                urlcon.setDoInput(true);

                urlcon.setRequestProperty("Connection", "Keep-Alive");
                urlcon.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                urlcon.setRequestProperty("User-Agent", _userAgent);

                // Insert authentication cookie.
                String sid = getSessionID();
                if (sid != null) {
                    urlcon.setRequestProperty("Cookie", "PHPSESSID=" + sid);
                }

                // Add the path to the parameters.
                addParam("path", relPath);

                //
                // Send the buffered parameters as "teaboy-" request headers.
                for (String key : _params.keySet()) {
                    String value = _params.get(key);
                    urlcon.setRequestProperty("teaboy-" + key, value);
                }
                _params.clear();

                //
                // Pump the file to the server
                DataOutputStream dos = new DataOutputStream(urlcon.getOutputStream());

                //
                // Set up the posting boundary info.
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=" + "\"" + relPath + "\"" + ""
                        + lineEnd);
                dos.writeBytes(lineEnd);

                //
                // Upload the requested file.
                if (!file.isDirectory()) {
                    FileInputStream fin = new FileInputStream(file);
                    int bytesRead, bytesAvailable, bufferSize;
                    int maxBufferSize = 1024 * 1024;
                    byte[] buffer;

                    bytesAvailable = fin.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    buffer = new byte[bufferSize];
                    // Read file contents from input stream and insert into the
                    // server.
                    bytesRead = fin.read(buffer, 0, bufferSize);
                    while (bytesRead > 0) {
                        dos.write(buffer, 0, bufferSize);
                        bytesAvailable = fin.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fin.read(buffer, 0, bufferSize);
                    }

                    fin.close();
                }

                //
                // Shutdown and issue the POST request.
                dos.writeBytes(lineEnd);
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                dos.flush();
                dos.close();

                //
                // Get the response code for the POST
                int respCode = urlcon.getResponseCode();
                String respMsg = urlcon.getResponseMessage();
                Log.println("response: " + respCode + " [" + respMsg + "]");
                if (respCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw new HttpError(respCode, respMsg);
                }

                //
                // Dump the headers.
                String resp = urlcon.getResponseMessage();
                Log.println("response: [" + resp + "]");
                int i = 0;
                while (true) {
                    String key = urlcon.getHeaderFieldKey(i);
                    String txt = urlcon.getHeaderField(i);
                    if (txt == null) {
                        break;
                    }
                    Log.println("header [" + key + "][" + txt + "]");
                    i++;
                }
                in = urlcon.getInputStream();
            } catch (HttpError e) {
                throw e;
            } catch (Exception e) {
                Misc.reportException(e, "Bad POST");
                // a file that did not reach the server is a failed upload, not a missing song id
                throw new SiteException("Bad POST", e);
            }

            xml = new TeaDoc(in);
            Element sidel = xml.getRoot();
            if (sidel.getTagName().equals("songid")) {
                return TeaDoc.getValue(sidel);
            }
            return null;
        }

        /**
         * Implement POST as an InputStream. The POST is done with a set of key-value pairs that are part of the
         * parameters.
         * 
         * @param relPath
         *            The path part of the URL to be concatenated to the site target, for example "songCmd.php".
         * @param waitsecs
         *            The maximum number of seconds to wait for the connection.
         * @return An InputStream from which the server's response can be read.
         * @throws Exception
         *             HttpError or an exception thrown by the parsing/IO layers.
         */
        InputStream downloadStream(String relPath, int waitsecs) throws Exception {
            InputStream in = null;
            try {
                in = downloadStreamInternal(relPath, waitsecs);
            } catch (HttpError e) {
                throw e;
            } catch (Exception e) {
                throw e;
            }
            return in;
        }

        InputStream downloadStream(String relpath) throws Exception {
            return downloadStream(relpath, 3);
        }

        /*
         * Implement POST as an InputStream. The POST is done with a set of key-value pairs that are part of the
         * parameters.
         * 
         * @param relPath The path part of the URL to be concatenated to the site target. @param waitsecs The maximum
         * number of seconds to wait for the connection. @return An InputStream from which the server's response can be
         * read. @throws Exception HttpError or an exception thrown by the parsing/IO layers.
         */
        InputStream downloadStreamInternal(String relPath, int waitsecs) throws Exception {
            String dest = _target + "/" + relPath;
            dest = scrubPath(dest);
            URL url = new URL(dest);
            Log.println("URL = [" + url + "]");

            HttpsURLConnection urlcon;
            urlcon = (HttpsURLConnection) url.openConnection();
            urlcon.setHostnameVerifier(new checkHost());
            urlcon.setConnectTimeout(waitsecs * 1000);

            urlcon.setRequestMethod("POST");
            urlcon.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            urlcon.setRequestProperty("User-Agent", _userAgent);

            // Insert authentication cookie.
            String sid = getSessionID();
            if (sid != null) {
                urlcon.setRequestProperty("Cookie", "PHPSESSID=" + sid);
            }

            urlcon.setDoOutput(true);
            urlcon.setDoInput(true);
            Log.println("start connection");

            PrintWriter pout = new PrintWriter(new OutputStreamWriter(urlcon.getOutputStream(), "8859_1"), true);

            StringBuffer formData = new StringBuffer();
            for (String key : _params.keySet()) {
                String value = _params.get(key);
                if (formData.length() > 0) {
                    formData.append("&");
                }
                formData.append(URLEncoder.encode(key, "UTF-8") + "=");
                formData.append(URLEncoder.encode(value, "UTF-8"));
            }
            _params.clear();
            String args = formData.toString();
            // The form may carry passwords and card data, so only its size is logged.
            Log.println("form=[" + args.length() + " chars]");

            //
            // Issue the request and wait for a response.
            //
            int respCode = 0;
            String respMsg = null;
            for (int tries = 0; tries < 5; tries++) {
                //
                // Pass off in a different thread so we can go
                // on ahead and time limit the operation.
                HttpReq hr = new HttpReq(this, urlcon, pout, args);
                respCode = hr.stall();
                respMsg = hr.getRespMsg();
                hr = null;
                if (respCode != HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    break;
                }
                StatusFrame.setStatus("Server Connection Error - Retry");
            }
            if (respCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new HttpError(respCode, respMsg);
            }
            return _inData;
        }
    }

    // *************************************************************************************************************************
    //
    // Private API functions
    //
    // *************************************************************************************************************************
    private String scrubPath(String path) {
        path = path.replaceAll("\\\\", "/");
        return path;
    }

    //
    // *************************************************************************************************************************
    /**
     * Login to the site. Set "Paying Member" flag.
     * 
     * @param username
     *            The user_name field of the web site.
     * @param password
     *            The password field of the web site.
     */
    private boolean cmdLogin(String username, String password) {
        InputStream in = null;
        Poster poster = new Poster();
        try {
            poster.addParam("cmd", "login");
            poster.addParam("username", getUsername());
            poster.addParam("password", getPassword());
            poster.addParam("clientversion", TeaboyVersion.getVersion());
            in = poster.downloadStream("loginForm.php");
            if (in == null) {
                return false;
            }
        } catch (HttpError e) {
            Log.println("http error " + e.code + "!!!!!!!!!!!!!!!!!!!");
            if (e.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new SiteBadPassword(e.msg, e);
            }
            throw new RuntimeException("During login. e=" + e, e);
        } catch (SAXParseException e) {
            throw new RuntimeException("Bad ticket. e=" + e, e);
        } catch (Exception e) {
            throw new RuntimeException("During login. e=" + e, e);
        }

        //
        // Try to read the ticket that will tell us if paying member.
        try {
            Log.println("++++++++++++++++++++");
            TeaDoc ticket = new TeaDoc(in);
            Element elem = ticket.findElement("MOTD");
            if (elem != null) {
                String motd = TeaDoc.getValue(elem);
                setMOTD(motd);
            }
            elem = ticket.findElement("PrivPrint");
            setRegUser(false);
            if (elem != null) {
                String allow = TeaDoc.getValue(elem);
                if (!allow.equals("")) {
                    setPrivPrint(true);
                    setRegUser(true);
                }
            }

            elem = ticket.findElement("PrivExport");
            if (elem != null) {
                String allow = TeaDoc.getValue(elem);
                if (!allow.equals("")) {
                    setPrivExport(true);
                    setRegUser(true);
                }
            }

            elem = ticket.findElement("Member");
            setMemberType(TeaDoc.getValue(elem));
            elem = ticket.findElement("Registered");
            setMemberRegister(TeaDoc.getValue(elem));
            elem = ticket.findElement("Expire");
            setMemberExpire(TeaDoc.getValue(elem));

            Log.println("--------------------");
        } catch (Exception e) {
            // An unreadable ticket is not an error; the login still counts.
        }
        return true;
    }

    //
    // *************************************************************************************************************************
    /**
     * This does a fetchPresets of the site.
     */
    private TeaDoc cmdFetchPresets() {
        Poster poster = new Poster();

        try {
            poster.addParam("cmd", "fetchPresets");
        } catch (Exception e) {
            Misc.reportException(e, "while trying to fetch presets");
            return null;
        }

        try {
            InputStream in = poster.downloadStream("accountCmd.php");
            if (in == null) {
                return null;
            }
            return new TeaDoc(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //
    // *************************************************************************************************************************
    /**
     * Fetch a gear file from the site.
     * 
     * @param path
     *            The path of the file on the site.
     */
    protected InputStream cmdGearFetch(String path) {
        Poster poster = new Poster();

        try {
            poster.addParam("cmd", "fetch");
            poster.addParam("path", path);
            return poster.downloadStream("gearCmd.php");
        } catch (Exception e) {
            throw new SiteException("fetching [" + path + "] site=" + getName() + " e=" + e, e);
        }
    }

    //
    // *************************************************************************************************************************
    /**
     * Set up a transfer of the Gear Manifest from the site. It is presumed that we have logged in and gotten the status
     * cookie at this point.
     * 
     * @return An InputStream to read from the far site.
     */
    InputStream cmdGearList() {
        Poster poster = new Poster();
        try {
            poster.addParam("cmd", "list");
            return poster.downloadStream("gearCmd.php");
        } catch (Exception e) {
            Misc.alert("While asking " + getName() + " for gear list:" + e);
            Misc.reportException(e, "while asking web for gear list");
            return null;
        }
    }

    //
    // *************************************************************************************************************************
    /**
     * Posts this gear object to the public Teaboy site.
     * 
     * @param desc
     *            description of Gear to add.
     */
    InputStream cmdGearAdd(GearDescription desc) {
        Poster poster = new Poster();

        try {
            poster.addParam("cmd", "add");
            poster.addParam("name", desc.getName());
            poster.addParam("model", desc.getModel());
            poster.addParam("manufacturer", desc.getManufacturer());
            poster.addParam("description", desc.getDescription());
            poster.addParam("path", desc.getPath());
            return poster.downloadStream("gearCmd.php");
        } catch (Exception e) {
            Misc.reportException(e, "while trying to add gear to website");
            return null;
        }
    }

    //
    // *************************************************************************************************************************
    /**
     * Ask the site for the entry tree below a path.
     * 
     * @param path
     *            The place in the entry tree to start dumping from.
     */
    TeaDoc cmdGearTree(String path) {
        Log.println(path);
        Poster poster = new Poster();

        try {
            poster.addParam("cmd", "tree");
            poster.addParam("path", path);
        } catch (Exception e) {
            Misc.reportException(e, "while trying to dump entry tree (" + path + ")");
            return null;
        }

        try {
            InputStream in = poster.downloadStream("gearCmd.php");
            if (in == null) {
                return null;
            }
            return new TeaDoc(in);
        } catch (Exception e) {
            throw new RuntimeException("Problem parsing results of website entry tree. site=" + getName(), e);
        }
    }

    //
    // *************************************************************************************************************************
    /**
     * Upload the preset archive file to the site.
     * 
     * @param file
     *            The local preset archive file.
     */
    protected void cmdPresetsUpload(File file) throws SiteException {
        Poster poster = new Poster();

        try {
            poster.uploadFile("presetsArchive.xml", file, "userUpload.php");
            return;
        } catch (HttpError e) {
            Log.println("http error " + e.code + "!!!!!!!!!!!!!!!!!!!");
            if (e.code == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new SiteException(e.msg, e);
            }
            throw new RuntimeException("During login. e=" + e, e);
        } catch (Exception e) {
            throw new SiteException("uploading presets. site=" + getName(), e);
        }
    }

    /**
     * Extract and parse the Gear Manifest list from the Teaboy Web Site.
     */
    private void scanGearTree() {
        TeaDoc xml = null;

        try {
            InputStream in = cmdGearList();
            xml = new TeaDoc(in);
            for (Element elem : xml.getElementsByTagName("Gear")) {
                String path = elem.getAttribute("path");
                try {
                    path = URLDecoder.decode(elem.getAttribute("path"), "UTF-8");
                } catch (Exception e) {
                }
                GearDescription desc = new GearDescription(elem, this, path);
                super.registerGear(desc);
            }
        } catch (Exception e) {
            Misc.reportException(e, "Problem parsing results of website manifest. site=" + getName());
            throw new SiteException("Problem parsing results of website manifest. site=" + getName(), e);
        }
    }

    //
    // *************************************************************************************************************************
    /**
     * Get the song list from the site. It is presumed that we have logged in and gotten the status cookie at this
     * point.
     * 
     * @return The parsed song list.
     */
    private TeaDoc cmdSongList() {
        TeaDoc xml = null;
        Poster poster = new Poster(_sessionID);

        try {
            poster.addParam("cmd", "list");
            InputStream in = poster.downloadStream("songCmd.php");
            xml = new TeaDoc(in);
        } catch (Exception e) {
            throw new RuntimeException("getting Song list. site=" + getName(), e);
        }
        return xml;
    }

    //
    // *************************************************************************************************************************
    /**
     * Fetch from the specified Song folder on the site.
     * 
     * @param songName
     *            The symbolic name for the song.
     * @param path
     *            The path within the song folder to get.
     * @param songid
     *            The unique webservice ID for the explicit song.
     * 
     * @return An InputStream to read from the far site.
     */
    protected InputStream cmdSongFetch(String songName, String path, String songid) {
        Poster poster = new Poster();
        try {
            StatusFrame.flashLED(true, "Load Song: " + songName + "[" + songid + "]");
            poster.addParam("cmd", "fetch");
            poster.addParam("song", songName);
            poster.addParam("path", path);
            if (songid != null && songid != "") {
                poster.addParam("songid", songid);
            }
            InputStream in = poster.downloadStream("songCmd.php");

            StatusFrame.flashLED(false);
            return in;
        } catch (Exception e) {
            StatusFrame.flashLED(false);
            throw new RuntimeException("fetching [" + path + "] song=[" + songName + "]. site=" + getName(), e);
        }
    }

    //
    // *************************************************************************************************************************
    /**
     * Create an song folder in the online song store.
     * 
     * @param songName
     *            The name of the song to create.
     */
    protected void cmdSongCreate(String songName) throws SiteException {
        Poster poster = new Poster();
        try {
            poster.addParam("cmd", "create");
            poster.addParam("song", songName);
            poster.downloadStream("songCmd.php");
        } catch (HttpError e) {
            Log.println("http error " + e.code + "!!!!!!!!!!!!!!!!!!!");
            if (e.code == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new SiteException(e.msg, e);
            }
            throw new RuntimeException("During login. e=" + e, e);
        } catch (Exception e) {
            throw new SiteException("creating song=[" + songName + "]. site=" + getName(), e);
        }
    }

    //
    // *************************************************************************************************************************
    /**
     * Delete a song in the online song store.
     * 
     * @param songName
     *            The name of the song in the repository.
     */
    protected void cmdSongDelete(String songName) throws SiteException {
        Poster poster = new Poster();
        try {
            poster.addParam("cmd", "delete");
            poster.addParam("song", songName);
            poster.downloadStream("songCmd.php");
        } catch (Exception e) {
            throw new SiteException("creating song=[" + songName + "]. site=" + getName(), e);
        }
    }

    //
    // *************************************************************************************************************************
    /**
     * Uploads a file to the specified Song.
     * 
     * @param songName
     *            The symbolic name for the song which we will upload to.
     * 
     * @param relPath
     *            The folder on the remote server to store the file.
     * @param file
     *            The file to be uploaded.
     * @param songid
     *            An explicit SongID. If present, updates that song. Otherwise a new song is created.
     * @return The newly assigned song id or null if the parameter was not songid.
     * @throws SiteException
     */
    protected String cmdSongUpload(String songName, String relPath, File file, String songid) throws SiteException {
        Poster poster = new Poster();

        try {
            //
            // Add the command and song name tags.
            poster.addParam("cmd", "upload");
            poster.addParam("song", songName);

            //
            // Either create or update a specific SongID.
            if (songid != null) {
                //
                // We were passed an explicit SongID.
                poster.addParam("songid", songid);
                poster.addParam("mode", "update");
            } else {
                poster.addParam("mode", "create");
            }

            //
            // Upload the requested file and return
            // the new song id.
            return poster.uploadFile(relPath, file, "songUpload.php");
        } catch (HttpError e) {
            Log.println("http error " + e.code + "!!!!!!!!!!!!!!!!!!!");
            if (e.code == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new SiteException(e.msg, e);
            }
            throw new RuntimeException("During login. e=" + e, e);
        } catch (Exception e) {
            throw new SiteException("uploading song=[" + songName + "]. site=" + getName(), e);
        }
    }

    //
    // *************************************************************************************************************************
    /**
     * Subscribe (signup) a new user. If successful in creating the account, also registers the cc transaction.
     * 
     * @param ur
     *            The parameters to use to create the account and process the CC transaction.
     * @return true means everything worked.
     * @throws RuntimeException
     *             with a message that should be displayed to the user with a retry dialog.
     */
    @Override
    public boolean setSubscription(RegisterUser ur) throws RuntimeException {
        InputStream in = null;
        Poster poster = new Poster();
        try {
            poster.addParam("cmd", "setsubscription");
            poster.addParam("username", ur._userName.getText());
            poster.addParam("email", ur._userEmail.getText());
            poster.addParam("password", ur._userPwd.getText());

            poster.addParam("ccname", ur._ccName.getText());
            poster.addParam("ccfname", ur.getFirstName());
            poster.addParam("cclname", ur.getLastName());
            poster.addParam("ccaddress", ur._ccAddress.getText());
            poster.addParam("cccity", ur._ccCity.getText());
            poster.addParam("ccstate", ur._ccState.getText());
            poster.addParam("cczip", ur._ccZip.getText());
            poster.addParam("cccountry", "US");
            poster.addParam("ccnum", ur._ccNumber.getText());
            poster.addParam("ccexpmonth", ur._ccExpMonth.getText());
            poster.addParam("ccexpyear", ur._ccExpYear.getText());
            poster.addParam("cccvv", ur._ccCVV.getText());
            poster.addParam("ccamount", ur._ccAmount.getText());
            poster.addParam("cctype", ur.getCCType());
            poster.addParam("ccsubid", ur._subId.getText());

            in = poster.downloadStream("subscribe.php", 30);
            if (in == null) {
                return false;
            }
        } catch (HttpError e) {
            Log.println("http error " + e.code + "!!!!!!!!!!!!!!!!!!!");
            if (e.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new SiteBadPassword(e.msg, e);
            }
            throw new RuntimeException("Subscription. e=" + e, e);
        } catch (SAXParseException e) {
            throw new RuntimeException("Bad ticket. e=" + e, e);
        } catch (Exception e) {
            throw new RuntimeException("Subscription. e=" + e, e);
        }

        //
        // Try to read the ticket that will tell us if paying member.
        try {
            Log.println("++++++++++++++++++++");
            TeaDoc ticket = new TeaDoc(in);
            Element elem = ticket.findElement("TransID");
            String transid = null;
            if (elem != null) {
                transid = TeaDoc.getValue(elem);
            }

            //
            // Was there a message error?
            elem = ticket.findElement("Status");
            if (elem != null) {
                elem = ticket.findElement("Message");
                String status = TeaDoc.getValue(elem);
                if (status.length() > 0) {
                    throw new RuntimeException(status);
                }
            }

            //
            // Default message from the site.
            elem = ticket.findElement("MOTD");
            if (elem != null) {
                String motd = TeaDoc.getValue(elem);
                setMOTD(motd);
            }

            elem = ticket.findElement("PrivPrint");
            setRegUser(false);
            if (elem != null) {
                String allow = TeaDoc.getValue(elem);
                if (!allow.equals("")) {
                    setPrivPrint(true);
                    setRegUser(true);
                }
            }

            elem = ticket.findElement("PrivExport");
            if (elem != null) {
                String allow = TeaDoc.getValue(elem);
                if (!allow.equals("")) {
                    setPrivExport(true);
                    setRegUser(true);
                }
            }

            elem = ticket.findElement("Member");
            setMemberType(TeaDoc.getValue(elem));
            elem = ticket.findElement("Registered");
            setMemberRegister(TeaDoc.getValue(elem));
            elem = ticket.findElement("Expire");
            setMemberExpire(TeaDoc.getValue(elem));
            Log.println("--------------------");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return true;
    }

    //
    // *************************************************************************************************************************
    /**
     * Get subscription information.
     * 
     * @param ur
     *            The parameters to receive.
     */
    @Override
    public void getSubscription(RegisterUser ur) {
        InputStream in = null;
        Poster poster = new Poster();
        try {
            poster.addParam("cmd", "getsubscription");
            poster.addParam("username", getUsername());
            in = poster.downloadStream("subscribe.php");
            if (in == null) {
                return;
            }
        } catch (HttpError e) {
            Log.println("http error " + e.code + "!!!!!!!!!!!!!!!!!!!");
            if (e.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new SiteBadPassword(e.msg, e);
            }
            throw new RuntimeException("Subscription. e=" + e, e);
        } catch (SAXParseException e) {
            throw new RuntimeException("Bad ticket. e=" + e, e);
        } catch (Exception e) {
            throw new RuntimeException("Subscription. e=" + e, e);
        }

        TeaDoc ticket = new TeaDoc(in);

        //
        // The site may issue a custom message.
        Element elem = ticket.findElement("MOTD");
        if (elem != null) {
            String motd = TeaDoc.getValue(elem);
            setMOTD(motd);
        }
    }

    //
    // *************************************************************************************************************************
    /**
     * Get current subscription level information.
     * 
     * @param ur
     *            The response recipient.
     */
    @Override
    public void getSubscriptionLevels(RegisterUser ur) {
        InputStream in = null;
        Poster poster = new Poster();
        try {
            poster.addParam("cmd", "subscriptionlevels");
            in = poster.downloadStream("subscribe.php");
            if (in == null) {
                return;
            }
        } catch (HttpError e) {
            Log.println("http error " + e.code + "!!!!!!!!!!!!!!!!!!!");
            if (e.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new SiteBadPassword(e.msg, e);
            }
            throw new RuntimeException("Subscription. e=" + e, e);
        } catch (SAXParseException e) {
            throw new RuntimeException("Bad ticket. e=" + e, e);
        } catch (Exception e) {
            throw new RuntimeException("Subscription. e=" + e, e);
        }

        TeaDoc ticket = new TeaDoc(in);
        ArrayList<Element> elems = ticket.getElementsByTagName("SubType");
        for (Element elem : elems) {
            String cost = elem.getAttribute("cost");
            String name = elem.getAttribute("name");
            String period = elem.getAttribute("period");
            String length = elem.getAttribute("length");
            String subid = elem.getAttribute("id");
            ur.addSubscription(name, period, length, cost, subid);
        }
    }
}

package com.weibo.tqt.image.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import com.weibo.tqt.cache3.DensityUtils;
import com.weibo.tqt.cache3.FileUtils;
import com.weibo.tqt.cache3.NetworkUtils2;
import com.weibo.tqt.cache3.StreamUtils;
import com.weibo.tqt.cache3.UriParams;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base class for one parsed image URI; a subclass supplies the expected path, the parameter keys
 * that identify the image, and the methods that fetch its bytes or bitmap.
 */
public abstract class ImageRequest {
    /**
     * Integer division factor used when decoding; 1 means full resolution. It is forced to 1
     * whenever a target width or height is given, and computeSampleSize may recompute it later.
     */
    private int inSampleSize;
    /**
     * Requested sizes in dp as parsed from targetWidth and targetHeight; Integer.MIN_VALUE means
     * the parameter is absent or not positive.
     */
    private int requestedWidth;
    private int requestedHeight;
    /**
     * Pixel size the sized bitmap is scaled to, filled in by computeSize from the source
     * dimensions and the requested dp sizes.
     */
    private int resultWidth;
    private int resultHeight;
    protected String name;
    private String path;
    protected HashMap<String, String> params;
    /**
     * Canonical key of the whole request: every surviving parameter, sorted. It is also what a
     * parent request stores in place of a nested uri.
     */
    protected String key;
    /**
     * Key of the unscaled, unsampled base image, built from the identifying parameters without
     * inSampleSize, targetWidth or targetHeight.
     */
    private String keyWithoutSample;
    /**
     * Key of the sampled bitmap. It equals keyWithoutSample whenever inSampleSize is 1.
     */
    private String keyWithSample;
    /**
     * Key of the bitmap at the requested target size. It equals keyWithoutSample when inSampleSize
     * was given instead of a target size.
     */
    private String keyWithSize;
    protected String[] uris = null;
    /**
     * This request's own view of cached bitmaps by key. A null value (set by releaseEntry) reads
     * the same as an absent one.
     */
    private HashMap<String, BitmapCache.CachedBitmap> memoryEntries = new HashMap<String, BitmapCache.CachedBitmap>();
    /**
     * Raw encoded bytes by key, held only until they are decoded; removeBytes then puts null in
     * their place.
     */
    private HashMap<String, byte[]> byteCache = new HashMap<String, byte[]>();
    /**
     * Keys this request has marked pending in BitmapCache, so clearPending can release exactly
     * those and no others.
     */
    private HashSet<String> pendingKeys = new HashSet<String>();
    /**
     * Disk writer thread per cache key, shared by all requests; readBytes joins the writer for a
     * key before reading that key's file.
     */
    private static final ConcurrentHashMap<String, Thread> loadingThreads = new ConcurrentHashMap<String, Thread>();
    /**
     * Set to true under the BitmapCache lock by the first loadImage or getImage call in the
     * process.
     */
    private static boolean initialized = false;
    /**
     * Parses and checks the URI, then builds the canonical keys. It throws
     * IllegalArgumentException for a name with characters outside [A-Za-z0-9_], a URI that does
     * not parse, a scheme other than tqt, a host other than image, a path other than
     * getExpectedPath(), or a missing required key.
     */
    protected ImageRequest(String name, String uri) {
        // These defaults are set before any check, so sizing starts in the "not requested" state.
        this.inSampleSize = 1;
        this.requestedWidth = Integer.MIN_VALUE;
        this.requestedHeight = Integer.MIN_VALUE;
        if (name == null) {
            throw new IllegalArgumentException("name = null");
        }
        for (final char c : name.toCharArray()) {
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9') && c != '_') {
                throw new IllegalArgumentException("name = " + name);
            }
        }
        this.name = name;
        String scheme = null;
        String host = null;
        // Any parse failure, including one thrown by UriParams.parseQuery, is reported as
        // IllegalArgumentException carrying the raw uri.
        try {
            final URI u = new URI(uri);
            scheme = u.getScheme();
            host = u.getHost();
            this.path = u.getPath();
            this.params = UriParams.parseQuery(u);
        }
        catch (Exception e) {
            throw new IllegalArgumentException(uri);
        }
        if (!scheme.equals("tqt")) {
            throw new IllegalArgumentException(uri);
        }
        if (!host.equals("image")) {
            throw new IllegalArgumentException(uri);
        }
        if (!this.path.equals(this.getExpectedPath())) {
            throw new IllegalArgumentException(uri);
        }
        // A single uri takes precedence over uris, and uris is dropped. The nested URI is parsed
        // as a request of its own, and its canonical key replaces the text, so two spellings of
        // the same inner image give the same outer key.
        if (this.params.containsKey("uri")) {
            this.params.remove("uris");
            final ImageRequest inner = createImage(name, this.params.get("uri"));
            this.params.put("uri", inner.key);
        }
        else if (this.params.containsKey("uris")) {
            // Each element of the JSON array is replaced by its nested request's canonical key,
            // and the array is written back in that form. If the text is not valid JSON, the uris
            // parameter is removed.
            this.params.remove("uri");
            final String uris = this.params.get("uris");
            try {
                final JSONArray a = new JSONArray(uris);
                this.uris = new String[a.length()];
                for (int i = 0; i < a.length(); ++i) {
                    this.uris[i] = a.getString(i);
                }
                for (int i = 0; i < this.uris.length; ++i) {
                    this.uris[i] = createImage(name, this.uris[i]).key;
                }
                final JSONArray canonical = new JSONArray();
                for (int i = 0; i < this.uris.length; ++i) {
                    canonical.put(this.uris[i]);
                }
                this.params.put("uris", canonical.toString());
            }
            catch (JSONException e) {
                this.params.remove("uris");
                e.printStackTrace();
            }
        }
        // Example: inSampleSize=4 gives 4, while absent, "0", "-2" or "x" all give 1; the last
        // three are also removed from params by parseIntParam.
        this.inSampleSize = this.parseIntParam("inSampleSize", 1);
        this.requestedWidth = this.getIntParam("targetWidth");
        this.requestedHeight = this.getIntParam("targetHeight");
        // A target size and a sample factor are exclusive: any target size wins, and inSampleSize
        // is dropped from params so it stays out of every key.
        if (this.requestedWidth != Integer.MIN_VALUE || this.requestedHeight != Integer.MIN_VALUE) {
            this.inSampleSize = 1;
            this.params.remove("inSampleSize");
        }
        final ArrayList<String> keys = new ArrayList<String>();
        // Presence check only; the values are not checked here.
        for (final String k : this.getRequiredKeys()) {
            if (!this.params.containsKey(k)) {
                throw new IllegalArgumentException("need " + k);
            }
        }
        final HashSet<String> paramKeys = new HashSet<String>();
        // Keys listed by the subclass that are present go first. The next loop adds every other
        // parameter except the three sizing ones, so extra parameters also tell base images apart.
        for (final String k : this.getParamKeys()) {
            if (this.params.containsKey(k)) {
                keys.add(k);
                paramKeys.add(k);
            }
        }
        // every other parameter except the sizing ones is part of the base key
        for (final String k : this.params.keySet()) {
            if (!paramKeys.contains(k) && !k.equals("inSampleSize") && !k.equals("targetWidth")
                    && !k.equals("targetHeight")) {
                keys.add(k);
            }
        }
        this.keyWithoutSample = this.buildKey(keys);
        if (this.inSampleSize != 1) {
            keys.add("inSampleSize");
            this.keyWithSample = this.buildKey(keys);
            this.keyWithSize = this.keyWithoutSample;
        }
        else {
            // targetWidth and targetHeight are still in params only if they parsed as positive
            // numbers, since parseIntParam removes them otherwise.
            if (this.params.containsKey("targetWidth")) {
                keys.add("targetWidth");
            }
            if (this.params.containsKey("targetHeight")) {
                keys.add("targetHeight");
            }
            this.keyWithSample = this.keyWithoutSample;
            this.keyWithSize = this.buildKey(keys);
        }
        // Adds whatever is left, such as an explicit inSampleSize=1, so the full key names every
        // remaining parameter.
        for (final String k : this.params.keySet()) {
            if (!keys.contains(k)) {
                keys.add(k);
            }
        }
        this.key = this.buildKey(keys);
    }

    /**
     * Returns the positive value of key, or Integer.MIN_VALUE when it is absent or not positive; a
     * non-positive or unparsable value is also removed from params.
     */
    protected int getIntParam(final String key) {
        return this.parseIntParam(key, Integer.MIN_VALUE);
    }

    /**
     * Returns the parsed value only when it is positive; otherwise it returns defaultValue and
     * removes the key from params. A NumberFormatException is printed and treated like an absent
     * value.
     */
    protected int parseIntParam(final String key, int defaultValue) {
        final String value = this.params.get(key);
        int v = defaultValue;
        if (value != null) {
            try {
                v = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (v <= 0) {
            this.params.remove(key);
        }
        else {
            defaultValue = v;
        }
        return defaultValue;
    }

    /**
     * Unlike parseIntParam, this leaves params untouched and returns any parsed value, including
     * zero or a negative one; defaultValue is returned only when the key is absent or unparsable.
     */
    protected int readIntParam(final String key, final int defaultValue) {
        final String value = this.params.get(key);
        int v = defaultValue;
        if (value != null) {
            try {
                v = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    /**
     * Integer.MIN_VALUE when the key is absent or not an integer.
     */
    protected int getOptionalInt(final String key) {
        return this.readIntParam(key, Integer.MIN_VALUE);
    }

    /**
     * The constructor requires the URI path to equal this value.
     */
    protected abstract String getExpectedPath();

    /**
     * Parameter keys that identify the base image; they lead every cache key, and
     * computeSampleSize requires all of them.
     */
    protected abstract String[] getParamKeys();

    /**
     * By default every identifying key is mandatory; a subclass can return fewer.
     */
    protected String[] getRequiredKeys() {
        return this.getParamKeys();
    }

    /**
     * produce calls this first. A null result makes it fall back to fetchSize, to reserve cache
     * space, and then to fetchBitmap.
     */
    protected abstract byte[] fetchBytes(final LoadCallback callback);

    /**
     * Byte size the fetched bitmap will take; produce reserves this much in BitmapCache before
     * calling fetchBitmap.
     */
    protected abstract int fetchSize(final LoadCallback callback);

    protected abstract Bitmap fetchBitmap(final LoadCallback callback);

    private byte[] getBytes(final String key) {
        return this.byteCache.get(key);
    }

    private BitmapCache.CachedBitmap getEntry(final String key) {
        return this.memoryEntries.get(key);
    }

    private void putBytes(final String key, final byte[] value) {
        this.byteCache.put(key, value);
    }

    /**
     * Stores the bitmap only in this request's view; entering it in BitmapCache is the caller's
     * job.
     */
    protected void putEntry(final String key, final BitmapCache.CachedBitmap value) {
        this.memoryEntries.put(key, value);
    }

    @Override
    protected void finalize() throws Throwable {
        this.memoryEntries.clear();
        this.byteCache.clear();
    }

    /**
     * Only writes when online. Bytes are written as they are; otherwise the bitmap is written as
     * PNG. The thread is registered in loadingThreads under the key so readBytes can join it
     * before reading the same file; while it runs, no second writer starts for that key.
     */
    protected void saveToDisk(final String key) {
        // The bytes or bitmap are captured before the thread starts, so later changes to this
        // request's maps do not change what is written.
        if (NetworkUtils2.isExternalStorageMounted()) {
            final byte[] value = this.getBytes(key);
            final BitmapCache.CachedBitmap b = this.getEntry(key);
            final File f = CacheFiles.fileOf(key);
            if (value != null || b != null) {
                final Thread t = new Thread() {
                    @Override
                    public void run() {
                        // An existing file is never overwritten; the thread still removes itself
                        // so readers stop waiting on it.
                        if (f.exists()) {
                            ImageRequest.loadingThreads.remove(key, this);
                            return;
                        }
                        if (value != null) {
                            FileUtils.writeBytes(value, f);
                        }
                        else if (b != null) {
                            BufferedOutputStream stream = null;
                            try {
                                f.createNewFile();
                                stream = new BufferedOutputStream(new FileOutputStream(f));
                                b.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
                                stream.close();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            finally {
                                StreamUtils.closeQuietly(stream);
                            }
                        }
                        // remove(key, this) unregisters only this thread, leaving any other thread
                        // registered under the key in place.
                        ImageRequest.loadingThreads.remove(key, this);
                    }
                };
                // putIfAbsent lets only one writer per key run at a time; a thread that loses the
                // race is never started.
                if (ImageRequest.loadingThreads.putIfAbsent(key, t) == null) {
                    t.start();
                }
            }
        }
    }

    /**
     * Undoes every pending mark this request made: removes the key from BitmapCache's pending set,
     * records the sync, wakes threads waiting on the key's flag and resets it. It then drops all
     * local bitmaps and bytes, so after a failure getEntry returns null for every key.
     */
    protected void clearPending() {
        synchronized (BitmapCache.class) {
            for (final String k : this.pendingKeys) {
                BitmapCache.pendingKeys.remove(k);
                BitmapCache.recordSync(this.name, k);
                final boolean[] wait = BitmapCache.getFlag(k);
                synchronized (wait) {
                    wait.notifyAll();
                    wait[0] = false;
                }
            }
            this.pendingKeys.clear();
            this.memoryEntries.clear();
            this.byteCache.clear();
        }
    }

    /**
     * Returns at once when the key is already cached (and adopts it), when no one is loading it,
     * or when this request is the loader itself, since waiting on its own pending mark would only
     * time out.
     */
    private void waitForLoad(final String key) {
        synchronized (BitmapCache.class) {
            BitmapCache.CachedBitmap o = BitmapCache.get(key);
            if (o != null || !BitmapCache.pendingKeys.contains(key) || this.pendingKeys.contains(key)) {
                if (o != null) {
                    BitmapCache.recordSync(this.name, key);
                    this.putEntry(key, o);
                }
                return;
            }
        }
        // another request is loading this key; wait up to ten times 500 ms for it
        try {
            final boolean[] wait = BitmapCache.getFlag(key);
            int i = 0;
            while (i < 10) {
                synchronized (wait) {
                    wait[0] = true;
                    wait.wait(500L);
                }
                synchronized (BitmapCache.class) {
                    BitmapCache.CachedBitmap o = BitmapCache.get(key);
                    if (o != null) {
                        break;
                    }
                }
                ++i;
            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (BitmapCache.class) {
            BitmapCache.CachedBitmap o = BitmapCache.get(key);
            // When the key is still missing after waiting, this request releases its own pending
            // marks and state, and the caller goes on to load the key itself.
            if (o == null) {
                this.clearPending();
            }
            else {
                BitmapCache.recordSync(this.name, key);
                this.putEntry(key, o);
            }
        }
    }

    /**
     * Looks in local bytes, then the disk file when external storage is mounted. It returns null
     * when neither has the key, or when reading the file runs out of memory.
     */
    private byte[] readBytes(final String key) {
        byte[] bs = this.getBytes(key);
        if (bs == null) {
            if (!NetworkUtils2.isExternalStorageMounted()) {
                return bs;
            }
            final File f = CacheFiles.fileOf(key);
            // Joins the key's disk writer so a file still being written is not read half-finished.
            final Thread t = ImageRequest.loadingThreads.get(key);
            if (t != null) {
                try {
                    t.join();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (f.exists()) {
                try {
                    bs = FileUtils.readAllBytes(f);
                }
                catch (OutOfMemoryError e2) {
                    bs = null;
                }
            }
        }
        return bs;
    }

    /**
     * Reads the key's bytes from local memory or disk and decodes them at full size under the same
     * key; if nothing is found, the pending mark stays until clearPending or finishLoad.
     */
    private void loadAndDecode(final String key) {
        this.markPending(key);
        final byte[] bs = this.readBytes(key);
        if (bs != null) {
            this.putBytes(key, bs);
            this.decodeSampled(key, key, 1);
        }
    }

    /**
     * Like loadAndDecode, but decodes only when another thread is waiting for the key, so the
     * caller can sample or scale straight from the bytes.
     */
    private void loadBytes(final String key) {
        this.markPending(key);
        final byte[] bs = this.readBytes(key);
        if (bs != null) {
            this.storeBytes(key, bs);
        }
    }

    /**
     * With no waiter flag set, the pending mark is dropped and the bytes stay undecoded. With a
     * waiter, the bytes are decoded so that waiter finds a bitmap in BitmapCache.
     */
    private void storeBytes(final String key, final byte[] bs) {
        this.putBytes(key, bs);
        synchronized (BitmapCache.class) {
            if (!BitmapCache.getFlag(key)[0]) {
                BitmapCache.pendingKeys.remove(key);
            }
            else {
                this.decodeSampled(key, key, 1);
            }
        }
    }

    /**
     * Memory and disk only; this never calls the subclass fetch methods.
     */
    private void loadIfAbsent(final String key) {
        this.waitForLoad(key);
        if (this.getEntry(key) == null) {
            this.loadAndDecode(key);
        }
        if (this.getEntry(key) != null) {
            return;
        }
    }

    private void loadRawIfAbsent(final String key) {
        this.waitForLoad(key);
        if (this.getEntry(key) == null) {
            this.loadBytes(key);
        }
    }

    /**
     * Fetches the base image from the subclass and stores it under keyWithoutSample. Encoded bytes
     * are saved to disk as they are, while a bitmap fetched directly is saved as PNG. If
     * BitmapCache will not reserve space, the fetch is abandoned and all of this request's pending
     * marks are released.
     */
    private void produce(final LoadCallback cb) {
        this.markPending(this.keyWithoutSample);
        final byte[] bs = this.fetchBytes(cb);
        if (bs != null) {
            this.putBytes(this.keyWithoutSample, bs);
            this.saveToDisk(this.keyWithoutSample);
            this.storeBytes(this.keyWithoutSample, bs);
        }
        else {
            final int size = this.fetchSize(cb);
            synchronized (BitmapCache.class) {
                if (!BitmapCache.reserveSpace(this.name, this.keyWithoutSample, size)) {
                    this.clearPending();
                    return;
                }
            }
            final Bitmap bmp = this.fetchBitmap(cb);
            if (bmp != null) {
                bmp.setDensity(0);
                final BitmapCache.CachedBitmap b = BitmapCache.put(this.keyWithoutSample, bmp);
                this.putEntry(this.keyWithoutSample, b);
                this.saveToDisk(this.keyWithoutSample);
                this.finishLoad(this.keyWithoutSample);
            }
        }
    }

    /**
     * Releases the pending mark for key and wakes every thread waiting on its flag, so their next
     * BitmapCache lookup finds the bitmap.
     */
    protected void finishLoad(final String key) {
        this.getEntry(key);
        synchronized (BitmapCache.class) {
            BitmapCache.recordSync(this.name, key);
            BitmapCache.pendingKeys.remove(key);
        }
        final boolean[] o = BitmapCache.getFlag(key);
        synchronized (o) {
            o[0] = false;
            o.notifyAll();
        }
    }

    /**
     * The key goes into both sets under the same lock, so BitmapCache's pending set and this
     * request's own set stay in step.
     */
    protected void markPending(final String key) {
        synchronized (BitmapCache.class) {
            BitmapCache.pendingKeys.add(key);
            this.pendingKeys.add(key);
        }
    }

    /**
     * Decodes the bytes stored under src, divided by sampleSize, into a bitmap stored under dst,
     * and then frees the source bytes. It returns null, after clearPending, when the bytes are
     * missing, space is refused, decoding fails or memory runs out.
     */
    private BitmapCache.CachedBitmap decodeSampled(final String src, final String dst, final int sampleSize) {
        BitmapCache.CachedBitmap r = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        opt.inSampleSize = sampleSize;
        final byte[] bs = this.getBytes(src);
        if (bs == null) {
            this.clearPending();
        }
        else {
            // A bounds-only decode reports the full-size dimensions, so the estimate at 4 bytes
            // per pixel is divided by the sample size squared. Example: 1000×800 at sampleSize 2
            // reserves 1000*800*4/2/2 = 800000 bytes.
            BitmapFactory.decodeByteArray(bs, 0, bs.length, opt);
            int size = opt.outHeight * opt.outWidth * 4 / sampleSize / sampleSize;
            synchronized (BitmapCache.class) {
                if (!BitmapCache.reserveSpace(this.name, dst, size)) {
                    this.clearPending();
                    return r;
                }
            }
            opt = new BitmapFactory.Options();
            opt.inSampleSize = sampleSize;
            try {
                final Bitmap bmp = BitmapFactory.decodeByteArray(bs, 0, bs.length, opt);
                this.removeBytes(src);
                if (bmp == null) {
                    this.clearPending();
                }
                else {
                    // The reservation was an estimate; currentSize is corrected by the gap between
                    // it and the bitmap's real height times row bytes.
                    if (bmp.getHeight() * bmp.getRowBytes() != size) {
                        synchronized (BitmapCache.class) { BitmapCache.currentSize -= size - bmp.getHeight() * bmp.getRowBytes(); }
                    }
                    if (bmp != null) {
                        bmp.setDensity(0);
                        r = BitmapCache.put(dst, bmp);
                        this.putEntry(dst, r);
                        this.saveToDisk(dst);
                        this.finishLoad(dst);
                    }
                }
            }
            catch (OutOfMemoryError e) {
                this.clearPending();
            }
        }
        return r;
    }

    /**
     * Scales the bitmap under src to exactly targetWidth×targetHeight pixels, without filtering,
     * and stores it under dst. Space is reserved first at 4 bytes per pixel, and the src entry is
     * released after scaling.
     */
    private BitmapCache.CachedBitmap decodeScaled(final String src, final String dst, final int targetWidth, final int targetHeight) {
        BitmapCache.CachedBitmap r = null;
        final BitmapCache.CachedBitmap b = this.getEntry(src);
        if (b == null) {
            this.clearPending();
        }
        else {
            final int size = targetWidth * targetHeight * 4;
            synchronized (BitmapCache.class) {
                if (!BitmapCache.reserveSpace(this.name, dst, size)) {
                    this.clearPending();
                    return r;
                }
            }
            Bitmap bmp;
            try {
                bmp = Bitmap.createScaledBitmap(b.getBitmap(), targetWidth, targetHeight, false);
            }
            catch (OutOfMemoryError e) {
                this.clearPending();
                return r;
            }
            this.releaseEntry(src);
            if (bmp == null) {
                this.clearPending();
            }
            else {
                // Corrects the 4-bytes-per-pixel reservation to the real height times row bytes,
                // as in decodeSampled.
                if (bmp.getHeight() * bmp.getRowBytes() != size) {
                    synchronized (BitmapCache.class) { BitmapCache.currentSize -= size - bmp.getHeight() * bmp.getRowBytes(); }
                }
                if (bmp != null) {
                    bmp.setDensity(0);
                    r = BitmapCache.put(dst, bmp);
                    this.putEntry(dst, r);
                    this.saveToDisk(dst);
                    this.finishLoad(dst);
                }
            }
        }
        return r;
    }

    /**
     * Stores an immutable copy of src's bitmap, in the same pixel config, under dst. The
     * reservation equals the source's height times row bytes, so no size correction follows; the
     * src entry is then released.
     */
    private BitmapCache.CachedBitmap copyEntry(final String src, final String dst) {
        BitmapCache.CachedBitmap r = null;
        final BitmapCache.CachedBitmap b = this.getEntry(src);
        if (b == null) {
            this.clearPending();
        }
        else {
            final int height = b.getBitmap().getHeight();
            final int size = height * b.getBitmap().getRowBytes();
            synchronized (BitmapCache.class) {
                if (!BitmapCache.reserveSpace(this.name, dst, size)) {
                    this.clearPending();
                    return r;
                }
            }
            Bitmap bmp;
            try {
                bmp = this.getEntry(src).getBitmap().copy(this.getEntry(src).getBitmap().getConfig(), false);
            }
            catch (OutOfMemoryError e) {
                this.clearPending();
                return r;
            }
            this.releaseEntry(src);
            if (bmp == null) {
                this.clearPending();
            }
            else {
                if (bmp != null) {
                    bmp.setDensity(0);
                    r = BitmapCache.put(dst, bmp);
                    this.putEntry(dst, r);
                    this.saveToDisk(dst);
                    this.finishLoad(dst);
                }
            }
        }
        return r;
    }

    /**
     * Records the sync in BitmapCache and nulls the local entry; the bitmap itself stays in
     * BitmapCache.
     */
    protected void releaseEntry(final String key) {
        synchronized (BitmapCache.class) {
            BitmapCache.recordSync(this.name, key);
        }
        this.putEntry(key, null);
    }

    private void removeBytes(final String key) {
        this.putBytes(key, null);
    }

    /**
     * Converts the requested dp sizes to pixels. With only one given, the other keeps the source
     * aspect ratio: a 400×300 source with targetWidth giving 200 px becomes 200×(200*300/400) =
     * 200×150. With neither given, the source size is kept.
     */
    private void computeSize(final int width, final int height) {
        this.resultWidth = width;
        this.resultHeight = height;
        if (this.requestedWidth != Integer.MIN_VALUE && this.requestedHeight != Integer.MIN_VALUE) {
            this.resultWidth = DensityUtils.dpToPx(this.requestedWidth);
            this.resultHeight = DensityUtils.dpToPx(this.requestedHeight);
        }
        else if (this.requestedWidth != Integer.MIN_VALUE) {
            this.resultWidth = DensityUtils.dpToPx(this.requestedWidth);
            this.resultHeight = this.resultWidth * height / width;
        }
        else if (this.requestedHeight != Integer.MIN_VALUE) {
            this.resultHeight = DensityUtils.dpToPx(this.requestedHeight);
            this.resultWidth = this.resultHeight * width / height;
        }
    }

    /**
     * Picks the largest whole factor that keeps both sides at or above the target. Example:
     * 1000×800 to 200×150 gives min(1000/200, 800/150) = min(5, 5) = 5, so the bytes decode near
     * 200×160 and decodeScaled then makes 200×150.
     */
    private void computeSampleSize(final int width, final int height) {
        // A target as large as the source on either side means no sampling, since sampling would
        // go below the target.
        if (this.resultWidth >= width || this.resultHeight >= height) {
            this.inSampleSize = 1;
            this.keyWithSample = this.keyWithoutSample;
            return;
        }
        this.inSampleSize = Math.min(width / this.resultWidth, height / this.resultHeight);
        // Stored in params because buildKey reads each value from there.
        this.params.put("inSampleSize", "" + this.inSampleSize);
        if (this.inSampleSize == 1) {
            this.keyWithSample = this.keyWithoutSample;
        }
        else {
            // The sampled key uses only the identifying keys plus inSampleSize, unlike the
            // constructor's keys, which also include extra parameters.
            final ArrayList<String> keys = new ArrayList<String>();
            for (final String k : this.getParamKeys()) {
                if (!this.params.containsKey(k)) {
                    throw new IllegalArgumentException("need " + k);
                }
                keys.add(k);
            }
            keys.add("inSampleSize");
            this.keyWithSample = this.buildKey(keys);
        }
    }

    /**
     * Returns the bitmap for the full key only if it is already cached or another request finishes
     * loading it within the wait; it never reads disk or fetches.
     */
    public BitmapCache.CachedBitmap loadImage() {
        synchronized (BitmapCache.class) {
            if (!ImageRequest.initialized) {
                ImageRequest.initialized = true;
            }
        }
        this.waitForLoad(this.key);
        return this.getEntry(this.key);
    }

    /**
     * Returns the bitmap for the full key, loading or producing and transforming it as needed, or
     * null when any step fails.
     */
    public BitmapCache.CachedBitmap getImage(final LoadCallback cb) {
        BitmapCache.CachedBitmap r = null;
        synchronized (BitmapCache.class) {
            if (!ImageRequest.initialized) {
                ImageRequest.initialized = true;
            }
        }
        this.loadIfAbsent(this.key);
        if (this.getEntry(this.key) != null) {
            r = this.getEntry(this.key);
            return r;
        }
        int mode;
        // Mode 0 scales to a target size, mode 1 samples by inSampleSize, and mode 2 uses the base
        // image as it is.
        if (this.requestedWidth != Integer.MIN_VALUE || this.requestedHeight != Integer.MIN_VALUE) {
            mode = 0;
        }
        else if (this.inSampleSize != 1) {
            mode = 1;
        }
        else {
            mode = 2;
        }
        String targetKey = null;
        switch (mode) {
            case 0: {
                targetKey = this.keyWithSize;
                break;
            }
            case 1: {
                targetKey = this.keyWithSample;
                break;
            }
            case 2: {
                targetKey = this.keyWithoutSample;
                break;
            }
        }
        this.loadIfAbsent(targetKey);
        if (this.getEntry(targetKey) == null) {
            // The base image may end up as a bitmap or only as bytes; produce runs only when
            // memory and disk have neither.
            this.loadRawIfAbsent(this.keyWithoutSample);
            if (this.getEntry(this.keyWithoutSample) == null && this.getBytes(this.keyWithoutSample) == null) {
                this.produce(cb);
            }
            if (this.getEntry(this.keyWithoutSample) == null && this.getBytes(this.keyWithoutSample) == null) {
                this.clearPending();
                return r;
            }
            final BitmapCache.CachedBitmap b = this.getEntry(this.keyWithoutSample);
            final byte[] rawBytes = this.getBytes(this.keyWithoutSample);
            BitmapCache.CachedBitmap done = null;
            switch (mode) {
                case 0: {
                    if (b != null) {
                        final int width = b.getBitmap().getWidth();
                        final int height = b.getBitmap().getHeight();
                        this.computeSize(width, height);
                        // The bitmap already has the wanted size, so it is copied under the sized
                        // key rather than scaled.
                        if (width == this.resultWidth && height == this.resultHeight) {
                            done = this.copyEntry(this.keyWithoutSample, this.keyWithSize);
                            break;
                        }
                        done = this.decodeScaled(this.keyWithoutSample, this.keyWithSize, this.resultWidth, this.resultHeight);
                        break;
                    }
                    else {
                        if (rawBytes != null) {
                            final BitmapFactory.Options opt = new BitmapFactory.Options();
                            opt.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length, opt);
                            final int width = opt.outWidth;
                            final int height = opt.outHeight;
                            this.computeSize(width, height);
                            // The encoded image already has the wanted size, so it is decoded
                            // straight into the sized key.
                            if (width == this.resultWidth && height == this.resultHeight) {
                                done = this.decodeSampled(this.keyWithoutSample, this.keyWithSize, 1);
                                break;
                            }
                            // Bytes that are larger than needed are first decoded at a sample
                            // factor, which needs less memory than a full decode, and then scaled
                            // to the exact size.
                            this.computeSampleSize(width, height);
                            this.loadIfAbsent(this.keyWithSample);
                            if (this.getEntry(this.keyWithSample) == null) {
                                BitmapCache.CachedBitmap a;
                                // With a factor of 1, keyWithSample equals keyWithoutSample, so
                                // the base bytes are decoded at full size under that key.
                                if (this.inSampleSize == 1) {
                                    this.loadIfAbsent(this.keyWithoutSample);
                                    a = this.getEntry(this.keyWithoutSample);
                                }
                                else {
                                    a = this.decodeSampled(this.keyWithoutSample, this.keyWithSample, this.inSampleSize);
                                }
                                if (a == null) {
                                    this.clearPending();
                                    return r;
                                }
                            }
                            done = this.decodeScaled(this.keyWithSample, this.keyWithSize, this.resultWidth, this.resultHeight);
                            break;
                        }
                        break;
                    }
                }
                case 1: {
                    if (b != null) {
                        final int bmpWidth = b.getBitmap().getWidth();
                        final int bmpHeight = b.getBitmap().getHeight();
                        // An existing bitmap is shrunk by scaling, since sampling applies only to
                        // encoded bytes; example: 900×600 with inSampleSize 3 becomes 300×200.
                        int sampleWidth = bmpWidth / this.inSampleSize;
                        int sampleHeight = bmpHeight / this.inSampleSize;
                        if (this.inSampleSize != 1) {
                            done = this.decodeScaled(this.keyWithoutSample, this.keyWithSample, sampleWidth, sampleHeight);
                            break;
                        }
                        done = null;
                        break;
                    }
                    else {
                        if (rawBytes != null) {
                            if (this.inSampleSize != 1) {
                                done = this.decodeSampled(this.keyWithoutSample, this.keyWithSample, this.inSampleSize);
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                case 2: {
                    done = b;
                    // Bytes alone are decoded at full size under the base key, which in this mode
                    // is also the target key.
                    if (b == null && rawBytes != null) {
                        done = this.decodeSampled(this.keyWithoutSample, this.keyWithoutSample, 1);
                        break;
                    }
                    break;
                }
            }
            if (done == null) {
                this.clearPending();
                return r;
            }
        }
        // Requests a collection after the large temporary bitmaps and byte arrays are released.
        System.gc();
        if (this.getEntry(targetKey) == null) {
            this.clearPending();
        }
        else if (this.key.equals(targetKey)) {
            r = this.getEntry(targetKey);
        }
        else {
            // The target key can differ from the full key when extra parameters, such as an
            // explicit inSampleSize=1, are in params, so the result is also copied under the full
            // key.
            this.copyEntry(targetKey, this.key);
            if (this.getEntry(this.key) == null) {
                this.clearPending();
            }
            else {
                r = this.getEntry(this.key);
            }
        }
        return r;
    }

    public BitmapCache.CachedBitmap getImageDefault() {
        return this.getImage(null);
    }

    private String buildKey(final ArrayList<String> keys) {
        Collections.sort(keys);
        final StringBuilder sb = new StringBuilder();
        sb.append("tqt://image");
        sb.append(this.path);
        sb.append("?");
        for (final String k : keys) {
            sb.append(k);
            sb.append("=");
            try {
                sb.append(URLEncoder.encode(this.params.get(k), "utf8"));
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sb.append("&");
        }
        String s = sb.toString();
        s = s.substring(0, s.length() - 1);
        return s;
    }

    /**
     * Chooses the subclass by URI path alone. It returns null for an unknown path, and rethrows
     * any parse or constructor failure as IllegalArgumentException with the given uri.
     */
    public static ImageRequest createImage(final String name, final String uri) {
        try {
            final URI parsed = new URI(uri);
            final String path = parsed.getPath();
            if (path.equals("/http")) {
                return new HttpImageSource(name, uri);
            }
            if (path.equals("/https")) {
                return new HttpsImageSource(name, uri);
            }
            if (path.equals("/zip")) {
                return new ZipImageSource(name, uri);
            }
            if (path.equals("/file")) {
                return new FileImageSource(name, uri);
            }
            if (path.equals("/assets")) {
                return new AssetImageSource(name, uri);
            }
            if (path.equals("/res")) {
                return new ResImageSource(name, uri);
            }
            if (path.equals("/weathergraph")) {
                return new WeatherGraphImage(name, uri);
            }
            if (path.equals("/roundcorner")) {
                return new RoundCornerTransform(name, uri);
            }
            if (path.equals("/clip")) {
                return new ClipImageSource(name, uri);
            }
            if (path.equals("/layer-list")) {
                return new LayerListImageSource(name, uri);
            }
            if (path.equals("/smart_resize")) {
                return new SmartResizeTransform(name, uri);
            }
            if (path.equals("/roundcircle")) {
                return new RoundCircleTransform(name, uri);
            }
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(uri);
        }
    }
}

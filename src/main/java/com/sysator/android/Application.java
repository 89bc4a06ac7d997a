/*
 * Sets up process-wide state when the app starts. It reads device identity from telephony or the
 * build serial, display size, package info and the external-storage state, then copies bundled
 * assets into the app's data directory, and on some brands provisions a licence file. The instance
 * is stored in a static singleton during onCreate, so the static getters return null or throw
 * before that. The native library is loaded lazily and at most once by loadLibnav, which
 * initNative, checkLicensing and initLibnavAndGps call. checkLicensing must run before isLicensed
 * reports anything, and initLibnavAndGps builds Libnav.instance from the fields onCreate filled.
 */
package com.sysator.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Application extends android.app.Application
{
    /**
     * Assigned as the first step of onCreate; every static accessor reads it, so they only work
     * once onCreate has started.
     */
    private static Application instance;

    /**
     * Set to null in onCreate when the device lacks the telephony feature; initLibnavAndGps passes
     * whether it is still non-null.
     */
    protected TelephonyManager telephonyManager;
    protected GpsReceiver gpsReceiver;

    /**
     * IMEI or build serial, normalised to "" in onCreate when unavailable; licence type 5 in
     * checkLicensing requires it to be non-empty.
     */
    protected String deviceId;
    /**
     * Phone number or "" after onCreate; licence type 2 in checkLicensing requires it to be
     * non-empty.
     */
    protected String line1Number;
    protected PackageInfo packageInfo;
    protected ModelInfo modelInfo;

    /**
     * Raw default-display size in pixels, filled in onCreate and passed to the Libnav constructor.
     */
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Density from the display metrics after modelInfo.correctDpi adjusts it.
     */
    protected int screenDpi;

    /**
     * True when the model requires external storage and it is not mounted, or when checkLicensing
     * finds the identifier it needs empty.
     */
    protected boolean storageMissing;

    /**
     * Read and written only under synchronized(this); onCreate recomputes it from the presence of
     * the data directory and a marker file.
     */
    private boolean firstRun = true;

    /**
     * Set in onCreate from Libnav.getDebugStatus being positive.
     */
    private boolean debugEnabled = false;
    /**
     * Guarded by synchronized(this) in loadLibnav; set only after a load path finishes without
     * throwing, so a failed load is retried on the next call.
     */
    private boolean libLoaded = false;
    /**
     * Only checkLicensing sets it, and nothing resets it to false.
     */
    private boolean licensed = false;
    /**
     * Query string built by startVersionCheck just before the fetcher thread is started with this
     * instance.
     */
    protected String requestParams;
    /**
     * External storage root plus the app label, set at the end of onCreate.
     */
    protected String externalDataPath = null;

    /**
     * Returns an array as long as the directory listing, holding basePath plus each matching name,
     * followed by a null after the last match. Callers must skip or stop at nulls. basePath must
     * end with a separator because names are appended directly. For example, basePath "/ext/App/"
     * and mask ".*\\.tck" turn "a.tck" into "/ext/App/a.tck". The result is null when the
     * directory cannot be listed, and exceptions are printed with whatever was filled so far
     * returned.
     */
    private static String[] listMatchingFiles(String basePath, String fileMask) {
       String[] fileNames;
       String[] list = null;
       int listIndex = 0;
       try {
          File f = new File(basePath);
          fileNames   =  f.list();
          if (fileNames != null) {
             list = new String[fileNames.length];
             for (int i = 0; i < fileNames.length; i++) {
               File ff = new File(fileNames[i]);
               if (!ff.isDirectory()) {
                  if (fileNames[i].matches(fileMask)) {
                     list[listIndex] = new String(basePath + fileNames[i]);
                     listIndex++;
                     list[listIndex] = null;
                  }
               }
             }
          }
       }
       catch (Exception e) {
          e.printStackTrace();
       }

       return list;
    }


    // Decodes the bytes by XOR with the two passwords, alternating per byte
    private static String xorDecode(byte[] in, String[] passwords) {
        // Null input yields null; otherwise passwords must hold at least two non-empty strings.
        String result = null;

        if (in != null) {
            result = new String();
            int curPass0 = 0, curPass1 = 0;
            // Even indices take passwords[0] and odd indices take passwords[1], and each key index
            // wraps on its own. Byte 0 uses passwords[0] char 0, byte 1 uses passwords[1] char 0,
            // and byte 2 uses passwords[0] char 1. Each byte is sign-extended to int before the
            // XOR and then cast to char.
            for(int i = 0, l = in.length; l > 0; i++, l--) {
                if(curPass0 >= passwords[0].length()) {
                    curPass0 = 0;
                }

                if(curPass1 >= passwords[1].length()) {
                    curPass1 = 0;
                }

                if ((i % 2) == 0) {
                    result += (char) (in[i] ^ passwords[0].charAt(curPass0));
                    curPass0++;
                } else {
                    result += (char) (in[i] ^ passwords[1].charAt(curPass1));
                    curPass1++;
                }
            }
        }

        return result;
    }

    /**
     * Copies a bundled asset byte for byte to an absolute path, overwriting it. It throws
     * IOException when the asset is absent, and onCreate and patchLgBundle rely on that to treat
     * assets as optional.
     */
    private void copyAsset(String source, String destination) throws IOException {
        InputStream assetInputStream;
        int res;
        byte []buf = new byte[1024];

        assetInputStream = getAssets().open(source);
        OutputStream os = new FileOutputStream(destination);
        // read returns -1 at end of stream, so the loop ends there; a zero-length read would also
        // end it.
        while ((res = assetInputStream.read(buf)) > 0) {
           os.write(buf, 0, res);
        }
        os.close();
        assetInputStream.close();
    }

    /**
     * Returns true only when the whole file was copied; any IOException is logged and gives false.
     * The finally block closes both streams independently, so one failed close does not skip the
     * other.
     */
    private static boolean copyFile(String source, String destination) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(destination);
            final byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1)
                os.write(buf, 0, len);
            return true;
        } catch (IOException e) {
            Log.e("NDrive", "Exception while copying: " + e);
            return false;
        } finally {
            try { if (is != null) is.close(); } catch (IOException e) { }
            try { if (os != null) os.close(); } catch (IOException e) { }
        }
    }

    /**
     * True only when the archive at apkPath carries at least one signature and its signature array
     * equals the installed package's array element by element. Any exception, such as an
     * unreadable archive or missing package, gives false.
     */
    private boolean hasPackageSignature(String apkPath) {
        try {
            final PackageManager pm = getPackageManager();
            final PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            final PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                && installed != null && installed.signatures != null
                && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Extracts one fixed library entry from an APK into the file to+".so" and records versionCode
     * as decimal text in to+".vn". Data goes first to to+".tmp", which is renamed only when result
     * is true, after the writer and zip file are closed. Returns false when the entry is absent or
     * an IOException occurs.
     */
    private static boolean extractLibrary(String from, String to, final int versionCode)
    {
        boolean result = false;
        ZipFile zipFile = null;
        BufferedOutputStream writer = null;
        File tmpTo = null;
        try
        {
            final String entrypath = "lib/armeabi/libnav.so";
            zipFile = new ZipFile(from);
            Log.i("NDrive", "Opened APK: " + from);
            final ZipEntry entry = zipFile.getEntry(entrypath);
            if(null != entry)
            {
                Log.i("NDrive", "Found library entry in APK " + entry);
                tmpTo = new File(to + ".tmp");
                tmpTo.createNewFile();
                final FileOutputStream os = new FileOutputStream(tmpTo);
                final InputStream is = zipFile.getInputStream(entry);

                final byte[] buf = new byte[4096];

                writer = new BufferedOutputStream(os, buf.length);

                int len;
                while((len = is.read(buf, 0, buf.length)) != -1)
                    writer.write(buf, 0, len);
                writer.flush();

                // loadLibnav reads this file back and compares it with the installed version code
                // to decide whether the extracted library is stale.
                final FileOutputStream fos = new FileOutputStream(to + ".vn");
                fos.write(Integer.toString(versionCode).getBytes());
                fos.close();
                result = true;
            }
        }
        catch(IOException e)
        {
            Log.e("NDrive", "Exception while copying: " + e);
        }
        finally{
            try {
                if(writer != null)
                    writer.close();
                if(zipFile != null)
                    zipFile.close();
                // The rename happens after the writer is closed, so the .so name is only given to
                // a fully written and flushed file.
                if (result)
                    tmpTo.renameTo(new File( to + ".so"));
            } catch (IOException e) {
                Log.e("NDrive", "Exception while closing the stream: " + e);
            }
        }

        return result;
    }


    /**
     * records[0] must equal the lowercase hex SHA-1 of a fixed prefix string followed by
     * records[1..] concatenated with no separators. Text is encoded as ISO-8859-1, where each char
     * is one byte, so the char-count lengths match the byte counts. Any exception or a mismatch
     * gives false, and the comparison is case-sensitive.
     */
    private static boolean verifyChecksum(String []records) {
        boolean ret = true;

        try {
            MessageDigest cript = MessageDigest.getInstance("SHA-1");
            String passchk = new String("f82377306bb3d4caa3edb4191e02c35108e3407b");

            cript.update(passchk.getBytes("iso-8859-1"), 0, passchk.length());
            for(int i = 1; i < records.length; i++) {
                cript.update(records[i].getBytes("iso-8859-1"), 0, records[i].length());
            }

            byte[] digest = cript.digest();

            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < digest.length; i++) {
                // A byte is promoted to a sign-extended int, so masking after the shift is what
                // isolates the nibble. For 0xA3 (-93), >>> 4 gives 0x0FFFFFFA, and & 0xf leaves
                // 10; the low nibble is 3.
                int code, w_hi = (digest[i] >>> 4) & 0xf, w_lo = digest[i] & 0xf;
                // The first pass emits the high nibble, then w_hi takes the low nibble for the
                // second pass, so 0xA3 becomes "a3".
                for(int j = 0; j < 2; j++) {
                    if(w_hi >= 0 && w_hi <= 9) {
                        code = '0' + w_hi;
                        hexString.append((char)code);
                    } else {
                        code = 'a' + (w_hi - 10);
                        hexString.append((char)code);
                    }

                    w_hi = w_lo;
                }
            }

            if(records[0].compareTo(hexString.toString()) != 0)
                ret = false;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Reads text file f and returns the third field of the first record whose first field is a
     * suffix of f and whose second field equals the third field of f's header, or null. For
     * example, f "/ext/App/x.tck" with header "checksum;a;K" matches record "x.tck;K;lic1" and
     * returns "lic1". The result is used as an asset name.
     */
    private static String findMatchingPass(String f, String []records) {
        String ret = null;
        String sbuf = null;

        sbuf = readFileText(f);
        if(sbuf != null) {
            String vheads[] = sbuf.split("\\n");
            // split drops trailing empty strings, so a file ending in a newline still counts as
            // two lines.
            if(vheads.length == 2) { // 2 lines: the checksum line, then the ranged-pass line
                String headpieces[] = vheads[0].split(";");
                String dtermine = headpieces[2];
                if(vheads[0].startsWith("checksum") && vheads[1].startsWith("ranged-pass")) {
                    // Records are used only when records[0] verifies as the checksum of the rest.
                    if(verifyChecksum(records)) { // check checksum
                        // Continue from 1 to skip header
                        int i = 1;
                        for(i = 1; i < records.length; i++) {
                            String pieces[] = records[i].split(";");
                            // Only records with exactly three fields qualify, and only when the
                            // header also has exactly three fields.
                            if(pieces.length == 3 && f.endsWith(pieces[0]) && headpieces.length == 3 &&
                                dtermine.compareTo(pieces[1]) == 0) {
                                ret = pieces[2];
                                break;
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Reads a whole text file
     * @return file contents, or null if it could not be read
     */
    public static String readFile(String filename) {
        return readFileText(filename);
    }

    /**
     * Reads the file in 4096-byte chunks, decoding each chunk with the platform default charset,
     * and returns the text. Any IOException, including a missing file, gives null. The stream is
     * closed in finally whether or not reading succeeded.
     */
    private static String readFileText(String filename) {
        FileInputStream fis = null;
        String result = null;

        try {
            StringBuffer fileData = new StringBuffer();
            File inFile = new File(filename);

            int add_amount = 4096;
            byte[] one_add = new byte[4096];
            int amount_read;
            fis = new FileInputStream(inFile);
            while((amount_read = fis.read(one_add, 0, add_amount)) != -1) {
                String amount_rs = new String(one_add, 0, amount_read);
                fileData.append(amount_rs);
            }
            result = fileData.toString();
        } catch (IOException e) {
            result = null;
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * True only when the path exists; a NullPointerException from File.exists is swallowed and
     * reported as false.
     */
    private static boolean fileExists(String filename){
        File f = new File(filename);
        boolean b = false;
        try {
            b = f.exists();
        } catch (NullPointerException nul) {
        }

        return b;
    }

    /**
     * Makes two passes over the asset. The first sums read counts to size the array exactly, and
     * the second reopens the asset and copies chunks at the running offset. An empty asset gives
     * null, and a missing asset throws IOException.
     */
    private byte[] readAssetBytes(String fn) throws IOException {
        byte []in = null;
        InputStream t2lFileHandle = null;
        byte[] buffer = new byte[1024];
        int total = 0, rr = 0;

        t2lFileHandle = getAssets().open(fn);
        while((rr = t2lFileHandle.read(buffer)) > 0) { total += rr; }
        if(total > 0) {
            in = new byte[total];
            t2lFileHandle = getAssets().open(fn);
            rr = 0;
            total = 0;
            while((rr = t2lFileHandle.read(buffer)) > 0) {
                System.arraycopy(buffer, 0, in, total, rr);
                total += rr;
            }
        }
        t2lFileHandle.close();
        return in;
    }


    public static ModelInfo getModelInfo() {
        // Dereferences instance without a null check, so this may only be called after onCreate
        // has run.
        return instance.modelInfo;
    }
    public static Application getInstance() { return instance; }
    public static String getDataPath()
    {
        // Null until onCreate has set instance; after that it is the package's private data
        // directory.
        if(instance != null)
            return instance.packageInfo.applicationInfo.dataDir;
        return null;
    }
    public static GpsReceiver getGpsReceiver() {
        return instance == null ? null : instance.gpsReceiver;
    }

    public static PackageInfo getPackageInfo2() {
        return instance == null ? null : instance.packageInfo;
    }

    /**
     * True when an active network exists and is connected or connecting; instance must already be
     * set.
     */
    public static boolean isNetworkConnected()
    {
        final ConnectivityManager conMgr = (ConnectivityManager)instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
        return null != activeNetworkInfo && activeNetworkInfo.isConnectedOrConnecting();
    }


    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Load order is: the library in the app's lib subdirectory, then System.loadLibrary, then an
     * extracted copy at dataDir/libnav.so. Under synchronized(this), concurrent callers cannot run
     * the extraction twice.
     */
    private void loadLibnav()
    {
        synchronized (this)
        {
            if(false == libLoaded)
            {

               final String application_name = (String)(packageInfo.applicationInfo.nonLocalizedLabel);
               final String libpath = packageInfo.applicationInfo.dataDir + "/" + "libnav";

                 boolean libloaded = false;
                try {
                    System.load(packageInfo.applicationInfo.dataDir + "/lib/libnav.so" );
                    Log.i("NDrive", "libnav successfully loaded from app lib dir");
                    libloaded = true;
                } catch (UnsatisfiedLinkError nativeError) {
                    try {
                        System.loadLibrary("nav");
                        Log.i("NDrive", "libnav successfully loaded using NDK API");
                        libloaded = true;
                    } catch (UnsatisfiedLinkError originError){
                        Log.i("NDrive", "Could not load libnav.so using NDK API (" + originError.toString() + ") trying alterntive loading");
                        final File libfile = new File(libpath + ".so");
                        boolean libExists = libfile.exists();

                    // A missing version file leaves libVersionNumber at -1, which never equals a
                    // real version code, so extraction is forced.
                    final String vn =readFileText(libpath + ".vn");
                    int libVersionNumber = -1;
                    if(null != vn)
                    {
                        libVersionNumber = Integer.parseInt(vn);
                    }

                    Log.i("NDrive", "Libnav check: libExists=" + libExists + "@" + libVersionNumber + " current version is " + packageInfo.versionCode);

                    // Re-extracts when the .so is absent or stale. For example, a .vn of "41" with
                    // installed versionCode 42 triggers extraction from the installed APK.
                    if((!libExists) || (libVersionNumber != packageInfo.versionCode))
                    {
                        // When the installed APK yields nothing, an APK copied from external
                        // storage at <ext>/<label>/<label>.apk is used, but only if its signatures
                        // equal the installed package's. The temporary copy is deleted either way.
                        if(!extractLibrary(packageInfo.applicationInfo.sourceDir, libpath, packageInfo.versionCode))
                        {
                            final String apkCopy = libpath + ".apk";
                            if(copyFile(Environment.getExternalStorageDirectory() + "/" + application_name + "/" + application_name + ".apk", apkCopy)
                                    && hasPackageSignature(apkCopy))
                                extractLibrary(apkCopy, libpath, packageInfo.versionCode);
                            new File(apkCopy).delete();
                        }
                    }

                    // If this load fails, UnsatisfiedLinkError propagates and libLoaded stays
                    // false.
                    System.load(libpath + ".so");
                }
                }

                // libloaded is true only when one of the first two loaders succeeded; then any
                // files left by the extraction path are removed. After the extraction path, the
                // files stay so the next start can reuse them.
                if(libloaded) {
                    final File versionFile = new File(libpath + ".vn");
                    if(versionFile.exists())
                        versionFile.delete();
                    final File libFile = new File(libpath + ".so");
                    if(libFile.exists())
                        libFile.delete();
                    final File tmpFile = new File(libpath + ".tmp");
                    if(tmpFile.exists())
                        tmpFile.delete();
                }
                libLoaded = true;

            }
        }
    }

    /**
     * Reads every top-level asset whose last dot-separated part is exactly "tck" as text and
     * appends a TckFile to Libnav.tickets. "a.b.tck" qualifies, while a bare "tck" does not
     * because the split yields one part. Each call appends again; onCreate calls it once per
     * process.
     */
    private void loadTckAssets() throws IOException {

        String absolutePath = "";

        String[] list = getAssets().list(absolutePath);

        byte []tmp = new byte[1024];
        int read;

        for(int i = 0;i < list.length;i++) {
            String fn = list[i];
            String[] tmp_str = fn.split("\\.");
            if(tmp_str.length > 1 && (tmp_str[tmp_str.length - 1].compareTo("tck") == 0)) {
                InputStream is = null;
                is = getAssets().open(fn);

                String t2l = "";
                while((read = is.read(tmp)) > 0) {
                    // Each chunk is decoded separately with the default charset and appended by
                    // string concatenation.
                    t2l += new String(tmp, 0, read);
                }
                is.close();
                Libnav.tickets.add(new TckFile(fn, t2l));
            }
        }

    }

    // On LG devices without a selectionOption.lic, copies the licence matching
    // a .tck file found on external storage, plus extra resources.
    private void patchLgBundle() throws IOException {
        // Acts only when neither the external nor the internal selectionOption.lic exists. It
        // decodes the first asset ending in tck2lic.t2l into newline-separated records. For each
        // .tck file on external storage, findMatchingPass names a licence asset, which is copied
        // externally or else internally. On success, a resources asset is also added.
        String external = android.os.Environment.getExternalStorageDirectory().toString() + "/" + packageInfo.applicationInfo.nonLocalizedLabel + "/";
        String internal = packageInfo.applicationInfo.dataDir + "/";
        if(!fileExists(external + "selectionOption.lic") && !fileExists(internal + "selectionOption.lic")) {
                String patch = null;
                byte[] input = null;

            Log.i("NDrive", "=======================================================");
            Log.i("NDrive", "= An " + modelInfo.getBrandName() + " device was found...");
                String []t2lSourceList = null;
                try {
                    // The returned array is null-terminated, so the loop below skips null entries.
                    t2lSourceList = listMatchingFiles(external, ".*\\.tck");
                } catch(Exception e) {
                    t2lSourceList = null;
                }

                if(t2lSourceList != null) {
                    String t2lAssets[] = getAssets().list(""), patchSource = null;
                    for(int i = 0; i < t2lAssets.length; i++) {
                        // Only the first asset whose name ends this way is decoded; the loop
                        // breaks right after it, even if reading failed.
                        if(t2lAssets[i].endsWith("tck2lic.t2l")) {
                            String result = null;
                            try {
                                input = readAssetBytes(t2lAssets[i]);
                                String passwords[] = new String[] { new String("fc0acbb28fa4f4496accb7011bc109de"), new String("7b8e51052c5a03cccba276bc9692f445fa1f100f") };
                                result = xorDecode(input, passwords);
                                patch = result;
                            } catch(IOException e) {
                                patch = null;
                            }
                            break;
                        }
                    }

                    if(patch != null) {
                        // The first record is the checksum header that verifyChecksum checks; the
                        // rest are "suffix;key;asset" records.
                        String infiles[] = patch.split("\\n");
                        boolean foundPatch = false;
                        for(int i = 0; i < t2lSourceList.length; i++) {
                            if(t2lSourceList[i] != null) {
                                patchSource = findMatchingPass(t2lSourceList[i], infiles);
                                if(patchSource != null) {
                                    boolean seg_fault = true;
                                    try {
                                        // The external licence path is tried first; on IOException
                                        // the copy falls back to the data directory.
                                        copyAsset(patchSource, external + "selectionOption.lic");
                                        foundPatch = true;
                                        seg_fault = false;
                                    } catch(IOException e) {
                                        seg_fault = true;
                                    }
                                    if(seg_fault) {
                                        try {
                                            copyAsset(patchSource, internal + "selectionOption.lic");
                                            foundPatch = true;
                                            seg_fault = false;
                                        } catch(IOException e) {
                                            seg_fault = true;
                                        }
                                    }
                                    // Stops at the first .tck file whose licence asset was copied
                                    // to either location.
                                    if(!seg_fault) break;
                                }
                            }
                        }
                        // The extra resources go into the external voices directory when possible,
                        // otherwise into the data directory; failure there only logs.
                        if(foundPatch) {

                           String patchfile = "lg.resources.10.1.15.patch.zbi";
                           try {
                               Log.i("NDrive", "= " + modelInfo.getBrandName() + ": adding extra resources to resources path...");
                                copyAsset(patchfile, external + "voices/extra.resources.zbi");
                           } catch(IOException e) {
                               Log.i("NDrive", "= " + modelInfo.getBrandName() + ": adding extra resources to data path...");
                               try {
                                    copyAsset(patchfile, internal + "extra.resources.zbi");
                               } catch(IOException e2) {
                                   Log.i("NDrive", "= " + modelInfo.getBrandName() + ": unable to add extra resource!");
                               }
                           }

                            Log.i("NDrive", "= " + modelInfo.getBrandName() + ": bundle was patched");
                        } else {
                            Log.i("NDrive", "= " + modelInfo.getBrandName() + ": no patch applied for this bundle");
                        }

                        Log.i("NDrive", "=======================================================");
                    } else {
                        Log.i("NDrive", "=======================================================");
                    }
                } else {
                    Log.i("NDrive", "=======================================================");
                }
            }

    }


    /**
     * Synchronised read so that a value written by clearFirstRun or onCreate on another thread is
     * seen.
     */
    private boolean getFirstRun()
    {
        synchronized(this)
        {
            return firstRun;
        }
    }

    /**
     * Entry point for loading the native library before any Libnav call; repeated calls are no-ops
     * once loading succeeds.
     */
    public final void initNative()
    {
        loadLibnav();
    }

    public final void startVersionCheck()
    {
        // Nothing is built or started unless the model asks for a version check.
        if(modelInfo.doVersionCheck())
        {
            // Parameters are appended as raw text with no encoding, in a fixed order.
            requestParams = "id=" + Libnav.getNDriveDeviceId();
            requestParams += "&model=ANDROID";
            requestParams += "&appname=" + packageInfo.applicationInfo.nonLocalizedLabel;
            requestParams += "&lang=" + Locale.getDefault().getLanguage();
            requestParams += "&locale=" + Locale.getDefault();
            requestParams += "&version=" + packageInfo.versionName;
            requestParams += "&pname=" + packageInfo.applicationInfo.className;
            requestParams += "&devmod=" + Build.MODEL;
            requestParams += "&brand=" + Build.BRAND;

            // The fetcher is given this instance and started as a separate thread of work.
            final BillboardFetcher billboardFetcher = new BillboardFetcher(this);
            billboardFetcher.start();
        }
    }

    /**
     * Check if application has a valid license
     * @return licensing type reported by libnav
     */
    public final int checkLicensing()
    {
        // The library must be loaded first because the licence type comes from a native call.
        loadLibnav();
        int licenseType = Libnav.getAppLicensing(getDataPath());
        // Types 1 to 5 each require one identifier: 5 the device id, 1 the Wi-Fi MAC, 2 the phone
        // number, 3 the NAND id and 4 the SD card id. A non-empty value sets licensed; an empty
        // one sets storageMissing instead. Any other type leaves both flags as they were. For
        // example, type 2 with line1Number "" sets storageMissing and leaves licensed unchanged.
        switch (licenseType)
        {
            case 5:
                if (null != deviceId && deviceId.length() > 0)
                {
                    licensed = true;
                }
                else
                {
                    storageMissing = true;
                }
                break;
            case 1:
            {
                final String macAddress = Libnav.getWiFiMacAddress();
                if (null != macAddress && macAddress.length() > 0)
                {
                    licensed = true;
                }
                else
                {
                    storageMissing = true;
                }
                break;
            }
            case 2:
                if (null != line1Number && line1Number.length() > 0)
                {
                    licensed = true;
                }
                else
                {
                    storageMissing = true;
                }
                break;
            case 3:
            {
                final String nandId = Libnav.getNANDId();
                if (null != nandId && nandId.length() > 0)
                {
                    licensed = true;
                }
                else
                {
                    storageMissing = true;
                }
                break;
            }
            case 4:
            {
                final String sdCardId = Libnav.getSDCardId();
                if (null != sdCardId && sdCardId.length() > 0)
                {
                    licensed = true;
                }
                else
                {
                    storageMissing = true;
                }
                break;
            }
        }
        return licenseType;
    }

    /**
     * Lets the app know if license is valid
     * @return valid license status
     */
    public final boolean isLicensed()
    {
        return licensed;
    }

    /**
     * Creates a new singleton instance of native app lib
     */
    public final void initLibnavAndGps()
    {
        // Libnav.instance is created once per process; later calls only redraw and start GPS if
        // needed. The constructor arguments come from fields onCreate filled, so this must run
        // after onCreate.
        if (null == Libnav.instance)
        {
            loadLibnav();
            Libnav.instance = new Libnav(
                    screenWidth, 
                    screenHeight, 
                    screenDpi, 
                    deviceId, 
                    line1Number, 
                    modelInfo.getModelName(), 
                    modelInfo.getBrandName(), 
                    modelInfo.getAltResourcePaths(), 
                    getBaseContext().getPackageName(),
                    storageMissing, telephonyManager != null);
        }
        // Runs on every call, whether or not Libnav.instance was just created.
        DisplaySurface.redrawIfRequested();
        // Start GPS
        if (null == gpsReceiver)
            gpsReceiver = new GpsReceiver(this);
    }

    /**
     * Returns the Android device id (IMEI or serial number)
     * @return device id
     */
    public final String getPhoneDeviceId()
    {
        return deviceId;
    }

    /**
     * Lets the app know if an external storage is missing
     * @return true if external storage is missing
     */
    public final boolean isStorageMissing()
    {
        return storageMissing;
    }

    /**
     * Returns true if this is first time app is run
     * @return true if this is first time app is run
     */
    public final boolean isFirstRun()
    {
        return getFirstRun();
    }

    /**
     * Clear the first time app is run flag
     */
    public final void clearFirstRun()
    {
        // Synchronised write paired with getFirstRun; onCreate may set the flag true again on the
        // next process start.
        synchronized(this)
        {
            firstRun = false;
        }
    }

    /**
     * Gets app debug status
     * @return true if debug is enabled
     */
    public final boolean isDebugEnabled()
    {
        return debugEnabled;
    }

    @Override
    public void onCreate()
    {
        // Set before anything else so static getters, and the instance.modelInfo reads below, work
        // during the rest of onCreate.
        instance = this;

        storageMissing = false;
        try {
            // An exception from here to the end jumps to the outer catch and skips every remaining
            // step, leaving later fields at their defaults.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            ModelInfo.iSelf = new ModelInfo(this, Build.MODEL, (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            modelInfo = ModelInfo.iSelf;

            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            {    // Read device id and phone number where telephony is available
                deviceId = null;
                line1Number = null;
                // Below API 11 the telephony ids are read directly, with no feature check.
                if (ModelInfo.getSDKVersion() < 11)
                { // Before API 11 read the telephony ids directly
                    deviceId = telephonyManager.getDeviceId();
                    line1Number = telephonyManager.getLine1Number();
                }
                else
                {
                    boolean hasPhonyFeature = true;
            		final PackageManager pkgManager = getPackageManager();
            		 
            		try {
                		// The feature check is made through reflection; if any reflective step
                		// fails, hasPhonyFeature stays true and the device is treated as having
                		// telephony.
                		final Class<?> pmClass = Class.forName("android.content.pm.PackageManager");
                		final String feature = pmClass.getField("FEATURE_TELEPHONY").get(null).toString();
                		final Method sysFeature = pmClass.getMethod("hasSystemFeature", feature.getClass());
                		// method invoking: check if "android.hardware.telephony" feature exists
                		hasPhonyFeature = (Boolean) sysFeature.invoke(pkgManager, feature);
            		} catch (Throwable th) { }

                    if(hasPhonyFeature) {
                        if (telephonyManager != null) {
                            deviceId = telephonyManager.getDeviceId();
                            line1Number = telephonyManager.getLine1Number();
                        }
                    } else {
                        // Nulling the manager makes initLibnavAndGps report no telephony.
                        telephonyManager = null; // should not be used
                        // Try to get serial number
                        try
                        {
                            // The serial is read reflectively from Build.SERIAL and used as the
                            // device id when telephony is absent.
                            Class<?> androidBuild = Class.forName("android.os.Build");
                            Field field = androidBuild.getField("SERIAL");
                            if (null != field)
                                deviceId = (String)field.get(null);
                        }
                        catch(Exception e)
                        {
                            if (telephonyManager != null) {
                                deviceId = telephonyManager.getDeviceId();
                                line1Number = telephonyManager.getLine1Number();
                            }
                            else
                            {
                                deviceId = null;
                            }
                        }
                    }
                }

                // Normalised to "" so checkLicensing's length checks and the Libnav constructor
                // never receive null.
                if (null == deviceId)
                    deviceId = "";
                if (null == line1Number)
                    line1Number = "";
            }

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
            // modelInfo adjusts the density reported by the display metrics.
            screenDpi = modelInfo.correctDpi(metrics);

            System.out.printf("=======================================================\n");
            System.out.printf("= %s v%s vc=%d\n", packageInfo.applicationInfo.nonLocalizedLabel, packageInfo.versionName, packageInfo.versionCode);
            System.out.printf("= Model is '%s' from '%s'\n", Build.MODEL, Build.BRAND);
            System.out.printf("= Display %d x %d pixels %d dpi\n", screenWidth, screenHeight, screenDpi);
            System.out.printf("= Device id '%s'\n", deviceId);
            System.out.printf("= Language '%s' Country '%s' Locale '%s'\n", Locale.getDefault().getLanguage(), Locale.getDefault().getCountry(), Locale.getDefault());
            System.out.printf("= Data dir '%s'\n", packageInfo.applicationInfo.dataDir);
            System.out.printf("= APK '%s'\n", packageInfo.applicationInfo.sourceDir);
            System.out.printf("=======================================================\n");

            storageMissing = false;
            // Needs external storage only when the model requires it; the flag is computed again
            // after the asset copies below.
            if (instance.modelInfo.requireExternalStorage())
            { // Flag missing external storage when the model requires it
                if (!isExternalStorageMounted())
                    storageMissing = true;
            }

            // Copy generic navigation.chc
            InputStream navInput = getAssets().open("navigation.chc");
            // The generic file is copied on every start, overwriting the previous copy. If the
            // asset is missing, the IOException aborts the rest of onCreate.
            String filename = packageInfo.applicationInfo.dataDir + "/navigation.chc";
            OutputStream output = new FileOutputStream(filename);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = navInput.read(buffer)) > 0) 
                output.write(buffer, 0, len);
            output.close();
            navInput.close();
            
            loadTckAssets();
            
            // optionaly copy oem.xml file if exists
            try
            {
                // The destination is named from the label with spaces turned into underscores, so
                // "My App" gives "My_App.oem.xml". A missing asset is ignored.
                copyAsset("oem.xml", packageInfo.applicationInfo.dataDir + "/" + ((String)(packageInfo.applicationInfo.nonLocalizedLabel)).replaceAll(" ", "_") + ".oem.xml");
            }
            catch(Exception e)
            {
            }

            // optionaly copy traffic.ini if exists
            try
            {
                copyAsset("traffic.ini", packageInfo.applicationInfo.dataDir + "/traffic.ini");
            }
            catch(Exception e)
            {
            }

            // Copy setup overrides if exists
            try
            {
                copyAsset("setup.zbi", packageInfo.applicationInfo.dataDir + "/setup.zbi");
            }
            catch(Exception e)
            {
            }

            // Copy NSD if exists and running on a Freescale device
            if (modelInfo.getBrandName() != null && modelInfo.getBrandName().toLowerCase().startsWith("freescale"))
            {
                try {
                    copyAsset("ndri4.nsd", packageInfo.applicationInfo.dataDir + "/ndri4.nsd");
                } catch(Exception e) { }
            }

            // LG bundle patching
            if (modelInfo.getBrandName() != null && modelInfo.getBrandName().toLowerCase().startsWith("lg"))
            {
                // IOException from the bundle patch propagates to the outer catch and skips the
                // remaining setup.
                patchLgBundle();
            }

            // The external-storage flag is reset and recomputed here with the same rule, after all
            // asset copying.
            storageMissing = false;
            // Flag missing external storage when the model requires it
            if (instance.modelInfo.requireExternalStorage())
            {

                if(!isExternalStorageMounted())
                    storageMissing = true;
            }

            debugEnabled = Libnav.getDebugStatus() > 0;

            final File dataDir = new File(getDataPath());

            synchronized (this)
            {
                // First run is true when the data directory does not exist, or when it exists but
                // lacks ndri3.ndr.
                firstRun = !dataDir.exists();

                if(!firstRun)
                    firstRun = !new File(getDataPath() + "/ndri3.ndr").exists();
            }

            final String applicationName = packageInfo.applicationInfo.nonLocalizedLabel.toString();

            // For a label equal to "Playground", ignoring case, the alternative resource path
            // becomes <ext>/<label>.
            if(applicationName.equalsIgnoreCase("Playground"))
               modelInfo.overrideAltResourcePath(Environment.getExternalStorageDirectory() + "/" + applicationName);

            externalDataPath = Environment.getExternalStorageDirectory().toString()  + "/" +  packageInfo.applicationInfo.nonLocalizedLabel;
        }
        catch (Exception error)
        {
            // Failures are only printed; super.onCreate is still called afterwards.
            error.printStackTrace();
        }
        super.onCreate();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }
    
    /**
     * Redraws the map display
     */
    public final void refresh()
    {
        // Delegates to DisplaySurface.redraw; unlike initLibnavAndGps, it redraws unconditionally.
        DisplaySurface.redraw();
    }

    /**
     * Null until onCreate reaches its last step, and stays null if an earlier step threw.
     */
    public final String getExternalDataPath() {
       return externalDataPath;
    }
}

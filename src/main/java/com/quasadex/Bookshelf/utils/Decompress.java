/*
 * Extracts a zip archive into _location, sending files whose parent folder is AREAS, PAGES or
 * WORDS to the matching folder under _location/MP3 and every other file straight into _location.
 * Only the last path segment of each file entry is kept, so nested folders are flattened. The
 * constructor creates _location, unzip walks the entries in order, and each output path passes
 * through _checkedFile, which rejects anything resolving outside _location. Any exception ends the
 * walk and is only logged, leaving files already written in place.
 */
package com.quasadex.Bookshelf.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Given a Zip file in the system, unzips it into _location.
 * Files inside AREAS, PAGES and WORDS folders go to the matching MP3 subfolder.
 */
public class Decompress {
    private String _zipFile;
    /**
     * Joined to entry names by plain concatenation, so it needs a trailing separator; with
     * "/data/book/", a root entry "a.mp3" becomes "/data/book/a.mp3".
     */
    private String _location;

    public Decompress(String zipFile, String location) {
        this._zipFile = zipFile;
        this._location = location;

        _dirChecker("");
    }

    public void unzip() {
        try {
            FileInputStream fin = new FileInputStream(_zipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            // All files content
            BufferedInputStream bufferedInputStream = new BufferedInputStream(zin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    // Directory entries are validated before any branch creates them, so one
                    // resolving outside _location throws here and stops the extraction.
                    _checkedFile(_location + ze.getName());
                }
                Log.v("Decompress", "Unzipping " + ze.getName());
                String filename = null;
                // Only the last two path segments matter. "book/AREAS/a.mp3" gives parent "AREAS"
                // and filename "a.mp3". split drops the trailing empty string, so "book/AREAS/"
                // gives parent "book". An entry at the archive root, such as "a.mp3" or "book/",
                // has no parent and goes to the last branch.
                String[] splitted = ze.getName().split("/");
                String parent = splitted.length > 1 ? splitted[splitted.length - 2] : "";
                filename = splitted[splitted.length - 1];
                File dir;
                if (parent.equals("AREAS")) {
                    // For "book/AREAS/a.mp3" this is _location/MP3/AREAS and the file lands at
                    // _location/MP3/AREAS/a.mp3; mkdirs does nothing if the folder already exists.
                    dir = new File(_location + File.separator + "MP3" + File.separator + "AREAS");
                    dir.mkdirs();
                    if (ze.isDirectory()) {
                        _dirChecker(ze.getName());
                    } else {
                        // FileOutputStream truncates, so a later entry with the same filename in
                        // the same folder replaces the earlier file.
                        FileOutputStream fout = new FileOutputStream(_checkedFile(dir + "/" + filename));
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fout);
                        read_and_write(bufferedInputStream, bufferedOutputStream);
                        // Closing the entry moves the zip stream past it; closing the buffered
                        // stream flushes its last bytes and closes the file.
                        zin.closeEntry();
                        bufferedOutputStream.close();
                    }
                } else if (parent.equals("PAGES")) {
                    dir = new File(_location + File.separator + "MP3" + File.separator + "PAGES");
                    dir.mkdirs();
                    if (ze.isDirectory()) {
                        _dirChecker(ze.getName());
                    } else {
                        FileOutputStream fout = new FileOutputStream(_checkedFile(dir + "/" + filename));
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fout);
                        read_and_write(bufferedInputStream, bufferedOutputStream);
                        zin.closeEntry();
                        bufferedOutputStream.close();
                    }
                } else if (parent.equals("WORDS")) {
                    dir = new File(_location + File.separator + "MP3" + File.separator + "WORDS");
                    dir.mkdirs();
                    if (ze.isDirectory()) {
                        _dirChecker(ze.getName());
                    } else {
                        FileOutputStream fout = new FileOutputStream(_checkedFile(dir + "/" + filename));
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fout);
                        read_and_write(bufferedInputStream, bufferedOutputStream);
                        zin.closeEntry();
                        bufferedOutputStream.close();
                    }
                } else {
                    if (ze.isDirectory()) {
                        _dirChecker(ze.getName());
                    } else {
                        // Entries under any other folder, such as "book/img/x.png", are written as
                        // _location + "x.png".
                        FileOutputStream fout = new FileOutputStream(_checkedFile(_location + filename));
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fout);
                        read_and_write(bufferedInputStream, bufferedOutputStream);
                        zin.closeEntry();
                        bufferedOutputStream.close();
                    }
                }
            }
            zin.close();
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
        }

    }

    /**
     * You read the inputstream and write in the outputstream
     */
    private void read_and_write(BufferedInputStream inputStream, BufferedOutputStream bufferedOutputStream) throws IOException {

        // The shared BufferedInputStream wraps the ZipInputStream, which returns -1 at the end of
        // the current entry, so the loop copies exactly one entry in chunks of up to 1024 bytes.
        int inByte;
        byte readByte[] = new byte[1024];

        while ((inByte = inputStream.read(readByte, 0, readByte.length)) >= 0) {
            bufferedOutputStream.write(readByte, 0, inByte);
        }
    }

    /**
     * Resolves the path and makes sure it stays inside _location
     */
    private File _checkedFile(String path) throws IOException {
        // Canonical paths resolve ".." and symbolic links; with base "/data/book",
        // "/data/book/../x" becomes "/data/x" and is refused.
        String base = new File(_location).getCanonicalPath();
        File target = new File(path).getCanonicalFile();
        // Adding the separator stops a sibling such as "/data/bookX" from passing the prefix test;
        // the base itself is still accepted by the equality check.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.getPath().equals(base) && !target.getPath().startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + path);
        }
        return target;
    }

    private void _dirChecker(String dir) {
        File f = new File(_location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}

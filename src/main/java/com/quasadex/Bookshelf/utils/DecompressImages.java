/*
 * Extracts every file of a zip archive directly into _location, dropping all folder parts of the
 * entry names, while directory entries are recreated under _location with their full names. An
 * entry containing "../" aborts the walk, and each path written or created is also resolved by
 * _checkedFile, which refuses anything outside _location. Any failure stops the extraction and is
 * only logged.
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
 * Given a Zip file in the system, unzips all its files directly into _location
 */
public class DecompressImages {
    private String _zipFile;
    private String _location;

    public DecompressImages(String zipFile, String location) {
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
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                // Refuse entries that try to leave the target directory
                if (ze.getName().contains("../")) {
                    throw new Exception("发现不安全的zip文件解压路径！请停止操作");
                }

                Log.v("DecompressImages", "Unzipping " + ze.getName());

                String[] splitted = ze.getName().split("/");
                String filename = splitted[splitted.length - 1];
                if (ze.isDirectory()) {
                    // The directory path is validated before _dirChecker creates it, so a path
                    // escaping _location throws before mkdirs runs.
                    _checkedFile(_location + ze.getName());
                    _dirChecker(ze.getName());
                } else {
                    // Flattening means "a/1.png" and "b/1.png" both target _location/1.png, and
                    // the later entry overwrites the earlier one because FileOutputStream
                    // truncates.
                    FileOutputStream fout = new FileOutputStream(_checkedFile(_location + "/" + filename));
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fout);
                    read_and_write(bufferedInputStream, bufferedOutputStream);
                    zin.closeEntry();
                    bufferedOutputStream.close();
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

        int inByte;
        byte readByte[] = new byte[1024];

        // Reads return -1 at the end of the current entry, so each call copies one entry in chunks
        // of at most 1024 bytes.
        while ((inByte = inputStream.read(readByte, 0, readByte.length)) >= 0) {
            bufferedOutputStream.write(readByte, 0, inByte);
        }
    }

    /**
     * Resolves the path and makes sure it stays inside _location
     */
    private File _checkedFile(String path) throws IOException {
        String base = new File(_location).getCanonicalPath();
        File target = new File(path).getCanonicalFile();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // With base "/data/imgs", the base itself or any path under "/data/imgs/" passes, while
        // "/data/imgs/../x" resolves to "/data/x" and throws.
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

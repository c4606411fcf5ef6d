/*
 * Writes the response body into a ".download" file beside the extraction folder as chunks arrive.
 * When generateContent runs, it gunzips that file, walks its tar entries, writes regular files
 * under the folder and records their absolute paths. Chunks must be complete, up to the final null
 * one, before generateContent, since extraction reads the finished archive. The archive is deleted
 * afterwards, whether extraction worked or not.
 */
package com.garmerex.storm.content.lib.handler;

import net.callumtaylor.asynchttp.response.ResponseHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.GZIPInputStream;

import timber.log.Timber;

/**
 * Saves a .tar.gz response and extracts it into a folder. The content is the list of the
 * extracted files' absolute paths, empty when the response was no readable archive.
 */
public class GZIPTarCacheResponseHandler extends ResponseHandler<Collection<String>> {
    private final File folder;
    private final File archive;
    private OutputStream out;
    private final List<String> extractedFiles = new ArrayList<>();

    public GZIPTarCacheResponseHandler(String extractDirPath) {
        folder = new File(extractDirPath);
        folder.mkdirs();
        // The archive sits beside the folder, not in it: for "/x/app-update" it is
        // "/x/app-update.download", so it is never among the extracted files.
        archive = new File(folder.getParentFile(), folder.getName() + ".download");
    }

    @Override
    public void onByteChunkReceived(byte[] chunk, long chunkLength, long totalProcessed, long totalLength) {
        try {
            // The output file is opened on the first callback. If there are no callbacks, no
            // archive exists, and extraction then fails with an IOException.
            if (out == null) out = new BufferedOutputStream(new FileOutputStream(archive));
            // The client ends the stream with a null chunk.
            if (chunk != null) out.write(chunk, 0, (int) chunkLength);
            else out.close();
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    @Override
    public void generateContent() {
        extractedFiles.clear();
        try (InputStream in = new GZIPInputStream(new BufferedInputStream(new FileInputStream(archive)))) {
            extract(in);
        } catch (IOException e) {
            Timber.e(e, "Could not extract %s", archive);
            // Files written before the failure stay on disk, but clearing the list makes the
            // content empty, which marks the response as no readable archive.
            extractedFiles.clear();
        }
        archive.delete();
    }

    @Override
    public Collection<String> getContent() {
        return extractedFiles;
    }

    public Collection<String> getExtractedFiles() {
        return extractedFiles;
    }

    /** Reads tar entries: a 512-byte header, then the data padded to 512 bytes. */
    private void extract(InputStream in) throws IOException {
        byte[] header = new byte[512];
        // A header whose first byte is zero marks the end of the tar. A stream that ends cleanly
        // before any header byte also stops the loop.
        while (readFully(in, header, 512) && header[0] != 0) {
            String name = field(header, 0, 100);
            // POSIX ustar headers may split a long name into a prefix.
            String prefix = field(header, 257, 6).equals("ustar") ? field(header, 345, 155) : "";
            if (!prefix.isEmpty()) name = prefix + "/" + name;
            while (name.startsWith("./")) name = name.substring(2);
            // The size is octal ASCII and may be padded. The leading "0" makes an empty field
            // parse as zero. E.g. "00000001750" gives 1000.
            long size = Long.parseLong("0" + field(header, 124, 12).trim(), 8);
            byte type = header[156];
            File file = new File(folder, name);

            // Type '0' or NUL is a regular file. Type '5' is only created as a directory, and the
            // data of any other type is skipped.
            boolean isFile = (type == '0' || type == 0) && !name.isEmpty();
            if (type == '5') file.mkdirs();
            if (isFile) {
                file.getParentFile().mkdirs();
                try (OutputStream fileOut = new FileOutputStream(file)) {
                    copy(in, fileOut, size);
                }
                extractedFiles.add(file.getAbsolutePath());
            } else {
                copy(in, null, size);
            }
            // Skips the padding up to the next 512-byte boundary. Size 1000 leaves 1000 % 512 =
            // 488, so 24 bytes are skipped; a size that is a multiple of 512 skips 0.
            copy(in, null, (512 - size % 512) % 512);
        }
    }

    private static String field(byte[] header, int offset, int length) {
        int end = offset;
        while (end < offset + length && header[end] != 0) end++;
        return new String(header, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static boolean readFully(InputStream in, byte[] buffer, int length) throws IOException {
        int read = 0;
        while (read < length) {
            int n = in.read(buffer, read, length - read);
            if (n == -1) {
                // A stream that ends between headers is a normal end; one that ends partway
                // through a header is a truncated archive.
                if (read == 0) return false;
                throw new EOFException();
            }
            read += n;
        }
        return true;
    }

    /** Copies (or skips, when out is null) exactly count bytes. */
    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (n == -1) throw new EOFException();
            if (out != null) out.write(buffer, 0, n);
            count -= n;
        }
    }
}

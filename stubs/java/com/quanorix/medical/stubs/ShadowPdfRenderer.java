// Stand-in for the platform's PDF renderer, which throws under Robolectric: counts the file's pages and sizes them.
package com.quanorix.medical.stubs;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    @RealObject
    private PdfRenderer realRenderer;
    private final List<int[]> sizes = new ArrayList<>();
    private ParcelFileDescriptor input;
    private boolean closed;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor pfd) throws IOException {
        if (pfd == null) {
            throw new NullPointerException("File descriptor cannot be null!");
        }
        input = pfd;
        // Not closed: closing this stream would close the caller's descriptor.
        FileInputStream in = new FileInputStream(pfd.getFileDescriptor());
        in.getChannel().position(0);
        String text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        // Pages stored inside compressed object streams are not found by this text search, though
        // the platform renderer counts them.
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            int start = Math.max(0, text.lastIndexOf(" obj", page.start()));
            int end = text.indexOf("endobj", page.end());
            Matcher box = BOX.matcher(text.substring(start, end < 0 ? text.length() : end));
            sizes.add(box.find()
                    ? new int[] {size(box.group(3), box.group(1)), size(box.group(4), box.group(2))}
                    : new int[] {595, 842});
        }
    }

    private static int size(String to, String from) {
        return Math.round(Float.parseFloat(to) - Float.parseFloat(from));
    }

    @Implementation
    protected int getPageCount() {
        checkOpen();
        return sizes.size();
    }

    /**
     * The platform renderer throws IllegalStateException while an earlier page is still open; this
     * opens any number of pages at once.
     */
    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        checkOpen();
        if (index < 0 || index >= sizes.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    /**
     * Closes even with a page still open, where the platform renderer throws
     * IllegalStateException.
     */
    @Implementation
    protected void close() {
        checkOpen();
        closed = true;
        try {
            input.close();
        } catch (IOException ignored) {
            // the real renderer closes its input quietly too
        }
    }

    int[] pageSize(int index) {
        return sizes.get(index);
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Document already closed");
        }
    }
}

// Stand-in for the platform's PDF renderer's page, which throws under Robolectric: gives the page's size, draws nothing.
package com.quanorix.medical.stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfPage {
    private ShadowPdfRenderer renderer;
    private int index;
    private int[] size;
    private boolean closed;

    @Implementation
    protected void __constructor__(PdfRenderer pdfRenderer, int index) {
        this.renderer = Shadow.extract(pdfRenderer);
        this.index = index;
        this.size = renderer.pageSize(index);
    }

    @Implementation
    protected int getIndex() {
        return closed ? -1 : index;
    }

    @Implementation
    protected int getWidth() {
        return size[0];
    }

    @Implementation
    protected int getHeight() {
        return size[1];
    }

    /**
     * Leaves the bitmap untouched and checks no argument, whereas the platform page rejects a
     * non-ARGB_8888 bitmap or an unknown render mode.
     */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        checkOpen();
    }

    @Implementation
    protected void close() {
        checkOpen();
        closed = true;
    }

    private void checkOpen() {
        renderer.checkOpen();
        if (closed) {
            throw new IllegalStateException("Page already closed");
        }
    }
}

package com.dortevik.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocumentProxy;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import com.dortevik.stubs.server.Pdf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for Android's PDF natives (pdfium behind PdfRenderer, Skia's PDF backend behind
 * PdfDocument), which Robolectric leaves empty: the framework's own PdfRenderer and PdfDocument code
 * runs above it. Reading gives the document's pages and their sizes, and renders each page as a
 * blank white sheet; a written document holds its pages at their sizes, blank (Pdf). Registered in
 * robolectric.properties.
 */
public final class ShadowPdf {
    private ShadowPdf() {
    }

    /** The document behind a PdfRenderer: loading and page sizes; a file that is no PDF fails to load. */
    @Implements(value = PdfProcessor.class, isInAndroidSdk = false)
    public static class Processor {
        private List<int[]> pages = Collections.emptyList();

        @Implementation
        protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
            FileInputStream in = new FileInputStream(input.getFileDescriptor());
            in.getChannel().position(0);
            try {
                pages = Pdf.pageSizes(in.readAllBytes());
            } catch (IOException e) {
                throw new IOException("Unable to load the document!", e);
            }
        }

        @Implementation
        protected int getNumPages() {
            return pages.size();
        }

        @Implementation
        protected int getPageWidth(int page) {
            return pages.get(page)[0];
        }

        @Implementation
        protected int getPageHeight(int page) {
            return pages.get(page)[1];
        }

        @Implementation
        protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params,
                boolean renderFormFields) {
            bitmap.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void retainPage(int page) {
        }

        @Implementation
        protected void releasePage(int page) {
        }

        @Implementation
        protected void ensurePdfDestroyed() {
            pages = Collections.emptyList();
        }
    }

    /** The native library is the stand-in itself, so there is none to load. */
    @Implements(value = PdfDocumentProxy.class, isInAndroidSdk = false)
    public static class Library {
        @Implementation
        protected static void loadLibPdf() {
        }
    }

    /** PdfDocument's native document: the pages started, written out as a PDF. */
    @Implements(PdfDocument.class)
    public static class Writer {
        private static final AtomicLong NEXT = new AtomicLong(1);
        private static final Map<Long, List<Pdf.Page>> DOCUMENTS = new ConcurrentHashMap<>();

        @Implementation
        protected long nativeCreateDocument() {
            long id = NEXT.getAndIncrement();
            DOCUMENTS.put(id, Collections.synchronizedList(new ArrayList<>()));
            return id;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top,
                int right, int bottom) {
            DOCUMENTS.get(document).add(new Pdf.Page(width, height, Collections.emptyList()));
            // The page's canvas, as the graphics stand-in makes one.
            return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ClassParameter.from(long.class, 0L));
        }

        @Implementation
        protected void nativeFinishPage(long document) {
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
            out.write(Pdf.make(DOCUMENTS.get(document)));
        }

        @Implementation
        protected void nativeClose(long document) {
            DOCUMENTS.remove(document);
        }
    }
}

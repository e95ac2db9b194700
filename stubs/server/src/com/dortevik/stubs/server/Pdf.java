/*
 * Small PDF files for the stand-ins: the server stand-in makes its faxes with it and counts the
 * pages of the ones it is sent, and the host's stand-in for Android's PDF natives
 * (com.dortevik.host.ShadowPdf) writes and reads documents with it. Pages carry plain text lines
 * in Helvetica; reading gives each page's size (its MediaBox, or the one that it inherits).
 */
package com.dortevik.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Pdf {
    /** US Letter in points. */
    public static final int LETTER_WIDTH = 612;
    public static final int LETTER_HEIGHT = 792;

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    /** One page: its size in points and its lines of text, top down. */
    public static final class Page {
        public final int width;
        public final int height;
        public final List<String> lines;

        public Page(int width, int height, List<String> lines) {
            this.width = width;
            this.height = height;
            this.lines = lines;
        }
    }

    private Pdf() {
    }

    /** A PDF document of the pages, with its cross-reference table. */
    public static byte[] make(List<Page> pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.width + " " + page.height + "]"
                    + " /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            StringBuilder content = new StringBuilder("BT /F1 12 Tf 16 TL 54 " + (page.height - 72) + " Td");
            for (String line : page.lines) {
                content.append(" (").append(escape(line)).append(") Tj T*");
            }
            content.append(" ET");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format("%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, tail.toString());
        return out.toByteArray();
    }

    /** The size of each page of a PDF document, in points; not a PDF, or no pages, throws. */
    public static List<int[]> pageSizes(byte[] pdf) throws IOException {
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF document");
        }
        Matcher inherited = MEDIA_BOX.matcher(text);
        int[] fallback = inherited.find() ? size(inherited) : new int[]{LETTER_WIDTH, LETTER_HEIGHT};
        List<int[]> sizes = new ArrayList<>();
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            int start = Math.max(0, text.lastIndexOf(" obj", page.start()));
            int end = text.indexOf("endobj", page.end());
            Matcher box = MEDIA_BOX.matcher(text.substring(start, end < 0 ? text.length() : end));
            sizes.add(box.find() ? size(box) : fallback);
        }
        if (sizes.isEmpty()) {
            throw new IOException("a PDF document without pages");
        }
        return sizes;
    }

    private static int[] size(Matcher box) {
        return new int[]{
                (int) Math.round(Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1))),
                (int) Math.round(Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)))};
    }

    private static String escape(String line) {
        StringBuilder out = new StringBuilder();
        for (char c : line.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                out.append('\\');
            }
            out.append(c < 256 ? c : '?');
        }
        return out.toString();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}

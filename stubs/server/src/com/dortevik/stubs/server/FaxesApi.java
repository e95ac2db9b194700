/*
 * Fax boxes and faxes of the main API (S1) in the server stand-in (stubs/server), the calls of the
 * app's FaxesApi: GET accounts/{a}/faxboxes, GET accounts/{a}/faxes/{inbox|outbox} (filter_faxbox_id,
 * created_from, created_to in Gregorian seconds), GET .../{fax}/attachment (the fax as a PDF),
 * DELETE .../{fax}, and PUT accounts/{a}/faxes/outgoing (multipart/mixed: the JSON description, then
 * the PDF document), which files the fax as sent from the box whose number sends it. It replaces the
 * fax part of the vendor's server. Boxes and faxes are seeded from seed.json ("faxes", by account id)
 * into the Store's "faxboxes" and "faxes" collections; a seeded fax's document is made from its
 * record (Pdf), a sent one's is the document that came.
 */
package com.dortevik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Answers the main API's fax calls from the Store's "faxboxes" and "faxes" collections rather than
 * from a real fax service. Sending only files the fax in the outbox with status "pending" and
 * keeps the uploaded PDF; nothing in this class transmits the fax to to_number.
 */
final class FaxesApi {
    static final String FAX_BOXES = "faxboxes";
    static final String FAXES = "faxes";
    static final long GREGORIAN_OFFSET = 62167219200L;

    private final Store store;

    FaxesApi(Store store) {
        this.store = store;
        for (Map.Entry<String, JsonElement> seeded : store.seedSection(FAXES).entrySet()) {
            Store.Account account = store.account(seeded.getKey());
            JsonObject data = seeded.getValue().getAsJsonObject();
            for (String collection : new String[]{FAX_BOXES, FAXES}) {
                LinkedHashMap<String, Store.Doc> docs = new LinkedHashMap<>();
                for (JsonElement item : data.getAsJsonArray(collection)) {
                    JsonObject json = item.getAsJsonObject().deepCopy();
                    String id = json.get("id").getAsString();
                    docs.put(id, new Store.Doc(id, json));
                }
                account.collections.put(collection, docs);
            }
        }
    }

    static boolean takes(String path, String accountId) {
        return path.equals("accounts/" + accountId + "/" + FAX_BOXES) || path.startsWith("accounts/" + accountId + "/faxes/");
    }

    MockResponse handle(Exchange ex, String path, String a, Store.Token token, String rid) {
        String[] s = path.split("/");
        if (s.length == 3) {
            if (!ex.method.equals("GET")) {
                throw Store.Failure.notFound(path);
            }
            return MainApi.ok(rid, token, 200, views(store.list(a, FAX_BOXES, null)), null);
        }
        if (s.length == 4 && s[3].equals("outgoing") && ex.method.equals("PUT")) {
            return MainApi.ok(rid, token, 201, send(ex, a, token), null);
        }
        String folder = s[3];
        if (!folder.equals("inbox") && !folder.equals("outbox")) {
            throw Store.Failure.notFound(path);
        }
        if (s.length == 4 && ex.method.equals("GET")) {
            String box = ex.query("filter_faxbox_id");
            long from = longQuery(ex, "created_from", Long.MIN_VALUE);
            long to = longQuery(ex, "created_to", Long.MAX_VALUE);
            return MainApi.ok(rid, token, 200, views(store.list(a, FAXES, d -> folder.equals(Json.str(d, "folder"))
                    && (box == null || box.equals(Json.str(d, "faxbox_id")))
                    && d.get("created").getAsLong() >= from && d.get("created").getAsLong() <= to)), null);
        }
        if (s.length == 5 && ex.method.equals("DELETE")) {
            fax(a, folder, s[4]);
            return MainApi.ok(rid, token, 200, store.delete(a, FAXES, s[4]).view(), null);
        }
        if (s.length == 6 && s[5].equals("attachment") && ex.method.equals("GET")) {
            return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/pdf")
                    .setBody(new Buffer().write(document(fax(a, folder, s[4]))));
        }
        throw Store.Failure.notFound(path);
    }

    private Store.Doc fax(String a, String folder, String id) {
        Store.Doc fax = store.doc(a, FAXES, id);
        if (!folder.equals(Json.str(fax.json, "folder"))) {
            throw Store.Failure.notFound(FAXES + "/" + folder + "/" + id);
        }
        return fax;
    }

    /** The stored document, or, for a seeded fax, a document made from its record. */
    private static byte[] document(Store.Doc fax) {
        String stored = Json.str(fax.json, "pvt_document");
        if (stored != null) {
            return Base64.getDecoder().decode(stored);
        }
        // A seeded fax has no stored image, so where a real server would return the fax that was
        // received, this builds a plain letter-size PDF whose pages only list the sender, the
        // recipient and the page number.
        int count = fax.json.get("pages").getAsInt();
        List<Pdf.Page> pages = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            pages.add(new Pdf.Page(Pdf.LETTER_WIDTH, Pdf.LETTER_HEIGHT, List.of(
                    "Fax from " + Json.str(fax.json, "from_name") + " (" + Json.str(fax.json, "from_number") + ")",
                    "To " + Json.str(fax.json, "to_name") + " (" + Json.str(fax.json, "to_number") + ")",
                    "Page " + i + " of " + count)));
        }
        return Pdf.make(pages);
    }

    /** Files an outgoing fax as sent from the box whose number it comes from (else the user's own). */
    private JsonObject send(Exchange ex, String a, Store.Token token) {
        String type = ex.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw Store.Failure.invalid("document", "required", "A multipart body with the fax is required");
        }
        JsonObject description = null;
        byte[] document = null;
        try (MultipartReader reader = new MultipartReader(ex.raw.getBody().clone(), type.substring(at + 9).replace("\"", ""))) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String partType = String.valueOf(part.headers().get("Content-Type"));
                if (partType.startsWith("application/json")) {
                    description = Json.data(Json.parseObject(part.body().readUtf8()));
                } else if (partType.startsWith("application/pdf")) {
                    document = part.body().readByteArray();
                }
            }
        } catch (IOException e) {
            throw Store.Failure.invalid("document", "format", "The multipart body is malformed");
        }
        if (description == null || Json.str(description, "to_number") == null || Json.str(description, "to_number").isEmpty()) {
            throw Store.Failure.invalid("to_number", "required", "Field is required but missing");
        }
        int pages;
        try {
            pages = document == null ? 0 : Pdf.pageSizes(document).size();
        } catch (IOException e) {
            pages = 0;
        }
        if (pages == 0) {
            throw Store.Failure.invalid("document", "format", "The fax document must be a PDF");
        }
        String from = digits(Json.str(description, "from_number"));
        String box = null;
        for (JsonObject b : store.list(a, FAX_BOXES, null)) {
            if (box == null && token.ownerId.equals(Json.str(b, "owner_id")) || !from.isEmpty() && from.equals(digits(Json.str(b, "caller_id")))) {
                box = Json.str(b, "id");
            }
        }
        JsonObject fax = description.deepCopy();
        fax.addProperty("folder", "outbox");
        fax.addProperty("faxbox_id", box);
        fax.addProperty("created", System.currentTimeMillis() / 1000 + GREGORIAN_OFFSET);
        fax.addProperty("pages", pages);
        fax.addProperty("status", "pending");
        Store.Doc doc = store.create(a, FAXES, fax);
        store.setPrivate(a, FAXES, doc.id, "pvt_document", new com.google.gson.JsonPrimitive(Base64.getEncoder().encodeToString(document)));
        return doc.view();
    }

    private static JsonArray views(List<JsonObject> docs) {
        JsonArray out = new JsonArray();
        for (JsonObject d : docs) {
            d.remove("pvt_rev");
            out.add(d);
        }
        return out;
    }

    private static long longQuery(Exchange ex, String name, long fallback) {
        String value = ex.query(name);
        return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
    }

    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("\\D", "");
    }
}

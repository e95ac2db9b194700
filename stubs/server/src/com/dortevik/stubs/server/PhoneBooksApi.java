/*
 * The account's phone books of the main API (S1) in the server stand-in (stubs/server), the calls of
 * the app's PhoneBooksApi: GET accounts/{a}/ooma_phonebooks (each book's id and name: COMPANY, the
 * company directory, and SPEED_DIAL, the shared contacts), GET accounts/{a}/ooma_phonebooks/{book}
 * (the book with its entries, {name, numbers[]}) and PATCH accounts/{a}/ooma_phonebooks/{book},
 * which adds the entries it carries to the book (an entry of the same name takes their numbers)
 * and answers with the whole book. It replaces the phone-book part of the vendor's server. Books
 * are seeded from seed.json ("phonebooks", by account id) into the Store's "ooma_phonebooks".
 */
package com.dortevik.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class PhoneBooksApi {
    static final String PHONE_BOOKS = "ooma_phonebooks";

    private final Store store;

    PhoneBooksApi(Store store) {
        this.store = store;
        for (Map.Entry<String, JsonElement> seeded : store.seedSection("phonebooks").entrySet()) {
            LinkedHashMap<String, Store.Doc> books = new LinkedHashMap<>();
            for (JsonElement item : seeded.getValue().getAsJsonArray()) {
                JsonObject json = item.getAsJsonObject().deepCopy();
                String id = json.get("id").getAsString();
                books.put(id, new Store.Doc(id, json));
            }
            store.account(seeded.getKey()).collections.put(PHONE_BOOKS, books);
        }
    }

    static boolean takes(String path, String accountId) {
        return path.equals("accounts/" + accountId + "/" + PHONE_BOOKS) || path.startsWith("accounts/" + accountId + "/" + PHONE_BOOKS + "/");
    }

    MockResponse handle(Exchange ex, String path, String a, Store.Token token, String rid) {
        String[] s = path.split("/");
        if (s.length == 3 && ex.method.equals("GET")) {
            JsonArray books = new JsonArray();
            for (JsonObject book : store.list(a, PHONE_BOOKS, null)) {
                books.add(Json.obj("id", Json.str(book, "id"), "name", Json.str(book, "name")));
            }
            return MainApi.ok(rid, token, 200, books, null);
        }
        if (s.length == 4 && ex.method.equals("GET")) {
            return MainApi.ok(rid, token, 200, book(store.doc(a, PHONE_BOOKS, s[3]), a), null);
        }
        if (s.length == 4 && ex.method.equals("PATCH")) {
            synchronized (store) {
                Store.Doc doc = store.doc(a, PHONE_BOOKS, s[3]);
                JsonArray entries = doc.json.getAsJsonArray("entries");
                JsonElement added = MainApi.requireData(ex).get("entries");
                if (added == null || !added.isJsonArray()) {
                    throw Store.Failure.invalid("entries", "required", "Field is required but missing");
                }
                for (JsonElement entry : added.getAsJsonArray()) {
                    String name = Json.str(entry.getAsJsonObject(), "name");
                    if (name == null || name.isBlank()) {
                        throw Store.Failure.invalid("name", "required", "Field is required but missing");
                    }
                    JsonObject same = null;
                    for (JsonElement e : entries) {
                        if (name.equalsIgnoreCase(Json.str(e.getAsJsonObject(), "name"))) {
                            same = e.getAsJsonObject();
                        }
                    }
                    if (same == null) {
                        entries.add(Json.obj("name", name, "numbers", new JsonArray()));
                        same = entries.get(entries.size() - 1).getAsJsonObject();
                    }
                    for (JsonElement number : entry.getAsJsonObject().getAsJsonArray("numbers")) {
                        if (!same.getAsJsonArray("numbers").contains(number)) {
                            same.getAsJsonArray("numbers").add(number);
                        }
                    }
                }
                doc.bump();
                return MainApi.ok(rid, token, 200, book(doc, a), doc.rev);
            }
        }
        throw Store.Failure.notFound(path);
    }

    private static JsonObject book(Store.Doc doc, String accountId) {
        JsonObject out = doc.view();
        out.addProperty("account_id", accountId);
        return out;
    }
}

/*
 * Serves the app's API calls from memory. handle strips BASE_PATH and serves stored files for
 * names under files/. For any other name it turns a JSON, form or multipart body into one
 * JsonObject plus a map of uploaded file parts, and passes both to answer, which switches on the
 * call name and reads and changes the five Tables. handle and the read-only views are synchronized
 * on the same stub, so a view never sees a call half applied. pdf and store write into the temp
 * folder and return URLs built from baseUrl; an unknown name gets 404 and any exception 500.
 */
package webstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's web service, for tests and the start only; it is not the real service.
 * An HTTP server on 127.0.0.1 (a free port) that answers every call of the app's API interface
 * under one base path, {@link #baseUrl()} ("http://127.0.0.1:port/ws/"). It keeps what it is sent
 * in memory and answers from that; lock, room and window types and the comment templates come
 * from its data file webstub/data.json. Uploaded images and the PDFs it makes (PDFBox) are kept
 * in a temp folder and served back under baseUrl() + "files/". Mails (sendPDF) are only recorded.
 *
 * Read-only views for assertions; each returns copies of the records, as JsonObjects of strings,
 * in the order they were created:
 * installations(): installation_id, installer_id, email, building_address, strata_plan_number,
 * installed_date, date, status ("0" open, "1" completed); once made, installation_certificate_url,
 * summary_pdf_url and schedule_pdf_url; once saved, the saveInstallation parts as sent under
 * "save_installation" (id, pdf_generate, technician_comment, technician_signed, auth_code, offline).
 * lots(): lot_id, installation_id, installer_id, lot_number, lot_status ("0" new, "1" completed),
 * locks_not_require, lock_comment, preferred_time, to_datetime, person_of_contact, phone_number,
 * schedule_comment; installer_lot_comment when an update sent one; lot_certificate_url once made;
 * after saveLot also resident_name, installer_comment, lock_count and resident_signature_url.
 * rooms(): room_id, lot_id, installation_id, installer_id, room_type_id, status.
 * locks(): lock_id, room_id, lock_type_id, is_existing, window_type, n_lock_installed, status,
 * update_count_flag, lock_color, comment, is_pressure_test_passed, images (array of URLs).
 * comments(): lot_installer_comment_id, lot_id, installer_id, installer_name (the sender's
 * email), comment, comment_date, is_knockondoor, is_letterleft.
 * outbox(): from, to (array), subject, pdf_url, id, is_installation, is_schedule, is_email.
 */
public class WebServiceStub {

    static final String BASE_PATH = "/ws/";
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");
    static final String[] COLOURS = {"", "Black", "White", "Primrose"};

    /* records of one kind, keyed by their id; ids are assigned in order from 1 */
    static class Table extends LinkedHashMap<Integer, JsonObject> {
        int next = 1;

        JsonObject add(String idKey, JsonObject record) {
            record.addProperty(idKey, String.valueOf(next));
            put(next++, record);
            return record;
        }

        JsonObject find(String id) {
            try {
                return get(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        List<JsonObject> where(String key, String value) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : values())
                if (s(row, key).equals(value)) rows.add(row);
            return rows;
        }
    }

    final HttpServer server;
    final File folder;
    final JsonObject data;
    final Table installations = new Table(), lots = new Table(), rooms = new Table(), locks = new Table(), comments = new Table();
    final List<JsonObject> outbox = new ArrayList<>();
    int fileCount = 0;

    private WebServiceStub() throws IOException {
        folder = Files.createTempDirectory("webstub").toFile();
        try (InputStream in = WebServiceStub.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE_PATH, this::handle);
    }

    public static WebServiceStub start() throws IOException {
        WebServiceStub stub = new WebServiceStub();
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
        File[] files = folder.listFiles();
        if (files != null) for (File f : files) f.delete();
        folder.delete();
    }

    public synchronized List<JsonObject> installations() { return copy(installations.values()); }
    public synchronized List<JsonObject> lots() { return copy(lots.values()); }
    public synchronized List<JsonObject> rooms() { return copy(rooms.values()); }
    public synchronized List<JsonObject> locks() { return copy(locks.values()); }
    public synchronized List<JsonObject> comments() { return copy(comments.values()); }
    public synchronized List<JsonObject> outbox() { return copy(outbox); }

    static List<JsonObject> copy(Iterable<JsonObject> rows) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : rows) list.add(row.deepCopy());
        return list;
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(BASE_PATH.length());
            if (name.startsWith("files/")) {
                File f = new File(folder, name.substring(6));
                if (name.indexOf('/', 6) >= 0 || !f.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
                }
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JsonObject in = new JsonObject();
            Map<String, byte[]> files = new LinkedHashMap<>();
            if (type.startsWith("application/json")) {
                in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                        in.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } else if (type.startsWith("multipart/form-data")) {
                multipart(body, type, in, files);
            }
            JsonObject out = answer(name, in, files);
            if (out == null) {
                send(ex, 404, "text/plain", ("no such call: " + name).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JsonObject answer(String name, JsonObject in, Map<String, byte[]> files) throws IOException {
        switch (name) {
            case "addInstallation": {
                JsonObject inst = pick(in, "installer_id", "email", "building_address", "strata_plan_number", "installed_date");
                inst.addProperty("date", s(in, "installed_date"));
                inst.addProperty("status", "0");
                installations.add("installation_id", inst);
                return ok("Installation added successfully.", "installation_id", inst.get("installation_id"));
            }
            case "getTypes":
                return ok("", "lock_types", data.get("lock_types").deepCopy(), "room_types", data.get("room_types").deepCopy(),
                        "window_types", data.get("window_types").deepCopy());
            case "getTemplate":
                return ok("", "templates", data.get("templates").deepCopy());
            case "getInstallationList":
            case "searchinstallationList": {
                String completed = s(in, "is_completed"), search = s(in, "search_installation").toLowerCase();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject inst : installations.values()) {
                    if (!completed.isEmpty() && completed.equals("1") != s(inst, "status").equals("1")) continue;
                    if (name.startsWith("search") && !s(inst, "building_address").toLowerCase().contains(search)) continue;
                    rows.add(0, inst);
                }
                JsonArray list = new JsonArray();
                for (JsonObject inst : page(rows, "installation_id", in)) {
                    JsonObject vo = pick(inst, "installation_id", "installer_id", "building_address", "strata_plan_number",
                            "installed_date", "date", "installation_certificate_url", "summary_pdf_url");
                    vo.addProperty("pdf_url", s(inst, "installation_certificate_url"));
                    vo.addProperty("locks_count", lockTypes(inst));
                    list.add(vo);
                }
                return ok(list.size() == 0 ? "No data found" : "", "installations", list);
            }
            case "addLot": {
                if (installations.find(s(in, "installation_id")) == null) return fail("No installation found.");
                JsonObject lot = pick(in, "installation_id", "installer_id", "lot_number", "locks_not_require", "lock_comment",
                        "preferred_time", "to_datetime", "person_of_contact", "phone_number", "schedule_comment");
                lot.addProperty("lot_status", "0");
                lots.add("lot_id", lot);
                return ok("Lot added successfully.", "lot_id", lot.get("lot_id"), "lot_number", lot.get("lot_number"),
                        "installation_id", lot.get("installation_id"), "lot_status", "0");
            }
            case "updateLot": {
                JsonObject lot = lots.find(s(in, "lot_id"));
                if (lot == null) return fail("No lot found.");
                for (String key : new String[]{"lot_number", "locks_not_require", "preferred_time", "to_datetime",
                        "person_of_contact", "phone_number", "schedule_comment"})
                    lot.addProperty(key, s(in, key));
                // only a text replaces these two; an empty one leaves them as they were
                for (String key : new String[]{"lock_comment", "installer_lot_comment"})
                    if (!s(in, key).isEmpty()) lot.addProperty(key, s(in, key));
                return ok("Lot updated successfully.");
            }
            case "getLotList": {
                if (installations.find(s(in, "installation_id")) == null) return fail("No installation found.");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject lot : lots.where("installation_id", s(in, "installation_id"))) rows.add(0, lot);
                JsonArray list = new JsonArray();
                for (JsonObject lot : page(rows, "lot_id", in))
                    list.add(pick(lot, "lot_id", "lot_number", "lot_status", "lot_certificate_url", "preferred_time", "to_datetime"));
                return ok(list.size() == 0 ? "No data found" : "", "lots", list);
            }
            case "deleteLotItem": {
                JsonObject lot = lots.find(s(in, "lot_id"));
                if (lot == null) return fail("No lot found.");
                for (JsonObject room : rooms.where("lot_id", s(lot, "lot_id"))) deleteRoom(room);
                comments.values().removeAll(comments.where("lot_id", s(lot, "lot_id")));
                lots.values().remove(lot);
                return ok("Lot deleted successfully.");
            }
            case "getLotDetails": {
                JsonObject lot = lots.find(s(in, "lot_id"));
                if (lot == null) return fail("No lot found.");
                JsonArray roomList = new JsonArray(), commentList = new JsonArray();
                for (JsonObject room : rooms.where("lot_id", s(lot, "lot_id")))
                    roomList.add(obj("room_id", room.get("room_id"), "room_type_id", room.get("room_type_id"),
                            "room_type", typeName("room_types", "room_type_id", s(room, "room_type_id")), "room_status", room.get("status"),
                            "n_of_locks", locks.where("room_id", s(room, "room_id")).size(), "n_of_lock_img", lockCount(room)));
                for (JsonObject comment : comments.where("lot_id", s(lot, "lot_id"))) {
                    JsonObject vo = comment.deepCopy();
                    vo.remove("lot_id");
                    commentList.add(vo);
                }
                // the app shows a lot's locks_count on its Lot finished screen as its locks by type
                return ok("", "locks_count", lockTypes(Arrays.asList(lot)), "rooms", roomList, "lot_comment", commentList, "lot", pick(lot, "locks_not_require",
                        "lock_comment", "preferred_time", "to_datetime", "person_of_contact", "phone_number", "schedule_comment"));
            }
            case "addLotComment": {
                if (lots.find(s(in, "lot_id")) == null) return fail("No lot found.");
                JsonObject comment = pick(in, "lot_id", "installer_id", "comment", "comment_date", "is_knockondoor", "is_letterleft");
                comment.addProperty("installer_name", s(in, "email"));
                comments.add("lot_installer_comment_id", comment);
                return ok("Comment added successfully.", "data", obj("lot_comment_id", comment.get("lot_installer_comment_id")));
            }
            case "updateLotComment": {
                JsonObject comment = comments.find(s(in, "lot_comment_id"));
                if (comment == null) return fail("No comment found.");
                for (String key : new String[]{"comment", "comment_date", "is_knockondoor", "is_letterleft"})
                    comment.addProperty(key, s(in, key));
                return ok("Comment updated successfully.", "data", obj("lot_comment_id", comment.get("lot_installer_comment_id")));
            }
            case "addRoom": {
                JsonObject room;
                if (!s(in, "room_id").isEmpty()) {
                    room = rooms.find(s(in, "room_id"));
                    if (room == null) return fail("No room found.");
                    for (String key : new String[]{"room_type_id", "status"})
                        if (!s(in, key).isEmpty()) room.addProperty(key, s(in, key));
                } else {
                    JsonObject lot = lots.find(s(in, "lot_id"));
                    if (lot == null) return fail("No lot found.");
                    room = pick(in, "lot_id", "installer_id", "room_type_id");
                    room.add("installation_id", lot.get("installation_id"));
                    room.addProperty("status", s(in, "status").isEmpty() ? "0" : s(in, "status"));
                    rooms.add("room_id", room);
                }
                return merge(ok("Room saved successfully."), room);
            }
            case "deleteRoomItem": {
                JsonObject room = rooms.find(s(in, "room_id"));
                if (room == null) return fail("No room found.");
                deleteRoom(room);
                return ok("Room deleted successfully.");
            }
            case "addLock": {
                JsonObject lock;
                if (!s(in, "lock_id").isEmpty()) {
                    lock = locks.find(s(in, "lock_id"));
                    if (lock == null) return fail("No lock found.");
                    // a changed number of locks means the app sends all the lock's images again
                    if (s(in, "update_count_flag").equals("1")) lock.add("images", new JsonArray());
                } else {
                    if (rooms.find(s(in, "room_id")) == null) return fail("No room found.");
                    lock = locks.add("lock_id", obj("images", new JsonArray()));
                }
                merge(lock, pick(in, "room_id", "lock_type_id", "is_existing", "window_type", "n_lock_installed", "status",
                        "update_count_flag", "lock_color", "comment", "is_pressure_test_passed"));
                JsonObject out = merge(ok("Lock saved successfully."), lock);
                out.remove("images");
                return out;
            }
            case "getLockDetails": {
                JsonObject room = rooms.find(s(in, "room_id"));
                if (room == null) return fail("No room found.");
                JsonArray windows = new JsonArray();
                for (JsonObject lock : locks.where("room_id", s(room, "room_id"))) {
                    JsonArray windowTypes = new JsonArray(), images = new JsonArray();
                    for (String type : s(lock, "window_type").split(","))
                        if (!type.trim().isEmpty())
                            windowTypes.add(obj("WindowTypeId", type.trim(), "windowType", typeName("window_types", "window_type_id", type.trim())));
                    for (JsonElement url : lock.getAsJsonArray("images")) images.add(obj("imageUrl", url));
                    windows.add(obj("lockId", lock.get("lock_id"), "isExisting", lock.get("is_existing"), "lockTypeId", lock.get("lock_type_id"),
                            "lockType", typeName("lock_types", "lock_type_id", s(lock, "lock_type_id")), "NoOfLockInstalled", lock.get("n_lock_installed"),
                            "comment", lock.get("comment"), "lockColor", lock.get("lock_color"), "is_pressure_test_passed", lock.get("is_pressure_test_passed"),
                            "windowTypeDetails", windowTypes, "lockImages", images));
                }
                return ok("", "data", obj("windowDetails", windows));
            }
            case "deleteLockItem": {
                JsonObject lock = locks.find(s(in, "lock_id"));
                if (lock == null) return fail("No lock found.");
                locks.values().remove(lock);
                return ok("Lock deleted successfully.");
            }
            case "addLockImage": {
                JsonObject lock = locks.find(s(in, "lock_id"));
                if (lock == null) return fail("No lock found.");
                String url = files.containsKey("image")
                        ? store("lock-" + s(lock, "lock_id") + "-" + s(in, "image.filename"), files.get("image")) : s(in, "image_url");
                if (url.isEmpty()) return fail("No image sent.");
                lock.getAsJsonArray("images").add(url);
                return ok("Image uploaded successfully.", "image_url", url);
            }
            case "saveLot": {
                JsonObject lot = lots.find(s(in, "lot_id"));
                if (lot == null) return fail("No lot found.");
                lot.addProperty("resident_name", s(in, "resident_email"));
                lot.addProperty("installer_comment", s(in, "installer_comment"));
                lot.addProperty("lock_comment", s(in, "installer_comment"));
                lot.addProperty("lock_count", s(in, "lock_count"));
                if (files.containsKey("resi_signature_photo"))
                    lot.addProperty("resident_signature_url", store("lot-" + s(lot, "lot_id") + "-signature-"
                            + s(in, "resi_signature_photo.filename"), files.get("resi_signature_photo")));
                lot.addProperty("lot_status", "1");
                JsonObject inst = installations.find(s(lot, "installation_id"));
                return ok("Lot saved successfully.", "pdf_url", lotCertificate(lot), "installation_lock_types", inst == null ? "" : lockTypes(inst));
            }
            case "createLotPDF": {
                JsonObject lot = lots.find(s(in, "lot_id"));
                if (lot == null) return fail("No lot found.");
                return ok("", "data", obj("url", lotCertificate(lot)));
            }
            case "saveInstallation": {
                JsonObject inst = installations.find(s(in, "id"));
                if (inst == null) return fail("No installation found.");
                inst.add("save_installation", pick(in, "id", "pdf_generate", "technician_comment", "technician_signed", "auth_code", "offline"));
                inst.addProperty("status", "1");
                List<String> lines = header(inst);
                for (JsonObject lot : lots.where("installation_id", s(inst, "installation_id")))
                    lines.add("Lot " + s(lot, "lot_number") + ": " + status(s(lot, "lot_status")) + ", " + lotLockCount(lot) + " locks");
                inst.addProperty("summary_pdf_url", pdf("installation-" + s(inst, "installation_id") + "-summary.pdf", "Installation summary", lines));
                return ok("Installation saved successfully.", "pdf_url", installationPdf(inst, "certificate"), "installation_lock_types", lockTypes(inst));
            }
            case "exportCertificate": {
                JsonObject inst = installations.find(s(in, "installation_id"));
                if (inst == null) return fail("No installation found.");
                return ok("", "installation_schdule_pdf", installationPdf(inst, "schedule"));
            }
            case "sendPDF": {
                boolean ofInstallation = s(in, "is_installation").equals("1");
                JsonObject target = (ofInstallation ? installations : lots).find(s(in, "id"));
                if (target == null) return fail(ofInstallation ? "No installation found." : "No lot found.");
                String kind = !ofInstallation ? "lot" : s(in, "is_schedule").equals("1") ? "schedule" : "certificate";
                String url = kind.equals("lot") ? s(target, "lot_certificate_url") : s(target, kind.equals("schedule") ? "schedule_pdf_url" : "installation_certificate_url");
                if (url.isEmpty()) url = kind.equals("lot") ? lotCertificate(target) : installationPdf(target, kind);
                JsonArray to = new JsonArray();
                for (String address : s(in, "email_id").split(","))
                    if (!address.trim().isEmpty()) to.add(address.trim());
                outbox.add(merge(obj("from", s(in, "email"), "to", to, "pdf_url", url, "subject", kind.equals("lot")
                                ? "Certificate for lot " + s(target, "lot_number") : "Installation " + kind + " for " + s(target, "building_address")),
                        pick(in, "id", "is_installation", "is_schedule", "is_email")));
                return ok("PDF sent successfully.");
            }
            default:
                return null;
        }
    }

    /* rows newest first; start_from "0" gives the newest, direction "1" the older ones below start_from, "0" the newer ones */
    static List<JsonObject> page(List<JsonObject> rows, String idKey, JsonObject in) {
        int n = number(s(in, "n_records"), Integer.MAX_VALUE), start = number(s(in, "start_from"), 0);
        boolean older = s(in, "direction").equals("1");
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject row : rows) {
            int id = number(s(row, idKey), 0);
            if (start > 0 && (older ? id >= start : id <= start)) continue;
            if (page.size() >= n) break;
            page.add(row);
        }
        return page;
    }

    void deleteRoom(JsonObject room) {
        locks.values().removeAll(locks.where("room_id", s(room, "room_id")));
        rooms.values().remove(room);
    }

    int lockCount(JsonObject room) {
        int count = 0;
        for (JsonObject lock : locks.where("room_id", s(room, "room_id"))) count += number(s(lock, "n_lock_installed"), 0);
        return count;
    }

    int lotLockCount(JsonObject lot) {
        int count = 0;
        for (JsonObject room : rooms.where("lot_id", s(lot, "lot_id"))) count += lockCount(room);
        return count;
    }

    /* the installation's locks by type, e.g. "3 X Keyed lock, 1 X Window restrictor" */
    String lockTypes(JsonObject inst) {
        return lockTypes(lots.where("installation_id", s(inst, "installation_id")));
    }

    /* the locks of these lots by type, in the same form */
    String lockTypes(List<JsonObject> lotRows) {
        Map<String, Integer> byType = new LinkedHashMap<>();
        for (JsonObject lot : lotRows)
            for (JsonObject room : rooms.where("lot_id", s(lot, "lot_id")))
                for (JsonObject lock : locks.where("room_id", s(room, "room_id"))) {
                    String type = typeName("lock_types", "lock_type_id", s(lock, "lock_type_id"));
                    Integer sum = byType.get(type);
                    byType.put(type, (sum == null ? 0 : sum) + number(s(lock, "n_lock_installed"), 0));
                }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : byType.entrySet()) {
            if (e.getValue() == 0) continue;
            sb.append(sb.length() == 0 ? "" : ", ").append(e.getValue()).append(" X ").append(e.getKey());
        }
        return sb.toString();
    }

    String typeName(String list, String idKey, String id) {
        for (JsonElement type : data.getAsJsonArray(list))
            if (s(type.getAsJsonObject(), idKey).equals(id)) return s(type.getAsJsonObject(), "name");
        return id;
    }

    static String status(String status) {
        return status.equals("1") ? "Completed" : status.equals("2") ? "Pending" : "In progress";
    }

    List<String> header(JsonObject inst) {
        List<String> lines = new ArrayList<>();
        lines.add("Installation " + s(inst, "installation_id") + ": " + s(inst, "building_address"));
        lines.add("Strata plan: " + s(inst, "strata_plan_number") + "    Date: " + s(inst, "date") + "    Installer: " + s(inst, "installer_id"));
        lines.add("Status: " + status(s(inst, "status")));
        lines.add("Locks: " + lockTypes(inst));
        return lines;
    }

    List<String> lotLines(JsonObject lot) {
        List<String> lines = new ArrayList<>();
        lines.add("");
        lines.add("Lot " + s(lot, "lot_number") + " (" + status(s(lot, "lot_status")) + ")");
        if (!s(lot, "preferred_time").isEmpty() || !s(lot, "to_datetime").isEmpty())
            lines.add("  Scheduled: " + s(lot, "preferred_time") + " to " + s(lot, "to_datetime"));
        if (!s(lot, "person_of_contact").isEmpty() || !s(lot, "phone_number").isEmpty())
            lines.add("  Contact: " + s(lot, "person_of_contact") + " " + s(lot, "phone_number"));
        if (!s(lot, "schedule_comment").isEmpty()) lines.add("  Schedule comment: " + s(lot, "schedule_comment"));
        if (!s(lot, "resident_name").isEmpty()) lines.add("  Resident: " + s(lot, "resident_name"));
        if (!s(lot, "lock_comment").isEmpty()) lines.add("  Comment: " + s(lot, "lock_comment"));
        for (JsonObject room : rooms.where("lot_id", s(lot, "lot_id"))) {
            lines.add("  Room: " + typeName("room_types", "room_type_id", s(room, "room_type_id")) + " (" + lockCount(room) + " locks)");
            for (JsonObject lock : locks.where("room_id", s(room, "room_id"))) {
                int colour = number(s(lock, "lock_color"), 0);
                lines.add("    " + s(lock, "n_lock_installed") + " X " + typeName("lock_types", "lock_type_id", s(lock, "lock_type_id"))
                        + (colour > 0 && colour < COLOURS.length ? ", " + COLOURS[colour] : "")
                        + (s(lock, "is_existing").equals("1") ? ", existing window" : "")
                        + (s(lock, "is_pressure_test_passed").equals("1") ? ", pressure test passed" : "")
                        + (s(lock, "comment").isEmpty() ? "" : ", " + s(lock, "comment")));
            }
        }
        return lines;
    }

    String lotCertificate(JsonObject lot) throws IOException {
        JsonObject inst = installations.find(s(lot, "installation_id"));
        List<String> lines = inst == null ? new ArrayList<String>() : header(inst);
        lines.addAll(lotLines(lot));
        String url = pdf("lot-" + s(lot, "lot_id") + "-certificate.pdf", "Lot certificate", lines);
        lot.addProperty("lot_certificate_url", url);
        return url;
    }

    List<String> installationLines(JsonObject inst) {
        List<String> lines = header(inst);
        for (JsonObject lot : lots.where("installation_id", s(inst, "installation_id"))) lines.addAll(lotLines(lot));
        JsonObject saved = inst.getAsJsonObject("save_installation");
        if (saved != null && !s(saved, "technician_comment").isEmpty()) {
            lines.add("");
            lines.add("Technician comment: " + s(saved, "technician_comment"));
        }
        return lines;
    }

    /* kind "certificate" or "schedule"; the URL is kept as installation_certificate_url or schedule_pdf_url */
    String installationPdf(JsonObject inst, String kind) throws IOException {
        String url = pdf("installation-" + s(inst, "installation_id") + "-" + kind + ".pdf", "Installation " + kind, installationLines(inst));
        inst.addProperty(kind.equals("schedule") ? "schedule_pdf_url" : "installation_certificate_url", url);
        return url;
    }

    /* writes the lines as text pages and answers the file's URL */
    String pdf(String fileName, String title, List<String> lines) throws IOException {
        List<String> all = new ArrayList<>();
        all.add(title);
        all.add("");
        for (String line : lines)
            for (String part : line.split("\r?\n", -1))
                for (int i = 0; i == 0 || i < part.length(); i += 90) all.add(part.substring(i, Math.min(part.length(), i + 90)));
        try (PDDocument doc = new PDDocument()) {
            PDPageContentStream text = null;
            for (int i = 0; i < all.size(); i++) {
                if (i % 48 == 0) {
                    if (text != null) {
                        text.endText();
                        text.close();
                    }
                    PDPage page = new PDPage(PDRectangle.A4);
                    doc.addPage(page);
                    text = new PDPageContentStream(doc, page);
                    text.beginText();
                    text.setFont(PDType1Font.HELVETICA, 11);
                    text.setLeading(15);
                    text.newLineAtOffset(50, 790);
                }
                text.showText(all.get(i).replaceAll("[^\\x20-\\x7e\\xa0-\\xff]", "?"));
                text.newLine();
            }
            text.endText();
            text.close();
            doc.save(new File(folder, fileName));
        }
        return baseUrl() + "files/" + fileName;
    }

    String store(String fileName, byte[] content) throws IOException {
        fileName = (++fileCount) + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(content);
        }
        return baseUrl() + "files/" + fileName;
    }

    /* text parts go to in; file parts to files, their file name to in as "<part>.filename" */
    static void multipart(byte[] body, String type, JsonObject in, Map<String, byte[]> files) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(next, 2, next.length), 0);
        while (pos >= 0) {
            int start = pos + next.length - 2;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, next, headEnd + 4);
            if (headEnd < 0 || end < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            Matcher name = NAME.matcher(head), fileName = FILENAME.matcher(head);
            if (name.find()) {
                if (fileName.find()) {
                    files.put(name.group(1), content);
                    in.addProperty(name.group(1) + ".filename", fileName.group(1));
                } else {
                    in.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = end + 2;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int number(String text, int otherwise) {
        try {
            int n = Integer.parseInt(text.trim());
            return n > 0 ? n : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) o.addProperty(key, s(from, key));
        return o;
    }

    /* an object of key, value pairs; a value is a JsonElement or is written as text */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2)
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : new JsonPrimitive(String.valueOf(pairs[i + 1])));
        return o;
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
        return into;
    }

    static JsonObject ok(String message, Object... pairs) {
        return merge(obj("success", "1", "message", message), obj(pairs));
    }

    static JsonObject fail(String message) {
        return obj("success", "0", "message", message);
    }
}

/*
 * Stand-in for the spam-database download servers (a server of the maker's, not rebuilt): serves,
 * on loopback, the files the app/welmera tasks fetch, made from the data the run gives it.
 *  - info/db and dl/HKG_DB: the spam database, {"v", "type"} and a zip whose one entry is the XML
 *    with its sections (catmaster2, cLevel2, md, update, version, time);
 *  - info/hl and dl/HKG_HL: the real-time hotlist, {"v", "type"} and its JSON;
 *  - offlinedb/<id>[/0] and dl/offline_<id>: the offline database, {"version", "path"} and a zip
 *    holding an SQLite file with the table offlinedb(_id, _number, _data).
 * The o-jni stand-in's settings point the app here: jkDbInfoPath = url("info/"),
 * jkDbPath = url("dl/"); the offline database's info URL is in the code (https://api.example/
 * offlinedb/<id>), so for it the server starts with startHttps("api.example"). Encrypted files (type 1, and always the offline database) use the
 * download cipher of util/Encryption.decryptFile, AES/CBC/PKCS5 with the MD5 of the key and a zero
 * IV, keyed by what the o-jni stand-in's genKey gives (the setting callfilter.ojni.genKey).
 */
package standin;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class DbServer extends LoopbackServer {
    private final Map<String, byte[]> files = new HashMap<>();

    /**
     * The spam database of the given version (yyyyMMddHHmm, which the XML's update and time carry
     * too), type 1 encrypted or 2 a plain zip. categories maps MainCategory ids to names; a number
     * row is {number, company, main category id, level}.
     */
    public void setSpamDb(long version, int type, Map<Integer, String> categories, List<String[]> numbers) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><db><catmaster2>");
        for (Map.Entry<Integer, String> c : categories.entrySet()) {
            xml.append("<record id=\"").append(c.getKey()).append("\"><name lang=\"en_us\">").append(escape(c.getValue()))
                    .append("</name><desc lang=\"en_us\"></desc></record>");
        }
        xml.append("</catmaster2><cLevel2><record id=\"1\"><name lang=\"en_us\">High</name></record></cLevel2><md>");
        int id = 0;
        for (String[] n : numbers) {
            xml.append("<rc id=\"").append(id++).append("\"><cn>").append(escape(n[1])).append("</cn><pn>").append(escape(n[0]))
                    .append("</pn><cat>").append(n[2]).append("</cat><ud>2024-01-01</ud><lvl>").append(n[3])
                    .append("</lvl><ccat>0</ccat></rc>");
        }
        String v = String.valueOf(version);
        xml.append("</md><update>").append(v, 0, 4).append('-').append(v, 4, 6).append('-').append(v, 6, 8)
                .append("</update><version>").append(v).append("</version><time>").append(v.substring(8))
                .append("</time></db>");
        byte[] zip = zip("hkg.xml", xml.toString().getBytes(StandardCharsets.UTF_8));
        files.put("/info/db", info(v, type));
        files.put("/dl/HKG_DB", type == 1 ? encrypt(zip) : zip);
    }

    /** The hotlist of version ts, type 1 encrypted or 0 plain; an entry is {name, number}. */
    public void setHotlist(long ts, int type, int dbCount, int hlReport, List<String[]> entries) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] e : entries) {
            list.put(new JSONObject().put("cn", e[0]).put("pn", e[1]));
        }
        byte[] text = new JSONObject().put("ts", ts).put("db_count", dbCount).put("hl_report", hlReport)
                .put("hotlist", list).toString().getBytes(StandardCharsets.UTF_8);
        files.put("/info/hl", info(String.valueOf(ts), type));
        files.put("/dl/HKG_HL", type == 1 ? encrypt(text) : text);
    }

    /**
     * The offline database for id (JP or GB) of the given version in seconds; a row is {number,
     * name, spam (OTHER, TELMARKETING, FRAUD or HARASSMENT), spamlevel}. The SQLite file is built
     * in dir.
     */
    public void setOfflineDb(String id, long versionSeconds, File dir, List<String[]> rows) throws Exception {
        File dbFile = new File(dir, "offline_" + id + ".db");
        dbFile.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        db.execSQL("CREATE TABLE offlinedb (_id INTEGER PRIMARY KEY, _number TEXT, _data TEXT)");
        for (String[] r : rows) {
            ContentValues values = new ContentValues();
            values.put("_number", r[0]);
            values.put("_data", new JSONObject().put("name", r[1]).put("spam", r[2]).put("spamlevel", r[3]).toString());
            db.insert("offlinedb", null, values);
        }
        db.close();
        byte[] data;
        try (FileInputStream in = new FileInputStream(dbFile)) {
            data = readAll(in);
        }
        byte[] info = new JSONObject().put("version", versionSeconds).put("path", url("dl/offline_" + id))
                .toString().getBytes(StandardCharsets.UTF_8);
        files.put("/offlinedb/" + id, info);
        files.put("/offlinedb/" + id + "/0", info);
        files.put("/dl/offline_" + id, encrypt(zip("offline.db", data)));
    }

    @Override
    protected byte[] answer(Request request) {
        return files.get(request.path);
    }

    private static byte[] info(String version, int type) throws Exception {
        return new JSONObject().put("v", version).put("type", type).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A zip with one stored entry, whose header records its size as the spam-DB parser needs. */
    private static byte[] zip(String name, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        ZipEntry entry = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private static byte[] encrypt(byte[] data) throws Exception {
        String key = System.getProperty("callfilter.ojni.genKey");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

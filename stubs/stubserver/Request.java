/*
 * Stand-in backend (see ApiServer): one call to the API as a handler sees it, the form fields of
 * the query and of the POST body (url-encoded or multipart), the uploaded files, and the vcode
 * check that the PHP API does.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

    /** A file sent in a multipart field. */
    public record Upload(String filename, String contentType, byte[] bytes) {
    }

    private final ApiServer server;
    private final List<Map.Entry<String, String>> fields = new ArrayList<>();
    private final Map<String, Upload> files = new LinkedHashMap<>();

    Request(ApiServer server, HttpExchange ex) throws IOException {
        this.server = server;
        addForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type != null ? type : "");
        if (type != null && type.toLowerCase().startsWith("multipart/") && boundary.find()) {
            addMultipart(body, boundary.group(1));
        } else {
            addForm(new String(body, StandardCharsets.ISO_8859_1));
        }
    }

    public Store store() {
        return server.store();
    }

    /** The server's own address, http://127.0.0.1:PORT. */
    public String url() {
        return server.url();
    }

    /** The fields in the order sent, query fields first. */
    public List<Map.Entry<String, String>> fields() {
        return Collections.unmodifiableList(fields);
    }

    /** The field's value (the last one sent under that name), null when absent. */
    public String get(String name) {
        String value = null;
        for (Map.Entry<String, String> field : fields) {
            if (field.getKey().equals(name)) {
                value = field.getValue();
            }
        }
        return value;
    }

    /** The uploaded files by field name. */
    public Map<String, Upload> files() {
        return Collections.unmodifiableMap(files);
    }

    /** Stores the file sent in the field and returns the URL it is served at; null when none was sent. */
    public String saveFile(String fieldName) {
        Upload upload = files.get(fieldName);
        return upload == null ? null : server.saveFile(upload);
    }

    /**
     * Whether the sent vcode is MD5 of the recipe's parts joined: "name" is MD5 of that field's
     * value, "=name" the value itself, "'text" the text itself. An absent field counts as "".
     */
    public boolean vcode(String... recipe) {
        StringBuilder joined = new StringBuilder();
        for (String item : recipe) {
            if (item.startsWith("'")) {
                joined.append(item.substring(1));
            } else if (item.startsWith("=")) {
                joined.append(valueOf(item.substring(1)));
            } else {
                joined.append(md5(valueOf(item)));
            }
        }
        return md5(joined.toString()).equals(get("vcode"));
    }

    /** The page asked for, 1 when absent. */
    public int page() {
        String page = get("page");
        return page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
    }

    /** The page size, sent as pagesize or Pagesize; 10 when absent. */
    public int pagesize() {
        String size = get("pagesize") != null ? get("pagesize") : get("Pagesize");
        return size == null || size.isEmpty() ? 10 : Integer.parseInt(size);
    }

    private String valueOf(String name) {
        String value = get(name);
        return value != null ? value : "";
    }

    /** MD5 of the UTF-8 bytes, 32 lower-case hex digits. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.add(Map.entry(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8)));
        }
    }

    private void addMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // the closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blankLine, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headersEnd + blankLine.length, next - 2); // CRLF before the delimiter
            String name = header(headers, "(?:^|[;\\s])name=\"([^\"]*)\"");
            String filename = header(headers, "filename=\"([^\"]*)\"");
            String contentType = header(headers, "(?im)^content-type:\\s*(\\S[^\\r\\n]*)");
            if (name != null && filename != null) {
                files.put(name, new Upload(filename, contentType, data));
            } else if (name != null) {
                String charset = contentType == null ? null : header(contentType, "(?i)charset=\"?([^\";\\s]+)");
                fields.add(Map.entry(name, new String(data, charset != null ? Charset.forName(charset) : StandardCharsets.UTF_8)));
            }
            pos = next;
        }
    }

    private static String header(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

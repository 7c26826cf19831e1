/*
 * Parses R.java and the res tree into maps of type to names, checks that each res name has an
 * R.java field, and turns those R.java ids into pinning entries that are compiled with a copy of
 * res. The R.java that aapt then writes is parsed the same way, with every value normalized to
 * decimal text, and each of its fields must equal R.java's. Naming errors and comparison errors
 * gather in one list and fail the run together after aapt has run. The test config is written only
 * when that list is empty.
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: compiles src/main/res with aapt into target/resources.ap_ for Robolectric, with every
 * resource pinned to the id that R.java gives it (a generated public.xml), and fails when aapt's own
 * R differs from R.java for any name that res defines, or when res defines a name R.java lacks.
 * Usage: java build/PinResources.java <project dir> <framework-res.apk>
 */
public class PinResources {

    static final Pattern CLASS = Pattern.compile("public static final class (\\w+)\\s*\\{");
    /**
     * Matches int fields written in hex or decimal, with an optional minus sign; "public static
     * final int[]" never matches because the bracket follows "int" where the pattern wants a
     * space.
     */
    static final Pattern FIELD = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+);");
    static final Pattern ARRAY = Pattern.compile("public static final int\\[\\]\\s*(\\w+)\\s*=\\s*\\{([^}]*)\\};");
    /**
     * Opening tags of values elements, with their attribute text as group 2. string-array is
     * listed before string because \b also matches at a dash; with string first, "<string-array"
     * would be read as a string whose attributes begin with "-array".
     */
    static final Pattern VALUE = Pattern.compile(
            "<(string-array|integer-array|string|color|dimen|style|bool|integer|attr|array|item|declare-styleable)\\b([^>]*)>");
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
    static final Pattern TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path res = base.resolve("src/main/res");
        Path target = base.resolve("target");
        Map<String, Map<String, String>> rJava = parseR(Files.readString(
                base.resolve("src/main/java/com/mirevio/antique/R.java")));

        // what res defines, by type
        Map<String, Map<String, String>> defined = new TreeMap<>();
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : (Iterable<Path>) dirs.sorted()::iterator) {
                // The type is the directory name up to its first dash, so drawable-hdpi and
                // drawable-xhdpi both feed drawable and values-v21 feeds values; a name repeated
                // across qualifiers collapses into one key.
                String type = dir.getFileName().toString().split("-")[0];
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                        if (type.equals("values")) {
                            values(Files.readString(f), defined);
                        } else {
                            // Drops the extension and, for nine-patch files, the .9 before it:
                            // icon.9.png gives icon and logo.png gives logo.
                            String name = f.getFileName().toString().replaceAll("(\\.9)?\\.[^.]+$", "");
                            defined.computeIfAbsent(type, k -> new TreeMap<>()).put(name, "");
                        }
                    }
                }
            }
        }
        // every id of R.java is defined, so that layouts may name any of them
        defined.put("id", new TreeMap<>(rJava.get("id")));

        List<String> errors = new ArrayList<>();
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Map<String, String>> e : defined.entrySet()) {
            String type = e.getKey();
            for (String name : e.getValue().keySet()) {
                // R fields turn dots in resource names into underscores, so a style Theme.Main is
                // looked up as Theme_Main.
                String field = name.replace('.', '_');
                // When R.java has no class for the type, the lookup uses an empty map, so its
                // names are reported as missing instead of throwing.
                String id = rJava.getOrDefault(type, Map.of()).get(field);
                if (id == null) {
                    errors.add("res defines " + type + "/" + name + ", which R.java lacks");
                } else if (!type.equals("styleable")) {
                    // The id is held as decimal text, so it is parsed back and written in hex:
                    // 2131034112 becomes 0x7f050000.
                    pub.append("  <public type=\"").append(type).append("\" name=\"").append(name)
                            .append("\" id=\"0x").append(Integer.toHexString(Integer.parseInt(id))).append("\"/>\n");
                }
            }
        }
        for (String name : rJava.get("id").keySet()) {
            ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
        }
        pub.append("</resources>\n");
        ids.append("</resources>\n");

        // res with the generated values, compiled by aapt
        Path merged = target.resolve("res-merged");
        // Clears what an earlier run left behind, because copy uses Files.copy without replace and
        // throws on a file that already exists.
        delete(merged.toFile());
        copy(res, merged);
        Files.createDirectories(merged.resolve("values"));
        Files.writeString(merged.resolve("values/zz_public.xml"), pub);
        Files.writeString(merged.resolve("values/zz_ids.xml"), ids);
        Path gen = target.resolve("aapt-r");
        delete(gen.toFile());
        Files.createDirectories(gen);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path apk = target.resolve("resources.ap_");
        // -I gives the framework apk that android: references resolve against, -F the packaged
        // resources and -J the directory for aapt's R.java; inheritIO shows aapt's output in this
        // console.
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(), "-S", merged.toString(),
                "-I", args[1], "-F", apk.toString(), "-J", gen.toString()).inheritIO().start();
        // A nonzero exit throws here, before the errors gathered so far are printed.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // aapt's R against R.java, for every name that res defines
        Map<String, Map<String, String>> aaptR = parseR(readR(gen));
        // Only fields in aapt's R are checked, including styleable index ints and array strings.
        // An R.java field absent there is not compared. A field R.java lacks gives want null and
        // counts as a difference.
        for (Map.Entry<String, Map<String, String>> e : aaptR.entrySet()) {
            for (Map.Entry<String, String> f : e.getValue().entrySet()) {
                String want = rJava.getOrDefault(e.getKey(), Map.of()).get(f.getKey());
                if (!f.getValue().equals(want)) {
                    errors.add("aapt gives " + e.getKey() + "." + f.getKey() + " = " + f.getValue() + ", R.java " + want);
                }
            }
        }
        if (!errors.isEmpty()) {
            errors.forEach(System.err::println);
            throw new IllegalStateException(errors.size() + " resource id differences");
        }

        // Written under test-classes so it lands on the Robolectric test classpath, pointing at
        // the apk just built and at the source manifest.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_custom_package=com.mirevio.antique\n", StandardCharsets.UTF_8);
    }

    /**
     * Records each named value resource in the XML under its type, with comments stripped first so
     * commented-out entries count for nothing. Names starting with android: and items without a
     * type are skipped: <item name="android:textSize"> in a style adds nothing, while <item
     * type="id" name="x"/> adds id/x, though main then replaces the whole id set with R.java's
     * ids.
     */
    static void values(String xml, Map<String, Map<String, String>> defined) {
        Matcher m = VALUE.matcher(xml.replaceAll("(?s)<!--.*?-->", ""));
        while (m.find()) {
            String tag = m.group(1);
            Matcher n = NAME.matcher(m.group(2));
            if (!n.find() || n.group(1).startsWith("android:")) {
                continue;
            }
            String type = switch (tag) {
                case "string-array", "integer-array" -> "array";
                case "declare-styleable" -> "styleable";
                case "item" -> {
                    Matcher t = TYPE.matcher(m.group(2));
                    yield t.find() ? t.group(1) : null;
                }
                default -> tag;
            };
            if (type != null) {
                defined.computeIfAbsent(type, k -> new TreeMap<>()).put(n.group(1), "");
            }
        }
    }

    /**
     * Maps each nested class of R to its int fields, cutting the source at each class header so a
     * body runs to the next header. Values go through Long.decode and intValue into decimal text,
     * so 0x7f010000 and 2130771968 give the same string, and hex above 0x7fffffff, which
     * Integer.decode rejects, wraps to the int that R holds.
     */
    static Map<String, Map<String, String>> parseR(String src) {
        Map<String, Map<String, String>> r = new TreeMap<>();
        Matcher c = CLASS.matcher(src);
        List<Integer> starts = new ArrayList<>();
        List<String> names = new ArrayList<>();
        while (c.find()) {
            starts.add(c.end());
            names.add(c.group(1));
        }
        starts.add(src.length());
        for (int i = 0; i < names.size(); i++) {
            String body = src.substring(starts.get(i), starts.get(i + 1));
            Map<String, String> fields = r.computeIfAbsent(names.get(i), k -> new TreeMap<>());
            Matcher f = FIELD.matcher(body);
            while (f.find()) {
                fields.put(f.group(1), String.valueOf(Long.decode(f.group(2)).intValue()));
            }
        }
        // styleable arrays as lists of numbers
        for (int i = 0; i < names.size(); i++) {
            // Arrays are read in a second pass, after the ints of every class, because R.attr
            // references inside them are resolved from the attr map whichever class comes first.
            Matcher a = ARRAY.matcher(src.substring(starts.get(i), starts.get(i + 1)));
            while (a.find()) {
                List<String> items = new ArrayList<>();
                for (String item : a.group(2).split(",")) {
                    // Any text before R.attr. is dropped, so R.attr.size and a package-qualified
                    // form both become attr:size.
                    item = item.trim().replaceAll(".*R\\.attr\\.", "attr:");
                    if (!item.isEmpty()) {
                        // A reference becomes that attr's decimal id, so { 0x7f010000, R.attr.size
                        // } compares by value as [2130771968, n], with n the id of size; the
                        // list's text is then stored as the array's field value.
                        items.add(item.startsWith("attr:") ? r.get("attr").get(item.substring(5))
                                : String.valueOf(Long.decode(item).intValue()));
                    }
                }
                r.get(names.get(i)).put(a.group(1), items.toString());
            }
        }
        return r;
    }

    static String readR(Path dir) throws IOException {
        try (Stream<Path> all = Files.walk(dir)) {
            return Files.readString(all.filter(f -> f.endsWith("R.java")).findFirst().orElseThrow());
        }
    }

    static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> all = Files.walk(from)) {
            for (Path f : (Iterable<Path>) all::iterator) {
                Path dest = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(dest);
                } else {
                    Files.copy(f, dest);
                }
            }
        }
    }

    /**
     * Deletes depth-first, since File.delete cannot remove a non-empty directory. listFiles is
     * null for files and for missing paths, so a missing tree is a no-op, and a failed delete is
     * ignored.
     */
    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}

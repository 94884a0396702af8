/*
 * Pins each resource's numeric id to the value an existing R.java already holds, so a rebuilt
 * resource table keeps the same ids. readR turns R.java into a map from type to name to id. main
 * walks the resource folder, collecting defined names per type through readValues and add, plus
 * the @+id names found in layout and menu files. It then looks each collected name up in that map,
 * emits one public entry per hit and an id item per id that only layouts declare, and only writes
 * the file when every name was found.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step run before aapt: writes values/public.xml into the output folder, pinning every
 * resource that res defines to the id that R.java gives it, and an id item for each @+id of the
 * layouts, which aapt does not count as defined. Fails when res defines a name R.java lacks.
 *
 * Usage: java build/PublicXml.java R.java resDir outDir
 */
public class PublicXml {
    /**
     * Matches each nested class header of R.java, such as "public static final class string {";
     * the match end marks where that class's fields begin.
     */
    private static final Pattern CLASS = Pattern.compile("static final class (\\w+)\\s*\\{");
    /**
     * An int field with a hex or decimal value; int[] fields do not match, because "int" must be
     * followed by a space.
     */
    private static final Pattern FIELD = Pattern.compile("static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
    /**
     * Opening tag of a named value resource; groups 2 and 4 are the attributes before and after
     * name, which readValues searches for type= when the tag is item.
     */
    private static final Pattern NAMED = Pattern.compile(
            "<(string-array|integer-array|string|color|dimen|array|style|attr|item|drawable|integer|bool|plurals)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
    private static final Pattern TYPE = Pattern.compile("\\btype=\"(\\w+)\"");
    private static final Pattern PLUS_ID = Pattern.compile("@\\+id/(\\w+)");

    public static void main(String[] args) throws IOException {
        Map<String, Map<String, Integer>> ids = readR(Paths.get(args[0]));
        Path res = Paths.get(args[1]);
        Map<String, Set<String>> defined = new TreeMap<>();
        Set<String> layoutIds = new TreeSet<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(res)) {
            // Sorted so the walk order, and so the order of any reported names, is the same on
            // every run.
            files = walk.filter(Files::isRegularFile).sorted().toList();
        }
        for (Path file : files) {
            String dir = file.getParent().getFileName().toString();
            // The qualifier after the first dash is dropped, so drawable-hdpi and drawable count
            // as one type.
            String type = dir.split("-")[0];
            String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            if (type.equals("values")) {
                readValues(text, defined);
                continue;
            }
            // Everything from the first dot is stripped: icon.9.png gives icon.
            String name = file.getFileName().toString().replaceFirst("\\..*$", "");
            add(defined, type, name);
            if (type.equals("layout") || type.equals("menu")) {
                Matcher m = PLUS_ID.matcher(text);
                while (m.find()) {
                    layoutIds.add(m.group(1));
                }
            }
        }
        // Ids already declared in values need no extra item, only their public entry.
        layoutIds.removeAll(defined.getOrDefault("id", Set.of()));
        defined.computeIfAbsent("id", k -> new TreeSet<>()).addAll(layoutIds);

        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        List<String> unknown = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : defined.entrySet()) {
            Map<String, Integer> known = ids.getOrDefault(e.getKey(), Map.of());
            for (String name : e.getValue()) {
                // R.java turns dots into underscores, so style Theme.App is looked up as
                // Theme_App.
                Integer id = known.get(name.replace('.', '_'));
                if (id == null) {
                    unknown.add("R." + e.getKey() + "." + name);
                    continue;
                }
                // Always eight hex digits: id 2130837505 is written as 0x7f020001.
                out.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", e.getKey(), name, id));
            }
        }
        for (String name : layoutIds) {
            out.append(String.format("    <item type=\"id\" name=\"%s\"/>%n", name));
        }
        out.append("</resources>\n");
        // The check runs after the text is built but before the folder is made or the file
        // written, so a failure writes nothing.
        if (!unknown.isEmpty()) {
            System.err.println("res defines names that R.java lacks: " + unknown);
            System.exit(1);
        }
        Path values = Paths.get(args[2], "values");
        Files.createDirectories(values);
        Files.write(values.resolve("public.xml"), out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void readValues(String text, Map<String, Set<String>> defined) {
        // Comments are stripped first so commented-out resources are not counted as defined.
        text = text.replaceAll("(?s)<!--.*?-->", "");
        Matcher m = NAMED.matcher(text);
        while (m.find()) {
            String tag = m.group(1);
            String type = switch (tag) {
                case "string-array", "integer-array" -> "array";
                case "item" -> {
                    // An item gets its type from a type= attribute; without one, as for an item
                    // inside a style, type is null and the name is skipped.
                    Matcher t = TYPE.matcher(m.group(2) + m.group(4));
                    yield t.find() ? t.group(1) : null;
                }
                default -> tag;
            };
            // An attr whose name starts with android: refers to a framework attribute, which has
            // no field in this R.
            if (type != null && !(tag.equals("attr") && m.group(3).startsWith("android:"))) {
                add(defined, type, m.group(3));
            }
        }
    }

    private static void add(Map<String, Set<String>> defined, String type, String name) {
        defined.computeIfAbsent(type, k -> new TreeSet<>()).add(name);
    }

    private static Map<String, Map<String, Integer>> readR(Path rJava) throws IOException {
        String text = new String(Files.readAllBytes(rJava), StandardCharsets.UTF_8);
        Map<String, Map<String, Integer>> ids = new TreeMap<>();
        Matcher classes = CLASS.matcher(text);
        List<Integer> starts = new ArrayList<>();
        List<String> names = new ArrayList<>();
        while (classes.find()) {
            starts.add(classes.end());
            names.add(classes.group(1));
        }
        for (int i = 0; i < names.size(); i++) {
            // The last class runs to the end of the text; each other class stops at the end of the
            // next header, whose text holds no int field.
            int end = i + 1 < names.size() ? starts.get(i + 1) : text.length();
            Matcher f = FIELD.matcher(text.substring(starts.get(i), end));
            // computeIfAbsent merges two classes of the same name into one map.
            Map<String, Integer> fields = ids.computeIfAbsent(names.get(i), k -> new TreeMap<>());
            while (f.find()) {
                // Integer.decode reads both the 0x form and plain decimal.
                fields.put(f.group(1), Integer.decode(f.group(2)));
            }
        }
        return ids;
    }
}

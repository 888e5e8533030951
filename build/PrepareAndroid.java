/*
 * Turns the AAR lists written by an earlier Maven step into inputs that aapt v1 can build with,
 * then runs aapt once. Each AAR is read in list order, compile AARs before test-only ones. Its
 * jars are unpacked into a class directory, its res, R.txt and manifest go under
 * target/aar/<name>, and its assets go into one shared directory. fixValues shares definedAttrs
 * across the AARs, so the first AAR to define an attr keeps the definition. The collected res
 * directories and the manifest packages of AARs that carry an R.txt then drive the single aapt
 * call.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step run by Maven in generate-sources: puts the classes of every AAR on the class paths
 * (compile AARs into target/classes, test-only AARs into target/test-classes), makes their
 * resources readable for Debian's aapt v1, and compiles src/main/res with them into
 * target/resources.ap_ and the R classes under target/generated-sources/r.
 * Arguments: project dir, build dir, framework-res.apk.
 */
public class PrepareAndroid {

    /**
     * Takes the value of the first package attribute in the manifest text and allows spaces around
     * the equals sign, so package = "a.b" yields a.b.
     */
    private static final Pattern MANIFEST_PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    /**
     * Needs three arguments in this order, or indexing args throws ArrayIndexOutOfBoundsException
     * before any work is done.
     */
    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        File target = new File(args[1]);
        String frameworkRes = args[2];
        new File(target, "tmp").mkdirs();

        // A missing list file reads as an empty list, so a project without AAR dependencies still
        // gets its own resources compiled.
        List<String> compileAars = readList(new File(target, "aar-compile.txt"));
        List<String> testAars = readList(new File(target, "aar-test.txt"));
        // An AAR named in both lists stays only among the compile ones, so it is extracted once
        // and its classes land in classes, not test-classes.
        testAars.removeAll(compileAars);

        File assets = new File(target, "merged-assets");
        assets.mkdirs();
        List<File> resDirs = new ArrayList<>();
        // Keeps packages in first-seen order and drops repeats, so two AARs with the same manifest
        // package give one entry to --extra-packages.
        Set<String> packages = new LinkedHashSet<>();
        // Filled by fixValues as each AAR is handled; only names defined by earlier AARs count as
        // conflicts for later ones.
        Set<String> definedAttrs = new HashSet<>();
        List<String> all = new ArrayList<>(compileAars);
        all.addAll(testAars);
        for (String aar : all) {
            File classesOut = new File(target, compileAars.contains(aar) ? "classes" : "test-classes");
            // The extraction folder is the AAR file name with ".aar" removed, so /repo/foo-1.0.aar
            // unpacks into target/aar/foo-1.0.
            File out = new File(target, "aar/" + new File(aar).getName().replace(".aar", ""));
            try (ZipFile zip = new ZipFile(aar)) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    String name = entry.getName();
                    if (entry.isDirectory()) {
                        continue;
                    }
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            File jar = new File(out, name);
                            copy(in, jar);
                            unzip(jar, classesOut);
                        }
                    } else if (name.startsWith("res/") || name.equals("R.txt") || name.equals("AndroidManifest.xml")) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            copy(in, new File(out, name));
                        }
                    } else if (name.startsWith("assets/")) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            copy(in, new File(assets, name.substring("assets/".length())));
                        }
                    }
                }
            }
            File res = new File(out, "res");
            if (res.isDirectory()) {
                fixValues(res, definedAttrs);
                // resDirs keeps AAR order, which becomes the order of the -S options after the
                // project's own res.
                resDirs.add(res);
            }
            File rTxt = new File(out, "R.txt");
            File manifest = new File(out, "AndroidManifest.xml");
            // File.length() returns 0 for a missing file, so an absent or empty R.txt both leave
            // the package out and aapt generates no R class for that library.
            if (rTxt.length() > 0 && manifest.exists()) {
                Matcher m = MANIFEST_PACKAGE.matcher(Files.readString(manifest.toPath()));
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
        }

        File gen = new File(target, "generated-sources/r");
        gen.mkdirs();
        // -m writes R.java into package folders under -J. --auto-add-overlay lets later -S
        // directories add resources that the first one lacks. src/main/res is passed first, ahead
        // of the AAR directories.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", new File(base, "src/main/AndroidManifest.xml").getPath(),
                "-S", new File(base, "src/main/res").getPath()));
        for (File res : resDirs) {
            cmd.add("-S");
            cmd.add(res.getPath());
        }
        // --custom-package puts the project's R class in asd.main, which the app imports. The
        // library packages are joined with colons, as in a.b:c.d, and this is an empty string when
        // no AAR qualified.
        cmd.addAll(List.of("-A", assets.getPath(), "-I", frameworkRes, "-J", gen.getPath(),
                "--custom-package", "asd.main", "--extra-packages", String.join(":", packages),
                "-F", new File(target, "resources.ap_").getPath()));
        // aapt lists every library file that has no variant for each flavour: kept quiet unless
        // it fails.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so aapt cannot block on a full output pipe while this
        // thread waits for it to exit.
        String output = new String(p.getInputStream().readAllBytes());
        // A non-zero exit code raises the exception with aapt's combined output and stops the
        // build; on success the output is discarded.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed:\n" + output);
        }
    }

    /**
     * Splits the trimmed file on the platform path separator and drops empty pieces, so
     * "a.aar:b.aar\n" on Unix gives [a.aar, b.aar]. The list is mutable so the caller can
     * removeAll on it.
     */
    private static List<String> readList(File file) throws IOException {
        List<String> list = new ArrayList<>();
        if (file.exists()) {
            for (String s : Files.readString(file.toPath()).trim().split(File.pathSeparator)) {
                if (!s.isEmpty()) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /**
     * Creates any missing parent directories and overwrites an existing file, which is what lets
     * later AARs and jars replace earlier output.
     */
    private static void copy(InputStream in, File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * META-INF entries are skipped, so jar manifests and signature files are not merged into the
     * class output; all other files are copied under their entry path.
     */
    private static void unzip(File jar, File dir) throws IOException {
        try (ZipFile zip = new ZipFile(jar)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/")) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        copy(in, new File(dir, entry.getName()));
                    }
                }
            }
        }
    }

    /**
     * aapt v1 refuses an attr that two libraries define with different formats: the definitions
     * after the first (highest priority) one are dropped. It also does not know the newer
     * {@code <id name=".."/>} form, which becomes {@code <item type="id" name=".."/>}.
     */
    private static void fixValues(File res, Set<String> definedAttrs) throws Exception {
        // listFiles returns null when res cannot be listed; the method then leaves definedAttrs
        // untouched.
        File[] dirs = res.listFiles();
        if (dirs == null) {
            return;
        }
        // Names defined in this AAR go here and join definedAttrs only at the end, so one library
        // defining an attr in several values folders or styleables keeps every copy.
        Set<String> definedHere = new HashSet<>();
        for (File dir : dirs) {
            // Only values folders hold attr and id declarations; values-v21 and values-en match as
            // well.
            if (!dir.getName().startsWith("values")) {
                continue;
            }
            for (File xml : dir.listFiles()) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
                Element root = doc.getDocumentElement();
                boolean changed = false;
                List<Element> attrs = new ArrayList<>();
                NodeList children = root.getChildNodes();
                // Scans only direct children of the root. Attrs nested inside a declare-styleable
                // are found at any depth through getElementsByTagName.
                for (int i = 0; i < children.getLength(); i++) {
                    Node node = children.item(i);
                    if (!(node instanceof Element)) {
                        continue;
                    }
                    Element el = (Element) node;
                    if (el.getTagName().equals("attr")) {
                        attrs.add(el);
                    } else if (el.getTagName().equals("declare-styleable")) {
                        NodeList inner = el.getElementsByTagName("attr");
                        for (int j = 0; j < inner.getLength(); j++) {
                            attrs.add((Element) inner.item(j));
                        }
                    } else if (el.getTagName().equals("id")) {
                        Element item = doc.createElement("item");
                        item.setAttribute("type", "id");
                        item.setAttribute("name", el.getAttribute("name"));
                        // replaceChild puts the new node in the same position, so the live child
                        // list keeps its length and index i stays valid. For example, <id
                        // name="x"/> becomes <item type="id" name="x"/>.
                        root.replaceChild(item, el);
                        changed = true;
                    }
                }
                for (Element attr : attrs) {
                    String name = attr.getAttribute("name");
                    // An attr with a format or child elements such as enum or flag values is a
                    // definition, while a bare <attr name="x"/> only references one. Names with a
                    // colon, such as android:text, belong to another namespace and are never
                    // touched.
                    boolean definition = attr.hasAttribute("format") || attr.getElementsByTagName("*").getLength() > 0;
                    if (name.contains(":") || !definition) {
                        continue;
                    }
                    if (definedAttrs.contains(name)) {
                        // A top-level duplicate is removed outright. Inside a declare-styleable it
                        // is reduced to a bare reference, so the styleable still lists the attr,
                        // but without a second definition.
                        if (attr.getParentNode() == root) {
                            root.removeChild(attr);
                        } else {
                            attr.removeAttribute("format");
                            while (attr.getFirstChild() != null) {
                                attr.removeChild(attr.getFirstChild());
                            }
                        }
                        changed = true;
                    } else {
                        definedHere.add(name);
                    }
                }
                // Only changed files are written back, in place and as UTF-8; untouched files keep
                // their original bytes.
                if (changed) {
                    var transformer = TransformerFactory.newInstance().newTransformer();
                    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                    transformer.transform(new DOMSource(doc), new StreamResult(xml));
                }
            }
        }
        // Names defined by this AAR now block the same names in every later AAR.
        definedAttrs.addAll(definedHere);
    }
}

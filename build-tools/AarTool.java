/*
 * Prepares Android library archives (AARs) for the Maven build and runs aapt v1 on them. main
 * reads the main and test lists of AAR paths. It unpacks each AAR once into target/aars, rewriting
 * its resources there, and copies its jar contents into the main or test class output. Along the
 * way it collects each library's res directory and manifest package. Those become extra -S and
 * --extra-packages arguments of a single aapt run, and a non-zero aapt exit code fails the build
 * step.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by the JDK's source launcher (exec-maven-plugin, generate-sources):
 * unpacks the AARs that Maven resolved, puts their classes on the class path (target/classes,
 * target/test-classes), rewrites their resources into a form that Debian's aapt v1 accepts, and
 * runs aapt to make R.java and target/resources.ap_.
 *
 * Arguments: target directory, src/main directory, framework-res.apk.
 */
public class AarTool {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        Path srcMain = Paths.get(args[1]);
        String frameworkRes = args[2];

        // A missing list file gives an empty list, so a project without AAR dependencies still
        // runs aapt on its own resources alone.
        List<Path> mainAars = readClasspath(target.resolve("aar-main.classpath"));
        List<Path> testAars = new ArrayList<>(readClasspath(target.resolve("aar-test.classpath")));
        // An AAR on both lists is unpacked into target/classes only; without this removal its
        // classes would also be copied into target/test-classes.
        testAars.removeAll(mainAars);

        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        // Main AARs go first, so their res directories come before the test ones on the command
        // line, and the LinkedHashSet keeps packages in that order without duplicates.
        for (Path aar : mainAars) unpack(target, aar, target.resolve("classes"), resDirs, packages);
        for (Path aar : testAars) unpack(target, aar, target.resolve("test-classes"), resDirs, packages);

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // The app's own res is the first -S; aapt v1 gives precedence to the first directory with
        // a match, and --auto-add-overlay lets the later library directories add resources the
        // first one lacks.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", rDir.toString(), "-M", srcMain.resolve("AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-F", target.resolve("resources.ap_").toString(),
                "-S", srcMain.resolve("res").toString()));
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        if (Files.isDirectory(srcMain.resolve("assets"))) { cmd.add("-A"); cmd.add(srcMain.resolve("assets").toString()); }
        // The app's package already gets its R from the manifest given with -M; each other package
        // gets its own R copy through --extra-packages, joined with colons, e.g. a.b:c.d.
        packages.remove("br.com.syrotix");
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        // Written before aapt runs so the failure message can point to the exact command;
        // arguments are joined with spaces and not quoted.
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd));
        // inheritIO sends aapt's output and errors into the build log; waitFor blocks until aapt
        // ends.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: see " + target.resolve("aapt-command.txt"));
    }

    /**
     * Splits the file's text on the platform path separator (colon on Unix, semicolon on Windows);
     * blank pieces are skipped, so an empty file yields an empty list, not one empty path.
     */
    static List<Path> readClasspath(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        for (String s : Files.readString(file).trim().split(File.pathSeparator))
            if (!s.isBlank()) out.add(Paths.get(s.trim()));
        return out;
    }

    static void unpack(Path target, Path aar, Path classesOut, List<Path> resDirs, Set<String> packages) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aars").resolve(name);
        // The .done marker is created only after unzipping and rewriting finish, so an interrupted
        // run leaves no marker and the next build deletes the partial directory and starts over,
        // while finished AARs are not unpacked again.
        if (!Files.exists(dir.resolve(".done"))) {
            deleteTree(dir);
            try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    Path out = dir.resolve(e.getName()).normalize();
                    // Entries whose normalized path leaves the AAR directory, e.g. ../x, are
                    // skipped.
                    if (!out.startsWith(dir)) continue;
                    if (e.isDirectory()) { Files.createDirectories(out); continue; }
                    // A zip need not list its parent directories as entries, so they are created
                    // for each file.
                    Files.createDirectories(out.getParent());
                    Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            normalizeRes(dir.resolve("res"));
            Files.createFile(dir.resolve(".done"));
        }
        // Unlike the unpacking, jar extraction runs on every build, even when the AAR was unpacked
        // by an earlier one.
        Files.createDirectories(classesOut);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { ds.forEach(jars::add); }
        // classes.jar is extracted first and the libs jars after it, so a class present in both
        // ends up as the libs copy.
        for (Path jar : jars) extractJar(jar, classesOut);

        Path manifest = dir.resolve("AndroidManifest.xml");
        if (Files.exists(manifest)) {
            // Only the first package attribute found in the manifest text is taken.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (m.find()) packages.add(m.group(1));
        }
        // A res directory left without files, for example after normalizeRes deleted every
        // versioned folder in it, is not passed to aapt.
        if (Files.isDirectory(dir.resolve("res")) && hasFiles(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
    }

    static boolean hasFiles(Path dir) throws IOException {
        // True as soon as any regular file is found anywhere below dir.
        try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void extractJar(Path jar, Path out) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                // META-INF entries are skipped so each jar's manifest and signature files don't
                // land in the class output; directories are created from file paths instead of
                // directory entries.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path p = out.resolve(e.getName()).normalize();
                if (!p.startsWith(out)) continue;
                Files.createDirectories(p.getParent());
                Files.copy(zin, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The rewrites that aapt v1 needs (see shared/ANDROID-BUILD.md). */
    static void normalizeRes(Path res) throws IOException {
        // An AAR without resources has no res directory and needs no rewrite.
        if (!Files.isDirectory(res)) return;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(res)) {
            for (Path d : ds) {
                // Deletes each top-level res folder whose name has a -vNN qualifier with NN of 30
                // or more, e.g. values-v31 goes and values-v21 stays; this runs before the walk
                // below so their files are never rewritten.
                Matcher m = Pattern.compile("-v(\\d+)").matcher(d.getFileName().toString());
                if (m.find() && Integer.parseInt(m.group(1)) >= 30) deleteTree(d);
            }
        }
        List<Path> files;
        try (var s = Files.walk(res)) { files = s.filter(f -> f.toString().endsWith(".xml")).toList(); }
        for (Path f : files) {
            String xml = Files.readString(f, StandardCharsets.UTF_8);
            String orig = xml;
            // Qualified folders such as values-night or values-v21 count as values folders too.
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            if (values) {
                // Example: <id name="x"/> becomes <item type="id" name="x"/>.
                xml = xml.replaceAll("<id name=", "<item type=\"id\" name=");
                // This and the next rewrite drop the format attribute from redeclared android:
                // attributes, whichever of name and format comes first.
                xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                xml = xml.replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
                // Example: <dimen name="w">50%</dimen> becomes <item type="dimen"
                // format="fraction" name="w">50%</item>.
                xml = xml.replaceAll("<dimen name=\"([^\"]+)\">(-?[0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                xml = xml.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
            } else {
                // In layouts, drawables and other non-values XML, each "@id/ reference becomes
                // "@+id/, so the id is created even if no values file declares it.
                xml = xml.replace("\"@id/", "\"@+id/");
            }
            // Only changed files are written back, so untouched ones keep their content and
            // timestamp.
            if (!xml.equals(orig)) Files.writeString(f, xml, StandardCharsets.UTF_8);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var s = Files.walk(p)) {
            // A path sorts after its own directory, so reverse order deletes children before their
            // parents and each directory is empty when its turn comes.
            for (Path x : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(x);
        }
    }
}

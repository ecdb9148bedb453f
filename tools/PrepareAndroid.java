/*
 * Build step, run by Maven in generate-sources: java -cp <asm>:<asm-tree> tools/PrepareAndroid.java
 * <android-all.jar> <target dir>. It makes what an Android build would give the app here:
 * 1. the framework jar with the vendor-platform stand-in of stubs/ merged in (new classes added,
 *    sem* members added to the framework classes that exist), named as Robolectric looks it up;
 * 2. the classes and resources of the AARs that Maven copied to <target>/aars;
 * 3. R.java and the resource apk from Debian's aapt, and the config that points Robolectric at them.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;
import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;

public class PrepareAndroid {
  public static void main(String[] args) throws Exception {
    // The first argument is the framework jar and the second the output directory. The directory
    // is made absolute because the config written at the end stores paths under it.
    Path androidAll = Paths.get(args[0]), target = Paths.get(args[1]).toAbsolutePath();
    Path stubClasses = target.resolve("stubs-classes");
    Files.createDirectories(stubClasses);
    List<String> sources;
    // Stub sources are found relative to the working directory, as are the src/main paths given to
    // aapt, so the step only works when run from the project root.
    try (Stream<Path> s = Files.walk(Paths.get("stubs"))) {
      sources = s.filter(p -> p.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList());
    }
    // Stubs compile at Java 8 level against the framework jar. A nonzero compiler result exits
    // with status 1 before any jar is written.
    List<String> javac = new ArrayList<>(Arrays.asList("-nowarn", "-source", "8", "-target", "8", "-cp", androidAll.toString(), "-d", stubClasses.toString()));
    javac.addAll(sources);
    if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) System.exit(1);

    // Keys are class-file paths with forward slashes, such as
    // com/samsung/android/wifi/SemWifiManager.class. This matches the zip entry names, so the
    // lookup while copying the framework jar finds them.
    Map<String, byte[]> stubs = new TreeMap<>();
    try (Stream<Path> s = Files.walk(stubClasses)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList()))
        stubs.put(stubClasses.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
    }
    Path sdkDir = target.resolve("robolectric");
    Files.createDirectories(sdkDir);
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(androidAll.toFile()));
         ZipOutputStream out = new ZipOutputStream(new FileOutputStream(sdkDir.resolve("android-all-15-robolectric-14663667-2.jar").toFile()))) {
      // Removing a matched stub while copying leaves the map holding only classes the framework
      // lacks, which the next loop appends. Each entry gets a fresh ZipEntry carrying only the
      // name, so size and checksum are computed for the possibly changed bytes.
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        byte[] data = readAll(in);
        byte[] stub = stubs.remove(e.getName());
        out.putNextEntry(new ZipEntry(e.getName()));
        out.write(stub == null ? data : merge(data, stub));
      }
      for (Map.Entry<String, byte[]> e : stubs.entrySet()) {
        out.putNextEntry(new ZipEntry(e.getKey()));
        out.write(e.getValue());
      }
    }

    Path classes = target.resolve("aar-classes"), res = target.resolve("aar-res");
    try (DirectoryStream<Path> aars = Files.newDirectoryStream(target.resolve("aars"), "*.aar")) {
      for (Path aar : aars) {
        // Drops a trailing version, so appcompat-1.6.1.aar becomes appcompat. That is the
        // directory name the aapt call below reads resources from.
        String name = aar.getFileName().toString().replaceAll("-[0-9.]+\\.aar$", "");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(aar.toFile()))) {
          for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // The nested classes.jar is buffered in memory and unpacked into the shared
            // aar-classes directory. Only res/ files are kept besides it.
            if (e.getName().equals("classes.jar")) unzip(new ZipInputStream(new ByteArrayInputStream(readAll(in))), classes);
            else if (e.getName().startsWith("res/") && !e.isDirectory()) write(res.resolve(name).resolve(e.getName()), readAll(in));
          }
        }
      }
    }

    Path gen = target.resolve("generated-sources/r");
    Files.createDirectories(gen);
    // Option -m makes aapt place R.java in package directories under the -J path. Option
    // --extra-packages also emits R classes for androidx.appcompat and androidx.core, and -I
    // supplies framework resources for linking.
    Process aapt = new ProcessBuilder("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
        "-S", res.resolve("appcompat/res").toString(), "-S", res.resolve("core/res").toString(),
        "--extra-packages", "androidx.appcompat:androidx.core",
        "-I", "/usr/share/android-framework-res/framework-res.apk",
        "-J", gen.toString(), "-F", target.resolve("app.apk").toString()).inheritIO().start();
    if (aapt.waitFor() != 0) System.exit(1);
    String config = "android_resource_apk=" + target.resolve("app.apk") + "\nandroid_merged_manifest="
        + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\nandroid_custom_package=com.sec.android.desktopmode.uiservice\n";
    write(target.resolve("robolectric-config/com/android/tools/test_config.properties"), config.getBytes("UTF-8"));
  }

  // Adds the stand-in's fields, methods and inner-class entries that the framework class lacks.
  static byte[] merge(byte[] real, byte[] stub) {
    // A stub member counts as present when its field name, method name plus descriptor, or
    // inner-class name matches. A new overload is therefore added, while a same-signature method
    // keeps the framework body.
    ClassNode r = node(real), s = node(stub);
    Set<String> have = new HashSet<>();
    r.fields.forEach(f -> have.add(f.name));
    r.methods.forEach(m -> have.add(m.name + m.desc));
    r.innerClasses.forEach(i -> have.add(i.name));
    s.fields.stream().filter(f -> !have.contains(f.name)).forEach(r.fields::add);
    // Names starting with '<' are constructors and static initialisers. These are skipped, so the
    // framework class keeps its own.
    s.methods.stream().filter(m -> !m.name.startsWith("<") && !have.contains(m.name + m.desc)).forEach(r.methods::add);
    s.innerClasses.stream().filter(i -> !have.contains(i.name)).forEach(r.innerClasses::add);
    // COMPUTE_MAXS recomputes max stack and locals only. Stack map frames are written as they were
    // read.
    ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_MAXS);
    r.accept(w);
    return w.toByteArray();
  }

  static ClassNode node(byte[] data) {
    ClassNode n = new ClassNode();
    new ClassReader(data).accept(n, 0);
    return n;
  }

  static void unzip(ZipInputStream in, Path dir) throws IOException {
    for (ZipEntry e; (e = in.getNextEntry()) != null; )
      if (!e.isDirectory()) write(dir.resolve(e.getName()), readAll(in));
  }

  static void write(Path p, byte[] data) throws IOException {
    Files.createDirectories(p.getParent());
    Files.write(p, data);
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    byte[] buf = new byte[65536];
    // The loop stops at the first non-positive read count. On a ZipInputStream that comes at the
    // end of the current entry, so callers get exactly one entry's bytes.
    for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
    return b.toByteArray();
  }
}

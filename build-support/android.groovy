// Android glue for a plain Maven build.  Run by gmavenplus:execute in phase "initialize"
// (that goal resolves test-scope dependencies first, so project.artifacts is complete).
//  1. every resolved dependency of type aar is extracted under target/aar/; its classes.jar
//     (merged with libs/*.jar when there are any) replaces the .aar as the artifact file and the
//     artifact is marked "added to class path", so kotlinc, javac and surefire all see it;
//  2. aapt compiles src/main/res plus every AAR's res/ (sanitised for aapt v1 / API 29, see
//     sanitize) against Debian's framework-res.apk into target/android/resources.ap_; from the R
//     that aapt writes for the app package, an R class per AAR package is generated with just the
//     symbols of that AAR's R.txt (non-final ints, as library bytecode expects) into
//     target/generated-test-sources/android-r (a test source root: only needed at run time);
//  3. a hand-written src/main/java/<pkg>/R.java is kept and its ids are checked against what aapt
//     assigned (res/values/public.xml pins them); without one, aapt's app R becomes a main source;
//  4. target/test-classes/com/android/tools/test_config.properties tells Robolectric (binary
//     resources mode) where the manifest and the compiled resources are;
//  0. first of all, src/main/java and stubs/java are copied to target/main-src (the pom's source
//     directory), less the files that don't compile yet: build-support/excluded-sources.txt, one
//     path (relative to src/main/java) a line.  The list only shrinks.
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def prop = { String k -> session.userProperties.getProperty(k) ?: project.properties.getProperty(k) }   // -Dk=v or <properties>
File target = new File(project.build.directory)

File mainSrc = new File(target, 'main-src')
Set<String> excluded = new File(project.basedir, 'build-support/excluded-sources.txt').readLines()
        .collect { it.trim() }.findAll { it && !it.startsWith('#') } as Set
mainSrc.deleteDir()
['src/main/java', 'stubs/java'].each { String rootName ->
    File root = new File(project.basedir, rootName)
    if (!root.isDirectory()) return
    root.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
        String rel = root.toPath().relativize(f.toPath()).toString().replace('\\', '/')
        if (rootName == 'src/main/java' && excluded.contains(rel)) return
        File dst = new File(mainSrc, rel); dst.parentFile.mkdirs(); dst.bytes = f.bytes
    }
}
File aarRoot = new File(target, 'aar')
File outDir = new File(target, 'android')
File genDir = new File(target, 'generated-sources/android-r')
File genTestDir = new File(target, 'generated-test-sources/android-r')
File manifest = new File(project.basedir, prop('android.manifest') ?: 'src/main/AndroidManifest.xml')
File appRes = new File(project.basedir, prop('android.res') ?: 'src/main/res')
String frameworkRes = prop('android.framework.res') ?: '/usr/share/android-framework-res/framework-res.apk'
String aapt = prop('android.aapt') ?: 'aapt'

def pkgOf = { File m -> def mm = (m.getText('UTF-8') =~ /package\s*=\s*"([^"]+)"/); mm.find() ? mm.group(1) : null }

def classpathHandler = new DefaultArtifactHandler('aar')
classpathHandler.extension = 'aar'
classpathHandler.language = 'java'
classpathHandler.addedToClasspath = true

// Names (type/name) that Debian's framework-res.apk (API 29) defines; AAR resources are written for
// newer platforms, so references to newer android: attributes are rewritten (see sanitize below).
File fwNames = new File(outDir, 'framework-names.txt')
if (!fwNames.exists()) {
    outDir.mkdirs()
    Process d = new ProcessBuilder([aapt, 'dump', 'resources', frameworkRes]).redirectErrorStream(true).start()
    Set<String> names = new TreeSet<>()
    d.inputStream.eachLine('UTF-8') { l -> def m = (l =~ /spec resource 0x[0-9a-f]+ android:([a-z]+\/[A-Za-z0-9_.]+):/); if (m.find()) names << m.group(1) }
    if (d.waitFor() != 0 || names.isEmpty()) throw new RuntimeException("aapt dump resources ${frameworkRes} failed")
    fwNames.text = names.join('\n') + '\n'
}
Set<String> fw = new HashSet<>(fwNames.readLines())
Set<String> compatAttrs = new TreeSet<>()
List<String> sanitizeLog = []
// aapt (v1) cannot read some aapt2-era syntax, and knows only API 29 framework names.
def sanitize = { File resDir ->
    resDir.eachFileRecurse { File f ->
        if (!f.name.endsWith('.xml')) return
        String s = f.getText('UTF-8'); String o = s
        if (f.parentFile.name.startsWith('values')) {
            s = s.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                 .replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
            // declare-styleable entry for an attribute the framework lacks: keep the R.styleable
            // field name (Foo_android_bar) by pointing it at a local attribute "android_bar"
            s = s.replaceAll(/<attr\s+name="android:([A-Za-z0-9_]+)"\s*\/>/) { all, n ->
                if (fw.contains('attr/' + n)) return all
                compatAttrs << n; sanitizeLog << "${f}: styleable attr android:${n} -> android_${n}".toString()
                "<attr name=\"android_${n}\"/>" }
            // style items that set unknown framework attributes are dropped
            s = s.replaceAll(/(?s)<item\s+name="android:([A-Za-z0-9_]+)"[^>]*>.*?<\/item>/) { all, n ->
                if (fw.contains('attr/' + n)) return all
                sanitizeLog << "${f}: dropped style item android:${n}".toString(); '' }
        } else {
            s = s.replaceAll(/\sandroid:([A-Za-z0-9_]+)\s*=\s*"[^"]*"/) { all, n ->
                if (fw.contains('attr/' + n) || n == 'layout' ) return all
                sanitizeLog << "${f}: dropped xml attribute android:${n}".toString(); '' }
        }
        if (s != o) f.setText(s, 'UTF-8')
    }
}

List<File> resDirs = []
Map<String, List<File>> rTxtByPackage = new LinkedHashMap<>()
int aars = 0
project.artifacts.each { a ->
    if (a.type != 'aar' || a.file == null) return
    aars++
    File dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.baseVersion}")
    File stamp = new File(dir, '.extracted')
    if (!stamp.exists() || stamp.lastModified() < a.file.lastModified()) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(a.file).withCloseable { z ->
            z.entries().each { ZipEntry e ->
                String n = e.name
                if (e.isDirectory()) return
                if (n == 'classes.jar' || n == 'AndroidManifest.xml' || n == 'R.txt' || n.startsWith('res/')
                        || (n.startsWith('libs/') && n.endsWith('.jar'))) {
                    File f = new File(dir, n); f.parentFile.mkdirs()
                    z.getInputStream(e).withCloseable { i -> f.withOutputStream { o -> o << i } }
                }
            }
        }
        File libs = new File(dir, 'libs')
        if (libs.isDirectory() && new File(dir, 'classes.jar').exists()) {   // one jar per artifact
            File merged = new File(dir, 'classes-merged.jar'); Set<String> seen = []
            new ZipOutputStream(merged.newOutputStream()).withCloseable { out ->
                ([new File(dir, 'classes.jar')] + (libs.listFiles().findAll { it.name.endsWith('.jar') } as List)).each { j ->
                    new ZipFile(j).withCloseable { z ->
                        z.entries().each { ZipEntry e -> if (!e.isDirectory() && seen.add(e.name)) {
                            out.putNextEntry(new ZipEntry(e.name)); z.getInputStream(e).withCloseable { out << it }; out.closeEntry() } }
                    }
                }
            }
        }
        if (new File(dir, 'res').isDirectory()) sanitize(new File(dir, 'res'))
        stamp.text = a.file.path
    }
    File jar = new File(dir, 'classes-merged.jar').exists() ? new File(dir, 'classes-merged.jar') : new File(dir, 'classes.jar')
    if (jar.exists()) { a.file = jar; a.artifactHandler = classpathHandler }
    File res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    File m = new File(dir, 'AndroidManifest.xml')
    String p = m.exists() ? pkgOf(m) : null
    if (p && jar.exists() && new File(dir, 'R.txt').exists()) rTxtByPackage.computeIfAbsent(p) { [] } << new File(dir, 'R.txt')
}

// local stand-ins for framework attributes newer than API 29 (see sanitize)
resDirs.each { r -> r.eachFileRecurse { f -> if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
    def m = (f.getText('UTF-8') =~ /<attr\s+name="android_([A-Za-z0-9_]+)"\s*\/>/); while (m.find()) compatAttrs << m.group(1) } } }
File compatRes = new File(outDir, 'compat-res')
compatRes.deleteDir()
if (compatAttrs) {
    new File(compatRes, 'values').mkdirs()
    new File(compatRes, 'values/attrs.xml').setText('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
        compatAttrs.collect { "    <attr name=\"android_${it}\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>\n" }.join('') +
        '</resources>\n', 'UTF-8')
    resDirs << compatRes
}
if (sanitizeLog) new File(outDir, 'sanitize-log.txt').append(sanitizeLog.join('\n') + '\n')

String appPkg = pkgOf(manifest)
rTxtByPackage.remove(appPkg)
outDir.mkdirs(); genDir.deleteDir(); genDir.mkdirs(); genTestDir.deleteDir(); genTestDir.mkdirs()
File rAll = new File(outDir, 'r-aapt'); rAll.deleteDir(); rAll.mkdirs()
File apk = new File(outDir, 'resources.ap_')
List<String> cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
                    '-M', manifest.path, '-I', frameworkRes, '-J', rAll.path, '-F', apk.path]
if (appRes.isDirectory()) cmd += ['-S', appRes.path]
resDirs.each { cmd += ['-S', it.path] }
new File(outDir, 'aapt-command.txt').text = cmd.join(' ') + '\n'
long t0 = System.currentTimeMillis()
Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
String aaptOut = proc.inputStream.getText('UTF-8')
int rc = proc.waitFor()
new File(outDir, 'aapt-output.txt').text = aaptOut
if (rc != 0) { log.error(aaptOut); throw new RuntimeException("aapt failed ($rc); command in ${outDir}/aapt-command.txt") }
long tAapt = System.currentTimeMillis() - t0

// Every symbol aapt assigned, from the R it wrote for the app package: type -> name -> [kind, value]
String pkgPath = appPkg.replace('.', '/')
File generatedAppR = new File(rAll, "${pkgPath}/R.java")
Map<String, Map<String, List<String>>> symbols = [:]
def m = (generatedAppR.getText('UTF-8') =~ /(?s)public static final class (\w+) \{|public static (?:final )?int(\[\])? (\w+)\s*=\s*(\{[^}]*\}|[^;]+);/)
String curType = null
while (m.find()) {
    if (m.group(1) != null) { curType = m.group(1); continue }
    symbols.computeIfAbsent(curType) { [:] }[m.group(3)] = [m.group(2) ? 'int[]' : 'int', m.group(4).trim().replaceAll(/\s+/, ' ')]
}

// One R per AAR package, limited to the symbols in its R.txt (values from aapt, not from R.txt).
int missingSyms = 0
rTxtByPackage.each { String pkg, List<File> rtxts ->
    Map<String, Set<String>> want = new TreeMap<>()
    rtxts.each { f -> f.eachLine('UTF-8') { l -> def t = l.trim().split(/\s+/); if (t.length >= 3) want.computeIfAbsent(t[1]) { new LinkedHashSet<>() } << t[2] } }
    StringBuilder sb = new StringBuilder("/* generated by build-support/android.groovy from aapt output */\npackage ${pkg};\n\npublic final class R {\n    private R() {}\n")
    want.each { type, names ->
        List<String> lines = []
        names.each { n -> def v = symbols[type]?.get(n); if (v == null) { missingSyms++; return }; lines << "        public static ${v[0]} ${n} = ${v[1]};" }
        if (lines) sb.append("    public static final class ${type} {\n        private ${type}() {}\n").append(lines.join('\n')).append('\n    }\n')
    }
    sb.append('}\n')
    File out = new File(genTestDir, pkg.replace('.', '/') + '/R.java'); out.parentFile.mkdirs(); out.setText(sb.toString(), 'UTF-8')
}
log.info("android: ${aars} AARs, ${resDirs.size()} res dirs, aapt ${tAapt} ms, R for ${rTxtByPackage.size()} AAR packages" + (missingSyms ? " (${missingSyms} R.txt symbols unknown to aapt, skipped)" : ''))

// Hand-written app R: keep it and check its ids; otherwise aapt's app R becomes a main source.
File handR = project.compileSourceRoots.collect { new File(it, "${pkgPath}/R.java") }.find { it.exists() }
if (handR != null) {
    Map<String, Long> want = [:]; String cls = null
    handR.getText('UTF-8').eachLine { line ->
        def c = (line =~ /class\s+(\w+)\s*\{/); if (c.find()) { cls = c.group(1); return }
        def f = (line =~ /int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|-?\d+)\s*;/)
        if (f.find() && cls != 'styleable') { String v = f.group(2); want["${cls}.${f.group(1)}".toString()] = v.startsWith('0x') ? Long.parseLong(v.substring(2), 16) : Long.parseLong(v) }
    }
    def absent = want.keySet().findAll { k -> def (t, n) = k.split('\\.', 2); symbols[t]?.get(n) == null }
    if (absent) log.info("android: ${absent.size()} ids of R.java have no resource yet: ${absent.join(' ')}")
    List<String> bad = want.findAll { k, v ->
        def (t, n) = k.split('\\.', 2); def g = symbols[t]?.get(n)
        g != null && Long.decode(g[1]) != v
    }.collect { k, v -> def (t, n) = k.split('\\.', 2); def g = symbols[t]?.get(n); "${k}: R.java ${v} (0x${Long.toHexString(v)}), aapt ${g == null ? 'absent' : g[1]}".toString() }
    if (bad) {
        String msg = "hand-written ${handR} disagrees with aapt for ${bad.size()} ids (pin them in res/values/public.xml):\n  " + bad.join('\n  ')
        if ((prop('android.rCheck') ?: 'fail') == 'fail') throw new RuntimeException(msg) else log.warn(msg)
    }
} else {
    File dst = new File(genDir, "${pkgPath}/R.java"); dst.parentFile.mkdirs(); dst.text = generatedAppR.getText('UTF-8')
    project.addCompileSourceRoot(genDir.path)
}
project.addTestCompileSourceRoot(genTestDir.path)

File cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
Properties props = new Properties()
props.setProperty('android_merged_manifest', manifest.absolutePath)
props.setProperty('android_resource_apk', apk.absolutePath)
props.setProperty('android_custom_package', appPkg)
cfg.withOutputStream { props.store(it, 'written by build-support/android.groovy') }

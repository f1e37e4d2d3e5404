// Puts the AndroidX/Sentry AARs (and their whole POM graph) on the class path, and runs Debian's aapt
// for the library R classes and the resource table that Robolectric reads.
// Maven cannot do this itself: these POMs name AAR dependencies without <type>aar</type>.
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactRequest
import groovy.xml.XmlSlurper
import java.util.zip.ZipFile

def system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories
def props = project.properties
def target = new File(project.build.directory)

def unzip = { File zipFile, File dir ->
    new ZipFile(zipFile).withCloseable { zip ->
        zip.entries().findAll { !it.directory }.each { en ->
            def out = new File(dir, en.name)
            out.parentFile.mkdirs()
            out.bytes = zip.getInputStream(en).bytes
        }
    }
}
def fetch = { String coords ->
    system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(coords), repos, null)).artifact.file
}
def poms = [:]
def pomOf = { String ga, String v -> poms.computeIfAbsent(ga + ':' + v) { new XmlSlurper().parse(fetch(ga + ':pom:' + v)) } }
def clean = { String v -> v?.replaceAll(/[\[\]()]/, '')?.split(',')?.find { it } }
def newer = { String a, String b -> b == null || new ComparableVersion(a) > new ComparableVersion(b) }

// The graph of the given roots, each groupId:artifactId at its highest version, raised by the POMs' constraints.
def graph = { List<String> roots, Set<String> skip ->
    def best = [:]
    roots.each { def p = it.trim().split(':'); best[p[0] + ':' + p[1]] = p[2] }
    boolean changed = true
    while (changed) {
        changed = false
        new ArrayList(best.entrySet()).each { e ->
            if (skip.contains(e.key)) return
            def pom = pomOf(e.key, e.value)
            pom.dependencies.dependency.each { d ->
                def scope = d.scope.text() ?: 'compile'
                if (!(scope in ['compile', 'runtime']) || d.optional.text() == 'true') return
                def ga = d.groupId.text() + ':' + d.artifactId.text()
                def v = clean(d.version.text())
                if (v && !v.contains('$') && newer(v, best[ga])) { best[ga] = v; changed = true }
            }
            pom.dependencyManagement.dependencies.dependency.each { d ->
                def ga = d.groupId.text() + ':' + d.artifactId.text()
                def v = clean(d.version.text())
                if (best.containsKey(ga) && v && !v.contains('$') && newer(v, best[ga])) { best[ga] = v; changed = true }
            }
        }
    }
    best.findAll { !skip.contains(it.key) }
}

// Unpacks classes (and Kotlin module files) of each node; returns the unpacked AAR folders.
def unpack = { Map nodes, File classesDir ->
    def aarDirs = []
    nodes.each { ga, v ->
        def packaging = pomOf(ga, v).packaging.text() ?: 'jar'
        if (packaging == 'pom') return
        def ext = packaging == 'aar' ? 'aar' : 'jar'
        File file
        try { file = fetch(ga + ':' + ext + ':' + v) } catch (e) { log.warn("no $ext for $ga:$v"); return }
        def jars = []
        if (ext == 'aar') {
            def dir = new File(target, 'aars/' + ga.replace(':', '_'))
            if (!dir.exists()) unzip(file, dir)
            aarDirs << dir
            jars << new File(dir, 'classes.jar')
            def libs = new File(dir, 'libs')
            if (libs.exists()) libs.eachFileMatch(~/.*\.jar/) { jars << it }
        } else jars << file
        jars.findAll { it.exists() }.each { jar ->
            new ZipFile(jar).withCloseable { zip ->
                zip.entries().findAll { !it.directory && (it.name.endsWith('.class') || it.name ==~ /META-INF\/[^\/]+\.kotlin_module/) && !it.name.startsWith('META-INF/versions/') }.each { en ->
                    def out = new File(classesDir, en.name)
                    out.parentFile.mkdirs()
                    out.bytes = zip.getInputStream(en).bytes
                }
            }
        }
    }
    aarDirs
}

def resolved = { boolean test -> project.artifacts.findAll { test || it.scope != 'test' }.collect { it.groupId + ':' + it.artifactId } as Set }
def mainNodes = graph(props['aars'].split(',').findAll { it.trim() }, resolved(false))
def aarDirs = unpack(mainNodes, new File(project.build.outputDirectory))
def testSkip = resolved(true) + mainNodes.keySet()
unpack(graph(props['test.aars'].split(',').findAll { it.trim() }, testSkip), new File(project.build.testOutputDirectory))

// Resources: each AAR's res, rewritten where Debian's aapt v1 can't read it.
def resDirs = []
def packages = []
aarDirs.each { dir ->
    def res = new File(dir, 'res')
    if (res.exists()) {
        res.eachFileRecurse { f ->
            if (f.name.endsWith('.xml')) {
                def text = f.text
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                        .replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                        .replace('android:lStar', 'android_lStar')
                if (fixed != text) f.text = fixed
            }
        }
        resDirs << res
    }
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) {
        def pkg = new XmlSlurper().parse(manifest).@package.text()
        def handWritten = new File(project.basedir, 'src/main/java/' + pkg.replace('.', '/') + '/R.java')
        if (pkg && !handWritten.exists()) packages << pkg
    }
}
def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', new File(project.basedir, 'src/main/AndroidManifest.xml').path,
           '-I', props['framework.res'], '-J', gen.path, '-F', new File(target, 'resources.ap_').path,
           '-S', new File(project.basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
if (packages) cmd += ['--extra-packages', packages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException('aapt failed:\n' + err)
new File(gen, 'com/prilavik/its/R.java').delete()
project.addCompileSourceRoot(gen.path)

// Stand-ins for outside code that no registry serves (stubs/README.md).
project.addCompileSourceRoot(new File(project.basedir, 'stubs/main').path)
project.addTestCompileSourceRoot(new File(project.basedir, 'stubs/test').path)

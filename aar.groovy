// Android build steps that Maven lacks, run by gmavenplus in the initialize phase:
// 1. each AAR dependency is unpacked and its classes (with libs/*.jar) put on the class path;
// 2. Debian's aapt (v1, API 29 framework) links src/main/res with the AARs' resources into
//    target/resources.ap_ and writes R for the manifest package and the --extra-packages;
// 3. each AAR gets its R class from its own R.txt with the ids aapt gave;
// 4. Robolectric is told where the manifest and the resource apk are.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def genDir = new File(target, 'generated-sources/r')
def symbolsDir = new File(target, 'r')
def resourceApk = new File(target, 'resources.ap_')
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'
def extraPackages = 'com.payu.threedsui:com.elvevio.threeds2.sdk'

def run = { List<String> cmd ->
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def out = proc.inputStream.text
    if (proc.waitFor() != 0) throw new IllegalStateException("${cmd[0]} failed:\n$out")
    out
}

// Attributes of the framework that aapt knows; newer ones in the AARs are renamed or dropped.
def frameworkAttrs = null
def knownAttrs = {
    if (frameworkAttrs == null) {
        frameworkAttrs = [] as Set
        run(['aapt', 'dump', 'resources', frameworkRes]).eachLine { line ->
            def m = line =~ /spec resource 0x01010\w+ android:attr\/(\w+)/
            if (m.find()) frameworkAttrs << m.group(1)
        }
    }
    frameworkAttrs
}

// Makes an AAR's resources readable by aapt v1.
def fixResources = { File res ->
    res.eachFileRecurse { File f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.getText('UTF-8')
        def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                .replaceAll(/(<attr name="android:\w+")\s+format="[^"]*"/, '$1')
                .replaceAll(/<attr format="[^"]*" name="(android:\w+)"/, '<attr name="$1"')
                .replace('"@id/', '"@+id/')
        fixed = fixed.replaceAll(/<item name="android:(\w+)"[^>]*>[^<]*<\/item>/) { all, name ->
            knownAttrs().contains(name) ? all : ''
        }
        fixed = fixed.replaceAll(/<attr name="android:(\w+)"\s*\/>/) { all, name ->
            knownAttrs().contains(name) ? all : "<attr name=\"android_$name\" format=\"float\"/>"
        }
        fixed = fixed.replaceAll(/\s+android:(\w+)="[^"]*"/) { all, name ->
            knownAttrs().contains(name) ? all : ''
        }
        if (fixed != text) f.write(fixed, 'UTF-8')
    }
}

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { ZipEntry e ->
            def out = new File(dir, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

// classes.jar and libs/*.jar as one jar, as Maven takes one file an artifact.
def mergeJars = { List<File> jars, File merged ->
    def seen = [] as Set
    new ZipOutputStream(merged.newOutputStream()).withCloseable { out ->
        jars.findAll { it.exists() }.each { jar ->
            new ZipFile(jar).withCloseable { z ->
                z.entries().each { ZipEntry e ->
                    if (e.directory || !seen.add(e.name)) return
                    out.putNextEntry(new ZipEntry(e.name))
                    out << z.getInputStream(e)
                    out.closeEntry()
                }
            }
        }
    }
}

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def resDirs = []
def libraries = []
project.artifacts.findAll { it.type == 'aar' }.sort { it.id }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    def merged = new File(dir, 'merged-classes.jar')
    if (!merged.exists()) {
        unzip(a.file, dir)
        def res = new File(dir, 'res')
        if (res.exists()) fixResources(res)
        def libs = new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: []
        mergeJars([new File(dir, 'classes.jar')] + libs, merged)
    }
    a.file = merged
    a.artifactHandler = jarHandler
    if (new File(dir, 'res').exists()) resDirs << new File(dir, 'res')
    def symbols = new File(dir, 'R.txt')
    if (symbols.length() > 0) {
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        libraries << [pkg, symbols]
    }
}

// aapt runs again only when a resource or the manifest changed.
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def ownRes = new File(base, 'src/main/res')
def newest = manifest.lastModified()
ownRes.eachFileRecurse { newest = Math.max(newest, it.lastModified()) }
if (!resourceApk.exists() || resourceApk.lastModified() < newest || !genDir.exists()) {
    genDir.deleteDir()
    genDir.mkdirs()
    symbolsDir.mkdirs()
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path, '-S', ownRes.path]
    resDirs.each { cmd += ['-S', it.path] }
    cmd += ['-I', frameworkRes, '-J', genDir.path, '--extra-packages', extraPackages,
            '--output-text-symbols', symbolsDir.path, '-F', resourceApk.path]
    run(cmd)

    // Each library's R holds the fields of its own R.txt with the final ids.
    def ids = [:]
    new File(symbolsDir, 'R.txt').eachLine { line ->
        def parts = line.split(' ', 4)
        ids["${parts[1]} ${parts[2]}"] = parts[3]
    }
    libraries.each { pkg, File symbols ->
        def byType = [:].withDefault { [] }
        symbols.eachLine { line ->
            def parts = line.split(' ', 4)
            def value = ids["${parts[1]} ${parts[2]}"]
            if (value != null) byType[parts[1]] << "public static ${parts[0]} ${parts[2]} = ${parts[0] == 'int[]' ? value.replace('{', 'new int[] {') : value};"
        }
        def out = new File(genDir, pkg.replace('.', '/') + '/R.java')
        out.parentFile.mkdirs()
        out.text = "package $pkg;\npublic final class R {\n" + byType.collect { type, fields ->
            "public static final class $type {\n${fields.join('\n')}\n}"
        }.join('\n') + '\n}\n'
    }
}

project.addCompileSourceRoot(genDir.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)

def testConfig = new File(target, 'test-classes/com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${resourceApk.path}\n" +
        "android_custom_package=com.payu.ui\n"

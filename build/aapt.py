#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml and BUILD-NOTES.md).

Unpacks the AARs that copy-dependencies put in target/aar/{main,test} (classes into
target/classes or target/test-classes, res into target/aars), stages the app's res (navigation
graphs become xml resources for Debian's aapt v1), runs aapt to make com.dalveno.navanaWelding.R
and target/resources.ap_, writes one R class per library package from each AAR's R.txt with the
app's ids, a class path file for quick javac checks, and Robolectric's test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = sys.argv[1] if len(sys.argv) > 1 else os.path.join(TOP, 'target')
PKG = 'com.dalveno.navanaWelding'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack_aars(kind, classes):
    libs = []
    for aar in sorted(glob.glob(os.path.join(T, 'aar', kind, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, 'aars', name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            jars = [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar'))
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
            fix_res(os.path.join(out, 'res'))
        libs.append(out)
    return libs


def fix_res(res):
    if not os.path.isdir(res):
        return
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)', d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    for f in glob.glob(os.path.join(res, '*', '*.xml')):
        s = open(f, encoding='utf-8').read()
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]+"', r'\1', t)
        t = re.sub(r'<attr format="[^"]+" name="(android:[^"]+)"', r'<attr name="\1"', t)
        t = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
        if '/layout' in f:
            t = re.sub(r'"@id/', '"@+id/', t)
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)


def stage_app_res():
    staged = os.path.join(T, 'res-app')
    shutil.rmtree(staged, ignore_errors=True)
    shutil.copytree(os.path.join(TOP, 'src', 'main', 'res'), staged)
    nav = os.path.join(staged, 'navigation')
    if os.path.isdir(nav):
        os.makedirs(os.path.join(staged, 'xml'), exist_ok=True)
        for f in os.listdir(nav):
            shutil.move(os.path.join(nav, f), os.path.join(staged, 'xml', f))
        os.rmdir(nav)
    for f in glob.glob(os.path.join(staged, '*', '*.xml')):
        s = open(f, encoding='utf-8').read()
        if '@navigation/' in s:
            open(f, 'w', encoding='utf-8').write(s.replace('@navigation/', '@xml/'))
    return staged


def read_symbols(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { ... }'."""
    syms = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4:
            syms[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return syms


def write_library_r(libs, app):
    out = os.path.join(T, 'generated-sources', 'r')
    done = {PKG}
    for lib in libs:
        rtxt = os.path.join(lib, 'R.txt')
        manifest = os.path.join(lib, 'AndroidManifest.xml')
        if not os.path.exists(rtxt) or not os.path.exists(manifest) or os.path.getsize(rtxt) == 0:
            continue
        pkg = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
        if pkg in done:
            continue
        done.add(pkg)
        classes = {}
        for (typ, name) in read_symbols(rtxt):
            if (typ, name) in app:
                kind, value = app[(typ, name)]
                decl = 'int[]' if kind == 'int[]' else 'int'
                classes.setdefault(typ, []).append(
                    '    public static final %s %s = %s;' % (decl, name, value))
        body = ['package %s;' % pkg, '', 'public final class R {']
        for typ, fields in sorted(classes.items()):
            body += ['  public static final class %s {' % typ] + fields + ['  }']
        body.append('}')
        d = os.path.join(out, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, 'R.java'), 'w', encoding='utf-8').write('\n'.join(body) + '\n')


def navigation_alias(app):
    """aapt v1 has no navigation type: R.navigation names the graphs moved to xml/."""
    path = os.path.join(T, 'generated-sources', 'r', *PKG.split('.'), 'R.java')
    graphs = [os.path.basename(f)[:-4] for f in glob.glob(os.path.join(TOP, 'src/main/res/navigation/*.xml'))]
    if not graphs:
        return
    s = open(path, encoding='utf-8').read()
    fields = ''.join('        public static final int %s = %s;\n' % (g, app[('xml', g)][1]) for g in graphs)
    s = s.rstrip()[:-1] + '    public static final class navigation {\n' + fields + '    }\n}\n'
    open(path, 'w', encoding='utf-8').write(s)


def main():
    classes = os.path.join(T, 'classes')
    test_classes = os.path.join(T, 'test-classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    libs = unpack_aars('main', classes)
    unpack_aars('test', test_classes)
    staged = stage_app_res()
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(TOP, 'src', 'main', 'AndroidManifest.xml'), '-S', staged]
    for lib in libs:
        res = os.path.join(lib, 'res')
        if os.path.isdir(res) and os.listdir(res):
            cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK, '-J', gen, '--custom-package', PKG, '--output-text-symbols', T,
            '-F', os.path.join(T, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    app = read_symbols(os.path.join(T, 'R.txt'))
    write_library_r(libs, app)
    navigation_alias(app)
    conf = os.path.join(T, 'test-config', 'com', 'android', 'tools')
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(TOP, 'src', 'main', 'AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(T, 'resources.ap_'))
        f.write('android_custom_package=%s\n' % PKG)


if __name__ == '__main__':
    main()

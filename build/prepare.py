#!/usr/bin/env python3
"""Build step run by Maven (generate-sources), before the compile.

1. target/src: src/main/java less the files listed in build/excluded.txt (the one place that
   keeps files out of the build), the stand-ins of absent outside code in stubs/java, and the
   R classes that aapt generates.
2. The AARs that maven-dependency-plugin copied into target/aar-files, unzipped into target/aar: their classes.jar (and libs/*.jar)
   go into target/classes, so that they are on the compile and test class path; their res/ is
   copied, with what Debian's aapt v1 cannot read filtered out, and linked with the app's res by
   aapt against Debian's framework-res.apk (API 29) into target/resources.ap_ and R.java.
3. The empty stand-ins of the four native libraries (stubs/native) are built with gcc into
   target/native, which every run puts on java.library.path.
4. com/android/tools/test_config.properties tells Robolectric where the manifest, the resource
   apk and the assets are.
"""
import fnmatch, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
JAVA = os.path.join(ROOT, "src/main/java")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
NATIVE_LIBS = ["swisstopo_app_shared", "openswissmaps", "garrovan", "begleiter"]
APP_PACKAGE = "ch.admin.swisstopo"


def excluded_patterns():
    pats = []
    for line in open(os.path.join(ROOT, "build/excluded.txt"), encoding="utf-8"):
        line = line.split("#", 1)[0].strip()
        if line:
            pats.append(line)
    return pats


def copy_sources():
    out = os.path.join(T, "src")
    shutil.rmtree(out, ignore_errors=True)
    pats = excluded_patterns()
    n = 0
    for d, _, files in os.walk(JAVA):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), JAVA)
            if any(fnmatch.fnmatch(rel, p) or rel.startswith(p.rstrip("/") + "/") for p in pats):
                continue
            dst = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy2(os.path.join(d, f), dst)
            n += 1
    print(f"prepare: {n} source files of src/main/java in the build")
    stubs = os.path.join(ROOT, "stubs/java")
    if os.path.isdir(stubs):
        shutil.copytree(stubs, out, dirs_exist_ok=True)


def unzip_aars():
    files = os.path.join(T, "aar-files")
    out = os.path.join(T, "aar")
    aars = []
    for f in sorted(os.listdir(files)) if os.path.isdir(files) else []:
        if not f.endswith(".aar"):
            continue
        d = os.path.join(out, f[:-4])
        if not os.path.isdir(d):
            with zipfile.ZipFile(os.path.join(files, f)) as z:
                z.extractall(d)
        aars.append(d)
    return aars


def unpack_classes(aars):
    classes = os.path.join(T, "classes")
    os.makedirs(classes, exist_ok=True)
    stamp = os.path.join(classes, ".aar-classes.stamp")
    if os.path.exists(stamp) and open(stamp).read() == "\n".join(aars):
        return
    for a in aars:
        jars = [os.path.join(a, "classes.jar")]
        libs = os.path.join(a, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for j in jars:
            if not os.path.exists(j):
                continue
            with zipfile.ZipFile(j) as z:
                for name in z.namelist():
                    if name.endswith("/") or name.upper() == "META-INF/MANIFEST.MF" or name.startswith("META-INF/versions/"):
                        continue
                    z.extract(name, classes)
    open(stamp, "w").write("\n".join(aars))


MACRO_RE = re.compile(r"<macro\b[^>]*?(/>|>.*?</macro>)", re.S)


def filter_values(text):
    text = MACRO_RE.sub("", text)
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    # an attr declared twice in one declare-styleable
    def dedupe(m):
        seen = set()
        def one(a):
            key = a.group(1)
            if key in seen:
                return ""
            seen.add(key)
            return a.group(0)
        return re.sub(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', one, m.group(0), flags=re.S)
    text = re.sub(r"<declare-styleable\b.*?</declare-styleable>", dedupe, text, flags=re.S)
    text = re.sub(r'<item name="android:lStar">[^<]*</item>', "", text)
    # android:lStar (API 31) is unknown to aapt v1; a local attr keeps the styleable's R field
    # (ColorStateListItem_android_lStar) that the libraries' classes read.
    text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    return text


def qualifier_api(dirname):
    m = re.search(r"-v(\d+)(?:-|$)", dirname)
    return int(m.group(1)) if m else 0


MACROS = {}


def collect_macros(res_dirs):
    for res in res_dirs:
        for d in os.listdir(res):
            if d.startswith("values") and os.path.isdir(os.path.join(res, d)):
                for f in os.listdir(os.path.join(res, d)):
                    text = open(os.path.join(res, d, f), encoding="utf-8").read()
                    for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', text, re.S):
                        MACROS[m.group(1)] = m.group(2).strip()


def expand_macros(text):
    for _ in range(5):
        text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: MACROS.get(m.group(1), m.group(0)), text)
    return text


def filter_res(src, dst):
    for d in sorted(os.listdir(src)):
        if qualifier_api(d) > 29:
            continue  # aapt v1 knows the framework of API 29 only
        sd, dd = os.path.join(src, d), os.path.join(dst, d)
        if not os.path.isdir(sd):
            continue
        os.makedirs(dd, exist_ok=True)
        for f in os.listdir(sd):
            sf, df = os.path.join(sd, f), os.path.join(dd, f)
            if f.endswith(".xml"):
                text = open(sf, encoding="utf-8").read()
                text = expand_macros(text)
                if d.startswith("values"):
                    text = filter_values(text)
                text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
                if d.startswith("layout"):
                    text = text.replace("@id/", "@+id/")
                open(df, "w", encoding="utf-8").write(text)
            else:
                shutil.copy2(sf, df)


def link_resources(aars):
    res_dirs, packages = [], []
    out = os.path.join(T, "aar-res")
    shutil.rmtree(out, ignore_errors=True)
    collect_macros([os.path.join(a, "res") for a in aars if os.path.isdir(os.path.join(a, "res"))])
    for a in aars:
        man = os.path.join(a, "AndroidManifest.xml")
        if os.path.exists(man):
            m = re.search(r'package="([^"]+)"', open(man, encoding="utf-8").read())
            if m and m.group(1) not in packages and m.group(1) != APP_PACKAGE:
                packages.append(m.group(1))
        res = os.path.join(a, "res")
        if os.path.isdir(res) and os.listdir(res):
            dst = os.path.join(out, os.path.basename(a))
            filter_res(res, dst)
            res_dirs.append(dst)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
           "-J", os.path.join(T, "src"), "-F", os.path.join(T, "resources.ap_")]
    if os.path.isdir(os.path.join(ROOT, "src/main/res")):
        cmd += ["-S", os.path.join(ROOT, "src/main/res")]
    for r in res_dirs:
        cmd += ["-S", r]
    if os.path.isdir(os.path.join(ROOT, "src/main/assets")):
        cmd += ["-A", os.path.join(ROOT, "src/main/assets")]
    if packages:
        cmd += ["--extra-packages", ":".join(packages)]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("prepare: aapt failed")


def build_native():
    out = os.path.join(T, "native")
    os.makedirs(out, exist_ok=True)
    src = os.path.join(ROOT, "stubs/native/empty.c")
    for name in NATIVE_LIBS:
        lib = os.path.join(out, f"lib{name}.so")
        if not os.path.exists(lib) or os.path.getmtime(lib) < os.path.getmtime(src):
            subprocess.run(["gcc", "-shared", "-fPIC", "-o", lib, src], check=True)


def test_config():
    d = os.path.join(T, "test-classes/com/android/tools")
    os.makedirs(d, exist_ok=True)
    assets = os.path.join(ROOT, "src/main/assets")
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={ROOT}/src/main/AndroidManifest.xml\n")
        f.write(f"android_resource_apk={T}/resources.ap_\n")
        f.write(f"android_merged_assets={assets}\n")
        f.write(f"android_custom_package={APP_PACKAGE}\n")


def main():
    os.makedirs(T, exist_ok=True)
    aars = unzip_aars()
    copy_sources()
    unpack_classes(aars)
    link_resources(aars)
    build_native()
    test_config()


if __name__ == "__main__":
    main()

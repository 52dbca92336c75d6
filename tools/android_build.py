#!/usr/bin/env python3
"""The Android part of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks each AAR that Maven copied to target/aar-files and puts its classes (classes.jar and
   libs/*.jar) into target/classes, where javac, kotlinc and surefire find them.
2. Compiles the AARs' resources and src/main/res with aapt2, links them against Debian's
   framework-res.apk, with src/main/assets, into target/resources.apk (the apk Robolectric reads),
   and writes R.java for the app's package, com.zalvivio.bookreader and every library package.
3. Writes a view binding class, in the form of the given ones, for every layout whose binding
   class is not already a source file.
4. Writes BuildConfig for the app's package (the application id), as the Android build does.
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
AAR_FILES = os.path.join(TARGET, "aar-files")
AAR_DIR = os.path.join(TARGET, "aar")
AAPT_DIR = os.path.join(TARGET, "aapt")
CLASSES = os.path.join(TARGET, "classes")
GEN = os.path.join(TARGET, "generated-sources", "android")
RES = os.path.join(BASE, "src", "main", "res")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
ASSETS = os.path.join(BASE, "src", "main", "assets")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "mam.reader.ismspohuwato"
# Packages whose code imports R from the app's resources besides the app's own.
EXTRA_APP_PACKAGES = ["com.zalvivio.bookreader", "com.zalvivio.core"]
BINDING_PACKAGE = "mam.reader.ilibrary.databinding"
SOURCE_ROOTS = [os.path.join(BASE, "src", "main", "java"), os.path.join(BASE, "stubs")]
ANDROID_NS = "{http://schemas.android.com/apk/res/android}"
TOOLS_NS = "{http://schemas.android.com/tools}"


def run(cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("android_build: failed: " + " ".join(cmd[:3]) + " ...")
    return result


def tree_digest(path):
    digest = hashlib.sha1()
    for root, dirs, files in os.walk(path):
        dirs.sort()
        for name in sorted(files):
            full = os.path.join(root, name)
            digest.update(full.encode())
            with open(full, "rb") as handle:
                digest.update(handle.read())
    return digest.hexdigest()


def unpack_aars():
    """Returns [(name, package, res dir or None)] for every AAR."""
    libraries = []
    os.makedirs(CLASSES, exist_ok=True)
    for file_name in sorted(os.listdir(AAR_FILES)) if os.path.isdir(AAR_FILES) else []:
        if not file_name.endswith(".aar"):
            continue
        name = file_name[:-4]
        out = os.path.join(AAR_DIR, name)
        stamp = os.path.join(out, ".unpacked")
        if not os.path.exists(stamp):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(AAR_FILES, file_name)) as aar:
                aar.extractall(out)
            open(stamp, "w").close()
        classes_stamp = os.path.join(CLASSES, ".aar-" + name)
        if not os.path.exists(classes_stamp):
            jars = [os.path.join(out, "classes.jar")]
            libs = os.path.join(out, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as classes:
                        for member in classes.namelist():
                            if member.endswith((".class", ".kotlin_module")):
                                classes.extract(member, CLASSES)
            open(classes_stamp, "w").close()
        package = ET.parse(os.path.join(out, "AndroidManifest.xml")).getroot().get("package")
        res = os.path.join(out, "res")
        has_res = os.path.isdir(res) and any(os.scandir(res))
        libraries.append((name, package, res if has_res else None))
    return libraries


def compile_res(name, res_dir):
    os.makedirs(AAPT_DIR, exist_ok=True)
    out = os.path.join(AAPT_DIR, name + ".zip")
    stamp = out + ".sha1"
    digest = tree_digest(res_dir)
    if os.path.exists(out) and os.path.exists(stamp) and open(stamp).read() == digest:
        return out
    run(["aapt2", "compile", "--dir", res_dir, "-o", out])
    with open(stamp, "w") as handle:
        handle.write(digest)
    return out


def link(libraries):
    inputs = []
    for name, package, res in libraries:
        if res:
            inputs += ["-R", compile_res(name, res)]
    app = compile_res("app", RES)
    packages = sorted({p for _, p, _ in libraries if p and p != APP_PACKAGE} | set(EXTRA_APP_PACKAGES))
    r_dir = os.path.join(TARGET, "aapt", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    assets = ["-A", ASSETS] if os.path.isdir(ASSETS) else []
    run(["aapt2", "link", "-I", FRAMEWORK, "--manifest", MANIFEST, *inputs, app, *assets,
         "--auto-add-overlay", "--java", r_dir, "--extra-packages", ":".join(packages),
         "-o", os.path.join(TARGET, "resources.apk")])
    # R.java files only change when a resource does: copy them over unchanged ones untouched,
    # so that the Kotlin build does not see new sources on every run.
    for root, _, files in os.walk(r_dir):
        for file_name in files:
            source = os.path.join(root, file_name)
            dest = os.path.join(GEN, os.path.relpath(source, r_dir))
            if not os.path.exists(dest) or open(dest, "rb").read() != open(source, "rb").read():
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copyfile(source, dest)


# ---- view bindings ----

def camel(name, upper):
    parts = [p for p in re.split(r"[_\W]+", name) if p]
    text = "".join(p[:1].upper() + p[1:] for p in parts)
    return text if upper else text[:1].lower() + text[1:]


def binding_class(layout):
    return camel(layout, True) + "Binding"


def given_bindings():
    given = set()
    for root_dir in SOURCE_ROOTS:
        for root, _, files in os.walk(root_dir):
            if os.path.basename(root) == "databinding":
                given |= {f.rsplit(".", 1)[0] for f in files if f.endswith((".java", ".kt"))}
    return given


def view_type(tag):
    if "." in tag:
        return tag
    if tag in ("View", "ViewStub", "SurfaceView", "TextureView", "ViewGroup"):
        return "android.view." + tag
    if tag == "WebView":
        return "android.webkit.WebView"
    return "android.widget." + tag


def resource_id(element):
    value = element.get(ANDROID_NS + "id")
    if value and value.startswith("@+id/") or value and value.startswith("@id/"):
        return value.split("/", 1)[1]
    return None


def layouts():
    found = {}
    for folder in sorted(os.listdir(RES)) if os.path.isdir(RES) else []:
        if folder == "layout" or folder.startswith("layout-"):
            for file_name in sorted(os.listdir(os.path.join(RES, folder))):
                if file_name.endswith(".xml"):
                    found.setdefault(file_name[:-4], os.path.join(RES, folder, file_name))
    return found


def collect(element, fields, seen):
    for child in element:
        tag = child.tag
        if tag in ("requestFocus", "tag", "fragment"):
            continue
        rid = resource_id(child)
        if tag == "include":
            layout = child.get("layout", "").split("/", 1)[-1]
            if rid and rid not in seen:
                seen.add(rid)
                fields.append((rid, binding_class(layout), True))
            continue
        if rid and rid not in seen:
            seen.add(rid)
            fields.append((rid, child.get(TOOLS_NS + "viewBindingType") or view_type(tag), False))
        collect(child, fields, seen)


def write_binding(layout, path, out_dir):
    root = ET.parse(path).getroot()
    if root.get(TOOLS_NS + "viewBindingIgnore") == "true":
        return
    name = binding_class(layout)
    merge = root.tag == "merge"
    root_type = "android.view.View" if merge else (root.get(TOOLS_NS + "viewBindingType") or view_type(root.tag))
    root_id = None if merge else resource_id(root)
    fields = []
    collect(root, fields, {root_id} if root_id else set())
    types = {root_type} | {t for _, t, inc in fields if not inc}
    imports = {"android.view.LayoutInflater", "android.view.View", "android.view.ViewGroup",
               "androidx.annotation.NonNull", "androidx.annotation.Nullable",
               "androidx.viewbinding.ViewBinding", APP_PACKAGE + ".R"}
    if fields:
        imports.add("androidx.viewbinding.ViewBindings")
    simple_owner = {t.rsplit(".", 1)[-1]: t for t in imports}
    short = {}
    for full in sorted(types):
        simple = full.rsplit(".", 1)[-1]
        if simple_owner.get(simple, full) == full and simple not in (name,):
            simple_owner[simple] = full
            imports.add(full)
            short[full] = simple
        else:
            short[full] = full

    def s(type_name):
        return short.get(type_name, type_name)

    all_fields = ([(root_id, root_type, False)] if root_id else []) + fields
    lines = ["package " + BINDING_PACKAGE + ";", ""]
    lines += ["import " + i + ";" for i in sorted(imports)]
    lines += ["", "public final class " + name + " implements ViewBinding {",
              "  @NonNull", "  private final " + s(root_type) + " rootView;", ""]
    for rid, typ, _ in all_fields:
        lines += ["  @NonNull", "  public final " + s(typ) + " " + camel(rid, False) + ";", ""]
    params = ["@NonNull " + s(root_type) + " rootView"] + \
             ["@NonNull " + s(t) + " " + camel(r, False) for r, t, _ in all_fields]
    lines += ["  private " + name + "(" + ", ".join(params) + ") {", "    this.rootView = rootView;"]
    lines += ["    this." + camel(r, False) + " = " + camel(r, False) + ";" for r, _, _ in all_fields]
    lines += ["  }", "", "  @Override", "  @NonNull", "  public " + s(root_type) + " getRoot() {",
              "    return rootView;", "  }", ""]
    if merge:
        lines += ["  @NonNull",
                  "  public static " + name + " inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {",
                  "    if (parent == null) {", "      throw new NullPointerException(\"parent\");", "    }",
                  "    inflater.inflate(R.layout." + layout + ", parent);", "    return bind(parent);", "  }", ""]
    else:
        lines += ["  @NonNull", "  public static " + name + " inflate(@NonNull LayoutInflater inflater) {",
                  "    return inflate(inflater, null, false);", "  }", "",
                  "  @NonNull", "  public static " + name + " inflate(@NonNull LayoutInflater inflater,",
                  "      @Nullable ViewGroup parent, boolean attachToParent) {",
                  "    View root = inflater.inflate(R.layout." + layout + ", parent, false);",
                  "    if (attachToParent) {", "      parent.addView(root);", "    }",
                  "    return bind(root);", "  }", ""]
    lines += ["  @NonNull", "  public static " + name + " bind(@NonNull View rootView) {"]
    args = ["(" + s(root_type) + ") rootView"] if not merge else ["rootView"]
    if root_id:
        args.append("(" + s(root_type) + ") rootView")
    if fields:
        lines += ["    int id;", "    missingId: {"]
        for rid, typ, included in fields:
            var = camel(rid, False)
            lines.append("      id = R.id." + rid + ";")
            if included:
                lines += ["      View " + var + " = ViewBindings.findChildViewById(rootView, id);",
                          "      if (" + var + " == null) {", "        break missingId;", "      }",
                          "      " + typ + " binding_" + var + " = " + typ + ".bind(" + var + ");", ""]
                args.append("binding_" + var)
            else:
                lines += ["      " + s(typ) + " " + var + " = ViewBindings.findChildViewById(rootView, id);",
                          "      if (" + var + " == null) {", "        break missingId;", "      }", ""]
                args.append(var)
        lines += ["      return new " + name + "(" + ", ".join(args) + ");", "    }",
                  "    String missingId = rootView.getResources().getResourceName(id);",
                  "    throw new NullPointerException(\"Missing required view with ID: \".concat(missingId));"]
    else:
        lines.append("    return new " + name + "(" + ", ".join(args) + ");")
    lines += ["  }", "}", ""]
    text = "\n".join(lines)
    dest = os.path.join(out_dir, name + ".java")
    if not os.path.exists(dest) or open(dest).read() != text:
        with open(dest, "w") as handle:
            handle.write(text)
    return dest


def bindings():
    out_dir = os.path.join(GEN, *BINDING_PACKAGE.split("."))
    os.makedirs(out_dir, exist_ok=True)
    given = given_bindings()
    wanted = set()
    for layout, path in layouts().items():
        if binding_class(layout) not in given:
            dest = write_binding(layout, path, out_dir)
            if dest:
                wanted.add(os.path.basename(dest))
    for stale in set(os.listdir(out_dir)) - wanted:
        os.remove(os.path.join(out_dir, stale))


def build_config():
    text = ("package " + APP_PACKAGE + ";\n\npublic final class BuildConfig {\n"
            "  public static final String APPLICATION_ID = \"" + APP_PACKAGE + "\";\n}\n")
    dest = os.path.join(GEN, *APP_PACKAGE.split("."), "BuildConfig.java")
    os.makedirs(os.path.dirname(dest), exist_ok=True)
    if not os.path.exists(dest) or open(dest).read() != text:
        with open(dest, "w") as handle:
            handle.write(text)


def main():
    libraries = unpack_aars()
    link(libraries)
    bindings()
    build_config()


if __name__ == "__main__":
    main()

#!/usr/bin/env bash
# Android build step for Maven (run by exec-maven-plugin in generate-sources).
#   tools/android-prepare.sh <project.basedir> <project.build.directory> [extra R packages, a:b:c]
# Before it, maven-dependency-plugin copied the AAR dependencies to
#   <build>/aar/main  (compile scope: the support library)
#   <build>/aar/all   (every scope: adds test-only AARs such as androidx.test:monitor)
# It then:
#   1. unpacks each AAR; puts classes.jar (and libs/*.jar) contents into
#      target/classes (main AARs) or target/test-classes (test-only AARs);
#   2. runs aapt once: R.java for the app package and every main AAR package
#      (--extra-packages) into target/generated-sources/r, plus the compiled
#      resource apk target/resources.ap_ (app res first, AAR res as overlays);
#   3. writes target/test-classes/com/android/tools/test_config.properties,
#      which points Robolectric at the manifest and the resource apk.
set -euo pipefail
BASE=$(cd "$1" && pwd)
OUT=$(mkdir -p "$2" && cd "$2" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml

if ! command -v "$AAPT" >/dev/null 2>&1; then
  echo "android-prepare: '$AAPT' not found; install it with: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
if [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-prepare: $FRAMEWORK_RES not found; install it with: apt-get install -y android-framework-res" >&2
  exit 1
fi

unzip_to() { # <zip> <dir>: unzip when installed (faster), else the JDK's jar tool
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then
    unzip -q -o "$1" -d "$2"
  else
    (cd "$2" && jar xf "$1")
  fi
}

package_of() { # <AndroidManifest.xml>
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1
}

EXPLODED=$OUT/aar/exploded
GEN=$OUT/generated-sources/r
rm -rf "$EXPLODED" "$GEN"
mkdir -p "$EXPLODED" "$GEN" "$OUT/classes" "$OUT/test-classes"

res_args=(-S "$BASE/src/main/res")
extra="${3:-}"   # app-side packages that also import their own R (e.g. a module's package)
shopt -s nullglob

for aar in "$OUT"/aar/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  unzip_to "$aar" "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip_to "$jar" "$OUT/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(package_of "$dir/AndroidManifest.xml")
  [ -n "$pkg" ] && extra="${extra:+$extra:}$pkg"
done
rm -f "$OUT/classes/META-INF/MANIFEST.MF"

for aar in "$OUT"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  [ -f "$OUT/aar/main/$name.aar" ] && continue
  dir=$EXPLODED/test-$name
  unzip_to "$aar" "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip_to "$jar" "$OUT/test-classes"
  done
done
rm -f "$OUT/test-classes/META-INF/MANIFEST.MF"

aapt_args=(package -f -m --auto-add-overlay
  -M "$MANIFEST" "${res_args[@]}"
  -I "$FRAMEWORK_RES"
  -J "$GEN" -F "$OUT/resources.ap_")
[ -d "$BASE/src/main/assets" ] && aapt_args+=(-A "$BASE/src/main/assets")
[ -n "$extra" ] && aapt_args+=(--extra-packages "$extra")

"$AAPT" "${aapt_args[@]}"

app_pkg=$(package_of "$MANIFEST")
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$app_pkg
PROPS
# The copies are consumed: drop them so that a changed dependency leaves no stale AAR behind.
rm -rf "$OUT/aar/main" "$OUT/aar/all"


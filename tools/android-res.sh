#!/usr/bin/env bash
# Android build steps Maven has no plugin for. Run by exec-maven-plugin at generate-sources, after
# maven-dependency-plugin copied the AARs to target/aar-files/{main,test}/.
#   1. unpacks each AAR to target/aar[-test]/<name>/ and its classes to target/aar[-test]-classes/
#   2. aapt: target/resources.ap_, R.java for the app (all symbols) and for each library (its R.txt)
#   3. BuildConfig.java
#   4. com/android/tools/test_config.properties, which points Robolectric at the .ap_ and manifest
# usage: android-res.sh BASEDIR BUILDDIR APP_PACKAGE DEBUG_MODE IS_TEST_MODE VERSION_CODE VERSION_NAME
set -euo pipefail
base=$1 out=$2 pkg=$3 debug_mode=$4 test_mode=$5 version_code=$6 version_name=$7
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip awk; do
  command -v $tool >/dev/null || { echo "android-res.sh: $tool missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android-res.sh: $framework missing (apt-get install android-framework-res)" >&2; exit 1; }

# 1. AARs: unpack (maven-dependency-plugin has no 'aar' unarchiver), classes to their own folders.
#    Not into target/classes: kotlinc can't resolve nested classes (Foo.Bar) lying in its own -d folder.
rm -rf "$out/aar" "$out/aar-test" "$out/aar-classes" "$out/aar-test-classes"
for scope in main test; do
  [ $scope = main ] && sfx= || sfx=-test
  mkdir -p "$out/aar$sfx-classes"
  for aar in "$out/aar-files/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=$out/aar$sfx/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out/aar$sfx-classes"
    done
  done
done
# aapt v1 rejects what aapt2 takes: a declare-styleable giving an android: attribute a format
# (constraintlayout 2.x, "already been defined"), <id name=".."/> (savedstate 1.1+, lifecycle 2.3+,
# "Found tag id where item is expected") and forward @id/ references (material 1.4 layouts)
find "$out/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
find "$out/aar" -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

# 2. Resources: the app's res first (the first -S wins), then each AAR's res as an overlay.
res_args=(-S "$base/src/main/res")
for dir in "$out"/aar/*/; do [ -d "${dir}res" ] && res_args+=(-S "${dir}res"); done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$out/generated-sources/r" "$out/r-txt"
mkdir -p "$out/generated-sources/r" "$out/r-txt"
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" -I "$framework" \
  -J "$out/generated-sources/r" --output-text-symbols "$out/r-txt" -F "$out/resources.ap_"
# A library's R holds the names in its AAR's R.txt, with the values aapt gave them (as AGP does;
# aapt's --extra-packages would copy all symbols into every package: 19 x 1.8 MB of R.java here).
declare -A rtxt=()
for dir in "$out"/aar/*/; do
  [ -s "${dir}R.txt" ] || continue
  lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -1)
  [ -n "$lib" ] && [ "$lib" != "$pkg" ] && rtxt[$lib]+=" ${dir}R.txt"
done
for lib in "${!rtxt[@]}"; do
  mkdir -p "$out/generated-sources/r/${lib//.//}"
  # shellcheck disable=SC2086
  awk -v pkg="$lib" '
    NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; jt[$2 " " $3] = $1; next }
    { k = $2 " " $3 }
    !(k in val) || (k in done) { next }
    { done[k] = 1; if (!($2 in body)) types[++n] = $2
      body[$2] = body[$2] "    public static final " jt[k] " " $3 " = " val[k] ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", types[i], body[types[i]]
          print "}" }' "$out/r-txt/R.txt" ${rtxt[$lib]} > "$out/generated-sources/r/${lib//.//}/R.java"
done

# 3. BuildConfig
build_type=release; [ "$debug_mode" = true ] && build_type=debug
mkdir -p "$out/generated-sources/buildconfig/${pkg//.//}"
cat > "$out/generated-sources/buildconfig/${pkg//.//}/BuildConfig.java" <<JAVA
package $pkg;

public final class BuildConfig {
  public static final boolean DEBUG = $debug_mode;
  public static final String APPLICATION_ID = "$pkg";
  public static final String BUILD_TYPE = "$build_type";
  public static final int VERSION_CODE = $version_code;
  public static final String VERSION_NAME = "$version_name";
  public static final boolean DEBUG_MODE = $debug_mode;
  public static final boolean IS_TEST_MODE = $test_mode;
}
JAVA

# 4. Robolectric (binary resources) reads this from the test class path
mkdir -p "$out/test-classes/com/android/tools"
{
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$out/resources.ap_"
  [ -d "$base/src/main/assets" ] && echo "android_merged_assets=$base/src/main/assets"
  echo "android_custom_package=$pkg"
} > "$out/test-classes/com/android/tools/test_config.properties"


#!/usr/bin/env bash
# Resource step of the build (run by Maven in generate-sources; args: flavor, versionName).
# 1. target/main-sources: src/main/java and stubs/android, less the files build/excluded.txt leaves out.
# 2. Unpacks the AARs that copy-dependencies put in target/aar: their classes go to target/classes
#    (Maven puts no AAR on a class path), their res/ into aapt.
# 3. aapt makes R for the app and for every library package, and target/resources.ap_ that Robolectric loads.
# 4. BuildConfig, and the test_config.properties through which Robolectric finds the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
flavor=${1:-production}; version=${2:-2.1.12}
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/main-sources $T/aars $T/generated-sources/r
mkdir -p $T/main-sources $T/aars $T/generated-sources/r $T/classes
for root in src/main/java stubs/android; do
  [ -d "$root" ] && cp -al "$root"/. $T/main-sources/
done
if [ -f build/excluded.txt ]; then
  { grep -vE '^\s*(#|$)' build/excluded.txt || true; } | while read -r f; do
    rm -f "$T/main-sources/${f#src/main/java/}" "$T/main-sources/${f#stubs/android/}"
  done
fi

# Libraries in the order their resources override each other (dependents before their dependencies).
order="material appcompat-resources appcompat constraintlayout cardview recyclerview coordinatorlayout transition viewpager2 fragment activity"
declare -a resdirs=(); packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aars/$name
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1
  # Kotlin finds a library's top-level functions (children, lifecycleScope) through its META-INF/*.kotlin_module.
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d $T/classes >/dev/null 2>&1 || true
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
ordered=()
for o in $order; do for d in $T/aars/$o-[0-9]*; do [ -d "$d" ] && ordered+=("$d"); done; done
for d in $T/aars/*; do
  case " ${ordered[*]} " in *" $d "*) ;; *) ordered+=("$d");; esac
done
for d in "${ordered[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resdirs+=(-S "$d/res"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.draronor.discoverykit | paste -sd: -)
appres=(); [ -d src/main/res ] && appres=(-S src/main/res)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${appres[@]}" "${resdirs[@]}" "${assets[@]}" \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

mkdir -p $T/generated-sources/r/com/draronor/discoverykit
cat > $T/generated-sources/r/com/draronor/discoverykit/BuildConfig.java <<JAVA
package com.draronor.discoverykit;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.draronor.discoverykit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "$flavor";
  public static final int VERSION_CODE = 86;
  public static final String VERSION_NAME = "$version";
}
JAVA

cfg=$T/test-classes/com/android/tools
mkdir -p $cfg
cat > $cfg/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.draronor.discoverykit
PROPS

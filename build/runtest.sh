#!/usr/bin/env bash
# Developer check: builds the tree (resources, main and test classes) into a temporary folder, apart from target/,
# and runs the named JUnit test classes there under Robolectric, e.g. build/runtest.sh com.zalrevio.BuildSmokeTest.
# Needs one Maven build first (for the class paths and the unpacked libraries).
set -euo pipefail
cd "$(dirname "$0")/.."
JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
out=$(mktemp -d)
trap 'rm -rf "$out"' EXIT
mkdir -p "$out/r" "$out/classes" "$out/test-classes/com/android/tools"
res_args=() packages=()
for dir in target/aar/*/res; do
  [ -n "$(ls -A "$dir")" ] && [ "${dir#target/aar/test-}" = "$dir" ] || continue
  res_args+=(-S "$dir"); packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir%/res}/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.zalrevio \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$out/r" -F "$out/resources.ap_" 2>&1 | grep -v skipping || true
find src/main/java stubs -name '*.java' ! -name 'R.java' ! -name 'R.[0-9].java' > "$out/files"
find "$out/r" -name R.java >> "$out/files"
"$JAVA_HOME/bin/javac" --release 17 -nowarn -encoding UTF-8 -proc:none -d "$out/classes" -cp "$(cat target/classpath.txt):target/aar-classes" @"$out/files"
"$JAVA_HOME/bin/javac" --release 17 -nowarn -encoding UTF-8 -proc:none -d "$out/test-classes" \
  -cp "$(cat target/test-classpath.txt):target/aar-classes:$out/classes" $(find src/test/java -name '*.java')
cp -r src/test/resources/. "$out/test-classes/"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.zalrevio
PROPS
"$JAVA_HOME/bin/java" -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED ${RUNTEST_OPTS:-} \
  -cp "$out/test-classes:$(ls target/aar/test-*/classes.jar | tr '\n' ':')$out/classes:target/aar-classes:$(cat target/test-classpath.txt)" \
  org.junit.runner.JUnitCore "$@"

#!/usr/bin/env bash
# Developer check: compiles src/main/java (less the files pom.xml leaves out), stubs/ and the generated R
# with javac into a temporary folder and prints the errors, optionally only those whose path matches $1.
# ALL=1 compiles the left-out files too.
# Needs one `mvn generate-sources` (or a full build) first, for the class path and R.
cd "$(dirname "$0")/.."
JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
[ -f target/classpath.txt ] || { echo "run: mvn -q generate-sources first" >&2; exit 2; }
out=$(mktemp -d)
excluded=$([ -n "${ALL:-}" ] || sed -n 's:.*<exclude>\(.*\)</exclude>.*:src/main/java/\1:p' pom.xml)
find src/main/java stubs -name '*.java' ! -name 'R.java' ! -name 'R.[0-9].java' 2>/dev/null | grep -vxF -f <(echo "$excluded"; echo /nonexistent) > "$out/files"
find target/generated-sources/r -name R.java >> "$out/files"
"$JAVA_HOME/bin/javac" --release 17 -nowarn -encoding UTF-8 -proc:none -implicit:none -sourcepath "$out" -Xmaxerrs 100000 \
  -d "$out/classes" -cp "$(cat target/classpath.txt):target/aar-classes" @"$out/files" 2>&1 | { if [ -n "${1:-}" ]; then grep -A3 -E "$1" ; else cat; fi; }
rm -rf "$out"

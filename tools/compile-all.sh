#!/usr/bin/env bash
# The all-files compile (mvn -P all-files compile): Kotlin, then Java, over every file of src/main/java, the left-out
# ones too, with stubs/java and the generated R; prints the errors by file (most first) and keeps the full logs in
# $TARGET/all-files/. The build itself compiles only the files that left-out.txt does not name.
set -uo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${GEN:?}" "${CLASSPATH_FILE:?}" "${KOTLIN_VERSION:?}"
M2="${M2_REPO:-$HOME/.m2/repository}"
OUT="$TARGET/all-files"; rm -rf "$OUT"; mkdir -p "$OUT/kotlin" "$OUT/java"
jar() { echo "$M2/$1/$2/$3/$2-$3.jar"; }
KC=$(jar org/jetbrains/kotlin kotlin-compiler-embeddable "$KOTLIN_VERSION"):$(jar org/jetbrains/kotlin kotlin-stdlib "$KOTLIN_VERSION"):$(jar org/jetbrains/kotlin kotlin-script-runtime "$KOTLIN_VERSION"):$(jar org/jetbrains/kotlin kotlin-reflect 1.6.10):$(jar org/jetbrains/kotlin kotlin-daemon-embeddable "$KOTLIN_VERSION"):$(jar org/jetbrains/kotlinx kotlinx-coroutines-core-jvm 1.8.0):$(jar org/jetbrains/intellij/deps trove4j 1.0.20200330):$(jar org/jetbrains annotations 13.0)
CP="$(cat "$CLASSPATH_FILE"):$TARGET/classes"
cd "$BASEDIR"
SRC=("$BASEDIR/src/main/java" "$BASEDIR/stubs/java" "$GEN")
kotlinc() { java -Xmx4g -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn \
  -Xnullability-annotations=@android.annotation:warn \
  -Xplugin="$(jar org/jetbrains/kotlin kotlin-compose-compiler-plugin-embeddable "$KOTLIN_VERSION")" \
  -cp "$CP" -d "$OUT/kotlin" "$@"; }
kotlinc "${SRC[@]}" > "$OUT/kotlin.log" 2>&1
# Kotlin writes no class while any file has an error: compile again without the files that have one (they stay
# in kotlin.log), so that javac sees the other Kotlin classes.
for pass in 1 2 3 4 5 6; do
  grep -qE '\.kt:[0-9]+:[0-9]+: error' "$OUT/kotlin.log" && [ -z "$(ls -A "$OUT/kotlin")" ] || break
  grep -oE '^[^ :]+\.kt:[0-9]+:[0-9]+: error' "$OUT/kotlin.log" | sed -E 's#:[0-9]+:[0-9]+: error##' | sort -u > "$OUT/kotlin-failed.txt"
  kotlinc $(find "${SRC[@]}" -name '*.kt' -o -name '*.java' | sed "s#^$BASEDIR/##" | grep -vxFf "$OUT/kotlin-failed.txt") > "$OUT/kotlin-pass$pass.log" 2>&1
  grep -E '\.kt:[0-9]+:[0-9]+: error' "$OUT/kotlin-pass$pass.log" >> "$OUT/kotlin.log"
done
find "${SRC[@]}" -name '*.java' > "$OUT/java-files.txt"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 --release 17 -proc:none -cp "$OUT/kotlin:$CP" -d "$OUT/java" \
  @"$OUT/java-files.txt" > "$OUT/javac.log" 2>&1
# "file: errors" for every file with an error, most first
{ grep -oE '^[^ :]+\.kt:[0-9]+:[0-9]+: error' "$OUT/kotlin.log" | sed -E 's#:[0-9]+:[0-9]+: error##'
  grep -oE '^[^ :]+\.java:[0-9]+: error' "$OUT/javac.log" | sed -E 's#:[0-9]+: error##'; } \
  | sed "s#^$BASEDIR/##" | sort | uniq -c | sort -rn > "$OUT/errors-by-file.txt"
cat "$OUT/errors-by-file.txt"
echo "files with errors: $(wc -l < "$OUT/errors-by-file.txt"); errors: $(awk '{s+=$1} END {print s+0}' "$OUT/errors-by-file.txt")"
echo "logs: $OUT/kotlin.log $OUT/javac.log"

#!/usr/bin/env bash
# Kotlin step run by Maven (pom.xml): compiles the Kotlin of src/main/java and stubs/java (Java
# sources and the R classes are read for reference) with the embeddable compiler, which the
# kotlin-android-extensions plugin (kotlinx.android.synthetic, fed the layouts) is built against,
# then puts the classes into the class output for javac. kotlinc leaves its own output directory
# off the class path, so it writes to a directory of its own first. The platform jar carries
# android.annotation nullability, which the SDK's android.jar gives as warnings: here too.
# Nothing is compiled again while no source, layout or stand-in changed since the last run.
set -euo pipefail
out=$(cd "$1" && pwd)
classpath=$2
root=$(cd "$(dirname "$0")/.." && pwd)
stamp=$out/kotlin-classes/.built
if [ -f "$stamp" ] && [ -z "$(find "$root/src/main" "$root/stubs/java" -newer "$stamp" -print -quit)" ]; then
  cp -r "$out/kotlin-classes/." "$out/classes/"
  exit 0
fi
rm -rf "$out/kotlin-classes"
java -cp "$out/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -no-stdlib -no-reflect -nowarn -Xskip-metadata-version-check -jvm-target 1.8 \
  -Xnullability-annotations=@android.annotation:warn \
  -classpath "$out/classes:$classpath" -d "$out/kotlin-classes" \
  -Xplugin="$out/kplugins/kotlin-android-extensions.jar" \
  -P plugin:org.jetbrains.kotlin.android:package=com.symetia.passenger \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$root/src/main/res" \
  "$root/src/main/java" "$root/stubs/java" "$out/generated-sources/r"
cp -r "$out/kotlin-classes/." "$out/classes/"
touch "$stamp"

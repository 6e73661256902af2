#!/usr/bin/env bash
# Starts the app under Robolectric as Android's launcher would (see AppLauncher), against the
# stand-in server of stubs/. Commands are read from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    org.junit.runner.JUnitCore com.pritavik.chatstories.AppLauncher

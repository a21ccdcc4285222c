#!/usr/bin/env bash
# Builds the mod with the stand-in host and starts the host console (arguments go to host.Console).
set -euo pipefail
export JAVA_HOME=/usr/lib/jvm/temurin-25-jdk-amd64
export PATH="$JAVA_HOME/bin:$PATH"
export MAVEN_OPTS="${MAVEN_OPTS:-} --sun-misc-unsafe-memory-access=allow"
root="$(cd "$(dirname "$0")" && pwd)"
cd "$root"

mvn -B -q -ntp -DskipTests package >&2
mvn -B -q -ntp dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile="$root/target/classpath.txt" >&2

mkdir -p "$root/run"
cd "$root/run"
exec java --sun-misc-unsafe-memory-access=allow \
  -javaagent:"$root/target/cobblemonnestsdens-1.0.0-agent.jar" \
  -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" \
  host.Console "$@"

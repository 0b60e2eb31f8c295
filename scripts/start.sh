#!/usr/bin/env bash
# Starts the app as Android would, with Robolectric as the host: the API stand-in (stubs/) on
# 127.0.0.1, then the launcher activity, with the JVM's proxy setting pointing the app's hosts at
# the stand-in. APP_SECONDS (30) is how long the app runs.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${API_PORT:-8080}
java stubs/ApiServer.java "$port" &
stub=$!
trap 'kill $stub' EXIT
mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapp.args="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port -Dapp.runSeconds=${APP_SECONDS:-30}"

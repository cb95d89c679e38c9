#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator at 240x320, with the game-center stand-in server.
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
java -cp target/classes gamecenter.server.GameCenterServer 8280 &
trap "kill $!" EXIT
java -Dgamecenter.server=127.0.0.1:8280 -cp "target/classes:$(cat target/cp.txt)" \
    org.microemu.app.Main --resizableDevice 240 320 com.MainMidlet

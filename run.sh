#!/usr/bin/env bash
# Builds the game if needed and starts it in MicroEmulator in a 240x320 window, with the
# stand-in score server beside it.
# game.jad gives the application properties (Full-Menu). Extra arguments go to the emulator.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
# the stand-in score server (stubs/scoreserver), on the port NetClient's default names
java -cp target/classes scoreserver.ScoreServer 8765 &
server=$!
trap 'kill $server' EXIT
java -cp "$(cat target/classpath.txt):target/classes" org.microemu.app.Main \
    --appclassloader system --resizableDevice 240 320 --rms file --propertiesjad game.jad "$@" CMidlet

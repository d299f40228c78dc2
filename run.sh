#!/usr/bin/env bash
# Builds the game if needed and starts it in MicroEmulator in a 240x320 window.
# game.jad gives the application properties (Full-Menu). Extra arguments go to the emulator.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -cp "$(cat target/classpath.txt):target/classes" org.microemu.app.Main \
    --appclassloader system --resizableDevice 240 320 --rms file --propertiesjad game.jad "$@" CMidlet

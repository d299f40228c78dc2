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
# the MIDlet's classes go to the emulator's own MIDlet class loader (--appclasspath), which finds
# its resources as a phone does
java -cp "$(cat target/classpath.txt)" org.microemu.app.Main \
    --appclasspath target/classes --resizableDevice 240 320 --rms file --propertiesjad game.jad "$@" CMidlet

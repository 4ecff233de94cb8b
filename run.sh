#!/usr/bin/env bash
# Builds, starts the FTP stand-in (login demo, password secret) on target/run/site, then MicroEmulator
# in a window with the MIDlet pointed at it; the stand-in stops when the window closes.
#   ./run.sh       JSR-75 file API; the phone's roots are target/run/home/.microemulator/filesystem/c and e
#   ./run.sh rms   no file API on the class path: the file manager keeps its files in the record store
# Without a display: xvfb-run -a ./run.sh
# target/run keeps the site, the phone's folders and the record store between runs; delete it to start afresh.
set -eu
cd "$(dirname "$0")"
mvn -q -B -DskipTests package
run=target/run
fs=$run/home/.microemulator/filesystem
if [ ! -d $run ]; then
  mkdir -p $fs/e
  cp -r sample/site $run/site
  cp -r sample/phone/. $fs/
fi
port=${FTP_PORT:-2121}
cp=app/target/classes:$(cat app/target/run.classpath)
impl="--impl org.microemu.cldc.file.FileSystem"
if [ "${1:-}" = rms ]; then
  cp=$(echo "$cp" | tr ':' '\n' | grep -v microemu-jsr-75 | paste -sd:)
  impl=
fi
java -cp "$cp" standin.FtpStandIn $run/site $port demo secret &
ftp=$!
trap 'kill $ftp' EXIT
java -Duser.home="$PWD/$run/home" -Dwexplorer.ftp.host=127.0.0.1 -Dwexplorer.ftp.port=$port \
  -cp "$cp" org.microemu.app.Main $impl wen.wExplorer

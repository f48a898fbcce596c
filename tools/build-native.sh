#!/usr/bin/env bash
# Builds each folder stubs/native/NAME (C sources) into BUILD/native/libNAME.so with the machine's gcc.
# The JNI headers of the app's native classes are in BUILD/native/include (javac -h).
# Usage: build-native.sh <project basedir> <build directory> <java home>
set -euo pipefail
BASEDIR=$1 BUILD=$2 JAVA_HOME_DIR=$3
OUT=$BUILD/native
mkdir -p "$OUT/include"
shopt -s nullglob
for dir in "$BASEDIR"/stubs/native/*/; do
  name=$(basename "$dir")
  sources=("$dir"*.c)
  [ ${#sources[@]} -gt 0 ] || continue
  gcc -shared -fPIC -O2 -std=gnu11 -Wall -Wextra -pthread -fvisibility=hidden -Wl,-z,defs \
    -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" -I"$OUT/include" -I"$dir" \
    -o "$OUT/lib$name.so" "${sources[@]}"
done
